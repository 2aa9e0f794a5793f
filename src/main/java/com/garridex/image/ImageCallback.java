/*
 * Receives the outcome of an asynchronous image load-and-save from ImageManager.
 */
package com.garridex.image;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageCallback {

    public void onBitmapSuccess(Uri persistedImageUri, Bitmap bitmap);

    public void onBitmapFail();
}
