package bma.apps.studio.plane.ShapeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import bma.apps.studio.plane.StickUtils.StickerView;

/**
 * A masked photo in the editor. The photo is the background of its image view, which the editor
 * swaps on a shape or effect change; its opacity is that background's alpha.
 */
public class ShapeView extends StickerView {

    private final ImageView imageView;

    public ShapeView(Context context, Bitmap bitmap, SeekBar opacitySeekBar, LinearLayout opacityLayout, LinearLayout navigationMenu,
                     LinearLayout shapeMenu, LinearLayout frameMenu, LinearLayout effectMenu) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeMenu, frameMenu, effectMenu);
        imageView = new ImageView(context);
        imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        setContent(imageView);
        // Photos are cropped square; each starts at half the screen's shorter side.
        int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 2;
        setCenteredSize(size, size);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void hideBorder() {
        setControlItemsHidden();
    }

    @Override
    protected int getOpacity() {
        return imageView.getBackground().getAlpha();
    }

    @Override
    protected void setOpacity(int alpha) {
        imageView.getBackground().setAlpha(alpha);
    }
}
