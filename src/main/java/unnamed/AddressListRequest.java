/*
 * Loads the list of addresses for one customer id, parsing the body as ArrayList<Address>. The id
 * picks the URL at construction and is stored so newInstance can build an identical request.
 * isAuthRequired returns true, and getMessageResId supplies the address-loading text.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Address;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.LoadingEvents.LoadingListener;

public class AddressListRequest extends ApiRequest<ArrayList<Address>> {
    /**
     * Copied into every new instance; the URL itself is already fixed by the constructor.
     */
    private int customerId;

    public AddressListRequest(int customerId, LoadingListener localeHost, ResponseListener<ArrayList<Address>> responseListener) {
        super(
                0,
                ApiUrls.addressesUrl(customerId),
                null,
                responseListener,
                localeHost,
                new TypeToken<ArrayList<Address>>() {}.getType()
        );
        this.customerId = customerId;
        setTypeAdapter(Address.TYPE_ADAPTER, Address.class);
    }

    @Override
    protected ApiRequest<ArrayList<Address>> newInstance() {
        return new AddressListRequest(customerId, localeHost, listener);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_LOADING_ADDRESSES;
    }
}
