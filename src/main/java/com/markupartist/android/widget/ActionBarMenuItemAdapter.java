/*
 * Backs a list of action-bar text actions, each paired with an enabled flag, and renders each one
 * as a row inflated from a layout. Callers add actions, clear them, or mark one action disabled,
 * and each change calls notifyDataSetChanged so the list redraws. Row ids are simply positions.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

import java.util.ArrayList;

public class ActionBarMenuItemAdapter extends BaseAdapter {
	
	private ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
	private LayoutInflater inflater;
	private Context context;
	public ActionBarMenuItemAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AdapterItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addAction(ActionBar.TextAction action, boolean isEnabled) {
		items.add(new AdapterItem(action, isEnabled));
		notifyDataSetChanged();
	}
	
	/**
	 * Disables each item whose action itemId matches and re-enables all the others, so no earlier
	 * disabled state is kept. For example, ids 1, 2, 3 with itemId 2 give enabled, disabled,
	 * enabled.
	 */
	public void setActionDisabled(int itemId){
		if(items != null){
			for (AdapterItem item : items) {
				if (item.action.itemId == itemId)
					item.enabled = false;
				else
					item.enabled = true;
					
			}
		}
		notifyDataSetChanged();
	}
	
	public void removeAllActions(){
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterItem item = items.get(position);
		
		View view;
		// A recycled convertView keeps whatever state it had before, which is why separator,
		// colour and enabled state are all set below on every call.
		if (convertView == null) {
			view = inflater.inflate(R.layout.adapter_actionbar_menu_item, null);
		} else {
			view = convertView;
		}
		
		TextView textView = (TextView) view.findViewById(R.id.menu_item_text);
		textView.setText(item.action.text);
		// The tag carries the row's TextAction, so it can be read back from the view.
		view.setTag(item.action);
		
		// The separator is hidden only on the first row, so dividers appear between rows only.
		if(position==0){
			view.findViewById(R.id.menu_item_sepator).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.menu_item_sepator).setVisibility(View.VISIBLE);
		}
		if (item.enabled) {
			textView.setTextColor(context.getResources().getColor(R.color.menu_item));
		}else{
			textView.setTextColor(context.getResources().getColor(R.color.menu_item_disabled));
		}
			
		// The same flag drives both the text colour and the view's enabled state.
		view.setEnabled(item.enabled);
		return view;
	}
	
	public class AdapterItem{
		ActionBar.TextAction action;
		boolean enabled;
		
		public AdapterItem(ActionBar.TextAction action, boolean isEnabled) {
			this.action = action;
			this.enabled = isEnabled;
		}
	}

}
