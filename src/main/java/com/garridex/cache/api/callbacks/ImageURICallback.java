/*
 * Receives the resolved image URI, or the url that could not be resolved.
 */
package com.garridex.cache.api.callbacks;

import android.net.Uri;

public interface ImageURICallback {
    
    public void onImageLoaded(Uri result);
    public void onImageFailed(String loc);

}
