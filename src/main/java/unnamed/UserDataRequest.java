/*
 * Fetches the current customer's data, including wallet and social login, from the customers URL
 * with an optional customer_option value. withNullsExcluded adds that option only when it is
 * non-null, and the include query is then appended. The option is kept so newInstance can rebuild
 * the same URL.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class UserDataRequest extends ApiRequest<UserData> {
    private static String optionKey = "customer_option";

    private String option;

    public UserDataRequest(LoadingListener localeHost, ResponseListener<UserData> responseListener, String option) {
        super(0, ApiUrls.appendQuery(withNullsExcluded(option), "include=wallet,social_login"), null,
                responseListener, localeHost, new TypeToken<UserData>() {}.getType());
        this.option = option;
    }

    private static String withNullsExcluded(String option) {
        String url = ApiUrls.customersUrl();
        // Example: option "x" gives the customers URL followed by &customer_option=x, while null
        // leaves the URL as it is.
        return option != null ? url + "&" + optionKey + "=" + option : url;
    }
    @Override
    protected ApiRequest<UserData> newInstance() {
        return new UserDataRequest(localeHost, listener, option);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_USER_DATA_LOADING;
    }
}
