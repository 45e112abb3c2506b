/*
 * Fetches the extended details of one area, identified by a string id, and parses the body into a
 * single Area. The id is stored only so newInstance can rebuild the same request with the same
 * listener and loading host.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class AreaDetailsRequest extends ApiRequest<Area> {
    private String areaId;

    public AreaDetailsRequest(String areaId, LoadingListener localeHost, ResponseListener<Area> responseListener) {
        super(
                0,
                ApiUrls.extendedDetailsUrl(areaId),
                null,
                responseListener,
                localeHost,
                new TypeToken<Area>() {}.getType()
        );
        this.areaId = areaId;
    }

    @Override
    protected ApiRequest<Area> newInstance() {
        return new AreaDetailsRequest(areaId, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
    }
}
