/*
 * Sends one HTTP GET to a parsing service and extracts up to three string values from the JSON
 * reply. query builds the URL, reads the whole body and returns the first key's value, or the
 * service's messages text when a key is missing. It stores the second and third values for getKey2
 * and getKey3, which mean something only after query has run. Each call creates its own HTTP
 * client and shuts it down.
 */
package com.garridex.reader;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryReadability {

	private static final String RCONFIDENCE = "confidence";
	private static final String LOGTAG = "Query";
	/**
	 * These fields are not reset at the start of query, so on a reused instance a missing key
	 * leaves the earlier value.
	 */
	private String valueKey1 = "";
	private String valueKey2 = "";
	private String valueKey3 = "";
	
	public String getKey2() { return valueKey2; }
	
	public String getKey3() { return valueKey3; }

	public String query(String serverUrl, String targetUrl, String token, String JSONkey1,
			String JSONkey2, String JSONkey3) {

		HttpClient client = new DefaultHttpClient();

		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		String geturl = serverUrl;
		// A token is appended only when it is longer than one character, and the target is always
		// added as a url parameter. For example, server "S?" with token "token=T" and target "a/b"
		// gives "S?token=T&url=a%2Fb", and an empty token gives "S?&url=a%2Fb".
		if(token.length() >1)
			geturl = geturl.concat(token);
		geturl = geturl+"&url="+Uri.encode(targetUrl);

		String toPopup=""; // response can be an error message

		JSONObject jsonget = new JSONObject();

		if(JSONkey1.equals(RCONFIDENCE)) { // jsonget is built but never sent
			try	{
				jsonget = jsonget.put("url", targetUrl); //test for confidence
				jsonget.put("confidence", 1);
			} catch (Exception e) {
				Log.v(LOGTAG,"jsonget");
			}
		}

		try{
			HttpGet hget = new HttpGet(geturl);
			HttpResponse responseget;

			responseget = client.execute(hget);

			if (responseget!=null) {
		
				byte[] cbuf = new byte[4096];
				InputStream in = responseget.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(in);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();

				int result = bis.read(cbuf, 0, 4096); //getting the data

				if(result==-1)
					Log.v(LOGTAG,"no data read");

				while(result != -1) { //reading out all the data; -1 when finished
					// transfer the in to our buffer..
					buf.write(cbuf, 0, result);
					result = bis.read(cbuf, 0, 4096);
				}

				// toString decodes the bytes with the platform default charset. If the reply is
				// not a JSON object, the cast that follows throws, and the outer catch returns an
				// empty string.
				String returnString = buf.toString();				
				bis.close();
				buf.close(); 

				// read as JSON
				// The JSONTokener uses a String but we need to convert from ByteArray to String
				JSONObject jt = (JSONObject) new JSONTokener(returnString).nextValue();

				String key;

				String msgs;

				// If key1 is missing, toPopup stays empty until messages is read. If key1
				// succeeded but key2 or key3 is missing, toPopup already holds key1's value, and
				// messages replaces it when present.
				try {
					key=jt.getString(JSONkey1);
					valueKey1 = key;
					toPopup = valueKey1; 	

					if (JSONkey2.length() >0) {	
						key=jt.getString(JSONkey2);
						valueKey2 = key;
					}

					if (JSONkey3.length() >0) {	
						key=jt.getString(JSONkey3);
						valueKey3 = key;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.v(LOGTAG,"no value: "+e.toString());

					try {
						String qe = jt.getString("error"); //expected error
						Log.v(LOGTAG,"error: "+qe);
					} catch (Exception ee) {
						ee.printStackTrace();
						Log.v(LOGTAG,"no value; no error: "+ee.toString());					
					}
					// If messages is also absent, this throws to the outer catch, and toPopup
					// keeps what it held, either empty or key1's value.
					msgs=jt.getString("messages");
					toPopup=msgs; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(LOGTAG,e.toString());
		} finally {
			// Runs on both success and failure, so each call releases its connection resources.
			client.getConnectionManager().shutdown();
		}
		return toPopup;
	}
}
