/*
 * Gives access to a two-level image cache: a bitmap LRU and a URI LRU in memory, backed by an
 * ImageCacheController on disk. getInstance creates the single instance, which fills the static
 * caches and the disk controller, so it must run before any other method. The getImageAs methods
 * answer from memory on a hit and otherwise start an AsyncTask that asks the disk controller and
 * fills the matching memory cache. getImage and putImageInMemory serve ImageLoader and key entries
 * by the hashed URI string, not by the url-plus-size keys the tasks use.
 */
package com.garridex.cache.api;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.garridex.cache.api.callbacks.ImageLoadedCallback;
import com.garridex.cache.api.callbacks.ImageURICallback;
import com.garridex.cache.api.tasks.ImageGetURITask;
import com.garridex.cache.api.tasks.ImageLoadTask;
import com.garridex.cache.types.CacheUtils;
import com.garridex.cache.types.ImageCacheController;
import com.garridex.cache.types.ImageParcel;
import com.garridex.util.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Local cache that has a memory based LRU and a disk based LRU and stores bitmaps across app sessions.
 * Uses the android support library's android.support.v4.util.LruCache.
 * 
 * 
 */
public class KoboImageCache {

    /**
     * The URI cache counts entries, not bytes, because it keeps LruCache's default weight of 1 per
     * entry.
     */
    private static final int URI_CACHE_SIZE = 100; // number of uris to hold, not
                                                   // critical
    private static LruCache<String, Bitmap> inMemoryLRUCache;
    private static LruCache<String, Uri> inMemoryUriCache;

    public static String contentProviderURIString = "com.garridex.cache.KoboImageCacheProvider";
    public static Uri CONTENT_PROVIDER_AUTHORITY = Uri
            .parse("content://" + contentProviderURIString);

    private static KoboImageCache instance = null;
    public final static String SELECT_URI = "selectURI";
    public final static String SELECT_BITMAP = "selectBitmap";


    private static ImageCacheController diskBasedLRUCache = null;
    

    /**
     * Getting singleton instance of KoboImageCache should be your first step
     * in using it. You can specify the size of the memory cache. Disk cache
     * size is set by the ImageCacheController.
     * @param cx Current Context
     * @param LocalMemoryCacheSize Maximum number of entries in the memory cache, or 0 to
     *            use half of the app's memory class in bytes.
     * @return Instance of KoboImageCache to start working with it.
     */
    public static synchronized KoboImageCache getInstance(Context cx, int LocalMemoryCacheSize) {

        // The size argument matters only on the first call; later calls return the existing
        // instance whatever size they pass.
        if (instance == null) {
            instance = new KoboImageCache(cx, LocalMemoryCacheSize);
        }

        return instance;
    }

    /**
     * Private constructor
     * @param cx Current context
     * @param LocalMemoryCacheSize
     * 
     */
    private KoboImageCache(Context cx, int LocalMemoryCacheSize) {
        // The disk cache is set up first. If its constructor throws IOException, the field stays
        // null, and downloadRawImage repeats the setup in that case.
        initLocalDiskCache(cx);
        
        // Zero selects a cache measured in bytes. Any other value makes the LRU count entries
        // instead, since the plain LruCache weighs each bitmap as 1.
        if (LocalMemoryCacheSize == 0){
            // determine a reasonable memory cache size based on available memory
            final int memClass = ((ActivityManager) cx
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();
    
            // Use 1/2 of the available memory for this memory cache.
            final int cacheSize = 1024 * 1024 * memClass / 2;
            
            // With a memory class of 64 the budget is 1024*1024*64/2 = 33,554,432 bytes. Each
            // bitmap weighs rowBytes times height, so 400 rows of 1,600 bytes count as 640,000.
            inMemoryLRUCache = new LruCache<String, Bitmap>(cacheSize) {
    
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
    
                    int bytes = bitmap.getRowBytes() * bitmap.getHeight();
    
                    return bytes;
                }
            };
        }else{
            //keep a cache with the passed in cache size.
            inMemoryLRUCache = new LruCache<String, Bitmap>(LocalMemoryCacheSize);
        }
        
        //This just holds on to the ids and keeps them accessible. 
        inMemoryUriCache = new LruCache<String, Uri>(URI_CACHE_SIZE);
    }
    
    
    private void initLocalDiskCache(Context cx) {

        try {
            diskBasedLRUCache = new ImageCacheController(cx);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * Fetches an image as a bitmap, first from memory, otherwise through
     * the disk cache controller.
     *
     * @param width
     * @param height
     * @param callback
     * @param context
     */

    public void getImageAsBitmap(Context context, String url, int width, int height, ImageLoadedCallback callback) {
        // Defaults persist to true.
        getImageAsBitmap(context, url, width, height, true, callback);
        return;
    }

    public void getImageAsBitmap(Context context, String url, int width, int height,
            boolean persist, ImageLoadedCallback callback) {
        // The key is the hashed url followed by the width and height digits, for example hash +
        // "200" + "300" for 200x300. ImageLoadTask stores its result under the same key.
        Bitmap bitmap = inMemoryLRUCache.get(Utils.getHashedKey(url) + width + height);
        if (bitmap != null) {
            // A hit calls back synchronously on the caller's thread. A miss calls back later on
            // the main thread from the task's onPostExecute.
            callback.onImageLoaded(bitmap);
        } else {
            ImageLoadTask imgL = new ImageLoadTask(callback, url, width, height, inMemoryLRUCache, diskBasedLRUCache, persist);
            imgL.execute();
        }
    }

    /***
     * Fetches an image as a proxied URI from the local content provider, first checking memory and then
     * falling back to the disk cache controller.
     *
     * @param width
     * @param height
     * @param callback
     * @param context
     */
    public void getImageAsURI(Context context, String url, int width, int height,
            ImageURICallback callback) {
        getImageAsURI(context, url, width, height, true, callback);
        
        return;
    }
    
    public void getImageAsURI(Context context, String url, int width, int height,
            boolean persist, ImageURICallback callback) {
        // URI hits come from the separate URI cache with the same key scheme, so a cached bitmap
        // does not answer a URI request.
        Uri imageUri = inMemoryUriCache.get(Utils.getHashedKey(url) + width + height);
        if (imageUri != null) {
            callback.onImageLoaded(imageUri);
        } else {
            ImageGetURITask imgU = new ImageGetURITask(callback, url, width, height, inMemoryUriCache, diskBasedLRUCache, persist);
            imgU.execute();
        }
    }

    public Uri addBitmapToCache(Context cx, Bitmap bitmap) {
        // Uses toPermanent true. The returned Uri comes straight from the disk controller and is
        // added to neither memory cache.
        return diskBasedLRUCache.getURIForBitmap(bitmap, true);
    }
    
    public Uri addBitmapToCache(Context cx, Bitmap bitmap, boolean toPermanent) {
        return diskBasedLRUCache.getURIForBitmap(bitmap, toPermanent);
    }
    
    public void getImage(ImageParcel parcel) {
        // Passes the static instance, so getInstance must have run first.
        ImageLoader.INSTANCE.getImage(instance, parcel);
    }

    public Bitmap getImageFromMemory(Uri uri) {
        Bitmap toReturn = null;
        
        if (uri != null){
            // Keyed by the hashed URI string alone, with no size suffix, to match
            // putImageInMemory. These entries share the byte or count budget with the
            // url-plus-size entries.
            toReturn = inMemoryLRUCache.get(Utils.getHashedKey(uri
                .toString()));
        }
        
        return toReturn;
    }

    /*
     * Put a bitmap in the memory cache
     * 
     * @param uri
     * 
     * @param bitmap
     */
    public void putImageInMemory(Uri uri, Bitmap bitmap) {
        inMemoryLRUCache.put(Utils.getHashedKey(uri.toString()), bitmap);
    }

    /***
     * Downloads the image through the disk cache controller if a network
     * connection is available.
     * 
     * @param remoteURL
     *            URL of image location
     * @return the downloaded image.
     * @throws ClientProtocolException
     *             If no network is available or the image could not be downloaded
     * @throws IOException
     *             If the image could not be saved.
     */
    public Bitmap downloadRawImage(Context cx, String remoteURL) throws ClientProtocolException, IOException {
        Bitmap toReturn = null;
        
        // When there is no connectivity, a bare ClientProtocolException is thrown rather than null
        // returned.
        if (CacheUtils.isNetworkAvailable((ConnectivityManager) cx
				.getSystemService(Context.CONNECTIVITY_SERVICE))) {
            if (diskBasedLRUCache == null) {
                initLocalDiskCache(cx);
            }
            
            toReturn = diskBasedLRUCache.downloadImage(remoteURL);
        } else {
            throw new ClientProtocolException();
        }
        
        return toReturn;
    }

    /***
     * Deletes an item from the memory and disk cache.
     * @param Url key of the image to remove.
     * @returns true if file deleted
     */
    public boolean delete(String Url) {
        
        // Memory keys start with the hashed url, followed by the size digits or by nothing.
        final String hashedUrl = Utils.getHashedKey(Url);
        for (String key : inMemoryLRUCache.snapshot().keySet()) {
            if (key.startsWith(hashedUrl)) {
                inMemoryLRUCache.remove(key);
            }
        }
        // The boolean reflects only the disk removal.
        return diskBasedLRUCache.remove(Url);
    }

    /***
     * Purges the memory cache.
     */
    public void evictAllFromMemory() {
        
        inMemoryLRUCache.evictAll();
        return;
    }
    
    /***
     * Trims the memory cache
     */
    public void trimMemoryCache(float percentOfMaxSize) {
        // For example, 0.5 on a 33,554,432-byte cache trims it to 16,777,216. Values of 1 or more
        // remove nothing, and 0 empties it. maxSize itself stays unchanged, so later puts can grow
        // the cache again.
        int size = (int)(inMemoryLRUCache.maxSize() * percentOfMaxSize);
        inMemoryLRUCache.trimToSize(size);
        return;
        
    }
}
