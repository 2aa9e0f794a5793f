/*
 * Fetches images over HTTP, resizes them and stores the results in a DiskLruCache, returning
 * either the bitmap or a file URI to the cached copy. Each public lookup builds a cache key from
 * the hashed URL followed by the requested dimensions, tries the cache first and downloads only on
 * a miss. DiskLruCache then hashes that composite key again to name the file. Full decodes
 * download through an HttpClient; height-only scaling downloads through an HttpURLConnection
 * stream. Both return null when the network is unavailable or the request fails. A persist flag
 * selects the permanent directory instead of the temporary, size-bounded one.
 */
package com.garridex.cache.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.garridex.providers.HTTPClientFactory;
import com.garridex.util.FileUtils;
import com.garridex.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * This version of the Image Controller uses a Disk Cache to store
 * the downloaded images.
 *
 */
public class ImageCacheController{
	/**
	 * Null when openCache found the directories unusable; lookups then miss, nothing is stored,
	 * and images are only downloaded.
	 */
	private DiskLruCache dlc;
    /**
     * Checked before each download, so an offline device gets null instead of a request attempt.
     */
    private ConnectivityManager cm;
    private Context cx;
    private HttpClient hc;
	private static final String TAG = "ImageCacheLRU";

    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 128; // 128Mb

    public ImageCacheController(Context cx) throws IOException{

        this.cx = cx;
        dlc = DiskLruCache.openCache(cx, DISK_CACHE_SIZE);
        hc = HTTPClientFactory.createHttpClient(60000, 60000);		// 1 min
        cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public Bitmap getImage(String url, int width, int height) throws ClientProtocolException, IOException{
        return getImage(url, width, height, false);
    }

    public Bitmap getImage(Uri uri){
        return null;
    }

    /**
     * Get an image with the specified width and height.
     */
    public Bitmap getImage(String url, int width, int height, boolean persist) throws ClientProtocolException, IOException{
        Bitmap bmp = null;
    	// Width and height are appended without a separator, so 12 by 34 and 123 by 4 produce the
    	// same key suffix 1234.
    	String scaledKey = Utils.getHashedKey(url) + width + height;
        bmp = getBitmapFromCache(scaledKey, persist);
        if(bmp == null){
            // On a miss the image is downloaded and stored; the result is null if the network is
            // down or decoding fails.
            bmp = downloadAndPutBitmapInCache(url, width, height, persist);
        }
        return bmp;
    }


    public Bitmap getImageScaledToHeight(String url, int height) throws ClientProtocolException, IOException{
        Bitmap bmp = null;
        // Only the height is appended, matching the key downloadAndPutBitmapScaledToHeightInCache
        // stores under; this lookup always uses the temporary directory.
        String scaledKey = Utils.getHashedKey(url) + height;
        bmp = getBitmapFromCache(scaledKey, false);
        if(bmp == null){
            Log.v(TAG, "Downloading:"+url);
            bmp = downloadAndPutBitmapScaledToHeightInCache(url, height);
        }
        else{
            Log.v(TAG, "Retrieved from cache:"+url);
        }
        return bmp;
    }


    /**
     * Get the uri of the cached image with the specified width and height.
     * The persist flag indicates whether the requested image is to be retrieved
     * from the storage that may be periodically wiped by the system (i.e. the cache folder),
     * or from the more permanent storage
     */
    public Uri getImageUri(String url, int width, int height, boolean fromPermanentStorage) throws ClientProtocolException, IOException{
		Uri imgUri = null;
    	String scaledKey = Utils.getHashedKey(url) + width + height;
    	imgUri = getUriFromCache(scaledKey, fromPermanentStorage);
    	if(imgUri == null)
    	{
    		// On a miss the image is downloaded and stored, then the URI is read back from the
    		// cache, so null comes back if the download or the write failed.
    		imgUri = generateUriPath(url, width, height, fromPermanentStorage);
    	}
    	return imgUri;
    }

    


    /**
     * Download an original image from the specified url, scale it to the given height
     * and store it in the cache.
     */
    private Bitmap downloadAndPutBitmapScaledToHeightInCache(String url, int height)
            throws ClientProtocolException, IOException {

        InputStream stream = null;
        // Every call writes to this same fixed file name in the app's internal cache directory.
        String fileNameOnly = "tempfileimg";
        File tempFile;
        try {
            stream = downloadImageAsStream(url);
            if (stream == null) {
                return null;
            }
            // First save the stream to file
            tempFile = new File(cx.getCacheDir(), fileNameOnly + ".temp");
            // The stream is saved to disk so it can be read twice: once for the bounds and once
            // for the sampled decode.
            FileUtils.writeAll(stream, tempFile);
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve image", e);
            return null;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        // Get image size
        InputStream inputStream1 = new FileInputStream(tempFile);
        Options opts = new Options();
        try {
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // check below rejects sizes under 1, which covers data that could not be measured.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream1, null, opts);
        } finally {
            inputStream1.close();
        }
        int w = opts.outWidth;
        int h = opts.outHeight;

        if (h < 1 || w < 1) {
            Log.e(TAG, "Width or Height of image is 0");
            return null;
        }

        // Set inSampleSize
        InputStream inputStream2 = new FileInputStream(tempFile);
        Bitmap b = null;
        try {
            opts = new Options();
            // For a 600 by 900 image and a target of 300, the ratio is 3; the decoder treats this
            // hint as a power of two, so the decode comes out at 300 by 450. The height must be
            // positive, since zero makes this division throw ArithmeticException.
            int heightRatio = h / height;
            opts.inSampleSize = heightRatio;
            b = BitmapFactory.decodeStream(inputStream2, null, opts);
        } finally {
            // Close streams
            inputStream1.close();
            inputStream2.close();
        }
        tempFile.delete();

        if (b == null) {
            return null;
        } else {
            // Set width and height
            float[] values = new float[9];
            Matrix m = new Matrix();

            RectF r1 = new RectF(0, 0, b.getWidth(), b.getHeight());
            // The matrix fits the decoded bitmap into the original width divided by the full
            // height ratio, and values[0] becomes the horizontal scale. In the example, 300 by 450
            // is fitted into 200 by 300, so values[0] is about 0.667 and b2 is 200 by 300 with the
            // aspect ratio kept.
            float scaleFactor = (float) h / (float) height;
            if (scaleFactor != 0) {
                RectF r2 = new RectF(0, 0, w / scaleFactor, height);
                m.setRectToRect(r1, r2, ScaleToFit.CENTER);
                m.getValues(values);
            }
            
            Bitmap b2 = Bitmap.createScaledBitmap(b, (int) ((float) b.getWidth() * values[0]),
                    height, true);
            // The source is recycled only when sameAs reports a difference, so it is kept when
            // createScaledBitmap returned an identical bitmap.
            if(!b2.sameAs(b))
            {
            	b.recycle();
            }
            // Stored in the temporary directory under the same hashed-URL-plus-height key that
            // getImageScaledToHeight looks up.
            if (dlc != null) {
                dlc.put(Utils.getHashedKey(url)+height, b2);
            }
            return b2;
        }
    }


    /**
     * Download an original image from the specified url and store it in the cache.
     */
    private Bitmap downloadAndPutBitmapInCache(String url, int width, int height, boolean shouldPersist)
            throws ClientProtocolException, IOException {

        Bitmap origbmp = downloadImage(url);
        
        if (origbmp != null) {
            // Requested dimensions act as upper bounds: the image is never enlarged, and each side
            // is clamped separately, so the aspect ratio is not kept. A 600 by 900 image requested
            // at 300 by 300 is stored at 300 by 300.
            int widthToSet = origbmp.getWidth();
            int heightToSet = origbmp.getHeight();
            
            if (widthToSet > width) {
                widthToSet = width;
            }

            if (heightToSet > height) {
                heightToSet = height;
            }

		    if (widthToSet > 0 && heightToSet > 0) {
		    	origbmp = scaleLocalImage(origbmp, widthToSet, heightToSet);
		    	// The key uses the clamped size, so it equals getImage's lookup key only when the
		    	// image is at least as large as requested on both sides; a 200 by 900 image
		    	// requested at 300 by 300 is stored under the suffix 200300.
		    	if (dlc != null) {
		    		dlc.put(Utils.getHashedKey(url) + widthToSet + heightToSet, origbmp, shouldPersist);
		    	}
            } else {
            	// Reached when a requested side is zero or negative; the unscaled image is stored
            	// under the requested-size key.
            	if (dlc != null) {
            		dlc.put(Utils.getHashedKey(url) + width + height, origbmp, shouldPersist);
            	}
            }
        }
        return origbmp;
    }

    /**
     * Download an image from the specified url and generate an Uri path to the image.
     * The image is stored in the cache with width and height.
     */
    private Uri generateUriPath(String url, int width, int height, boolean shouldPersist)
            throws ClientProtocolException, IOException {
        Uri imgUri = null;
        int cacheWidth = width;
        int cacheHeight = height;
        Bitmap origbmp = downloadImage(url);

        if (origbmp != null) {

            if (cacheWidth > origbmp.getWidth()) {
                cacheWidth = origbmp.getWidth();
            }

            if (cacheHeight > origbmp.getHeight()) {
                cacheHeight = origbmp.getHeight();
            }
        }

        // Clamped as in downloadAndPutBitmapInCache. When the download failed, the key keeps the
        // requested size and the cache is still queried, so a file from an earlier write can be
        // returned.
        String key = Utils.getHashedKey(url) + cacheWidth + cacheHeight;
        if (cacheWidth > 0 && cacheHeight > 0 && origbmp != null) {
            Bitmap bm = scaleLocalImage(origbmp, cacheWidth, cacheHeight);
            if (dlc != null) {
                dlc.put(key, bm, shouldPersist);
            }
            imgUri = getUriFromCache(key, shouldPersist);
        } else {
            if (origbmp != null && dlc != null) {
                dlc.put(key, origbmp, shouldPersist);
            }
            imgUri = getUriFromCache(key, shouldPersist);
        }
        return imgUri;
    }



    public Bitmap downloadImage(String theURL) throws ClientProtocolException, IOException{

        Bitmap resultImage = null;

        if (CacheUtils.isNetworkAvailable(cm)) {

            HttpGet get = new HttpGet(theURL);

            try {
                // Any failure, including the HttpResponseException thrown for a non-200 status, is
                // caught and logged below, so this method returns null instead of throwing.
                HttpResponse hr = hc.execute(get);

                StatusLine hs = hr.getStatusLine();

                if (hs.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity ent = hr.getEntity();
                    try {
                        InputStream content = ent.getContent();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8 * 1024];
                        int read = -1;
                        
                        // The whole body is buffered in memory before decoding.
                        while ((read = content.read(buffer)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                        byte[] ba = bos.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // These options let the system purge the pixels under memory pressure and
                        // decode them again from the kept byte array.
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        resultImage = BitmapFactory.decodeByteArray(ba, 0, ba.length, options);

                    } finally {
                        // Releases the entity's content even when reading or decoding fails.
                        ent.consumeContent();
                    }
                } else {
                    throw new HttpResponseException(hs.getStatusCode(), hs.getReasonPhrase());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error", e);
            }

        }

        return resultImage;
    }



    public InputStream downloadImageAsStream(String imageURL)
            throws ClientProtocolException, IOException, HttpResponseException {

        InputStream is = null;

        if (CacheUtils.isNetworkAvailable(cm)) {
            URL url = new URL(imageURL);
            // The caller owns the returned stream and must close it. Null means no network, a
            // non-200 status or a connection error, all of which are logged rather than thrown.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            try {
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpStatus.SC_OK) {
                    is = urlConnection.getInputStream();
                } else {
                    throw new HttpResponseException(responseCode, urlConnection.getResponseMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
        return is;
    }


    public Bitmap getBitmapFromCache(String theKey, boolean fromPermanentCache) throws IOException{
        return dlc == null ? null : dlc.get(theKey, fromPermanentCache);
    }
    
    private Uri getUriFromCache(String theKey, boolean persist) throws IOException{
    	return dlc == null ? null : dlc.getURI(theKey, persist);
    }
    
    /**
     * Scales to exactly the given size without filtering and recycles the source when the result
     * differs from it, so callers must not use the passed bitmap afterwards.
     */
    private static Bitmap scaleLocalImage(Bitmap origbmp, int width, int height) throws ClientProtocolException, IOException{
        Bitmap scaleddBmp = null;
        scaleddBmp = Bitmap.createScaledBitmap(origbmp, width, height, false);
        if(!scaleddBmp.sameAs(origbmp))
        {
        	origbmp.recycle();
        }
        return scaleddBmp;

    }

    /**
     * Returns the Image URI for the Specified Bitmap
     */
    public Uri getURIForBitmap(final Bitmap bitmap, final boolean persist)
    {
    	// A fresh GUID makes every call write a new cache file rather than reuse an earlier one;
    	// an IOException from the lookup yields null.
    	final String theId = Utils.newGUID();
    	final String theKey = Utils.getHashedKey(theId);
    	if (dlc != null) {
    		dlc.put(theKey, bitmap, persist);
    	}
    	Uri aUri = null;
		try
		{
			aUri = getUriFromCache(theKey, persist);
		} catch (IOException e)
		{
		}
		return aUri;
    }

	/**
	 * Allows you to remove specific cache
	 */
	public boolean remove(String key)
	{
		// The key is hashed once here, and DiskLruCache.remove uses it without further hashing,
		// looking only in the permanent directory.
		key = Utils.getHashedKey(key);
		return dlc != null && dlc.remove(key);
	}

}
