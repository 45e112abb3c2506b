/*
 * Adapter over its own copy of a list: addItems and clearItems change it and redraw, and
 * setMinimumOrderText adds one footer row after the items. Positions below items.size() are item
 * rows, served by getRowView and getItemView, which subclasses can override for their own row
 * views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a plain item list. Once a minimum order text is set, a last row shows it.
 */
public class BaseListAdapter<T> extends BaseAdapter {

    private final List<T> items;
    private String minimumOrderText;

    public BaseListAdapter(List<T> items) {
        // Copying keeps later addItems and clearItems calls from changing the caller's list; null
        // gives an empty list.
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
    }

    public void addItems(Collection<T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Redraws even for a null collection.
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setMinimumOrderText(String minimumOrderText) {
        this.minimumOrderText = minimumOrderText;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        // Any non-null text, even "", makes a footer row at position items.size().
        return minimumOrderText != null && position == items.size();
    }

    @Override
    public int getCount() {
        // Three items plus a set text give 4 rows, the last one being the footer.
        return items.size() + (minimumOrderText != null ? 1 : 0);
    }

    /**
     * Null for the minimum order row.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFooter(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer type 1 and item type 0 keep recycled views apart.
        return isFooter(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isFooter(position)) {
            return getRowView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Looks up the localized label and puts the text after it, e.g. "<label>: 10.00".
        String label = LocalizedStrings.getInstance().getTextById(parent.getContext(), null, null, R.string.NEXTGEN_MINIMUM_ORDER);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(label + ": " + minimumOrderText);
        return convertView;
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {
        // Subclasses can override either method; by default both show String.valueOf(item).
        return getItemView(position, convertView, parent);
    }

    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
