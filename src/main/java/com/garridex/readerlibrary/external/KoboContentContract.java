/*
 * Contract with the reading app's content provider for facts about the signed-in account. The
 * user path answers with one row whose is_child column is 1 for a child account and 0 otherwise.
 */
package com.garridex.readerlibrary.external;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class KoboContentContract {
    public static final String PACKAGE_NAME = "com.kobobooks.android";
    public static final String SCHEME = "content://";

    public static String AUTHORITY = PACKAGE_NAME + ".providers.external.KoboContentProvider";

    public static class User {
        public static final String USER_PATH = "user";
        public static final Uri USER_URI = Uri.parse(SCHEME + AUTHORITY + "/" + USER_PATH);

        public static final String COLUMN_IS_CHILD = "is_child";

        /**
         * Asks the provider whether the signed-in account is a child account. When the provider is
         * missing, returns no row, or has no value in the column, defaultValue is returned.
         */
        public static boolean isChildUser(Context context, boolean defaultValue) {
            Cursor cursor = context.getContentResolver().query(USER_URI,
                    new String[] { COLUMN_IS_CHILD }, null, null, null);
            if (cursor == null) {
                return defaultValue;
            }
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getInt(0) != 0;
                }
                return defaultValue;
            } finally {
                cursor.close();
            }
        }
    }
}
