// Stand-in for ksoap2's HttpTransportSE (org.ksoap2.transport.HttpTransportSE): POSTs a SOAP 1.1
// envelope with its SOAPAction over the ServiceConnection from getServiceConnection() and parses
// the reply into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;

public class HttpTransportSE {

	protected Proxy proxy;
	protected String url;
	protected int timeout = ServiceConnectionSE.DEFAULT_TIMEOUT;

	public HttpTransportSE(Proxy proxy, String url) {
		this.proxy = proxy;
		this.url = url;
	}

	public HttpTransportSE(String url, int timeout) {
		this(null, url, timeout);
	}

	public HttpTransportSE(Proxy proxy, String url, int timeout) {
		this.proxy = proxy;
		this.url = url;
		this.timeout = timeout;
	}

	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(proxy, url, timeout);
	}

	/**
	 * A status other than 200 throws HttpResponseException, except that a SOAP fault (sent with
	 * status 500) throws an IOException with the fault's code and text.
	 */
	public void call(String soapAction, SoapEnvelope envelope)
			throws HttpResponseException, IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		envelope.write(request);
		ServiceConnection connection = getServiceConnection();
		try {
			// Only SOAPAction, Content-Type and the POST method are set here; ksoap2 also sends
			// headers such as User-Agent and Content-Length.
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestMethod("POST");
			connection.connect();
			OutputStream out = connection.openOutputStream();
			out.write(request.toByteArray());
			out.close();
			int status = connection.getResponseCode();
			InputStream in;
			try {
				in = connection.openInputStream();
			} catch (IOException e) {
				in = connection.getErrorStream();
			}
			byte[] response = readAll(in);
			if (status != HttpURLConnection.HTTP_OK) {
				if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && response.length > 0) {
					try {
						envelope.parse(new ByteArrayInputStream(response));
					} catch (XmlPullParserException e) {
						// not a SOAP reply
					}
				}
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
			}
			envelope.parse(new ByteArrayInputStream(response));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				data.write(buffer, 0, count);
			}
			in.close();
		}
		return data.toByteArray();
	}
}
