/*
 * The display profile of a signed-in user: the user's id, the name to show and the address of the
 * user's picture. Kept with the User it belongs to, so it is serialized along with it.
 */
package com.garridex.content;

import java.io.Serializable;

public class UserProfile implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String displayName;
    private final String pictureUrl;

    public UserProfile(String userId, String displayName, String pictureUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }
}
