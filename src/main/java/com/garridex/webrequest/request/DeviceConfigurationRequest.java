/*
 * Builds a device-specific configuration request that carries a platform type and a serial number
 * instead of OS details. Each setter updates a field and the matching body key. The constructor
 * calls setSerialNumber with the device id, so SerialNumber is in the body from the start and can
 * be replaced later. equals compares all five fields.
 */
package com.garridex.webrequest.request;

import com.garridex.util.Utils;

public class DeviceConfigurationRequest extends Request {

    private String mPlatformID;
    private String mPlatformType;
    private String mSerialNumber;
    private String mAffiliateName;
    private String mApplicationVersion;

    public DeviceConfigurationRequest() {
        // Uses the same request type name as ConfigurationRequest, so the generator receives the
        // same type; only the body keys differ.
        super("ConfigurationRequest");
        // Goes through the setter rather than the field so that the body also receives the device
        // id, unlike AffiliateRequest, which only stores it.
        setSerialNumber(Utils.getDeviceId());
    }
    
    public void setPlatformID(String platformID) {
        mPlatformID = platformID;
        putBody("PlatformID", mPlatformID);
    }
    
    public void setPlatformType(String platformType) {
        mPlatformType = platformType;
        putBody("PlatformType", mPlatformType);
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
        putBody("SerialNumber", mSerialNumber);
    }

    public void setAffiliateName(String affiliateName) {
        mAffiliateName = affiliateName;
        putBody("AffiliateName", affiliateName);
    }

    public void setApplicationVersion(String version) {
        mApplicationVersion = version;
        putBody("ApplicationVersion", version);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mPlatformID == null) ? 0 : mPlatformID.hashCode());
        result = prime * result + ((mPlatformType == null) ? 0 : mPlatformType.hashCode());
        result = prime * result + ((mSerialNumber == null) ? 0 : mSerialNumber.hashCode());
        result = prime * result + ((mAffiliateName == null) ? 0 : mAffiliateName.hashCode());
        result = prime * result + ((mApplicationVersion == null) ? 0 : mApplicationVersion.hashCode());
        return result;
    }

    /**
     * All five fields must match, and a null field matches only null. The body map itself is not
     * compared, so this depends on every setter keeping the field and the body in step.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceConfigurationRequest other = (DeviceConfigurationRequest) obj;
        if (mPlatformID == null) {
            if (other.mPlatformID != null) {
                return false;
            }
        } else if (!mPlatformID.equals(other.mPlatformID)) {
            return false;
        }
        if (mPlatformType == null) {
            if (other.mPlatformType != null) {
                return false;
            }
        } else if (!mPlatformType.equals(other.mPlatformType)) {
            return false;
        }
        if (mSerialNumber == null) {
            if (other.mSerialNumber != null) {
                return false;
            }
        } else if (!mSerialNumber.equals(other.mSerialNumber)) {
            return false;
        }
        if (mAffiliateName == null) {
            if (other.mAffiliateName != null) {
                return false;
            }
        } else if (!mAffiliateName.equals(other.mAffiliateName)) {
            return false;
        }
        if (mApplicationVersion == null) {
            if (other.mApplicationVersion != null) {
                return false;
            }
        } else if (!mApplicationVersion.equals(other.mApplicationVersion)) {
            return false;
        }
        return true;
    }

}
