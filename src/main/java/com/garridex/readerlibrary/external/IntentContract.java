/*
 * Factory methods that build Intents for actions handled elsewhere. Each sets an action string and
 * adds extras under the key constants declared here, so sender and receiver must agree on these
 * names and value formats. Most carry a content id under CONTENT_ID, and some add the light-theme
 * flag or the tracking path. Only the two message intents name an explicit class in another
 * package; the rest depend on which component resolves the action. Enums travel as name() or as
 * ordinal(), and that choice fixes how a receiver must decode them.
 */
package com.garridex.readerlibrary.external;

import android.app.SearchManager;
import android.content.Intent;

import java.util.ArrayList;

public class IntentContract {
    public static final String PACKAGE_NAME_LAUNCHER = "com.garridex.launcher";
    
    public static final String LAUNCH_READ = "com.kobobooks.android.LaunchRead";
    public static final String LAUNCH_IMPORT_CONTENT = "com.kobobooks.android.LaunchImportContent";
    public static final String LAUNCH_KOBO_SETTINGS = "com.kobobooks.android.LaunchKoboSettings";
    public static final String LAUNCH_STACK = "com.kobobooks.android.LaunchStack";
    public static final String LAUNCH_DOWNLOAD_ALL = "com.kobobooks.android.LaunchDownloadAll";
    public static final String LAUNCH_PAUSE_ALL = "com.kobobooks.android.LaunchPauseAll";
    public static final String LAUNCH_RATE_AND_REVIEW = "com.kobobooks.android.LaunchRateReview";
    public static final String LAUNCH_SEARCH_RESULTS = "com.kobobooks.android.LaunchSearchResults";
    public static final String LAUNCH_ADDITIONAL_INFORMATION = "com.kobobooks.android.LaunchLibraryInformationPage";
    public static final String LAUNCH_MARK_AS_CLOSED = "com.kobobooks.android.LaunchMarkAsClosed";
    public static final String LAUNCH_QUICK_BUY = "com.kobobooks.android.LaunchPurchase";
    public static final String LAUNCH_REMOVE_BOOK = "com.kobobooks.android.LaunchRemoveBook";
    public static final String LAUNCH_REMOVE_MULTIPLE_BOOKS = "com.kobobooks.android.LaunchRemoveMultipleBooks";
    /**
     * ALLOW_NOTIFICATIONS, IGNORE_PREV_SYNC_TIME and SYNC_TIMEOUT_OVERRIDE are extra keys for the
     * sync intents, not actions.
     */
    public static final String ALLOW_NOTIFICATIONS = "AllowNotifications";
    public static final String START_LIBRARY_SYNC_SERVICE = "com.kobobooks.android.StartLibrarySyncService";
    public static final String IGNORE_PREV_SYNC_TIME = "IgnorePrevSyncTime";
    public static final String SYNC_TIMEOUT_OVERRIDE = "SyncTimeoutOverride";
    public static final String OPEN_BOOK_COLLECTION = "com.garridex.launcher.OpenBookCollection";
    public static final String OPEN_POCKET_COLLECTION = "com.garridex.launcher.OpenPocketCollection";
    public static final String LIGHT_THEME_EXTRAS = "UseLightTheme";
    public static final String CONTENT_ID = "ContentID";
    public static final String TITLE = "Title";

    // Remove multiple books related intent extra names
    public static final String DEVICE_REMOVE_ID_LIST = "DeviceRemoveIDList";
    public static final String LIBRARY_REMOVE_ID_LIST = "LibraryRemoveIDList";

    // Remove book related intent extra names
    public static final String KEY_REMOVE_PARAMS = "RemoveParams";
    
    // Remove book related request code
    public static final int REQUEST_REMOVE_BOOK = 1001;
    public static final int REQUEST_REMOVE_MULTIPLE_BOOKS = 1002;

    public static final String OPEN_HOME_PAGE = "com.garridex.launcher.OpenHomePage";
    public static final String HOME_PAGE = "HomePage";

    public static final String LAUNCH_WEBSTORE = "com.kobobooks.android.LaunchWebStore";
    /**
     * These private package, class and key constants are used only by the two message intent
     * builders; setClassName needs both the package and the fully qualified class name.
     */
    private static final String CROWDCARE_MESSAGE_LIST_CLASS_NAME = "com.crowdcare.agent.k.CrowdCareMain";
    private static final String CROWDCARE_MESSAGE_DETAIL_CLASS_NAME = "com.crowdcare.agent.k.CrowdCareDetailedMessage";

    private static final String CROWDCARE_PACKAGE_NAME = "com.crowdcare.agent.k";
    private static final String CROWDCARE_KEY_OPEN_MESSAGES = "openMessages";
    private static final String CROWDCARE_KEY_MESSAGE_ID = "msgId";
    private static final String CROWDCARE_KEY_EXTERNAL = "external";


    public static final String LAUNCH_WEBSTORE_CONTENT_EXTRA = "LAUNCH_WEBSTORE_CONTENT_EXTRA";
    public static final String LAUNCH_WEBSTORE_CONTENT_EXTRA_BOOKS = "BOOKS";
    public static final String LAUNCH_WEBSTORE_CONTENT_EXTRA_MAGAZINES = "MAGAZINES";

    public static final String KEY_TRACKING_URL = "TrackingURL";
    /**
     * Sent under KEY_TRACKING_URL by the stack, additional information and settings intents.
     */
    public static final String TRACKING_URL_LAUNCHER = "/Launcher";

    public static final String PACKAGE_NAME = "com.kobobooks.android";

    /**
     * Unlike the literal action strings above, this one is derived from PACKAGE_NAME and ends in
     * ".ACTION_PREVIEW_BOOK".
     */
    public static final String PREVIEW_BOOK = PACKAGE_NAME + ".ACTION_PREVIEW_BOOK";

    /**
     * Sent by name(), so renaming a constant changes the string a receiver sees.
     */
    public static enum REMOVE_LOCATION {
        DEVICE, LIBRARY
    }

    /**
     * Sent by ordinal, so reordering or inserting constants changes the meaning of the number:
     * STANDROID is 0, DASHBOARD 1, TAPESTRIES 2.
     */
    public static enum HomePage {
        STANDROID,
        DASHBOARD,
        TAPESTRIES
    }

    public static Intent createLaunchReadIntent(String companyAndEntitlementId) {
        final Intent intent = new Intent(LAUNCH_READ);
        intent.putExtra(CONTENT_ID, companyAndEntitlementId);
        return intent;
    }

    public static Intent createLaunchStackIntent(String stackId) {
        // Defaults to adding the new-task flags.
        return createLaunchStackIntent(stackId, true);
    }

    public static Intent createLaunchStackIntent(String stackId, boolean addNewTask) {
        final Intent intent = new Intent(LAUNCH_STACK);
        intent.putExtra(CONTENT_ID, stackId);
        intent.putExtra(KEY_TRACKING_URL, TRACKING_URL_LAUNCHER);
        if (addNewTask) {
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context;
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the
            // target.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public static Intent createLaunchRateAndReviewIntent(String companyAndVolumeId) {
        final Intent intent = new Intent(LAUNCH_RATE_AND_REVIEW);
        intent.putExtra(CONTENT_ID, companyAndVolumeId);
        return intent;
    }

    public static Intent createLaunchAdditionalInformationIntent(String companyAndVolumeId) {
        final Intent intent = new Intent(LAUNCH_ADDITIONAL_INFORMATION);
        intent.putExtra(CONTENT_ID, companyAndVolumeId);
        intent.putExtra(KEY_TRACKING_URL, TRACKING_URL_LAUNCHER);
        return intent;
    }

    public static Intent createMarkAsClosedIntent(String companyAndVolumeId) {
        final Intent intent = new Intent(LAUNCH_MARK_AS_CLOSED);
        intent.putExtra(CONTENT_ID, companyAndVolumeId);
        return intent;
    }

    public static Intent createLaunchImportContentIntent() {
        final Intent intent = new Intent(LAUNCH_IMPORT_CONTENT);
        intent.putExtra(LIGHT_THEME_EXTRAS, true);
        return intent;
    }

    /**
     * Create an intent to start the library sync service.
     *
     * @param ignorePrevSyncTime Whether or not previous sync time should be ignored
     * @param allowNotifications Whether or not the user should be shown the synced notification
     * @return Intent
     */
    public static Intent createStartLibrarySyncServiceIntent(boolean ignorePrevSyncTime, boolean allowNotifications) {
        final Intent intent = new Intent(START_LIBRARY_SYNC_SERVICE);
        // This overload never adds SYNC_TIMEOUT_OVERRIDE, so a receiver finds no timeout value.
        intent.putExtra(IGNORE_PREV_SYNC_TIME, ignorePrevSyncTime);
        intent.putExtra(ALLOW_NOTIFICATIONS, allowNotifications);
        return intent;
    }

    public static Intent createStartLibrarySyncServiceIntent(long millisInThePast, boolean allowNotifications) {
        final Intent intent = new Intent(START_LIBRARY_SYNC_SERVICE);
        // Always sends false for ignoring the previous sync time. The override is a long extra, so
        // it must be read with getLongExtra.
        intent.putExtra(IGNORE_PREV_SYNC_TIME, false);
        intent.putExtra(SYNC_TIMEOUT_OVERRIDE, millisInThePast);
        intent.putExtra(ALLOW_NOTIFICATIONS, allowNotifications);
        return intent;
    }

    public static Intent createLaunchQuickBuyIntent(String companyAndVolumeId, String title) {
        final Intent intent = new Intent(LAUNCH_QUICK_BUY);
        intent.putExtra(CONTENT_ID, companyAndVolumeId);
        intent.putExtra(TITLE, title);
        return intent;
    }

    /**
     * create remove book intent extra
     * @param companyAndVolumeId volume id
     * @param removeLocation remove from device or library
     */
    public static Intent createLaunchRemoveBookIntent(String companyAndVolumeId, REMOVE_LOCATION removeLocation) {
        final Intent intent = new Intent(LAUNCH_REMOVE_BOOK);
        intent.putExtra(CONTENT_ID, companyAndVolumeId);

        // The location travels as its constant name ("DEVICE" or "LIBRARY"); a null removeLocation
        // throws NullPointerException here.
        intent.putExtra(KEY_REMOVE_PARAMS, removeLocation.name());
        intent.putExtra(LIGHT_THEME_EXTRAS, true);

        return intent;
    }

    public static Intent createPreviewBookIntent(String companyAndVolumeId) {
        final Intent intent = new Intent(PREVIEW_BOOK);
        // The id goes under Intent.EXTRA_TEXT, not CONTENT_ID like the other content intents.
        intent.putExtra(Intent.EXTRA_TEXT, companyAndVolumeId);
        return intent;
    }

    public static Intent createDownloadAllIntent() {
        // Carries no extras; the action alone selects the behaviour.
        return new Intent(LAUNCH_DOWNLOAD_ALL);
    }

    public static Intent createPauseAllIntent() {
        return new Intent(LAUNCH_PAUSE_ALL);
    }

    public static Intent createOpenPocketCollectionIntent() {
        return new Intent(OPEN_POCKET_COLLECTION);
    }

    public static Intent createKoboSettingsIntent() {
        Intent intent = new Intent(LAUNCH_KOBO_SETTINGS);
        intent.putExtra(LIGHT_THEME_EXTRAS, true);
        intent.putExtra(KEY_TRACKING_URL, TRACKING_URL_LAUNCHER);
        return intent;
    }

    public static Intent openBookCollectionIntent() {
        return new Intent(OPEN_BOOK_COLLECTION);
    }

    public static Intent createLaunchWebstoreIntent() {
        return new Intent(LAUNCH_WEBSTORE);
    }

    public static Intent createLaunchWebstoreMagazinesIntent() {
        final Intent intent = new Intent(LAUNCH_WEBSTORE);
        // Same action as createLaunchWebstoreIntent; only this extra distinguishes the magazines
        // store from the books store and the plain store.
        intent.putExtra(LAUNCH_WEBSTORE_CONTENT_EXTRA, LAUNCH_WEBSTORE_CONTENT_EXTRA_MAGAZINES);
        return intent;
    }

    public static Intent createLaunchWebstoreBooksIntent() {
        final Intent intent = new Intent(LAUNCH_WEBSTORE);
        intent.putExtra(LAUNCH_WEBSTORE_CONTENT_EXTRA, LAUNCH_WEBSTORE_CONTENT_EXTRA_BOOKS);
        return intent;
    }

    public static Intent createNavigateToHomePageIntent(HomePage homePage) {
        final Intent intent = new Intent(OPEN_HOME_PAGE);
        // Sends the ordinal as an int extra, so DASHBOARD arrives as 1.
        intent.putExtra(HOME_PAGE, homePage.ordinal());
        return intent;
    }

    public static Intent createSearchResultsIntent(String query) {
        final Intent intent = new Intent(LAUNCH_SEARCH_RESULTS);
        // SearchManager.QUERY is the platform's standard key for a search string.
        intent.putExtra(SearchManager.QUERY, query);
        return intent;
    }

    public static Intent createLaunchCrowdCareMessageListIntent() {
        // ACTION_VIEW with an explicit class; starting it throws ActivityNotFoundException when
        // that package is not installed.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(CROWDCARE_PACKAGE_NAME, CROWDCARE_MESSAGE_LIST_CLASS_NAME);
        intent.putExtra(CROWDCARE_KEY_OPEN_MESSAGES, true);

        return intent;
    }

    public static Intent createLaunchCrowdCareMessageDetailIntent(int crowdCareMessageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(CROWDCARE_PACKAGE_NAME, CROWDCARE_MESSAGE_DETAIL_CLASS_NAME);
        // The message id is an int extra, and the external flag is always true.
        intent.putExtra(CROWDCARE_KEY_MESSAGE_ID, crowdCareMessageId);
        intent.putExtra(CROWDCARE_KEY_EXTERNAL, true);

        return intent;
    }

    /**
     * create remove multiple books intent extra
     * @param removeDeviceIdsList device remove id
     * @param removeLibraryIdsList library remove id
     */
    public static Intent createLaunchRemoveMultipleBooksIntent(ArrayList<String> removeDeviceIdsList,
            ArrayList<String> removeLibraryIdsList) {
        final Intent intent = new Intent(LAUNCH_REMOVE_MULTIPLE_BOOKS);
        // Both lists go as separate string ArrayList extras, so one remove screen receives device
        // and library ids together.
        intent.putStringArrayListExtra(DEVICE_REMOVE_ID_LIST, removeDeviceIdsList);
        intent.putStringArrayListExtra(LIBRARY_REMOVE_ID_LIST, removeLibraryIdsList);
        intent.putExtra(LIGHT_THEME_EXTRAS, true);

        return intent;
    }
}
