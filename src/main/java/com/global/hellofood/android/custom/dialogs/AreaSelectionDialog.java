/*
 * Single-choice dialog listing areas, labelling each row and matching the selection by the area's
 * title.
 */
package com.global.hellofood.android.custom.dialogs;

import android.content.Context;

import java.util.ArrayList;

import pt.rocket.framework.objects.Area;

public class AreaSelectionDialog extends BaseSelectionDialog<Area> {


	public interface OnAreaSelectedListener extends OnItemSelectedListener<Area> {	
	}

	public AreaSelectionDialog(Context context, ArrayList<Area> areaList, OnAreaSelectedListener onItemSelectedListener, String title){
		super(context, areaList, onItemSelectedListener, title);
	}

	@Override
	public String getItemTitle(Area item) {
		// Two areas with the same title count as the same choice, because the base dialog compares
		// titles rather than objects.
		return item.getTitle();
	}
}
