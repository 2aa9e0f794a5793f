/*
 * Builds and sends app-wide broadcast Intents that announce changes to books, reading sessions,
 * reviews, awards, library and shelf syncs, reading lists, and tile interactions. Each static
 * method creates an Intent for one of the action constants, attaches extras under the key
 * constants, and passes it to Context.sendBroadcast. The class keeps no state, so its methods can
 * be called in any order and from any caller holding a Context. Receivers match on the exact
 * action strings and read extras with the same key constants, so changing a constant's value
 * silently disconnects every receiver that still uses the old value.
 */
package com.garridex.readerlibrary.external;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garridex.readerlibrary.content.DownloadProgress;
import com.garridex.readerlibrary.content.DownloadStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class BookDataContentChangedNotifier {
    /**
     * Each action string is an Intent action; a receiver's IntentFilter must contain the identical
     * value to get the broadcast, so these values are effectively a wire format shared with every
     * listener.
     */
    public static final String BOOK_PROGRESS_CHANGED_ACTION = "com.kobobooks.android.BookProgressChanged";
    public static final String BOOK_ADDED_TO_LIBRARY_ACTION = "com.kobobooks.android.BookAddedToLibrary";
    public static final String BOOK_DOWNLOAD_STATUS_CHANGED_ACTION = "com.kobobooks.android.DownloadStatusChanged";
    public static final String BOOK_OPENABLE_CHANGED_ACTION = "com.kobobooks.android.BookOpenableChanged";
    public static final String BOOK_NUM_ANNOTATIONS_CHANGED_ACTION = "com.kobobooks.android.NumAnnotationsChanged";
    public static final String BOOK_OPENED_ACTION = "com.kobobooks.android.BookOpened";
    /**
     * Sent by notifyReadingBook as an action separate from BOOK_OPENED_ACTION, so a receiver
     * filtering on one does not get the other.
     */
    public static final String BOOK_READING_ACTION = "com.kobobooks.android.BookReading";
    public static final String BOOK_CLOSED_ACTION = "com.kobobooks.android.BookClosed";
    public static final String BOOK_DATE_LAST_READ_ACTION = "com.kobobooks.android.DateLastReadChanged";
    public static final String BOOK_USER_RATING_CHANGED_ACTION = "com.kobobooks.android.UserRatingChanged";
    public static final String REVIEW_POSTED_ACTION = "com.kobobooks.android.ReviewPostedAction";
    public static final String REVIEW_DELETED_ACTION = "com.kobobooks.android.ReviewDeletedAction";
    public static final String DOWNLOAD_ERROR_MESSAGE_ACTION = "com.kobobooks.android.DownloadErrorMessage";
    public static final String BOOK_PURCHASE_COMPLETE_ACTION = "com.kobobooks.android.PurchaseComplete";
    public static final String CURRENT_READ_CHANGED_ACTION = "com.kobobooks.android.currentReadChangedAction";
    public static final String RECOMMENDATIONS_CHANGED_ACTION = "com.kobobooks.android.RecommendationsChangedAction";
    public static final String TILE_UPDATED_ACTION = "com.kobobooks.android.TileUpdatedAction";
    public static final String AWARD_EARNED_ACTION = "com.kobobooks.android.AwardEarnedAction";
    public static final String TILE_TABLE_CHANGED_ACTION = "com.kobobooks.android.TileTableChangedAction";
    public static final String LIBRARY_SYNC_FINISHED_ACTION = "com.kobobooks.android.LibrarySyncFinishedAction";
    public static final String SHELF_SYNC_FINISHED_ACTION = "com.kobobooks.android.ShelfSyncFinishedAction";
    public static final String SHELF_ID_CHANGED_ACTION = "com.kobobooks.android.ShelfIdChangedAction";
    public static final String SHELF_CONTENT_SYNC_FINISHED_ACTION = "com.kobobooks.android.ShelfContentSyncFinished";
    public static final String BOOK_ADDED_TO_LIST_ACTION = "com.kobobooks.android.BookAddedToList";
    public static final String BOOK_REMOVED_FROM_LIST_ACTION = "com.kobobooks.android.BookRemovedFromList";
    /**
     * Separate from BOOK_DOWNLOAD_STATUS_CHANGED_ACTION because its ContentID extra is a list of
     * ids, not one id; the action tells receivers which type to read.
     */
    public static final String BOOK_LIST_DOWNLOAD_STATUS_CHANGED_ACTION = "com.kobobooks.android.ListDownloadStatusChanged";
    public static final String TILE_OPENED_ACTION = "com.kobobooks.android.TileOpenedAction";
    public static final String TILE_CONTEXT_MENU_OPENED_ACTION = "com.kobobooks.android.TileContextMenuOpenedAction";
    public static final String TILE_CONTEXT_MENU_ITEM_SELECTED_ACTION = "com.kobobooks.android.TileContextMenuItemSelectedAction";
    public static final String FILTER_TILE_CLICKED_ACTION = "com.kobobooks.android.FilterTileClicked";
    public static final String DOWNLOADABLE_ITEM_CLICKED_ACTION = "com.kobobooks.android.DownloadableItemClicked";
    /**
     * Broadcast by notifyAddInitialTiles with no extras at all.
     */
    public static final String TILE_ADD_INITIAL_TILES = "com.kobobooks.android.AddInitialTiles";

    public static final String READER_LOGOUT = "com.kobobooks.android.ACTION_READER_LOGOUT";


    /**
     * Shared by many actions with two different value types: an ArrayList of ids for the list
     * download status and annotation count actions, and a single String for the other book actions
     * that use it.
     */
    public static final String BOOK_ID_INTENT_PARAM = "ContentID";

    public static final String BOOK_OPENABLE_INTENT_PARAM = "BOOK_OPENABLE_INTENT_PARAM";
    /**
     * Holds the DownloadStatus enum name as a String, so receivers turn it back into the enum by
     * name; renaming an enum constant changes what is broadcast.
     */
    public static final String BOOK_DOWNLOAD_STATUS_INTENT_PARAM = "BOOK_DOWNLOAD_STATUS_INTENT_PARAM";
    /**
     * Holds the long from DownloadProgress.toLong; it is only present on broadcasts from
     * notifyBookDownloadProgressChanged, so receivers need a default when reading it.
     */
    public static final String BOOK_DOWNLOAD_PROGRESS_INTENT_PARAM = "BOOK_DOWNLOAD_PROGRESS_INTENT_PARAM";
    public static final String BOOK_PROGRESS_INTENT_PARAM = "BOOK_PROGRESS_INTENT_PARAM";
    /**
     * Filled by both notifyBookProgressChanged and notifyBookClosed, so one key gives the previous
     * progress for either action.
     */
    public static final String PREV_BOOK_PROGRESS_INTENT_PARAM = "PREV_BOOK_PROGRESS_INTENT_PARAM";
    public static final String DATE_STAMP_INTENT_PARAM = "DATE_STAMP_INTENT_PARAM";
    public static final String USE_DATE_INTENT_PARAM = "USE_DATE_INTENT_PARAM";
    public static final String BOOK_FINISHED_INTENT_PARAM = "BOOK_FINISHED_INTENT_PARAM";
    public static final String THUMBNAIL_INTENT_PARAM = "THUMBNAIL";
    /**
     * Unlike most keys here, the string value does not match the constant name; receivers should
     * read through the constant rather than a literal.
     */
    public static final String NEW_CURRENT_READ_INTENT_PARAM = "VOLUME";
    public static final String PREV_CURRENT_READ_INTENT_PARAM = "PREV_VOLUME";
    public static final String RECOMMENDATIONS_IS_SYNCED_INTENT_PARAM = "RECOMMENDATIONS_IS_SYNCED_INTENT_PARAM";
    public static final String TILE_FILTER_PARAM = "FILTER_TILES_PARAM";
    /**
     * Holds a Parcelable array, not a single Parcelable, as set by notifyFlowTilesChanged.
     */
    public static final String TILE_UPDATE_SEARCH_PARAMS_PARAM = "TILE_UPDATE_SEARCH_PARAMS_PARAM";
    /**
     * Always holds an ArrayList of ids, even when one award was earned, because notifyAwardEarned
     * wraps its single id in a list.
     */
    public static final String ACHIEVEMENT_ID_INTENT_PARAM = "ACHIEVEMENT_ID_INTENT_PARAM";
    public static final String LIBRARY_SYNC_TOTAL_ITEMS = "LIBRARY_SYNC_TOTAL_ITEMS";
    public static final String LIBRARY_SYNC_NEW_VOLUME_IDS = "LIBRARY_SYNC_NEW_VOLUME_IDS";
    public static final String LIBRARY_SYNC_DELETED_VOLUME_IDS = "LIBRARY_SYNC_DELETED_VOLUME_IDS";
    public static final String LIBRARY_SYNC_MAGAZINE_USER = "LIBRARY_SYNC_MAGAZINE_USER";
    /**
     * Shared by the shelf sync, shelf content sync and shelf id changed actions; for the id change
     * it holds the new id.
     */
    public static final String SHELF_ID_EXTRA = "SHELF_ID_EXTRA";
    public static final String SHELF_CONTENT_IDS_EXTRA = "SHELF_CONTENT_IDS_EXTRA";
    public static final String OLD_SHELF_ID_EXTRA = "OLD_SHELF_ID_EXTRA";

    public static final String DATA_TYPE_INTENT_PARAM = "DATA_TYPE_INTENT_PARAM";
    /**
     * Holds the Serializable review passed to notifyBookReviewPosted.
     */
    public static final String MY_REVIEW_INTENT_PARAM = "MY_REVIEW_KEY";

    public static final String BOOK_USER_RATING_INTENT_PARAM = "BOOK_USER_RATING_INTENT_PARAM";

    public static final String DOWNLOAD_BUTTON_CLICKED_PARAM = "DOWNLOAD_BUTTON_CLICKED_PARAM";

    public static final String ADD_CLEAR_TOP_FLAG = "ADD_CLEAR_TOP_FLAG";

    public static final String IS_FROM_LIBRARY = "IS_FROM_LIBRARY";
    public static final String IS_FROM_FLOW = "IS_FROM_FLOW";
    public static final String IS_PREVIEW = "IS_PREVIEW";
    /**
     * The stored value differs from the constant name, so code that builds the key from the name
     * would not find the extra.
     */
    public static final String IS_PROGRESSIVE_DOWNLOAD = "IS_PROGRESS_DOWNLOAD";

    /**
     * Set by both list add and list remove broadcasts from the isFromOnlineSync argument.
     */
    public static final String FROM_LIBRARY_SYNC = "FROM_LIBRARY_SYNC";

    public static final String BOOK_LIST_TYPE_NAMES_PARAM = "BOOK_LIST_TYPE_NAMES_PARAM";

    /**
     * The tracking name of a tile
     */
    public static final String TILE_TRACKING_NAME = "TILE_TRACKING_NAME";

    /**
     * The tracking name of a menu item
     */
    public static final String ITEM_TRACKING_NAME = "ITEM_TRACKING_NAME";

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private BookDataContentChangedNotifier() {
    }

    /**
     * Carries only the purchased book id under ContentID.
     */
    public static void notifyBookPurchased(final Context context, final String bookID) {
        final Intent contentUpdatedIntent = new Intent(BOOK_PURCHASE_COMPLETE_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * The status goes out as its enum name; a null status throws on name() before anything is
     * broadcast.
     */
    public static void notifyBookDownloadStatusChanged(final Context context, final String bookID, final DownloadStatus status) {
        final Intent contentUpdatedIntent = new Intent(BOOK_DOWNLOAD_STATUS_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(BOOK_DOWNLOAD_STATUS_INTENT_PARAM, status.name());
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Reuses the status-changed action with the status fixed to ACTIVE, so one receiver handles
     * both status and progress updates; only these broadcasts carry the progress extra.
     */
    public static void notifyBookDownloadProgressChanged(final Context context, final String bookID, final DownloadProgress progress) {
        final Intent contentUpdatedIntent = new Intent(BOOK_DOWNLOAD_STATUS_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(BOOK_DOWNLOAD_STATUS_INTENT_PARAM, DownloadStatus.ACTIVE.name());
        contentUpdatedIntent.putExtra(BOOK_DOWNLOAD_PROGRESS_INTENT_PARAM, progress.toLong());
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Sends one broadcast for the whole group instead of one per book, under its own action so
     * receivers know ContentID holds a list.
     */
    public static void notifyBookListDownloadStatusChanged(final Context context, final Collection<String> bookIds, final DownloadStatus status) {

        // Collection is not a type Intent.putExtra accepts, so the ids are copied into an
        // ArrayList, which is Serializable; later changes to the caller's collection do not affect
        // this copy, and a null collection throws here.
        final ArrayList<String> bookIdsList = new ArrayList<String>(bookIds);

        final Intent contentUpdatedIntent = new Intent(BOOK_LIST_DOWNLOAD_STATUS_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BookDataContentChangedNotifier.BOOK_ID_INTENT_PARAM, bookIdsList);
        contentUpdatedIntent.putExtra(BOOK_DOWNLOAD_STATUS_INTENT_PARAM, status.name());

        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Puts the openable flag as a boolean extra next to the book id.
     */
    public static void notifyBookOpenableChanged(final Context context, final String bookID, final boolean isOpenable) {

        final Intent contentUpdatedIntent = new Intent(BOOK_OPENABLE_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(BOOK_OPENABLE_INTENT_PARAM, isOpenable);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * The rating goes out as an int extra, read back with getIntExtra.
     */
    public static void notifyBookUserRatingChanged(final Context context, final String bookID, final int newRating) {

        final Intent contentUpdatedIntent = new Intent(BOOK_USER_RATING_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(BOOK_USER_RATING_INTENT_PARAM, newRating);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * The review must really be serializable, because broadcast extras are written out when
     * delivered to other components.
     */
    public static void notifyBookReviewPosted(final Context context, final String bookId, final Serializable review) {
        final Intent contentUpdatedIntent = new Intent(REVIEW_POSTED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookId);
        contentUpdatedIntent.putExtra(MY_REVIEW_INTENT_PARAM, review);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Only the book id is sent; no review data goes with a deletion.
     */
    public static void notifyBookReviewDeleted(final Context context, final String bookId) {
        final Intent contentUpdatedIntent = new Intent(REVIEW_DELETED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookId);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Both the new and previous progress are sent so receivers can react to the change itself; for
     * example 0.4 then 0.55 arrives as BOOK_PROGRESS 0.55 and PREV_BOOK_PROGRESS 0.4.
     */
    public static void notifyBookProgressChanged(final Context context, final String bookID, final double bookProgress, final double prevBookProgress) {

        final Intent contentUpdatedIntent = new Intent(BookDataContentChangedNotifier.BOOK_PROGRESS_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BookDataContentChangedNotifier.BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(BookDataContentChangedNotifier.BOOK_PROGRESS_INTENT_PARAM, bookProgress);
        contentUpdatedIntent.putExtra(BookDataContentChangedNotifier.PREV_BOOK_PROGRESS_INTENT_PARAM, prevBookProgress);

        context.sendBroadcast(contentUpdatedIntent);
    }

    public static void notifyBookOpened(final Context context, final String bookID) {
        Intent contentUpdatedIntent = new Intent(BookDataContentChangedNotifier.BOOK_OPENED_ACTION);
        contentUpdatedIntent.putExtra(BookDataContentChangedNotifier.BOOK_ID_INTENT_PARAM, bookID);
        context.sendBroadcast(contentUpdatedIntent);
    }

    public static void notifyReadingBook(final Context context, String bookID) {
        Intent contentUpdatedIntent = new Intent(BOOK_READING_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Delegates to the four-argument overload with previousProgress fixed at 1.0, so receivers see
     * 1.0 as the previous progress whatever the real value was.
     */
    @Deprecated
    public static void notifyBookClosed(final Context context, final String bookID, final boolean isFinished) {
        BookDataContentChangedNotifier.notifyBookClosed(context, bookID, isFinished, 1.0);
    }

    /**
     * Uses the same PREV_BOOK_PROGRESS key as the progress-changed broadcast, next to the finished
     * flag.
     */
    public static void notifyBookClosed(final Context context, final String bookID, final boolean isFinished, final double previousProgress) {
        Intent contentUpdatedIntent = new Intent(BOOK_CLOSED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(BOOK_FINISHED_INTENT_PARAM, isFinished);
        contentUpdatedIntent.putExtra(PREV_BOOK_PROGRESS_INTENT_PARAM, previousProgress);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * The caller's ArrayList goes in directly under ContentID, so several books can be announced
     * in one broadcast.
     */
    public static void notifyNumAnnotationsChanged(final Context context, final ArrayList<String> bookIDs) {
        Intent contentUpdatedIntent = new Intent(BOOK_NUM_ANNOTATIONS_CHANGED_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookIDs);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * The date is sent as a raw long under DATE_STAMP_INTENT_PARAM, with no conversion here.
     */
    public static void notifyBookDateLastReadChanged(final Context context, final String bookID, final long dateLastRead) {
        Intent contentUpdatedIntent = new Intent(BOOK_DATE_LAST_READ_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        contentUpdatedIntent.putExtra(DATE_STAMP_INTENT_PARAM, dateLastRead);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Carries only the book id under ContentID.
     */
    public static void notifyBookAddedToLibrary(final Context context, String bookID) {
        Intent contentUpdatedIntent = new Intent(BOOK_ADDED_TO_LIBRARY_ACTION);
        contentUpdatedIntent.putExtra(BOOK_ID_INTENT_PARAM, bookID);
        context.sendBroadcast(contentUpdatedIntent);
    }

    /**
     * Uses the VOLUME, PREV_VOLUME and THUMBNAIL keys instead of ContentID, so receivers for this
     * action must not look for the book id key.
     */
    public static void notifyCurrentReadChanged(final Context context, final String volumeId, final String prevVolumeId, final String thumbnailUrl) {

        Intent intent = new Intent(CURRENT_READ_CHANGED_ACTION);
        intent.putExtra(NEW_CURRENT_READ_INTENT_PARAM, volumeId);
        intent.putExtra(PREV_CURRENT_READ_INTENT_PARAM, prevVolumeId);
        intent.putExtra(THUMBNAIL_INTENT_PARAM, thumbnailUrl);
        context.sendBroadcast(intent);
    }

    /**
     * The only extra is the isSynced flag; no recommendation data is included.
     */
    public static void notifyRecommendationsChanged(final Context context, final boolean isSynced) {
        Intent intent = new Intent(RECOMMENDATIONS_CHANGED_ACTION);
        intent.putExtra(RECOMMENDATIONS_IS_SYNCED_INTENT_PARAM, isSynced);
        context.sendBroadcast(intent);
    }

    /**
     * The array is attached as is under TILE_UPDATE_SEARCH_PARAMS_PARAM for receivers of
     * TILE_UPDATED_ACTION.
     */
    public static void notifyFlowTilesChanged(final Context context, final Parcelable[] searchChanges) {
        final Intent intent = new Intent(TILE_UPDATED_ACTION);
        intent.putExtra(TILE_UPDATE_SEARCH_PARAMS_PARAM, searchChanges);
        context.sendBroadcast(intent);
    }

    /**
     * Wraps the single id in a one-element list so both award methods give receivers the same
     * shape; for example "a1" is sent as the list ["a1"].
     */
    public static void notifyAwardEarned(final Context context, final String achievementId) {
        final ArrayList<String> achievementIds = new ArrayList<String>();
        achievementIds.add(achievementId);
        notifyAwardsEarned(context, achievementIds);
    }

    /**
     * Sends all ids in one AWARD_EARNED_ACTION broadcast rather than one broadcast per award.
     */
    public static void notifyAwardsEarned(final Context context, final ArrayList<String> achievementIds) {
        final Intent intent = new Intent(AWARD_EARNED_ACTION);
        intent.putExtra(ACHIEVEMENT_ID_INTENT_PARAM, achievementIds);
        context.sendBroadcast(intent);
    }

    /**
     * Can be used to notify listeners the Flow tile table has changed, i.e. a delete/update/insert has happened.
     */
    public static void notifyFlowTileTableChanged(final Context context) {
        // No extras are attached, so the action alone is the whole message.
        final Intent intent = new Intent(TILE_TABLE_CHANGED_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the synced item count, the new and deleted volume id lists and the magazine flag
     * together, so receivers get the full sync result in one broadcast.
     */
    public static void notifyLibrarySyncFinished(final Context context, final int totalItemsSynced, final ArrayList<String> newVolumeIds, final ArrayList<String> deletedVolumeIds, final boolean isMagazineUser) {
        final Intent intent = new Intent(LIBRARY_SYNC_FINISHED_ACTION);
        intent.putExtra(LIBRARY_SYNC_TOTAL_ITEMS, totalItemsSynced);
        intent.putExtra(LIBRARY_SYNC_NEW_VOLUME_IDS, newVolumeIds);
        intent.putExtra(LIBRARY_SYNC_DELETED_VOLUME_IDS, deletedVolumeIds);
        intent.putExtra(LIBRARY_SYNC_MAGAZINE_USER, isMagazineUser);
        context.sendBroadcast(intent);
    }

    /**
     * Only the shelf id is attached, under the shared SHELF_ID_EXTRA key.
     */
    public static void notifyShelfSyncFinished(final Context context, final String shelfId) {
        final Intent intent = new Intent(SHELF_SYNC_FINISHED_ACTION);
        intent.putExtra(SHELF_ID_EXTRA, shelfId);
        context.sendBroadcast(intent);
    }

    /**
     * Adds the synced content ids beside the shelf id, using the same shelf key as the plain shelf
     * sync broadcast.
     */
    public static void notifyShelfContentSyncFinished(final Context context, final String shelfId, final ArrayList<String> contentIds) {
        final Intent intent = new Intent(SHELF_CONTENT_SYNC_FINISHED_ACTION);
        intent.putExtra(SHELF_ID_EXTRA, shelfId);
        intent.putExtra(SHELF_CONTENT_IDS_EXTRA, contentIds);
        context.sendBroadcast(intent);
    }

    public static void notifyShelfIdChanged(final Context context, final String oldShelfId, final String newShelfId) {
        final Intent intent = new Intent(SHELF_ID_CHANGED_ACTION);
        // The new id uses the same key as the regular shelf sync broadcast
        intent.putExtra(SHELF_ID_EXTRA, newShelfId);
        // The old id is kept under a key of its own so receivers can map anything stored under it
        // to the new id.
        intent.putExtra(OLD_SHELF_ID_EXTRA, oldShelfId);
        context.sendBroadcast(intent);
    }

    /**
     * The list names go under BOOK_LIST_TYPE_NAMES_PARAM and the sync flag under
     * FROM_LIBRARY_SYNC, so receivers can tell sync-driven changes apart from others.
     */
    public static void notifyBookAddedToList(final Context context, final String bookId, final ArrayList<String> listNames, final boolean isFromOnlineSync) {
        final Intent bookAddedToListIntent = new Intent(BOOK_ADDED_TO_LIST_ACTION);

        bookAddedToListIntent.putExtra(BOOK_ID_INTENT_PARAM, bookId);
        bookAddedToListIntent.putExtra(BOOK_LIST_TYPE_NAMES_PARAM, listNames);
        bookAddedToListIntent.putExtra(FROM_LIBRARY_SYNC, isFromOnlineSync);

        context.sendBroadcast(bookAddedToListIntent);
    }

    /**
     * Uses the same extra keys as notifyBookAddedToList; only the action differs, so one receiver
     * can parse both.
     */
    public static void notifyBookRemovedFromList(final Context context, final String bookId, final ArrayList<String> typeNames, final boolean isFromOnlineSync) {

        final Intent bookRemovedToListIntent = new Intent(BOOK_REMOVED_FROM_LIST_ACTION);

        bookRemovedToListIntent.putExtra(BOOK_ID_INTENT_PARAM, bookId);
        bookRemovedToListIntent.putExtra(BOOK_LIST_TYPE_NAMES_PARAM, typeNames);
        bookRemovedToListIntent.putExtra(FROM_LIBRARY_SYNC, isFromOnlineSync);

        context.sendBroadcast(bookRemovedToListIntent);
    }

    /**
     * Only the tile's tracking name is sent, under TILE_TRACKING_NAME.
     */
    public static void notifyTileOpened(final Context context, final String trackingName) {
        final Intent tileOpenedIntent = new Intent(TILE_OPENED_ACTION);
        tileOpenedIntent.putExtra(TILE_TRACKING_NAME, trackingName);
        context.sendBroadcast(tileOpenedIntent);
    }

    /**
     * Same single extra as the tile-opened broadcast, but under the context-menu action.
     */
    public static void notifyTileContextMenuOpened(final Context context, final String trackingName) {
        final Intent contextMenuOpenedIntent = new Intent(TILE_CONTEXT_MENU_OPENED_ACTION);
        contextMenuOpenedIntent.putExtra(TILE_TRACKING_NAME, trackingName);
        context.sendBroadcast(contextMenuOpenedIntent);
    }

    /**
     * Sends both the tile and the chosen menu item tracking names, under separate keys.
     */
    public static void notifyTileContextMenuItemSelected(final Context context, final String tileTrackingName, final String itemTrackingName) {
        final Intent contextMenuItemSelectedIntent = new Intent(TILE_CONTEXT_MENU_ITEM_SELECTED_ACTION);
        contextMenuItemSelectedIntent.putExtra(TILE_TRACKING_NAME, tileTrackingName);
        contextMenuItemSelectedIntent.putExtra(ITEM_TRACKING_NAME, itemTrackingName);
        context.sendBroadcast(contextMenuItemSelectedIntent);
    }

    /**
     * The filter name goes under TILE_FILTER_PARAM with the filter-tile-clicked action.
     */
    public static void notifyTileFilterChanged(final Context context, final String filterName) {
        final Intent tileFilterChanged = new Intent(FILTER_TILE_CLICKED_ACTION);
        tileFilterChanged.putExtra(TILE_FILTER_PARAM, filterName);
        context.sendBroadcast(tileFilterChanged);
    }

    /**
     * Carries no extras; the action alone is the signal.
     */
    public static void notifyAddInitialTiles(final Context context) {
        final Intent addInitialTilesIntent = new Intent(TILE_ADD_INITIAL_TILES);
        context.sendBroadcast(addInitialTilesIntent);
    }
}
