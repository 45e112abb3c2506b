/*
 * Renders each item of the list held by BaseListAdapter as one text row, showing the item's
 * toString in the menus list-item layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.List;

public class MenuItemAdapter<T> extends BaseListAdapter<T> {
    public MenuItemAdapter(List<T> items) {
        super(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A layout is inflated only when no recycled row is offered; otherwise the given view
            // is reused.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menus_list_item, parent, false);
        }
        String text = getItem(position).toString();
        ((TextView)convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
