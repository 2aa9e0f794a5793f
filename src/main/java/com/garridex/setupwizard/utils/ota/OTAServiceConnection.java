/*
 * Manages the binding to the over-the-air update service and sends it requests through a
 * Messenger, with replies routed to an OTAIncomingHandler that wraps the listener. setContext must
 * run before doBind or doUnbind, since both use the stored context. Once the service connects, a
 * check-for-updates request is sent automatically. startDownload sends through the outgoing
 * Messenger, which exists only after onServiceConnected, so a download can be requested only once
 * the service is connected.
 */
package com.garridex.setupwizard.utils.ota;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.garridex.setupwizard.views.listeners.OTAListener;

public class OTAServiceConnection implements ServiceConnection
{
    /**
     * A static counter shared by all instances, sent in arg1 and increased after each request, so
     * requests are numbered 1, 2, 3 and so on across the whole process.
     */
    private static int REQUEST_NUMBER = 1;
    private static String LOG_TAG = "OOB DEBUG";

    /**
     * Set as replyTo on every request, so the service's replies reach the OTAIncomingHandler.
     */
    private Messenger mIncomingMessenger = null;
    private Messenger mOutgoingMessenger = null;
    private Context _context = null;

    /**
     * Set in doBind right after bindService, before any connection exists, and again when the
     * service connects; it guards against binding or unbinding twice.
     */
    private boolean mIsBound = false;
    /**
     * Sent as the monitor-to-completion flag; it is set to true on connect and on startDownload,
     * and cleared on unbind.
     */
    private boolean mMonitorToCompletion = false;

    //request types
    public static final int MSG_REQUEST_CHECK_FOR_UPDATES = 1;
    public static final int MSG_REQUEST_BEGIN_DOWNLOAD = 2;
    public static final int MSG_REQUEST_CANCEL_DOWNLOAD = 3;
    public static final int MSG_REQUEST_GET_DOWNLOAD_STATUS = 4;
    public static final int MSG_REQUEST_PROCESS_DOWNLOAD = 5;

    private boolean includeAffiliateAppDownloads = false;

    public OTAServiceConnection(OTAListener listener)
    {
        // The handler is created here, so replies are handled on the Looper of the thread that
        // builds this object.
        mIncomingMessenger = new Messenger(new OTAIncomingHandler(listener));
    }

    public void setContext(Context context)
    {
        this._context = context;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        Log.d(LOG_TAG, "Service connected");
        mOutgoingMessenger = new Messenger(service);
        mIsBound = true;
        // The automatic check below always asks the service to monitor to completion.
        mMonitorToCompletion = true;

        //send a request for updates when connected
        try
        {
            Message msg = Message.obtain(null, MSG_REQUEST_CHECK_FOR_UPDATES);
            msg.arg1 = REQUEST_NUMBER++;
            msg.replyTo = mIncomingMessenger;

            //create request body
            Bundle requestBody = new Bundle();
            requestBody.putBoolean(OTAIncomingHandler.REQUEST_ATTR_MONITOR_TO_COMPLETION, mMonitorToCompletion);
            msg.obj = requestBody;

            mOutgoingMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Remote exception on bound service connection", e);
        }
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName) 
     */
    public void onServiceDisconnected(ComponentName className)
    {
        // mIsBound is left true, so doBind will not bind again, but doUnbind will still unbind.
        mOutgoingMessenger = null;
        Log.d(LOG_TAG, "Service disconnected");
    }

    public void doBind()
    {
        if (!mIsBound)
        {
            Log.d(LOG_TAG, "Binding");

            Intent intent = new Intent();
            // An explicit component in another package, so the bind targets that one bound
            // service.
            intent.setComponent(new ComponentName("com.garridex.otaupdater", "com.garridex.otaupdater.OTAUpdateBoundService"));
            // BIND_AUTO_CREATE starts the service if it is not already running; the result of
            // bindService is not checked.
            _context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    public void doUnbind()
    {
        if (mIsBound)
        {
            Log.d(LOG_TAG, "Unbinding");
            mMonitorToCompletion = false;
            _context.unbindService(this);
            mIsBound = false;
        }
    }

    /**
     * Always requests the affiliate app downloads, and the caller decides only whether the image
     * is included.
     */
    public void startDownload(boolean includeImageDownloads)
    {
        Log.d(LOG_TAG, "Start Download");
        mMonitorToCompletion = true;
        includeAffiliateAppDownloads = true;
        try
        {
            Message msg = Message.obtain(null, MSG_REQUEST_BEGIN_DOWNLOAD);
            msg.arg1 = REQUEST_NUMBER++;
            msg.replyTo = mIncomingMessenger;

            //create the request body
            Bundle requestBody = new Bundle();
            requestBody.putBoolean(OTAIncomingHandler.REQUEST_ATTR_MONITOR_TO_COMPLETION, mMonitorToCompletion);
            requestBody.putBoolean(OTAIncomingHandler.REQUEST_ATTR_INCLUDE_AFFILIATE_APP_DOWNLOADS, includeAffiliateAppDownloads);
            requestBody.putBoolean(OTAIncomingHandler.REQUEST_ATTR_INCLUDE_IMAGE_DOWNLOAD, includeImageDownloads);
            msg.obj = requestBody;
            mOutgoingMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            // A failed send is only logged, and the listener gets no callback.
            Log.e(LOG_TAG, "Failed to start download", e);
        }
    }
}
