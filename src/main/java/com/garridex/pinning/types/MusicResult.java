/*
 * Public-field holder for one music track or album: display text, icon URI and numeric IDs.
 */
package com.garridex.pinning.types;

import android.net.Uri;

public class MusicResult {
	
	public String title;
	public String artist;
	public String shortURI;
	public boolean isAlbum;
	public Uri iconURI;
	public long trackID;
	public long artistID;
	public long releaseID;
	
	public boolean isSevenDigital=false;
	public String SevendigiLaunchIntent;
}
