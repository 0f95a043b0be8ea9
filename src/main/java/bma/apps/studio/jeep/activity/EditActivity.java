/*
 * Composes a picture from photo layers, a frame, stickers and text, then captures it for the next
 * screen. The image named in the launching intent is decoded off the UI thread and becomes the
 * first layer. Later photos come from the gallery, are cropped square and are added the same way.
 * Each layer is a ShapeView in editLayout whose image createMask cuts to a mask shape, and the
 * static ShapeRegistry.shapeItems list keeps one ShapeItem per layer, matched by view id, with its
 * original bitmap, current bitmap and mask index. Tapping a layer sets selectedId and
 * imageSelected, which the shape and effect lists require before they re-mask or filter that
 * layer; stickers and text go into stickerLayout and clear that selection. Confirming hides every
 * control, draws both layouts into ShapeRegistry.finalBitmap and opens FinalActivity.
 */
package bma.apps.studio.jeep.activity;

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
import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.utils.BitmapLoader;
import bma.apps.studio.plane.utils.ShapeRegistry;
import bma.apps.studio.plane.utils.UriHelper;
import bma.apps.studio.plane.R;

import com.bumptech.glide.Glide;
import com.lyrebirdstudio.lyrebirdlibrary.EffectData;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.EffectListAdapter;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.ToastUtils;

/**
 * Acts as its own click listener: initViews registers it on every button and panel, and onClick
 * dispatches on the view id. Results come back through onActivityResult under request codes 1
 * (gallery), 2 (text), 3 (smiley) and the crop screen's 203.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    RecyclerView frameRecyclerView, effectRecyclerView;
    SeekBar opacitySeekBar;
    int effectProgress;
    /**
     * Scratch bitmaps shared across methods. createMask writes resultBitmap and maskBitmap on each
     * call. sourceBitmap is the bitmap effects start from: the last added layer's bitmap, or the
     * original of the last tapped layer. editBitmap is the mutable copy a filter draws into.
     */
    Bitmap resultBitmap, maskBitmap, tempBitmap, sourceBitmap, editBitmap;
    Uri imageUri;
    Activity activity;
    EffectListAdapter effectAdapter;
    FrameAdapter frameAdapter;
    ShapeAdapter shapeAdapter;
    StickerTextView stickerTextView;
    ClipArt clipArt;
    ShapeView shapeView;
    ImageView frameImageView, shapeBackButton, frameBackButton, effectBackButton;
    RelativeLayout editLayout, stickerLayout;
    LinearLayout navigationMenu, shapeLayout, frameLayout,
            effectLayout, addButton, shapeButton, frameButton,
            effectButton, stickerButton, textButton, opacityLayout;
    ImageView confirmButton, backButton;
    RecyclerView shapeRecyclerView;
    /**
     * shapeCount numbers shape layers from 1 and gives each ShapeView the id used to find its
     * ShapeItem. shapeIndex is the mask given to every new layer; this class never assigns it, so
     * each new layer starts with the first mask.
     */
    int frameIndex = 0, shapeIndex = 0, shapeCount = 0,
            clipArtCount = 0, textCount = 0, selectedId = 0,
            selectedShapeIndex = 0, selectedFrameIndex = 0;
    /**
     * The three added flags turn true on the first add of their kind and are never reset here;
     * refreshControls does nothing until one is true. imageSelected is true only after a shape
     * layer is tapped and is cleared by any other tap or add.
     */
    boolean shapeAdded = false, clipArtAdded = false,
            textAdded = false, imageSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is inflated into the
        // full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        // Views must be looked up before ImageLoadTask finishes, because its onPostExecute adds
        // the first layer to editLayout and attaches adapters to the lists found here.
        initViews();

        activity = EditActivity.this;

        try {
            Intent intent;
            if (getIntent() != null) {
                intent = getIntent();
                // FINAL_URI carries the image as a string. If reading or parsing it throws, the
                // catch skips loading and the edit area stays without a layer.
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                // Decoding runs off the UI thread. onPostExecute is posted to the main thread, so
                // it runs after onCreate returns and the layout managers below are already set.
                new ImageLoadTask(imageUri).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shape and frame lists scroll horizontally; the effect list is given the same
        // orientation through setOrientation.
        LinearLayoutManager shape = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frame = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeRecyclerView.setLayoutManager(shape);
        frameRecyclerView.setLayoutManager(frame);

        LinearLayoutManager effect = new LinearLayoutManager(this);
        effect.setOrientation(RecyclerView.HORIZONTAL);
        effectRecyclerView.setLayoutManager(effect);
    }

    private void initViews() {
        frameImageView = findViewById(R.id.imageFrame);
        editLayout = findViewById(R.id.relative_edit);
        stickerLayout = findViewById(R.id.relative_stickerview);
        frameRecyclerView = findViewById(R.id.recyclerViewFrame);
        shapeRecyclerView = findViewById(R.id.recyclerViewShape);
        effectRecyclerView = findViewById(R.id.recyclerViewEffect);
        navigationMenu = findViewById(R.id.layout_navigation_menu);
        shapeLayout = findViewById(R.id.layout_shape);
        frameLayout = findViewById(R.id.layout_frame);
        effectLayout = findViewById(R.id.layout_effect);
        opacityLayout = findViewById(R.id.layout_opacity_shape);
        addButton = findViewById(R.id.btn_addNAVMENU);
        shapeButton = findViewById(R.id.btn_shapeNAVMENU);
        frameButton = findViewById(R.id.btn_frameNAVMENU);
        effectButton = findViewById(R.id.btn_effectNAVMENU);
        stickerButton = findViewById(R.id.btn_stickerNAVMENU);
        textButton = findViewById(R.id.btn_textNAVMENU);
        confirmButton = findViewById(R.id.btn_confirmNAVMENU);
        backButton = findViewById(R.id.btn_back);
        shapeBackButton = findViewById(R.id.btn_back_shape);
        frameBackButton = findViewById(R.id.btn_back_frame);
        effectBackButton = findViewById(R.id.btn_back_effect);
        opacitySeekBar = findViewById(R.id.seekbar_opacity_shape);

        // Every control routes to onClick, which picks the action by view id.
        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        shapeBackButton.setOnClickListener(this);
        frameBackButton.setOnClickListener(this);
        effectBackButton.setOnClickListener(this);
        // The menu and panel containers also get this listener, which makes them clickable; a tap
        // on them is handled by them and does nothing, as the switch has no case for their ids.
        navigationMenu.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_addNAVMENU:
                // The selection is cleared before a new photo is picked. The permission result
                // then opens the gallery, its result is cropped, and the crop result is added as a
                // new layer.
                imageSelected = false;
                selectedShapeIndex = 0;
                // shapeItems is static and shared, so this limit counts every layer added since
                // the last onDestroy. The fourth add is refused.
                if (ShapeRegistry.shapeItems.size() == 3) {
                    ToastUtils.showToast(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_back_effect:
                // Each back button resets its list to the first item, hides its panel and shows
                // the menu again.
                effectRecyclerView.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_frame:
                frameRecyclerView.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_back_shape:
                shapeRecyclerView.scrollToPosition(0);
                shapeLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_confirmNAVMENU:
                try {
                    // The confirmation uses a custom layout inside an AlertDialog; only YES goes
                    // on to capture.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);

                    View dialogView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);

                    TextView txtTitle = dialogView.findViewById(R.id.txt_titleAlert);
                    TextView txtMessage = dialogView.findViewById(R.id.txt_titleMessage);

                    txtTitle.setText(R.string.native_confirmationtitle);
                    txtMessage.setText(R.string.native_confirmmessage);

                    builder.setView(dialogView);

                    // Not cancelable, so a tap outside or back does not close it; the user must
                    // pick YES or CANCEL.
                    builder.setCancelable(false);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Borders and control items of every layer, sticker and clip art are
                            // hidden first, so the capture taken next does not include them.
                            hideShapeControls();
                            hideStickerControls();
                            hideClipArtControls();
                            // The capture is stored in a static field of ShapeRegistry rather than
                            // passed in the intent.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_effectNAVMENU:
                // With a single child in editLayout the effect panel is refused; with more, a
                // layer must have been tapped (imageSelected) before the panel opens. The shape
                // button below uses the same two checks.
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else {
                    if (!imageSelected) {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    } else {
                        navigationMenu.setVisibility(View.GONE);
                        effectLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.btn_frameNAVMENU:
                // The frame panel has no selection check, since a frame applies to the whole
                // picture rather than to one layer.
                navigationMenu.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_shapeNAVMENU:
                if (editLayout.getChildCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else {
                    if (!imageSelected) {
                        Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                    } else {
                        navigationMenu.setVisibility(View.GONE);
                        shapeLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.btn_stickerNAVMENU:
                // Request code 3; the smiley screen returns a category name and a position, which
                // addSmiley turns into a clip art.
                Intent intentSmiley = new Intent(getApplicationContext(), SmileyActivity.class);
                startActivityForResult(intentSmiley, 3);
                break;

            case R.id.btn_textNAVMENU:
                // Controls are hidden before the text screen opens. Request code 2 returns the
                // text and its style positions, which addText applies.
                hideShapeControls();
                hideClipArtControls();
                hideStickerControls();
                Intent intent = new Intent(getApplicationContext(), AddtextActivity.class);
                startActivityForResult(intent, 2);
                break;

            case R.id.relative_edit:
                // The opacity panel is closed on any tap of the empty edit area.
                opacityLayout.setVisibility(View.GONE);
                // Tapping the empty edit area clears the selection. The menu stays hidden while
                // the shape, frame or effect panel is open, so the two do not overlap.
                if (shapeLayout.getVisibility() == View.VISIBLE || frameLayout.getVisibility() == View.VISIBLE
                        || effectLayout.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }

                imageSelected = false;
                refreshControls();
                // -1 marks no selection; the shape and effect handlers check for it before
                // searching shapeItems.
                setSelectedId(-1);
                break;

            case R.id.relative_stickerview:
                // A tap on the sticker area hides only clip-art controls, not text or shape
                // borders.
                hideClipArtControls();
                break;
        }
    }

    /**
     * doInBackground decodes the bitmap off the UI thread; onPostExecute then builds the first
     * layer and the three list adapters on the main thread. The raw type means the result travels
     * as Object and is cast back to Bitmap.
     */
    private class ImageLoadTask extends AsyncTask {

        private Uri imageUri;
        ProgressDialog progressDialog;

        public ImageLoadTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog covers the screen until showImage dismisses it, which happens on both
            // success and failure.
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            progressDialog.show();
            // Set after show, so the dialog is made non-cancelable immediately after it appears.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadImage(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showImage((Bitmap) o);
        }

        protected Bitmap loadImage(Object... objects) {
            Bitmap bitmapResult = null;
            Uri fileUri;
            try {
                // The intent URI's path is turned back into a URI string by UriHelper before
                // BitmapLoader decodes it. Any exception leaves the result null, which showImage
                // reports with a toast.
                fileUri = Uri.parse(UriHelper.toUriString(getApplicationContext(), imageUri.getPath()));
                bitmapResult = BitmapLoader.loadBitmap(fileUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapResult;
        }

        protected void showImage(Bitmap bitmap) {
            if (bitmap != null) {
                // Order matters: addShape sets sourceBitmap, and setupEffects builds the effect
                // adapter only when sourceBitmap is not null; otherwise effectAdapter stays unset
                // and the effect list gets no adapter.
                setFrameImage(frameIndex);
                addShape(bitmap);
                // The frame list shows frameThumbs as pictures while its item count comes from
                // frames.
                frameAdapter = new FrameAdapter(EditActivity.this, ResourceIds.frameThumbs);
                frameRecyclerView.setAdapter(frameAdapter);
                // The shape list is filled only when at least one mask exists; with none it stays
                // without an adapter.
                if (ResourceIds.shapeMasks.length > 0) {
                    shapeAdapter = new ShapeAdapter(getApplicationContext(), ResourceIds.shapeMasks);
                    shapeRecyclerView.setAdapter(shapeAdapter);
                }
                setupEffects();
                effectRecyclerView.setAdapter(effectAdapter);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The index must lie within frames; the frame list passes its position straight through.
     */
    private void setFrameImage(int index) {
        frameImageView.setImageResource(ResourceIds.frames[index]);
    }

    private void addShape(Bitmap shapeBitmap) {
        // Borders of the layers already in editLayout are hidden before the new layer is added.
        hideShapeControls();
        try {
            if (editLayout.getChildCount() != 0) {
                hideShapeControls();
            }

            sourceBitmap = shapeBitmap;
            // createMask stores its output in resultBitmap and returns it. Each call allocates a
            // new bitmap, so the reference kept in this layer's ShapeItem is not changed by later
            // calls.
            Bitmap result = createMask(shapeIndex, shapeBitmap);
            shapeView = new ShapeView(getApplicationContext(), result, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            // Ids start at 1 and only grow, so the first layer gets id 1 and the second id 2, and
            // a ShapeView id always equals the id stored in its ShapeItem.
            shapeCount = shapeCount + 1;

            shapeView.setId(shapeCount);
            ShapeItem item = new ShapeItem();
            item.setImageView(shapeView.getImageView());
            item.setId(shapeCount);
            // The original bitmap stays as added; the current bitmap is later replaced by effect
            // output.
            item.setOriginalBitmap(shapeBitmap);
            item.setMaskedBitmap(result);
            item.setShapeIndex(shapeIndex);
            // The current bitmap starts as the unfiltered image, so the first shape change masks
            // the plain photo.
            item.setCurrentBitmap(sourceBitmap);
            // Registering here is what the three-photo limit on the add button counts.
            ShapeRegistry.shapeItems.add(item);
            // The flag lets refreshControls hide controls from now on.
            shapeAdded = true;

            refreshControls();

            // Listener of each shape
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a layer is the only place imageSelected turns true, which unlocks
                    // the shape and effect panels.
                    imageSelected = true;
                    refreshControls();
                    // A tap on a layer closes the opacity panel and returns to the menu.
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }

                    // Each record's id is compared with the tapped view's id. A match selects that
                    // layer, makes its original bitmap the effect source so filters start from the
                    // unfiltered image, and records its mask index. Ids are unique, so at most one
                    // record matches.
                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                        if (ShapeRegistry.shapeItems.get(i).getId() == v.getId()) {
                            int id = v.getId();
                            setSelectedId(id);
                            ShapeItem shapeItem = ShapeRegistry.shapeItems.get(i);
                            sourceBitmap = shapeItem.getOriginalBitmap();
                            selectedShapeIndex = shapeItem.getShapeIndex();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists frame thumbnails; a tap on one shows the full frame at the same position behind the
     * layers.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        Context context;
        Integer[] frameIds;

        public FrameAdapter(Context context, Integer[] frameIds) {
            this.context = context;
            this.frameIds = frameIds;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder is cast to FrameHolder, which is the only type createFrameHolder returns.
            bindFrameHolder((FrameHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The count comes from frames while the thumbs come from frameThumbs. Both arrays
            // must have the same length and order, because one position picks the thumb and the
            // full frame.
            return ResourceIds.frames.length;
        }

        public FrameHolder createFrameHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameHolder(layoutView);
        }

        public void bindFrameHolder(FrameHolder holder, final int position) {

            // The thumb is set as the background of the row image, taken from the array passed in,
            // which both creators give as frameThumbs.
            holder.imageView.setBackgroundResource(frameIds[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and passed straight to setFrameImage,
                    // which picks from frames by that index.
                    selectedFrameIndex = position;
                    setFrameImage(position);
                }
            });
        }

        public class FrameHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public FrameHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }

    /**
     * Lists mask thumbnails; a tap re-masks the selected layer with the tapped mask and keeps its
     * effect.
     */
    public class ShapeAdapter extends RecyclerView.Adapter {

        private Context context;
        private Integer[] shapeIds;

        public ShapeAdapter(Context context, Integer[] shapeIds) {
            this.context = context;
            this.shapeIds = shapeIds;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShapeHolder((ShapeHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShapeHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The count comes from the mask array passed in, while the pictures come from
            // shapeThumbs, so both arrays must line up by position.
            return shapeIds.length;
        }

        public ShapeHolder createShapeHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false);
            return new ShapeHolder(layoutView);
        }

        public void bindShapeHolder(final ShapeHolder holder, final int position) {
            // Glide loads the thumbnail resource into the row and fades it in.
            Glide.with(context).load(ResourceIds.shapeThumbs[position]).crossFade().into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selection is read when a thumb is tapped, not when the row is bound,
                        // so the tap applies to whichever layer was tapped last.
                        int id = getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!imageSelected) {
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            } else {
                                if (id != -1) {
                                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                                        if (ShapeRegistry.shapeItems.get(i).getId() == id) {

                                            ShapeItem item = ShapeRegistry.shapeItems.get(i);
                                            // getAdapterPosition is read at tap time and stored as
                                            // the layer's mask index, which createMask uses next.
                                            ShapeRegistry.shapeItems.get(i).setShapeIndex(holder.getAdapterPosition());
                                            // The mask is rebuilt from the layer's current
                                            // bitmap, not its original, so an effect applied
                                            // earlier is kept under the new outline.
                                            Bitmap result = createMask(item.getShapeIndex(), item.getCurrentBitmap());
                                            BitmapDrawable background = new BitmapDrawable(getResources(), result);
                                            ImageView imageView = item.getImageView();
                                            imageView.setBackground(null);
                                            // The old background is cleared and the masked image
                                            // set as the background of the layer's ImageView.
                                            // Drawable alpha runs from 0 to 255, so the opacity
                                            // seek bar's progress is applied as is.
                                            imageView.setBackground(background);
                                            imageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            // Only the shared scratch references are dropped; the
                                            // drawable just set still holds the masked bitmap.
                                            if (resultBitmap != null) {
                                                resultBitmap = null;
                                                maskBitmap = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        class ShapeHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            ShapeHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.gallery_shape_imageview);
            }
        }
    }

    public void setupEffects() {
        try {
            if (sourceBitmap != null) {
                // A mutable ARGB_8888 copy is needed because the filters write into the bitmap;
                // this copy is made only when none exists yet.
                if (editBitmap == null) {
                    editBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // The filters are built once and kept in a static field of EffectFragment, so
                // later activities reuse them.
                if (EffectFragment.effectFilters == null)
                    EffectFragment.initEffectFilters();

                effectAdapter = new EffectListAdapter(EffectData.effectItems, new EffectListAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        // The same checks as the shape list apply: more than one child in
                        // editLayout, a tapped layer and a selected id other than -1.
                        int id = getSelectedId();
                        if (editLayout.getChildCount() == 1) {
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!imageSelected) {
                                Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                            } else {
                                if (id != -1) {
                                    for (int i = 0; i < ShapeRegistry.shapeItems.size(); i++) {
                                        if (ShapeRegistry.shapeItems.get(i).getId() == id) {

                                            ShapeItem item = ShapeRegistry.shapeItems.get(i);

                                            // A fresh mutable copy of sourceBitmap is taken on
                                            // each pick, so effects replace each other rather than
                                            // stack. Example: picking effect 5 and then effect 7
                                            // leaves the layer with effect 7 alone, drawn over the
                                            // original.
                                            if (editBitmap != null) {
                                                editBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            }
                                            // Only the first positions map to a filter
                                            if (pos <= 33) {
                                                // For a position above 33 no filter runs, so the
                                                // fresh copy stays unfiltered and the layer goes
                                                // back to its original image.
                                                EffectFragment.applyEffect(pos, editBitmap);
                                            }

                                            // The layer's current bitmap now holds the effect
                                            // output. A later shape change rebuilds its mask from
                                            // this bitmap, so the effect survives a shape change.
                                            ShapeRegistry.shapeItems.get(i).setCurrentBitmap(editBitmap);
                                            // The mask is rebuilt with the layer's own stored
                                            // index, so the filtered image keeps the outline it
                                            // already had.
                                            tempBitmap = createMask(item.getShapeIndex(), item.getCurrentBitmap());

                                            BitmapDrawable background = new BitmapDrawable(getResources(), tempBitmap);
                                            ImageView imageView = item.getImageView();
                                            imageView.setBackground(null);
                                            imageView.setBackground(background);
                                            // Opacity is applied again because the new drawable
                                            // starts fully opaque.
                                            imageView.getBackground().setAlpha(opacitySeekBar.getProgress());
                                            // Forces a redraw so the new background shows at once.
                                            imageView.invalidate();

                                            // The shared scratch references are dropped after use;
                                            // the drawn layer keeps its own bitmap.
                                            if (tempBitmap != null) {
                                                tempBitmap = null;
                                                resultBitmap = null;
                                                maskBitmap = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, R.color.colorWhite, R.color.colorWhite, 100, false);

                // The adapter's progress callbacks update effectProgress.
                effectAdapter.setProgressListener(new EffectListAdapter.ProgressListener() {
                    @Override
                    public void onProgress(int i) {
                        effectProgress = i;
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            // Request code 1; onActivityResult sends the picked image's URI to cropImage before it
            // becomes a layer.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            // The toast shows only if building or starting the picker intent throws.
            ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public int getSelectedId() {
        // -1 means no selection, 0 is the value before any layer is tapped, and other values are
        // ShapeView ids starting at 1.
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    // Hide Border and Delete Item of all Shape Views
    public void hideShapeControls() {
        // Only ShapeView children are touched; any other child of editLayout is skipped.
        for (int j = 0; j < editLayout.getChildCount(); j++) {
            if (editLayout.getChildAt(j) instanceof ShapeView) {
                ShapeView shapeView = (ShapeView) editLayout.getChildAt(j);
                shapeView.hideBorder();
            }
        }
    }

    // Cuts the source bitmap to the outline of the selected shape
    private Bitmap createMask(int shapeIndex, Bitmap source) {
        if (source != null) {
            try {
                int w = source.getWidth();
                int h = source.getHeight();
                // The output has the source's size in ARGB_8888, so areas cut away by the mask can
                // be transparent.
                resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                // The mask resource is decoded and scaled to the source size, so any mask fits any
                // photo; a 800 by 600 photo gets a mask stretched to 800 by 600.
                maskBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.shapeMasks[shapeIndex]);
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, w, h, true);

                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps what is already drawn only where the mask is opaque, multiplying
                // its alpha by the mask's alpha, so transparent parts of the mask become
                // transparent in the result.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // The source is drawn first with no paint, so it is the destination the mask then
                // cuts.
                canvas.drawBitmap(source, 0, 0, null);
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return resultBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1, 2 and 3 are this class's own requests; the crop result is checked separately
        // after them.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // A null data intent throws here and is caught, so nothing is cropped.
                    Uri uri = data.getData();
                    cropImage(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                String text = data.getStringExtra("TEXT");
                // Missing extras fall back to position 0 and disabled pattern and shader, so text
                // still gets added with default style.
                int colorPos = data.getIntExtra("TEXT_COLOR", 0);
                int typefacePos = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                int patternPos = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean patternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                int shaderPos = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean shaderEnabled = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);

                addText(text, colorPos, typefacePos, patternPos, patternEnabled, shaderPos, shaderEnabled);

            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String catagoryName = data.getStringExtra("CATAGORY_NAME");
                // The category name is a string; addSmiley matches it against the values "1" to
                // "8".
                int smileyPosition = data.getIntExtra("SELECT_SMILEY_POSITION", 0);

                addSmiley(catagoryName, smileyPosition);
            }
        }
        // Result of the crop screen
        if (requestCode == 203) {
            // The crop result is read before the result code is checked.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = null;
                try {
                    resultUri = result.getUri();
                    // The cropped file's path is converted back to a URI string and decoded like
                    // the first image, then added as a new layer with the first mask.
                    Uri fileUri = Uri.parse(UriHelper.toUriString(getApplicationContext(), resultUri.getPath()));
                    Bitmap croppedBitmap = BitmapLoader.loadBitmap(fileUri);
                    addShape(croppedBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Set all smiley to stickerview
    private void addSmiley(final String categoryName, int selectedSmiley_Position) {
        try {
            Integer stickeId = null;
            final String CAT1 = "1";
            final String CAT2 = "2";
            final String CAT3 = "3";
            final String CAT4 = "4";
            final String CAT5 = "5";
            final String CAT6 = "6";
            final String CAT7 = "7";
            final String CAT8 = "8";

            // Categories "1" to "8" pick smileyCategory1 to smileyCategory8. Any other name leaves
            // stickeId null; unboxing it for getDrawable throws, and the catch drops the sticker.
            // A position out of range for the set is dropped the same way.
            if (categoryName.equalsIgnoreCase(CAT1)) {
                stickeId = ResourceIds.smileyCategory1[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT2)) {
                stickeId = ResourceIds.smileyCategory2[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT3)) {
                stickeId = ResourceIds.smileyCategory3[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT4)) {
                stickeId = ResourceIds.smileyCategory4[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT5)) {
                stickeId = ResourceIds.smileyCategory5[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT6)) {
                stickeId = ResourceIds.smileyCategory6[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT7)) {
                stickeId = ResourceIds.smileyCategory7[selectedSmiley_Position];

            } else if (categoryName.equalsIgnoreCase(CAT8)) {
                stickeId = ResourceIds.smileyCategory8[selectedSmiley_Position];

            }
            addClipArt(ContextCompat.getDrawable(getApplicationContext(), stickeId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hide Borders of all sticker view
    public void hideStickerControls() {
        // Only StickerView children are touched; clip arts in the same layout are handled by
        // hideClipArtControls.
        try {
            for (int m = 0; m < stickerLayout.getChildCount(); m++) {
                if (stickerLayout.getChildAt(m) instanceof StickerView) {
                    StickerView stickerView = (StickerView) stickerLayout.getChildAt(m);
                    stickerView.setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addText(String text, int colorPos, int typefacePos, int patternPos, boolean patternEnabled, int shaderPos, boolean shaderEnabled) {
        try {
            // The text sticker is given the opacity seek bar, menu and panels, like shapes and
            // clip arts.
            stickerTextView = new StickerTextView(this, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(colorPos);
            // The font is loaded from assets under style/ using the file name at typefacePos. An
            // out-of-range position throws before the view is added, and the catch drops the text.
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + ShapeRegistry.fontFiles[typefacePos]));
            stickerTextView.setshader(patternPos, patternEnabled); // change pattern
            stickerTextView.setColorCombinationShaderAddText(shaderPos, shaderEnabled);// change color

            // A fixed 400 by 250 pixel box centered in the sticker layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(stickerTextView, layoutParams);

            // Text and clip-art ids are plain counters starting at 0. Only shape ids are looked up
            // in shapeItems, so these never select a shape.
            stickerTextView.setId(textCount++);
            textAdded = true;
            // Adding text clears the layer selection, so the shape and effect actions ask for a
            // tap again.
            imageSelected = false;
            refreshControls();
            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping text also clears the layer selection and closes the opacity panel.
                    imageSelected = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    refreshControls();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public void cropImage(Uri uri) {
        // The crop screen forces a square crop (fixed 1:1 aspect) with guidelines and no
        // multi-touch; it returns to onActivityResult, where the crop result code is handled.
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false)
                .setFixAspectRatio(true).setAspectRatio(1, 1).start(this);
    }

    @Override
    public void requestStoragePermission() {
        // Request code 200 is the one onPermissionGranted matches to open the gallery.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 200:
                // Only request code 200 opens the gallery; any other granted code does nothing.
                openGallery();
                break;
        }
    }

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

    // Add Emoji
    private void addClipArt(Drawable drawable) {
        try {
            // The clip art gets the same controls as text; it is added without layout params, so
            // the sticker layout's defaults apply.
            clipArt = new ClipArt(this, drawable, opacitySeekBar, navigationMenu, opacityLayout, shapeLayout, frameLayout, effectLayout);
            stickerLayout.addView(clipArt);
            imageSelected = false;
            clipArtAdded = true;
            // Clip-art ids count from 0, separately from text, and are never looked up in
            // shapeItems.
            clipArt.setId(clipArtCount++);
            refreshControls();
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a clip art clears the layer selection and closes the opacity panel,
                    // like text.
                    imageSelected = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE) {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    refreshControls();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshControls() {
        // Until something has been added there is nothing to hide, so the flags skip the three
        // loops; once set they stay true.
        if (textAdded || shapeAdded || clipArtAdded) {
            hideShapeControls();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    // Hide Border and Delete Item of all Sticker Views
    public void hideClipArtControls() {
        // Only ClipArt children are touched; StickerView children are left for
        // hideStickerControls.
        for (int m = 0; m < stickerLayout.getChildCount(); m++) {
            if (stickerLayout.getChildAt(m) instanceof ClipArt) {
                ClipArt stickerView = (ClipArt) stickerLayout.getChildAt(m);
                stickerView.hideControls();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list outlives this activity, so it is cleared here so that the three-photo
        // limit and stored layers do not carry over into the next editing session. The bitmaps and
        // selection are reset only when the list held items.
        if (ShapeRegistry.shapeItems.size() != 0) {
            ShapeRegistry.shapeItems.clear();
            sourceBitmap = null;
            editBitmap = null;
            imageSelected = false;
            selectedShapeIndex = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
