/*
 * Fetches the saved recurring credit cards as ArrayList<RecurringCreditCard> from the
 * recurring-cards URL. It holds no state of its own, requires authorization, and returns 0 from
 * getMessageResId. newInstance rebuilds it from the same listener and loading host.
 */
package unnamed;

import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.LoadingEvents.LoadingListener;

public class RecurringCardsRequest extends ApiRequest<ArrayList<RecurringCreditCard>> {
    public RecurringCardsRequest(ResponseListener<ArrayList<RecurringCreditCard>> responseListener, LoadingListener localeHost) {
        super(0, ApiUrls.adyenCardsUrl(), null,
                responseListener, localeHost, new TypeToken<ArrayList<RecurringCreditCard>>() {}.getType());
    }

    @Override
    protected ApiRequest<ArrayList<RecurringCreditCard>> newInstance() {
        return new RecurringCardsRequest(listener, localeHost);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }
}
