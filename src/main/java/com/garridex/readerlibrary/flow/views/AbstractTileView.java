/*
 * Base LinearLayout for flow tiles that draws a selection overlay on top of its children. The
 * model and image-loader methods are no-op hooks for subclasses. dispatchDraw draws the children,
 * then either hands the canvas to an installed DispatchDrawDecorator or tints the whole tile when
 * pressed. setPressed schedules a redraw so that the tint follows the press state.
 */
package com.garridex.readerlibrary.flow.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.flow.model.FlowTile;
import com.garridex.readerlibrary.flow.ui.DispatchDrawDecorator;
import com.garridex.readerlibrary.util.CachingImageLoader;

/**
 * Custom view for the flow tiles.
 * It provides an interface to {@link #setModel(FlowTile)}, {@link #getModel()}
 * and {@link #setImageLoader(CachingImageLoader)} methods which should be implemented
 * by derived classes.
 *
 */
public class AbstractTileView extends LinearLayout {

    /**
     * When null, dispatchDraw falls back to the built-in pressed tint.
     */
    private DispatchDrawDecorator mDispatchDrawDecorator;

    /**
     * Extended constructor for use in Android versions > 3.0.
     *
     * @param context
     *            the context in which the view is being instantiated.
     * @param attrs
     *            the attribute set for the view.
     * @param defStyle
     *            the default style.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbstractTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Basic constructor.
     *
     * @param context
     *            the context in which the view is being instantiated.
     * @param attrs
     *            the attribute set for the view.
     */
    public AbstractTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bare-bones constructor.
     *
     * @param context
     *            the context in which the view is being instantiated.
     */
    public AbstractTileView(Context context) {
        super(context);
    }

    /**
     * Sets the {@link com.garridex.readerlibrary.util.CachingImageLoader} to be used for loading the images.
     *
     * @param loader
     *            the ImageLoader to set.
     */
    public void setImageLoader(CachingImageLoader loader) {
    }

    /**
     * Sets the model for the view.
     *
     * @param newTile
     *            the new model to set.
     */
    public void setModel(FlowTile newTile) {
    }

    /**
     * Returns the view's model.
     *
     * @return the FlowTile model.
     */
    public FlowTile getModel() {
        // The base class returns null; a subclass has to override this for callers to get a model
        // back.
        return null;
    }

    /**
     * Sets the {@link DispatchDrawDecorator} that is responsible for drawing the
     * view's selection state.
     *
     * @param decorator
     *            the decorator to use, or null to draw the default pressed overlay.
     */
    public void setDispatchDrawDecorator(DispatchDrawDecorator decorator) {
        mDispatchDrawDecorator = decorator;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // postInvalidate queues a redraw and may be called from any thread, so the overlay appears
        // or clears on the next frame.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the decorator or tint lands on top of them.
        super.dispatchDraw(canvas);

        if (mDispatchDrawDecorator != null) {
            mDispatchDrawDecorator.dispatchDraw(this, canvas);
        } else {
            drawStateOverlay(canvas);
        }
    }

    private void drawStateOverlay(Canvas canvas) {
        if (isPressed()) {
            // SRC_ATOP tints only pixels already drawn, so transparent parts of the tile stay
            // clear.
            canvas.drawColor(getResources().getColor(R.color.arl__flow_pressed_state_overlay_color),
                            PorterDuff.Mode.SRC_ATOP);
        }
    }
}
