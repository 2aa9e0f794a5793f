/*
 * Loads images by URL with Picasso and saves them as PNG files through ImagePersist. The blocking
 * variants use Picasso's get(), so they must run off the main thread; they return the bitmap or
 * the saved file's Uri. The callback variant loads into a Target and reports through
 * ImageCallback.
 */
package com.garridex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageManager {

    /**
     * Picasso keeps only a weak reference to a Target, so each pending target is held here by its
     * url until its callback runs. A later load of the same url replaces an earlier equal target
     * in Picasso, and here too.
     */
    private static final Map<String, Target> sPendingTargets = new HashMap<String, Target>();

    public static Bitmap getBitmap(Context context, String url) throws IOException {
        return Picasso.with(context).load(url).get();
    }

    
    /**
     * The Uri is null if saving fails, because persistBitmap catches its own errors.
     */
    public static Uri getBitmapAndPersist(Context context, String url) throws IOException {
        Bitmap bitmap = Picasso.with(context).load(url).get();
        return ImagePersist.persistBitmap(context, bitmap);
    }

    
    public static void getBitmapAndPersist(final Context context, final String url,
            final ImageCallback callback) {
        
        ImageTarget imageTarget = new ImageTarget(url) {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                sPendingTargets.remove(url);
                Uri persistedImageUri = null;
                
                //Persist image only if it is
                //1. downloaded from network
                //or 2. loaded from disk and persistable
                if ((from == Picasso.LoadedFrom.NETWORK) ||
                        ((from == Picasso.LoadedFrom.DISK) && (ImagePersist.isPersistable(context, url)))) {
                    persistedImageUri = ImagePersist.persistBitmap(context, bitmap);
                }
                
                // A load that was not saved is reported as a failure even though a bitmap was
                // loaded.
                if (persistedImageUri != null) {
                    callback.onBitmapSuccess(persistedImageUri, bitmap);
                } else {
                    callback.onBitmapFail();
                }
            }
            
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                sPendingTargets.remove(url);
                callback.onBitmapFail();
            }
        };
        
        sPendingTargets.put(url, imageTarget);
        Picasso.with(context).load(url).into(imageTarget);
    }

    public static Uri persistBitmap(Context context, Bitmap bitmap) {
        return ImagePersist.persistBitmap(context, bitmap);
    }

    private abstract static class ImageTarget implements Target {

        private String mUrl;
        
        public ImageTarget(String url) {
            mUrl = url;
        }


        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public int hashCode() {
            // Hash and equality depend only on the URL.
            return mUrl.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o == this || (o instanceof ImageTarget && o.hashCode() == this.hashCode());
        }
    }
}
