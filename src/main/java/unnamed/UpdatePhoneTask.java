/*
 * Updates the user's mobile phone with method code 2 and parses the reply as UserData. The body
 * holds the mobile country code and the number. Login is required. Both values are stored so
 * newInstance can rebuild the request.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneTask extends ApiRequest<UserData>{

    private String countryCode;
    private String phoneNumber;

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_UPDATING_PHONE_NUMBER;
    }


    public UpdatePhoneTask(String countryCode, String phoneNumber, ResponseListener<UserData> listener, LoadingEvents.LoadingListener localeHost) {
        // The query asks for wallet, social login and OAuth access token data in the UserData that
        // comes back, the same include list UserInfoUpdateRequest uses.
        super(2, ApiUrls.appendQuery(ApiUrls.mobilePhoneUrl(),"include=wallet,social_login,oauth_access_token"), buildPostData(countryCode, phoneNumber), listener, localeHost, new TypeToken<UserData>(){}.getType());
        this.countryCode=countryCode;
        this.phoneNumber=phoneNumber;
    }

    /**
     * Produces {"mobile_country_code": ..., "mobile_number": ...}. Either key is left out when its
     * argument is null.
     */
    private static String buildPostData(String countryCode, String phoneNumber){
        JSONObject json = new JSONObject();
        try {
            json.put("mobile_country_code", countryCode);
            json.put("mobile_number", phoneNumber);
        } catch (JSONException e) {
            /* ignore */
        }
        return json.toString();
    }

    @Override
    protected ApiRequest<UserData> newInstance() {
        return new UpdatePhoneTask(countryCode, phoneNumber, listener, localeHost);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
