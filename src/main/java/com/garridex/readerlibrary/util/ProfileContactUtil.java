/*
 * Reads the device owner's profile contact photo and decodes it into a Bitmap, closing the stream
 * afterwards.
 */
package com.garridex.readerlibrary.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility for obtaining contact related information.
 */
public class ProfileContactUtil {
    private static final String TAG = "ProfileContactUtil";

    /**
     * Returns the current profile photo.
     *
     * @param contentResolver
     * @param getHighRes
     * @return the current profile photo
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap getCurrentProfilePhoto(final ContentResolver contentResolver, boolean getHighRes) {
        Bitmap ret = null;
        // Asks the contacts provider for the profile entry's photo. getHighRes asks for the
        // full-size photo when one exists, and null comes back when there is no photo.
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, ContactsContract.Profile.CONTENT_URI, getHighRes);
        if (photoDataStream != null) {
            // decodeStream returns null if the data cannot be decoded, so callers must handle a
            // null result in either case.
            ret = BitmapFactory.decodeStream(photoDataStream);
            try {
                photoDataStream.close();
            } catch (IOException ex) {
                // A failed close is only logged, and the decoded bitmap is still returned.
                android.util.Log.e(TAG, "Closing stream", ex);
            }
        }
        return ret;
    }
}
