/*
 * Turns an HTTP response into a Configuration. The abstract read method is the contract, and the
 * nested XML reader opens the response body and hands it, with a new ConfigContentHandler, to
 * ResponseReader, returning its result as is.
 */
package com.garridex.webrequest.responsereader;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.Configuration;
import com.garridex.webrequest.responsereader.xml.ConfigContentHandler;
import com.garridex.webrequest.responsereader.xml.ResponseReader;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public abstract class ConfigurationReader {
	
	public abstract Configuration read(HttpResponse httpResponse) throws RequestException;
	
	public static class XmlConfigurationReader extends ConfigurationReader {

		@Override
		public Configuration read(HttpResponse httpResponse) throws RequestException {
			InputStream inputStream = null;
			// A missing entity or an error opening its stream surfaces as a ConnectionException,
			// so parsing never sees a null stream from here.
			try {
				inputStream = httpResponse.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestException.ConnectionException("read reply error", e);
			}
			ResponseReader<Configuration> responseReader = new ResponseReader<Configuration>();
			return responseReader
					.handleResponse(new ConfigContentHandler(), inputStream);
		}
		
	}
}
