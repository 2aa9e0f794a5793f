/*
 * Builds the configuration request, keeping each setting both in a field and in the body map of
 * Request under a matching key. Platform OS, OS version and device model are filled from the
 * running device when the object is created, so they are in the body even if their setters are
 * never called. The other keys appear only after their setter runs. Two requests count as equal
 * when their affiliate name and platform id match, whatever else they hold.
 */
package com.garridex.webrequest.request;

import android.os.Build;

public class ConfigurationRequest extends Request {
    
    private String mPlatformID;
    private String mAffiliateName;
    private String mApplicationVersion;
    // auto populated field
    private String mPlatformOS = "Android";
    private String mPlatformOsVersion = Build.VERSION.RELEASE;
    private String mDeviceModel = Build.MODEL;
    private String mPartner;
    private String mCarrierName;
    private String mLocale;

    public ConfigurationRequest() {
        super("ConfigurationRequest");
        putBody("PlatformOS", mPlatformOS);
        putBody("PlatformOsVersion", mPlatformOsVersion);
        putBody("DeviceModel", mDeviceModel);
    }
    
    public void setPlatformID(String platformID) {
        mPlatformID = platformID;
        putBody("PlatformID", mPlatformID);
    }

    public void setAffiliateName(String affiliateName) {
        mAffiliateName = affiliateName;
        putBody("AffiliateName", mAffiliateName);
    }

    public void setApplicationVersion(String appVer) {
        this.mApplicationVersion = appVer;
        putBody("ApplicationVersion", mApplicationVersion);
    }

    /**
     * Replaces both the field and the body value, so a later call takes the place of the
     * device-derived default.
     */
    public void setPlatformOS(String platformOS) {
        this.mPlatformOS = platformOS;
        putBody("PlatformOS", mPlatformOS);
    }

    public void setPlatformOsVersion(String platformOsVersion) {
        this.mPlatformOsVersion = platformOsVersion;
        putBody("PlatformOsVersion", mPlatformOsVersion);
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
        putBody("DeviceModel", mDeviceModel);
    }

    public void setPartner(String partner) {
        this.mPartner = partner;
        putBody("Partner", mPartner);
    }

    public void setCarrierName(String carrierName) {
        this.mCarrierName = carrierName;
        putBody("CarrierName", mCarrierName);
    }
    
    public void setLocale(String locale) {
        this.mLocale = locale;
        putBody("Locale", mLocale);
    }

    /**
     * Only the affiliate name and platform id are used, matching equals, so two requests that
     * differ only in locale or version hash alike and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAffiliateName == null) ? 0 : mAffiliateName.hashCode());
        result = prime * result + ((mPlatformID == null) ? 0 : mPlatformID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires exactly the same class, so a subclass instance never equals a
        // ConfigurationRequest.
        if (getClass() != obj.getClass())
            return false;
        ConfigurationRequest other = (ConfigurationRequest) obj;
        if (mAffiliateName == null) {
            if (other.mAffiliateName != null)
                return false;
        } else if (!mAffiliateName.equals(other.mAffiliateName))
            return false;
        if (mPlatformID == null) {
            if (other.mPlatformID != null)
                return false;
        } else if (!mPlatformID.equals(other.mPlatformID))
            return false;
        return true;
    }
    
    
}
