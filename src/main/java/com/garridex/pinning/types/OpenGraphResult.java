/*
 * Mutable holder for link-preview metadata whose string fields default to empty rather than null.
 * toJSON and fromJSON pass the whole object through the json-io writer and reader.
 */
package com.garridex.pinning.types;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

public class OpenGraphResult {
	public String type;
	public String title="";
	public String authorName="";
	public String authorUrl="";
	public String providerName="";
	public String providerUrl="";
	public String cache_age="";
	public String thumbnailUrl="";
	public String html="";
	public Uri thumbnailURI=null;
	public String description="";
	public String endpointURL=""; //for embeded
	public boolean isBrowser=false; //for browser
	public Bitmap favicon;
	public Bitmap screenshot;
	public Uri screenshotURI;

	public boolean isReadability;

	public String toJSON() {
		return JsonWriter.toJson(this);
	}

	/**
	 * The reader's result is cast, so JSON that does not describe an OpenGraphResult throws
	 * ClassCastException.
	 */
	public static OpenGraphResult fromJSON(String json) {
		return (OpenGraphResult) JsonReader.toJava(json);
	}
}
