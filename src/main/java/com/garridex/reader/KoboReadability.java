/*
 * Background task that fetches an article's parsed content, title and domain from a remote parser
 * endpoint. It cleans the content and passes all three to the registered ReadCallBack on the UI
 * thread. mTitle and mUrl are filled in doInBackground and read in onPostExecute, so register must
 * precede completion.
 */
package com.garridex.reader;

import android.os.AsyncTask;

public class KoboReadability extends AsyncTask<String, Void, String> {

	private static final String LOGTAG = "KoboReadability";
	private String mProcessedText;
	private String mTitle;
	private String mUrl;
	
	private ReadCallBack rCallback;
	
	public void register(ReadCallBack rCallback) {
		this.rCallback=rCallback;
	}

	@Override  
	protected String doInBackground(String... rawTextLink) {

		String readability = "https://www.readability.com/api/content/v1/parser?";
		String token = "token=YOUR_READABILITY_TOKEN";
		String contentJS = "content";
		String titleJS = "title";
		String urlJS = "domain";

		QueryReadability qR = new QueryReadability();

		String toPopup = qR.query(readability,rawTextLink[0],token,contentJS,titleJS,urlJS);

		mTitle=qR.getKey2(); //JSON's value
		mUrl=qR.getKey3(); //JSON's value

		return toPopup;
	}

	private static String encodeHTMLforNYT(String s) { //non-ASCII characters as HTML numeric entities
	    StringBuffer out = new StringBuffer();
	    for(int i = 0; i < s.length(); i++)
	    {
	        char c = s.charAt(i);
	        // Each UTF-16 char above 127 becomes a decimal entity. For example, 'é' (233) becomes
	        // &#233;, and ASCII passes through unchanged.
	        if(c > 127)
	        {
	            out.append("&#"+ (int) c + ";");
	        }
	        else
	        {
	            out.append(c);
	        }
	    }
	    return out.toString();
	}


	@Override
	protected void onPostExecute(String processedText) {

		// Only exact lowercase tags are removed. Upper-case tags or tags with attributes remain.
		mProcessedText=processedText.replaceAll("<b>", ""); //rm boldface

		mProcessedText=mProcessedText.replaceAll("</b>", ""); //rm boldface
		
		mProcessedText=encodeHTMLforNYT(mProcessedText);

		rCallback.methodToCallBack(mProcessedText,mTitle,mUrl);

	}	
}
