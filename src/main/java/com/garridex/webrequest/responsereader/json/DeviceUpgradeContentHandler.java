/*
 * Builds a DeviceUpgradeInfo from a parsed JSON object, where the upgrade type is required and the
 * release note and upgrade URLs are optional. The same mDeviceUpgradeInfo instance is overwritten
 * and returned on every getResult call.
 */
package com.garridex.webrequest.responsereader.json;

import android.util.Log;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.DeviceUpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpgradeContentHandler implements IJsonResponseHandler<DeviceUpgradeInfo> {

    private static final String TAG = "DeviceUpgradeContentHandler";
    private DeviceUpgradeInfo mDeviceUpgradeInfo = new DeviceUpgradeInfo();
    
    
	@Override
	public DeviceUpgradeInfo getResult(JSONObject jsonResult) throws RequestException {
		int upgradeType = -1;
		String releaseNoteUrl = null;
		String upgradeUrl = null;
		
		try {
			// isNull is true both for an absent key and for a JSON null, so either case leaves the
			// URL null.
			if (!jsonResult.isNull(DeviceUpgradeInfo.RELEASE_NOTE_URL)) {
				releaseNoteUrl = jsonResult.getString(DeviceUpgradeInfo.RELEASE_NOTE_URL);
			}
		} catch (JSONException e) {
			
		}
		try {
			// A missing or non-numeric upgrade type fails the whole response.
			upgradeType = jsonResult.getInt(DeviceUpgradeInfo.UPGRADE_TYPE);
		} catch (JSONException e) {
			Log.e(TAG, "Can't upgrade type", e);
			throw new RequestException(e.getMessage());
		}
		// -1 is the starting value, so a response whose upgrade type is exactly -1 is rejected
		// too.
		if (upgradeType == -1) {
			Log.e(TAG, "Can't get upgrade type");
			throw new RequestException("Can't get upgrade type");
		}
		
		try {
			if (!jsonResult.isNull(DeviceUpgradeInfo.UPGRADE_URL)) {
				upgradeUrl = jsonResult.getString(DeviceUpgradeInfo.UPGRADE_URL);
			}
		} catch (JSONException e) {
			
		}
		
		mDeviceUpgradeInfo.setReleaseNoteUrl(releaseNoteUrl);
		mDeviceUpgradeInfo.setUpgradeType(upgradeType);
		mDeviceUpgradeInfo.setUpgradeUrl(upgradeUrl);
		
		return mDeviceUpgradeInfo;
	}

}
