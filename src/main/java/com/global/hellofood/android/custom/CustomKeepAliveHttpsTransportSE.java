/*
 * ksoap2 HTTP transport whose connections ask for "connection: close", so every SOAP call opens a
 * fresh connection instead of keeping one alive. The constructors only pass proxy, url and timeout
 * on to HttpTransportSE, and getServiceConnection, the one override, builds each connection from
 * those inherited fields.
 */
package com.global.hellofood.android.custom;

import java.io.IOException;
import java.net.Proxy;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

public class CustomKeepAliveHttpsTransportSE extends HttpTransportSE {

	public CustomKeepAliveHttpsTransportSE(String url) {
		// A null proxy makes ServiceConnectionSE connect directly.
		super(null, url);
		
		
	}

	public CustomKeepAliveHttpsTransportSE(Proxy proxy, String url) {
		super(proxy, url);

	}

	public CustomKeepAliveHttpsTransportSE(String url, int timeout) {
		super(url, timeout);

	}

	public CustomKeepAliveHttpsTransportSE(Proxy proxy, String url, int timeout) {
		super(proxy, url, timeout);



	}

	
	
	
	// Asks the server to close the connection after each request instead of keeping it alive
	@Override
	public ServiceConnection getServiceConnection() throws IOException {
	    // A new connection is built on every call from the inherited proxy, url and timeout.
	    ServiceConnectionSE s = new ServiceConnectionSE(proxy, url, timeout);
	    s.setRequestProperty( "connection", "close" );
	    return s;
	}
	
	

	public CustomKeepAliveHttpsTransportSE(String url, int timeout, int contentLength) {
		super(url, timeout);

	}

	public CustomKeepAliveHttpsTransportSE(Proxy proxy, String url, int timeout, int threadCount) {
		super(proxy, url, timeout);
	
		
	
	}

}
