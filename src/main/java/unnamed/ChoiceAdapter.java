/*
 * Backs a single-choice list. setItems replaces the whole list and setSelected marks one item, and
 * each calls notifyDataSetChanged so the list redraws. getView reuses or inflates the platform's
 * single-choice row, writes the item's text into it and activates the row when its item equals the
 * marked one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of items shown by their toString(); one item can be marked as the one
 * being applied.
 */
public class ChoiceAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<T>();
    private T selected;

    public ChoiceAdapter() {
    }

    public ChoiceAdapter(List<T> items) {
        setItems(items);
    }

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so getCount, getItem and getPosition never meet null.
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * The index of the item, or -1 when it is not listed.
     */
    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public void setSelected(T item) {
        selected = item;
        notifyDataSetChanged();
    }

    public T getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        T item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(item));
        // The mark is matched with equals, so an equal copy of the selected item is activated too;
        // a null item is never activated.
        convertView.setActivated(item != null && item.equals(selected));
        return convertView;
    }
}
