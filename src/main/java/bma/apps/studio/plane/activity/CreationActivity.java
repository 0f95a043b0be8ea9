/*
 * Shows the images of the album folder on external storage as a grid, opens a tapped image in the
 * full-screen viewer, and lets a long press start a selection mode for deleting several images.
 * The folder is listed two ways: ImageLoadTask fills the adapter's paths on every resume, and
 * loadFileList fills the files, filePaths and fileNames arrays synchronously. Deletion indexes
 * files by adapter position, and the viewer receives the whole filePaths array. Selection lives in
 * the adapter's SparseBooleanArray keyed by position, while selectionMode and the two toolbars'
 * visibility mark the mode; each way out of selection mode resets all three together. The static
 * boolean-preference helpers are shared with the viewer.
 */
package bma.apps.studio.plane.activity;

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

import bma.apps.studio.plane.R;
import bma.apps.studio.plane.utils.ResourceIds;

import com.bumptech.glide.Glide;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    /**
     * Passed to requestAppPermissions; the grant and deny callbacks below ignore it.
     */
    private static final int PERMISSION_REQUEST_CODE = 777;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    TextView emptyText;
    /**
     * Absolute paths in listFiles order, index-aligned with files and fileNames, handed whole to
     * the viewer on a tap.
     */
    String[] filePaths;
    String[] fileNames;
    ImageLoadTask loadTask;
    /**
     * Chooses what a tap on a row does: open the viewer when false, toggle the row's selection
     * when true.
     */
    boolean selectionMode = false;
    RelativeLayout defaultToolbar;
    RelativeLayout selectionToolbar;
    ImageView backDefaultButton;
    ImageView backSelectionButton;
    ImageView deleteButton;
    TextView selectedCountText;
    File albumDir;
    /**
     * deleteSelectedImages indexes this array with adapter positions.
     */
    File[] files;
    /**
     * Preference key read with default false by both screens; when true, the delete confirmation
     * dialog is skipped.
     */
    public static final String DELETE_ALERT_KEY = "delete_image_alert";
    Activity activity;

    /**
     * apply() writes the change in the background, so the call returns before the value reaches
     * disk.
     */
    public static void saveBooleanPref(Context context, String key, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(key, defaultValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creation);
        // Views are looked up before anything below touches recyclerView or the toolbars.
        bindViews();
        activity=this;
        // Shows an interstitial ad each time this screen is created.
        StartAppAd.showAd(this);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                albumDir = new File(Environment.getExternalStorageDirectory()
                        + File.separator
                        + ResourceIds.ALBUM_FOLDER);
            } else {
                Toast.makeText(getApplicationContext(), "No SDCARD Found!", Toast.LENGTH_LONG)
                        .show();
            }

            // albumDir is still null when storage is not mounted, so success is false and no
            // listing is attempted.
            boolean success = albumDir != null;
            // Creates the album folder on first run. The file list is loaded only if storage is
            // mounted and the folder exists or was just created.
            if (success && !albumDir.exists()) {
                success = albumDir.mkdirs();
            }

            if (success) {
                loadFileList();
            }

            // The adapter starts empty here; onResume, which follows onCreate, starts
            // ImageLoadTask to fill it.
            adapter = new GalleryAdapter();
            setupLayoutManager();
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // The permission dialog pauses the screen, so the onResume that follows it reloads the
            // folder, even though the callbacks do nothing.
            requestAppPermissions(permissions, PERMISSION_REQUEST_CODE);
        } catch (Exception ex) {
            // Any failure during setup is only logged, and the screen stays open.
            ex.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode if it is on, and otherwise finishes the screen.
        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
            return;
        }
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    /**
     * Looks up the grid, the empty text and both toolbars, and routes the three toolbar buttons to
     * onClick.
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
     * Called after a load and after a delete; with zero items the grid is hidden and the "no
     * image" text shown instead.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Three columns in portrait, four otherwise; the choice is made once per creation, so a
     * rotation that recreates the screen picks again.
     */
    private void setupLayoutManager() {
        int orientation = this.getResources().getConfiguration().orientation;
        GridLayoutManager layoutManager;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        } else {
            layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        }

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Fills the three arrays from one listing, so index i names the same file in each; an empty
     * folder gives zero-length arrays.
     */
    private void loadFileList() {
        try {
            if (albumDir.isDirectory()) {
                files = albumDir.listFiles();
                filePaths = new String[files.length];
                fileNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    filePaths[i] = files[i].getAbsolutePath();
                    fileNames[i] = files[i].getName();
                }
            }
        } catch (Exception ex) {
            // A null albumDir or a null listing raises a NullPointerException here, which is
            // logged, and the previous arrays stay as they were.
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backDT:
                finish();
                break;
            // Same effect as Back while in selection mode: the toolbars swap back and every
            // selection is cleared.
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
     * With nothing selected only a toast is shown; with the skip preference set, deletion runs at
     * once; otherwise a dialog asks first.
     */
    private void confirmDelete() {
        try {
            if (adapter.getSelectedCount() != 0) {

                boolean skipAlert = getBooleanPref(getApplicationContext(), DELETE_ALERT_KEY, false);
                if (skipAlert) {
                    deleteSelectedImages();
                } else {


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
                            deleteSelectedImages();
                            dialog.dismiss();
                        }
                    });
                    mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mBuilder.show();


                }
            } else
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            // Any failure while building or showing the dialog shows the generic error text.
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteSelectedImages() {
        try {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // Positions come in ascending order, e.g. [1, 4]; removing 4 and then 1 leaves row 1
            // where it was, while removing 1 first would move the item at 4 to 3.
            int n = selectedPositions.size();
            String message = "Delete ";
            // Highest position first so the remaining indices stay valid
            for (int i = n - 1; i >= 0; i--) {
                int pos = selectedPositions.get(i);
                File file = files[pos].getAbsoluteFile();
                if (!file.exists()) {
                    Toast.makeText(getApplicationContext(), R.string.error_img_not_found, Toast.LENGTH_SHORT).show();
                    // A file already gone leaves the grid too, as the relisting below lacks it.
                    adapter.removeItem(pos);
                    continue;
                }
                // The MediaStore row matching the path is deleted, then the file itself if the
                // media store had not indexed it, then the row leaves the grid.
                deleteMediaEntry(getApplicationContext().getContentResolver(), file);
                file.delete();
                adapter.removeItem(pos);
            }

            // One item gives "Delete photo successfully", three give "Delete photos successfully";
            // n counts files already missing too.
            message += (n > 1 ? "photos" : "photo") + " successfully";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();


            // Relisting brings files and filePaths in line with the shrunken folder, so later
            // deletes and the viewer see the same order as the folder now has.
            loadFileList();
            updateEmptyState();

            // Runs last because getSelectedPositions above still needed the selection it clears.
            exitSelectionMode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns to the default toolbar and clears every selection, rebinding all rows.
     */
    private void exitSelectionMode() {
        try {
            selectionMode = false;
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);
            adapter.clearSelection();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips one row's selection and rewrites the count label, e.g. with two rows selected it is
     * formatted from selected_count with 2.
     */
    private void toggleSelection(int position) {
        adapter.toggleItem(position);
        String countText = getString(R.string.selected_count, adapter.getSelectedCount());
        selectedCountText.setText(countText);
    }

    // Removes the file's MediaStore entry, trying the canonical path first and then the absolute path
    public void deleteMediaEntry(ContentResolver cr, File file) {
        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                // When the canonical path can't be resolved both paths are equal, so the second
                // lookup below is skipped.
                canonicalPath = file.getAbsolutePath();
            }
            // Rows in the external Files table are matched on the DATA column, which holds the
            // file's path.
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{canonicalPath});
            // delete returns the number of rows removed, so zero means no row was stored under the
            // canonical path.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath});
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onResume, so the grid is rebuilt every time the screen returns, e.g. after
     * deletes in the viewer.
     */
    private void startLoading() {
        // A load still running from an earlier resume would add its paths after the new clear
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ImageLoadTask(adapter);
        loadTask.execute();
        // The arrays are refreshed on the main thread while the task lists the folder in the
        // background.
        loadFileList();
    }

    /**
     * paths holds what the grid shows, and selection is keyed by the same positions; both are
     * changed only on the main thread.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
        List<String> paths = new ArrayList<String>();

        /**
         * Only true values are stored, since toggleItem deletes a key on unselect, so size()
         * equals the number selected.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public class GalleryViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public GalleryViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_rowgallery);

            }
        }

        @Override
        public GalleryAdapter.GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                   int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.creation_row, viewGroup, false);

            return new GalleryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
            // Selection is shown through the row's activated state, which is reset on every bind.
            holder.itemView.setActivated(selectedItems.get(position, false));
            File file = new File(paths.get(position));
            String imgPath = file.getAbsolutePath();
            Glide.with(getApplicationContext())
                    .load("file://" + imgPath)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.preview_creation)
                    .into(holder.thumbnail);

            // Listeners are set again on every bind, replacing those of the item the recycled row
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (!selectionMode) {
                            // The viewer gets the whole path array, the item count and the tapped
                            // position, which it uses to index its own folder listing.
                            Intent intent = new Intent(getApplicationContext(), CreationViewActivity.class);
                            intent.putExtra("filepath", filePaths);
                            intent.putExtra("size", paths.size());
                            intent.putExtra("position", holder.getAdapterPosition());
                            startActivity(intent);
                        } else {
                            // The row's current adapter position is asked for, because the bound
                            // position can be stale after removeItem shifted rows without a
                            // rebind.
                            int pos = recyclerView.getChildAdapterPosition(v);
                            toggleSelection(pos);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // A long press enters selection mode and selects the pressed row; returning true
            // consumes the press so no click follows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);
                    int pos = recyclerView.getChildAdapterPosition(v);
                    toggleSelection(pos);
                    return true;
                }
            });
        }

        /**
         * Adds without notifying; ImageLoadTask refreshes the whole grid once at the end.
         */
        void addPath(String path) {
            paths.add(path);
        }

        void clearPaths() {
            paths.clear();
        }

        /**
         * Removes one row with an animation; the rows after it move up by one.
         */
        public void removeItem(int position) {
            paths.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public void toggleItem(int position) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            } else {
                selectedItems.put(position, true);
            }
            notifyItemChanged(position);
        }

        /**
         * notifyDataSetChanged rebinds every row so each loses its activated state.
         */
        public void clearSelection() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedItems.size();
        }

        /**
         * SparseBooleanArray keeps its keys sorted, so the list is ascending: selecting 4 and then
         * 1 gives [1, 4].
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> selectedPositions = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedPositions.add(selectedItems.keyAt(i));
            }
            return selectedPositions;
        }
    }

    /**
     * Lists the album folder on a background thread and hands each path to the main thread through
     * publishProgress.
     */
    public class ImageLoadTask extends AsyncTask<Void, String, Void> {
        File dir;
        GalleryAdapter adapter;

        public ImageLoadTask(GalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            // Builds the same folder path as albumDir, with a trailing slash added.
            String destinationPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/"
                    + ResourceIds.ALBUM_FOLDER + "/";
            dir = new File(destinationPath);
            // The grid is emptied on the main thread before the background listing starts, so each
            // load begins from no items.
            adapter.clearPaths();
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // listFiles returns null for a missing or unreadable folder, and then no paths are
            // published.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    publishProgress(file.getAbsolutePath());
                    // Cancellation is checked after each publish, so at most one more path is
                    // sent, and onProgressUpdate drops it.
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... value) {
            // Progress updates run on the main thread, so paths is only modified there. No
            // per-item notify is sent; onPostExecute refreshes the whole list once. A cancelled
            // task's paths, still queued, are dropped.
            if (!isCancelled()) {
                adapter.addPath(value[0]);
            }
            super.onProgressUpdate(value);
        }

        @Override
        protected void onPostExecute(Void result) {
            // One full refresh replaces the per-item notifications that addPath skips.
            adapter.notifyDataSetChanged();
            updateEmptyState();
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the grid each time the screen comes back to the front, including the first
        // start.
        startLoading();
    }
}
