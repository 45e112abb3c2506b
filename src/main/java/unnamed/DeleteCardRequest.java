/*
 * Issues an uncached method-3 request without a body to the card URL for the given id; the id is
 * kept so newInstance can rebuild it.
 */
package unnamed;

import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

public class DeleteCardRequest extends ApiRequest<Void> {
    private long cardId;

    public DeleteCardRequest(long cardId, LoadingEvents.LoadingListener host, ResponseListener<Void> listener) {
        super(3, ApiUrls.adyenCardUrl(cardId), null, listener, host,
                new TypeToken<Void>() {
                }.getType());
        setShouldCache(false);

        this.cardId = cardId;
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new DeleteCardRequest(cardId, localeHost, listener);
    }

    /**
     * Auth is required, so refreshAndRetry logs out and shows the error instead of resending.
     */
    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DELETING_CARD;
    }
}
