/*
 * Fetches a bitmap for a url off the main thread through the disk cache controller. When it
 * finishes, it puts the bitmap in the shared bitmap LRU under the hashed-url-plus-size key and
 * then calls back. It follows the same steps as ImageGetURITask, but yields a Bitmap instead of a
 * URI.
 */
package com.garridex.cache.api.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.garridex.cache.api.callbacks.ImageLoadedCallback;
import com.garridex.cache.types.ImageCacheController;
import com.garridex.util.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    
    private ImageLoadedCallback _callback;
    private String _url;
    private int _width = 0;
    private int _height = 0;
    private LruCache<String, Bitmap> _imMemoryCache;
    private ImageCacheController _diskBasedLRUCache = null;
    private boolean shouldPersist = false;
    
    public ImageLoadTask(ImageLoadedCallback callback, String url, int width,
            int height, LruCache<String, Bitmap> lru, ImageCacheController diskBasedLRUCache, boolean bPersist) {
        _callback = callback;
        _url = url;
        _width = width;
        _height = height;
        _imMemoryCache = lru;
        _diskBasedLRUCache = diskBasedLRUCache;
        shouldPersist = bPersist;
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
        return getImageFromLocalDiskCache();
    }
    
    private Bitmap getImageFromLocalDiskCache() {
        Bitmap bitmap = null;
        try {
            
            // A non-positive dimension sends 0 for both, so 0x150 becomes 0x0, while the memory
            // key below keeps the original values.
            if (_width > 0 && _height > 0) {
                bitmap = _diskBasedLRUCache.getImage(_url, _width, _height, shouldPersist);
            } else {
                bitmap = _diskBasedLRUCache.getImage(_url, 0, 0, shouldPersist);
            }
        } catch (ClientProtocolException ex) {
            // don't do anything.
        } catch (IOException ex) {
            // don't do anything.
        }
        
        // A ClientProtocolException or IOException leaves bitmap null, which becomes an
        // onImageFailed call.
        return bitmap;
    }
    
    /**
     * The cache write comes before the callback, so a request for the same url and size made from
     * onImageLoaded is answered from memory.
     */
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            // Put bitmap in memory cache
            _imMemoryCache.put(
                    Utils.getHashedKey(_url) + _width + _height, bitmap);
            _callback.onImageLoaded(bitmap);
        } else {
            _callback.onImageFailed(_url);
        }
    }
}
