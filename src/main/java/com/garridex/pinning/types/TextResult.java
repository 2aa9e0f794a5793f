package com.garridex.pinning.types;

import android.net.Uri;

public class TextResult {
	//text only data, images if available for lazyloading
	public String text;
	public Uri imageURI;
	public Boolean fromKobo;
	public String volumeID;
	public String launchIntent;
	public int chapterNumber=0;
	public String chapterName;
	public double chapterProgress;
	public String title;
	public String annotationID;
}
