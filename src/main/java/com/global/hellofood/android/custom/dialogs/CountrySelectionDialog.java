/*
 * Single-choice dialog over countries, labelling each row and matching the selection by the
 * country's title.
 */
package com.global.hellofood.android.custom.dialogs;

import android.content.Context;

import java.util.ArrayList;

import pt.rocket.framework.objects.Country;

public class CountrySelectionDialog extends BaseSelectionDialog<Country> {


	public interface OnCountrySelectedListener extends OnItemSelectedListener<Country> {	
	}

	public CountrySelectionDialog(Context context, ArrayList<Country> countryList, OnCountrySelectedListener onItemSelectedListener, String title){
		super(context, countryList, onItemSelectedListener, title);
	}

	@Override
	public String getItemTitle(Country item) {
		return item.getTitle();
	}
}
