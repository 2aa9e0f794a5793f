/*
 * Holds the credentials of a signed-in or anonymous user, plus an optional display profile. The
 * credentials come either directly or from an authentication response map keyed by the constants
 * below. Both constructors call setUserProfile with empty strings, which leaves the profile null.
 * A profile therefore exists only after a later call with a non-empty picture URL and display
 * name.
 */
package com.garridex.content;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class User implements Serializable
{
    private static final long serialVersionUID = 1L;

    //Authentication response labels
    public static final String USER = "User";
    public static final String USER_ID = "UserID";
    public static final String USER_KEY = "UserKey";
    public static final String EMAIL_ADDRESS = "EmailAddress";

    //Others
    public static final String IS_ANONYMOUS = "IsAnonymous";
    public static final String FALLBACK_ANONYMOUS_USER_ID = "FallbackUserID";
    public static final String FALLBACK_ANONYMOUS_USER_KEY = "FallbackUserKey";
    public static final String FALLBACK_ANONYMOUS_EMAIL_ADDRESS = "FallbackEmail";
    public static final String FALLBACK_IS_ANONYMOUS = "FallbackIsAnonymous";    

    /**
     * Defaults to true, but both constructors overwrite it with their argument.
     */
    private boolean isAnonymous = true;
    private String userId;
    private String userKey;
    private String emailAddress;
    private UserProfile profile;
    
    public User(String userId, String userKey, String emailAddress, boolean isAnonymous) {
        this.userId = userId;
        this.userKey = userKey;
        this.emailAddress = emailAddress;
        this.isAnonymous = isAnonymous;
        initUserProfile();
    }
    
    /**
     * A null map leaves userId, userKey and emailAddress null, so loggedInSuccessfully then
     * returns false; a map missing those keys has the same effect.
     */
    public User(HashMap<String, String> authenticationResponse, boolean isAnonymous) {
        if (authenticationResponse != null) {
            userId = authenticationResponse.get(USER_ID);
            userKey = authenticationResponse.get(USER_KEY);
            emailAddress = authenticationResponse.get(EMAIL_ADDRESS);       
        }
        this.isAnonymous = isAnonymous;
        initUserProfile();
    }

    private void initUserProfile() {
        setUserProfile("", "");
    }
    
    public String getUserID() {
        return userId;
    }

    public String getUserKey() {
        return userKey;
    }
    
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * True only when both ID and key are non-null; no email address is needed, and empty strings
     * still count as present.
     */
    public boolean loggedInSuccessfully() {
        return userId != null && userKey != null;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }
    
    public UserProfile getUserProfile() {
        return this.profile;
    }
    
    public void clearUserProfile() {
        this.profile = null;
    }
    
    /**
     * Does nothing unless both values are non-empty, so setUserProfile(url, "") keeps whatever
     * profile was there. A new profile takes the current userId.
     */
    public void setUserProfile(String pictureUrl, String displayName) {
        if (!TextUtils.isEmpty(pictureUrl) && !TextUtils.isEmpty(displayName)) {
            this.profile = new UserProfile(userId, displayName, pictureUrl);
        }        
    }
}
