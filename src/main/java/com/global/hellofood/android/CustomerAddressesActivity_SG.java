/*
 * Shows the signed-in customer's saved addresses in a list and lets them delete one after
 * confirming, or tap the last row to open address creation. Loading runs as a chain: onResume
 * calls getAllAddresses, which first fetches and sorts the dynamic address field config when
 * mFields is still null, then fetches the addresses and hands both to the adapter through
 * initialize. A successful delete re-runs getAllAddresses so the list reflects the server. The
 * delete handler reads the addresses and mFields fields, so both must hold the data the adapter is
 * showing. When the activity is restored from saved state it closes instead of reloading.
 */
package com.global.hellofood.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.adapters.CustomerAddressAdapter;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressCustomer;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.DynamicAddress;
import pt.rocket.services.ServiceManager;

public class CustomerAddressesActivity_SG extends MasterActivity {
	
	/** 
	 * Values used by this class 
	 */
	protected static final int API_ERROR_CODE_NO_DATA = 3;
	private CustomerAddressAdapter adapter;
	private TextView title;
    /**
     * Keeps its default unless the starting intent carries the extra; it is forwarded unchanged to
     * CreateAddressActivity.
     */
    private String simpleClassName = "";
	/**
	 * Last list given to the adapter; the delete listener indexes it with the adapter's row index,
	 * so it must match what the adapter shows. Null until the first load succeeds.
	 */
	private ArrayList<AddressCustomer> addresses;
	/**
	 * Sorted field config used to turn an address into text; null means it has not been fetched
	 * yet, which getAllAddresses checks to decide whether to fetch it first.
	 */
	private ArrayList<DynamicAddress> mFields;
	/**
	 * Set to true only by onRestoreInstanceState; onResume checks it to skip loading while the
	 * activity is finishing.
	 */
	private boolean applicationRecoveredFromBeingKilled;

	/**
	 * Called when the activity is created
	 */
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_addresses);
		useCountingForProgress = true;
		
		// Kept so the delete listener can pass the activity as the dialog context, since `this`
		// inside the listener is the listener.
		final CustomerAddressesActivity_SG sg = this;
        
		Bundle b = this.getIntent().getExtras();
        if (b != null && (this.getIntent().hasExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG))) {
        	simpleClassName = b.getString(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG);
        }
		
        // Sets the title
		title = (TextView) CustomerAddressesActivity_SG.this.findViewById(R.id.customer_addresses_header);
		// Uppercases the header text taken from the layout; the DefaultLocale lint warning is
		// suppressed because toUpperCase is called without a locale.
		title.setText(title.getText().toString().toUpperCase());
		
		// Create the adapter to be used in the list
		adapter = new CustomerAddressAdapter(this);
		ListView addressList = (ListView) findViewById(R.id.customer_addresses_container);

		addressList.setAdapter(adapter);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				//if clicked on the last item, it's the new address so go to that screen
				if(position == parent.getCount() - 1){
					addAddress();
				}

			}
		});
		
		//listener for the button
		adapter.setOnItemDeleteListener(new CustomerAddressAdapter.OnItemDeleteListener() {
			@Override
			public void onClickDelete(int index) {
				
				//retrieve the address object
				final AddressCustomer address = addresses.get(index);
				String addressName = address.getAddressText(mFields);
				
				//show a confirm dialog
				String message = String.format(getResources().getString(R.string.STRING_CONFIRM_ADDRESS_DELETE), addressName);
				Dialog dialog = UIUtils.createDialogMessage( sg, false, true, true, "", message, getResources().getString(R.string.STRING_CONTINUE), getResources().getString(R.string.STRING_CANCEL));
				dialog.show();
				// The choice is read from UIUtils' static response when the dialog is dismissed,
				// so cancelling or backing out leaves the address in place.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						//if OK, delete the address
						if(UIUtils.getDialogResponse() == UIUtils.DIALOGRESPONSE.OK){
							deleteAddress(address.getId());
						}
					}
				});
				
			}
		});
		
		// Reset on each creation; a later onRestoreInstanceState may still set it before onResume
		// runs.
		applicationRecoveredFromBeingKilled = false;
	}
	
	/**
	 * Shows the activity to add an address
	 */
	private void addAddress(){
		Intent intent = new Intent(this.getApplicationContext(), 
				CreateAddressActivity.class);
		// REORDER_TO_FRONT brings an existing CreateAddressActivity forward instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG, simpleClassName);
		startActivity(intent);
	}
	
	/**
	 * Get the Address fields, as defined for this operator
	 */
	private void getAddressFields() {

		showLoading();
		
		ServiceManager.ConfigurationService().getDynamicFormConfig(new BaseApiCaller.onCompletedListerner<ArrayList<DynamicAddress>>() {

			@Override
			public void onSuccess(ArrayList<DynamicAddress> obj) {
				Log.i("GOT ARRAY WITH"," SIZE = "+(obj == null ? "null" : String.valueOf(obj.size())));
				//keep the fields
				mFields = obj;
				
				// A null field list ends the chain: no address request follows and the list keeps
				// its previous contents.
				if (mFields != null) {
					//sort the fields
					Collections.sort(mFields);
					// mFields is now non-null, so getAllAddresses goes straight to the address
					// request and does not loop back here.
					getAllAddresses();
				}
				
				hideLoading();
			}

			@Override
			public void onFail(ApiError error) {

				// Shows the timeout dialog only while the activity is in the foreground.
				if (!paused) {
					Dialog dialog = UIUtils.createDialogMessage( 
							CustomerAddressesActivity_SG.this, 
							false, 
							false, 
							false, 
							"", 
							getResources().getString(R.string.STRING_TIMEOUT), 
							"", 
							""
							);
					dialog.show();
				}

				hideLoading();
			}
		});
	}
	
	/**
	 * Get all addresses for the authenticated user
	 */
	private void getAllAddresses(){
		
		//no fields, so get them
		if(mFields == null){
			// Fields must come first because the adapter and delete dialog format addresses with
			// them; getAddressFields calls back into this method on success.
			getAddressFields();
		} else{
		
			showLoading();
			
			//get from service
			ServiceManager.CustomerService().getAddresses(new BaseApiCaller.onCompletedListerner<ArrayList<AddressCustomer>>() {

				@Override
				public void onSuccess(ArrayList<AddressCustomer> obj) {
					initialize(obj);
					hideLoading();
				}
	
				@Override
				public void onFail(ApiError error) {
					
					// The code comes from the error stored on the customer service, not from the
					// callback argument.
					int errorCode = ServiceManager.CustomerService().getError().getCode();
					
					Log.d("error_code", "got the error code "+errorCode);
					
					//show the new address button when there are no addresses for the user
					if(errorCode == API_ERROR_CODE_NO_DATA){
						initialize(new ArrayList<AddressCustomer>());
					}
					
					hideLoading();
				}
			});
			
		}
	}
	
	
	/**
	 * Delete an address by its id
	 * @param addressId
	 */
	private void deleteAddress(int addressId){
		showLoading();
		
		ServiceManager.CustomerService().deleteAddress(addressId, new BaseApiCaller.onCompletedListerner<Object>() {

			@Override
			public void onSuccess(Object obj) {
				
				//get all addresses again so that the list updates
				getAllAddresses();
				
				hideLoading();
			}

			@Override
			public void onFail(ApiError error) {
				hideLoading();
				
				Toast.makeText(getApplicationContext(), ServiceManager.CustomerService().getError().getMessage() , Toast.LENGTH_SHORT).show();
				
				// On failure the error message is shown and the screen closes.
				finish();
			}
		});
	}
	
	
	/**
	 * cals the get all addresses method each time this activity is shown
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from CreateAddressActivity shows the new address,
		// unless the activity is being closed after a restore.
		if(!applicationRecoveredFromBeingKilled){
			getAllAddresses();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Called after onCreate
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Any restore from saved state closes the screen rather than rebuilding it, with the
		// loader shown while it finishes.
		if (savedInstanceState != null) {
			applicationRecoveredFromBeingKilled = true;
			showLoading();
			finish();
		}
	}
	
	
	/**
	 * Update the UI
	 * @param addresses
	 */
	private void initialize(ArrayList<AddressCustomer> addresses){
		// Stored alongside the adapter update so the delete listener indexes the same list the
		// adapter displays.
		this.addresses = addresses;
		adapter.update(addresses, mFields);
	}

	@Override
	protected void setActionBar(com.markupartist.android.widget.ActionBar actionBar) {
		// Detail Screen in the Account Tab
		actionBar.setTitle(getString(R.string.STRING_ADDRESSES_LABEL));
		actionBar.setHomeLogo(R.drawable.btn_profile_active);
		actionBar.setHomeAction(new com.markupartist.android.widget.ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.header_back;
			}
			
			@Override
			public String getContentDescription() {
				return  getResources().getString(R.string.home_button_description);
			}
		});
		actionBar.addAction(new com.markupartist.android.widget.ActionBar.Action() {

			@Override
			public void performAction(View view) {
				
				// Both outcomes refresh the user tags and go to HomeActivity; NEW_TASK is needed
				// because the intent starts from the application context, and CLEAR_TOP drops the
				// activities above Home.
				ServiceManager.CustomerService().logout(new BaseApiCaller.onCompletedListerner<Boolean>() {

					@Override
					public void onSuccess(Boolean obj) {
						UATags.updateUserTags();
						Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

					@Override
					public void onFail(ApiError obj) {
						Log.e("logout", "Error logging out the user");
						UATags.updateUserTags();
						Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_signout;
			}
			
			@Override
			public String getContentDescription() {
				return getResources().getString(R.string.logout_button_description);
			}
		});
	}
	
	@Override
	protected String getActivityName() {
		return getString(R.string.customer_addresses_screen);
	}
}
