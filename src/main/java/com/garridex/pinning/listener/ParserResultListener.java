/*
 * Callback contract for pin outcomes, tagged by an int flag, plus background intents.
 */
package com.garridex.pinning.listener;

import android.content.Intent;

//Listeners for parser results
public interface ParserResultListener {
	public void onPin(int flag, Object result);
	public void onPinFailed(int flag, Object result);

	public void onNoUIBackgroundPin(Intent i);
}
