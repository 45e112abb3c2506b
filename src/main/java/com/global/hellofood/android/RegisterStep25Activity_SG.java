/*
 * Shows the terms-and-conditions step of registration: it sets the step indicators, loads the
 * terms page into a web fragment, and sends the registration request when the user accepts. The
 * calling activity's class name arrives in the intent extras and is carried forward. On success
 * the flow goes to the mobile confirmation step when the configuration requires it, and otherwise
 * back to that caller with a move-to-next-step flag. Success also clears saved register data,
 * fires tracking events, resets the customer's order counter in shared preferences and refreshes
 * push tags. Failure shows the customer service's error in a dialog unless the activity is paused.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.fragments.about.WebFragment;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;
import com.urbanairship.push.PushManager;

import java.util.Set;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

public class RegisterStep25Activity_SG extends MasterActivity  implements  WebFragment.WebFragmentListener {

	
	/**
	 * Page name passed to WebFragment.getInstance; the fragment reports the load result through
	 * pageLoadFinished.
	 */
	private static final String TERMS_AND_COND_PAGE = "terms-and-conditions.htm";
	/**
	 * Fully qualified name of the activity that started registration; it stays empty when the
	 * extra is absent, and then goToNextActivity only finishes.
	 */
	private String className = "";
	private FoodPandaTextView registerStep3;
	private FoodPandaTextView registerStep1;
	private FoodPandaTextView registerStep2;
	private FoodPandaTextView registerStep25;
	
	


	/***
	 * Method called when this activity is loaded into memory
	 * @return void
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step_25);
        Bundle extras = getIntent().getExtras();
       
        if(extras.containsKey(Constants.BUNDLE_CLASS_NAME_TAG)){
        	className = extras.getString(Constants.BUNDLE_CLASS_NAME_TAG);
       
        }
        	
        TextView titleTextView = (TextView) findViewById(R.id.register_terms_link);
       
        // The terms link string is a format with one argument, filled here with the app name;
        // setActionBar formats the same string with an empty argument.
        String title = String.format(this.getResources().getString(R.string.STRING_REGISTER_TERMS_LINK), this.getResources().getString(R.string.app_name));
        titleTextView.setText(title);
        // Must run before the click listener is attached below, because acceptListener is null
        // until this assigns it.
        setListeners();
        registerStep3 = (FoodPandaTextView) this.findViewById(R.id.register_step3);
          
          registerStep1 = (FoodPandaTextView) this.findViewById(R.id.register_step1);
          registerStep2 = (FoodPandaTextView) this.findViewById(R.id.register_step2);
          registerStep25 = (FoodPandaTextView) this.findViewById(R.id.register_step25);
          
          // Only the current step's indicator is enabled, so the row marks where the user is in
          // the flow.
          registerStep3.setEnabled(false);
          registerStep1.setEnabled(false);
          registerStep2.setEnabled(false);
          registerStep25.setEnabled(true);
          
          
          // Hides the confirmation step indicator when mobile confirmation is off; the same flag
          // decides in onSuccess whether that step is opened.
          if( ServiceManager.ConfigurationService().getConfiguration().getCustomerMobileConfirmation() == false){
        	  registerStep3.setVisibility(View.GONE);
          }

          
        findViewById(R.id.register_continuebutton25).setOnClickListener(acceptListener);
        
        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores the existing one.
        if(savedInstanceState == null){
        	WebFragment fragment = WebFragment.getInstance(TERMS_AND_COND_PAGE, true);
        	getSupportFragmentManager().beginTransaction().replace(R.id.aboutFrame, fragment).commit();
        	
        }
        
    }
    

    @Override
	protected void onResume() {
		super.onResume();
		// Clears any loading indicator still showing when the screen comes back to the front.
		hideLoading();
	}
    
    /***
     * Method used to set the on click listener for the accept button
     * @return void
     */
	private View.OnClickListener acceptListener;
	private void setListeners(){        
        acceptListener = new View.OnClickListener()
        {
            @Override                
            public void onClick(View v)  
            {
            	// Switches the push tag before the request, so it changes even if registration
            	// then fails.
            	setUrbanAirShipStartRegistrationTag();
            	showLoading();	
            	// Registers with null values and this listener; the values are handed over earlier
            	// by the address step.
            	ServiceManager.CustomerService().register(null, new BaseApiCaller.onCompletedListerner<Customer>() {
				
					@Override
					public void onSuccess(final Customer obj) {
						Log.i(" - CLASSNAME -",className);
						PersistentData.clearRegisterData();
					
						if( ServiceManager.ConfigurationService().getConfiguration().getCustomerMobileConfirmation()){
							goToRegistrationStep3(obj);
						}else{
							goToNextActivity();
						}
					
						AdXTrackingManager.triggerEvent(getApplicationContext()
							 , getResources().getString(R.string.adx_signup_label), obj.getCode());				
						
						triggerTrackingEvent();
						
						// Closes this screen after the next activity has been started; the
						// confirmation path does not finish on its own, so this call does it.
						finish();
						 SharedPreferences.Editor et = ServiceManager.getSharedPreferences().edit();				
							// The key is the customer code followed by "didorder", e.g. code
							// "ab12" gives "ab12didorder", which is set to 0.
							et.putInt(obj.getCode() + "didorder", 0);
							et.commit();
							setUrbanAirshipAliasAndTags();
					}
					
					@Override
					public void onFail(final ApiError obj) {
						// paused comes from MasterActivity; the dialog is skipped while paused,
						// but loading is hidden in both cases.
						if(!paused){
							final Dialog dialog = UIUtils.createDialogMessage(RegisterStep25Activity_SG.this, 0,  false,   false,false,"",
									ServiceManager.CustomerService().getError().getCompleteMessage(), "", "");
							dialog.show();
						}
						hideLoading();
					}
				});
        
            }
        };
        
    }
	
	
	/***
	 * Method that takes the customer to Registration Step3
	 * @param obj
	 * @return void
	 */
  		private void goToRegistrationStep3(Customer obj){
    		 Log.i(" - CLASSNAME -",className);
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
		// An empty class name only finishes, returning to whatever is beneath this screen.
		if(!className.equals("")){
		try {
			Log.i("CLASS NAME IS "," = " + className );
			final Intent intent = new Intent(getApplicationContext(),
					Class.forName(className));
			intent.putExtra(Constants.BUNDLE_MOVETONEXTSTEP_TAG, true);
			// CLEAR_TOP brings back an existing instance of the caller and closes the registration
			// screens stacked above it.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);	
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			finish();
		}
		}else{
			finish();
		}
	}

    @Override
  	protected void setActionBar(ActionBar actionBar) {
  		actionBar.setTitle(String.format (getString(R.string.STRING_REGISTER_TERMS_LINK),""));
	}

	@Override
	protected String getActivityName() {
		return getString(R.string.register_step_3_screen);
	}
	
	private void triggerTrackingEvent(){
		final String category = getString(R.string.ga_registration_tag);
		String action ;
		String label = "";

		// Compares the full class name; only the checkout caller gets a label, every other caller
		// sends an empty one.
		if(className.equals(CheckoutActivity_SG.class.getName())){
			action = getString(R.string.ga_checkout_tag);
			label = getString(R.string.ga_new_customer_tag);
		} else {
			action = getString(R.string.ga_signup_tag);
		}
		
		GoogleAnalyticsManager.triggerEvent(this, category, action, label, 0L);
	}
	
	 private void setUrbanAirShipStartRegistrationTag(){
     	// Only when "registered=not" is present is it replaced by "registered=started" and the set
     	// sent back; e.g. tags {registered=not} become {registered=started}, while a set without
     	// it is left unchanged and not resent.
     	Set<String> tags=  PushManager.shared().getTags();
     	String regisString = "registered=not";
     	boolean removed = tags.remove(regisString);
     	if(removed){
     		regisString = "registered=started";
     		tags.add(regisString);   
     		PushManager.shared().setTags(tags);
     	}
     }

	/**
	 * Left empty; the title comes from setActionBar instead.
	 */
	@Override
    public void setActionBarTitle(String title) {
	}
    
    @Override
    public void pageLoadFinished(boolean succed) {
        // A failed load only shows a toast; the screen and accept button stay usable.
        if(!succed) {
            Toast.makeText(getApplicationContext(), R.string.failed_to_load_terms_and_conditions, Toast.LENGTH_LONG).show();
        }
    }
    
    private void setUrbanAirshipAliasAndTags() {
		UATags.updateUserTags();
	}
}
