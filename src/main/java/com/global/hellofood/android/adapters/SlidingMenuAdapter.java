/*
 * Drawer menu adapter that shows only the items whose visible flag is set. mTotalItems holds every
 * item; updateItems copies the visible ones into mVisibleItems. notifyDataSetChanged is overridden
 * to run that step first, so callers toggle the flags and then call notifyDataSetChanged. All
 * positions refer to the visible list.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.activities.HomeActivity.ItemInfo;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter
{
    private ArrayList<ItemInfo> mTotalItems;
    private ArrayList<ItemInfo> mVisibleItems;

    public SlidingMenuAdapter(ArrayList<ItemInfo> slidingMenuItems)
    {
        // Kept by reference, so changes to the caller's list appear on the next refresh.
        mTotalItems = slidingMenuItems;
        mVisibleItems = new ArrayList<ItemInfo>();

        updateItems();
    }

    @Override
    public int getCount()
    {
        // mVisibleItems is created in the constructor and never reassigned, so in practice the
        // size branch is the one taken.
        if (mVisibleItems == null)
        {
            return 0;
        }
        else
        {
            return mVisibleItems.size();
        }
    }

    public int getItemPosition(ItemInfo item){
    	// Returns -1 when the item is hidden or absent.
    	return mVisibleItems.indexOf(item);
    }
    
    @Override
    public ItemInfo getItem(int position)
    {
        return mVisibleItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
        }

        ItemInfo item = getItem(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.itemImageView);

        // A zero resource means no icon. A placeholder is set but made INVISIBLE, which keeps its
        // layout space so the text stays aligned with the other rows.
        if (item.imageResource != 0)
        {
            imageView.setImageResource(item.imageResource);
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setImageResource(R.drawable.btn_profile_inactive);
            imageView.setVisibility(View.INVISIBLE);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(item.nameResource);

        return convertView;
    }

    private void updateItems(){
        mVisibleItems.clear();

        for (ItemInfo item : mTotalItems)
        {
            if (item.visible)
            {
                mVisibleItems.add(item);
            }
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The visible list is rebuilt before the superclass notifies observers, so getCount and
        // getItem already reflect the new flags.
        updateItems();
        super.notifyDataSetChanged();
    }
}
