/*
 * Stores bitmaps as compressed files in two directories: a temporary one bounded by item count and
 * byte size, and a permanent one that is never trimmed. Callers get an instance from openCache,
 * then put and get bitmaps by key. Every key is hashed and turned into a prefixed file name by
 * createFilePath. Temporary files are tracked in an access-ordered map of hashed key to path, with
 * running item and byte counts. After each temporary write, flushCache compares those counts to
 * the limits and deletes the least recently used files. Methods that touch the map or the counters
 * synchronize on the map.
 */
package com.garridex.cache.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.garridex.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * Supports Disk Caching of Bitmaps
 *
 */
public class DiskLruCache{

	/**
	 * The Name of the File Cache
	 */
	public final static String NAME = "KoboImageCache";
	
    private static final String TAG = "DiskLruCache";
    /**
     * Every cache file name starts with this prefix, and clearCache deletes only files that carry
     * it, so other files in the same directory survive.
     */
    private static final String CACHE_FILENAME_PREFIX = "kobo_";
    /**
     * Caps how many files one flushCache call deletes, so a single put never sweeps the whole
     * cache; if a limit is still exceeded, later puts continue the trimming.
     */
    private static final int MAX_REMOVALS = 4;
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;

    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };
    private final File mCacheDir;
    private final File mPermanentDir;
    /**
     * Running totals for tracked files: the item count mirrors the map size, and the byte count
     * gains each file's length when put(key, file) records it and loses it when flushCache deletes
     * it.
     */
    private int cacheSize = 0;
    private int cacheByteSize = 0;
    private final int maxCacheItemSize = 1000;; // 1000 item max
    /**
     * Overwritten by the constructor with the size chosen in openCache.
     */
    private long maxCacheByteSize = 1024 * 1024 * 128;
    /**
     * Format and quality used by writeBitmapToFile for every later write; setCompressParams
     * changes them.
     */
    private CompressFormat mCompressFormat = CompressFormat.PNG;
    private int mCompressQuality = 100;

    /**
     * Maps hashed key to absolute file path. The access-order flag moves an entry to the end on
     * each get or put, so iteration starts at the least recently used file. Methods also lock the
     * map itself, so a lookup, the file checks and the counter updates run as one step.
     */
    private final Map<String, String> mLinkedHashMap = Collections
            .synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY,
                    LOAD_FACTOR, true));

    /**
     * Constructor of <code>DiskLruCache</code>.
     *
     * @param cacheDir for TEMPORARY cache
     * @param permanentDir for PERMANENT cache
     * @param maxByteSize Maximum number of bytes of the temporary cache.
     */
    private DiskLruCache(final File cacheDir, final File permanentDir, final long maxByteSize) {
        mCacheDir = cacheDir;
        mPermanentDir = permanentDir;
        maxCacheByteSize = maxByteSize;
    }

    /**
     * Open the disk cache directory
     *
     * @param context The context to use
     * @param maxByteSize The maximum number of bytes to cache.
     */
    public static DiskLruCache openCache(final Context context, final long maxByteSize) {
    	
        // The temporary directory is named after the package under the external cache root; the
        // permanent one is named after NAME under the permanent root.
        final File cacheDir = getDiskCacheDir(context, context.getPackageName());
        final File permanentCacheDir = getPermanentCacheDir(context, NAME);
        
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if(!permanentCacheDir.exists())
        {
        	permanentCacheDir.mkdirs();
        }

        // An instance is created only when this check on both directories passes; otherwise
        // openCache returns null, and callers must handle that.
        if ((permanentCacheDir.isDirectory() || permanentCacheDir.canWrite()) && (cacheDir.isDirectory() && cacheDir.canWrite())) {
        	long spaceToUse = maxByteSize;
        	// The byte limit is capped by free space: with a 128 MiB request and 100 MiB usable,
        	// the limit becomes half of the usable space, 50 MiB.
        	final long freeSpace = CacheUtils.getUsableSpace(cacheDir);
        	if(spaceToUse > freeSpace)
        	{
        		Log.e(TAG, "Falling back and using half of usable space on device. Caused by EVT's small storage space");
        		spaceToUse = (freeSpace / 2);
        	}
            return new DiskLruCache(cacheDir, permanentCacheDir, spaceToUse);
        }
        return null;
    }

    /**
     * Add a bitmap to disk cache.
     *
     * @param key A unique identifier for the cached file
     * @param data data to add to cache
     */
    public void put(final String key, final Bitmap data) {
    	put(key, data, false);
    }
    
    /**
     * Add a bitmap to disk cache.
     *
     * @param key A unique identifier for the cached file
     * @param data data to add to cache
     */
    public void put(final String key, final Bitmap data, final boolean saveToPermanentStorage) {    	

        synchronized (mLinkedHashMap) {
            try {
				// Callers pass their own key and it is hashed here; get and getURI apply the same
				// hashing, so their lookups find this file.
				final String cachedFile = Utils.getHashedKey(key);
                
				// Permanent writes are never recorded in the map or counters here, so flushCache
				// does not evict them.
				if(saveToPermanentStorage)
            	{
            		final String permanentFileName  = createFilePath(mPermanentDir, cachedFile);
            		writeBitmapToFile(data, permanentFileName);
            	}
            	else
            	{
	            	final String temporaryFileName  = createFilePath(mCacheDir, cachedFile);
	                // The file is tracked and the limits enforced only when compression reported
	                // success.
	                if (writeBitmapToFile(data, temporaryFileName)) {
	                    put(cachedFile, temporaryFileName);
	                    flushCache();
	                }
            	}
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error in put: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "Error in put: " + e.getMessage());
            }
        }
    }

    /**
     * Records a file under an already hashed key and adds its current length to the byte total;
     * every caller already holds the map lock, keeping the map and both counters in step.
     */
    private void put(final String key, final String file) {
        mLinkedHashMap.put(key, file);
        cacheSize = mLinkedHashMap.size();
        cacheByteSize += new File(file).length();
    }

    private void flushCache() {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        long eldestFileSize;
        int count = 0;
        final Iterator<Map.Entry<String, String>> cacheIterator = mLinkedHashMap.entrySet().iterator();

        // Walks from the least recently used entry, deleting its file and entry while either limit
        // is exceeded, at most MAX_REMOVALS times. Example: with 1001 items under the byte limit,
        // one entry is removed and the loop stops at 1000.
        while (count < MAX_REMOVALS && (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)
                && cacheIterator.hasNext()) {
            eldestEntry = cacheIterator.next();
            eldestFile = new File(eldestEntry.getValue());
            // The length is read before deletion because a deleted file reports a length of zero.
            eldestFileSize = eldestFile.length();
            final String theKey = eldestEntry.getKey(); 
            Log.i(TAG, "Clearing out cache removing key " + theKey);
            // Removing through the iterator keeps the walk over the same map from failing with
            // ConcurrentModificationException.
            cacheIterator.remove();
            final boolean fileDeleteResult = eldestFile.delete();
            Log.i(TAG, "Was File Deletion for Key successfull " + fileDeleteResult);
            cacheSize = mLinkedHashMap.size();
            cacheByteSize -= eldestFileSize;
            count++;
        }
    }

    /**
     * Get an image from the disk cache.
     *
     * @param key The key identifying the cached item
     * @return The bitmap data or null if not found
     */
    public Bitmap get(final String key) {
    	return get(key, false);
    }
    
    /**
     * Get an image from the disk cache.
     *
     * @param key The key identifying the cached item
     * @return The bitmap data or null if not found
     */
    public Bitmap get(final String key, final boolean fromPermanentStorage) {
    	Bitmap bitmap = null;
        synchronized (mLinkedHashMap) {
        	final String theKey = Utils.getHashedKey(key);
            // Permanent lookups skip the map and go straight to the file system.
            String file = fromPermanentStorage ? null : mLinkedHashMap.get(theKey);
            File cacheFile;
            if(!fromPermanentStorage)
            {
	            // A map hit decodes the recorded path without first checking that the file exists;
	            // decodeFile yields null if it cannot read it.
	            if (file != null) {
	                return BitmapFactory.decodeFile(file);
	            }
            }
            
            // On a miss the file is looked for at its expected path. This finds files written by
            // an earlier instance, since the map starts empty. A found temporary file is recorded in
            // the map and counters; permanent ones are not, so flushCache never deletes them.
            final String theFileName = createFilePath(fromPermanentStorage ? mPermanentDir : mCacheDir, theKey);
            file = theFileName;
            cacheFile = new File(theFileName);
            if(cacheFile.exists())
            {
            	if (!fromPermanentStorage) {
            		put(theKey, file);
            	}
                bitmap = BitmapFactory.decodeFile(theFileName);
            }
        }
        return bitmap;
    }
    
    /**
     * Get the URI of an image in the disk cache.
     *
     * @param key The key identifying the cached item
     * @return The file URI or null if not found
     */
    public Uri getURI(final String key, final boolean fromPermanentStorage) {
        // Same lookup order and recording as get, but returns a file URI instead of decoding, so
        // no bitmap memory is used.
        synchronized (mLinkedHashMap) {
        	String file = null;
        	
        	if(!fromPermanentStorage)
            {
            	final String hashedKey = Utils.getHashedKey(key);
                file = mLinkedHashMap.get(hashedKey);
                if (file != null) {
                    return Uri.fromFile(new File(file));
                }
            }
        	
            final String theKey = Utils.getHashedKey(key);
            final String theFileName = createFilePath(fromPermanentStorage ? mPermanentDir : mCacheDir, theKey);
            file = theFileName;
        	File cacheFile = new File(theFileName);
        	if(cacheFile.exists())
        	{
        		if (!fromPermanentStorage) {
        			put(theKey, file);
        		}
        		return Uri.fromFile(new File(file));
        	}
        }
        return null;
    }

    
    /**
     * Deletes the cached files from either the permanent or the temporary cache directory.
     */
    public void clearCache(final boolean clearFromPermanentStorage) {
    	if(clearFromPermanentStorage)
    	{
    		clearCache(mPermanentDir);
    	}
    	else
    	{
            clearCache(mCacheDir);
    	}
    }
    
    /**
     * Deletes the cached files from the cache directory with the given unique name.
     */
    public static void clearCache(final Context c, final String theRemotePortion) {
        // Targets a directory under the external cache root by any unique name, without needing an
        // instance.
        final File cacheDir = getDiskCacheDir(c, theRemotePortion);
        clearCache(cacheDir);
    }
    
    /**
     * Deletes the cached files in the given directory.
     */
    private static void clearCache(final File cacheDir) {
    	// Only prefixed files are deleted, and the map and counters are not touched. listFiles
    	// returns null for a directory that does not exist or cannot be listed: nothing to delete.
    	final File[] files = cacheDir.listFiles(cacheFileFilter);
    	if (files == null) {
    		return;
    	}
        for (int i = 0, len = files.length; i < len; i++) {
            files[i].delete();
        }
    }

    /**
     * Get the cache directory for the given unique name.
     *
     * @param context The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(final Context context, final String uniqueName) {

        // Only builds the path; openCache is what creates the directory.
        final String cachePath = CacheUtils.getExternalCacheDir(context).getPath();

        return new File(cachePath + File.separator + uniqueName);
    }
    
    public static File getPermanentCacheDir(final Context context, final String uniqueName)
    {
    	final String cachePath = CacheUtils.getPermanentDir(context).getPath();
    	return new File(cachePath + File.separator + uniqueName);
    }
    
    public static String createFilePath(final File dir, final String key) {
    	String file;
    	try {
        	// Stars are stripped and the rest is URL-encoded, so any key becomes a single file
        	// name component; for example, the key "a b*" in directory /c becomes /c/kobo_a+b.
        	file = dir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
			file = null;	// really this should never happen but just in case
		}
    	return file;
    }
    
	/**
	 * Builds the path of the cache file for the given key in the temporary cache directory.
	 */
	public String createFilePath(final String key)
	{
		// Unlike put and get, this does not hash the key, so it matches a stored file only when
		// given an already hashed key.
		return createFilePath(mCacheDir, key); 
	}

    /**
     * Specify the parameters to use for compressing the Bitmap.
     *
     * @param compressFormat
     * @param quality
     */
    public void setCompressParams(final CompressFormat compressFormat, final int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }

    /**
     * Returns whether compress succeeded and overwrites any existing file at the path. Any
     * exception while opening or compressing becomes false, while a failure in close still
     * propagates to put as an IOException.
     */
    private boolean writeBitmapToFile(final Bitmap bitmap, final String file)
            throws IOException, FileNotFoundException {
        OutputStream out = null;
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
            result = bitmap.compress(mCompressFormat, mCompressQuality, out);
        } catch(Exception e){
        	result = false;
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
        return result;
    }
    
    public boolean remove(final String key)
    {
    	// Looks only in the permanent directory; temporary files and map entries are not affected.
    	return removeKey(mPermanentDir, key);
    }
    
    private boolean removeKey(File dir, final String key)
    {
    	// The key is used as given, without hashing, before the prefix and encoding are applied.
    	final String theFileName = createFilePath(dir, key);
    	
        final File file = new File(theFileName);
        if(file.exists())
        {
        	file.delete();
        	return true;
        }
        return false;
    }

}
