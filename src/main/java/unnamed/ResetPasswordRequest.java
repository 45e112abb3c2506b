/*
 * Sends a password reset token and the new password as a JSON body; the reply carries no payload
 * and is typed as Void.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends ApiRequest<Void> {

    private final String passwordResetToken;
    private final String newPassword;

    public ResetPasswordRequest(String passwordResetToken, String newPassword, ResponseListener<Void> listener, LoadingEvents.LoadingListener loadingListener) {
        super(1, ApiUrls.resetUrl(), buildRequestBody(passwordResetToken, newPassword), listener, loadingListener, new TypeToken<Void>() {
        }.getType());
        // Both values are kept so newInstance can rebuild the same body.
        this.passwordResetToken = passwordResetToken;
        this.newPassword = newPassword;
    }

    /**
     * With org.json, putting a null value removes that key, so a null token or password is left
     * out of the body; a JSONException is ignored and whatever was already added is still sent.
     */
    private static String buildRequestBody(String passwordResetToken, String newPassword) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("password_reset_token", passwordResetToken);
            reqJson.put("new_password", newPassword);
        } catch (JSONException ignored) {
        }

        return reqJson.toString();
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new ResetPasswordRequest(passwordResetToken, newPassword, listener, localeHost);
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }

}
