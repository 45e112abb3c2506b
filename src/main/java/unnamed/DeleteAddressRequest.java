/*
 * Issues a method-3 request without a body to the URL of one address, keeping the id so
 * newInstance can rebuild it.
 */
package unnamed;

import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

public class DeleteAddressRequest extends ApiRequest<Void> {

    private int addressId;

    public DeleteAddressRequest(int addressId, final LoadingEvents.LoadingListener host, ResponseListener<Void> listener) {
        super(3, ApiUrls.addressUrl(addressId), null, listener, host, new TypeToken<Void>() {
        }.getType());

        this.addressId = addressId;
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new DeleteAddressRequest(addressId, localeHost, listener);
    }

    /**
     * Auth is required, so the bearer header is sent only when OAuth data exists and a 401 is
     * never resent.
     */
    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DELETING_ADDRESS;
    }
}
