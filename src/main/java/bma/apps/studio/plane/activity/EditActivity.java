/*
 * Runs the photo collage editing screen: it loads a first photo from the URI string in the
 * starting intent, cuts each photo to a shape mask and stacks these shape views in editLayout,
 * while text stickers and clip art go into stickerLayout over a frame image. Further photos come
 * through a chain of storage permission, gallery pick and square crop, and every photo passes
 * through addShape, which records a ShapeItem in the static ShapeRegistry.shapeItems list that the
 * tap, shape and effect handlers search by view id. The selected photo is tracked by
 * imageSelected, selectedViewId and originalBitmap; a tap on a shape sets them, and the shape and
 * effect lists read them before rebuilding that photo's masked image. Confirming captures both
 * layouts into ShapeRegistry.finalBitmap and opens FinalActivity, and destroying the activity
 * empties the shared shape list.
 */
package bma.apps.studio.plane.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bma.apps.studio.plane.R;
import bma.apps.studio.plane.ShapeUtils.ShapeItem;
import bma.apps.studio.plane.ShapeUtils.ShapeView;
import bma.apps.studio.plane.StickUtils.ClipArt;
import bma.apps.studio.plane.StickUtils.StickerTextView;
import bma.apps.studio.plane.StickUtils.StickerView;
import bma.apps.studio.plane.utils.BitmapLoader;
import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.utils.ShapeRegistry;
import bma.apps.studio.plane.utils.UriHelper;

import com.bumptech.glide.Glide;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.EffectData;
import com.lyrebirdstudio.lyrebirdlibrary.EffectListAdapter;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.ToastUtils;

/**
 * Uses request codes 1 (gallery pick), 2 (text editor), 3 (smiley picker), 200 (storage
 * permission) and 203 (crop screen), dispatched in onActivityResult and onPermissionGranted.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener{

    /**
     * originalBitmap is the unfiltered photo of the last added or last tapped shape, and
     * editedBitmap is a mutable copy of it that effects draw into; maskBitmap and scaledMaskBitmap
     * hold the latest output and mask of buildShapeMask, and effectedBitmap briefly holds an
     * effect result.
     */
    Bitmap effectedBitmap, originalBitmap, editedBitmap, maskBitmap, scaledMaskBitmap;

    RecyclerView effectRecycler, frameRecycler, shapeRecycler;
    RelativeLayout editLayout, stickerLayout;
    LinearLayout shapeNavButton, frameNavButton, stickerNavButton, textNavButton, addNavButton, effectNavButton;
    LinearLayout navigationMenu, shapeMenu, frameMenu, effectMenu, opacityShapeLayout;
    ImageView confirmNavButton, backButton, shapeBackButton, frameBackButton, effectBackButton, frameImage;

    Activity activity;
    GalleryFrameAdapter frameAdapter;
    GalleryShapeAdapter shapeAdapter;
    ShapeView shapeView;
    StickerTextView textSticker;
    ClipArt clipArt;
    SeekBar opacitySeekBar;
    /**
     * shapeCount numbers shape views from 1, while textCount and clipArtCount number stickers from
     * 0; selectedViewId holds the id of the tapped shape, or -1 after a tap on the empty canvas.
     * shapeIndex is never reassigned in this class, so each new photo starts with the first mask.
     */
    int frameIndex = 0, shapeIndex = 0, shapeCount = 0, clipArtCount = 0, textCount = 0, selectedViewId = 0, effectIntensity;
    int selectedShapeIndex = 0;
    int selectedFrameIndex = 0;
    /**
     * hasShape, hasClipArt and hasText only ever turn true and gate clearSelectionsIfAny;
     * imageSelected is true only between a tap on a shape and the next tap on the canvas, a
     * sticker, clip art or the add button.
     */
    boolean hasShape = false, hasClipArt = false, hasText = false, imageSelected = false;
    EffectListAdapter effectAdapter;
    Uri finalUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        // Must run before the recycler setup below, because it fills the recycler fields.
        initViews();


        activity = this;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing FINAL_URI extra makes the parse throw; the catch below only prints it,
                // so the screen stays without a photo.
                finalUri = Uri.parse(intent.getStringExtra("FINAL_URI"));

                // The decode runs off the main thread, and its onPostExecute is posted to the main
                // thread, so it cannot run before onCreate has set the layout managers below.
                new ImageLoadTask(finalUri).execute();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All three lists scroll horizontally; their adapters are attached later in onImageLoaded.
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getApplicationContext(), OrientationHelper.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getApplicationContext(), OrientationHelper.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeLayoutManager);
        frameRecycler.setLayoutManager(frameLayoutManager);

        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this);
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(effectLayoutManager);



    }

    /**
     * Looks up every view the screen uses and makes this activity the click listener for the
     * navigation buttons, the menus, their back buttons and the canvas.
     */
    private void initViews(){
        frameImage = (ImageView)findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        shapeRecycler = (RecyclerView) findViewById(R.id.recyclerViewShape);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        shapeMenu = (LinearLayout) findViewById(R.id.layout_shape);
        frameMenu = (LinearLayout) findViewById(R.id.layout_frame);
        effectMenu = (LinearLayout) findViewById(R.id.layout_effect);
        opacityShapeLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addNavButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        shapeNavButton = (LinearLayout) findViewById(R.id.btn_shapeNAVMENU);
        frameNavButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectNavButton = (LinearLayout)findViewById(R.id.btn_effectNAVMENU);
        stickerNavButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textNavButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmNavButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        shapeBackButton = (ImageView) findViewById(R.id.btn_back_shape);
        frameBackButton = (ImageView) findViewById(R.id.btn_back_frame);
        effectBackButton = (ImageView) findViewById(R.id.btn_back_effect);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        addNavButton.setOnClickListener(this);
        shapeNavButton.setOnClickListener(this);
        frameNavButton.setOnClickListener(this);
        effectNavButton.setOnClickListener(this);
        stickerNavButton.setOnClickListener(this);
        textNavButton.setOnClickListener(this);
        confirmNavButton.setOnClickListener(this);
        shapeBackButton.setOnClickListener(this);
        frameBackButton.setOnClickListener(this);
        effectBackButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        shapeMenu.setOnClickListener(this);
        frameMenu.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; each sub-menu hides the navigation bar while
        // open, and its back button restores it.
        switch (v.getId()) {
            case R.id.relative_edit:
                opacityShapeLayout.setVisibility(View.GONE);
                // Tapping the empty canvas deselects everything. The navigation menu stays hidden
                // while a shape, frame or effect menu is open, so the two menus never show at once.
                if (shapeMenu.getVisibility() == View.VISIBLE || frameMenu.getVisibility() == View.VISIBLE
                        || effectMenu.getVisibility() == View.VISIBLE)
                    navigationMenu.setVisibility(View.GONE);
                else
                    navigationMenu.setVisibility(View.VISIBLE);
                // Clearing imageSelected and setting the id to -1 makes the shape and effect lists
                // refuse to act until a shape is tapped again.
                imageSelected = false;
                clearSelectionsIfAny();
                setSelectedViewId(-1);
                break;

            case R.id.relative_stickerview:
                hideClipArtControls();
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_shapeNAVMENU:
                // With exactly one child in editLayout the shape menu is refused; otherwise a
                // shape must be selected first. The effect button below applies the same two
                // checks.
                if ( editLayout.getChildCount() == 1){
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                }else {
                    if (imageSelected){
                        navigationMenu.setVisibility(View.GONE);
                        shapeMenu.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            // The frame menu opens without any selection because a frame applies to the whole
            // canvas.
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_effectNAVMENU:
                if ( editLayout.getChildCount() == 1){
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                }else {
                    if (imageSelected){
                        navigationMenu.setVisibility(View.GONE);
                        effectMenu.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.btn_stickerNAVMENU:
                Intent intentSmiley = new Intent(getApplicationContext(), SmileyActivity.class);
                // The picker returns a category name and a position under code 3, handled by
                // addSmileyClipArt.
                startActivityForResult(intentSmiley, 3);
                break;

            case R.id.btn_textNAVMENU:
                // Clears all selection outlines before the text editor opens; its result arrives
                // under request code 2.
                hideShapeBorders();
                hideClipArtControls();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;

            case R.id.btn_addNAVMENU:
                // Adding a photo drops the current selection. With three items already in
                // ShapeRegistry.shapeItems the add is refused; otherwise the permission request
                // starts the chain onPermissionGranted, openGallery, cropImage, onActivityResult,
                // addShape.
                imageSelected = false;
                selectedShapeIndex = 0;
                if ( ShapeRegistry.shapeItems.size() == 3){
                    ToastUtils.showToast(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                }else {
                    requestStoragePermission();
                }
                break;

            case R.id.btn_confirmNAVMENU:
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this, R.style.AlertNativeStyle);
                    LayoutInflater inflater = LayoutInflater.from(EditActivity.this);
                    View dialogView = inflater.inflate(R.layout.native_dialoglayout, null);
                    TextView titleAlert = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView titleMessage = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    titleAlert.setText(R.string.native_confirmationtitle);
                    titleMessage.setText(R.string.native_confirmmessage);
                    builder.setView(dialogView);
                    // Not cancelable, so only YES or CANCEL closes the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Borders and sticker controls are hidden first so they do not appear
                            // in the capture of the two layouts.
                            hideShapeBorders();
                            hideStickerControls();
                            hideClipArtControls();
                            ShapeRegistry.finalBitmap = ShapeRegistry.captureLayouts(editLayout, stickerLayout);
                            Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                            startActivity(intent);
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

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.btn_back_shape:
                // Each back button resets its list to the first item, hides its menu and shows the
                // navigation bar again.
                shapeRecycler.scrollToPosition(0);
                shapeMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_frame:
                frameRecycler.scrollToPosition(0);
                frameMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_effect:
                effectRecycler.scrollToPosition(0);
                effectMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Loads the photo named by the starting intent in the background behind a non-cancelable
     * progress dialog, then builds the first shape and the three lists on the main thread.
     */
    private class ImageLoadTask extends AsyncTask {

        ProgressDialog progressDialog;
        private Uri imageUri;

        public ImageLoadTask(Uri imageUri){
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeImage(params);
        }

        /**
         * The URI's path is turned back into a URI string by UriHelper before BitmapLoader reads
         * it. Returns null if loading throws, which onImageLoaded reports with an error toast.
         */
        protected Bitmap decodeImage(Object... params){
            Bitmap bitmap = null;
            try {
                String imagePath=imageUri.getPath();

                bitmap= BitmapLoader.loadBitmap(Uri.parse(UriHelper.toUriString(getApplicationContext(), imagePath)));
            }catch (Exception e){
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            onImageLoaded((Bitmap) result);
        }

        /**
         * The order matters: addShape sets originalBitmap, which applyEffect needs before it can
         * build effectAdapter; were it still null, effectAdapter would stay unset when attached
         * below.
         */
        protected void onImageLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                setFrameResource(frameIndex);
                addShape(bitmap);
                frameAdapter = new GalleryFrameAdapter(EditActivity.this, ResourceIds.frameThumbs);
                frameRecycler.setAdapter(frameAdapter);
                // The shape list is only built when at least one mask exists.
                if (ResourceIds.shapeMasks.length > 0) {
                    shapeAdapter = new GalleryShapeAdapter(getApplicationContext(), ResourceIds.shapeMasks);
                    shapeRecycler.setAdapter(shapeAdapter);
                }
                applyEffect();
                effectRecycler.setAdapter(effectAdapter);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
            }
            // The dialog is dismissed on both success and failure.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * position indexes ResourceIds.frames, both for the starting frameIndex 0 and for taps in the
     * frame list.
     */
    private void setFrameResource(int position) {
        frameImage.setImageResource(ResourceIds.frames[position]);
    }



    /**
     * Masks the bitmap with the current shapeIndex, adds the result as a new ShapeView on top of
     * editLayout, and registers a ShapeItem whose id equals the view id, so a tapped view can
     * later be matched to its item. The item keeps the unmasked bitmap as both original and
     * current, so the first effect or shape change starts from the plain photo.
     */
    private void addShape(Bitmap bitmap) {

        hideShapeBorders();
        try {
            if (editLayout.getChildCount() != 0) {
                hideShapeBorders();
            }
            originalBitmap = bitmap;
            Bitmap maskedBitmap = buildShapeMask(shapeIndex,bitmap);
            shapeView = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar, opacityShapeLayout, navigationMenu, shapeMenu, frameMenu, effectMenu);
            editLayout.addView(shapeView);
            // Incrementing before setId makes the first shape's id 1; the third photo added gets
            // id 3.
            shapeCount++;
            shapeView.setId(shapeCount);
            ShapeItem item = new ShapeItem();
            item.setImageView(shapeView.getImageView());
            item.setId(shapeCount);
            item.setOriginalBitmap(bitmap);
            item.setMaskedBitmap(maskedBitmap);
            item.setShapeIndex(shapeIndex);
            item.setCurrentBitmap(originalBitmap);
            ShapeRegistry.shapeItems.add(item);
            hasShape = true;
            clearSelectionsIfAny();
            // A tap selects this shape: it sets imageSelected, stores its id in selectedViewId and
            // loads its original bitmap and mask index, which the effect and shape lists then work
            // on.
            shapeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageSelected = true;
                    clearSelectionsIfAny();
                    if ( opacityShapeLayout.getVisibility() == View.VISIBLE){
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                        if (ShapeRegistry.shapeItems.get(i).getId() == v.getId()) {
                            int viewId = v.getId();
                            setSelectedViewId(viewId);
                            ShapeItem item = ShapeRegistry.shapeItems.get(i);
                            originalBitmap = item.getOriginalBitmap();
                            selectedShapeIndex = item.getShapeIndex();
                        }
                    }
                }
            });
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Builds effectAdapter, whose selection handler re-filters the selected shape: it copies that
     * shape's original bitmap, applies effect number index, stores the result as the item's
     * current bitmap and remasks it with the item's own mask. Nothing is built while
     * originalBitmap is null, and running out of memory is caught and printed.
     */
    public void applyEffect() {
        try {
            if (originalBitmap != null ) {
                if (editedBitmap == null) {
                    editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // Effect filters are set up once, on first use.
                if ( EffectFragment.effectFilters == null){
                    EffectFragment.initEffectFilters();
                }
                effectAdapter = new EffectListAdapter(EffectData.effectItems, new EffectListAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        int viewId = getSelectedViewId();
                        // Same guards as the menu buttons: one child in editLayout, no tapped
                        // shape, or an id of -1 all skip the effect.
                        if ( editLayout.getChildCount() == 1){
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        }else {
                            if ( !imageSelected){
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            }else {
                                if (viewId != -1) {
                                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                                        if (ShapeRegistry.shapeItems.get(i).getId() == viewId) {
                                            ShapeItem item = ShapeRegistry.shapeItems.get(i);
                                            if (editedBitmap != null) {
                                                // Each pick starts from a fresh copy of the tapped
                                                // shape's original, so effects replace each other
                                                // instead of stacking: picking effect 5 after effect
                                                // 2 shows only effect 5.
                                                editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            }
                                            // Indexes above 33 apply no filter, so the item's
                                            // current bitmap becomes the unfiltered copy.
                                            if (index <= 33){
                                                EffectFragment.applyEffect(index, editedBitmap);
                                            }
                                            ShapeRegistry.shapeItems.get(i).setCurrentBitmap(editedBitmap);
                                            // Remasking uses the item's own shape index, so a
                                            // shape chosen earlier keeps its outline under the new
                                            // effect.
                                            effectedBitmap = buildShapeMask(item.getShapeIndex(), item.getCurrentBitmap());
                                            Drawable dr = new BitmapDrawable(getResources(), effectedBitmap);
                                            ImageView imgV = item.getImageView();
                                            imgV.setBackground(null);
                                            imgV.setBackground(dr);
                                            // Drawable alpha runs from 0 to 255, and the opacity
                                            // bar's progress is passed straight through.
                                            imgV.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            imgV.invalidate();

                                            // Dropping these references leaves the new drawable as
                                            // the only holder of the result bitmap in this class.
                                            if (effectedBitmap != null) {
                                                effectedBitmap = null;
                                                maskBitmap = null;
                                                scaledMaskBitmap = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, R.color.colorWhite, R.color.colorWhite, 100, false);
                effectAdapter.setProgressListener(new EffectListAdapter.ProgressListener() {
                    @Override
                    public void onProgress(int index) {
                        effectIntensity = index;
                    }
                });
            }


        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens an image picker on external storage under request code 1; if no activity can be
     * started, the error is shown as a toast.
     */
    private void openGallery() {
        try {
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pictureActionIntent.setType("image/*");
            startActivityForResult(pictureActionIntent,1);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
        }
    }


    public int getSelectedViewId() {
        return selectedViewId;
    }

    public void setSelectedViewId(int viewId) {
        this.selectedViewId = viewId;
    }

    /**
     * Hides the outline of every ShapeView in editLayout; other children are skipped.
     */
    public void hideShapeBorders() {
        for (int i = 0; i < editLayout.getChildCount(); i++) {
            if (editLayout.getChildAt(i) instanceof ShapeView) {
                ((ShapeView) editLayout.getChildAt(i)).hideBorder();
            }
        }

    }

    /**
     * Scales the mask drawable shapeMasks[shapeindex] to the bitmap's exact size and cuts the
     * bitmap to it, returning a new ARGB_8888 bitmap of the same size, also left in maskBitmap.
     * For a null bitmap nothing is drawn and the current maskBitmap field is returned as is, which
     * may be an earlier call's result or null.
     */
    private Bitmap buildShapeMask(int shapeindex, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int viewWidth = bitmap.getWidth();
                int viewHeight = bitmap.getHeight();
                maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                        Bitmap.Config.ARGB_8888);
                scaledMaskBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.shapeMasks[shapeindex]);
                // Stretching to the photo's size lines mask and photo up pixel for pixel; a 1080
                // by 1080 crop gets a 1080 by 1080 mask.
                scaledMaskBitmap = Bitmap.createScaledBitmap(scaledMaskBitmap, viewWidth, viewHeight, true);

                // Keep only the pixels of the image that lie inside the shape
                Canvas canvas = new Canvas(maskBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the photo already drawn and multiplies its alpha by the mask's
                // alpha: a mask pixel of alpha 0 makes that photo pixel transparent, 255 keeps it,
                // and 128 leaves it about half transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // The photo must be drawn first, since DST_IN treats what is already on the canvas
                // as the destination.
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.drawBitmap(scaledMaskBitmap, 0, 0, paint);
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }

        }
        return maskBitmap;
    }

    /**
     * Routes results by request code: 1 sends the picked image to the crop screen, 2 builds a text
     * sticker from the editor's extras, 3 adds a smiley, and 203 decodes the cropped image and
     * adds it as a new shape.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // A missing data intent throws here and is only printed.
                    Uri imageUri = data.getData();
                    cropImage(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ( requestCode == 2){
            if (resultCode == RESULT_OK){
                String text = data.getStringExtra("TEXT");
                // Missing extras fall back to 0 or false, so the first font, pattern and shader
                // positions are used.
                int color = data.getIntExtra("TEXT_COLOR",0);
                int typefaceStyle = data.getIntExtra("TEXT_TYPEFACE_POS",0);
                int patternPos = data.getIntExtra("TEXT_PATTERN_POS",0);
                boolean patternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                int shaderPos = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean shaderEnabled = data.getBooleanExtra("TEXT_SHADER_ENABLED",false);
                addTextSticker(text,color,typefaceStyle, patternPos, patternEnabled, shaderPos, shaderEnabled);
            }

        } else if (requestCode == 3){
            if (resultCode == RESULT_OK){
                String categoryName = data.getStringExtra("CATAGORY_NAME");
                int position = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addSmileyClipArt(categoryName, position);
            }

        }
        // result of the crop screen
        if (requestCode == 203){
            // The crop result is read before the result code is checked; on success the crop's
            // file path is turned into a URI and decoded on the main thread.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    String imagePath=resultUri.getPath();
                    Uri croppedUri = Uri.parse(UriHelper.toUriString(getApplicationContext(), imagePath));
                    Bitmap croppedBitmap = BitmapLoader.loadBitmap(croppedUri);
                    addShape(croppedBitmap);

                }catch (Exception e){
                    e.printStackTrace();
                }

            } else if (resultCode == 204) {
                // Only result code 204 shows an error toast; any other code, such as a cancel,
                // does nothing.
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps the category names "1" to "8" to their drawable arrays and adds the drawable at
     * position as clip art. Any other name leaves res null, and unboxing it for getDrawable
     * throws; that, an out-of-range position or a null name is caught and printed, so nothing is
     * added.
     */
    private void addSmileyClipArt(String catagoryName, int position){
        try {
            Integer res= null;
            if (catagoryName.equalsIgnoreCase("1")){
                res = ResourceIds.smileyCategory1[position];
            }else if (catagoryName.equalsIgnoreCase("2")){
                res = ResourceIds.smileyCategory2[position];
            }else if (catagoryName.equalsIgnoreCase("3")){
                res = ResourceIds.smileyCategory3[position];
            }else if (catagoryName.equalsIgnoreCase("4")){
                res = ResourceIds.smileyCategory4[position];
            }else if (catagoryName.equalsIgnoreCase("5")){
                res = ResourceIds.smileyCategory5[position];
            }else if (catagoryName.equalsIgnoreCase("6")){
                res = ResourceIds.smileyCategory6[position];
            }else if (catagoryName.equalsIgnoreCase("7")){
                res = ResourceIds.smileyCategory7[position];
            }else if (catagoryName.equalsIgnoreCase("8")){
                res = ResourceIds.smileyCategory8[position];
            }
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), res);
            addClipArt(drawable);

        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Hides the controls of every StickerView child of stickerLayout.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a StickerTextView with the editor's text, color, asset font and pattern or
     * color-combination shader, centres it at 400 by 250 pixels in stickerLayout and makes a tap
     * on it clear every other selection. A failure, such as a missing font asset or an
     * out-of-range font index, is caught and printed.
     */
    private void addTextSticker(String text, int color, int typeface, int patterns, boolean enabledpattern, int colorCombination, boolean enabledcolor){
        try {
            textSticker = new StickerTextView(this, opacitySeekBar, opacityShapeLayout, navigationMenu, shapeMenu, frameMenu, effectMenu);
            textSticker.settext(text);
            textSticker.settextcolor(color);
            textSticker.settypeface(Typeface.createFromAsset(getAssets(), "style/" + ShapeRegistry.fontFiles[typeface]));
            textSticker.setshader(patterns, enabledpattern);
            textSticker.setColorCombinationShaderAddText(colorCombination, enabledcolor);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(textSticker, layoutParams);
            // Post-increment gives the first text sticker id 0; these ids are never added to
            // ShapeRegistry.shapeItems, so they can equal shape ids without being matched by the
            // shape lookups.
            textSticker.setId(textCount++);
            hasText = true;
            imageSelected = false;
            clearSelectionsIfAny();
            textSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a sticker clears imageSelected, so the shape and effect lists stop
                    // acting on the last tapped shape.
                    imageSelected = false;
                    if ( opacityShapeLayout.getVisibility() == View.VISIBLE){
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    clearSelectionsIfAny();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens the crop screen with guidelines, single touch and a fixed 1:1 ratio, so each added
     * photo comes back square; its result arrives in onActivityResult under code 203.
     */
    public void cropImage(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false).setFixAspectRatio(true).setAspectRatio(1, 1).start(EditActivity.this);
    }

    /**
     * Adds the drawable as a ClipArt view in stickerLayout with default layout parameters, numbers
     * it from 0, and makes a tap on it clear imageSelected and every selection outline.
     */
    private void addClipArt(Drawable drawable){

        try {
            clipArt = new ClipArt(this, drawable, opacitySeekBar, navigationMenu, opacityShapeLayout, shapeMenu, frameMenu, effectMenu);
            stickerLayout.addView(clipArt);
            imageSelected = false;
            hasClipArt = true;
            clipArt.setId(clipArtCount++);
            clearSelectionsIfAny();
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelected = false;
                    if ( opacityShapeLayout.getVisibility() == View.VISIBLE){
                        opacityShapeLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    clearSelectionsIfAny();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Does nothing until at least one item has been added; after that it hides shape borders, clip
     * art controls and sticker controls together.
     */
    private void clearSelectionsIfAny() {
        if (hasText || hasShape || hasClipArt){
            hideShapeBorders();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Calls hideControls on each ClipArt child of stickerLayout.
     */
    public void hideClipArtControls() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Empties the static shape list so a later edit screen starts with no shapes and the
     * three-photo limit counts from zero; the field resets run only when the list was not already
     * empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
       if ( ShapeRegistry.shapeItems.size() != 0 ){
           ShapeRegistry.shapeItems.clear();
           originalBitmap = null;
           editedBitmap = null;
           imageSelected = false;
           selectedShapeIndex = 0;
       }
    }

    /**
     * Asks for both storage permissions under code 200; onPermissionGranted opens the gallery once
     * they are granted.
     */
    @Override
    public void requestStoragePermission() {
        requestAppPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        }, 200);
    }



    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 200) {
            openGallery();

        }
    }

    /**
     * A denial does nothing, so the gallery is not opened.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            frameAdapter = new GalleryFrameAdapter(EditActivity.this, ResourceIds.frameThumbs);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lists the shape masks; a tap on a row sets that mask on the selected shape and rebuilds its
     * image from the item's current, possibly filtered, bitmap, so an effect survives a shape
     * change.
     */
    public class GalleryShapeAdapter extends RecyclerView.Adapter {

        private Context context;
        private Integer[] shapeThumbs;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShapeViewHolder((ShapeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShapeViewHolder(parent, viewType);
        }

        public GalleryShapeAdapter(Context ctx, Integer[] shapes) {
            context = ctx;
            shapeThumbs = shapes;
        }


        public ShapeViewHolder createShapeViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false);

            return new ShapeViewHolder(view);
        }

        public void bindShapeViewHolder(final ShapeViewHolder holder, int pos) {
            // Rows draw ResourceIds.shapeThumbs at the same position, while the row count comes
            // from the array passed in, which onImageLoaded sets to ResourceIds.shapeMasks, so
            // both arrays are read at the same indices.
            Glide.with(context).load(ResourceIds.shapeThumbs[pos]).crossFade().into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        int id = getSelectedViewId();
                       if ( editLayout.getChildCount() == 1){
                           Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                       }else {
                            if ( !imageSelected){
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            }else {
                                if (id != -1) {
                                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                                        if (ShapeRegistry.shapeItems.get(i).getId() == id) {

                                            ShapeItem item = ShapeRegistry.shapeItems.get(i);
                                            // The holder's current adapter position becomes the
                                            // mask index; tapping the fourth row masks the photo
                                            // with shapeMasks[3].
                                            ShapeRegistry.shapeItems.get(i).setShapeIndex(holder.getAdapterPosition());

                                            Bitmap bitmap = buildShapeMask(item.getShapeIndex(), item.getCurrentBitmap());
                                            Drawable dr = new BitmapDrawable(getResources(), bitmap);
                                            ImageView imgV = item.getImageView();

                                            imgV.setBackground(null);
                                            imgV.setBackground(dr);
                                            // Opacity bar progress is used as the 0 to 255 alpha,
                                            // the same as in the effect path.
                                            imgV.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            // Dropping these references leaves the new drawable
                                            // holding the rebuilt bitmap.
                                            if (maskBitmap != null) {
                                                maskBitmap = null;
                                                scaledMaskBitmap = null;
                                            }
                                        }
                                    }

                                }
                            }

                        }

                    }  catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return shapeThumbs.length;
        }

        class ShapeViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ShapeViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.gallery_shape_imageview);
            }
        }
    }

    /**
     * Lists frame thumbnails; a tap sets the full frame at that position on frameImage and records
     * it in selectedFrameIndex. Unlike the shape and effect lists, it needs no selected photo.
     */
    public class GalleryFrameAdapter extends RecyclerView.Adapter{

        Context context;
        Integer[] frameBackgrounds;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrameViewHolder((FrameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameViewHolder(parent, viewType);
        }

        public GalleryFrameAdapter(Context context, Integer[] frameBg) {
            this.context = context;
            frameBackgrounds = frameBg;
        }

        public GalleryFrameAdapter.FrameViewHolder createFrameViewHolder(ViewGroup viewGroup, int itemType){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_frame_row, viewGroup, false);
            return new GalleryFrameAdapter.FrameViewHolder(view);
        }

        public void bindFrameViewHolder(GalleryFrameAdapter.FrameViewHolder frameViewHolder, final int i) {
            // Thumbnails come from the array passed in, while getItemCount and the tap read
            // ResourceIds.frames, so both arrays are read at the same positions.
            frameViewHolder.imageView.setBackgroundResource(frameBackgrounds[i]);

            frameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the bind position captured by the listener; tapping row 2 shows
                    // ResourceIds.frames[2].
                    selectedFrameIndex = i;
                    setFrameResource(i);
                }
            });
        }



        @Override
        public int getItemCount() {
            return ResourceIds.frames.length;
        }


        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public FrameViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }


}
