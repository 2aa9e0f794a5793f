/*
 * Unpacks zip archives, such as the retail partner's demo content, into a folder.
 */
package com.garridex.util.zip;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    private ZipUtils() {
    }

    /**
     * Writes every entry of the archive under destDir, keeping the archive's folders and
     * overwriting files of the same name. An entry whose path would leave destDir is skipped. An
     * I/O error is logged and ends the extraction, leaving the entries written so far.
     */
    public static void extract(File zip, File destDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String destPath = destDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[64 * 1024];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    Log.w(TAG, "skipping " + entry.getName() + ": outside " + destDir);
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to extract " + zip, e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
