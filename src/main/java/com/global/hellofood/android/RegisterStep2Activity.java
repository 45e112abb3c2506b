/*
 * Collects the delivery address during registration through an EditAddressFragment and acts when
 * that fragment submits it via createAddress. When the configuration has terms and conditions, the
 * values go to the customer service without a listener and the terms step opens. Otherwise
 * registration is sent from here with a listener that tracks the signup and then moves to mobile
 * confirmation or back to the calling activity. The caller's full and simple class names arrive in
 * the extras, and the simple name tells the fragment whether the flow came from checkout. finish
 * is overridden so the fragment saves its form whenever this activity closes.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.fragments.profile.EditAddressFragment;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;
import com.urbanairship.push.PushManager;

import java.util.HashMap;
import java.util.Set;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

public class RegisterStep2Activity extends MasterActivity implements EditAddressFragment.CreateAddressListener{


    /**
     * Fully qualified name of the calling activity, used to start it again with Class.forName;
     * empty means no caller.
     */
    private String className = "";
    /**
     * Simple name of the calling activity, only compared against the checkout activity's simple
     * name.
     */
    private String simpleClassName = "";

    /***
     * Method called when this activity is loaded into memory
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_step2_temp_layout);
        final Bundle extras = getIntent().getExtras();

        // Both names stay empty when there are no extras; the simple name is read only when the
        // full-name key is present.
        if (extras != null && extras.containsKey(Constants.BUNDLE_CLASS_NAME_TAG)) {
            className = extras.getString(Constants.BUNDLE_CLASS_NAME_TAG);
            simpleClassName =  extras.getString(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG);

        }
        initBullets();

        if(savedInstanceState == null) {
            final EditAddressFragment fragment = new EditAddressFragment();
            Bundle b = new Bundle();
            // Set to true only when the caller's simple name matches the checkout activity, e.g.
            // an empty simple name gives false.
            b.putBoolean("is_from_checkout", CheckoutActivity_SG.class.getSimpleName().equals(simpleClassName));
            String saveButtonText = (getString(R.string.STRING_SAVE_AND_PROCEED));
            b.putString("save_button_text",saveButtonText );
            b.putBoolean("show_save_button", true );
            fragment.setArguments(b);

            getSupportFragmentManager().beginTransaction().replace(R.id.addressFrame, fragment).commit();
        }

    }

    /**
     * Enables only the address step; the confirmation and terms indicators are hidden under the
     * same configuration flags that choose the path in createAddress.
     */
    private void initBullets() {
        final View registerStep2 = this.findViewById(R.id.register_step2);

        final View registerStep1 = this.findViewById(R.id.register_step1);
        final View registerStep3 = this.findViewById(R.id.register_step3);
        final View registerStep25 = this.findViewById(R.id.register_step25);
        registerStep2.setEnabled(true);
        registerStep1.setEnabled(false);
        registerStep3.setEnabled(false);
        registerStep25.setEnabled(false);

        if (ServiceManager.ConfigurationService().getConfiguration().getCustomerMobileConfirmation() == false) {
            registerStep3.setVisibility(View.GONE);
        }

        if (ServiceManager.ConfigurationService().getConfiguration().hasTermsAndConditions() == false) {
            registerStep25.setVisibility(View.GONE);  
        }
        
    }

    @Override
    protected void setActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.STRING_REGISTER_DELIVERY_INFO));
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.register_step_2_screen);
    }

    /***
     * Method that takes the customer to Registration Step3
     * @param obj
     * @return void
     */
    private void goToRegistrationStep3(final Customer obj){
        Log.i(" - CLASSNAME -",className);
        // Passes the caller's class name on so the confirmation step can return there; unlike
        // goToNextActivity, this path does not call finish.
        final Intent intent = new Intent(getApplicationContext(), RegisterStep3Activity_SG.class);
        intent.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, className);
        startActivity(intent);
    }

    /***
     * Method that contains the logic in order to move the customer to the class name passed by bundle
     *
     * @return  void
     */
    private void goToNextActivity(){
        if(!className.equals("")){
            try {
                Log.i("CLASS NAME IS "," = " + className );
                final Intent intent = new Intent(getApplicationContext(),
                        Class.forName(className));
                intent.putExtra(Constants.BUNDLE_MOVETONEXTSTEP_TAG, true);
                // Only CLEAR_TOP is added here, so an existing caller instance is brought back and
                // the registration screens above it are closed.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void finish() {
        // The frame holds the EditAddressFragment added in onCreate; every finish call, including
        // both in goToNextActivity, saves the form first.
        Fragment home = this.getSupportFragmentManager().findFragmentById(R.id.addressFrame);
        if(home != null) {
        	((EditAddressFragment) home).saveData();
        }
        super.finish();
    }

    private void triggerTrackingEvent() {
        final String category = getString(R.string.ga_registration_tag);
        String action;
        String label = "";

        // Matches the full class name, so only a checkout caller is tracked with the new-customer
        // label.
        if (className.equals(CheckoutActivity_SG.class.getName())) {
            action = getString(R.string.ga_checkout_tag);
            label = getString(R.string.ga_new_customer_tag);
        } else {
            action = getString(R.string.ga_signup_tag);
        }

        GoogleAnalyticsManager.triggerEvent(this, category, action, label, 0L);
    }

    private void setUrbanAirShipStartRegistrationTag() {
        final Set<String> tags = PushManager.shared().getTags();
        String regisString = "registered=not";
        boolean removed = tags.remove(regisString);
        if (removed) {
            regisString = "registered=started";
            tags.add(regisString);
            PushManager.shared().setTags(tags);
        }
    }

    private void setUrbanAirshipAliasAndTags() {
        UATags.updateUserTags();
    }


    /**
     * Sends the tracking event, the analytics event, the order counter reset (customer code plus
     * "didorder" set to 0) and the push tag refresh for a successful signup.
     */
    private void putTrackerInfo(Customer obj) {
        AdXTrackingManager.triggerEvent(getApplicationContext(), getResources().getString(R.string.adx_signup_label), obj.getCode());
        triggerTrackingEvent();

        final SharedPreferences.Editor et = ServiceManager.getSharedPreferences().edit();
        et.putInt(obj.getCode() + "didorder", 0);
        et.commit();
        setUrbanAirshipAliasAndTags();
    }
    
    /**
     * Left empty; the fragment's submission is handled in createAddress.
     */
    @Override
    public void addressCreated() {
    }


	@Override
	public void createAddress(HashMap<String, String> values) {
		// The push tag changes before either branch, so it is switched whether or not the terms
		// step follows.
		setUrbanAirShipStartRegistrationTag();
		
		// With terms enabled, the values are only handed to the service here, and the terms step's
		// accept button sends the registration with its own listener.
		if(ServiceManager.ConfigurationService().getConfiguration().hasTermsAndConditions()){
			ServiceManager.CustomerService().register(values);
			final Intent intent = new Intent(getApplicationContext(), RegisterStep25Activity_SG.class);
            intent.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, className);
            // This activity stays open beneath the terms step; it is not finished on this path.
            startActivity(intent);
		}else{
			// The loading indicator is hidden again in both onSuccess and onFail.
			showLoading();
			ServiceManager.CustomerService().register(values, new BaseApiCaller.onCompletedListerner<Customer>() {
				@Override
				public void onSuccess(final Customer obj) {
					// The confirmation toast is skipped while paused, but tracking and navigation
					// still run.
					if (!paused) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.STRING_CREATING_ADDRESS), Toast.LENGTH_LONG).show();
					}
					// Tracked before navigating. The saved form is cleared after it, since finishing
					// this activity saves the address form again.
					putTrackerInfo(obj);
					if (ServiceManager.ConfigurationService().getConfiguration().getCustomerMobileConfirmation()) {
						goToRegistrationStep3(obj);
					} else {
						goToNextActivity();
					}
					PersistentData.clearRegisterData();
					// Runs after navigation has started, so the indicator is cleared even when
					// this activity stays open for the confirmation path.
					hideLoading();
				}
				
				@Override
				public void onFail(final ApiError obj) {
					hideLoading();
					if (!paused) {
						// Falls back to a generic message when the error is null or its message is
						// empty, e.g. an error with message "" shows STRING_ERROR_OCCURRED.
						String message = getString(R.string.STRING_ERROR_OCCURRED);
						if (obj != null && obj.getMessage().length() > 0) {
							message = obj.getMessage();
						}

						final Dialog dialog = UIUtils.createDialogMessage(RegisterStep2Activity.this, 0, false, false, false, "", message, "", "");
						dialog.show();
						hideLoading();
					}
				}
			});
		}
		
	}
}
