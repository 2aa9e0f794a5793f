/*
 * Immutable holder that pairs an image URI with a Handler, both fixed by the constructor.
 */
package com.garridex.cache.types;

import android.net.Uri;
import android.os.Handler;

public class ImageParcel
{
	private final Uri uri;
	private final Handler handler;
	
	public ImageParcel(final Uri uri, final Handler handler)
	{
		this.uri = uri;
		this.handler = handler;
	}
	
	public Uri getUri()
	{
		return uri;
	}
	
	public Handler getHandler()
	{
		return handler;
	}
}
