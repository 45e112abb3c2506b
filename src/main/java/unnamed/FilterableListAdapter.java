/*
 * Shows a list of items as one-line text rows, narrowed by a case-insensitive substring query that
 * runs through an Android Filter. allItems holds the full list, and visibleItems holds the current
 * filter result that getCount, getItem and getView read. setItems and addItems re-run the filter
 * with the last query. The filter's background step builds a new match list and records the query
 * and match count with the analytics tracker, then publishResults swaps that list in and refreshes
 * the view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Full list that every filter pass scans; replaced by setItems, appended to by addItems,
     * emptied in place by clear.
     */
    private List<T> allItems = new ArrayList<T>();
    /**
     * Rows actually displayed; publishResults replaces it with a fresh list, so after a filter
     * pass it is a different object from allItems.
     */
    private List<T> visibleItems;
    /**
     * Last normalized query, written inside performFiltering and passed again when the data
     * changes so new items get the same narrowing.
     */
    private String query;
    private LayoutInflater inflater;
    private Filter filter;

    public FilterableListAdapter(List<T> items) {
        setItems(items);
    }

    public void setItems(List<T> items) {
        // A null argument becomes an empty list so the size, clear and addAll calls elsewhere need
        // no null checks.
        allItems = items != null ? items : new ArrayList<T>();
        if (visibleItems == null) {
            visibleItems = new ArrayList<T>();
        }
        else {
            // Visible rows are emptied and the view notified before filtering, because the filter
            // publishes asynchronously; with no items the filter is skipped and the list stays
            // empty.
            visibleItems.clear();
        }
        notifyDataSetChanged();
        if (allItems.size() > 0) {
            getFilter().filter(query);
        }
    }

    @Override
    public int getCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // A position past the end gives null instead of throwing; getView then leaves the recycled
        // row's text as it was.
        if (visibleItems != null && visibleItems.size() > position) {
            return visibleItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when no recycled row is offered; a recycled row just has
            // its text overwritten.
            convertView = getInflater(parent.getContext()).inflate(R.layout.searchview_suggestion_line, parent, false);
        }
        T item = getItem(position);
        if (item != null) {
            String text = item.toString();
            TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
            textView.setText(text);
        }
        return convertView;
    }

    private LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the Filter's worker thread, so query is written off the UI thread.
                    query = StringUtils.normalize(constraint.toString());

                    ArrayList<T> foodItems = new ArrayList<T>();
                    FilterResults results = new FilterResults();
                    results.values = foodItems;

                    // An empty query yields an empty result with count 0, so nothing is visible
                    // until something is typed.
                    if (!query.isEmpty()) {
                        String filter = query.toLowerCase(Locale.getDefault());

                        if (allItems != null) {
                            for (T item : allItems) {
                                // Both sides are lowercased with the default locale and compared
                                // by substring; e.g. query "Piz" becomes "piz" and matches an item
                                // whose toString is "Margherita Pizza".
                                if (item.toString().toLowerCase(Locale.getDefault()).contains(filter)) {
                                    foodItems.add(item);
                                }
                            }
                        }
                        results.count = foodItems.size();

                        // The query and its match count are reported only for non-empty queries.
                        AnalyticsTracker2.putParam("q", query);
                        String params = "restaurant count";
                        AnalyticsTracker2.putParam(params, "" + results.count);
                        AnalyticsTracker2.scheduleReport();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    //noinspection unchecked
                    visibleItems = (ArrayList<T>) results.values;
                    // Runs on the UI thread; the new result list replaces visibleItems before the
                    // view redraws.
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    public List<T> getItems() {
        return allItems;
    }

    public void clear() {
        allItems.clear();
        if (visibleItems != null) {
            visibleItems.clear();
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<T> chatUsers) {
        if (allItems != null && chatUsers != null) {
            allItems.addAll(chatUsers);
        }
        // The filter runs again even when nothing was added, re-publishing matches for the stored
        // query.
        getFilter().filter(query);
    }
}
