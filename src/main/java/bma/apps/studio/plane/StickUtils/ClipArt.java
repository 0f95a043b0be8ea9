/*
 * Wraps a drawable in an image view as the content of a draggable editor item, sized to the
 * drawable and centered in the parent. It maps the base class's 0 to 255 opacity onto the image
 * alpha, so the shared opacity bar reads and sets it.
 */
package bma.apps.studio.plane.StickUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * A sticker image. Its opacity is the image's alpha.
 */
public class ClipArt extends StickerView {

    private final ImageView imageView;

    /**
     * The navigation menu comes before the opacity layout here, and the constructor swaps them
     * back for the base class.
     */
    public ClipArt(Context context, Drawable drawable, SeekBar opacitySeekBar, LinearLayout navigationMenu, LinearLayout opacityLayout,
                   LinearLayout shapeMenu, LinearLayout frameMenu, LinearLayout effectMenu) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeMenu, frameMenu, effectMenu);
        imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        setContent(imageView);
        // WRAP_CONTENT as both sizes keeps the item at the drawable's own dimensions.
        setCenteredSize(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public void hideControls() {
        setControlItemsHidden();
    }

    @Override
    protected int getOpacity() {
        return imageView.getImageAlpha();
    }

    @Override
    protected void setOpacity(int alpha) {
        imageView.setImageAlpha(alpha);
    }
}
