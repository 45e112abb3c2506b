// Stand-in for ksoap2's HttpResponseException (org.ksoap2.transport.HttpResponseException): an
// HTTP status other than 200 from the SOAP service.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

	private final int mStatusCode;

	public HttpResponseException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
