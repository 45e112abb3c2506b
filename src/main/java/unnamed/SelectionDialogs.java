/*
 * Builds a cancelable single-choice dialog over CountryCodes.countryCodes and hands the tapped
 * entry to the callback before dismissing. When the list is null or empty, no items are added and
 * the dialog has no choices.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class SelectionDialogs {

    public static Dialog createSelectionDialog(Context context, final ResultCallback2 callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (CountryCodes.countryCodes != null && !CountryCodes.countryCodes.isEmpty()) {
            ChoiceAdapter dataAdapter = new ChoiceAdapter(CountryCodes.countryCodes);
            // -1: no item is preselected
            builder.setSingleChoiceItems(dataAdapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the same list the adapter was built from.
                    callback.onResult(CountryCodes.countryCodes.get(which));
                    dialog.dismiss();
                }
            });
        }
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        // White background without a title, closable by Back or by a touch outside.
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }
}
