/*
 * Builds the drawer's rows from a map of navigation items. setItems takes the map's values without
 * the account item, sorts them by their position field and puts the account item at index 0.
 * onBindViewHolder shows each row's translated title with an optional subtitle, its icon, an
 * activated state and a dimmed alpha, and it forwards clicks to the listener given at
 * construction. setSelectedItem stores the chosen id and redraws all rows.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Drawer rows: the account item first, then the other items by position. Unavailable items are
 * dimmed, the selected one is shown activated.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(NavigationItem item);
    }

    private final ArrayList<NavigationItem> rows = new ArrayList<NavigationItem>();
    private final OnItemClickListener listener;
    /**
     * Starts at -1, so until setSelectedItem is called only highlighted items show as activated,
     * unless an item's id is itself -1.
     */
    private int selectedId = -1;

    public NavigationAdapter(Map<Integer, NavigationItem> items, NavigationItem accountItem, OnItemClickListener listener) {
        this.listener = listener;
        setItems(items, accountItem);
    }

    public void setItems(Map<Integer, NavigationItem> items, NavigationItem accountItem) {
        rows.clear();
        for (NavigationItem item : items.values()) {
            // Compared by identity, so the account item is skipped here and added once at the top
            // rather than twice.
            if (item != accountItem) {
                rows.add(item);
            }
        }
        Collections.sort(rows, new Comparator<NavigationItem>() {
            @Override
            public int compare(NavigationItem a, NavigationItem b) {
                // Orders by ascending position: positions 3 and 7 give -4, so the item at 3 comes
                // first.
                return a.position - b.position;
            }
        });
        if (accountItem != null) {
            rows.add(0, accountItem);
        }
        notifyDataSetChanged();
    }

    public void setSelectedItem(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final NavigationItem item = rows.get(position);
        // The title is looked up through the translator by its resource id, so server translations
        // apply to drawer rows.
        String text = LocalizedStrings.getInstance().getTextById(holder.itemView.getContext(), null, null, item.titleRes);
        if (item.getSubtitle() != null && item.getSubtitle().length() > 0) {
            // Two spaces separate the title from a non-empty subtitle.
            text = text + "  " + item.getSubtitle();
        }
        holder.title.setText(text);
        holder.icon.setImageDrawable(item.icon);
        // A row is activated when it is the selected one or marks itself as highlighted, so more
        // than one row can be activated at once.
        holder.itemView.setActivated(item.id == selectedId || item.isHighlighted());
        // Unavailable items keep their click listener; only their alpha drops to half.
        holder.itemView.setAlpha(item.isAvailable() ? 1f : 0.5f);
        // A new listener on every bind captures this row's item, so a recycled view always reports
        // the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Looks up the title and icon views once per row view, so binding does not search the layout
     * each time.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            icon = (ImageView) itemView.findViewById(R.id.itemImageView);
        }
    }
}
