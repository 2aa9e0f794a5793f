/*
 * Sends a Request over HTTP in one of three formats and returns the raw HttpResponse for the
 * caller to read. Each subclass builds its own request from req.getRequestUrl(), creates a new
 * client with 60000 ms timeouts through HTTPClientFactory and runs it. Any IOException, including
 * one raised while building the body, aborts the request, is logged and is rethrown as
 * RequestException.ConnectionException, so callers catch one exception type.
 */
package com.garridex.webrequest.sender;

import android.content.Context;
import android.util.Log;

import com.garridex.util.KoboDebugUtils;
import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.request.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class Sender {
	public abstract HttpResponse send(Context context, Request req) throws RequestException;

	public static class HttpSender extends Sender {
		public HttpResponse send(Context context, Request req) throws RequestException {
			HttpGet request = new HttpGet(req.getRequestUrl());

			try {
				request.addHeader("Accept", "application/json");

				// A null context skips the preview check instead of failing, so the request then
				// goes out without the preview header.
				if (context != null && KoboDebugUtils.isPreviewUpdateRule(context.getContentResolver())) {
					request.addHeader("X-Kobo-Accept-Preview", "true");
				}

				DefaultHttpClient httpClient = HTTPClientFactory.createHttpClient(60000, 60000);
				return httpClient.execute(request);
			} catch (IOException e) {
				// Aborting releases the connection before the exception is rethrown.
				request.abort();
				Log.e("REQUEST","Http Request FAILED.",e);
				throw new RequestException.ConnectionException("Failed to send http request", e);
			}
		}
	}

	public static class HttpJsonSender extends Sender {
		public HttpResponse send(Context context, Request req) throws RequestException {
			HttpPost request = new HttpPost(req.getRequestUrl());

			try {
				request.setHeader("content-type", "application/json");

				// The JSON text from ContentGenerator is the whole POST body.
				HttpEntity body = new StringEntity(new ContentGenerator.JsonContentGenerator().generate(req), "UTF-8");
				request.setEntity(body);

				DefaultHttpClient httpClient = HTTPClientFactory.createHttpClient(60000, 60000);
				return httpClient.execute(request);
			} catch (IOException e) {
				request.abort();
				Log.e("REQUEST","Request FAILED.",e);
				throw new RequestException.ConnectionException("Failed to send request", e);
			}
		}
	}

	public static class HttpXmlSender extends Sender {
		public HttpResponse send(Context context, Request req) throws RequestException {
			HttpPost request = new HttpPost(req.getRequestUrl());

			try {
				// The XML payload is not the body itself but one URL-encoded form field, sent next
				// to the fixed API version and the request type.
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("MobileAPIVersion", "4.0"));
				nvps.add(new BasicNameValuePair("MobileRequestType", req.getRequestType()));
				nvps.add(new BasicNameValuePair("MobileRequestData", new ContentGenerator.XmlContentGenerator().generate(req)));
				
				request.setHeader("content-type", "application/x-www-form-urlencoded");
				// An UnsupportedEncodingException here is an IOException, so it takes the same
				// abort and rethrow path below.
				request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				DefaultHttpClient httpClient = HTTPClientFactory.createHttpClient(60000, 60000);
				return httpClient.execute(request);
			} catch (IOException e) {
				request.abort();
				Log.e("REQUEST","Request FAILED.",e);
				throw new RequestException.ConnectionException("Failed to send request", e);
			}
		}
	}
}
