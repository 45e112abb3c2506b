/*
 * Hands out one lazily built asynchronous client and one synchronous client, each created on its
 * first request and reused by every later caller; when RestContract.USE_AUTHENTICATION is set,
 * basic-auth credentials from RestContract are applied once, at creation.
 */
package pt.rocket.rest;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClientManager {

	private static AsyncHttpClient asyncHttpClient;

	private static SyncHttpClient syncHttpClient;

	protected HttpClientManager() {
	}

	public static AsyncHttpClient getAsyncHttpClient() {

		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();

			if (RestContract.USE_AUTHENTICATION) {
				asyncHttpClient.setBasicAuth(RestContract.AUTHENTICATION_USER, RestContract.AUTHENTICATION_PASS);
			}
		}
		return asyncHttpClient;
	}

	public static SyncHttpClient getSyncHttpClient() {

		if (syncHttpClient == null) {
			syncHttpClient = new SyncHttpClient();

			if (RestContract.USE_AUTHENTICATION) {
				syncHttpClient.setBasicAuth(RestContract.AUTHENTICATION_USER, RestContract.AUTHENTICATION_PASS);
			}
		}
		return syncHttpClient;
	}
}
