/*
 * Receives the replies that the update service sends back to OTAServiceConnection's Messenger and
 * turns them into OTAListener callbacks. Each reply's what field names the response type, and its
 * obj is expected to be a Bundle whose fields use the RESPONSE_ATTR_ keys. The common fields are
 * unpacked first; a reply whose status is STATUS_ERROR always goes to onError whatever its type,
 * and any other reply is dispatched on its type. A check-for-updates reply also merges its Bundle
 * into the shared Configuration and persists it and the values derived from it before the listener
 * is told. The REQUEST_ATTR_ keys declared here are the ones OTAServiceConnection uses to build
 * its outgoing Bundles.
 */
package com.garridex.setupwizard.utils.ota;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.views.listeners.OTAListener;
import com.garridex.webrequest.config.Configuration;

/**
 * As a Handler, it runs handleMessage on the Looper of the thread that constructed it.
 */
public class OTAIncomingHandler extends Handler
{
    //update types
    public static final int MSG_RESPONSE_CHECK_FOR_UPDATES = 1;
    public static final int MSG_RESPONSE_BEGIN_DOWNLOAD = 2;
    public static final int MSG_RESPONSE_CANCEL_DOWNLOAD = 3;
    public static final int MSG_RESPONSE_GET_DOWNLOAD_STATUS = 4;
    public static final int MSG_RESPONSE_PROCESS_DOWNLOAD = 5;

    //ReponseKeys
    public static final String RESPONSE_ATTR_APPLICATION_SUPPORT_STATUS = "applicationSupportStatus";
    public static final String RESPONSE_ATTR_AFFILIATE_DOWNLOAD_URL = "affiliteDownloadUrl";
    public static final String RESPONSE_ATTR_IMAGE_DOWNLOAD_URL = "imageDownloadUrl";
    public static final String RESPONSE_ATTR_STATUS = "status";
    public static final String RESPONSE_ATTR_REASON = "reason";
    public static final String RESPONSE_ATTR_VERSION = "version";
    public static final String RESPONSE_ATTR_TOTAL_BYTES = "totalBytes";
    public static final String RESPONSE_ATTR_AFFILIATE_NAME = "affiliateName";
    public static final String RESPONSE_ATTR_COUNTRY = "country";
    public static final String RESPONSE_ATTR_PROGRESS = "progress";
    public static final String RESPONSE_ATTR_NO_REBOOT = "noReboot";

    //Identifing Keys
    public static final String RESPONSE_ATTR_AFFILIATE_DOWNLOAD_ID = "affiliateDownloadID";
    public static final String RESPONSE_ATTR_IMAGE_DOWNLOAD_ID = "imageDownloadID";

    //ApplicationSupportStatus
    public static final int APPLICATION_SUPPORT_STATUS_NO_UPDATE = 0;
    public static final int APPLICATION_SUPPORT_STATUS_UPDATE_AVAILABLE = 1;
    public static final int APPLICATION_SUPPORT_STATUS_UPDATE_REQUIRED = 2;
    public static final int APPLICATION_SUPPORT_STATUS_UPDATE_MANDATORY = 3;

    //DownloadStatus
    public static final int STATUS_SUCCESSFUL = 1001;
    public static final int STATUS_DOWNLOADING = 1002;
    public static final int STATUS_DOWNLOADED = 1003;
    public static final int STATUS_ERROR = 1004;

    /**
     * Service-side failure reasons, 1 to 11, which arrive in the reason field and are handed
     * unchanged to onError.
     */
    public static final int REASON_INVALID_PARAMETERS = 1;
    public static final int REASON_INVALID_URL = 2;
    public static final int REASON_VALID_DOWNLOAD_NOT_FOUND = 3;
    public static final int REASON_DOWNLOAD_ALREADY_IN_PROGRESS = 4;
    public static final int REASON_DOWNLOAD_CORRUPTED = 5;
    public static final int REASON_NO_CONNECTION = 6;
    public static final int REASON_NO_AFFILIATE = 7;
    public static final int REASON_NO_CONFIGURATION = 8;
    public static final int REASON_SERVER_DOWN = 9;
    public static final int REASON_PLATFORM_UNSUPPORTED = 10;
    public static final int REASON_GENERAL = 11;

    public static final int REASON_GENERAL_ERROR = 1000;
    public static final int REASON_UNKNOWN_DOWNLOAD_ERROR = 1000;

    /** error upacking file from download */
    public static final int REASON_UNKNOWN_FILE_ERROR = 1001;

    // if the error occur on http client processing data
    // e.g. Content-Length contains incorrect number or connection interrupted
    public static final int REASON_HTTP_DATA_ERROR = 1004; //from DownloadManager

    // if there were too many redirects when downloading the file
    public static final int REASON_TOO_MANY_REDIRECTS = 1005; //from DownloadManager

    // if there was insufficient storage space. typically, this is because
    // the SD card is full
    public static final int REASON_NOT_ENOUGH_SPACE = 1006; //from DownloadManager

    // if no external storage device was found. typically, this is because
    // the SD card is not mounted
    public static final int REASON_DEVICE_NOT_FOUND = 1007; //from DownloadManager

    // if some possibly transient error occurred but we can't resume the
    // download
    public static final int REASON_UNABLE_TO_RESUME = 1008; //from DownloadManager

    //if the requested destination file already exists
    public static final int REASON_FILE_ALREADY_EXISTS = 1009; //from DownloadManager

    /**
     * Every branch of handleMessage calls this without a null check, so the constructor must be
     * given a non-null listener.
     */
    public OTAListener otaListener;

    //REQUEST Atrributes
    public static final String REQUEST_ATTR_PLATFORM_ID = "PlatformID";
    /**
     * OTAServiceConnection puts the monitor-to-completion, include-affiliate-app and include-image
     * flags into its requests using these keys.
     */
    public static final String REQUEST_ATTR_APPLICATION_VERSION = "ApplicationVersion";
    public static final String REQUEST_ATTR_MONITOR_TO_COMPLETION = "monitorToCompletion";
    public static final String REQUEST_ATTR_AFFILIATE_DOWNLOAD_ID = "affiliateDownloadID";
    public static final String REQUEST_ATTR_AFFILIATE_DOWNLOAD_URL = "affiliateDownloadURL";
    public static final String REQUEST_ATTR_IMAGE_DOWNLOAD_ID = "imageDownloadID";
    public static final String REQUEST_ATTR_IMAGE_DOWNLOAD_URL = "imageDownloadURL";
    public static final String REQUEST_ATTR_INCLUDE_IMAGE_DOWNLOAD = "includeImageDownload";
    public static final String REQUEST_ATTR_INCLUDE_AFFILIATE_APP_DOWNLOADS = "includeAffiliateAppDownloads";
    public static final String REQUEST_ATTR_INCLUDE_AFFILIATE_PACKAGE = "includeAffiliatePackage";

    public OTAIncomingHandler(OTAListener otaListener)
    {
        this.otaListener = otaListener;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The -1 defaults stand for "no Bundle": with no Bundle the status cannot equal
        // STATUS_ERROR, so the switch still runs, and each case then checks obj itself before
        // using the fields.
        int status = -1;
        int reason = -1;
        int progress = -1;
        long totalsize = -1;
        String affiliateName = null;
        String country = null;
        Bundle responseBody = null;

        //check to see if the msg.obj has data
        if(msg.obj != null)
        {
            if(msg.obj instanceof Bundle)
            {

                responseBody = (Bundle)msg.obj;
                responseBody.getLong(RESPONSE_ATTR_IMAGE_DOWNLOAD_ID);
                // Bundle returns 0 or null for an absent key, so a reply that carries no status
                // reads as 0 rather than -1.
                status = responseBody.getInt(RESPONSE_ATTR_STATUS);
                reason = responseBody.getInt(RESPONSE_ATTR_REASON);
                progress = responseBody.getInt(RESPONSE_ATTR_PROGRESS);
                totalsize = responseBody.getLong(RESPONSE_ATTR_TOTAL_BYTES);
                affiliateName = responseBody.getString(RESPONSE_ATTR_AFFILIATE_NAME);
                country = responseBody.getString(RESPONSE_ATTR_COUNTRY);
            }
        }

        //Check for error
        if(status == STATUS_ERROR)
        {
        	//Handle Error
        	otaListener.onError(reason);
        }
        else
        {
            // Dispatches on the response type; each case then checks for a Bundle, so a reply
            // without one produces no callback.
            switch (msg.what)
            {

                case MSG_RESPONSE_CHECK_FOR_UPDATES:
                    // On this path responseBody is non-null only when obj was a Bundle, which is
                    // what keeps the reads below from failing.
                    if (responseBody != null)
                    {
                        // A missing key reads as 0, which is APPLICATION_SUPPORT_STATUS_NO_UPDATE.
                        int applicationSupportStatus = responseBody.getInt(RESPONSE_ATTR_APPLICATION_SUPPORT_STATUS);

                        //Update the configuration and save in persistence
                        Configuration configuration = ConfigurationProvider.getInstance().getConfiguration();
                        // The whole reply is merged before the URL getters run, so the persisted
                        // URLs are the ones this reply supplied, or the earlier values when the
                        // reply left them out.
                        configuration.putAll(responseBody);
                        Persistence.getInstance().saveBundle(responseBody);

                        //Persist the new urls if it exists
                        Persistence.getInstance().setPasswordUrl(configuration.getPasswordUrl());
                        Persistence.getInstance().setFirstTimeUxUrl(configuration.getFirstTimeUXUrl() );
                        Persistence.getInstance().setDiscoveryUrl(configuration.getSocialDiscoveryUrl() );
                        // Affiliate name and country are stored even when null, which is what they
                        // read as when the reply lacks those keys.
                        Persistence.getInstance().setAffiliateName(affiliateName);
                        Persistence.getInstance().setCountry(country);

                        // The listener is notified last, so it sees the configuration and the
                        // persisted values already updated.
                        otaListener.onUpdateAvailable(applicationSupportStatus);
                    }
                    break;
                case MSG_RESPONSE_BEGIN_DOWNLOAD:
                    if(msg.obj != null && msg.obj instanceof Bundle)
                    {
                        // The second argument is true whenever the image download ID key is
                        // present, whatever its value; totalsize reads as 0 when the key is
                        // absent.
                        otaListener.onDownloadBegin(totalsize, responseBody.containsKey(RESPONSE_ATTR_IMAGE_DOWNLOAD_ID));
                    }
                    break;
                case MSG_RESPONSE_CANCEL_DOWNLOAD:
                    if(msg.obj != null && msg.obj instanceof Bundle)
                    {
                        otaListener.onDownloadCancel();
                    }
                    break;
                case MSG_RESPONSE_GET_DOWNLOAD_STATUS:
                    if(msg.obj != null && msg.obj instanceof Bundle)
                    {
                        otaListener.onDownloadProgress(totalsize, progress);
                    }
                    break;
                case MSG_RESPONSE_PROCESS_DOWNLOAD:
                    if(msg.obj != null && msg.obj instanceof Bundle)
                    {
                        // The first argument is true for any status other than STATUS_SUCCESSFUL,
                        // for example STATUS_DOWNLOADED (1003) or a missing status (0); noReboot
                        // defaults to false.
                        otaListener.onDownloadProcess(
                                status != STATUS_SUCCESSFUL,
                                responseBody.getBoolean(RESPONSE_ATTR_NO_REBOOT, false));
                    }
                    break;
                default:
                    // An unknown response type goes to Handler's default handleMessage, which does
                    // nothing.
                    super.handleMessage(msg);
            }
        }
    }
}
