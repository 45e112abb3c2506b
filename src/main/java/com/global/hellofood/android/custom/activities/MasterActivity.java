/*
 * Base for screens with a visible action bar: it turns useActionBar on, makes subclasses configure
 * the bar, and replaces the session-timeout routing. When the timeout dialog is closed, the
 * checkout screen goes to the checkout login step and finishes. Any other screen goes to the cart
 * when it holds products, unless it is one of the two address-editing screens. Everything else
 * goes to login with the profile origin.
 */
package com.global.hellofood.android.custom.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.global.hellofood.android.CheckoutActivity_SG;
import com.global.hellofood.android.CheckoutStep1LoginActivity_SG;
import com.global.hellofood.android.LoginActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.ShoppingCartActivity_SG;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

public abstract class MasterActivity extends FoodPandaActivity {

	@Override
	protected void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		
		// Set after super.onCreate but before the subclass calls setContentView, which reads it.
		this.useActionBar = true;

	}

	@Override
	protected abstract void setActionBar(ActionBar actionbar);

	@Override
	public void onUserSessionExpire() {

		// As in FoodPandaActivity, nothing is shown while paused: the window may be gone. Else the
		// timeout dialog is shown, then routes by the concrete class name on dismiss.
		if (paused) {
			return;
		}
		Log.d("analytics", getResources().getString(R.string.STRING_SESSION_TIMEOUT));
		Dialog userExpireDialog = UIUtils.createDialogMessage(this, false, true, false, "",
				getResources().getString(R.string.STRING_SESSION_TIMEOUT), "OK", "");
		userExpireDialog.show();
		Log.i("CLASS", " CURRENT CLASS IS " + this.getClass().getSimpleName());

		// Routing compares the runtime simple name with literal names, so renaming a subclass
		// changes where it goes.
		final String className = this.getClass().getSimpleName();

		userExpireDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				Intent intent;

				if (className.equals("CheckoutActivity_SG")) {

					intent = new Intent(getApplicationContext(), CheckoutStep1LoginActivity_SG.class);
					// Tells the login step, under BUNDLE_CLASS_NAME_TAG, that the flow started
					// from checkout.
					intent.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, CheckoutActivity_SG.class.getName());
					// Only this branch finishes the current activity; the others leave it on the
					// back stack.
					finish();
				} else {

					// E.g. two items in the cart on EditAddressActivity_SG still go to login,
					// while the same cart on another screen goes to the cart.
					if ((ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts() > 0)
							&& !className.equals("EditAddressActivity_FirstBatch") 
							&& !className.equals("EditAddressActivity_SG")) {
						intent = new Intent(getApplicationContext(), ShoppingCartActivity_SG.class);

					} else {
						intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.putExtra(Constants.BUNDLE_LOGIN_ORIGIN_TAG, Constants.BUNDLE_LOGIN_PROFILE);
					}
				}

				startActivity(intent);

			}
		});
	}

}
