package bma.apps.studio.plane.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One photo in the editor. The original bitmap is the unfiltered photo that effects start from;
 * the current bitmap is the filtered one that is masked with the shape at shapeIndex.
 */
public class ShapeItem {

    private ImageView imageView;
    private int id;
    private Bitmap originalBitmap;
    private Bitmap currentBitmap;
    private Bitmap maskedBitmap;
    private int shapeIndex;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
    }

    public void setMaskedBitmap(Bitmap maskedBitmap) {
        this.maskedBitmap = maskedBitmap;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }
}
