/*
 * Holds a download's progress and total length, and packs both into one long so they can travel as
 * a single value.
 */
package com.garridex.readerlibrary.content;

/**
 * Download progress as an amount done out of a total length.
 */
public class DownloadProgress {

    private int mProgress;
    private int mLength;

    // Low 32 bits hold the progress, high 32 bits the length.
    public static DownloadProgress fromLong(long progress) {
        // Shifting left and then right by 32 keeps only the low word. For example, the long
        // 429496729640 unpacks to progress 40 and length 100.
        return new DownloadProgress(
                (int)(progress << 32 >> 32),
                (int)(progress >> 32));
    }

    public DownloadProgress(int progress, int total) {
        mProgress = progress;
        mLength = total;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getLength() {
        return mLength;
    }

    @Override
    public String toString() {
        return mProgress + " of " + mLength;
    }

    public long toLong() {
        // The inverse of fromLong for non-negative progress: length 100 and progress 40 give 100 *
        // 2^32 + 40 = 429496729640.
        return  (((long)mLength << 32) | mProgress);
    }
}
