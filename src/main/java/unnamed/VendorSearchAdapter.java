/*
 * Searches the vendor list given at construction and shows matches in a RecyclerView. VendorFilter
 * normalizes the query, keeps vendors whose normalized name or cuisines match, sorts them with
 * VendorComparator and reports the search to analytics. performFiltering runs on the Filter's
 * worker thread and writes searchQuery and matcher; publishResults swaps in filteredVendors on the
 * main thread and notifies the adapter. Binding then highlights the query in names and cuisines
 * and toggles the logo and the closed banner.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VendorSearchAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Replaced on each filter run; bindVendor reads it to decide whether to highlight a field.
     */
    KeywordMatcher matcher = new KeywordMatcher("");
    private final List<Vendor> vendors;
    /**
     * Starts empty, so no rows show until the first filter result is published.
     */
    private List<Vendor> filteredVendors;
    /**
     * Null until the first filter run. Binding only happens after a run, because filteredVendors
     * is empty before one.
     */
    private String searchQuery;
    private final OnVendorClickListener clickListener;
    private final VendorFilter filter;

    public VendorSearchAdapter(List<Vendor> vendors, OnVendorClickListener listener) {
        this.vendors = vendors;
        this.filteredVendors = new ArrayList<>();
        this.clickListener = listener;
        filter = new VendorFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVendorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVendor((VendorViewHolder) holder, position);
    }

    public VendorViewHolder createVendorHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_restaurant_item_layout, parent, false);
        return new VendorViewHolder(view, clickListener);
    }

    public void bindVendor(VendorViewHolder holder, int position) {
        // The holder keeps the vendor, so a click reports the vendor shown in this row.
        final Vendor vendor = filteredVendors.get(position);
        holder.vendor = vendor;
        String nameText = vendor.name;
        String cuisineText = vendor.getCuisines();
        setHighlightedText(holder.nameView, nameText);
        setHighlightedText(holder.cuisineView, cuisineText);

        if (!TextUtils.isEmpty(vendor.logoUrl)) {
            holder.logoLayout.setVisibility(View.VISIBLE);
            holder.logoView.loadImage(
                    vendor.logoUrl,
                    R.drawable.placeholder,
                    FPImageView.getDefaultImageLoader());
        } else {
            holder.logoLayout.setVisibility(View.GONE);
        }

        if (vendor.isOpen()) { // the vendor is open
            holder.closedBanner.setVisibility(View.GONE);
        } else { // the vendor is closed
            holder.closedBanner.setVisibility(View.VISIBLE);
        }
    }

    private void setHighlightedText(TextView textView, String text) {
        // Only a field the current matcher accepts goes through TextHighlighter with the query and
        // the green colour; other fields are set as plain text.
        if (matcher.matches(text)) {
            TextHighlighter.setHighlightedText(textView, text, searchQuery, R.color.green_text_color);
        } else {
            textView.setText(text);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the vendor's hashCode instead of the position, so they follow the vendor
        // when results are reordered.
        return filteredVendors.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return filteredVendors.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public interface OnVendorClickListener {
        void onVendorClick(Vendor vendor, int index);
    }

    public static class VendorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameView;
        public final TextView cuisineView;
        public final FPImageView logoView;
        public final View closedBanner;
        public final ViewGroup logoLayout;
        private final OnVendorClickListener clickListener;
        public Vendor vendor;

        public VendorViewHolder(View view, OnVendorClickListener clickListener) {
            super(view);
            view.setOnClickListener(this);
            this.clickListener = clickListener;
            nameView = (TextView) view.findViewById(R.id.search_restaurant_item_name_textview);
            cuisineView = (TextView) view.findViewById(R.id.search_restaurant_item_cuisine_textview);
            logoView = (FPImageView) view.findViewById(R.id.search_restaurant_item_logo_imageview);
            closedBanner = view.findViewById(R.id.search_restaurant_item_closed_banner);
            logoLayout = (ViewGroup) view.findViewById(R.id.search_restaurant_item_logo_layout);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition gives the row's current index in the filtered list, or
                // RecyclerView.NO_POSITION while a layout update is pending.
                clickListener.onVendorClick(vendor, getAdapterPosition());
            }
        }
    }

    public class VendorFilter extends Filter {
        /**
         * Synchronized on the filter, so two runs cannot update searchQuery and matcher at the
         * same time.
         */
        @Override
        protected synchronized Filter.FilterResults performFiltering(CharSequence constraint) {
            updateQuery(constraint);
            // A query that normalizes to empty yields an empty list, not the full vendor list, and
            // is not reported to analytics.
            return searchQuery.isEmpty() ? emptyResults() : filterVendors();
        }

        private void updateQuery(CharSequence constraint) {
            searchQuery = normalizeQuery(constraint);
            matcher = new KeywordMatcher(searchQuery);
        }

        private String normalizeQuery(CharSequence constraint) {
            // The same normalization is applied to the query and to each vendor's name and
            // cuisines, so both sides are compared in one form.
            String query = constraint.toString();
            query = AppUtils.keepLettersAndDigits(query);
            query = AppUtils.removeDiacritics(query);
            query = StringUtils.normalize(query);
            return query;
        }

        private Filter.FilterResults emptyResults() {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = new ArrayList<>();
            filterResults.count = 0;
            return filterResults;
        }

        private Filter.FilterResults filterVendors() {
            Filter.FilterResults filterResults = new Filter.FilterResults();

            List<Vendor> result = new ArrayList<>();
            // Scans every vendor on each run; nothing carries over from the previous result.
            for (Vendor vendor : vendors) {
                if (matchesVendor(vendor)) {
                    result.add(vendor);
                }
            }

            // Sorting happens after matching, and the comparator receives the normalized query.
            Collections.sort(result, new VendorComparator(searchQuery));

            filterResults.values = result;
            filterResults.count = result.size();

            // Only non-empty searches reach this point, so only they are reported; the count is
            // sent as a string.
            AnalyticsTracker2.putParam("q", searchQuery);
            AnalyticsTracker2.putParam("restaurant count", "" + filterResults.count);
            AnalyticsTracker2.scheduleReport();

            return filterResults;
        }

        private boolean matchesVendor(Vendor vendor) {
            String vendorName = normalizeQuery(vendor.name);
            String vendorCuisine = normalizeQuery(vendor.getCuisines());

            // Cuisines are tried only when their normalized text is not empty, and a vendor
            // matches if either field does.
            return matcher.matches(vendorName)
                    || (!vendorCuisine.isEmpty() && matcher.matches(vendorCuisine));
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The unchecked cast relies on performFiltering storing a List of vendors; a null
            // value becomes an empty list.
            List<Vendor> list = (List<Vendor>) results.values;
            filteredVendors = list != null ? list : new ArrayList<Vendor>();
            notifyDataSetChanged();
        }
    }
}
