/*
 * Receives the loaded bitmap, or the url that could not be loaded.
 */
package com.garridex.cache.api.callbacks;

import android.graphics.Bitmap;

public interface ImageLoadedCallback {
    
    public void onImageLoaded(Bitmap result);
    public void onImageFailed(String loc);

}
