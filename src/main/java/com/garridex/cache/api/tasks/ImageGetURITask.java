/*
 * Resolves an image url to a local URI off the main thread through the disk cache controller. When
 * it finishes, it stores the URI in the shared URI memory cache and reports to the callback. The
 * caller supplies the parts of the memory key and runs the task once with execute().
 */
package com.garridex.cache.api.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.garridex.cache.api.callbacks.ImageURICallback;
import com.garridex.cache.types.ImageCacheController;
import com.garridex.util.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ImageGetURITask extends AsyncTask<Void, Void, Uri> {
    
    private ImageURICallback _callback;
    private String _url;
    private int _width = 0;
    private int _height = 0;
    private LruCache<String, Uri> _imMemoryCache;
    private ImageCacheController _diskBasedLRUCache = null;
    private boolean shouldPersist = false;
    
    public ImageGetURITask(ImageURICallback callback, String url, int width,
            int height, LruCache<String, Uri> lru, ImageCacheController diskBasedLRUCache, boolean bPersist) {
        _callback = callback;
        _url = url;
        _width = width;
        _height = height;
        _imMemoryCache = lru;
        _diskBasedLRUCache = diskBasedLRUCache;
        shouldPersist = bPersist;
    }
    
    @Override
    protected Uri doInBackground(Void... params) {
        return getImageFromLocalDiskCache();
    }
    
    private Uri getImageFromLocalDiskCache() {
        Uri uri = null;
        try {
            
            // A non-positive dimension sends 0 for both, so 300x0 becomes 0x0. The memory key
            // below still uses the original 300 and 0.
            if (_width > 0 && _height > 0) {
                uri = _diskBasedLRUCache.getImageUri(_url, _width, _height, shouldPersist);
            } else {
                uri = _diskBasedLRUCache.getImageUri(_url, 0, 0, shouldPersist);
            }
        } catch (ClientProtocolException ex) {
            // don't do anything.
        } catch (IOException ex) {
            // don't do anything.
        }
        
        // Network and I/O errors leave uri null, which onPostExecute reports through
        // onImageFailed.
        return uri;
    }
    
    /**
     * Runs on the main thread, so the cache write and the callback both happen there, in that
     * order.
     */
    protected void onPostExecute(Uri uri) {
        if (uri != null) {
            // Put uri in memory cache
            _imMemoryCache.put(
                    Utils.getHashedKey(_url) + _width + _height, uri);
            _callback.onImageLoaded(uri);
        } else {
            _callback.onImageFailed(_url);
        }
    }
}
