package com.global.hellofood.android.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Fragment abstraction for displaying android.app.Dialog objects
 */
public class FoodpandaDialogFragment extends DialogFragment
{
	/**
	 * Dialog instance shown by this fragment
	 */
	private Dialog mDialog = null;

	/**
	 * Sets the dialog instance.
	 *
	 * @param dialog the dialog to show
	 */
	public void setDialog(Dialog dialog)
	{
		// Kept only in this field, so a recreated fragment has no dialog.
		mDialog = dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// without a dialog the fragment must not try to show one
		if(mDialog == null)
		{
			setShowsDialog(false);
		}

		// Returns null when no dialog was set.
		return mDialog;
	}
}
