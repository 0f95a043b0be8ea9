/*
 * Shows the album folder's images as a grid, opens one in CreationViewActivity on a tap, and
 * deletes a chosen set in selection mode. The folder is listed twice: loadFileList fills
 * imageFiles and imagePaths on the UI thread, while LoadFilesTask, started on each resume, refills
 * the adapter's own path list in the background. Taps, deletes and the viewer index those listings
 * by one grid position, so both must come back in the same order. Selection mode, entered by a
 * long press, swaps the toolbars and makes taps toggle rows until back or a finished delete ends
 * it.
 */
package bma.apps.studio.jeep.activity;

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
    Activity activity;
    /**
     * Request code passed with the storage permission request in onCreate; the grant and deny
     * callbacks below do nothing with it.
     */
    private static final int REQUEST_PERMISSIONS = 777;
    RecyclerView recyclerView;
    TextView emptyText;
    File storageDir;
    LoadFilesTask loadTask;
    /**
     * imagePaths, imageFiles and imageNames come from one listFiles call in loadFileList, so index
     * i in each describes the same file.
     */
    String[] imagePaths;
    File[] imageFiles;
    String[] imageNames;
    /**
     * Preference key read before a delete: when it holds true the confirmation dialog is skipped,
     * and when it is unset it counts as false.
     */
    public static final String DELETE_IMAGE_ALERT = "delete_image_alert";
    RelativeLayout defaultToolbar;
    RelativeLayout selectionToolbar;
    ImageView backDefault;
    ImageView backSelection;
    TextView selectedCount;
    ImageView deleteButton;
    /**
     * Read by each row's click listener: false opens the viewer, true toggles the tapped row's
     * selection.
     */
    boolean selectionMode = false;
    private GalleryAdapter adapter;

    /**
     * Writes one boolean to the default shared preferences; apply() saves in the background and
     * returns at once.
     */
    public static void setBooleanPreference(Context ctx, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Static so CreationViewActivity can read the same delete-alert setting without an instance of
     * this screen.
     */
    public static boolean getBooleanPreference(Context ctx, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, defaultValue);
    }

    /**
     * Both permission callbacks are empty, so the folder is listed and shown the same way whatever
     * the user answers.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creation);
        findViews();
        activity = this;
        StartAppAd.showAd(this);

        try {

            // When the card is not mounted storageDir stays null, so loadFileList is not reached
            // here and imageFiles stays unset.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storageDir = new File(
                        Environment.getExternalStorageDirectory()
                                + File.separator + ResourceIds.ALBUM_FOLDER);
            } else {
                Toast.makeText(getApplicationContext(), "No SDCARD Found!", Toast.LENGTH_LONG)
                        .show();
            }

            // mkdirs can fail, so the second check decides whether there is anything to list.
            // Without storage there is no folder.
            if (storageDir != null && !storageDir.exists()) {
                storageDir.mkdirs();
            }
            if (storageDir != null && storageDir.exists()) {
                loadFileList();
            }

            // The adapter starts with no paths; onResume, which always follows onCreate, fills it
            // through LoadFilesTask.
            adapter = new GalleryAdapter();
            setupLayoutManager();
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Asked after the grid is set up; nothing here waits for the answer.
            requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);
        } catch (Exception ex) {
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

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.txtNoImageSaved);
        defaultToolbar = (RelativeLayout) findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = (RelativeLayout) findViewById(R.id.layout_selectiontoolbar);
        backDefault = (ImageView) findViewById(R.id.img_backDT);
        backSelection = (ImageView) findViewById(R.id.img_backST);
        selectedCount = (TextView) findViewById(R.id.txt_selectedST);
        deleteButton = (ImageView) findViewById(R.id.img_deleteST);
        backDefault.setOnClickListener(this);
        backSelection.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Called once the adapter count is final, after a background load or after a delete.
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
     * Three columns in portrait, four in landscape or any other orientation, read from the
     * configuration when the screen is created.
     */
    private void setupLayoutManager() {
        GridLayoutManager layoutManager = getResources().getConfiguration().orientation
                                          == Configuration.ORIENTATION_PORTRAIT ? new GridLayoutManager(getApplicationContext(),
                                                                                          3) : new GridLayoutManager(getApplicationContext(),
                                          4);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Relists the folder into the three parallel arrays. storageDir must be set; with it null the
     * call throws inside the try and the arrays keep their old contents.
     */
    private void loadFileList() {
        try {

            if (storageDir.isDirectory()) {
                // listFiles gives no particular order, so the adapter's own listing has to come
                // back in this same order for positions to match.
                imageFiles = storageDir.listFiles();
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
        switch (v.getId()) {
            case R.id.img_backDT:
                finish();
                break;
            // Same exit as the selection branch of onBackPressed.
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

    private void confirmDelete() {
        try {
            // The selection map holds only chosen positions, so a count of zero means nothing is
            // chosen.
            if (adapter.getSelectedCount() != 0) {
                boolean skipAlert = getBooleanPreference(getApplicationContext(),
                                                           DELETE_IMAGE_ALERT, false);
                if (skipAlert) {
                    deleteSelected();
                } else {
                    AlertDialog.Builder nativeAlertDialog = new AlertDialog.Builder(CreationActivity.this,
                                                    R.style.AlertNativeStyle);
                    LayoutInflater inflater = LayoutInflater.from(CreationActivity.this);
                    View alertView = inflater.inflate(R.layout.native_dialoglayout, null);
                    TextView title = (TextView) alertView.findViewById(R.id.txt_titleAlert);
                    TextView message = (TextView) alertView.findViewById(R.id.txt_titleMessage);
                    title.setText(R.string.native_confirmationtitle);
                    message.setText(R.string.native_deletemessage);
                    nativeAlertDialog.setView(alertView);
                    // Not cancelable, so only DELETE or CANCEL closes the dialog; back and outside
                    // touches do nothing.
                    nativeAlertDialog.setCancelable(false);

                    nativeAlertDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelected();
                            dialog.dismiss();
                        }
                    });
                    nativeAlertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    nativeAlertDialog.show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                           Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteSelected() {
        try {
            // Keys of a SparseBooleanArray come out in ascending order, so these positions are
            // sorted low to high.
            List<Integer> selectedItemPositions = adapter.getSelectedPositions();
            int deletedNumbers = selectedItemPositions.size();

            // Walks from the highest position down so each removeAt leaves the lower positions
            // still to handle where they were: with rows 1 and 4 selected, 4 goes first, whereas
            // removing 1 first would shift 4 to 3. imageFiles is not touched until the loop ends,
            // so imageFiles[pos] still names the original file.
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                int pos = selectedItemPositions.get(i);
                File deletingFile = imageFiles[pos].getAbsoluteFile();
                if (deletingFile.exists()) {
                    // Removes the media store entry, then the file if the media store had not
                    // indexed it; the adapter row is removed right after.
                    deleteFromMediaStore(getApplicationContext().getContentResolver(),
                                         deletingFile);
                    deletingFile.delete();
                    adapter.removeAt(pos);
                } else {
                    // A file already gone leaves the grid too, as the relisting below lacks it.
                    Toast.makeText(getApplicationContext(), R.string.error_img_not_found,
                                   Toast.LENGTH_SHORT).show();
                    adapter.removeAt(pos);
                }
            }
            // deletedNumbers was taken before the loop and counts every selected row, missing
            // files included; 1 gives "photo", 2 or more give "photos".
            String plural = deletedNumbers > 1 ? "photos" : "photo";
            String message = "Delete " + plural + " successfully";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            // Relists the folder so imageFiles matches the shrunken adapter again, then hides the
            // grid if it is empty and leaves selection mode.
            loadFileList();
            updateEmptyState();
            exitSelectionMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the default toolbar and clears every selection mark; the selected-count label keeps
     * its text until the next toggle rewrites it.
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
     * Formats R.string.selected_count with the count after the toggle, so selecting a third row
     * shows 3.
     */
    private void toggleSelection(int position) {

        adapter.toggleSelection(position);
        String selectedString = getString(R.string.selected_count, adapter.getSelectedCount());
        selectedCount.setText(selectedString);
    }

    /**
     * Backs the grid with its own list of path strings, filled by LoadFilesTask, plus a map of
     * selected positions.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemHolder> {

        List<String> paths = new ArrayList<>();
        /**
         * Keys are adapter positions of selected rows; deselecting deletes the key instead of
         * storing false, so size() is the selected count.
         */
        private SparseBooleanArray selected;

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.creation_row, parent, false);
            return new ItemHolder(view);
        }

        public GalleryAdapter() {
            super();
            selected = new SparseBooleanArray();
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            // The activated state gives the row its selected look, so every rebind after
            // notifyItemChanged or notifyDataSetChanged shows the current selection.
            holder.itemView.setActivated(selected.get(position, false));
            File imageFile = new File(paths.get(position));
            String imgPath = imageFile.getAbsolutePath();
            // Glide loads a file URI built from the absolute path, center-cropped to fill the
            // cell, showing the placeholder until it is decoded.
            Glide.with(getApplicationContext()).load("file://" + imgPath).centerCrop().crossFade()
                    .placeholder(R.drawable.preview_creation).into(holder.imageView);

            // Listeners are set on every bind, replacing the ones the recycled row had for its
            // previous position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if ( !selectionMode ) {
                            Intent intent = new Intent(getApplicationContext(),
                                                       CreationViewActivity.class);
                            // Sends the activity's imagePaths array, not this adapter's paths,
                            // along with this adapter's size and the tapped position; the viewer
                            // relies on both listings matching.
                            intent.putExtra("filepath", imagePaths);
                            intent.putExtra("size", paths.size());
                            intent.putExtra("position", holder.getAdapterPosition());
                            startActivity(intent);
                        } else {
                            // The position is read from the view at click time rather than
                            // captured at bind, because removals shift rows.
                            int pos = recyclerView.getChildAdapterPosition(view);
                            CreationActivity.this.toggleSelection(pos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // A long press turns selection mode on and also toggles the pressed row, so
                    // long-pressing a row that is already selected deselects it.
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);

                    int pos = recyclerView.getChildAdapterPosition(v);
                    CreationActivity.this.toggleSelection(pos);
                    return true;
                }
            });
        }

        /**
         * Adds without notifying; LoadFilesTask notifies once, when the listing finishes.
         */
        void addPath(String path) {
            paths.add(path);
        }

        void clearPaths() {
            paths.clear();
        }

        /**
         * Removes one row with animation; the selection map is not shifted, and deleteSelected
         * clears it right after its loop.
         */
        public void removeAt(int position) {
            paths.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        /**
         * Selecting stores true and deselecting deletes the key; only that one row is rebound.
         */
        public void toggleSelection(int pos) {
            if (selected.get(pos, false)) {
                selected.delete(pos);
            } else {
                selected.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        /**
         * Rebinds every row so all activated marks disappear.
         */
        public void clearSelection() {
            selected.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selected.size();
        }

        /**
         * Copies the keys in ascending position order: selecting 4 and then 1 yields [1, 4].
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> items = new ArrayList<>(selected.size());
            for (int i = 0; i < selected.size(); i++) {
                items.add(selected.keyAt(i));
            }

            return items;
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ItemHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.img_rowgallery);
            }
        }
    }


    // Removes the file's media store entry, retrying with the absolute path if the canonical one matched nothing.
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath;
            try {
                // The canonical path resolves symbolic links and relative parts. If that fails,
                // the absolute path is used, and the retry below cannot run because both strings
                // are then equal.
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }
            // The Files table of the external volume, which holds rows for images and other
            // indexed files.
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver
                    .delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{
                            canonicalPath
                    });
            // A zero count means no row matched the canonical path; the absolute path is tried
            // only when it differs, for example when the storage root is a symbolic link.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{
                            absolutePath
                    });
                }
            }
        } catch (Exception e) {
            // Any failure, the resolver's included, only shows a generic error; deleteSelected
            // still deletes the file afterwards.
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong),
                           Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshGallery() {
        // execute() runs onPreExecute on this thread before returning, so the adapter is cleared
        // at once and refilled as paths arrive. A load still running from an earlier resume is
        // cancelled first, or its paths would follow the clear.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFilesTask(adapter);
        loadTask.execute();
        // Runs at once on this thread while the task works in the background, so imageFiles
        // reflects the folder as it is now.
        loadFileList();
    }

    /**
     * Runs after onCreate and each time the screen comes back, for example from the viewer after a
     * delete, so the grid reloads on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshGallery();
    }

    /**
     * Lists the album folder off the UI thread and streams each absolute path to the adapter on
     * the UI thread.
     */
    public class LoadFilesTask extends AsyncTask<Void, String, Void> {

        File dir;
        GalleryAdapter adapter;

        public LoadFilesTask(GalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            // Built from the external storage root with "/" separators; unlike onCreate, it does
            // not check that storage is mounted.
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                               + "/" + ResourceIds.ALBUM_FOLDER + "/";
            dir = new File(imagePath);
            adapter.clearPaths();
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // listFiles returns null if the folder is missing or cannot be read; nothing is
            // published then, and the grid ends up empty.
            File[] imgFiles = dir.listFiles();
            if (imgFiles != null) {
                for (File imgFile : imgFiles) {
                    publishProgress(imgFile.getAbsolutePath());
                    // Checked after each publish so a cancelled task stops listing early.
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Paths are added without notifying; the grid refreshes once in onPostExecute. A
            // cancelled task's paths, still queued, are dropped.
            if (!isCancelled()) {
                adapter.addPath(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask calls onCancelled instead of this for a cancelled task, so a superseded
            // load never refreshes the grid or the empty view.
            adapter.notifyDataSetChanged();
            updateEmptyState();
            super.onPostExecute(aVoid);
        }
    }
}
