/*
 * Shows the album's images full screen in a pager, opened from the grid with a path array, a count
 * and a start position, and lets the user share or delete the current page. onCreate takes the
 * paths from the saved state or from the intent and lists the album folder into the static
 * imageFiles before building the pager. Each page is a Fragment_comman that receives the whole
 * imagePaths array and its own index. imageFiles and imagePaths are kept aligned by index:
 * removeImage drops the same index from both, and the page count and the counter both come from
 * imageFiles.length. Deleting the only remaining page finishes the activity.
 */
package bma.apps.studio.fourth.activity;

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

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the array outlives any single instance and is replaced by each onCreate.
     */
    static File[] imageFiles;
    ViewPager viewPager;
    /**
     * The paths the pages are drawn from, aligned by index with imageFiles.
     */
    static String[] imagePaths;
    /**
     * The page shown first, taken from the intent's "position" extra.
     */
    private static int startPosition;
    TextView pageCounter;
    ImageView shareButton, deleteButton, backButton;
    String[] cachedPaths, cachedNames;
    /**
     * Holds the album folder first, then the file of the starting page.
     */
    File currentFile;
    /**
     * The count sent by the caller. The page count and the counter use imageFiles.length instead.
     */
    int imageCount;
    ImagePagerAdapter pagerAdapter;
    Activity activity;
    /**
     * Bundle key for the current page.
     */
    String pageKey = "pageno";
    int restoredPage;

    /**
     * The most recent delete toast. It is cancelled before the next one is shown, so rapid deletes
     * do not queue a row of toasts.
     */
    private Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);
        bindViews();
        activity = this;
        // Get calling activity details

        Intent intent = getIntent();
        if (intent != null) {
            startPosition = intent.getExtras().getInt("position");

            // After a delete, the paths saved with the state are newer than the intent's.
            imagePaths = savedInstanceState != null ? savedInstanceState.getStringArray("filepath")
                    : intent.getStringArrayExtra("filepath");
            // Falls back to 0 when the caller sends no size.
            imageCount = intent.getIntExtra("size", 0);

        }


        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG)
                        .show();
                // Without storage there is nothing to page through.
                finish();
                return;
            } else {
                currentFile = new File(Environment.getExternalStorageDirectory()
                        + File.separator + ResourceIds.ALBUM_FOLDER);
            }

            // Creates the folder only when it is missing. The listing below runs only if the
            // folder exists afterwards.
            boolean exists = (!currentFile.exists()) ? currentFile.mkdirs() : true;
            if (exists && currentFile.isDirectory()) {
                // Pages are drawn from imagePaths, passed in by the caller or kept in the saved
                // state. Sharing, deleting and the counter use imageFiles from this fresh listing,
                // so both must list the files in the same order.
                imageFiles = currentFile.listFiles();
                cachedPaths = new String[imageFiles.length];
                cachedNames = new String[imageFiles.length];
                // startPosition must lie inside the fresh listing. An out-of-range value throws
                // here; the exception is caught below and currentFile stays set to the folder.
                currentFile = imageFiles[startPosition].getAbsoluteFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The adapter reads the static arrays on every getCount and getItem call, so later
            // changes to them show up after a notify.
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            // The page listener is not attached yet at this point, so the counter is set directly
            // on the next line.
            viewPager.setCurrentItem(startPosition);
            updateCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Updates the counter on each page change while there are files listed.
            @Override
            public void onPageSelected(int i) {
                try {

                    if (imageFiles.length > 0) {
                        updateCounter();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * Binds the views of activity_creationview and sends the three buttons to onClick, so it must
     * run after setContentView.
     */
    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageCounter = (TextView) findViewById(R.id.lbl_count);

        backButton = (ImageView) findViewById(R.id.img_backfullgallery);

        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);


        backButton.setOnClickListener(this);


        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {


        if (viewPager != null) {
            // Saves the current page under pageKey.
            outState.putInt(pageKey, viewPager.getCurrentItem());
        }
        // The paths left after deletes, for onCreate.
        outState.putStringArray("filepath", imagePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Reads the saved page, using 0 if it is absent.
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

                shareCurrentImage();
                break;
            case R.id.btn_deletefullgallery:

                // Uses the same preference as the grid: when it is true, the dialog is skipped.
                boolean skipAlert = CreationActivity.getPreferenceBoolean(getApplicationContext(), CreationActivity.deleteAlertKey, false);
                if (skipAlert) {
                    deleteCurrentImage();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this, R.style.AlertNativeStyle);
                    View mView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView alertTitle = (TextView) mView.findViewById(R.id.txt_titleAlert);
                    TextView alertMessage = (TextView) mView.findViewById(R.id.txt_titleMessage);
                    alertTitle.setText(R.string.native_confirmationtitle);
                    alertMessage.setText(R.string.native_deletemessage);

                    builder.setView(mView);

                    builder.setCancelable(false);
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteCurrentImage();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing CANCEL shows an ad, then closes the dialog.
                            StartAppAd.showAd(CreationViewActivity.this);
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }


                break;

        }

    }

    /**
     * Shares the current page's file through a chooser. A missing file shows a toast and closes
     * the viewer.
     */
    private void shareCurrentImage() {
        try {
            int pageNumber = viewPager.getCurrentItem();

            File mImgFile = imageFiles[pageNumber].getAbsoluteFile();

            if (mImgFile.exists()) {
                // A content URI from FileProvider lets the receiving app read the file. The
                // authority must match a provider declared in the app manifest.
                Uri imageUri = FileProvider.getUriForFile(this, "bma.apps.studio.plane.provider", mImgFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, ResourceIds.SHARE_TEXT);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                try {
                    // If the chooser cannot be launched, the error is printed and the viewer stays
                    // open.
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same lookup as the grid's version, canonical path first and then absolute path.
     * Here an IOException from getCanonicalPath skips both deletes and is only printed.
     */
    public void deleteMediaEntry(ContentResolver resolver, File file) {

        final String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();


            final Uri uri = MediaStore.Files.getContentUri("external");
            int result = resolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the current page's media-store row and then its file. If the file cannot be deleted,
     * an error toast is shown and the page is kept. On success the page is removed from both
     * arrays, and the viewer either closes when nothing is left or updates its counter.
     */
    private void deleteCurrentImage() {
        try {

            int pageNumber = viewPager.getCurrentItem();

            File mImgFile = imageFiles[pageNumber].getAbsoluteFile();

            if (mImgFile.exists()) {
                deleteMediaEntry(this.getContentResolver(), mImgFile);
                // A file that the media store had not indexed is still on disk.
                if (mImgFile.exists() && !mImgFile.delete()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                            Toast.LENGTH_SHORT).show();
                    return;
                }


                // The pager keeps its index, which now shows the next image. With five images and
                // index 3 showing, the removal leaves four, index 3 shows the old index 4, and the
                // counter reads "4/4".
                int position = viewPager.getCurrentItem();
                pagerAdapter.removeImage(position);
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();


                if (pagerAdapter.getCount() == 0) {
                    finish();
                } else {
                    updateCounter();


                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found),
                        Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the page as a 1-based number over the file count. For example, index 0 of three files
     * reads "1/3".
     */
    private void updateCounter() {


        String count = ((viewPager.getCurrentItem() + 1) + "/" + imageFiles.length);
        pageCounter.setText(count);
    }

    @Override
    public void onBackPressed() {


        finish();
    }

    /**
     * Takes the page count from imageFiles and gives each new page the imagePaths array as it
     * stands when the page is created.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageFiles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return Fragment_comman.newInstance(position, imagePaths);
        }

        /**
         * Rebuilds both static arrays without the given index, keeping the order of the rest.
         * Removing index 1 from [a,b,c] gives [a,c]. Both arrays are reassigned only after the
         * loop finishes.
         */
        public void removeImage(final int position) {
            try {


                List<File> mFileList = new ArrayList<>();
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < imageFiles.length; i++) {

                    if (position != i) {

                        mFileList.add(imageFiles[i]);

                        paths.add(imagePaths[i]);
                    }


                }

                imageFiles = new File[mFileList.size()];
                imageFiles = mFileList.toArray(imageFiles);

                imagePaths = new String[paths.size()];
                imagePaths = paths.toArray(imagePaths);

                // Makes the pager read getCount again and rebuild its pages from the new arrays.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * POSITION_NONE marks every existing page as stale. After a removal all pages are
         * recreated from the new arrays, instead of keeping fragments that hold old indexes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One page: it shows filePaths[pageIndex], loaded with Glide over a preview image.
     */
    public static class Fragment_comman extends Fragment {

        public static final String ARG_PAGE = "ARG_PAGE";
        public static final String FILE_PATH = "FILE_PATH";
        String[] filePaths;
        ImageView previewView;
        private int pageIndex;


        /**
         * Index and paths travel in the arguments bundle, so the fragment can read them again when
         * the fragment manager recreates it.
         */
        public static Fragment_comman newInstance(int index, String[] filePaths) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, index);
            args.putStringArray(FILE_PATH, filePaths);
            Fragment_comman fragment = new Fragment_comman();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pageIndex = getArguments().getInt(ARG_PAGE);
            filePaths = getArguments().getStringArray(FILE_PATH);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.creationview_fragment, container,
                    false);

            ImageView imageView = (ImageView) view.findViewById(R.id.imgRow);
            previewView = (ImageView) view.findViewById(R.id.imgPreview);
            try {

                if (filePaths != null) {

                    // The Glide request is tied to the hosting activity's lifecycle. Its listener
                    // clears the preview image once the full image is ready.
                    Glide.with(getActivity()).load(filePaths[pageIndex]).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                                isFromMemoryCache, boolean isFirstResource) {

                            previewView.setImageBitmap(null);
                            // Returning false lets Glide put the drawable into the target itself.
                            return false;

                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                                isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling, and
                            // the preview image stays in place.
                            return false;

                        }


                    }).into(imageView);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return view;
        }
    }


}
