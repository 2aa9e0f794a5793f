/*
 * Checked IOException subtype declared by the WebRequester request methods. ConnectionException
 * narrows it so callers can catch connection failures apart from other request errors; both carry
 * an optional cause.
 */
package com.garridex.webrequest;

import java.io.IOException;

public class RequestException extends IOException {

    private static final long serialVersionUID = -744354266780492971L;

    public RequestException(String detailMessage) {
	super(detailMessage);
    }

    public RequestException(String message, Throwable cause) {
	super(message, cause);
    }

    public static class ConnectionException extends RequestException {
	public ConnectionException(String detailMessage) {
	    super(detailMessage);
	}

	public ConnectionException(String message, Throwable cause) {
	    super(message, cause);
	}

    }
}
