/*
 * Turns an HTTP response into a DeviceUpgradeInfo. The nested JSON reader opens the response body
 * and passes it, with a new DeviceUpgradeContentHandler per call, to JsonResponseReader.
 */
package com.garridex.webrequest.responsereader;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.DeviceUpgradeInfo;
import com.garridex.webrequest.responsereader.json.DeviceUpgradeContentHandler;
import com.garridex.webrequest.responsereader.json.JsonResponseReader;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public abstract class DeviceUpgradeInfoReader {

	public abstract DeviceUpgradeInfo read(HttpResponse httpResponse) throws RequestException;
	
	public static class JsonDeviceUpgradeInfoReader extends DeviceUpgradeInfoReader {

		@Override
		public DeviceUpgradeInfo read(HttpResponse httpResponse) throws RequestException {
			InputStream inputStream = null;
			// Only a failure to open the body, such as a missing entity, becomes a
			// ConnectionException.
			try {
				inputStream = httpResponse.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestException.ConnectionException("read reply error", e);
			}
			// A missing upgrade type makes the handler throw, but JsonResponseReader catches that
			// and returns null, so callers must check this result for null.
			JsonResponseReader<DeviceUpgradeInfo> responseReader = new JsonResponseReader<DeviceUpgradeInfo>();
			return responseReader
					.handleResponse(new DeviceUpgradeContentHandler(), inputStream);
		}
		
	}
}
