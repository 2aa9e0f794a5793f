/*
 * Turns an HTTP response into an Affiliate. The abstract read method sets the contract, and the
 * nested XML reader opens the response body and passes it, with a new AffiliateContentHandler, to
 * ResponseReader, returning whatever that produces.
 */
package com.garridex.webrequest.responsereader;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.Affiliate;
import com.garridex.webrequest.responsereader.xml.AffiliateContentHandler;
import com.garridex.webrequest.responsereader.xml.ResponseReader;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public abstract class AffiliateReader {
	

	public abstract Affiliate read(HttpResponse httpResponse) throws RequestException ;

	public static class XmlAffiliateReader extends AffiliateReader {

		@Override
		public Affiliate read(HttpResponse httpResponse) throws RequestException {
			InputStream inputStream = null;
			// Any failure getting the body, including a response with no entity, is reported as a
			// ConnectionException before parsing starts.
			try {
				inputStream = httpResponse.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestException.ConnectionException("read reply error", e);
			}
			ResponseReader<Affiliate> responseReader = new ResponseReader<Affiliate>();
			return responseReader.handleResponse(
					new AffiliateContentHandler(), inputStream);
		}

	}

}
