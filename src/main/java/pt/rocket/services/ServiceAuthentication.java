/*
 * Runs the web-service login through its API-caller singleton and reports the outcome to a
 * listener. Either callback copies the caller's static isAuthenticated flag into this service's
 * flag, forwards the result and clears isRunning; failures also record the error.
 */
package pt.rocket.services;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.WebServiceLoginApiCall;
import pt.rocket.framework.objects.ApiError;

public class ServiceAuthentication extends ServiceBase {

	private boolean authenticated = false;

	public ServiceAuthentication() {
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public boolean authenticate(
			final BaseApiCaller.onCompletedListerner<String> resultListener) {
		boolean valid = true;
		isRunning = true;

		// Sends null parameters; a successful result is cast to String and passed on as the
		// session id.
		valid = WebServiceLoginApiCall.getSingleton().makeCall(null,
				new BaseApiCaller.onCompletedListerner<Object>() {

					@Override
					public void onSuccess(Object sessionId) {
						authenticated = WebServiceLoginApiCall.isAuthenticated;
						if (resultListener != null)
							resultListener.onSuccess((String) sessionId);
						isRunning = false;
					}

					@Override
					public void onFail(ApiError error) {
						authenticated = WebServiceLoginApiCall.isAuthenticated;
						apiError = error;
						if (resultListener != null)
							resultListener.onFail(error);
						isRunning = false;
					}
				});

		return valid;
	}
}
