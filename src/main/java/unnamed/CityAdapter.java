/*
 * Lists cities split into a top-cities section and a second section, keyed by City.isTopCity().
 * The sectioning and filtering come from SectionedFilterAdapter. This class supplies the section
 * key of each city and the header row's text, and turns sections on only when the list mixes both
 * kinds.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class CityAdapter extends SectionedFilterAdapter<City> {

    @Override
    protected String getSectionKey(City city) {
        // A null city falls into the normal section.
        return city != null && city.isTopCity() ? "top_item" : "normal_item";
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    protected View getSectionHeaderView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = this.getInflater(parent.getContext()).inflate(R.layout.items_picker_header_line,
                    parent, false);
        }

        int index = getSectionForPosition(position);
        // sectionKeys is inherited state; the key found for this row's section picks the header
        // text below.
        String key = sectionKeys[index];

        FoodPandaTextView textView =
                (FoodPandaTextView) convertView.findViewById(com.zendesk.belvedere.R.id.text);

        if ("top_item".equalsIgnoreCase(key)) {
            textView.setCustomText(R.string.NEXTGEN_TOP_CITIES);
        } else {
            textView.setCustomText(R.string.NEXTGEN_MORE);
        }

        return convertView;
    }

    @Override
    public void setCities(ArrayList<City> cities) {
        // sections only when both top and normal cities are present
        setSectionsEnabled(cities != null && cities.size() > 0 && cities.get(0).isTopCity() != cities
                .get(cities.size() - 1).isTopCity());
        super.setCities(cities);
    }

    public CityAdapter(Filter.FilterListener filterListener) {
        super(filterListener);
    }
}
