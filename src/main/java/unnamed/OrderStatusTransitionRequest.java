/*
 * Sends method code 2 to the status URL of one order, with a body whose "status_transition_action"
 * is "delayed" or "arrived". It expects no response body (Void) and requires login. Both
 * constructor values are kept so newInstance can rebuild the request.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusTransitionRequest extends ApiRequest<Void> {

	private String orderCode;
	private boolean delayed;

	@Override
	protected int getMessageResId() {
		return 0;
	}


	public OrderStatusTransitionRequest(String orderCode, boolean delayed, ResponseListener<Void> listener, LoadingEvents.LoadingListener localeHost) {
		// orderCode is used only in the URL; the body carries just the action.
		super(2, ApiUrls.orderStatusUrl(orderCode), createStatus(delayed), listener, localeHost, new TypeToken<Void>(){}.getType());
		this.orderCode=orderCode;
		this.delayed=delayed;
	}

	private static String createStatus(boolean delayed){
		JSONObject json=new JSONObject();
		try {
			// The flag selects one of exactly two values: true gives "delayed" and false gives
			// "arrived".
			String statusTransitionAction = delayed ? "delayed" : "arrived";
			json.put("status_transition_action", statusTransitionAction);
		} catch (JSONException e) {
			/* ignore */
		}
		return json.toString();
	}

	@Override
	protected ApiRequest<Void> newInstance() {
		return new OrderStatusTransitionRequest(orderCode, delayed, listener, localeHost);
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}


}
