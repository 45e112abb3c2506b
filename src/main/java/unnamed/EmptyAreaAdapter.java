/*
 * Supplies the empty-state row of a filterable area list: showsEmptyRow returns true, and
 * getEmptyRowView inflates or reuses a row whose text is formatted with the city set through
 * setCityName.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Area;
import com.global.hellofood.android.R;

public class EmptyAreaAdapter extends BaseFilterAdapter<Area> {

    /**
     * Starts empty so the message can be formatted before setCityName is called; it is read again
     * each time the empty row is rendered.
     */
    private String cityName = "";

    public EmptyAreaAdapter(Filter.FilterListener listener) {
        super(listener);
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    protected View getEmptyRowView(final int position, View convertView, ViewGroup parent) {
        View emptyAreaView = convertView;
        if (emptyAreaView == null) {
            emptyAreaView = getInflater(parent.getContext())
                    .inflate(R.layout.empty_area_row, parent, false);
        }

        final FoodPandaTextView textView =
                (FoodPandaTextView) emptyAreaView.findViewById(R.id.chooseLocationTextView);
        textView.setFormattedText(R.string.NEXTGEN_CITY_WITHOUT_VENDORS, cityName);

        return emptyAreaView;
    }

    @Override
    protected boolean showsEmptyRow() {
        return true;
    }
}
