/*
 * Reads a response body into text, parses it as one JSONObject and hands that to an
 * IJsonResponseHandler, which builds the result type. The reader owns the stream it is given.
 */
package com.garridex.webrequest.responsereader.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class JsonResponseReader<T> {
	static final boolean DEBUG = false;
	
	static final String TAG = JsonResponseReader.class.getSimpleName();
	
	
	/**
	 * Reads the whole stream as JSON and hands it to the provided handler.
	 * Returns {@code null} on an empty response or any failure; the stream
	 * is always closed.
	 */
	public T handleResponse(IJsonResponseHandler<T> handler, InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			// readLine drops line breaks, so lines are joined with no separator; newlines outside
			// JSON strings are only whitespace, so the parse is unchanged.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String json = sb.toString();
			JSONObject jsonResult = (json == null || json.equals("")) ? null : new JSONObject(json);
			if (jsonResult == null) {
				Log.e(TAG, "Unable to parse JSON response");
				return null;
			}
			
			return handler.getResult(jsonResult);
			
		} catch (Exception e) {
			Log.e(getClass().getName(), "FAILED Parsing response", e);
		} finally {
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(getClass().getName(), "Could not close input stream.", e);
				}
			}
		}
		return null;

	}
}
