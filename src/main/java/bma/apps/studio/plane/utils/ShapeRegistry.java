package bma.apps.studio.plane.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import bma.apps.studio.plane.ShapeUtils.ShapeItem;
import bma.apps.studio.plane.ShapeUtils.ShapePattern;

/**
 * Static state shared by the editor screens: the shapes of the open editor, the captured picture
 * for FinalActivity, the fonts and the text patterns.
 */
public class ShapeRegistry {

    public static List<ShapeItem> shapeItems = new ArrayList<>();
    public static Bitmap finalBitmap;

    /**
     * Font files under assets/style/. The text screen picks from styleNames and the editor loads
     * the same index from fontFiles, so both name one array.
     */
    public static String[] fontFiles = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};
    public static String[] styleNames = fontFiles;

    public static List<ShapePattern> patterns = new ArrayList<>();

    /**
     * Draws the shape layer and then the sticker layer, which lies over it at the same bounds,
     * into one bitmap of the shape layer's size.
     */
    public static Bitmap captureLayouts(RelativeLayout editLayout, RelativeLayout stickerLayout) {
        Bitmap bitmap = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);
        stickerLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a drawable sub-sampled by the largest power of two that keeps it at least
     * reqWidth by reqHeight.
     */
    public static Bitmap loadScaledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
