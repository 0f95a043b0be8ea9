/*
 * Runs a photo collage editor: an image named by the "FINAL_URI" extra is decoded on a background
 * task, cut to a shape mask and placed as the first ShapeView in the edit layout, after which the
 * frame, shape and effect lists get their adapters. More photos come through a storage-permission
 * request, the gallery, a square crop and the crop result, each ending in addShape, while smileys
 * and text come back from SmileyActivity and AddtextActivity under request codes 3 and 2. Shapes
 * are tracked in the static ShapeRegistry.shapeItems list and matched to views by id, and the
 * shape and effect panels act on the item whose id is in selectedId. Confirming captures both
 * layouts into ShapeRegistry.finalBitmap and opens FinalActivity.
 */
package bma.apps.studio.fourth.activity;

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

import bma.apps.studio.plane.ShapeUtils.ShapeItem;
import bma.apps.studio.plane.ShapeUtils.ShapeView;
import bma.apps.studio.plane.StickUtils.ClipArt;
import bma.apps.studio.plane.StickUtils.StickerTextView;
import bma.apps.studio.plane.StickUtils.StickerView;
import bma.apps.studio.plane.activity.AddtextActivity;
import bma.apps.studio.plane.activity.FinalActivity;
import bma.apps.studio.plane.activity.RuntimePermissionsActivity;
import bma.apps.studio.plane.activity.SmileyActivity;
import bma.apps.studio.plane.utils.ShapeRegistry;
import bma.apps.studio.plane.utils.BitmapLoader;
import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.utils.UriHelper;
import bma.apps.studio.plane.R;

import com.bumptech.glide.Glide;
import com.lyrebirdstudio.lyrebirdlibrary.EffectData;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.EffectListAdapter;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.ToastUtils;

public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    /**
     * The three horizontal lists get their layout managers in onCreate, but their adapters only
     * once the first image has loaded in ImageLoadTask.showResult.
     */
    RecyclerView frameList, effectList, shapeList;
    FrameAdapter frameAdapter;
    ShapeAdapter shapeAdapter;
    /**
     * Holds only the most recently added ShapeView; click handlers find other shapes through
     * ShapeRegistry.shapeItems by view id.
     */
    ShapeView shapeView;
    Activity activity;
    StickerTextView stickerText;
    ClipArt clipArt;
    /**
     * editLayout holds the ShapeViews and stickerLayout the clip art and text stickers; the
     * confirm dialog captures both together into the exported bitmap.
     */
    RelativeLayout editLayout, stickerLayout;
    ImageView frameImage, confirmButton, backButton, backShapeButton, backFrameButton, backEffectButton;
    LinearLayout navMenuLayout, shapeLayout, frameLayout, effectLayout, opacityLayout, addButton, shapeButton, frameButton,
            effectButton, stickerButton, textButton;
    SeekBar opacitySeekBar;
    /**
     * baseBitmap is the unmasked image of the shape added or tapped last, and each effect starts
     * from a copy of it; effectBitmap is that mutable working copy; maskBitmap and scaledMask are
     * set inside applyShapeMask and set back to null by callers once the drawable is built.
     */
    Bitmap resultBitmap, baseBitmap, effectBitmap, maskBitmap, scaledMask;
    Uri sourceUri;
    EffectListAdapter effectAdapter;
    /**
     * shapeCounter is incremented before use, so shape ids start at 1, while clipArtCounter and
     * textCounter are used before incrementing, so those ids start at 0. A selectedId of -1 means
     * no shape is selected. effectIntensity is only written by the effect adapter's progress
     * listener.
     */
    int frameIndex = 0, shapeIndex = 0, shapeCounter = 0, clipArtCounter = 0, textCounter = 0, selectedId = 0,
            selectedShapeType = 0, selectedFrameIndex = 0, effectIntensity;
    /**
     * imageSelected is true only after a ShapeView is tapped, and the shape and effect panels
     * refuse to act without it; the has flags stay false until the first shape, clip art or text
     * is added, which keeps refreshControls inert before then.
     */
    boolean hasShape = false, hasClipArt = false, hasText = false, imageSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen mode is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        // initViews runs first because it fills in every view field that the rest of onCreate and
        // the click handlers use.
        initViews();
        activity = this;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // If the extra is absent, parsing throws and the catch leaves the activity with no
                // image and no list adapters.
                sourceUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                // The load is asynchronous; onPostExecute runs on the main thread after onCreate
                // returns, so the layout managers set below are in place before showResult sets
                // the adapters.
                new ImageLoadTask(sourceUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeList.setLayoutManager(shapeLayoutManager);
        frameList.setLayoutManager(frameLayoutManager);
        LinearLayoutManager effectManager = new LinearLayoutManager(this);
        effectManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(effectManager);
    }

    /**
     * Initializing views
     */
    private void initViews() {
        frameImage = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameList = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        shapeList = (RecyclerView) findViewById(R.id.recyclerViewShape);
        effectList = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        navMenuLayout = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        shapeLayout = (LinearLayout) findViewById(R.id.layout_shape);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectLayout = (LinearLayout) findViewById(R.id.layout_effect);
        opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        shapeButton = (LinearLayout) findViewById(R.id.btn_shapeNAVMENU);
        frameButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backShapeButton = (ImageView) findViewById(R.id.btn_back_shape);
        backFrameButton = (ImageView) findViewById(R.id.btn_back_frame);
        backEffectButton = (ImageView) findViewById(R.id.btn_back_effect);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        // Every clickable control sends its clicks to the single onClick switch below, which tells
        // them apart by view id.
        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backShapeButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navMenuLayout.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Implementing interface methods for onClick events
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_addNAVMENU:
                // Starting an add clears the shape selection flag and the remembered shape type
                // before the gallery flow begins.
                imageSelected = false;
                selectedShapeType = 0;
                // The count includes the first image loaded from the intent, so after it the user
                // can add two more; a fourth attempt only shows the toast.
                if (ShapeRegistry.shapeItems.size() == 3)
                    ToastUtils.showToast(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                else
                    requestStoragePermission();
                break;
            case R.id.btn_frameNAVMENU:
                // The frame panel opens without needing a selected shape, since the frame applies
                // to the whole canvas.
                navMenuLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_shapeNAVMENU:
                // The shape panel opens only when the edit layout has more than one child and a
                // shape has been tapped; otherwise a toast says which is missing.
                if (editLayout.getChildCount() == 1)
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                else if (!imageSelected)
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                else {
                    navMenuLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_effectNAVMENU:
                // Same guards as the shape panel, so effects always have a selected shape to act
                // on.
                if (editLayout.getChildCount() == 1)
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                else if (!imageSelected)
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                else {
                    navMenuLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_stickerNAVMENU:
                // The chosen smiley comes back in onActivityResult under code 3 and is placed by
                // addSmiley.
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;
            case R.id.btn_textNAVMENU:
                // All borders and handles are hidden before the text editor opens; the entered
                // text comes back under code 2 and is added by addStickerText.
                clearShapeSelection();
                hideClipArtControls();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;
            // A tap on the empty edit area clears every selection and sets the selected id to -1.
            // The nav menu comes back unless the shape, frame or effect panel is open.
            case R.id.relative_edit:
                opacityLayout.setVisibility(View.GONE);
                if (shapeLayout.getVisibility() == View.VISIBLE || frameLayout.getVisibility() == View.VISIBLE
                        || effectLayout.getVisibility() == View.VISIBLE)
                    navMenuLayout.setVisibility(View.GONE);
                else
                    navMenuLayout.setVisibility(View.VISIBLE);
                imageSelected = false;
                refreshControls();
                setSelectedId(-1);
                break;
            case R.id.relative_stickerview:
                // A tap on the sticker layout hides only the clip art handles, leaving text
                // sticker controls as they are.
                hideClipArtControls();
                break;
            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this,
                            R.style.AlertNativeStyle);
                    View dialogView = LayoutInflater.from(EditActivity.this).inflate(R.layout.native_dialoglayout, null);
                    TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView txtMessage = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    txtTitle.setText(R.string.native_confirmationtitle);
                    txtMessage.setText(R.string.native_confirmmessage);
                    builder.setView(dialogView);
                    // The dialog cannot be dismissed by back or an outside tap, so only YES or
                    // CANCEL closes it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // All selection frames and sticker handles are hidden before the
                            // capture. Otherwise they would appear in the exported image. The
                            // capture is stored in ShapeRegistry.finalBitmap for FinalActivity to read.
                            clearShapeSelection();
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
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_back:
                // Leaves the editor; onDestroy then clears the static shape list.
                finish();
                break;
            case R.id.btn_back_shape:
                // Each back button scrolls its list back to the first item before hiding the
                // panel, so the panel reopens at the start, then restores the nav menu.
                shapeList.scrollToPosition(0);
                shapeLayout.setVisibility(View.GONE);
                navMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_frame:
                frameList.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_effect:
                effectList.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navMenuLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the frame image at the given position
     *
     * @param position
     */
    private void setFrameImage(int position) {
        // position indexes ResourceIds.frames and must be within its bounds.
        frameImage.setImageResource(ResourceIds.frames[position]);
    }

    /**
     * Adding the selected shape to view
     *
     * @param bitmap
     */
    private void addShape(Bitmap bitmap) {
        // Hides the borders of existing shapes so the new shape is added with no other shape
        // marked.
        clearShapeSelection();
        try {
            if (editLayout.getChildCount() != 0)
                clearShapeSelection();
            // The new image becomes the base for effects until another shape is tapped.
            baseBitmap = bitmap;
            // The masked copy is what the ShapeView shows; the unmasked bitmap is kept on the item
            // so later shape and effect changes rebuild from it.
            Bitmap maskedBitmap = applyShapeMask(shapeIndex, bitmap);
            // The ShapeView receives the opacity seek bar and every panel so it can switch them
            // itself when touched.
            shapeView = new ShapeView(getApplicationContext(), maskedBitmap, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            // The counter is incremented before use, so shape view ids start at 1. Each id is
            // mirrored in a ShapeItem in ShapeRegistry.shapeItems, which is how click handlers find the
            // item for a view.
            shapeCounter++;
            shapeView.setId(shapeCounter);
            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setImageView(shapeView.getImageView());
            shapeItem.setId(shapeCounter);
            // The item stores the original, the masked result and the mask index; its current
            // bitmap starts as the unmasked original and is replaced by the effect output when an
            // effect is applied.
            shapeItem.setOriginalBitmap(bitmap);
            shapeItem.setMaskedBitmap(maskedBitmap);
            shapeItem.setShapeIndex(shapeIndex);
            shapeItem.setCurrentBitmap(baseBitmap);
            ShapeRegistry.shapeItems.add(shapeItem);
            // Setting hasShape lets refreshControls act from now on.
            hasShape = true;

            // Hides borders and handles of everything, the new shape included, right after adding
            // it.
            refreshControls();
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks a shape as selected so the shape and effect panels accept actions.
                    imageSelected = true;

                    refreshControls();

                    // An open opacity panel closes and the nav menu returns on each tap of a
                    // shape.
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navMenuLayout.setVisibility(View.VISIBLE);
                    }

                    // Linear search by id; ids come from shapeCounter and are unique, so at most
                    // one item matches. For example, tapping the third added shape matches the
                    // item with id 3.
                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                        if (ShapeRegistry.shapeItems.get(i).getId() == view.getId()) {
                            int selectedShapeID = view.getId();
                            setSelectedId(selectedShapeID);

                            ShapeItem selectedShapeItem = ShapeRegistry.shapeItems.get(i);
                            // Switching baseBitmap to the tapped item's original means the next
                            // effect starts from that shape's own unfiltered image.
                            baseBitmap = selectedShapeItem.getOriginalBitmap();
                            selectedShapeType = selectedShapeItem.getShapeIndex();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the effect list adapter from the base bitmap; showResult calls it once after the
     * first shape exists. With no base bitmap, effectAdapter stays unset and the effect list gets
     * no adapter.
     */
    public void setupEffects() {

        try {
            if (baseBitmap != null) {
                // The working copy is made once here as a mutable ARGB_8888 bitmap, since effects
                // draw into it.
                if (effectBitmap == null)
                    effectBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // The static filter set is built lazily the first time, then reused.
                if (EffectFragment.effectFilters == null)
                    EffectFragment.initEffectFilters();

                effectAdapter = new EffectListAdapter(EffectData.effectItems, new EffectListAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // The selection is read when an effect is picked, not when the adapter is
                        // built, so it follows later taps.
                        int selectedShapeID = getSelectedId();

                        if (editLayout.getChildCount() == 1)
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        else if (!imageSelected)
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        else if (selectedShapeID != -1) {
                            for (int j = 0; j < ShapeRegistry.shapeItems.size(); j++) {
                                if (ShapeRegistry.shapeItems.get(j).getId() == selectedShapeID) {
                                    ShapeItem selectedShapeItem = ShapeRegistry.shapeItems.get(j);

                                    // A fresh copy of the selected item's original is taken before
                                    // each effect, so effects do not stack: picking one effect and
                                    // then another leaves only the second on the shape.
                                    if (effectBitmap != null)
                                        effectBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    // Positions above 33 skip applyEffect, so the item gets an
                                    // unfiltered copy of its original.
                                    if (i <= 33)
                                        EffectFragment.applyEffect(i, effectBitmap);

                                    // Storing the filtered bitmap as the item's current bitmap
                                    // lets a later shape change keep the effect.
                                    ShapeRegistry.shapeItems.get(j).setCurrentBitmap(effectBitmap);
                                    // The mask is reapplied with the item's own shape index, so
                                    // the effect shows inside the shape already chosen.
                                    resultBitmap = applyShapeMask(selectedShapeItem.getShapeIndex(), selectedShapeItem.getCurrentBitmap());
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), resultBitmap);
                                    ImageView shapeImageView = selectedShapeItem.getImageView();
                                    // The shape is shown as the ImageView background; its alpha
                                    // takes the seek bar progress, which Drawable.setAlpha reads
                                    // on a 0 to 255 scale.
                                    shapeImageView.setBackground(null);
                                    shapeImageView.setBackground(drawable);
                                    shapeImageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    shapeImageView.invalidate();
                                    // Only the field references are dropped; the drawable keeps
                                    // its own reference to the bitmap it shows.
                                    if (resultBitmap != null) {
                                        resultBitmap = null;
                                        maskBitmap = null;
                                        scaledMask = null;
                                    }
                                }
                            }
                        }
                    }
                }, R.color.colorWhite,
                        R.color.colorWhite, 100, false);
                // The intensity reported by the adapter is only stored in effectIntensity.
                effectAdapter.setProgressListener(new EffectListAdapter.ProgressListener() {
                    @Override
                    public void onProgress(int intensity) {
                        effectIntensity = intensity;
                    }
                });
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    /**
     * Method for selecting image from gallery
     */
    private void openGallery() {
        try {
            // Requests a single image from the device gallery; the pick returns under code 1 and
            // goes on to startCrop.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 1);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start the picker is logged and shown as a generic error toast.
            ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    /*
    Method to get selected shapeView id
     */
    public int getSelectedId() {
        // Returns the id of the ShapeView last tapped, or -1 after a tap on the empty edit area.
        return selectedId;
    }

    /*
    Method to keep selected id
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /*
    Method that clears the selection state of every shapeView
     */
    public void clearShapeSelection() {
        // Only ShapeView children get their border hidden; any other child of the edit layout is
        // left alone.
        for (int i = 0; i < editLayout.getChildCount(); i++)
            if (editLayout.getChildAt(i) instanceof ShapeView)
                ((ShapeView) editLayout.getChildAt(i)).hideBorder();
    }

    /**
     * Shape adapter for shape recyclerview
     */
    public class ShapeAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * The array passed in sets only the row count; the thumbnails shown come from
         * ResourceIds.shapeThumbs at the same position.
         */
        private Integer[] shapeResIds;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder is cast to ShapeHolder because inflateShapeRow is the only place rows are
            // created.
            bindShape((ShapeHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateShapeRow(parent, viewType);
        }

        public ShapeAdapter(Context c, Integer[] shapes) {
            context = c;
            shapeResIds = shapes;
        }

        public ShapeHolder inflateShapeRow(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.gallery_shape_row, parent, false);
            return new ShapeHolder(v);
        }

        public void bindShape(final ShapeHolder holder, final int position) {
            // Glide loads the thumbnail for this position with a cross-fade.
            Glide.with(context).load(ResourceIds.shapeThumbs[position]).crossFade().into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bitmap shapeMask = null;
                        int selectedShapeID = getSelectedId();

                        // The same guards as the shape panel are checked again on each tap, since
                        // the selection can change while the panel is open.
                        if (editLayout.getChildCount() == 1)
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        else if (!imageSelected)
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        else if (selectedShapeID != -1) {
                            for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                                if (ShapeRegistry.shapeItems.get(i).getId() == selectedShapeID) {
                                    ShapeItem selectedShapeItem = ShapeRegistry.shapeItems.get(i);
                                    // The tapped row's index from holder.getAdapterPosition() becomes the item's
                                    // shape index. The mask is then rebuilt from the item's
                                    // current bitmap, so any applied effect stays.
                                    ShapeRegistry.shapeItems.get(i).setShapeIndex(holder.getAdapterPosition());
                                    shapeMask = applyShapeMask(selectedShapeItem.getShapeIndex(), selectedShapeItem.getCurrentBitmap());
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), shapeMask);
                                    ImageView shapeImageView = selectedShapeItem.getImageView();
                                    shapeImageView.setBackground(null);
                                    shapeImageView.setBackground(drawable);
                                    // The rebuilt shape keeps the opacity currently set on the
                                    // seek bar.
                                    shapeImageView.getBackground().setAlpha(opacitySeekBar.getProgress());

                                    // Drops the field references to the temporary bitmaps; the
                                    // drawable keeps the one it shows.
                                    if (maskBitmap != null) {
                                        maskBitmap = null;
                                        scaledMask = null;
                                    }
                                }
                            }
                        }
                    } catch (OutOfMemoryError oom) {
                        // If memory runs out while building the mask, the error is logged and the
                        // tap has no effect.
                        oom.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // showResult passes ResourceIds.shapeMasks here, so each row position is also a valid
            // mask index for applyShapeMask.
            return shapeResIds.length;
        }

        class ShapeHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ShapeHolder(View itemView) {
                super(itemView);
                // Finds the thumbnail view in the row inflated from gallery_shape_row.
                imageView = (ImageView) itemView.findViewById(R.id.gallery_shape_imageview);
            }
        }
    }

    /**
     * Frame adapter for frame recyclerview
     */
    public class FrameAdapter extends RecyclerView.Adapter {

        Context context;
        Integer[] frameResIds;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateFrameRow(parent, viewType);
        }

        public FrameAdapter(Context c, Integer[] frames) {
            context = c;
            frameResIds = frames;
        }

        public FrameHolder inflateFrameRow(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameHolder(v);
        }

        public void bindFrame(FrameHolder holder, final int position) {
            // Rows show the frame thumbnails passed in, as backgrounds rather than image sources.
            holder.imageView.setBackgroundResource(frameResIds[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the chosen position, then shows the matching full frame from
                    // ResourceIds.frames.
                    selectedFrameIndex = position;
                    setFrameImage(position);
                }
            });
        }

        /**
         * The row count comes from frames, while rows bind frameResIds and clicks index
         * frames. Both arrays must be the same length, or binding or clicking goes out of
         * range.
         */
        @Override
        public int getItemCount() {
            return ResourceIds.frames.length;
        }

        public class FrameHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public FrameHolder(View itemView) {
                super(itemView);
                // Finds the thumbnail view in the row inflated from gallery_frame_row.
                imageView = (ImageView) itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }

    /*
    Method for adding clipart to view
     */
    private void addClipArt(Drawable clipartDrawable) {
        try {
            // The ClipArt receives the seek bar and panels so it can show and hide them itself.
            clipArt = new ClipArt(this, clipartDrawable, opacitySeekBar, navMenuLayout, opacityLayout, shapeLayout, frameLayout, effectLayout);
            // Clip art goes into the sticker layout, which is captured with the edit layout on
            // confirm.
            stickerLayout.addView(clipArt);
            // Adding a sticker deselects any shape, so the shape and effect panels refuse until a
            // shape is tapped again.
            imageSelected = false;
            hasClipArt = true;
            // Post-increment gives the first clip art id 0; these ids are not kept in
            // ShapeRegistry.shapeItems.
            clipArt.setId(clipArtCounter++);

            // Hides every border and handle, the new sticker's included, after adding it.
            refreshControls();

            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping clip art deselects shapes and closes an open opacity panel, like
                    // tapping a text sticker.
                    imageSelected = false;

                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navMenuLayout.setVisibility(View.VISIBLE);
                    }

                    refreshControls();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Method for adding text to the view
     */
    private void addStickerText(String text, int colorPosition, int typefacePosition, int shaderPosition, boolean isShaderActive,
                                int colorShader, boolean isColorShaderActive) {
        try {
            // The text sticker receives the seek bar and panels so it can switch them itself.
            stickerText = new StickerTextView(EditActivity.this, opacitySeekBar, opacityLayout, navMenuLayout, shapeLayout, frameLayout, effectLayout);
            stickerText.settext(text);
            // Color, shader and color-combination settings are positions chosen in
            // AddtextActivity, passed through unchanged.
            stickerText.settextcolor(colorPosition);
            // Font files are read from the "style/" assets folder. typefacePosition indexes
            // ShapeRegistry.fontFiles, and an index out of range is absorbed by the catch below.
            stickerText.settypeface(Typeface.createFromAsset(getAssets(), "style/" + ShapeRegistry.fontFiles[typefacePosition]));
            stickerText.setshader(shaderPosition, isShaderActive);
            stickerText.setColorCombinationShaderAddText(colorShader, isColorShaderActive);

            // Text stickers start at a fixed 400×250 pixel size, centred in the sticker layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerText, layoutParams);
            // Post-increment gives the first text sticker id 0, counted apart from shapes and clip
            // art.
            stickerText.setId(textCounter++);
            hasText = true;
            imageSelected = false;
            refreshControls();
            stickerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a text sticker deselects shapes and closes an open opacity panel.
                    imageSelected = false;

                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navMenuLayout.setVisibility(View.VISIBLE);
                    }

                    refreshControls();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the starting image off the main thread, then builds the first shape and the list
     * adapters on the main thread.
     */
    private class ImageLoadTask extends AsyncTask {

        /**
         * Keeps its own copy of the URI passed to the constructor, separate from the activity's
         * field.
         */
        private Uri sourceUri;
        ProgressDialog progressDialog;

        public ImageLoadTask(Uri uri) {
            sourceUri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown before the background work and cannot be cancelled by back or an
            // outside tap, so the user waits until the load ends.
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread and returns the decoded bitmap, or null on any failure.
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, where adding views and setting adapters is allowed.
            showResult((Bitmap) o);
        }

        protected Bitmap decodeBitmap(Object... objects) {

            Bitmap bitmap = null;

            try {
                // The URI path is turned into a URI string by UriHelper, parsed, then decoded by
                // BitmapLoader; any exception leaves the bitmap null.
                bitmap = BitmapLoader.loadBitmap(Uri.parse(UriHelper.toUriString(getApplicationContext(), sourceUri.getPath())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void showResult(Bitmap bitmap) {
            // A null bitmap skips every setup step and only shows the error toast.
            if (bitmap != null) {
                //decide which frame to apply
                setFrameImage(frameIndex);

                //add shapeView to parent view
                addShape(bitmap);

                //initializing frame adapter
                frameAdapter = new FrameAdapter(EditActivity.this, ResourceIds.frameThumbs);
                // Frame rows use ResourceIds.frameThumbs for thumbnails while clicks show
                // ResourceIds.frames.
                frameList.setAdapter(frameAdapter);

                //initializing shape adapter
                if (ResourceIds.shapeMasks.length > 0) {
                    // The shape list gets an adapter only when at least one mask exists.
                    shapeAdapter = new ShapeAdapter(getApplicationContext(), ResourceIds.shapeMasks);
                    shapeList.setAdapter(shapeAdapter);
                }

                //initializing effect adapter
                setupEffects();
                // addShape above has already set baseBitmap, which setupEffects needs to build the
                // adapter.
                effectList.setAdapter(effectAdapter);
            } else
                ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);

            // The dialog is dismissed on both success and failure.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Cuts the image to the shape at the given index in ResourceIds.shapeMasks. The shape
     * resource is scaled to the image's exact width and height so the two line up pixel for pixel.
     * The result is also kept in maskBitmap, and the scaled shape in scaledMask. Callers drop both
     * fields once the drawable is built.
     */
    private Bitmap applyShapeMask(int position, Bitmap image) {
        // With a null image nothing is drawn and the method returns whatever maskBitmap already
        // holds.
        if (image != null) {
            try {
                int width = image.getWidth();
                int height = image.getHeight();
                Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The field is set before any drawing so the caller receives the same bitmap drawn
                // below.
                maskBitmap = bmOverlay;
                Bitmap front = BitmapFactory.decodeResource(this.getResources(), ResourceIds.shapeMasks[position]);
                front = Bitmap.createScaledBitmap(front, width, height, true);
                scaledMask = front;
                Canvas canvas = new Canvas(bmOverlay);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // The image is drawn first as the destination, then the mask over it with DST_IN.
                canvas.drawBitmap(image, 0, 0, null);
                // DST_IN keeps each image pixel scaled by the mask pixel's alpha: where the mask
                // alpha is 0 the result is transparent, and where it is 255 the image pixel is
                // unchanged.
                canvas.drawBitmap(front, 0, 0, paint);
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return maskBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the gallery pick; the picked image goes to the square crop, not straight onto
        // the canvas.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    startCrop(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Reads the text and styling from AddtextActivity; a missing int extra gives 0 and
                // a missing boolean gives false.
                String text = data.getStringExtra("TEXT");
                int textColorPos = data.getIntExtra("TEXT_COLOR", 0);
                int textTypefacePos = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int textPatternPos = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean isPatternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                int textColorCombination = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean isColorCombinationEnabled = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);

                addStickerText(text, textColorPos, textTypefacePos, textPatternPos, isPatternEnabled,
                        textColorCombination, isColorCombinationEnabled);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The category key is read as it stands; the category name and position choose the
                // smiley in addSmiley.
                String smileyCategoryName = data.getStringExtra("CATAGORY_NAME");
                int smileyPosition = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addSmiley(smileyCategoryName, smileyPosition);
            }
        }

        // crop activity result
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped file's path is converted the same way as the first image's
                    // before decoding.
                    Uri croppedFileUri = Uri.parse(UriHelper.toUriString(getApplicationContext(), resultUri.getPath()));

                    Bitmap selectedImage = BitmapLoader.loadBitmap(croppedFileUri);
                    // The cropped image becomes a new shape with its own id and registry item.
                    addShape(selectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // A result code of 204 shows an error toast; any other non-OK result does nothing.
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addSmiley(String smileyCatagoryname, int smileyPosition) {
        try {
            Integer smileyId = null;
            // Category names "1" to "8" choose the smiley array, and smileyPosition indexes into it.
            // Any other name leaves the id null. Unboxing a null id throws, and the catch drops
            // the smiley.
            if (smileyCatagoryname.equalsIgnoreCase("1"))
                smileyId = ResourceIds.smileyCategory1[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("2"))
                smileyId = ResourceIds.smileyCategory2[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("3"))
                smileyId = ResourceIds.smileyCategory3[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("4"))
                smileyId = ResourceIds.smileyCategory4[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("5"))
                smileyId = ResourceIds.smileyCategory5[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("6"))
                smileyId = ResourceIds.smileyCategory6[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("7"))
                smileyId = ResourceIds.smileyCategory7[smileyPosition];
            else if (smileyCatagoryname.equalsIgnoreCase("8"))
                smileyId = ResourceIds.smileyCategory8[smileyPosition];

            // The chosen resource is loaded as a drawable and placed as clip art.
            Drawable clipartDrawable = ContextCompat.getDrawable(getApplicationContext(), smileyId);
            addClipArt(clipartDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideStickerControls() {
        try {
            // Only StickerView children have their controls hidden; other children are skipped,
            // and any exception is logged.
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                if (stickerLayout.getChildAt(i) instanceof StickerView)
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Method for cropping the selected image
     * @param uri
     */
    public void startCrop(Uri uri) {
        // The crop uses guidelines, single-touch input and a fixed 1:1 ratio, so every added photo
        // is square; the result returns to onActivityResult.
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false).setFixAspectRatio(true).setAspectRatio(1, 1).start(this);
    }

    @Override
    public void requestStoragePermission() {
        // Both read and write storage permissions are requested together. The gallery opens only
        // from onPermissionGranted with the matching code 200.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only code 200, the storage request, leads to the gallery.
        if (requestCode == 200)
            openGallery();
    }

    /**
     * A denied request does nothing, so the gallery stays closed with no message.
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
            frameAdapter = new FrameAdapter(EditActivity.this, ResourceIds.frameThumbs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShapeRegistry.shapeItems is static and outlives this activity. It is cleared here so the next
        // editing session starts with no shapes, which also resets the three-photo limit.
        if (ShapeRegistry.shapeItems.size() != 0) {
            ShapeRegistry.shapeItems.clear();
            // Resetting the base and effect bitmaps along with the selection state means no bitmap
            // from this session is left in these fields.
            baseBitmap = null;
            effectBitmap = null;
            imageSelected = false;
            selectedShapeType = 0;
        }
    }

    public void hideClipArtControls() {
        // Only ClipArt children have their controls hidden; text stickers are left as they are.
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof ClipArt)
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
        }
    }

    private void refreshControls() {
        // Acts only after at least one shape, clip art or text has been added, then hides every
        // shape border and every sticker handle.
        if (hasText || hasShape || hasClipArt) {
            clearShapeSelection();
            hideClipArtControls();
            hideStickerControls();
        }
    }
}
