/*
 * Sends an edited address as JSON with method 2 to the URL of the given address id, and parses the
 * reply as an Address. The body object and the id are kept so newInstance can rebuild the request.
 * Auth is required, so a 401 is never resent.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Address;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UpdateAddressRequest extends ApiRequest<Address> {
    private JSONObject requestBody;
    private int addressId;

    public UpdateAddressRequest(int addressId, JSONObject requestBody,
                                final LoadingEvents.LoadingListener host,
                                ResponseListener<Address> listener) {
        super(2, ApiUrls.addressUrl(addressId), requestBody.toString(), listener, host,
                new TypeToken<Address>() {
                }.getType());

        this.requestBody = requestBody;
        this.addressId = addressId;
    }

    @Override
    protected ApiRequest<Address> newInstance() {
        return new UpdateAddressRequest(addressId, requestBody, localeHost,
                listener);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_UPDATING_ADDRESS;
    }
}
