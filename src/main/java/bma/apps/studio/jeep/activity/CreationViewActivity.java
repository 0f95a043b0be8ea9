/*
 * Pages full screen through the album folder from the position tapped in the gallery, and shares
 * or deletes the shown image. onCreate lists the folder into the static imageFiles and takes the
 * path array from the intent or the saved state; ImagePagerAdapter sizes the pager from imageFiles
 * and builds one Fragment_comman per page holding its index and the path array. A delete removes
 * the media store entry and the file, drops the entry from both arrays and rebuilds every page,
 * closing the screen when none are left. The page counter is rewritten on each page change and
 * after each delete.
 */
package bma.apps.studio.jeep.activity;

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

import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the same folder, with share and delete for the shown image. The page
 * count comes from imageFiles listed here, while each page loads from filePaths sent by the
 * gallery or kept in the saved state, so both must list the same files in the same order.
 */
public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {
    Activity activity;
    /**
     * Static, so one array per process is shared by every instance of this screen; its length is
     * the page count.
     */
    static File[] imageFiles;
    ViewPager viewPager;
    String[] imagePaths;
    File storageDir;
    ImagePagerAdapter pagerAdapter;
    int imageCount;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView backButton;
    TextView countLabel;
    String[] imageNames;
    int savedPage;
    String pageKey = "pageno";
    /**
     * Static and kept in step with imageFiles by index; removeItem trims both together and
     * onSaveInstanceState stores it.
     */
    static String[] filePaths;
    /**
     * Static start page, taken from the intent on every create.
     */
    private static int currentPosition;
    /**
     * Kept so a new delete message can cancel the one still showing instead of queuing behind it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);
        findViews();
        activity = this;

        Intent intent = getIntent();
        if (intent != null) {
            // The starting page as tapped in the gallery, read from the intent even when the
            // screen is recreated.
            currentPosition = intent.getExtras().getInt("position");
            // After a delete, the paths saved with the state are newer than the intent's.
            filePaths = savedInstanceState != null ? savedInstanceState.getStringArray("filepath")
                    : intent.getStringArrayExtra("filepath");
            imageCount = intent.getIntExtra("size", 0);
        }
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storageDir = new File(Environment.getExternalStorageDirectory() + File.separator
                                      + ResourceIds.ALBUM_FOLDER);
            } else {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
                // Without storage there is nothing to page through.
                finish();
                return;
            }

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            if (storageDir.exists()) {
                if (storageDir.isDirectory()) {
                    // Relisted here rather than received, so listFiles must return the gallery's
                    // order for currentPosition and filePaths to line up with it.
                    imageFiles = storageDir.listFiles();
                    imagePaths = new String[imageFiles.length];
                    imageNames = new String[imageFiles.length];
                    // Reuses storageDir to hold the file at the start page; an index beyond the
                    // listing throws here and skips to the catch.
                    storageDir = imageFiles[currentPosition].getAbsoluteFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Built only after imageFiles is listed, because getCount reads its length.
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Jumps to the tapped image before the counter is first drawn.
            viewPager.setCurrentItem(currentPosition);
            updateCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Guards the counter against an empty listing.
                    if (imageFiles.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The page is saved only once the pager exists.
        if (viewPager != null) outState.putInt(pageKey, viewPager.getCurrentItem());
        // The paths left after deletes, for onCreate.
        outState.putStringArray("filepath", filePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedPage = savedInstanceState.getInt(pageKey, 0);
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
                shareCurrent();
                break;
            case R.id.btn_deletefullgallery:
                // Same preference and dialog as the gallery's delete; true skips straight to
                // deleting.
                boolean skipAlert = CreationActivity.getBooleanPreference(getApplicationContext(),
                                                                            CreationActivity.DELETE_IMAGE_ALERT,
                                                                            false);
                if (skipAlert) {
                    deleteCurrent();
                } else {
                    AlertDialog.Builder nativeAlertDialog = new AlertDialog.Builder(CreationViewActivity.this,
                                                    R.style.AlertNativeStyle);
                    LayoutInflater inflater = LayoutInflater.from(CreationViewActivity.this);
                    View alertView = inflater.inflate(R.layout.native_dialoglayout, null);
                    TextView title = (TextView) alertView.findViewById(R.id.txt_titleAlert);
                    TextView message = (TextView) alertView.findViewById(R.id.txt_titleMessage);
                    title.setText(R.string.native_confirmationtitle);
                    message.setText(R.string.native_deletemessage);
                    nativeAlertDialog.setView(alertView);
                    // Not cancelable, so only a button closes it; CANCEL also shows an ad before
                    // dismissing.
                    nativeAlertDialog.setCancelable(false);

                    nativeAlertDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCurrent();
                            dialog.dismiss();
                        }
                    });
                    nativeAlertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StartAppAd.showAd(CreationViewActivity.this);
                            dialog.dismiss();
                        }
                    });
                    nativeAlertDialog.show();
                }
                break;
        }
    }

    private void shareCurrent() {

        try {
            // Shares the file behind the current page, indexing imageFiles, which removeItem keeps
            // in page order.
            File toShare = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (toShare.exists()) {
                // FileProvider turns the file into a content URI under this authority, which must
                // match a provider the app declares, so the receiving app reads it without a file
                // path.
                Uri path = FileProvider.getUriForFile(this, "bma.apps.studio.plane.provider", toShare);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, ResourceIds.SHARE_TEXT);
                share.putExtra(Intent.EXTRA_STREAM, path);
                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found),
                               Toast.LENGTH_SHORT).show();
                // A missing file closes the viewer, since its listing no longer matches the
                // folder.
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Removes the file's media store entry, retrying with the absolute path if the canonical one matched nothing.
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            // Unlike the gallery's version, failing to resolve the canonical path here skips both
            // media store deletes instead of falling back to the absolute path.
            String canonicalPath = file.getCanonicalPath();
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver
                    .delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{
                            canonicalPath
                    });
            // Zero rows matched the canonical path; the absolute path is tried when it differs,
            // for example when the storage root is a symbolic link.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{
                            absolutePath
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteCurrent() {
        try {
            // The pager position indexes imageFiles directly because removeItem shrinks both
            // together.
            File deletingFile = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (deletingFile.exists()) {
                deleteFromMediaStore(getContentResolver(), deletingFile);
                // A file that the media store had not indexed is still on disk.
                if (deletingFile.exists() && !deletingFile.delete()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                                   Toast.LENGTH_SHORT).show();
                    return;
                }
                // Read after the file is gone; the pager has not moved yet.
                int pos = viewPager.getCurrentItem();
                // Drops the entry from both arrays and rebuilds every page; the pager stays at
                // pos, now showing the next image, or the new last one if the last was deleted.
                pagerAdapter.removeItem(pos);
                String message = "Delete photo successfully";
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
                // With no pages left the screen closes; otherwise the counter shows the new total.
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found),
                               Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCounter() {
        // One-based for display: the first of 5 images reads 1/5.
        int pageNumber = viewPager.getCurrentItem() + 1;
        String counter = pageNumber + "/" + imageFiles.length;
        countLabel.setText(counter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows imageFiles, so filePaths must be at least as long for getItem
            // to find a path.
            return imageFiles.length;
        }

        // Forces every page to be recreated after the data set changes.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole current path array plus its own index, so pages rebuilt
            // after removeItem see the trimmed array.
            return Fragment_comman.newInstance(position, filePaths);
        }

        /**
         * Copies every entry except position into new arrays: with 4 images and position 2 it
         * keeps 0, 1 and 3, and the old page 3 becomes page 2.
         */
        public void removeItem(int position) {
            try {
                List<File> updatedImages = new ArrayList<>();
                List<String> updatedPaths = new ArrayList<>();
                for (int i = 0; i < imageFiles.length; i++) {
                    if ( !(position == i) ) {
                        updatedImages.add(imageFiles[i]);
                        updatedPaths.add(filePaths[i]);
                    }
                }
                // Both static arrays are replaced before notifying, so getCount and getItem read
                // the new data.
                imageFiles = updatedImages.toArray(new File[updatedImages.size()]);
                filePaths = updatedPaths.toArray(new String[updatedPaths.size()]);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so the framework can recreate it; its page and path array live in the arguments and
     * survive that recreation.
     */
    public static class Fragment_comman extends Fragment {
        public static final String ARG_PAGE = "ARG_PAGE";
        public static final String FILE_PATH = "FILE_PATH";
        private int page;
        String[] filePaths;
        ImageView preview;

        /**
         * Returns a new instance of this fragment for the given page number.
         */
        public static Fragment_comman newInstance(final int page, final String[] filePaths) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            // The array travels in the arguments bundle, so each page keeps the paths that were
            // current when it was created.
            args.putStringArray(FILE_PATH, filePaths);
            Fragment_comman fragment = new Fragment_comman();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            page = getArguments().getInt(ARG_PAGE);
            filePaths = getArguments().getStringArray(FILE_PATH);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.creationview_fragment, container, false);
            ImageView imgRow = (ImageView) view.findViewById(R.id.imgRow);
            preview = (ImageView) view.findViewById(R.id.imgPreview);

            try {
                if (filePaths != null) {
                    // Loads the path at this page's index; the model here is a plain path string,
                    // while the gallery passes a file URI.
                    Glide.with(getActivity()).load(filePaths[page]).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                         Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                         boolean isFirstResource) {
                            // Clears the second image view once the image is ready; returning
                            // false lets Glide go on to set the image into imgRow.
                            preview.setImageBitmap(null);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling.
                            return false;
                        }
                    }).into(imgRow);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }


    }
}
