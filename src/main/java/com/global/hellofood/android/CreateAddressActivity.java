/*
 * Hosts an EditAddressFragment for entering a new customer address and sends that address to the
 * server. onCreate adds the fragment and uses its arguments to tell it whether the caller was
 * CheckoutActivity_SG and to hide its own save button. The action bar's OK action calls the
 * fragment's saveAddress in place of that button. createAddress, the CreateAddressListener method,
 * posts the values through ServiceManager.CustomerService().createAddress and closes the activity
 * on success.
 */
package com.global.hellofood.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.fragments.profile.EditAddressFragment;
import com.markupartist.android.widget.ActionBar;

import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.services.ServiceManager;

public class CreateAddressActivity extends MasterActivity implements EditAddressFragment.CreateAddressListener {

	private String simpleClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		useCountingForProgress = true;

		setContentView(R.layout.create_address_activity_layout);
		Bundle b = getIntent().getExtras();
		// Without this extra, simpleClassName stays null and is_from_checkout below is false.
		if (b != null && getIntent().hasExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG)) {
			simpleClassName = b.getString(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG);
		}
		
		// Only a fresh start adds the fragment; after recreation the fragment manager restores the
		// one already in addressFrame.
		if (savedInstanceState == null && savedInstanceState == null){
			EditAddressFragment fragment = new EditAddressFragment();
			Bundle bundle = new Bundle();
			// True only when the caller passed the simple name "CheckoutActivity_SG"; any other
			// name, or none, gives false.
			bundle.putBoolean("is_from_checkout", CheckoutActivity_SG.class.getSimpleName().equals(simpleClassName));
			bundle.putBoolean("show_save_button", false);
			fragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction()
	        	.replace(R.id.addressFrame, fragment)
	        	.commit();
		}
	}

	@Override
	protected void setActionBar(ActionBar actionBar) {
		actionBar.setTitle(getString(R.string.STRING_CREATE_ADDRESS_TITLE));
		actionBar.setHomeLogo(R.drawable.btn_profile_active);
		actionBar.setHomeAction(new ActionBar.Action() {

			public void performAction(View view) {
				CreateAddressActivity.this.finish();
			}

			public int getDrawable() {
				return R.drawable.header_back;
			}

			@Override
			public String getContentDescription() {
				return CreateAddressActivity.this.getResources().getString(
						R.string.home_button_description);
			}

		});

		ActionBar.Action okAction = (new ActionBar.Action() {

			public void performAction(View view) {
				// Looks up the fragment by its container every time, so a fragment restored after
				// recreation is also found. Nothing happens if none is attached.
				EditAddressFragment fragment = (EditAddressFragment)getSupportFragmentManager().findFragmentById(R.id.addressFrame);
				if (fragment != null){
					fragment.saveAddress();
				}
			}

			public int getDrawable() {
				return R.drawable.btn_done;
			}

			public String getContentDescription() {
				return CreateAddressActivity.this.getResources().getString(
						R.string.ok_button_description);
			}

		});
		actionBar.addAction(okAction);
		actionBar.addDivider();
		actionBar.addAction(new ActionBar.Action() {

			public void performAction(View view) {
				CreateAddressActivity.this.finish();
			}

			public int getDrawable() {
				return R.drawable.btn_cancel;
			}

			@Override
			public String getContentDescription() {
				return CreateAddressActivity.this.getResources().getString(
						R.string.cancel_button_description);
			}

		});
	}
	
	protected String getActivityName() {
    	return getString(R.string.create_address_screen);
    }

	public void addressCreated() {
		this.finish();
	}

	public void createAddress(HashMap<String, String> values) {
		showLoading();
		ServiceManager.CustomerService().createAddress(values,
				new BaseApiCaller.onCompletedListerner<Integer>() {
					public void onSuccess(Integer obj) {
						// The toast is skipped while paused, but addressCreated still finishes the
						// activity.
						if (!paused) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.STRING_CREATING_ADDRESS),
									Toast.LENGTH_LONG).show();
						}
						addressCreated();
						hideLoading();
					}

					public void onFail(ApiError obj) {
						hideLoading();
						if (!paused) {
							String message = getString(R.string.error_creating_address);
							// The server's message replaces the default text only when it is
							// non-empty. A null error keeps error_creating_address.
							if (obj != null && obj.getMessage().length() > 0) {
								message = obj.getMessage();
							}
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
									.show();
						}
					}

				});
	}

}
