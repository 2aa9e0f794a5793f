/*
 * Stands in for the internet the joined access point leads to, which these offline machines can't
 * reach: one small HTTP server on this machine, which the JVM's http proxy settings point the app's
 * HttpURLConnection calls at. It answers for the hosts the code names, as those services answer:
 * the walled-garden pages that WiFi.isWalledGardenConnection reads (the success page and the blank
 * one), a search engine's front page (where CaptivePortalDialog starts), and the IP look-up's JSON
 * with the Error and TimeZone keys that TimeZoneHelper reads: the zone of the access point the
 * device is joined through, or an error code when that zone isn't known. With no access point
 * joined there is no network beyond. Behind a captive portal (WifiRadio's access points say which
 * are) every plain-http request is redirected to the portal's login page until the device has
 * passed it, which it does by posting that page's form. The store's own site is no part of it:
 * http.nonProxyHosts leaves that host out of reach as before, so the clock is not set from its
 * Date header, and the date/time page shows unless the network time server is served.
 */
package com.garridex.stubs;

import com.garridex.setupwizard.utils.wifi.WiFi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class Internet {

	/** The captive portal's login page. */
	private static final String PORTAL_PAGE = "http://portal.example/login";

	private static HttpServer server;

	private Internet() {
	}

	/** Starts the server once, and points the JVM's http proxy at it. */
	public static void putInPlace() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", Internet::answer);
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "internet");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		String store = ReflectionHelpers.getStaticField(WiFi.class, "KOBO_URL");
		System.setProperty("http.nonProxyHosts", new URL(store).getHost());
	}

	private static void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String page = "http://" + host + uri.getPath();
		boolean post = exchange.getRequestMethod().equals("POST");
		WifiRadio.AccessPoint ap = WifiRadio.joined();
		if (ap == null) {
			reply(exchange, 502, "no network");
		} else if (ap.portal && !ap.portalPassed && !page.equals(PORTAL_PAGE)) {
			exchange.getResponseHeaders().set("Location", PORTAL_PAGE);
			reply(exchange, 302, "");
		} else if (page.equals(PORTAL_PAGE)) {
			ap.portalPassed |= post;
			reply(exchange, 200, post ? "<html><body>You are online.</body></html>"
					: "<html><body><form method=\"post\"><input type=\"submit\" value=\"Accept\"></form></body></html>");
		} else if (post) {
			reply(exchange, 405, "");
		} else if (page.equals("http://www.apple.com/library/test/success.html")) {
			reply(exchange, 200, "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
		} else if (page.equals("http://www.google.com/blank.html")) {
			reply(exchange, 200, "");
		} else if (page.equals(WiFi.CAPTIVE_PORTAL_URL)) {
			reply(exchange, 200, "<html><body><form action=\"/search\"><input name=\"q\"></form></body></html>");
		} else if (page.equals("http://api.vendor.example/1.0/IPLookup")) {
			reply(exchange, 200, ap.zone != null ? "{\"Error\":\"\",\"TimeZone\":\"" + ap.zone + "\"}"
					: "{\"Error\":\"LocationUnknown\",\"TimeZone\":\"\"}");
		} else {
			reply(exchange, 404, "");
		}
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/html");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
