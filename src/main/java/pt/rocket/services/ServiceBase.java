/*
 * Holds the state every service shares: a running flag and the last API error, which starts as a
 * blank ApiError.
 */
package pt.rocket.services;

import pt.rocket.framework.objects.ApiError;

public abstract class ServiceBase {

	protected boolean isRunning = false;

	protected ApiError apiError = new ApiError();

	public ServiceBase() {
	}

	public ApiError getError() {
		return this.apiError;
	}

}
