/*
 * Downloads the page at a URL with Jsoup and turns its OpenGraph or Twitter meta tags into an
 * OpenGraphResult. If the page has tags of either kind, each SocialMetaTag takes the content of
 * the first of its candidate tag names that is present. Those values are then copied into the
 * result's fields. Pages without such tags go to CustomArticleParser instead. A failed download or
 * a JSONException yields null rather than an exception.
 */
package com.garridex.opengraph;

import android.util.Log;

import com.garridex.pinning.types.OpenGraphResult;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parser for any Webpage, looks for generic OpenGraph and Twitter tags and if it
 * doesn't find any defaults to using the CustomArticleParser to get basic metadata like
 * title, etc.
 */
public class OpenGraphParser {
    private final static String TAG = "OpenGraphParser"; //$NON-NLS-1$

    private final static String VIDEO_TYPE = "video"; //$NON-NLS-1$

    /**
     * Each constant lists its candidate tag names in priority order, so an og: value always wins
     * over the matching twitter: value.
     */
    private enum SocialMetaTag {
        TITLE("og:title", "twitter:title"), IMAGE("og:image", "twitter:image"),
        SITE("og:site_name", "twitter:site"), DESCRIPTION("og:description", "twitter:description"),
        TYPE("og:type"), URL("og:url"),;

        private SocialMetaTag(String... possibleTags) {
            mPossibleTags = possibleTags;
        }

        private String[] mPossibleTags;
    };

    public boolean hasFacebookTags(Document doc) {
        // The "*=" selector matches any name or property attribute that contains "og:" anywhere,
        // not only at its start.
        Elements metaOgTags = doc.select("meta[name*=og:]"); //$NON-NLS-1$
        Elements metaOgproTags = doc.select("meta[property*=og:]"); //$NON-NLS-1$

        if ((metaOgTags.size() != 0) || (metaOgproTags.size() != 0)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean hasTwitterTags(Document doc) {
        Elements metaOgTags = doc.select("meta[name*=twitter:]"); //$NON-NLS-1$
        Elements metaOgproTags = doc.select("meta[property*=twitter:]"); //$NON-NLS-1$

        if ((metaOgTags.size() != 0) || (metaOgproTags.size() != 0)) {
            return true;
        }
        else {
            return false;
        }
    }

    public OpenGraphResult getDataForURL(String url) {
        try {

            HashMap<SocialMetaTag, String> map = new HashMap<SocialMetaTag, String>();

            Document doc = Jsoup
                    .connect(url)
                    .userAgent(
                            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.60 Safari/537.17") //$NON-NLS-1$
                    .get();

            if (hasFacebookTags(doc) || hasTwitterTags(doc)) {

                // This is declared outside the inner loop, but each lookup overwrites it, so when
                // no candidate is found the last lookup's null is what gets stored.
                String data = null;
                // All meta elements are collected once here and then filtered again for each
                // candidate name in getMetaTag.
                Elements metaTags = doc.getElementsByTag("meta"); //$NON-NLS-1$

                for (SocialMetaTag tag : SocialMetaTag.values()) {
                    for (String tagStr : tag.mPossibleTags) {
                        data = getMetaTag(metaTags, tagStr);
                        // Only null moves on to the next candidate, so a matching element with a
                        // missing content attribute still ends the search.
                        if (data != null) {
                            break;
                        }
                    }

                    // Every constant gets a key, even when its value is null, so
                    // parseMapIntoOpenGraph can read each one without checking for the key.
                    map.put(tag, data);
                }

                // got opengraph or twitter tags, parse into an opengraph object
                return parseMapIntoOpenGraph(url, map);

            }
            else {
                return new CustomArticleParser(url, doc).parse();
            }
        }
        catch (IOException e) {
            Log.e(TAG, "IO Eception", e);
        }
        catch (JSONException e) {
            Log.e(TAG, "JSON Eception", e);
        }

        // Reached only after an exception is logged, so callers must handle a null result.
        return null;
    }

    private OpenGraphResult parseMapIntoOpenGraph(String url, HashMap<SocialMetaTag, String> data)
            throws JSONException {

        OpenGraphResult opengraph = new OpenGraphResult();
        // Any tag that was not found leaves its field null.
        opengraph.type = data.get(SocialMetaTag.TYPE);
        opengraph.providerName = data.get(SocialMetaTag.SITE);
        opengraph.title = data.get(SocialMetaTag.TITLE);

        String thumbnailUrl = data.get((SocialMetaTag.IMAGE));
        // An empty image value is stored as null, the same as a missing one.
        if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
            opengraph.thumbnailUrl = thumbnailUrl;
        }
        else {
            opengraph.thumbnailUrl = null;
        }
        opengraph.description = data.get(SocialMetaTag.DESCRIPTION);
        opengraph.endpointURL = url;
        // The check ignores case, so "VIDEO" sets isBrowser to false, while a null type or any
        // other value such as "article" sets it to true.
        if ((opengraph.type != null) && (opengraph.type.equalsIgnoreCase(VIDEO_TYPE))) {
            opengraph.isBrowser = false;
        }
        else {
            opengraph.isBrowser = true;
        }
        return opengraph;
    }

    /**
     * Gets a single meta tag data value
     */
    private String getMetaTag(Elements metaTags, String attr) {

        String data = null;

        // The name attribute is tried first, and the property attribute only when no element
        // matches by name. Only the first matching element's content is used, e.g. for
        // property="og:title" the second select finds it.
        Elements elements = metaTags.select("meta[name=" + attr + "]"); //$NON-NLS-1$ //$NON-NLS-2$

        if (elements.size() > 0) {
            Element metaProp = elements.first();
            data = metaProp.attr("content"); //$NON-NLS-1$
        }
        else {

            elements = metaTags.select("meta[property=" + attr + "]"); //$NON-NLS-1$ //$NON-NLS-2$

            if (elements.size() > 0) {
                Element metaProp = elements.first();
                data = metaProp.attr("content"); //$NON-NLS-1$
            }

        }

        return data;
    }
}
