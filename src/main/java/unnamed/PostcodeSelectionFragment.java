/*
 * Address search screen that looks areas up by postcode. Each search string is URL-encoded and
 * sent as an area-list request for the current city. Successful responses go to updateAreas and
 * failures go to the inherited onError. The input switches to a numeric postcode hint when country
 * data carries postcode settings. Area-change events with index 2 replace the search text.
 */
package unnamed;

import android.os.Bundle;
import android.text.InputType;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class PostcodeSelectionFragment extends AddressSearchFragment {

    public static PostcodeSelectionFragment newInstance(String search, City city, Area area, boolean areaChangeEnabled) {
        PostcodeSelectionFragment postcodeFragment = new PostcodeSelectionFragment();
        Bundle args = createArguments(search, city, area, areaChangeEnabled);
        postcodeFragment.setArguments(args);
        return postcodeFragment;
    }

    private ResponseListener<ArrayList<Area>> callback = new ResponseListener<ArrayList<Area>>() {
        @Override
        public void onSuccess(ArrayList<Area> responseObject) {
            updateAreas(responseObject);
        }

        @Override
        public void onError(ApiError error) {
            PostcodeSelectionFragment.this.onError(error);
        }
    };

    @Override
    protected ApiRequest<?> createSearchRequest(String search) {
        String encoded = UrlUtils.urlEncode(search);
        return new AreaListRequest(city, encoded, PostcodeSelectionFragment.this, callback);
    }

    @Override
    protected void applyFormElement() {
        // All three checks must pass; otherwise the hint and input type set by the base class stay
        // unchanged.
        if ( SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getPostcodeSettings() != null && addressEdit != null ){
            addressEdit.setCustomHint(R.string.NEXTGEN_ENTER_POSTCODE);
            addressEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Keeps the cursor at the end of any text already in the field after the input type
            // changes.
            addressEdit.setSelection(addressEdit.getText().length());
        }
    }

    @Override
    public void onEvent(AreaChangedEvent event) {
        // Events with any other index are ignored by this screen.
        if (event.index == 2) {
            final Area area = event.area;
            // A null area clears the field rather than leaving the previous text.
            setSearchText(area == null ? "" : area.toString());
        }
    }

    @Override
    protected String getScreenKey() {
        return "Postcode Selection Screen";
    }

    @Override
    public int getLayoutId() {
        return 4;
    }
}
