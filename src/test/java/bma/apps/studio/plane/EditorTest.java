/*
 * Checks, for each of three sets, the editor opened from the start screen with a 300×200 red
 * picture answered to the gallery pick and passed through the crop screen untouched. Setup chains
 * Host.answer, Host.runForResult and Host.next in that order, since each reads the intent the
 * previous step's screen started. Tests act through the editor's menu buttons and the screens it
 * starts for a result, then inspect the ShapeView children of the edit layout and the stickers of
 * the sticker layout. Native graphics mode makes bitmap encoding and pixel reads real, so tests
 * can compare colors. ShapeRegistry.shapeItems is static and Host.setUp empties it before each
 * test.
 */
package bma.apps.studio.plane;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bma.apps.studio.plane.ShapeUtils.ShapeView;
import bma.apps.studio.plane.StickUtils.ClipArt;
import bma.apps.studio.plane.StickUtils.StickerTextView;
import bma.apps.studio.plane.activity.FinalActivity;
import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.utils.ShapeRegistry;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor of each set, opened from the start screen with a picked, cropped red picture.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Each row is one run: a name for the runner, the start screen's edit button id, the editor
     * class and the creations grid class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> sets() {
        return Arrays.asList(
                new Object[]{"plane", R.id.btn_plane_edit, bma.apps.studio.plane.activity.EditActivity.class,
                        bma.apps.studio.plane.activity.CreationActivity.class},
                new Object[]{"jeep", R.id.btn_jeep_edit, bma.apps.studio.jeep.activity.EditActivity.class,
                        bma.apps.studio.jeep.activity.CreationActivity.class},
                new Object[]{"fourth", R.id.btn_fourth_edit, bma.apps.studio.fourth.activity.EditActivity.class,
                        bma.apps.studio.fourth.activity.CreationActivity.class});
    }

    private final int editButton;
    private final Class<? extends Activity> editor;
    private final Class<? extends Activity> creations;
    /**
     * edit is the editor; editLayout holds the photo shapes and stickerLayout holds text stickers
     * and clip art.
     */
    private Activity edit;
    private RelativeLayout editLayout;
    private RelativeLayout stickerLayout;

    public EditorTest(String set, int editButton, Class<? extends Activity> editor, Class<? extends Activity> creations) {
        this.editButton = editButton;
        this.editor = editor;
        this.creations = creations;
    }

    @Before
    public void openEditorFromStartScreen() throws Exception {
        Host.setUp();
        Activity start = Host.launch();
        Host.click(start, editButton);
        // The picked picture answers the start screen's gallery request; the crop screen then runs
        // with no input and its result goes back to the start screen, which starts the editor.
        Host.answer(start, RESULT_OK, new Intent().setData(Host.picture(300, 200, Color.RED)));
        Host.runForResult(start, crop -> { });
        edit = Host.next(start, editor);
        editLayout = edit.findViewById(R.id.relative_edit);
        stickerLayout = edit.findViewById(R.id.relative_stickerview);
    }

    /**
     * In drawing order, so index 0 is the photo the editor opened with and later adds follow.
     */
    private List<ShapeView> shapes() {
        return Host.find(editLayout, ShapeView.class);
    }

    /**
     * The masked photo is the background BitmapDrawable of the shape's image view, so tests read
     * its pixels there.
     */
    private static Bitmap photo(ShapeView shape) {
        return ((BitmapDrawable) shape.getImageView().getBackground()).getBitmap();
    }

    /**
     * Idling first lets the menu's list lay out; a row not laid out gives a null holder and this
     * would throw.
     */
    private View row(int recyclerId, int position) {
        Host.idle();
        return ((RecyclerView) edit.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pixel (5, 5) of the frame bitmap is compared with the same pixel of a frame resource to tell
     * which frame is shown.
     */
    private int frameColor() {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imageFrame)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * The add button starts a gallery pick; the picture is answered to it and the crop screen run
     * and returned, as in setup.
     */
    private void addPhoto(Uri picture) throws Exception {
        Host.click(edit, R.id.btn_addNAVMENU);
        Host.answer(edit, RESULT_OK, new Intent().setData(picture));
        Host.runForResult(edit, crop -> { });
    }

    @Test
    public void pickedPhotoShowsMaskedUnderTheFirstFrame_aFramePickChangesTheFrame() {
        assertEquals(1, shapes().size());
        Bitmap photo = photo(shapes().get(0));
        // The 300×200 picture is shown as a 200×200 photo: red in the middle and fully transparent
        // at the corner, where the mask cuts it.
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
        assertEquals(Color.RED, photo.getPixel(100, 100));
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
        assertEquals(BitmapFactory.decodeResource(edit.getResources(), ResourceIds.frames[0]).getPixel(5, 5), frameColor());

        Host.click(edit, R.id.btn_frameNAVMENU);
        // Row 1 of the frame list must show frames[1], one past the default frames[0].
        row(R.id.recyclerViewFrame, 1).performClick();
        assertEquals(BitmapFactory.decodeResource(edit.getResources(), ResourceIds.frames[1]).getPixel(5, 5), frameColor());
    }

    @Test
    public void addsPhotosThroughTheCropScreenUpToThree() throws Exception {
        addPhoto(Host.picture(100, 300, Color.BLUE));
        addPhoto(Host.picture(50, 50, Color.GREEN));
        // Two adds on top of the first photo give three shapes; the 100×300 blue picture is the
        // second, shown 100 px high.
        assertEquals(3, shapes().size());
        assertEquals(Color.BLUE, photo(shapes().get(1)).getPixel(50, 50));
        assertEquals(100, photo(shapes().get(1)).getHeight());

        Host.click(edit, R.id.btn_addNAVMENU);
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        // At three photos the add button only toasts and starts no gallery, so nothing is found in
        // the started list.
        assertNull(Host.started(edit));
    }

    @Test
    public void aPictureTheCropScreenCantReadShowsAnError() throws Exception {
        // An empty file is not a readable picture, so the crop screen's result makes the editor
        // toast the error and add no shape.
        File notAPicture = File.createTempFile("broken", ".png", edit.getCacheDir());
        addPhoto(Uri.fromFile(notAPicture));
        assertEquals(edit.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shapes().size());
    }

    @Test
    public void aDeniedPermissionOpensNoGallery() {
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Host.click(edit, R.id.btn_addNAVMENU);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.started(edit).getAction());
        // Request code 200 is the one the editor asked with; a denial starts nothing, and a later
        // grant for the same code opens the gallery pick.
        edit.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(Host.started(edit));

        edit.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, Host.started(edit).getAction());
    }

    @Test
    public void changesTheShapeOfTheTappedPhotoOnly() {
        Host.click(edit, R.id.btn_shapeNAVMENU);
        // With no photo tapped the shape menu only toasts.
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());

        Bitmap before = photo(shapes().get(0));
        Host.tap(shapes().get(0));
        Host.click(edit, R.id.btn_shapeNAVMENU);
        row(R.id.recyclerViewShape, 1).performClick();
        // Row 1 of the shape list sets the tapped photo's registry entry to shape index 1; the
        // bitmap changes but its middle stays red.
        assertEquals(1, ShapeRegistry.shapeItems.get(0).getShapeIndex());
        assertFalse(before.sameAs(photo(shapes().get(0))));
        assertEquals(Color.RED, photo(shapes().get(0)).getPixel(100, 100));
    }

    @Test
    public void anEffectChangesTheSelectedPhotosPixels() {
        Host.tap(shapes().get(0));
        Host.click(edit, R.id.btn_effectNAVMENU);
        row(R.id.recyclerViewEffect, 0).performClick();
        int pixel = photo(shapes().get(0)).getPixel(100, 100);
        // Effect row 0 must change the middle pixel away from pure red and leave its red and green
        // channels equal, which pure red fails.
        assertTrue(pixel != Color.RED && Color.red(pixel) == Color.green(pixel));
    }

    @Test
    public void theTouchedItemsOpacityControlDrivesItsAlpha() {
        ShapeView shape = shapes().get(0);
        Host.tap(shape);
        ArrayList<View> control = new ArrayList<>();
        // The tap shows controls on the shape; the one whose text is Opacity is found by text and
        // clicked.
        shape.findViewsWithText(control, "Opacity", View.FIND_VIEWS_WITH_TEXT);
        control.get(0).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.layout_navigation_menu).getVisibility());

        ((SeekBar) edit.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        // Progress 100 shows up as background alpha 100, so the seekbar's value is applied without
        // scaling.
        assertEquals(100, shape.getImageView().getBackground().getAlpha());
    }

    @Test
    public void theTextScreensChoiceBecomesATextSticker() throws Exception {
        Host.click(edit, R.id.btn_textNAVMENU);
        Activity textScreen = Host.runForResult(edit, text -> {
            Host.click(text, R.id.btn_addnewtext);
            AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
            // Confirming with no text entered must show a new dialog rather than accept, which
            // assertNotSame checks.
            Host.confirmDialog();
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotSame(empty, again);
            ((EditText) again.findViewById(R.id.edt_addtext)).setText("Hi");
            Host.confirmDialog();
            Host.click(text, R.id.btn_setstyletext);
            // Style index 1, color index 3 and pattern index 4 are picked in turn; the red-blue
            // gradient picked after them is the last choice.
            Host.find(text.findViewById(R.id.hscrollview_style), TextView.class).get(1).performClick();
            Host.click(text, R.id.btn_setcolortext);
            Host.find(text.findViewById(R.id.hscrollview_color), ImageView.class).get(3).performClick();
            Host.click(text, R.id.btn_setpatterntext);
            Host.find(text.findViewById(R.id.hscrollview_pattern), ImageView.class).get(4).performClick();
            Host.click(text, R.id.btn_setcolortext);
            Host.click(text, R.id.btn_multicolorcolorselectADDTEXT);
            Host.click(text, R.id.btn_redbluecolorADDTEXT);
            Host.click(text, R.id.btn_confirm);
        });
        // The gradient picked last replaced the pattern
        assertFalse(shadowOf(textScreen).getResultIntent().getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        // The first text sticker's first TextView holds the text the editor drew from the text
        // screen's result.
        TextView sticker = Host.find(Host.find(stickerLayout, StickerTextView.class).get(0), TextView.class).get(0);
        assertEquals("Hi", sticker.getText().toString());
        assertTrue(sticker.getPaint().getShader() instanceof LinearGradient);
        assertEquals(Color.RED, sticker.getCurrentTextColor());
    }

    @Test
    public void theStickerPickersChoiceBecomesClipArt() throws Exception {
        Host.click(edit, R.id.btn_stickerNAVMENU);
        // Clicking grid position 3 is expected to give the second drawable of smileyCategory2,
        // which the editor turns into clip art.
        Host.runForResult(edit, smiley -> ((GridView) smiley.findViewById(R.id.grid_smiley)).performItemClick(null, 3, 3));
        ImageView clipArt = Host.find(Host.find(stickerLayout, ClipArt.class).get(0), ImageView.class).get(0);
        Bitmap expected = BitmapFactory.decodeResource(edit.getResources(), ResourceIds.smileyCategory2[1]);
        assertTrue(expected.sameAs(((BitmapDrawable) clipArt.getDrawable()).getBitmap()));
    }

    @Test
    public void confirmSavesThePictureThatTheCreationsGridThenLists() {
        Host.click(edit, R.id.btn_confirmNAVMENU);
        // The save happens only after the dialog's positive button, and the editor then starts the
        // final screen.
        Host.confirmDialog();
        Host.next(edit, FinalActivity.class);
        File[] saved = new File(Environment.getExternalStorageDirectory(), ResourceIds.ALBUM_FOLDER).listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture is as wide as the edit layout, and its middle pixel must be mostly
        // red, with red above 200 and green below 60.
        assertEquals(editLayout.getWidth(), picture.getWidth());
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

        // A grid opened directly must list the one saved picture from the album folder.
        Activity grid = Host.start(creations, new Intent());
        assertEquals(1, ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
