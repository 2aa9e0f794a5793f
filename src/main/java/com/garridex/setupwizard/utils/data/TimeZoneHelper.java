/*
 * Finds a time zone id for the device, first from Persistence and otherwise through an IP lookup
 * request made on a background thread. getTimezone answers immediately from the saved id only when
 * a time zone was already displayed and an id was stored. Otherwise GetTimeZoneTask fetches JSON
 * and hands the id, or null, to the listener on the main thread. A fetched id is not written back
 * to Persistence here.
 */
package com.garridex.setupwizard.utils.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneHelper {
	public void getTimezone(final Context cx, final TimeZoneListener listener) {
		// Both conditions are needed: a stored id without the displayed flag still triggers a
		// fresh lookup.
		if (Persistence.getInstance().hasDisplayedTZ() && (Persistence.getInstance().getTimeZoneId() != null)) {
			listener.onResult(Persistence.getInstance().getTimeZoneId());
		} else {
			final GetTimeZoneTask timeZoneTask = new GetTimeZoneTask(listener);
			timeZoneTask.execute();
		}
	}


	class GetTimeZoneTask extends AsyncTask<Void, Void, String> {
		private TimeZoneListener _listener;

		public GetTimeZoneTask(final TimeZoneListener listener) {
			_listener = listener;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String timeZoneId = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(APIURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader buf = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				
				String s;
				StringBuilder sb = new StringBuilder();
				// Reading stops at the end of the stream or at the first empty line, so anything
				// after a blank line is dropped.
				while ((s = buf.readLine()) != null && s.length() != 0) {
					sb.append(s);
				}
				buf.close();
				in.close();
				
				Log.v(TAG, "Server response: " + sb.toString());
				
				JSONObject json = new JSONObject(sb.toString());
				// getString throws JSONException when the Error or TimeZone key is missing, which
				// lands in the catch and yields null.
				String error = json.getString(RESPONSE_ERROR_CODE);
				
				if (!TextUtils.isEmpty(error.trim())) {
					Log.e(TAG, "Error code " + error);
					return null;
				}
				
				timeZoneId = json.getString(RESPONSE_TIMEZONE_ID);
				Log.v(TAG, "timeZoneId = " + timeZoneId);
				
				if (TextUtils.isEmpty(timeZoneId)) {
					timeZoneId = null;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Every exception path leaves timeZoneId null, so network, parse and server errors all
			// reach the listener as null.
			return timeZoneId;
		}

		@Override
		protected void onPostExecute(String result) {
			_listener.onResult(result);
		}
		private static final String APIURL = "http://api.vendor.example/1.0/IPLookup";
		private static final String RESPONSE_ERROR_CODE = "Error";
		private static final String RESPONSE_TIMEZONE_ID = "TimeZone";
	}
	
	final static public String TAG = "TimeZoneHelper";
}
