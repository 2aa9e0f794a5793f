/*
 * Plain holder for a gallery item's content URI and thumbnail.
 */
package com.garridex.pinning.types;

import android.graphics.Bitmap;
import android.net.Uri;

public class GalleryResult {
	//image only data
	public boolean isImage;
	public Uri contentURI;
	public Bitmap thumbnail;
}
