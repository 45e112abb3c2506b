package unnamed;

import com.global.foodpanda.android.data.models.HelpPage;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.LoadingEvents.LoadingListener;

/**
 * Fetches the help pages as ArrayList<HelpPage> from the CMS URL. It keeps no state, newInstance
 * rebuilds it from the same loading host and listener, and getMessageResId returns 0.
 */
public class HelpPagesRequest extends ApiRequest<ArrayList<HelpPage>> {
    public HelpPagesRequest(LoadingListener localeHost, ResponseListener<ArrayList<HelpPage>> responseListener) {
        super(0, ApiUrls.cmsUrl(), null, responseListener, localeHost, new TypeToken<ArrayList<HelpPage>>() {}.getType());
    }

    @Override
    protected ApiRequest<ArrayList<HelpPage>> newInstance() {
        return new HelpPagesRequest(localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }
}
