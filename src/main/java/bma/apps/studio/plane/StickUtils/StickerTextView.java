package bma.apps.studio.plane.StickUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bma.apps.studio.plane.utils.ColorRegistry;
import bma.apps.studio.plane.utils.ShapeRegistry;

/**
 * A text sticker, painted as the text screen's preview is: a flat color, a tiled pattern or a
 * gradient. Its opacity is the text's alpha.
 */
public class StickerTextView extends StickerView {

    private final TextView textView;

    public StickerTextView(Context context, SeekBar opacitySeekBar, LinearLayout opacityLayout, LinearLayout navigationMenu,
                           LinearLayout shapeMenu, LinearLayout frameMenu, LinearLayout effectMenu) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeMenu, frameMenu, effectMenu);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(40);
        textView.setTextColor(Color.BLACK);
        setContent(textView);
    }

    public void settext(String text) {
        textView.setText(text);
    }

    /**
     * 0 means no swatch was tapped on the text screen, whose preview then stays black, so the
     * text stays black too.
     */
    public void settextcolor(int color) {
        if (color != 0) {
            textView.setTextColor(color);
        }
    }

    public void settypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * Tiles pattern patternIndex of ShapeRegistry.patterns over the glyphs; a false flag leaves
     * the paint as it is.
     */
    public void setshader(int patternIndex, boolean enabled) {
        if (enabled) {
            textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(),
                    ShapeRegistry.patterns.get(patternIndex).getResourceId()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    /**
     * Paints gradient slot gradientIndex as the text screen does. It runs after setshader, so a
     * gradient wins over a pattern, as on the preview; a false flag leaves the paint as it is.
     */
    public void setColorCombinationShaderAddText(int gradientIndex, boolean enabled) {
        if (enabled) {
            Shader gradient = new LinearGradient(0, 0, 0, 150, ColorRegistry.getGradient(gradientIndex), null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            gradient.setLocalMatrix(matrix);
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, textView.getPaint());
            textView.getPaint().setShader(gradient);
        }
    }

    @Override
    protected int getOpacity() {
        return Math.round(textView.getAlpha() * 255);
    }

    @Override
    protected void setOpacity(int alpha) {
        textView.setAlpha(alpha / 255f);
    }
}
