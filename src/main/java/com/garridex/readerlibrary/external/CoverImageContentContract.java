/*
 * Builds content URIs that ask a cover image provider about one image key, sent as the "key" query
 * parameter on the image_data path; result rows carry a "path" column.
 */
package com.garridex.readerlibrary.external;

import android.net.Uri;

public class CoverImageContentContract {
    public static final String PACKAGE_NAME = "com.kobobooks.android";
    public static final String SCHEME = "content://";

    public static String AUTHORITY = PACKAGE_NAME + ".providers.external.CoverImageContentProvider";

    public static final String IMAGE_DATA_PATH = "image_data";
    public static final Uri IMAGE_DATA_URI = Uri.parse(SCHEME + AUTHORITY + "/" + IMAGE_DATA_PATH);

    public static final String IMAGE_DATA_URI_PARAM_KEY = "key";
    public static final String IMAGE_DATA_COLUMN_PATH = "path";

    public static Uri getImageDataUri(String imageKey) {
        final Uri.Builder builder = IMAGE_DATA_URI.buildUpon();
        builder.appendQueryParameter(IMAGE_DATA_URI_PARAM_KEY, imageKey);
        return builder.build();
    }
}
