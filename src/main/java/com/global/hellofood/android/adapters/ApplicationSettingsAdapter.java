/*
 * Lists Language entries from a string-keyed map, with the radio checked on the entry whose key
 * equals currentLanguage. setDataSet copies the map's keys into an array that fixes row order, and
 * getItem and getItemKey resolve positions through that array. setCurrentLanguage moves the check
 * by redrawing.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.HashMap;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.Language;

public class ApplicationSettingsAdapter extends BaseAdapter {

	private HashMap<String, Language> data;
	/**
	 * Row order follows the HashMap's key iteration order at the last setDataSet, which is
	 * unsorted.
	 */
	private String[] keys;
	private LayoutInflater inflater;
	/**
	 * These two fields are overwritten on every getView call and only hold the widgets of the row
	 * bound most recently.
	 */
	private TextView langDescription;
	private RadioButton langOption;
	private String currentLanguage;

	public ApplicationSettingsAdapter(final Context context, final String lang) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new HashMap<String, Language>();
		currentLanguage = lang;
	}
	
	/**
	 * @return the currentLanguage
	 */
	public String getCurrentLanguage() {
		return currentLanguage;
	}

	@Override
	public int getCount() {
		// The map stays empty until setDataSet, so no row is requested before keys has been
		// filled.
		return data.size();
	}

	@Override
	public Object getItem(final int position) {
		return data.get(getItemKey(position));
	}
	
	public String getItemKey(final int position) {
		return keys[position];
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0, so a language is identified by position and key, not by id.
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.application_settings_item, null);
		}

		langDescription = (TextView) view
				.findViewById(R.id.language_title);
		langOption = (RadioButton) view.findViewById(R.id.language_option);

		final Language currentLang = data.get(getItemKey(position));
		langDescription.setText(currentLang.getTitle());
		// Compares the row key with currentLanguage, e.g. key "en" is checked only while
		// currentLanguage is "en".
		langOption.setChecked(currentLanguage
				.equals(getItemKey(position)) ? true : false);
				
		Log.i("check state", " " + currentLanguage
				.equals(getItemKey(position)) + " keys[position " 
				+ getItemKey(position) + " current language " + currentLanguage);
		return view;
	}

	public void setDataSet(final HashMap<String, Language> value) {
		data = value;
		keys = data.keySet().toArray(new String[data.size()]);
		this.notifyDataSetChanged();
	}
	
	/**
	 * @param value the new language
	 */
	public void setCurrentLanguage(final String value) {
		Log.d("language", " former current language = " + currentLanguage
				+ " - new language = " + value);
		currentLanguage = value;
		this.notifyDataSetChanged();
	}

}
