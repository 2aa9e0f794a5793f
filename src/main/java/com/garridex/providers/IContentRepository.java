/*
 * Shared constants for building a discovery request as XML, plus connection-state and send
 * operations for a content repository.
 */
package com.garridex.providers;

import java.io.InputStream;

public interface IContentRepository {

  String XMLTAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

  String NAMESPACE = "xmlns=\"http://store.example\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";

  String REQUEST_BODY_TAG = "<RequestBody>";

  /**
   * Template whose tokens match the USER_ID, DATE, VOLUME_ID and URL constants below, so each can
   * be substituted with String.replace before sending.
   */
  String DiscoveryRequest = XMLTAG + "<DiscoveryRequest " + NAMESPACE + ">"
      + "\t<SecurityHeader>" + "\t\t<UserId>@USER_ID</UserId>" + "\t\t<Date>@DATE</Date>"
      + "\t</SecurityHeader>\t<Volume>@VOLUME_ID</Volume>\t<Url>@URL</Url>" + "</DiscoveryRequest>";

  String URL = "@URL";

  String USER_ID = "@USER_ID";

  String DATE = "@DATE";

  String VOLUME_ID = "@VOLUME_ID";

  String ANDROID_PHONE_EPUB_PLATFORM_VALUE = "4";

  boolean isConnected();

  void setConnected(boolean isConnected);

  InputStream sendDiscoveryRequest(String bookUrl);
}
