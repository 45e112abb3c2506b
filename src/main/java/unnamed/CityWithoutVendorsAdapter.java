/*
 * Shows one message row saying the given city has no vendors, built on the filtering adapter base.
 * isEmptyEnabled returns true for the superclass, and getItemView draws the same message for any
 * index with the current city name.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Area;
import com.global.hellofood.android.R;

public class CityWithoutVendorsAdapter extends SectionedFilterAdapter<Area> {

    protected String cityName;

    @Override
    protected boolean isEmptyEnabled() {
        return true;
    }

    @Override
    protected View getItemView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.getInflater(parent.getContext()).inflate(R.layout.empty_area_row,
                    parent, false);
        }
        FoodPandaTextView chooseLocationTextView =
                (FoodPandaTextView) convertView.findViewById(R.id.chooseLocationTextView);
        chooseLocationTextView.setCustomText(R.string.NEXTGEN_CITY_WITHOUT_VENDORS, cityName);
        return convertView;
    }

    public CityWithoutVendorsAdapter(Filter.FilterListener filterListener, String cityName) {
        super(filterListener);
        this.cityName = cityName;

    }

    /**
     * Views already drawn keep the old name; no refresh is triggered here.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
