/*
 * Posts a new address, given as a JSON object, to the addresses URL built with id 0, and parses
 * the reply as an Address.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Address;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class CreateAddressRequest extends ApiRequest<Address> {

    /**
     * Serialized once for the body and kept so newInstance can rebuild the request; later changes
     * to the object show up only in copies.
     */
    JSONObject requestBody;

    public CreateAddressRequest(JSONObject requestBody, final LoadingEvents.LoadingListener host, ResponseListener<Address> listener) {
        super(1, ApiUrls.addressesUrl(0), requestBody.toString(), listener, host, new TypeToken<Address>() {
        }.getType());

        this.requestBody = requestBody;
    }

    @Override
    protected ApiRequest<Address> newInstance() {
        return new CreateAddressRequest(requestBody, localeHost, listener);
    }

    /**
     * Because auth is required, refreshAndRetry never resends this request after a 401.
     */
    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_CREATING_NEW_ADDRESS;
    }
}
