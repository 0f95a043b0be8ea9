/*
 * Pages full-screen through the album images starting at the tapped position, shows an "n/total"
 * counter, and shares or deletes the current image. Two static arrays drive it: files, listed
 * again from the album folder in onCreate, gives the page count, the counter and the file that is
 * shared or deleted; filePaths, taken from the intent or the saved state, gives each page fragment
 * the image it loads. A delete removes the same index from both arrays and makes every page
 * rebuild. The saved state carries filePaths forward so a recreated screen keeps the shortened
 * list. Being static, these arrays and the position outlive any one instance of the screen.
 */
package bma.apps.studio.plane.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bma.apps.studio.plane.R;
import bma.apps.studio.plane.utils.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {
    ViewPager pager;
    int restoredPage;
    int totalCount;
    /**
     * Static opening page, read from the intent and used as the index into files for currentFile.
     */
    private static int position;
    TextView counterText;
    String pageKey = "pageno";
    /**
     * Static listing of the album folder in listFiles order; getCount, updateCounter, share and
     * delete all read it.
     */
    static File[] files;
    String[] thumbnailPaths;
    /**
     * Static paths that each page fragment receives; kept index-aligned with files by
     * removeImageAt.
     */
    static String[] filePaths;
    String[] previewPaths;
    File currentFile;
    ImageView backButton;
    ImageView shareButton;
    ImageView deleteButton;
    Activity activity;
    /**
     * Kept so a new delete message cancels the one still showing instead of queueing behind it.
     */
    private Toast toast;
    PhotoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features can't be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_creationview);

        bindViews();
        activity=this;

        Intent intent=getIntent();
        if (intent != null) {
            position = intent.getExtras().getInt("position");
            // After a delete, the paths saved with the state are newer than the intent's.
            filePaths = savedInstanceState != null ? savedInstanceState.getStringArray("filepath")
                    : intent.getStringArrayExtra("filepath");
            totalCount=intent.getIntExtra("size",0);
        }
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Points first at the album folder and is later replaced by the image at the
                // opening position.
                currentFile = new File(Environment.getExternalStorageDirectory() + File.separator + ResourceIds.ALBUM_FOLDER);
            } else {
                Toast.makeText(CreationViewActivity.this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
                // Without storage there is nothing to page through.
                finish();
                return;
            }

            boolean success = true;
            // Creates the folder when it is missing; if mkdirs fails, files keeps whatever it held
            // before.
            if (!currentFile.exists()) {
                success = currentFile.mkdirs();
            }
            if (success) {
                if (currentFile.isDirectory()) {
                    // getCount uses files, while pages are built from filePaths, which came from
                    // the caller's intent or the saved state. Both must stay the same length and
                    // order, and removeImageAt keeps them aligned.
                    files = currentFile.listFiles();
                    thumbnailPaths = new String[files.length];
                    previewPaths = new String[files.length];
                    // A position outside the listing throws here, and the failure is only logged
                    // below.
                    currentFile = files[position].getAbsoluteFile();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Built after files is set, because getCount reads files.length.
            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // Opens at the tapped page; with position 2 among 10 files the counter then shows
            // "3/10".
            pager.setCurrentItem(position);
            updateCounter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The counter is refreshed only while at least one file is left.
                    if (files.length > 0) {
                        updateCounter();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void bindViews(){
        pager = (ViewPager) findViewById(R.id.viewpager);
        counterText = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current page under pageKey, and onRestoreInstanceState reads it back into
        // restoredPage. The paths left after deletes are saved for onCreate.
        if (null != pager) {
            outState.putInt(pageKey, pager.getCurrentItem());
        }
        outState.putStringArray("filepath", filePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            restoredPage = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backfullgallery:
                finish();
                break;
            case R.id.btn_sharefullgallery:
                shareCurrentFile();
                break;
            case R.id.btn_deletefullgallery:
                // Same preference as the grid screen; when true, the image is deleted without
                // asking.
                boolean skipAlert = CreationActivity.getBooleanPref(getApplicationContext(), CreationActivity.DELETE_ALERT_KEY, false);
                if (skipAlert)
                    deleteCurrentFile();
                else {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    final View mView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView headerTitle = (TextView) mView.findViewById(R.id.txt_titleAlert);
                    TextView headerMessage = (TextView) mView.findViewById(R.id.txt_titleMessage);

                    headerTitle.setText(R.string.native_confirmationtitle);
                    headerMessage.setText(R.string.native_deletemessage);

                    mBuilder.setView(mView);
                    // Not cancelable, so only DELETE or CANCEL can close the dialog.
                    mBuilder.setCancelable(false);
                    mBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCurrentFile();
                            dialog.dismiss();
                        }
                    });
                    mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling shows an interstitial ad before the dialog closes.
                            StartAppAd.showAd(CreationViewActivity.this);
                            dialog.dismiss();
                        }
                    });
                    mBuilder.show();
                }
                break;
        }
    }

    private void shareCurrentFile() {
        try {
            // The file is taken from files at the current page, not from filePaths.
            File file = files[pager.getCurrentItem()].getAbsoluteFile();
            if (file.exists()) {
                // FileProvider only issues a content URI when this authority matches a provider
                // declared in the manifest and the file lies under one of its configured paths.
                Uri uri = FileProvider.getUriForFile(this,
                        "bma.apps.studio.plane.provider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                // Sends the image as a stream plus the share text, through a chooser titled "Share
                // photo".
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, ResourceIds.SHARE_TEXT);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                // A file already gone from disk closes the viewer.
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Removes the file's MediaStore entry by canonical path, then by absolute path if that differs
    public void deleteMediaEntry(ContentResolver cr, File file) {
        try {

            // Unlike the grid's version, a failure to resolve the canonical path skips both
            // deletes; the exception is only logged.
            String canonicalPath = file.getCanonicalPath();
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{canonicalPath});
            // Zero rows deleted means no entry was stored under the canonical path, so the
            // absolute path is tried if it differs.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteCurrentFile() {
        try {
            // Both the file and the page index come from the pager's current item, so they name
            // the same entry in files.
            File file = files[pager.getCurrentItem()].getAbsoluteFile();
            if (file.exists()) {
                deleteMediaEntry(getContentResolver(), file);
                // A file that the media store had not indexed is still on disk.
                if (file.exists() && !file.delete()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                int pos = pager.getCurrentItem();
                // Removes the same index from files and filePaths and rebuilds all pages from the
                // shortened arrays.
                pagerAdapter.removeImageAt(pos);
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();
                // Once the last image is gone the viewer closes, and the grid's onResume then
                // reloads the folder.
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page numbers are 1-based over files.length, e.g. item 0 of 5 files gives "1/5".
     */
    private void updateCounter() {
        String value = (pager.getCurrentItem() + 1) + "/" + files.length;
        counterText.setText(value);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * FragmentStatePagerAdapter keeps the saved state of pages by position and destroys pages that
     * scroll away.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Forces pages to be rebuilt after an image is removed
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The page count follows files, so files and filePaths must have the same length.
            return files.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index and the whole current filePaths array, not a single path.
            return Fragment_comman.newInstance(position,
                    filePaths);
        }

        /**
         * Copies every entry except the given index into new arrays in the same order; removing
         * index 1 of four leaves old entries 0, 2 and 3 as 0, 1 and 2.
         */
        public void removeImageAt(int position) {
            try {
                List<File> fileArrayList = new ArrayList<>();
                List<String> filesPathArrayList = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    if (position != i) {
                        fileArrayList.add(files[i]);
                        filesPathArrayList.add(filePaths[i]);
                    }
                }
                files = new File[fileArrayList.size()];
                files = fileArrayList.toArray(files);

                filePaths = new String[filesPathArrayList.size()];
                filePaths = filesPathArrayList.toArray(filePaths);

                // With getItemPosition returning POSITION_NONE, this call destroys every page and
                // builds it again from the new arrays.
                notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One page of the pager; its index and path array are passed in the arguments bundle, which
     * survives recreation of the fragment.
     */
    public static class Fragment_comman extends Fragment {
        String[] filePaths;
        ImageView previewView;
        private int pageIndex;
        public static final String ARG_PAGE_KEY = "ARG_PAGE";
        public static final String FILE_PATH_KEY = "FILE_PATH";

        public static Fragment_comman newInstance(int page, String[] filePaths) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_KEY, page);
            args.putStringArray(FILE_PATH_KEY, filePaths);
            Fragment_comman fragment = new Fragment_comman();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from the arguments in onCreate, so a fragment rebuilt by the system keeps the
            // same page and paths.
            pageIndex = getArguments().getInt(ARG_PAGE_KEY);
            filePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.creationview_fragment, container,
                    false);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imgRow);
            previewView = (ImageView) view.findViewById(R.id.imgPreview);
            try {
                // With no paths the page stays empty.
                if (filePaths != null) {
                    Glide.with(getActivity())
                            .load(filePaths[pageIndex])
                            .crossFade()
                            .listener(new RequestListener<String, GlideDrawable>() {

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Once the full image is ready the preview view is cleared,
                                    // and returning false lets Glide put the drawable into
                                    // imageView itself.
                                    previewView.setImageBitmap(null);
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Returning false leaves the failure to Glide's default
                                    // handling.
                                    return false;
                                }
                            })
                            .into(imageView);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }
    }
}
