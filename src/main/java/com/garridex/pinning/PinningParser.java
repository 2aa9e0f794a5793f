/*
 * Turns an incoming share or pin Intent into a typed result and hands it to a
 * ParserResultListener, all from the constructor. The intent is first edited in place: missing
 * label extras become empty strings, and a launch-intent extra is removed if it targets this app
 * or carries URI grant flags. parseShareIntent then routes on action, pin type, source extra and
 * MIME type to one handler, which fills a GalleryResult, TextResult, MusicResult or
 * OpenGraphResult. Some handlers answer at once. Others answer later through image-cache callbacks
 * or OpenGraphFetcher's onPostExecute, so a listener call can arrive after the constructor
 * returns. Inputs that match no branch get no callback at all.
 */
package com.garridex.pinning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.garridex.cache.api.KoboImageCache;
import com.garridex.cache.api.callbacks.ImageURICallback;
import com.garridex.opengraph.OpenGraphTask;
import com.garridex.pinning.listener.ParserResultListener;
import com.garridex.pinning.types.GalleryResult;
import com.garridex.pinning.types.MusicResult;
import com.garridex.pinning.types.OpenGraphResult;
import com.garridex.pinning.types.TextResult;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("serial")
public class PinningParser {
	public final static int DEFAULT_TAPESTRY = -1;

	//intent extra keys
	public static final String PIN_ITEM_TAPESTRY_ID = "com.android.youilauncher.PIN_ITEM_TAPESTRY_ID";
	/**
	 * Read as a Bitmap parcelable by parseBookAnnotation, then written to the image cache.
	 */
	public static final String PIN_ITEM_IMAGE = "com.android.youilauncher.PIN_ITEM_IMAGE";
	public static final String PIN_ITEM_IMAGE_IS_URI = "com.android.youilauncher.PIN_ITEM_IMAGE_IS_URI";
	public static final String PIN_ITEM_TYPE = "com.android.youilauncher.PIN_ITEM_TYPE";
	/**
	 * Holds a launch intent in intent: URI form. restrictLaunchIntent may drop it before parsing,
	 * and parseBookAnnotation copies whatever remains.
	 */
	public static final String PIN_ITEM_INTENT = "com.android.youilauncher.PIN_ITEM_INTENT";
	/**
	 * The three labels are never null once sanitizeIntent has run. LABEL1 becomes an annotation's
	 * text and LABEL3 its title.
	 */
	public static final String PIN_ITEM_LABEL1 = "com.android.youilauncher.PIN_ITEM_LABEL1";
	public static final String PIN_ITEM_LABEL2 = "com.android.youilauncher.PIN_ITEM_LABEL2";
	public static final String PIN_ITEM_LABEL3 = "com.android.youilauncher.PIN_ITEM_LABEL3";
	/**
	 * Compared against KOBO_SPOTLIGHT_SRC and KOBO_ANNOTATION_SRC. The annotation source is
	 * checked before any MIME type or book-type check.
	 */
	public static final String PIN_ITEM_SOURCE = "com.android.youilauncher.PIN_ITEM_SOURCE";
	public static final String PIN_ITEM_CUSTOM_ACTION = "com.android.youilauncher.PIN_ITEM_CUSTOM_ACTION";
	public static final String PIN_ITEM_GUID = "com.android.youilauncher.PIN_ITEM_GUID";

	public static final String KOBO_SPOTLIGHT_SRC = "com.garridex.spotlight.PinningSource";
	
	//all constants for the pinned item details
	public static final int OEMBED_TYPE = 0;
	/**
	 * These values are passed as the first argument of onPin and onPinFailed and tell the listener
	 * which result object follows. GALLERY_TYPE_MULTIPLE comes with a list, and BOOK_TYPE,
	 * MAGAZINE_TYPE and SPOTLIGHT_TYPE come with the raw intent.
	 */
	public static final int BROWSER_TYPE = 1;
	public static final int GALLERY_TYPE = 2;
	public static final int TEXT_TYPE = 3;
	public static final int GALLERY_TYPE_MULTIPLE = 4;
	public static final int BOOK_TYPE = 5;
	public static final int SPOTLIGHT_TYPE = 6;
	public static final int MEDIA_TYPE = 7;
	public static final int NO_UI_TYPE = 8;
	public static final int MAGAZINE_TYPE = 9;
	
	
	/**
	 * Boolean extra. It is checked before every other rule in handleBackgroundPinning, so a true
	 * value always ends in onNoUIBackgroundPin.
	 */
	private final String PIN_ITEM_NO_UI = "com.android.youilauncher.NO_UI";
	/**
	 * Incoming PIN_ITEM_TYPE values, not the outgoing constants above: a book arrives as 2 and is
	 * reported as BOOK_TYPE, 5, while a magazine arrives as 9 and is reported as 9.
	 */
	private final static int PINNED_ITEM_TYPE_BOOK = 2;
	private final static int PINNED_ITEM_TYPE_MAGAZINE = 9;
	
	//pin sources and actions
	private static final String KOBO_ANNOTATION_SRC = "com.kobobooks.android.BookAnnotationSource";
	/**
	 * An intent with this action always goes to handleBackgroundPinning, whatever its type or
	 * extras.
	 */
	public static String KOBO_BACKGROUND_PINNING = "com.garridex.intent.BACKGROUND_PINNING";
	
	//music items
	public static final String EXTRA_COVERURL = "COVERURL";
	
	/**
	 * is7DigitalLocalFileShareIntent treats a cover URL that does not start with this prefix as a
	 * local file share.
	 */
	private static final String PREFIX_HTTP = "http";
	public static final String SOURCE_OEMBED = "OEMBED";
	public static final String EXTRA_SHARE_FAVICON = "share_favicon";
	public static final String EXTRA_SHARE_SCREENSHOT_URI = "share_screenshot_uri";
	
	public static String EXTRA_VOLUME_COVER_URL = "EXTRA_VOLUME_COVER_URL";
	/**
	 * checkHost compares the second-to-last host label against this list. MEDIA_RDIO and
	 * MEDIA_7_DIGITAL are declared below, but they are compile-time constant strings, so their
	 * values, not null, go into the list.
	 */
	private static ArrayList<String> mediaProviderHosts = new ArrayList<String>(){{
		add(MEDIA_RDIO);
		add(MEDIA_7_DIGITAL);
	}};
	
	/* Adjust the resolution of the image for the album icon in our Tapestry */
	private final static int ALBUM_IMAGE_SIZE = 500;

	private static final String MEDIA_RDIO = "rd";
	private static final String MEDIA_7_DIGITAL = "7digital";
	
	/**
	 * handleImage matches these as plain substrings anywhere in a shared image URI, not only in
	 * its authority.
	 */
	private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
	private static final String FIREFOX_PACKAGE_NAME = "org.mozilla.firefox";


	private static String EXTRACT_URL_REGEX = "\\(?\\b((http|https)://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";

	/**
	 * The order matters. Labels are filled and the launch extra is screened before parsing, so
	 * parseBookAnnotation and the listener only see the edited intent.
	 */
	public PinningParser(Context cx, Intent intent, ParserResultListener listener)
	{
		// This mutates the caller's Intent object, so the filled-in labels stay visible to whoever
		// holds it.
		sanitizeIntent(intent);
		restrictLaunchIntent(cx, intent);
		parseShareIntent(cx, intent, listener);
	}

	/**
	 * Keeps PIN_ITEM_INTENT only when isExternalLaunchIntent accepts it. An absent extra is left
	 * absent.
	 */
	private static void restrictLaunchIntent(Context cx, Intent intent) {
		String launchUri = intent.getStringExtra(PIN_ITEM_INTENT);
		if (launchUri != null && !isExternalLaunchIntent(cx, launchUri)) {
			intent.removeExtra(PIN_ITEM_INTENT);
		}
	}

	/**
	 * Returns true only if the string parses as an intent: URI and neither the intent nor its
	 * selector has read or write URI grant flags or names this app's package, either directly or
	 * through its component. Parse failure returns false, so an unparseable extra is dropped.
	 */
	private static boolean isExternalLaunchIntent(Context cx, String launchUri) {
		Intent launch;
		try {
			launch = Intent.parseUri(launchUri, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException e) {
			return false;
		}
		int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		String ownPackage = cx.getPackageName();
		// The selector is checked as well because Android resolves an intent by its selector when
		// one is set. A null selector is skipped by the loop.
		Intent[] targets = { launch, launch.getSelector() };
		for (Intent target : targets) {
			if (target == null) {
				continue;
			}
			if ((target.getFlags() & grantFlags) != 0) {
				return false;
			}
			if (ownPackage.equals(target.getPackage())) {
				return false;
			}
			ComponentName component = target.getComponent();
			if (component != null && ownPackage.equals(component.getPackageName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first matching branch wins. The background action is tested first, so a background book
	 * pin goes through handleBackgroundPinning. ACTION_SEND with a null type, or a MIME type other
	 * than image, video or text, produces no callback.
	 */
	private void parseShareIntent(Context cx, Intent intent, ParserResultListener listener)
	{
		String action = intent.getAction();
		String type = intent.getType();

		if (KOBO_BACKGROUND_PINNING.equals(action)) {
			handleBackgroundPinning(cx, intent, listener);
		}
		//Book pinning
		else if(intent.getIntExtra(PIN_ITEM_TYPE, -1) == PINNED_ITEM_TYPE_BOOK) {
			listener.onPin(BOOK_TYPE, intent);
		}
		//Magazine pinning
		else if(intent.getIntExtra(PIN_ITEM_TYPE, -1) == PINNED_ITEM_TYPE_MAGAZINE) {
			listener.onPin(MAGAZINE_TYPE, intent);
		}
		//Sharing items
		else if(Intent.ACTION_SEND.equals(action) && type != null) {
			if(intent.getStringExtra(PIN_ITEM_SOURCE) != null && 
					intent.getStringExtra(PIN_ITEM_SOURCE).equals(KOBO_ANNOTATION_SRC)){
				parseBookAnnotation(cx, intent, listener);
			} else {
			//Images
			if(type.startsWith("image/")) {
				handleImage(cx, intent, listener);
			}
			//Video
			else if(type.startsWith("video/")) {
				handleVideo(intent, listener);
			}
			//Text
			else if(type.startsWith("text/")) {
				handleText(cx, intent, listener);
			}
			}
		}
		//Sharing multiple items
		else if(Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			// MIME type is not checked here. handleMultiple uses it only to set isImage.
			handleMultiple(intent, listener);
		}
	}

	/**
	 * Rules are tried in this order: the no-UI flag, spotlight source, annotation source, book
	 * type, browser share, and finally EXTRA_TEXT as an image address. A magazine type is not
	 * tested here, so a background magazine pin falls through to the browser or image rule.
	 */
	private void handleBackgroundPinning(Context cx, Intent intent, ParserResultListener listener){
		if (intent.getBooleanExtra(PIN_ITEM_NO_UI, false)) {
			listener.onNoUIBackgroundPin(intent);
		} else if(intent.getStringExtra(PIN_ITEM_SOURCE) != null && 
				intent.getStringExtra(PIN_ITEM_SOURCE).equals(KOBO_SPOTLIGHT_SRC)){
			listener.onPin(SPOTLIGHT_TYPE, intent);
		} else if(intent.getStringExtra(PIN_ITEM_SOURCE) != null && 
				intent.getStringExtra(PIN_ITEM_SOURCE).equals(KOBO_ANNOTATION_SRC)){
			parseBookAnnotation(cx, intent, listener);		
		} else if(intent.getIntExtra(PIN_ITEM_TYPE, -1) == PINNED_ITEM_TYPE_BOOK) {
			listener.onPin(BOOK_TYPE, intent);
		} else if (isBrowserIntent(intent)) {
			parseBrowserIntent(cx, intent, listener);
		} else {
			parseImage(cx, intent, listener);
		}
	}

	/**
	 * A null EXTRA_TEXT gives no callback.
	 */
	private void parseImage(Context cx, Intent intent, ParserResultListener listener){
		String ImagePath = intent.getStringExtra(Intent.EXTRA_TEXT);

		if(ImagePath != null){
			KoboImageCache cacheInstance = KoboImageCache.getInstance(cx, 0);
			// This is a data URI instead of a URL
			if(ImagePath.startsWith("data:image/")){
				// A data URI is decoded and cached synchronously, while any other string is loaded
				// through the cache asynchronously.
				parseGoogleBase64Image(cx, listener, ImagePath, cacheInstance);
			}
			else{
				parseGalleryItem(cx, listener, ImagePath, cacheInstance);
			}

		}
	}

	private void parseGalleryItem(Context cx,
			final ParserResultListener listener, final String ImagePath,
			KoboImageCache cacheInstance) {
		// Zero width and height are passed. On success the listener gets the cached image's URI,
		// and on failure it gets onPinFailed with the failing URL.
		cacheInstance.getImageAsURI(cx, ImagePath, 0, 0, new ImageURICallback() {

			@Override
			public void onImageLoaded(Uri resultUri) {
				GalleryResult gr = new GalleryResult();

				gr.isImage = true;
				gr.contentURI = resultUri;
				listener.onPin(GALLERY_TYPE,gr);
			}

			@Override
			public void onImageFailed(String url) {
				listener.onPinFailed(GALLERY_TYPE, url);
			}
		});
	}

	private void parseGoogleBase64Image(Context cx,
			final ParserResultListener listener, final String ImagePath,
			KoboImageCache cacheInstance) {
		// Takes the text after the first comma, which is the Base64 payload of a data URI of the
		// form data:image/...;base64,<payload>.
		String base64 = ImagePath.split(",")[1];
		byte[] imageAsBytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
		Bitmap baseBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

		Uri bitmapUri = cacheInstance.addBitmapToCache(cx, baseBitmap);

		GalleryResult gr = new GalleryResult();

		gr.isImage = true;
		gr.contentURI = bitmapUri;
		listener.onPin(GALLERY_TYPE,gr);
	}

	/**
	 * The extras-based OpenGraphResult is also the fallback, so it is pinned as BROWSER_TYPE if
	 * OpenGraph returns nothing. Unlike the text-share path, the title comes from EXTRA_TITLE and
	 * isBrowser is left unset.
	 */
	private void parseBrowserIntent(Context cx, Intent intent, ParserResultListener listener) {
		OpenGraphResult br = new OpenGraphResult();
		br.favicon = intent.getParcelableExtra(EXTRA_SHARE_FAVICON);
		br.screenshotURI = intent.getParcelableExtra(EXTRA_SHARE_SCREENSHOT_URI);
		br.title = intent.getStringExtra(Intent.EXTRA_TITLE);
		br.endpointURL = intent.getStringExtra(Intent.EXTRA_TEXT);
		br.isReadability = intent.getBooleanExtra("Readability", false);
		new OpenGraphFetcher(br.endpointURL, cx, br, listener).execute();
	}

	/**
	 * The passed-in true is the only difference from the other addBitmapToCache calls. A missing
	 * chapter number or progress becomes 0, and the launch intent may be null if
	 * restrictLaunchIntent removed it.
	 */
	private void parseBookAnnotation(Context cx, Intent intent, ParserResultListener listener){
		TextResult tv = new TextResult();

		Bitmap bitmap = intent.getParcelableExtra(PIN_ITEM_IMAGE);
		KoboImageCache cacheInstance = KoboImageCache.getInstance(cx, 0);
		Uri imageUri = cacheInstance.addBitmapToCache(cx, bitmap, true);

		tv.text = intent.getStringExtra(PIN_ITEM_LABEL1);
		tv.fromKobo = true;
		tv.imageURI = imageUri;
		tv.annotationID = intent.getStringExtra("EXTRA_ANNOTATION_ID");
		tv.title = intent.getStringExtra(PIN_ITEM_LABEL3);
		tv.chapterName = intent.getStringExtra("EXTRA_CHAPTER_NAME");
		tv.chapterNumber = intent.getIntExtra("EXTRA_CHAPTER_NUM", 0);
		tv.chapterProgress = intent.getDoubleExtra("EXTRA_CHAPTER_PROGRESS", 0);
		tv.launchIntent = intent.getStringExtra(PIN_ITEM_INTENT);
		
		listener.onPin(TEXT_TYPE,tv);
	}

	/**
	 * Every item gets the same isImage, taken from the intent's MIME type. A null list gives no
	 * callback, and an empty list gives onPin with an empty list.
	 */
	private void handleMultiple(Intent intent, ParserResultListener listener){
		ArrayList<Uri> imageUris =
				intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			ArrayList<GalleryResult> arrGallery = new ArrayList<GalleryResult>();
			GalleryResult gr;
			for (int i=0; i<imageUris.size(); i++) {
				gr = new GalleryResult();
				if(intent.getType() != null && intent.getType().startsWith("image/")){
					gr.isImage = true;
				}
				else{
					gr.isImage = false;
				}
				gr.contentURI = imageUris.get(i);
				arrGallery.add(gr);
			}
			listener.onPin(GALLERY_TYPE_MULTIPLE,arrGallery);
		}
	}

	private void handleImage(Context cx,Intent intent, ParserResultListener listener){
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if(imageUri != null && (imageUri.toString().contains(FACEBOOK_PACKAGE_NAME) || imageUri.toString().contains(FIREFOX_PACKAGE_NAME))){
			//Some apps will send an incorrect image uri.  In this case we get the image from the uri passed in
			Bitmap imageBitmap = getBitmapFromURI(imageUri);
			//We add the image into the cache so that it can be easily added afterwards.
			if(imageBitmap != null) {
				KoboImageCache cacheInstance = KoboImageCache.getInstance(cx, 0);
				imageUri = cacheInstance.addBitmapToCache(cx, imageBitmap);
			}
		}

		if(imageUri != null){
			GalleryResult gr = new GalleryResult();

			gr.isImage = true;
			gr.contentURI = imageUri;

			if(imageUri.toString().startsWith("content://com.android.gallery3d.provider")){
				gr.contentURI = Uri.parse(imageUri.toString().replace("content://com.android.gallery3d","content://com.google.android.gallery3d"));
			}
			listener.onPin(GALLERY_TYPE,gr);
		}
	}

	/**
	 * Only the URI's path is used, read as a filesystem path. BitmapFactory returns null when it
	 * cannot decode the file.
	 */
	private Bitmap getBitmapFromURI(Uri uri){
		return BitmapFactory.decodeFile(uri.getPath());
	}

	/**
	 * Reported under GALLERY_TYPE, the same as images, with isImage false telling them apart.
	 */
	private void handleVideo(Intent intent, ParserResultListener listener){
		Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (videoUri != null) {
			GalleryResult gr = new GalleryResult();

			gr.contentURI = videoUri;
			gr.isImage = false;
			listener.onPin(GALLERY_TYPE,gr);
		}
	}

	//Fetches OpenGraph data for a URL and pins the result, using the fallback or plain text when nothing usable comes back.
	private final class OpenGraphFetcher extends OpenGraphTask {
		/**
		 * A result whose type equals this string is reported as OEMBED_TYPE, but only on the
		 * thumbnail path.
		 */
		private static final String OEMBED_VIDEO = "video";
		private final String mURL;
		private final Context mCx;
		/**
		 * Null when the URL was pulled out of free text. Then failures fall back to text results
		 * instead of BROWSER_TYPE.
		 */
		private final OpenGraphResult mFallback;
		private final ParserResultListener mListener;

		private OpenGraphFetcher(String url, Context cx, OpenGraphResult fallback, ParserResultListener listener) {
			super(url);
			mURL = url;
			mCx = cx;
			mFallback = fallback;
			mListener = listener;
		}

		@Override
		protected void onPostExecute(final OpenGraphResult result) {
			if (result == null) {
				//No failure, but we didn't return anything from opengraph
				if(mFallback == null ){
					TextResult text = new TextResult();
					// The text is only the fetched URL, not the full shared text, and no launch
					// intent is set, unlike handleGenericText.
					text.text = mURL;
					text.fromKobo = false;
					mListener.onPin(TEXT_TYPE, text);
				} else {
					mListener.onPin(BROWSER_TYPE, mFallback);
				}
			} else if (result.thumbnailUrl != null) {
				KoboImageCache cacheInstance = KoboImageCache.getInstance(mCx, 0);
				cacheInstance.getImageAsURI(mCx, result.thumbnailUrl, 0, 0, new ImageURICallback() {

					@Override
					public void onImageLoaded(Uri resultUri) {
						result.thumbnailURI = resultUri;
						if (mFallback != null) {
							result.isReadability = mFallback.isReadability;
						}
						if(result.type != null && result.type.contentEquals(OEMBED_VIDEO)){
							mListener.onPin(OEMBED_TYPE, result);
						} else {
							mListener.onPin(BROWSER_TYPE, result);
						}

					}

					@Override
					public void onImageFailed(String url) {
						if (mFallback != null) {
							//We have a fallback, use that.
							mListener.onPin(BROWSER_TYPE, mFallback);
						} else {
							// Builds a TEXT_TYPE result whose launch intent views the first URL
							// found in mURL.
							handleGenericText(mListener, mURL);
						}
					}
				});
			} else {
				if (mFallback != null) {
					result.isReadability = mFallback.isReadability;
				}
				mListener.onPin(BROWSER_TYPE, result);
			}
		}
	}

	/**
	 * Tried in order: the "rd" media host, the "7digital" media host, a browser share, a URL
	 * inside EXTRA_TEXT, and plain text. Only the first that applies runs.
	 */
	private void handleText(final Context cx, final Intent i, final ParserResultListener listener){
		final String mediaHost = getMediaHost(i);
		//Is this a Media Provider we can handle
		if (mediaHost != null && mediaHost.contentEquals(MEDIA_RDIO)) {
			final MusicResult mr = new MusicResult();

			mr.shortURI = i.getExtras().getString("shortUri", "");
			mr.title = i.getExtras().getString(Intent.EXTRA_SUBJECT, "");
			mr.artist = i.getExtras().getString("artist", "");
			// Any type other than "track" counts as an album.
			mr.isAlbum = !i.getExtras().getString("type").contentEquals("track");
			// Every "-200" in the icon URI becomes "-500" to request the larger image.
			String url = i.getExtras().getString("iconUri","").replace("-200","-" + ALBUM_IMAGE_SIZE);

			KoboImageCache cacheInstance = KoboImageCache.getInstance(cx, 0);
			cacheInstance.getImageAsURI(cx, url, ALBUM_IMAGE_SIZE, ALBUM_IMAGE_SIZE, new ImageURICallback() {
				@Override
				public void onImageLoaded(Uri resultUri) {
					mr.iconURI = resultUri;
					listener.onPin(MEDIA_TYPE,mr);
				}

				@Override
				public void onImageFailed(String url) {
					listener.onPinFailed(MEDIA_TYPE, url);
				}
			});
		} else if (mediaHost != null && mediaHost.contentEquals(MEDIA_7_DIGITAL)){
			final MusicResult mr = new MusicResult();

			mr.shortURI = i.getExtras().getString(Intent.EXTRA_TEXT, "");
			mr.title = i.getExtras().getString("RELEASETITLE","");
			mr.artist = i.getExtras().getString("ARTISTNAME","");
			mr.isSevenDigital = true;

			// getLong returns 0 for an absent id, which the album check below relies on.
			mr.artistID = i.getExtras().getLong("ARTISTID");
			mr.trackID = i.getExtras().getLong("TRACKID");
			mr.releaseID = i.getExtras().getLong("RELEASEID");

			//Without a track id the shared item is treated as an album
			if(mr.trackID == 0){
				mr.isAlbum = true;
			} else{
				mr.isAlbum = false;
			}

			Intent launchIntent = create7DigitalIntent(mr);
			// Stored in intent: URI form so the result carries it as a string.
			mr.SevendigiLaunchIntent = launchIntent.toUri(Intent.URI_INTENT_SCHEME);

			//Change 200 to 500 in order to increase the image size
			String url = i.getExtras().getString(EXTRA_COVERURL, "").replace("_200", "_" + ALBUM_IMAGE_SIZE);

			KoboImageCache cacheInstance = KoboImageCache.getInstance(cx, 0);
			cacheInstance.getImageAsURI(cx, url, ALBUM_IMAGE_SIZE, ALBUM_IMAGE_SIZE, new ImageURICallback() {
				@Override
				public void onImageLoaded(Uri resultUri) {
					mr.iconURI = resultUri;
					listener.onPin(MEDIA_TYPE,mr);
				}

				@Override
				public void onImageFailed(String url) {
					listener.onPinFailed(MEDIA_TYPE, url);
				}
			});
		} else if (isBrowserIntent(i)) {
			// Same as parseBrowserIntent, except the title comes from EXTRA_SUBJECT and isBrowser
			// is set.
			OpenGraphResult br = new OpenGraphResult();
			br.favicon = i.getParcelableExtra(EXTRA_SHARE_FAVICON);
			br.screenshotURI = i.getParcelableExtra(EXTRA_SHARE_SCREENSHOT_URI);
			br.title = i.getStringExtra(Intent.EXTRA_SUBJECT);
			br.endpointURL = i.getStringExtra(Intent.EXTRA_TEXT);
			br.isReadability = i.getBooleanExtra("Readability", false);
			br.isBrowser = true;
			new OpenGraphFetcher(br.endpointURL, cx, br, listener).execute();
		} else {
			final String text = i.getStringExtra(Intent.EXTRA_TEXT);
			if (text != null) {
				//Check if text contains a URL, if it does, search opengraph
				Pattern pattern = Pattern.compile(EXTRACT_URL_REGEX);
				Matcher matcher = pattern.matcher(text);
				// Only the first match is used, and a leading "(" in it is not stripped here. With
				// a null fallback, a failed fetch ends in a TEXT_TYPE result.
				if (matcher.find()) {
					//Contains url address in text.  Pull this URL, and search Opengraph
					new OpenGraphFetcher(matcher.group(), cx, null, listener).execute();
					return;
				}
			}
				//Default-fallthrough (No Browser metadata from this app, item can't be resolved as a URL)
			handleGenericText(listener, text);
		}
	}

	//Builds an intent for 7digital's SDIExternalActionActivity that plays the embedded artist, release and track ids
	private Intent create7DigitalIntent(MusicResult mr){
		Intent launchIntent = new Intent();
		launchIntent.setClassName("uk.co.sevendigital.android", "uk.co.sevendigital.android.library.shop.SDIExternalActionActivity");
		launchIntent.setAction("uk.co.sevendigital.android.intent.action.PLAY_TRACK");
		// Ids missing from the share are sent as 0.
		launchIntent.putExtra("ARTISTID",mr.artistID);
		launchIntent.putExtra("RELEASEID",mr.releaseID);
		launchIntent.putExtra("TRACKID",mr.trackID);

		return launchIntent;
	}

	private void handleGenericText(final ParserResultListener listener, final String text) {
		TextResult tr = new TextResult();
		String url = getURLFromText(text);
		if(url != null){
			Intent browser = new Intent(Intent.ACTION_VIEW);
		    browser.setData(Uri.parse(url));
			tr.launchIntent = browser.toUri(Intent.URI_INTENT_SCHEME);
		}
		tr.fromKobo = false;
		tr.text = text;
		listener.onPin(TEXT_TYPE, tr);
	}
	
	/**
	 * True when the media host is "7digital" and the cover URL extra is absent or does not start
	 * with "http".
	 */
	public static boolean is7DigitalLocalFileShareIntent(Intent intent){
		return "7digital".equals(getMediaHost(intent)) &&
				(intent.getStringExtra(EXTRA_COVERURL) == null ||
				intent.getStringExtra(EXTRA_COVERURL).startsWith(PREFIX_HTTP) == false);
	}
	
	/**
	 * Prefers the "shortUri" extra and uses EXTRA_TEXT only when it is absent.
	 */
	private static String getMediaHost(Intent intent){
		String shortUri = intent.getStringExtra("shortUri");
		if (shortUri == null){
			shortUri = intent.getStringExtra(Intent.EXTRA_TEXT);
		}
		return checkHost(shortUri);
	}
	
	/**
	 * For host "x.rd.y" the labels are [x, rd, y], and the second-to-last, "rd", is in the list,
	 * so it is returned. A one-label host returns null. A sentence with a URL inside it has no
	 * protocol prefix, so new URL throws and null is returned.
	 */
	private static String checkHost(String shortUri) {
		try {
			URL u = new URL(shortUri);
			String host = u.getHost();
			String[] domainArr = host.split("\\.");
			if (domainArr.length < 2) {
				return null;
			}
			String domainForCheck = domainArr[domainArr.length - 2];
			if (mediaProviderHosts.contains(domainForCheck)) {
				return domainForCheck;
			}
		} catch (MalformedURLException ex) {
		}
		return null;
	}
	
	//Attempt to get the URL from a string.  If the URL can't be found, returns null
	private String getURLFromText(String text){
		String urlStr = null;
		if (text != null) {
			//Check if text contains a URL, if it does, grab this and pass this in
			Pattern p = Pattern.compile(EXTRACT_URL_REGEX);
			Matcher m = p.matcher(text);
			if(m.find()) {
				urlStr = m.group();
			  		if(urlStr.startsWith("(") && urlStr.endsWith(")"))
				{
					urlStr = urlStr.substring(1, urlStr.length() - 1);
				}
			}
		}
		return urlStr;
	}
	
	/**
	 * A share counts as coming from a browser purely because the screenshot URI extra is present.
	 */
	public static boolean isBrowserIntent(Intent i) {
		return (i.getParcelableExtra(EXTRA_SHARE_SCREENSHOT_URI) != null);
	}

	/**
	 * Replaces missing label extras with empty strings.
	 * @param intent - Intent whose label extras are filled in.
	 */
	private void sanitizeIntent(Intent intent)
	{
		// Only null values are replaced. After this, TextResult fields read from labels are empty
		// strings rather than null.
		String[] inputs = { PIN_ITEM_LABEL1, PIN_ITEM_LABEL2, PIN_ITEM_LABEL3};

		for (int i = 0; i < inputs.length; i++) {
			if (intent.getStringExtra(inputs[i]) == null) {
				intent.putExtra(inputs[i], "");
			}
		}
	}

}
