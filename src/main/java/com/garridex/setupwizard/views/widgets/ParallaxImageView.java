/*
 * An ImageView that slides itself horizontally in steps of 275 pixels (137.5 × 2) by animating
 * translationX from the current getX() over 1050 ms with deceleration. parallaxNext and
 * ParallaxForce share one animator field, so a forward request is ignored while either is running.
 * parallaxPrev has its own animator and can overlap them. Each animation reports its end to the
 * caller's ParallaxListener through the inner ObjectAnimatorListener.
 */
package com.garridex.setupwizard.views.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.garridex.setupwizard.views.listeners.ParallaxListener;

public class ParallaxImageView extends ImageView {
    private ObjectAnimator objectAnimatorPrev;
    private ObjectAnimator objectAnimatorNext;

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxImageView(Context context) {
        super(context);
    }

    public void parallaxPrev(final ParallaxListener parallaxListener) {
        if (objectAnimatorPrev == null || !objectAnimatorPrev.isRunning()){
            float distance = 0.0f;
            // Moves back one step but not past 0: from -600 the target is -325, while from -200
            // the sum 75 is not below 0, so the target stays 0.
            if(getX() + (137.5f * 2f) < 0.0f) {
                distance = getX() + (137.5f * 2f);
            }

            objectAnimatorPrev = ObjectAnimator.ofFloat(this, "translationX",	getX(), distance);
            objectAnimatorPrev.setDuration(1050);
            objectAnimatorPrev.setInterpolator(new DecelerateInterpolator());
            objectAnimatorPrev.addListener(new ObjectAnimatorListener(parallaxListener));
            objectAnimatorPrev.start();
        }
    }

    /**
     * Moves one step further left, for example from -275 to -550.
     */
    public void parallaxNext(final ParallaxListener parallaxListener) {
        if(objectAnimatorNext == null || !objectAnimatorNext.isRunning()){
            objectAnimatorNext = ObjectAnimator.ofFloat(this,"translationX", getX(),getX() - (137.5f * 2f));
            objectAnimatorNext.setInterpolator(new DecelerateInterpolator());
            objectAnimatorNext.setDuration(1050);
            objectAnimatorNext.addListener(new ObjectAnimatorListener(parallaxListener));
            objectAnimatorNext.start();
        }
    }

    /**
     * Moves times steps in the same 1050 ms: times 3 from 0 targets -825, times 0 leaves the view
     * in place, and a negative value moves it right.
     */
    public void ParallaxForce(int times, final ParallaxListener parallaxListener) {
        if(objectAnimatorNext == null || !objectAnimatorNext.isRunning()){
            objectAnimatorNext = ObjectAnimator.ofFloat(this,"translationX", getX(),getX() - (137.5f * 2f * times));
            objectAnimatorNext.setInterpolator(new DecelerateInterpolator());
            objectAnimatorNext.setDuration(1050);
            objectAnimatorNext.addListener(new ObjectAnimatorListener(parallaxListener));
            objectAnimatorNext.start();
        }
    }

    /**
     * Forwards only the end event; Animator also ends a cancelled animation, so the listener fires
     * on cancel too.
     */
    private final class ObjectAnimatorListener implements Animator.AnimatorListener {

        private final ParallaxListener parallaxListener;

        private ObjectAnimatorListener(ParallaxListener parallaxListener) {
            this.parallaxListener = parallaxListener;

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The listener is called without a check, so callers must pass a non-null one.
            parallaxListener.onParallaxEnd();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }
}
