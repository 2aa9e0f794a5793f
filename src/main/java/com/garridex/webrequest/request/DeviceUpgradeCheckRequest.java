/*
 * Builds an upgrade check request whose parameters travel in the URL path rather than the body.
 * The setters only store fields, and getRequestUrl joins those fields onto the base address. The
 * base address is set to a fixed default in the constructor and can be replaced through
 * setRequestUrl.
 */
package com.garridex.webrequest.request;

import android.util.Log;

import com.garridex.util.Utils;

public class DeviceUpgradeCheckRequest extends Request {

    private static final String DEFAULT_REQUEST_URL = "https://api.bookstore.example/";

    private static final String TAG = DeviceUpgradeCheckRequest.class.getSimpleName();
    
    private String mPlatformId; 
    private String mAffiliateName; 
    private String mApplicationVersion;
    private String mSerialNumber; 

    public DeviceUpgradeCheckRequest() {
        super("UpgradeCheck/Device");
        // Defaults to the device id; setSerialNumber can replace it before the URL is built.
        mSerialNumber = Utils.getDeviceId();
        setRequestUrl(DEFAULT_REQUEST_URL);
    }
    
    public void setPlatformId(String platformId) {
        mPlatformId = platformId;
    }

    public void setAffiliateName(String affiliateName) {
        mAffiliateName = affiliateName;
    }

    public void setApplicationVersion(String applicationVersion) {
        mApplicationVersion = applicationVersion;
    }

    public void setSerialNumber(String serialNumber) {
    	mSerialNumber = serialNumber;
    }
    
    @Override
    public String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.getRequestUrl());
        // Adds the separator only when the base lacks one, so a base ending in a slash does not
        // get a double slash.
        if (!super.getRequestUrl().endsWith("/")) {
            sb.append("/");
        }
        // The path order is version, request type, platform id, affiliate name, app version,
        // serial, as in base/1.0/UpgradeCheck/Device/p/a/v/s. An unset field appears as the text
        // null.
        sb.append("1.0").append("/").append(getRequestType()).append("/")
        .append(mPlatformId).append("/").append(mAffiliateName).append("/")
        .append(mApplicationVersion).append("/").append(mSerialNumber);
        String url = sb.toString();
        Log.i(TAG, "request url is " + url);
        return url;
    }
}
