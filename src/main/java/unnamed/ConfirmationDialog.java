/*
 * Shows a dialog with a title, a message and up to two buttons, all given as string resource ids,
 * and reports the user's choice with the caller's tag to a ConfirmationListener. newInstance
 * stores everything in the arguments bundle. onAttach picks the listener, preferring the parent
 * fragment over the activity, and onCreateView binds the texts and click handlers. OK reports
 * positive, while Cancel, a touch outside or cancelling the dialog report negative.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

public class ConfirmationDialog extends CornerDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener
{
	/**
	 * Caller-supplied label passed back with every callback, so one listener can tell several
	 * dialogs apart.
	 */
	private String tag;
    private ConfirmationListener listener;

	public interface ConfirmationListener
	{
		public void onPositive(ConfirmationDialog dialog, String tag);
		public void onNegative(ConfirmationDialog dialog, String tag);
	}

	public static ConfirmationDialog newInstance(int message, int title, int positiveText, int negativeText, String tag)
	{
		final ConfirmationDialog dialog = new ConfirmationDialog();
		final Bundle args = new Bundle();
		
		args.putInt("message", message);
		args.putInt("title", title);
		args.putString("tag", tag);
		
		// Button texts of 0 or less are left out of the bundle, so onCreateView reads the default
		// 0 and hides that button.
		if (positiveText > 0)
		{
			args.putInt("positive", positiveText);
		}
		if (negativeText > 0)
		{
			args.putInt("negative", negativeText);
		}
		
		dialog.setArguments(args);

		return dialog;
	}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A parent fragment implementing the interface wins; otherwise the activity must implement
        // it, or the cast throws ClassCastException.
        if (getParentFragment() instanceof ConfirmationListener)
        {
            listener = (ConfirmationListener)getParentFragment();
        }
        else
        {
            listener = (ConfirmationListener)activity;
        }
    }

    /**
     * Any id above 0 sets the text and shows the view; 0 or less hides it with GONE, which also
     * removes it from the layout.
     */
    private void bindButtonText(View view, int viewId, int messageBytes)
	{
		FoodPandaTextView textView = (FoodPandaTextView)view.findViewById(viewId);
		if (messageBytes > 0)
		{
			textView.setCustomText(messageBytes);
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setVisibility(View.GONE);			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.confirmation_dialog_layout, container, false);

		final Bundle args = getArguments();
		tag = args.getString("tag");
		
		// Set title, etc
		bindButtonText(view, in.juspay.godel.R.id.title, args.getInt("title"));
		bindButtonText(view, R.id.message, args.getInt("message"));
		bindButtonText(view, R.id.buttonOk, args.getInt("positive",0));
		bindButtonText(view, R.id.buttonCancel, args.getInt("negative", 0));
		
		// Register for clicks
		final View ok = view.findViewById(R.id.buttonOk);
		ok.setOnClickListener(this);
		
		final View cancel = view.findViewById(R.id.buttonCancel);
		cancel.setOnClickListener(this);

		// getDialog is null when the fragment is embedded as a plain view instead of shown as a
		// dialog, so the cancel handling only applies when it is shown as a dialog.
		if (getDialog() != null)
		{
		    getDialog().setCanceledOnTouchOutside(true);
		    getDialog().setOnCancelListener(this);
		}
		
		return view;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		// Only the positive button code is handled; any other code does nothing.
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				listener.onPositive(this, tag);
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		if (listener != null)
		{
			if (view.getId() == R.id.buttonOk)
			{
				listener.onPositive(this, tag);	
			}
			else if (view.getId() == R.id.buttonCancel)
			{
				listener.onNegative(this, tag);
			}
		}
		// Both buttons close the dialog even when no listener was found; dismissAllowingStateLoss
		// lets this happen after the activity has saved its state.
		dismissAllowingStateLoss();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (listener != null)
		{
			listener.onNegative(this, tag);
		}
	}
}
