/*
 * Single callback that ParallaxImageView invokes when a slide animation ends.
 */
package com.garridex.setupwizard.views.listeners;

public interface ParallaxListener {
    public void onParallaxEnd();
}
