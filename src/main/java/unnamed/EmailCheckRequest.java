/*
 * Posts a JSON body holding only the given email to the email check URL, parses the reply as
 * EmailDetails and flags the call as requiring login; the email is stored only so newInstance can
 * rebuild the request.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.EmailDetails;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailCheckRequest extends ApiRequest<EmailDetails> {
	private String email;

	@Override
	protected int getMessageResId() {
		return 0;
	}


	public EmailCheckRequest(String email, ResponseListener<EmailDetails> listener, LoadingEvents.LoadingListener localeHost) {
		super(1, ApiUrls.emailCheckUrl(), buildPostData(email), listener, localeHost, new TypeToken<EmailDetails>(){}.getType());
		this.email=email;
	}

	/**
	 * Produces {"email": email}. With a null email, org.json's put drops the key, so the body is
	 * {}.
	 */
	private static String buildPostData(String email){
		JSONObject json = new JSONObject();
		try {
			json.put("email", email);
		} catch (JSONException e) {
			/* ignore */
		}
		return json.toString();
	}

	@Override
	protected ApiRequest<EmailDetails> newInstance() {
		return new EmailCheckRequest(email, listener, localeHost);
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}


}
