// Stand-in for ksoap2's ServiceConnectionSE (org.ksoap2.transport.ServiceConnectionSE): a
// ServiceConnection over java.net.HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class ServiceConnectionSE implements ServiceConnection {

	static final int DEFAULT_TIMEOUT = 20000;

	private final HttpURLConnection mConnection;

	public ServiceConnectionSE(String url) throws IOException {
		this(null, url, DEFAULT_TIMEOUT);
	}

	public ServiceConnectionSE(Proxy proxy, String url, int timeout) throws IOException {
		URL target = new URL(url);
		mConnection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
		mConnection.setUseCaches(false);
		mConnection.setDoOutput(true);
		mConnection.setDoInput(true);
		mConnection.setConnectTimeout(timeout);
		mConnection.setReadTimeout(timeout);
	}

	@Override
	public void setRequestProperty(String key, String value) {
		mConnection.setRequestProperty(key, value);
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		mConnection.setRequestMethod(method);
	}

	@Override
	public void connect() throws IOException {
		mConnection.connect();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return mConnection.getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return mConnection.getResponseCode();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return mConnection.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return mConnection.getErrorStream();
	}

	@Override
	public void disconnect() {
		mConnection.disconnect();
	}
}
