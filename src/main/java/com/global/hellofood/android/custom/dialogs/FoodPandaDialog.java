/*
 * Dialog built on an activity with a caller-chosen theme whose empty onBackPressed keeps the back
 * button from closing it.
 */
package com.global.hellofood.android.custom.dialogs;

import android.app.Activity;
import android.app.Dialog;

public class FoodPandaDialog extends Dialog{
		
	Boolean dismissable = false;
	
	public FoodPandaDialog(Activity activity, int theme) {
		super(activity,theme);
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	
	
}
