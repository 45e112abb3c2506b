/*
 * Shows a product's variations in a filterable list; each row gives the variation's string form as
 * its name, with its price text.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.hellofood.android.R;

public class ProductVariationAdapter extends BaseFilterAdapter<ProductVariation> {

    public ProductVariationAdapter(Filter.FilterListener listener) {
        super(listener);
    }

    @Override
    protected View getRowView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflation happens only when no row is recycled; reused rows are refilled below.
            view = getInflater(parent.getContext()).inflate(R.layout.product_variation_list_item, parent, false);
        }

        final ProductVariation item = getItem(position);
        // A null item leaves a reused row showing the previous variation's name and price.
        if (item != null) {
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(item.toString());
            tv = (TextView) view.findViewById(R.id.priceTextView);
            tv.setText(item.getPriceText());
        }
        return view;
    }
}
