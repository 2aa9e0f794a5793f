/*
 * Saves bitmaps as PNG files in a folder under the app's external files directory, each under a
 * fresh random name, and returns a file Uri. Every call creates a new file, so saving the same
 * image twice gives two files.
 */
package com.garridex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.garridex.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

public class ImagePersist {

    public static final String IMAGE_FOLDER_NAME = "KoboImageCache";
    private static final String TAG = "ImagePersist";
    private static final String IMAGE_FILE_POSTFIX = ".png";
    private static final String IMAGE_FILE_PREFIX = "kobo_";
    private static final int IO_BUFFER_SIZE = 8 * 1024; // 8K

    public static Uri persistBitmap(Context context, Bitmap bitmap) {
        Uri persistedImageUri = null;
        try {
            // The name comes from hashing a new GUID. Asterisks are removed and the rest is
            // URL-encoded for use as a file name, giving kobo_<encoded>.png.
            String hashedName = Utils.getHashedKey(Utils.newGUID()).replace("*", ""); 
            String encodedFileName = URLEncoder.encode(hashedName, "UTF-8");
            String fileName = IMAGE_FILE_PREFIX + encodedFileName + IMAGE_FILE_POSTFIX;

            File persistFile = getImageFilePath(context, fileName);
            persistFile.getParentFile().mkdirs();
            if (writeBitmapToFile(bitmap, persistFile)) {
                persistedImageUri = Uri.fromFile(persistFile);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to persist bitmap!", e);
        }
        return persistedImageUri;
    }
    
    /**
     * A plain substring test: any URL containing the image folder's path counts as already saved.
     */
    static boolean isPersistable(Context context, String url) {
        //Don't persist if the url is from the app's own image cache
        return !url.contains(getImageDirectory(context).getPath()); 
    }

    private static File getImageFilePath(Context context, String fileName) {
        return new File(getImageDirectory(context), fileName);
    }
    
    private static File getImageDirectory(Context context) {
        return new File(context.getExternalFilesDir(null).getPath(), IMAGE_FOLDER_NAME);
    }

    private static boolean writeBitmapToFile(Bitmap bitmap, File persistFile) {
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(persistFile), IO_BUFFER_SIZE);
            // PNG is lossless, so quality 100 has no effect. The finally block closes the stream
            // whether or not compress succeeds.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            return false;
        } finally {
            Utils.closeStream(outputStream);
        }
    }
}
