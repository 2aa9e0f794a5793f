/*
 * Builds the affiliate request on top of Request, filling body fields from setters. The serial
 * number defaults to the device id, but the field alone does not put it in the body.
 * getRequestContent always writes an HMAC-MD5 digest into the body's SerialNumber key before
 * handing the body to the content generator. Equality and hashing use the platform id and the raw
 * serial number.
 */
package com.garridex.webrequest.request;

import android.util.Log;

import com.garridex.util.Utils;
import com.garridex.webrequest.sender.ContentGenerator;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AffiliateRequest extends Request {
    
    private String mPlatformID;
    private String mSerialNumber;

    /**
     * Stores the device id only in the field; the body gets SerialNumber later, from
     * getRequestContent.
     */
    public AffiliateRequest() {
        super("AffiliateRequest");
        mSerialNumber = Utils.getDeviceId();
    }
    
    public void setPlatformID(String platformID) {
        mPlatformID = platformID;
        // getRequestContent joins this value into the HMAC key, so it should be set before content
        // is generated; an unset value joins as the text null.
        putBody("PlatformID", mPlatformID);
    }
    
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
        putBody("SerialNumber", mSerialNumber);
    }
    
    @Override
    public String getRequestContent(ContentGenerator generator) {
        // The serial number is sent as an HMAC keyed with platform ID + serial + platform ID
        String key = mPlatformID + mSerialNumber + mPlatformID;
        // The serial number is the message and the joined string is the key, following getHMAC's
        // parameter order of message first and key second.
        String hmac = getHMAC(mSerialNumber, key);
        // Replaces any SerialNumber set earlier, so the body always carries the digest and never
        // the raw serial. mSerialNumber keeps the raw value, so repeated calls give the same
        // digest.
        putBody("SerialNumber", hmac);
        return super.getRequestContent(generator);
    }
    
    private String getHMAC(String message, String secretKey) {
        String ret = null;
        try {                                                                                                                                                                                                                                              
            byte[] keyBytes = secretKey.getBytes("UTF-8");                                                                             
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");                                                                                      
            mac.init(signingKey);                                                                                                      
            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));
            // Reads the 16 digest bytes as an unsigned number (signum 1), so toString(16) never
            // gives a minus sign.
            BigInteger bi = new BigInteger(1, rawHmac);
            ret = bi.toString(16);
            // Left-pads to 32 hex digits because BigInteger drops leading zeros. For example, a
            // digest whose first byte is 0x0a prints as 31 digits starting with a, and one 0 is
            // prepended.
            while (ret.length() < 32) {
                ret = "0" + ret;
            }
        } catch (Exception e) {         
            // On any failure the error is logged and null is returned, and getRequestContent then
            // stores that null as the SerialNumber value.
            Log.e(getClass().getName(), "Cannot generate HMAC", e);
        }
        return ret;                                                                                                                    
    }
    
    /**
     * Uses the same two fields as equals, so requests that are equal also hash alike; the body map
     * is not included.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mPlatformID == null) ? 0 : mPlatformID.hashCode());
        result = prime * result + ((mSerialNumber == null) ? 0 : mSerialNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AffiliateRequest other = (AffiliateRequest) obj;
        if (mPlatformID == null) {
            if (other.mPlatformID != null)
                return false;
        } else if (!mPlatformID.equals(other.mPlatformID))
            return false;
        if (mSerialNumber == null) {
            if (other.mSerialNumber != null)
                return false;
        } else if (!mSerialNumber.equals(other.mSerialNumber))
            return false;
        return true;
    }
    
    
}
