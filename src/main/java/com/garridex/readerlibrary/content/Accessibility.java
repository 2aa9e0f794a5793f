/*
 * Lists the monetization states of content and maps each to a stable integer code and back, with
 * NotMonetized as the fallback in both directions.
 */
package com.garridex.readerlibrary.content;

import java.io.Serializable;

public enum Accessibility implements Serializable
{
    NotMonetized,
    Unlocked,
    Purchased,
    Locked,
    NotPurchased,
    Owner;
    public int value(){
        switch(this){
            case NotMonetized: return 0;
            case Unlocked: return 1;
            case Purchased: return 2;
            case Locked: return 3;
            case NotPurchased: return 4;
            case Owner: return 5;
        }

        // No constant ever reaches this line, but the compiler requires it because the switch has
        // no default.
        return 0;
    }

    public static Accessibility fromInt(int val){
        switch(val){
            case 0: return NotMonetized;
            case 1: return Unlocked;
            case 2: return Purchased;
            case 3: return Locked;
            case 4: return NotPurchased;
            case 5: return Owner;
        }

        // Any code outside 0 to 5, such as -1 or 6, maps to NotMonetized, so fromInt never returns
        // null.
        return Accessibility.NotMonetized;
    }
}
