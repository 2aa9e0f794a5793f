/*
 * Background task that asks a remote confidence endpoint how well a page can be parsed, then
 * reports the score as a float through the registered ConCallBack. doInBackground fetches the raw
 * string, and onPostExecute converts it on the UI thread. register must be called before the task
 * completes, because the callback is invoked unconditionally.
 */
package com.garridex.reader;

import android.os.AsyncTask;
import android.util.Log;

public class KoboConfidence extends AsyncTask<String, Void, String> {

	private static final String LOGTAG = "Confidence";
	private static final String NOANSWER = "NoResponseYet";

	private ConCallBack cCallback;
	
	private volatile String mReadConfidence;
	
	public void register(ConCallBack cCallback) {
		this.cCallback=cCallback;
	}

	@Override  
	protected String doInBackground(String... rawTextLink) {

		String readabilityConfidence = new String(
		"https://www.readability.com/api/content/v1/confidence?"); //confidence server
		
		QueryReadability qR = new QueryReadability();
		mReadConfidence = new String("0.0");

		String toPopup = qR.query(readabilityConfidence,rawTextLink[0],"","confidence","","");
		
		if (toPopup.length() < 1) {
			toPopup = mReadConfidence; //response was empty
			Log.v(LOGTAG,"null response; overriding to 0.0");
		}

		return toPopup;
	}

	@Override
	protected void onPostExecute(String processedText) {
		mReadConfidence = processedText;

		float fC;
		// Non-numeric text, such as an error message, falls into the catch. For example, "0.85"
		// gives 0.85f, while "NoResponseYet" or "bad" gives 0.
		if (mReadConfidence.compareTo(NOANSWER)==0)
			fC=0;
		else {
			try{ //split up in case value not numeric

				Float Confidence = new Float(mReadConfidence); // value was numeric
				fC = Confidence;
				

			}catch (Exception e){
				e.printStackTrace();
				Log.v(LOGTAG,"(network failed?) "+e.toString());
				fC=0;
			}
		}
		cCallback.methodToCallBack(fC);

	}
}
