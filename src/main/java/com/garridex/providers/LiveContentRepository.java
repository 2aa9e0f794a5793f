/*
 * Singleton client that gets authentication tokens by posting HMAC-signed XML bodies over one
 * shared HTTP client, and caches them. getAuthToken and getSocialAuthToken authenticate on first
 * use and reuse the cached token until clearAuthTokens runs or a 401 response clears it. Each
 * request goes from a perform...Request method through performRequest, which builds the POST with
 * createSocialRequest and hands it to sendSocialRequest. On a 200 reply a response handler parses
 * the body, and its result becomes the token. The instance monitor guards the token fields.
 */
package com.garridex.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.garridex.content.User;
import com.garridex.requests.RequestBuilder;
import com.garridex.util.HMACGenerator;
import com.garridex.webrequest.responsereader.xml.IResponseHandler;
import com.garridex.webrequest.responsereader.xml.ResponseReader;
import com.garridex.webrequest.responsereader.xml.SocialAuthenticateResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LiveContentRepository {

  public static final String PREFERENCES = "preferences";

  /**
   * A reply with this status clears authToken, so the next getAuthToken call authenticates again.
   */
  private static final int EXPIRED_AUTHENTICATION_TOKEN = 401;

  public static final String MASTER_TAPESTRY_ID = "00000000-0000-0000-0000-000000000000";

  public static final String IMAGE_CACHE_DIR_PATH = Environment.getExternalStorageDirectory()
      .getPath() + "/Android/data/com.garridex.discoveryservice/cache/com.garridex.discoveryservice";

  private static LiveContentRepository instance;

  private String authToken;

  private String socialAuthToken;

  private String authURL;

  private String socialAuthURL = "https://social.store.example:8443/AuthenticationService/v2.0/authenticate/user";
  
  private DefaultHttpClient client;
  
  public static boolean isRootTapestry(String tapestryGuid) {
    return MASTER_TAPESTRY_ID.equals(tapestryGuid);
  }

  /**
   * authURL is fixed here from the SocialAuthorizationURL preference plus a path suffix. Later
   * preference changes do not affect an existing instance.
   */
  private LiveContentRepository(SharedPreferences prefs) {
    client = HTTPClientFactory.createHttpClient(60000, 60000);
    authURL = prefs.getString("SocialAuthorizationURL", null)
        + "/AuthenticationService/authenticate/user/1.0";
  }

  /**
   * Lazily creates the process-wide instance under the class lock. The ConfigurationSet preference
   * must be true first. Otherwise IllegalStateException is thrown and nothing is cached, so a
   * later call can succeed once the configuration is stored.
   */
  public synchronized static LiveContentRepository getInstance(Context context) {
    if (instance == null) {
      SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
      if(!prefs.getBoolean("ConfigurationSet", false))
        throw new IllegalStateException("LiveContentRepository has no Configuration");
      instance = new LiveContentRepository(prefs);
    }

    return instance;
  }

  /**
   * Authenticates only while no social token is cached. If the request fails, the field stays null
   * and the next call tries again. The lock is held for the whole network call, so concurrent
   * callers wait instead of sending duplicate requests.
   */
  public synchronized String getSocialAuthToken(User user) {
    if (socialAuthToken == null) {
      performSocialAuthenticateUserRequest(user, RequestBuilder.getInstance()
          .buildAuthenticationRequestBody(user));
    }

    return socialAuthToken;
  }

  /**
   * Same lazy pattern as getSocialAuthToken, but against authURL. This token is also cleared by a
   * 401 in sendSocialRequest.
   */
  public synchronized String getAuthToken(User user) {
    if (authToken == null) {
      authToken = performAuthenticateUserRequest(user,
          RequestBuilder.getInstance().buildAuthenticationRequestBody(user));
    }

    return authToken;
  }

  public String performAuthenticateUserRequest(User user, String req) {

    // The body is converted once, so the HMAC covers exactly the bytes that are sent.
    byte[] bodyInBinary = convertRequestToBytes(req);
    String hmac = HMACGenerator.getHMAC(bodyInBinary, null);
    SocialAuthenticateResponseHandler authenticationResponseHandler = new SocialAuthenticateResponseHandler();
    performRequest(authURL, hmac, bodyInBinary, authenticationResponseHandler);

    // The handler is fed only on a 200 reply. On any failure its result is returned as it stands.
    return authenticationResponseHandler.getResult();

  }

  /**
   * Both tokens are fetched again on their next getter call.
   */
  public synchronized void clearAuthTokens() {
    this.authToken = null;
    this.socialAuthToken = null;
  }

  public void performSocialAuthenticateUserRequest(User user, String req) {
    byte[] bodyInBinary = convertRequestToBytes(req);
    String hmac = HMACGenerator.getHMAC(bodyInBinary, null);
    SocialAuthenticateResponseHandler authenticationResponseHandler = new SocialAuthenticateResponseHandler();
    performRequest(socialAuthURL, hmac, bodyInBinary, authenticationResponseHandler);

    this.socialAuthToken = authenticationResponseHandler.getResult();
  }

  /**
   * Every Java platform must support UTF-8, so the wrapped exception is not expected in practice.
   */
  private byte[] convertRequestToBytes(String req) {
    try {
      return req.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  <T> void performRequest(String path,
      String hmac,
      byte[] bodyInBinary,
      IResponseHandler<T> responseHandler) {
    // Default entry point, which allows one retry.
    performRequest(path, hmac, bodyInBinary, responseHandler, true);
  }

  <T> void performRequest(String path,
      String hmac,
      byte[] bodyInBinary,
      IResponseHandler<T> responseHandler,
      boolean shouldRetry) {
    // An IOException, including ClientProtocolException, triggers one retry with shouldRetry
    // false, so a request is sent at most twice with the same body and HMAC. Other exceptions are
    // only logged, and no failure reaches the caller.
    try {
      HttpPost request = createSocialRequest(path, hmac, bodyInBinary);
      sendSocialRequest(request, responseHandler);
    } catch (IOException ioe) {
      Log.e(LiveContentRepository.class.getName(), "Cannot perform social request: " + path, ioe);
      if (shouldRetry) {
        Log.e(LiveContentRepository.class.getName(), "Retrying the request: " + path);
        performRequest(path, hmac, bodyInBinary, responseHandler, false);
      }
    } catch (Exception e) {
      Log.e(LiveContentRepository.class.getName(), "Cannot perform social request: " + path, e);
    }
  }

  /**
   * Only a 200 reply is parsed into the handler. A 401 clears authToken but not socialAuthToken,
   * and its body is not read. Any other status has its body read line by line, joined without
   * separators, and logged with the status code.
   */
  private <T> void sendSocialRequest(HttpPost request, IResponseHandler<T> responseHandler)
      throws ClientProtocolException, IOException {

    HttpResponse response = client.execute(request);
    if (response.getStatusLine().getStatusCode() == 200) {
      new ResponseReader<T>().handleResponse(responseHandler, response.getEntity().getContent());
    } else {
      if (response.getStatusLine().getStatusCode() == EXPIRED_AUTHENTICATION_TOKEN) {
        // Uses the same monitor as the synchronized token methods, so this clear cannot interleave
        // with getAuthToken.
        synchronized (this) {
          authToken = null;
        }
      } else {
        BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }

        Log.e(LiveContentRepository.class.getName(),
            String.format("Request failed with status %d", response.getStatusLine().getStatusCode()));
        Log.e(LiveContentRepository.class.getName(),total.toString());
      }
    }
  }

  /**
   * Builds an XML POST that carries the HMAC in a custom header and the raw body bytes as its
   * entity.
   */
  private HttpPost createSocialRequest(String url, String hmac, byte[] bodyInBinary)
      throws UnsupportedEncodingException {
    HttpPost request = new HttpPost(url);
    request.setHeader("Content-Type", "application/xml");
    request.setHeader("X-Kobo-Hmac", hmac);
    HttpEntity entity = new ByteArrayEntity(bodyInBinary);
    request.setEntity(entity);
    return request;
  }
}
