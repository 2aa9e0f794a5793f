/*
 * Turns an HTTP response into a DeviceConfiguration. The nested JSON reader opens the response
 * body and passes it, with a new DeviceConfigContentHandler per call, to JsonResponseReader.
 */
package com.garridex.webrequest.responsereader;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.DeviceConfiguration;
import com.garridex.webrequest.responsereader.json.DeviceConfigContentHandler;
import com.garridex.webrequest.responsereader.json.JsonResponseReader;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public abstract class DeviceConfigurationReader {
	
	public abstract DeviceConfiguration read(HttpResponse httpResponse) throws RequestException;
	
	public static class JsonConfigurationReader extends DeviceConfigurationReader {

		@Override
		public DeviceConfiguration read(HttpResponse httpResponse) throws RequestException {
			InputStream inputStream = null;
			// Only a failure to open the body becomes a ConnectionException; parse problems are
			// handled further down.
			try {
				inputStream = httpResponse.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestException.ConnectionException("read reply error", e);
			}
			// JsonResponseReader returns null on an empty body or any parse failure, including a
			// RequestException from the handler, so this read can return null instead of throwing.
			JsonResponseReader<DeviceConfiguration> responseReader = new JsonResponseReader<DeviceConfiguration>();
			return responseReader
					.handleResponse(new DeviceConfigContentHandler(), inputStream);
		}
		
	}
}
