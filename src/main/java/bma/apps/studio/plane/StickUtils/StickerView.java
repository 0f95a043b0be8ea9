package bma.apps.studio.plane.StickUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * An item of the editor that is dragged to move it. A tap still reaches its click listener, and
 * afterwards the item shows its border and its opacity control, because the editor's listeners
 * hide the controls of every item first. Touching an item hands the shared opacity bar to it; its
 * opacity control opens the bar in place of the menus.
 */
public abstract class StickerView extends FrameLayout {

    private final SeekBar opacitySeekBar;
    private final LinearLayout opacityLayout;
    private final LinearLayout[] menus;
    private final TextView opacityButton;
    private final GradientDrawable border = new GradientDrawable();
    private final int touchSlop;
    private float lastX, lastY;
    private boolean moved;

    protected StickerView(Context context, SeekBar opacitySeekBar, LinearLayout opacityLayout, LinearLayout... menus) {
        super(context);
        this.opacitySeekBar = opacitySeekBar;
        this.opacityLayout = opacityLayout;
        this.menus = menus;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        border.setStroke(4, Color.parseColor("#2196F3"));
        setPadding(4, 4, 4, 4);

        opacityButton = new TextView(context);
        opacityButton.setText("Opacity");
        opacityButton.setTextColor(Color.WHITE);
        opacityButton.setBackgroundColor(Color.parseColor("#2196F3"));
        opacityButton.setPadding(8, 4, 8, 4);
        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout menu : StickerView.this.menus) {
                    menu.setVisibility(View.GONE);
                }
                StickerView.this.opacityLayout.setVisibility(View.VISIBLE);
            }
        });
        addView(opacityButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setControlItemsHidden();
    }

    /**
     * The content goes below the opacity control.
     */
    protected void setContent(View content) {
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Size in pixels, centered in the parent RelativeLayout; callers that pass their own layout
     * params override it.
     */
    protected void setCenteredSize(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    /**
     * Opacity from 0 (clear) to 255 (opaque), as the seek bar gives it.
     */
    protected abstract int getOpacity();

    protected abstract void setOpacity(int alpha);

    public void setControlItemsHidden() {
        setBackground(null);
        opacityButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                if (moved || Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                showControls();
                break;
        }
        return true;
    }

    private void showControls() {
        setBackground(border);
        opacityButton.setVisibility(View.VISIBLE);
        // The listener is set before the progress, so the change reaches this item and no other.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        opacitySeekBar.setProgress(getOpacity());
    }
}
