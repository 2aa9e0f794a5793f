/*
 * Holds the string names used to label out-of-box setup analytics: one category, page-view paths
 * for the setup screens, and action and label names for tracked events. Nothing here sends data;
 * callers pass these values to the tracking code. Renaming a value changes how the recorded data
 * is grouped and splits it from data recorded under the old name.
 */
package com.garridex.setupwizard.analytics;

public class AnalyticsConstants {
    public static final String CATEGORY_OOB = "OOB";
    /**
     * Page-view paths all start with /OOB/, but some end with a slash and some do not. Each is
     * used exactly as written, so reports must match the exact string.
     */
    public static final String PAGEVIEW_LANGUAGE_CHOOSER = "/OOB/ChooseLanguage/";
    public static final String PAGEVIEW_ACCOUNT =   "/OOB/Account/";
    public static final String PAGEVIEW_ACCOUNT_NEW_USER =   "/OOB/Account/NewUser";
    public static final String PAGEVIEW_ACCOUNT_EXISTING_USER =   "/OOB/Account/ExistingUser";
    public static final String PAGEVIEW_ACCOUNT_ALREADY_SIGNEDIN =   "/OOB/Account/AlreadySignedIn";
    public static final String PAGEVIEW_UPDATE_AVAILABLE = "/OOB/Update/Available/";
    public static final String PAGEVIEW_UPDATE_DOWNLOAD = "/OOB/Update/Download";
    public static final String PAGEVIEW_UPDATE_MANDATORY = "/OOB/Update/Mandatory";
    public static final String PAGEVIEW_UPDATE_COMPLETE =   "/OOB/Update/Complete";
    public static final String PAGEVIEW_UPDATE_NONAVAILABLE =   "/OOB/Update/NotAvailable";
    public static final String PAGEVIEW_UPDATE_CHECK =   "/OOB/Update/Check";
    public static final String PAGEVIEW_WIFI =   "/OOB/Wifi/Connect/";
    public static final String PAGEVIEW_UPDATE_DATE =   "/OOB/Date/";
    public static final String PAGEVIEW_SET_UP_COMPLETE =   "/OOB/SetUpComplete/";


    /**
     * Action names and label names form separate sets. A label such as Back or Next is not bound
     * to any one action here; the caller chooses the pairing.
     */
    public static final String ACTION_SIGNIN = "SignIn";
    public static final String ACTION_CREATE_ACCOUNT = "CreateAccount";
    public static final String ACTION_ACCOUNT = "Account";
    public static final String ACTION_UPDATE = "Update";
    public static final String LABEL_CONTINUE = "Continue";
    public static final String LABEL_GETSTARTED = "GetStarted";
    public static final String LABEL_EXISTING_CUSTOMER = "ExistingCustomer";
    public static final String LABEL_NEW_CUSTOMER = "NewCustomer";

    /**
     * Essential and Optional are labels for the two kinds of update.
     */
    public static final String LABEL_UPDATE_ESSENTIAL = "Essential";

    public static final String ACTION_COMPLETE = "Complete";
    public static final String LABEL_SETUP_COMPLETE = "SetupComplete";


    public static final String ACTION_WIFI = "Wifi";
    public static final String LABEL_BACK = "Back";
    public static final String LABEL_NEXT = "Next";

    public static final String LABEL_CANCEL = "Cancel";
    public static final String LABEL_ADDNETWORK = "AddNetwork";
    public static final String LABEL_SCAN = "Scan";
    public static final String ACTION_DATE = "Date";

    public static final String ACTION_LANGUAGE = "Language";
    public static final String LABEL_UPDATE_OPTIONAL = "Optional";

    public static final String LABEL_SIGN_IN_DIFF_ACCOUNT = "SignInDiffAccount";


}
