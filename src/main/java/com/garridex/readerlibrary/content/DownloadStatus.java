/*
 * Tracks where a content download stands, from not queued through active, waiting, paused, failed,
 * canceled or complete. The instance methods group these states for callers deciding whether to
 * start, pause, resume or remove an item. The static methods convert to and from stored ints and
 * names, falling back to NOT_IN_QUEUE on null or unknown input.
 */
package com.garridex.readerlibrary.content;

public enum DownloadStatus 
{
    NOT_IN_QUEUE,
    ACTIVE,
    QUEUED,
    COMPLETE,
    FAILED,
    CANCELED,
    PAUSED,
    WAITING_FOR_CONNECTION,
    PAUSED_OUT_OF_SPACE,
    ;
    
    public static final String DOWNLOAD_STATUS = "DownloadStatus";
    public static final String CONTENT_ID = "ContentID";
    
    public static final DownloadStatus[] PAUSE_STATUSES = new DownloadStatus[] {
        PAUSED, 
        PAUSED_OUT_OF_SPACE,
    };

    /**
     * Accepts exactly the states isEndOfDownload rejects. An item may be started automatically
     * unless it has completed, failed, been canceled or been paused.
     */
    public boolean isAutoDownloadable() {
        return this != DownloadStatus.COMPLETE
                && this != DownloadStatus.CANCELED
                && this != DownloadStatus.PAUSED
                && this != DownloadStatus.PAUSED_OUT_OF_SPACE
                && this != DownloadStatus.FAILED;
    }
    
    public boolean isEndOfDownload() {
        return this == DownloadStatus.COMPLETE
                || this == DownloadStatus.CANCELED
                || this == DownloadStatus.PAUSED
                || this == DownloadStatus.PAUSED_OUT_OF_SPACE
                || this == DownloadStatus.FAILED;
    }
    
    public boolean isCompleteOrNotInQueue() {
        return this == DownloadStatus.NOT_IN_QUEUE
                || this == DownloadStatus.COMPLETE;
    }
    
    public boolean isInProgress() {
        return this == ACTIVE
                || this == QUEUED
                || this == WAITING_FOR_CONNECTION;
    }
    
    public boolean isResumable() {
        return this ==  PAUSED
                || this ==  PAUSED_OUT_OF_SPACE;
    }
    
    public boolean isPausable() {
        // NOT_IN_QUEUE counts as pausable, along with the in-progress states.
        return isInProgress()
                || this == NOT_IN_QUEUE;
    }

    /*
     * The item is in a state where it can be removed from the library
     */
    public boolean canRemoveFromLibrary() {
        // CANCELED, NOT_IN_QUEUE and the in-progress states are excluded.
        return this == PAUSED
                || this == PAUSED_OUT_OF_SPACE
                || this == COMPLETE
                || this == FAILED;
    }

    public boolean isWaiting() {
        return this == DownloadStatus.QUEUED
                || this == DownloadStatus.WAITING_FOR_CONNECTION;
    }
    
    public boolean isUnableToDownload() {
        return this == DownloadStatus.FAILED
                || this == DownloadStatus.PAUSED_OUT_OF_SPACE;
    }

    public static int toInt(DownloadStatus status) {
        if (status == null){
            status = NOT_IN_QUEUE;
        }
        // The int is the constant's declaration position, so inserting or reordering constants
        // changes what stored ints mean. For example, PAUSED is currently 6 and null is stored as
        // 0.
        return status.ordinal();
    }
    
    public static DownloadStatus fromInt(int value) {
        for (DownloadStatus s : DownloadStatus.values()) {
            if (s.ordinal() == value)
                return s;
        }
        
        // Any int outside 0 to 8, such as 42, gives NOT_IN_QUEUE.
        return NOT_IN_QUEUE;
    }
    
    public static DownloadStatus safeValueOf(String in) {
        for(DownloadStatus status : DownloadStatus.values())
            if (status.name().equals(in))
                return status;
        // Matching is exact and case-sensitive, and null or an unknown name gives NOT_IN_QUEUE
        // instead of an exception.
        return NOT_IN_QUEUE;
    }
}
