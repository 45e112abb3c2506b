/*
 * Single-choice dialog over products, labelling each row with its title and showing a formatted
 * price as the row's second line when the price is positive.
 */
package com.global.hellofood.android.custom.dialogs;

import android.content.Context;

import java.util.ArrayList;

import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.SimpleProduct;

public class ChoiceSelectionDialog extends BaseSelectionDialog<SimpleProduct> {

	public ChoiceSelectionDialog(Context context,
			ArrayList<SimpleProduct> products,
			OnItemSelectedListener<SimpleProduct> onItemSelectedListener,
			String title) {

		super(context, products, onItemSelectedListener, title);
	}

	@Override
	public String getItemTitle(SimpleProduct item) {
		return item != null ? item.getTitle() : "";
	}

	@Override
	protected String getAdditionalText(SimpleProduct item) {
		// A price of 0 or less, or a null item, falls back to the base empty text, so free choices
		// show no price line.
		return (item != null && item.getPrice() > 0 ? Utils
				.formatCurrency(Double.valueOf(item.getPrice())) : super
					.getAdditionalText(item));
	}

}
