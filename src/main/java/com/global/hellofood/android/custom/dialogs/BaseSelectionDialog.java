/*
 * Base for the single-choice list dialogs: it shows a titled list of radio-button rows with OK and
 * Cancel buttons and hands the chosen item to a listener. The dialog tracks the selection as a
 * title string, not as an object. A row tap stores that row's title, getView checks every row
 * whose title equals it, and OK looks up the first item with that title. Subclasses supply
 * getItemTitle and may add a second line of text through getAdditionalText.
 */
package com.global.hellofood.android.custom.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.rocket.framework.Log;

public abstract class BaseSelectionDialog<T>  extends Dialog{

	protected ItemListAdapter adapter;
	private ListView mListView;
	private boolean showCancel = true;

	public interface OnItemSelectedListener<T>{
		public void onItemSelected(T item);
	}

	/**
	 * The layout must contain city_list, title_label, ok_button and cancel_button, or the
	 * findViewById results used below are null.
	 */
	public BaseSelectionDialog(Context context, ArrayList<T> cityList, final OnItemSelectedListener<T> onItemSelectedListener, String title) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_city_spinner);

		mListView = (ListView) findViewById(R.id.city_list);

		adapter = new ItemListAdapter(context, cityList);

		TextView titleLabel = (TextView)findViewById(R.id.title_label);
		titleLabel.setText(title);

		mListView.setAdapter(adapter);	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view, final int position,
					final long id) {
				// getView tags each row with its item, so the tapped view's tag is the item shown
				// at that position.
				final T item = (T) view.getTag();
				// Only the title is kept, and notifyDataSetChanged redraws the rows, so the radio
				// check moves to the tapped row.
				BaseSelectionDialog.this.adapter.setSelectedItem(getItemTitle(item));
			}
		});

		View okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("search","city dialog click");
				// Returns null when nothing was tapped or preset, and the listener is then
				// skipped. The dialog still dismisses, so OK with no selection acts like Cancel.
				T selectedItem = adapter.getSelectedItem();
				if(onItemSelectedListener != null && selectedItem != null){
					onItemSelectedListener.onItemSelected(selectedItem);
				}
				BaseSelectionDialog.this.dismiss();
			}
		});


		View cancelButton = findViewById(R.id.cancel_button);
		
		// Field initializers run before this body, so showCancel is still true here and the button
		// starts visible; showCancel(boolean) is how callers hide it afterwards.
		if(showCancel)
			cancelButton.setVisibility(View.VISIBLE);
		else
			cancelButton.setVisibility(View.GONE);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BaseSelectionDialog.this.dismiss();
			}
		});;
	}
	
	/**
	 * getPosition matches by equals, so an item that is not in the list gives -1 even when its
	 * title is marked as selected.
	 */
	public void setSelectedItem(T item){
		adapter.setSelectedItem(getItemTitle(item));
		int pos = adapter.getPosition(item);
		mListView.setSelection(pos);
	}

	protected String getAdditionalText(T item){
		return "";
	}

	public abstract String getItemTitle(T item);

	/**
	 * The field is stored, and the button is also updated immediately, so calling this after
	 * construction takes effect.
	 */
	public void showCancel(boolean show){
		showCancel = show;
		
		View v = findViewById(R.id.cancel_button);
		
		if(v != null){
			if(show)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}
	}
	
	public T getSelectedItem(){
		return adapter.getSelectedItem();
	}


	protected class ItemListAdapter extends ArrayAdapter<T> {

		private LayoutInflater inflater;
		/**
		 * Holds a title, not an item. For example, if two rows share the title "Centre", both show
		 * as checked.
		 */
		private String selectedCityTitle;
		private List<T> items;

		public ItemListAdapter(final Context context, final List<T> cities) {
			super(context, 0, cities);
			items = cities;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View cell;
			final T item = getItem(position);

			if (convertView != null) {
				cell = convertView;
			} else {
				cell = inflater.inflate(R.layout.adapter_generic_radio_button_item, null);
			}

			TextView itemNametextView = (TextView) cell.findViewById(R.id.item_name);
			TextView itemAdditionalTextView = (TextView) cell.findViewById(R.id.itemAdditionalText);
			RadioButton itemRadioButton = (RadioButton) cell.findViewById(R.id.item_radio_button);
			
			itemNametextView.setText(getItemTitle(item));
			itemAdditionalTextView.setText(getAdditionalText(item));

			// A null selectedCityTitle never equals a title, so every row is unchecked until a
			// selection is made.
			if (getItemTitle(item).equals(selectedCityTitle)) {
				itemRadioButton.setChecked(true);
			} else {
				itemRadioButton.setChecked(false);
			}

			cell.setTag(item);
			return cell;
		}

		public void setSelectedItem(String itemTitle) {
			selectedCityTitle = itemTitle;
			notifyDataSetChanged();
		}

		/**
		 * Linear scan in list order; the first item whose title matches wins, so with duplicate
		 * titles a later duplicate is never returned.
		 */
		public T getSelectedItem() {
			Iterator<T> iterator = items.iterator();
			while (iterator.hasNext()) {
				T c = iterator.next();
				if (getItemTitle(c).equals(selectedCityTitle)) {
					return c;
				}
			}
			Log.e("BaseSelectionDialog", "no item was selected");
			return null;
		}

		public List<T> getItems(){
			return items;
		}


	}

}
