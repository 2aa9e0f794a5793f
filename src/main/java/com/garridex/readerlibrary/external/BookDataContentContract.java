/*
 * Builds and decodes content URIs for a book data provider in another package: static URIs for
 * each endpoint path, and helpers that append an entitlement id, a JSON array of ids, a
 * publication id, or paging and sort query parameters. The column names and content type codes
 * describe what rows from those URIs carry. getBookListUri turns a BookListType into a list URI,
 * and getBookListTypeFromUri uses sUriMatcher to turn such a URI back into the same BookListType,
 * so both must keep the same path-to-type pairs. Every URI is built from AUTHORITY during class
 * initialization.
 */
package com.garridex.readerlibrary.external;

import android.content.UriMatcher;
import android.net.Uri;

import com.garridex.readerlibrary.content.BookListSortType;
import com.garridex.readerlibrary.content.BookListType;

import java.util.HashSet;

import org.json.JSONArray;

public final class BookDataContentContract {

    public static final String PACKAGE_NAME = "com.kobobooks.android";
    public static final String SCHEME = "content://";

    /**
     * AUTHORITY is not final, but every URI constant below and sUriMatcher copy its value when the
     * class initializes, so a later assignment changes none of them.
     */
    public static String AUTHORITY = PACKAGE_NAME + ".providers.external.BookDataContentProvider";
    
    /**
     * BASE_URI has no path of its own; getMagazineCurrentIssueUri appends segments to it.
     */
    public static final Uri BASE_URI = Uri.parse(SCHEME + AUTHORITY);

    public static final String BOOK_DATA_PATH = "bookdata";
    public static final Uri BOOK_DATA_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_DATA_PATH);

    public static final String BOOK_DATA_BATCH_PATH = "bookdata_batch";
    public static final Uri BOOK_DATA_BATCH_URI = Uri.parse(SCHEME + AUTHORITY + "/" +
            BOOK_DATA_BATCH_PATH);

    public static final String DOWNLOAD_STATUS_PATH = "download_status";
    public static final Uri DOWNLOAD_STATUS_URI = Uri.parse(SCHEME + AUTHORITY + "/" +
            DOWNLOAD_STATUS_PATH);

    public static final String DOWNLOAD_PROGRESS_PATH = "download_progress";
    public static final Uri DOWNLOAD_PROGRESS_URI = Uri.parse(SCHEME + AUTHORITY + "/" +
            DOWNLOAD_PROGRESS_PATH);

    public static final String BOOK_LIST_ALL_PATH = "booklist_all";
    public static final Uri BOOK_LIST_ALL_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_ALL_PATH);

    public static final String BOOK_LIST_IM_READING_PATH = "booklist_im_reading";
    public static final Uri BOOK_LIST_IM_READING_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_IM_READING_PATH);

    public static final String BOOK_LIST_FINISHED_PATH = "booklist_finished";
    public static final Uri BOOK_LIST_FINISHED_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_FINISHED_PATH);

    public static final String BOOK_LIST_PREVIEWS_PATH = "booklist_previews";
    public static final Uri BOOK_LIST_PREVIEWS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_PREVIEWS_PATH);

    public static final String BOOK_LIST_MAGAZINES_PATH = "booklist_magazines";
    public static final Uri BOOK_LIST_MAGAZINES_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_MAGAZINES_PATH);

    public static final String BOOK_LIST_BOOKS_PATH = "booklist_books";
    public static final Uri BOOK_LIST_BOOKS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_BOOKS_PATH);

    public static final String BOOK_LIST_STACKS_PATH = "booklist_stacks";
    public static final Uri BOOK_LIST_STACKS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOK_LIST_STACKS_PATH);

    /**
     * No prebuilt Uri exists for this path; getMagazineCurrentIssueUri appends it to BASE_URI
     * together with the publication id.
     */
    public static final String MAGAZINE_CURRENT_ISSUE_PATH = "magazine_current_issue";

    public static final String MAGAZINE_NEW_ITEM_COUNT_PATH = "magazine_new_item_count";
    public static final Uri MAGAZINE_NEW_ITEM_COUNT_URI = Uri.parse(SCHEME + AUTHORITY + "/" +
            MAGAZINE_NEW_ITEM_COUNT_PATH);

    /**
     * Query parameter names written by the private getBookListUri: page and page size as decimal
     * strings, and the sort type as its enum constant name.
     */
    public static final String BOOK_LIST_PAGE_URI_PARAM = "page";
    public static final String BOOK_LIST_PAGE_SIZE_URI_PARAM = "page_size";
    public static final String BOOK_LIST_SORT_TYPE_URI_PARAM = "sort_type";
    
    public static final String DOWNLOAD_COUNT_PATH = "download_count";
    public static final Uri DOWNLOAD_COUNT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + DOWNLOAD_COUNT_PATH);

    public static final String READER_PAUSED_COUNT_STATUS = "num_paused";
    public static final String READER_DOWNLOAD_COUNT_STATUS = "num_downloading";

    public static final String BOOK_DATA_COLUMN_ACCESSIBILITY = "accessibility";
    public static final String BOOK_DATA_COLUMN_AUTHOR = "author";
    public static final String BOOK_DATA_COLUMN_BOOKMARK_PROGRESS = "bookmark_progress";
    public static final String BOOK_DATA_COLUMN_CAN_PROGRESSIVE_DOWNLOAD = "is_progressive_download";
    public static final String BOOK_DATA_COLUMN_CONTENT_TYPE = "content_type";
    public static final String BOOK_DATA_COLUMN_DATE_LAST_READ = "date_last_read";
    public static final String BOOK_DATA_COLUMN_DOWNLOAD_PROGRESS = "download_progress";
    public static final String BOOK_DATA_COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String BOOK_DATA_COLUMN_IMAGE_KEY = "image_key";
    public static final String BOOK_DATA_COLUMN_IN_LIBRARY = "in_library";
    public static final String BOOK_DATA_COLUMN_IS_FINISHED = "is_finished";
    public static final String BOOK_DATA_COLUMN_IS_NEW = "is_new";
    public static final String BOOK_DATA_COLUMN_IS_OPEN = "is_open";
    public static final String BOOK_DATA_COLUMN_IS_OPENABLE = "is_openable";
    public static final String BOOK_DATA_COLUMN_MAG_COUNT = "mag_new_count";
    public static final String BOOK_DATA_COLUMN_MAG_DELIVERY_FREQUENCY = "mag_delivery_frequency";
    public static final String BOOK_DATA_COLUMN_MAG_ISSUE_NUMBER = "mag_issue_number";
    public static final String BOOK_DATA_COLUMN_MAG_PUBLICATION_DATE = "mag_publication_date";
    public static final String BOOK_DATA_COLUMN_MAG_PUBLICATION_ID = "mag_publication_id";
    public static final String BOOK_DATA_COLUMN_MAG_PUBLICATION_NAME = "mag_publication_name";
    public static final String BOOK_DATA_COLUMN_PRICE_AMOUNT = "price_amount";
    public static final String BOOK_DATA_COLUMN_PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String BOOK_DATA_COLUMN_RATING = "rating";
    public static final String BOOK_DATA_COLUMN_STACK_DESCRIPTION = "stack_description";
    public static final String BOOK_DATA_COLUMN_TITLE = "title";
    public static final String BOOK_DATA_COLUMN_USER_RATING = "user_rating";

    /**
     * Three distinct codes starting at 1, so a value of 0 matches none of them.
     */
    public static final int BOOK_DATA_CONTENT_TYPE_VOLUME = 1;
    public static final int BOOK_DATA_CONTENT_TYPE_MAGAZINE = 2;
    public static final int BOOK_DATA_CONTENT_TYPE_STACK = 3;

    /**
     * This declaration must stay below AUTHORITY: static fields initialize in textual order, and
     * buildUriMatcher would otherwise register a null authority.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Each path's match code is the ordinal of its BookListType, which getBookListTypeFromUri uses
     * as an index into BookListType.values(). UriMatcher compares only the authority and path
     * segments and ignores the query, so ".../booklist_finished?page=2" still matches
     * FINISHED.ordinal(), while extra path segments give no match.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, BOOK_LIST_ALL_PATH, BookListType.ALL.ordinal());
        matcher.addURI(AUTHORITY, BOOK_LIST_IM_READING_PATH, BookListType.IM_READING.ordinal());
        matcher.addURI(AUTHORITY, BOOK_LIST_FINISHED_PATH, BookListType.FINISHED.ordinal());
        matcher.addURI(AUTHORITY, BOOK_LIST_PREVIEWS_PATH, BookListType.PREVIEWS.ordinal());
        matcher.addURI(AUTHORITY, BOOK_LIST_MAGAZINES_PATH, BookListType.MAGAZINES.ordinal());
        matcher.addURI(AUTHORITY, BOOK_LIST_BOOKS_PATH, BookListType.BOOKS.ordinal());
        matcher.addURI(AUTHORITY, BOOK_LIST_STACKS_PATH, BookListType.STACKS.ordinal());
        return matcher;
    }

    /**
     * Get a Uri for a Volume, Magazine, or Stack to get all the local data available
     */
    public static Uri getBookDataUri(String entitlementId) {
        // The id is joined by string concatenation and parsed without encoding, so an id
        // containing "/" adds path segments, and a null id becomes the literal text "null".
        return Uri.parse(BOOK_DATA_URI + "/" + entitlementId);
    }

    /**
     * Get a Uri for several entitlementIds, passed as a JSON array in the path.
     * @param entitlementIds List of ids to return results for.
     */
    public static Uri getLocalBookDataBatchUri(HashSet<String> entitlementIds) {
        // HashSet iteration order is unspecified, so two calls with the same set may order the
        // array differently. An empty set gives "[]". For {"a","b"} the result ends in
        // "/bookdata_batch/" followed by the JSON text ["a","b"], placed in the path unencoded.
        JSONArray json = new JSONArray();
        for (String id : entitlementIds) {
            json.put(id);
        }
        return Uri.parse(BOOK_DATA_BATCH_URI + "/" + json.toString());
    }

    public static Uri getDownloadStatusUri(String companyAndVolumeId) {
        // Same raw concatenation as getBookDataUri: the id is neither encoded nor checked.
        return Uri.parse(DOWNLOAD_STATUS_URI + "/" + companyAndVolumeId);
    }

    /**
     * Get a Uri for the progress of the particular book
     * @param companyAndVolumeId    id of the book
     * @return                      URI
     */
    public static Uri getDownloadProgressUri(String companyAndVolumeId) {
        return Uri.parse(DOWNLOAD_PROGRESS_URI + "/" + companyAndVolumeId);
    }

    public static Uri getMagazineCurrentIssueUri(String publicationId) {
        // Unlike the concatenating helpers, Uri.Builder.appendPath encodes each segment, so a
        // publication id such as "a/b" stays one segment instead of splitting the path.
        Uri.Builder builder = BASE_URI.buildUpon();
        builder.appendPath(MAGAZINE_CURRENT_ISSUE_PATH);
        builder.appendPath(publicationId);
        return builder.build();
    }

    /**
     * Picks the static URI for the list type, then adds the query parameters. Any BookListType
     * constant not listed here gives null, and a null listType throws NullPointerException at the
     * switch.
     */
    public static Uri getBookListUri(BookListType listType, int page, int pageSize, BookListSortType sortType) {
        switch (listType) {
            case ALL:
                return getBookListUri(BOOK_LIST_ALL_URI, page, pageSize, sortType);
            case IM_READING:
                return getBookListUri(BOOK_LIST_IM_READING_URI, page, pageSize, sortType);
            case FINISHED:
                return getBookListUri(BOOK_LIST_FINISHED_URI, page, pageSize, sortType);
            case PREVIEWS:
                return getBookListUri(BOOK_LIST_PREVIEWS_URI, page, pageSize, sortType);
            case MAGAZINES:
                return getBookListUri(BOOK_LIST_MAGAZINES_URI, page, pageSize, sortType);
            case BOOKS:
                return getBookListUri(BOOK_LIST_BOOKS_URI, page, pageSize, sortType);
            case STACKS:
                return getBookListUri(BOOK_LIST_STACKS_URI, page, pageSize, sortType);
            default:
                return null;
        }
    }

    /**
     * For page 2, pageSize 20 and a sort type named X, BOOK_LIST_ALL_URI becomes
     * ".../booklist_all?page=2&page_size=20&sort_type=X". A null sortType throws at name().
     */
    private static Uri getBookListUri(Uri uri, int page, int pageSize, BookListSortType sortType) {
        final Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(BOOK_LIST_PAGE_URI_PARAM, Integer.toString(page));
        builder.appendQueryParameter(BOOK_LIST_PAGE_SIZE_URI_PARAM, Integer.toString(pageSize));
        builder.appendQueryParameter(BOOK_LIST_SORT_TYPE_URI_PARAM, sortType.name());
        return builder.build();
    }

    public static BookListType getBookListTypeFromUri(Uri uri) {
        // Returns null for a different authority, for non-list paths such as bookdata, and for
        // list paths with extra segments.
        int typeMatch = sUriMatcher.match(uri);
        if (typeMatch != UriMatcher.NO_MATCH) {
            return BookListType.values()[typeMatch];
        }
        return null;
    }
}
