/*
 * Shows menu categories by title in a list, reusing recycled rows. The constructor passes the list
 * to ArrayAdapter and also keeps the same reference in mItems, which getItems returns.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collection;

import pt.rocket.framework.objects.Menu;

public class RestaurantMenusAdapter extends ArrayAdapter<Menu> {

    private LayoutInflater inflater;
    private ArrayList<Menu> mItems;

    public RestaurantMenusAdapter(Context context, ArrayList<Menu> items) {
        // The layout given to the superclass goes unused, because getView inflates its own row
        // layout.
        super(context, R.layout.menu_categories_activity_layout, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        if (convertView != null) {
            result = convertView;
        } else {
            result = inflater.inflate(R.layout.menu_category_list_item, null);
        }
        TextView categoryName = (TextView) result.findViewById(R.id.category_name);

        Menu item = getItem(position);
        // For a null item the text is left untouched, so a recycled row keeps its previous title.
        if (item != null) {
            categoryName.setText(item.getTitle());
        }

        return result;
    }

    /**
     * A null collection is ignored; items are added one by one through ArrayAdapter.add.
     */
    public void addAll(Collection<? extends Menu> collection) {
        if (collection != null) {
            for (Menu object : collection) {
                add(object);
            }
        }
    }

    public ArrayList<Menu> getItems(){
    	return mItems;
    }
}
