/*
 * Shows the image files of the album folder on external storage as a grid, lets a long press start
 * multi-selection, and deletes the selected files along with their media-store rows. onCreate
 * resolves the folder, lists it into the parallel arrays imageFiles, imagePaths and imageNames,
 * and installs the adapter. Each onResume restarts ImageLoadTask, which empties the adapter and
 * refills its path list from a background listing while the arrays are relisted on the UI thread.
 * A grid position serves both as the adapter index and as the index into imageFiles, and the
 * selection is keyed by these positions. selectionMode and the visibility of the two toolbars
 * change together.
 */
package bma.apps.studio.fourth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bma.apps.studio.plane.activity.RuntimePermissionsActivity;
import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.R;

import com.bumptech.glide.Glide;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    /**
     * Key in the default shared preferences. When it is true, a delete runs at once without the
     * confirmation dialog, both here and in CreationViewActivity.
     */
    public static final String deleteAlertKey = "delete_image_alert";

    /**
     * Request code sent with the storage permission request at the end of onCreate.
     */
    private static final int permissionRequestCode = 777;
    /**
     * True while the selection toolbar is shown. It decides whether tapping a row opens the viewer
     * or toggles that row's selection.
     */
    boolean selectionMode = false;
    /**
     * Stays null when storage is not mounted, so the listing in onCreate is skipped.
     */
    File directory;
    /**
     * Filled from the same listing as imageFiles and imageNames, so index i of each array refers
     * to the same file.
     */
    String[] imagePaths;
    File[] imageFiles;
    String[] imageNames;
    Activity activity;
    /**
     * The running or most recent background load, kept so that the next resume can cancel it.
     */
    ImageLoadTask loadTask;
    TextView emptyText;
    RelativeLayout defaultToolbar, selectionToolbar;
    ImageView backDefaultButton, backSelectionButton, deleteButton;
    TextView selectedCountText;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background,
     * so the next getPreferenceBoolean call already sees the new value.
     */
    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key was never stored. The delete callers pass false, so the
     * dialog keeps appearing until true is saved under deleteAlertKey.
     */
    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect when it is called before setContentView, which is
        // why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creation);
        // The views must be bound before anything below touches recyclerView or the toolbars.
        bindViews();
        activity = this;
        // Shows an ad every time the activity is created.
        StartAppAd.showAd(this);
        // An exception at any step below is printed, and the steps after it are skipped.
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getApplicationContext(), "No SDCARD Found!", Toast.LENGTH_LONG).show();
            } else {
                directory = new File(Environment.getExternalStorageDirectory()
                        + File.separator + ResourceIds.ALBUM_FOLDER);
            }

            // The folder is created only when missing. Files are listed only if storage is mounted
            // and the folder already existed or mkdirs succeeded.
            boolean exists = directory != null && ((!directory.exists()) ? directory.mkdirs() : true);
            if (exists) {
                loadImageFiles();

            }

            // The adapter starts with no paths. The load task started in onResume fills it.
            adapter = new GalleryAdapter();
            setupLayoutManager();

            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Read and write storage permissions are requested together, after the grid has been
            // set up.
            requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A back press leaves selection mode if it is on, and otherwise finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // The visibility of the selection toolbar is what marks selection mode here.
        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
            return;
        }

        finish();
    }

    /**
     * Looks up views in activity_creation and routes all three toolbar buttons to onClick, so it
     * must run after setContentView.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.txtNoImageSaved);

        defaultToolbar = (RelativeLayout) findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = (RelativeLayout) findViewById(R.id.layout_selectiontoolbar);
        backDefaultButton = (ImageView) findViewById(R.id.img_backDT);
        backSelectionButton = (ImageView) findViewById(R.id.img_backST);
        selectedCountText = (TextView) findViewById(R.id.txt_selectedST);
        deleteButton = (ImageView) findViewById(R.id.img_deleteST);

        backDefaultButton.setOnClickListener(this);
        backSelectionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Shows the empty-state text instead of the grid when the adapter holds zero paths. It runs
     * when the load task finishes and after each delete.
     */
    private void updateEmptyState() {
        int countItems = adapter.getItemCount();
        if (countItems == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the column count from the current orientation: 3 in portrait and 4 in any other
     * orientation.
     */
    private void setupLayoutManager() {
        int orientation = this.getResources().getConfiguration().orientation;
        GridLayoutManager lLayout = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lLayout = new GridLayoutManager(getApplicationContext(), 3);
        } else {
            lLayout = new GridLayoutManager(getApplicationContext(), 4);
        }
        recyclerView.setLayoutManager(lLayout);
    }

    /**
     * Rebuilds the three parallel arrays from a fresh listing of directory. If directory is not a
     * directory, the arrays keep their previous contents.
     */
    private void loadImageFiles() {
        try {
            if (directory.isDirectory()) {
                imageFiles = directory.listFiles();
                imagePaths = new String[imageFiles.length];
                imageNames = new String[imageFiles.length];
                for (int i = 0; i < imageFiles.length; i++) {
                    imagePaths[i] = imageFiles[i].getAbsolutePath();
                    imageNames[i] = imageFiles[i].getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id among the three toolbar buttons wired up in bindViews.
        switch (v.getId()) {

            case R.id.img_backDT:
                finish();
                break;

            // Does the same as a back press while in selection mode.
            case R.id.img_backST:
                selectionToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                adapter.clearSelection();
                selectionMode = false;
                break;

            case R.id.img_deleteST:
                confirmDelete();
                break;
        }
    }

    /**
     * With nothing selected, it only shows a toast. Otherwise it deletes at once when the skip
     * preference is set, or else it asks first in a dialog.
     */
    private void confirmDelete() {

        try {

            if (adapter.getSelectedCount() != 0) {


                if (getPreferenceBoolean(getApplicationContext(), deleteAlertKey, false)) {

                    deleteSelectedImages();
                } else {


                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this, R.style.AlertNativeStyle);
                    View mView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView alertTitle = (TextView) mView.findViewById(R.id.txt_titleAlert);
                    TextView alertMessage = (TextView) mView.findViewById(R.id.txt_titleMessage);
                    alertTitle.setText(R.string.native_confirmationtitle);
                    alertMessage.setText(R.string.native_deletemessage);

                    builder.setView(mView);

                    // Because the dialog cannot be cancelled, a back press or an outside touch
                    // does not close it; only DELETE or CANCEL does.
                    builder.setCancelable(false);
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteSelectedImages();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog becomes a generic error toast.
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                    Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Removes each selected file, its media-store row and its grid row, then relists the folder
     * and leaves selection mode.
     */
    private void deleteSelectedImages() {
        try {

            // SparseBooleanArray keeps its keys sorted, so these positions come back in ascending
            // order.
            List<Integer> selectedIndexes = adapter.getSelectedPositions();

            int itemsSize = selectedIndexes.size();

            // Walking from the end removes the larger positions first, so the smaller ones still
            // point at the same rows. For a selection of [1,4], row 4 goes first and row 1 is
            // unaffected. Removing 1 first would move the old row 4 to position 3. imageFiles is
            // not shrunk inside this loop, so its indexes stay valid as well.
            for (int i = itemsSize - 1; i >= 0; i--) {
                int index = selectedIndexes.get(i);
                // Uses the adapter position directly as an index into imageFiles, which comes from
                // a listing of the same folder.
                File mFile = imageFiles[index].getAbsoluteFile();

                if (mFile.exists()) {

                    // The media-store row is removed before the file itself.
                    deleteMediaEntry(getApplicationContext().getContentResolver(), mFile);
                    // A file that the media store had not indexed is still on disk.
                    mFile.delete();
                    adapter.removePath(index);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.error_img_not_found,
                            Toast.LENGTH_SHORT).show();
                    // A file already gone leaves the grid too, as the relisting below lacks it.
                    adapter.removePath(index);
                }

            }

            // The count includes files that were already missing: 1 gives "photo", and 2 or more
            // gives "photos".
            String photoString = (itemsSize > 1) ? "photos" : "photo";
            String deleteMsg = "Delete " + photoString + " successfully";
            Toast.makeText(getApplicationContext(), deleteMsg, Toast.LENGTH_SHORT).show();

            // Relists the folder so that the imagePaths handed to the viewer and the imageFiles
            // used by later deletes match the files that remain.
            loadImageFiles();


            updateEmptyState();
            // The positions that were removed no longer mean anything, so the selection is
            // cleared.
            exitSelectionMode();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off selection mode and swaps the toolbars back. clearSelection also redraws every row
     * to remove the highlight.
     */
    private void exitSelectionMode() {

        try {

            selectionMode = false;
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);

            adapter.clearSelection();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the row and then shows the new total using the selected_count format string. For
     * example, selecting a second row shows a count of 2.
     */
    private void updateSelectedCount(int position) {
        adapter.toggleSelection(position);
        String selectedCount = getString(R.string.selected_count, adapter.getSelectedCount());
        selectedCountText.setText(selectedCount);
    }

    /**
     * Deletes the media-store row whose DATA column equals the file's canonical path. If no row
     * matched and the absolute path differs from the canonical one, it tries again with the
     * absolute path. The file on disk is not touched here, and any failure only shows a toast.
     */
    public void deleteMediaEntry(ContentResolver resolver, File file) {

        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }

            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath});
                }
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                    Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Cancels the previous load, then starts a new task that clears the adapter and refills it.
     * The arrays are relisted synchronously right after.
     */
    private void startLoading() {
        // A load still running from an earlier resume would add its paths after the new clear
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ImageLoadTask(adapter);
        loadTask.execute();
        // Refreshes the arrays on the UI thread, while the task lists the same folder again in the
        // background.
        loadImageFiles();
    }

    /**
     * Runs on first display and on every return, for example after the viewer has deleted files.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startLoading();
    }

    /**
     * onPreExecute empties the adapter on the UI thread, doInBackground lists the folder and
     * publishes one path at a time, onProgressUpdate appends each path on the UI thread, and
     * onPostExecute refreshes the grid once and updates the empty state.
     */
    public class ImageLoadTask extends AsyncTask<Void, String, Void> {
        GalleryAdapter adapter;
        /**
         * The task keeps its own folder reference, built with "/" separators and independent of
         * the activity's directory field.
         */
        File directory;

        public ImageLoadTask(GalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ResourceIds.ALBUM_FOLDER + "/";

            directory = new File(path);
            adapter.clearPaths();
            // The grid is notified at once, so it never binds positions of the list that has just
            // been emptied.
            adapter.notifyDataSetChanged();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // listFiles returns null for a missing or unreadable folder. The task then ends with
            // nothing added, and onPostExecute shows the empty text.
            File[] files = directory.listFiles();
            if (files == null) {
                return null;
            }
            for (File f : files) {
                publishProgress(f.getAbsolutePath());
                // Cancellation is checked after each publish. A path already queued is dropped in
                // onProgressUpdate.
                if (isCancelled()) {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Only appends; no per-item change notification is sent from here. A cancelled task's
            // paths, still queued, are dropped.
            if (!isCancelled()) {
                adapter.addPath(values[0]);
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // One full refresh shows every path appended during the load.
            adapter.notifyDataSetChanged();
            updateEmptyState();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * paths is the list the grid displays. selectedPositions marks selected rows by adapter
     * position.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder> {
        List<String> paths = new ArrayList<String>();
        /**
         * Only true entries are stored, because unselecting deletes the key. Its size is therefore
         * the number of selected rows.
         */
        private SparseBooleanArray selectedPositions = new SparseBooleanArray();

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_row, parent, false);

            return new ThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(final ThumbnailHolder holder, final int position) {
            // The activated state marks a selected row when it is drawn.
            holder.itemView.setActivated(selectedPositions.get(position, false));

            File imageFile = new File(paths.get(position));

            String filePath = imageFile.getAbsolutePath();

            // Loads a centre-cropped thumbnail through Glide from a file URI, showing the
            // placeholder until the image is ready.
            Glide.with(getApplicationContext()).load("file://" + filePath).centerCrop().crossFade().placeholder(R.drawable.preview_creation).into(holder.thumbnail);

            // Listeners are set again on every bind, replacing the ones left from the row's
            // earlier position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        if (!selectionMode) {
                            // The viewer receives the whole imagePaths array, the number of grid
                            // paths and the tapped position.
                            Intent mIntent = new Intent(getApplicationContext(), CreationViewActivity.class);
                            mIntent.putExtra("filepath", imagePaths);
                            mIntent.putExtra("size", paths.size());
                            mIntent.putExtra("position", holder.getAdapterPosition());
                            startActivity(mIntent);

                        } else {

                            // The position is read when the click happens rather than captured at
                            // bind time, so it stays correct after removals have shifted the rows.
                            int index = recyclerView.getChildAdapterPosition(v);
                            updateSelectedCount(index);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // A long press always enters selection mode and toggles its row. Long-pressing a row
            // that is already selected unselects it. Returning true consumes the event, so no
            // click follows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);
                    int index = recyclerView.getChildAdapterPosition(view);
                    updateSelectedCount(index);
                    return true;
                }
            });
        }

        /**
         * Sends no change notification; the load task refreshes the grid after its last append.
         */
        void addPath(String path) {
            paths.add(path);

        }

        void clearPaths() {
            paths.clear();
        }

        /**
         * Keys in selectedPositions are not shifted by a removal, so deleteSelectedImages clears
         * the selection once all removals are done.
         */
        public void removePath(int index) {
            paths.remove(index);

            notifyItemRemoved(index);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        /**
         * Flips one position and redraws only that row.
         */
        public void toggleSelection(int pos) {
            if (selectedPositions.get(pos, false)) {

                selectedPositions.delete(pos);
            } else {
                selectedPositions.put(pos, true);
            }

            notifyItemChanged(pos);
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * Returns keys in ascending order. For example, toggling 4 and then 1 gives [1,4].
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> pos = new ArrayList<Integer>(selectedPositions.size());

            for (int i = 0; i < selectedPositions.size(); i++) {

                pos.add(selectedPositions.keyAt(i));
            }
            return pos;
        }

        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;


            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.img_rowgallery);



            }


        }
    }
}
