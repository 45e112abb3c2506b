/*
 * Filtering list adapter in which items holds the full list and visibleItems holds the rows shown.
 * setItems filters a new list against the stored search text, getItemFilter filters in the
 * background as the user types, and applyFilter shows the full list as it is. Each path ends in
 * showItems, which swaps visibleItems and redraws. The empty row and its view type sit on top of
 * visibleItems at position 0.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for the pickers: shows the items whose toString() contains the search text
 * (ignoring case and accents) and, when enabled, one empty row while a set list has no match.
 * The listener hears each finished filter run.
 */
public class BaseFilterAdapter<T> extends BaseAdapter {

    private final Filter.FilterListener filterListener;
    /**
     * Null until setItems is called; while it is null no empty row is shown.
     */
    private ArrayList<T> items;
    /**
     * Never null, because every path into showItems passes a new list.
     */
    private ArrayList<T> visibleItems = new ArrayList<T>();
    /**
     * Used only by the next setItems call; setting it does not refilter the current rows.
     */
    private String searchText;
    private boolean showEmpty;
    private LayoutInflater inflater;
    private Filter filter;

    public BaseFilterAdapter(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * A null list clears the rows, the empty row included.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        showItems(filterItems(searchText));
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Shows all the items: they are the server's answer to the text, matched by more than their
     * names (a full postcode finds its district).
     */
    public void applyFilter(String text) {
        // The text is ignored, and the filter listener is not called on this path.
        showItems(items != null ? items : new ArrayList<T>());
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        notifyDataSetChanged();
    }

    public void setEmptyEnabled(boolean enabled) {
        setShowEmpty(enabled);
    }

    protected boolean showsEmptyRow() {
        return showEmpty;
    }

    public Filter getItemFilter() {
        // Built once and reused, so repeated calls share one filter and its queued runs.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the Filter's worker thread and builds a new list, so visibleItems is
                    // not touched here.
                    ArrayList<T> found = filterItems(constraint != null ? constraint.toString() : null);
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread, so the visible rows change only there.
                    showItems((ArrayList<T>) results.values);
                    if (filterListener != null) {
                        filterListener.onFilterComplete(results.count);
                    }
                }
            };
        }
        return filter;
    }

    private ArrayList<T> filterItems(String text) {
        ArrayList<T> found = new ArrayList<T>();
        if (items != null) {
            String query = normalize(text);
            for (T item : items) {
                // An empty normalized query keeps every item; otherwise " BER" becomes "ber" and
                // matches "Berlin" and "Oberhausen".
                if (query.isEmpty() || normalize(String.valueOf(item)).contains(query)) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    private static String normalize(String text) {
        // A null text becomes "", which matches every item.
        return text == null ? "" : AppInfo.removeDiacritics(text).trim().toLowerCase(Locale.getDefault());
    }

    /**
     * Takes the matching items as the visible ones.
     */
    protected void showItems(ArrayList<T> visible) {
        visibleItems = visible;
        notifyDataSetChanged();
    }

    protected ArrayList<T> getVisibleItems() {
        return visibleItems;
    }

    protected boolean isEmptyRow(int position) {
        // True only at position 0, and only when a list is set, the empty row is enabled and
        // nothing matched.
        return showsEmptyRow() && items != null && visibleItems.isEmpty() && position == 0;
    }

    @Override
    public int getCount() {
        // With no match and the empty row on, the count is 0 + 1 = 1.
        return visibleItems.size() + (isEmptyRow(0) ? 1 : 0);
    }

    /**
     * Null for the empty row.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < visibleItems.size() ? visibleItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row of the item, or -1 when it is not shown.
     */
    public int getItemPosition(T item) {
        // Uses equals, so an equal item that is another instance still finds its row.
        return visibleItems.indexOf(item);
    }

    @Override
    public boolean isEnabled(int position) {
        // The empty row gives a null item, so it cannot be clicked.
        return getItem(position) != null;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an item row and type 1 the empty row, so recycled views of the two kinds are
        // never mixed.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyRow(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isEmptyRow(position) ? getEmptyRowView(position, convertView, parent)
                : getRowView(position, convertView, parent);
    }

    protected View getRowView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
        return convertView;
    }

    protected View getEmptyRowView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.no_results_line, parent, false);
        }
        return convertView;
    }

    protected LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            // The inflater from the first context is kept for all later rows.
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }
}
