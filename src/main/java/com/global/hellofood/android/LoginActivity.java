/*
 * Lets a user sign in with an email and password, open registration, or ask for a
 * forgotten-password email. onCreate binds the layout and calls initializeVariables, which first
 * builds the shared listeners in setListeners and then attaches them to the fields and buttons. A
 * successful login closes the screen with RESULT_OK. The forgotten-password flow passes data
 * through the email and dialogResponse fields: the dialog's buttons set them, and the dismiss
 * listener reads them to decide whether to call the service, then resets dialogResponse.
 * showLoading and hideLoading hide and show the form around the inherited loading indicator, and
 * onRestoreInstanceState re-initialises a lost session before the screen is used.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.custom.views.FoodPandaEditText;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.ForgottenPassword;
import pt.rocket.services.ServiceManager;

public class LoginActivity extends FoodPandaActivity {
	
	/**
	 * Reference to this activity, used by the service callbacks as the dialog context and checked
	 * for null before an error dialog is shown.
	 */
	private Activity activity;
	private Button buttonLogin;
	private Button buttonRegister;
	private FoodPandaEditText editextUsername;
	private FoodPandaEditText edittextPassword;
	/**
	 * True while onRestoreInstanceState is rebuilding lost state; every outcome of that work
	 * clears it again.
	 */
	private boolean applicationRecoveredFromBeingKilled;
	
	private View.OnClickListener clickListener;
	private View.OnFocusChangeListener focusListener;
	private View.OnClickListener registerListener;
	private TextWatcher textWatcher;
	
	private RelativeLayout wrapper;
	
	/**
	 * Caller-supplied class names, forwarded unchanged to the registration screen; kept as empty
	 * strings rather than null when the extras are absent.
	 */
	private String className = "";
	private String simpleClassName = "";
	
	/**
	 * Address typed into the forgotten-password dialog; set only when OK is pressed with non-empty
	 * text, and read by the dismiss listener.
	 */
	private String email;
	/**
	 * Outcome of the forgotten-password dialog. It starts as CANCEL, so closing the dialog any way
	 * other than the OK button sends no request.
	 */
	private UIUtils.DIALOGRESPONSE dialogResponse = UIUtils.DIALOGRESPONSE.CANCEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.login_layout);
        // The background is swapped only when the app name resource matches this value; otherwise
        // the layout's default is kept.
        if(getString(R.string.app_name).equals("Foodpanda"))
        	findViewById(R.id.baseLayout).setBackgroundResource(R.drawable.foodpanda_app_small);
        
        Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
        	
        	// Both names are read only when the class-name key is present. The simple name may
        	// still be missing, in which case getString returns null, and that is normalised to an
        	// empty string.
        	if(bundle.containsKey(pt.rocket.framework.Constants.BUNDLE_CLASS_NAME_TAG)){
	        	
	    		className = bundle.getString(pt.rocket.framework.Constants.BUNDLE_CLASS_NAME_TAG);
	        	if(className == null){
	        		className = "";
	        	}
	        	
	        	simpleClassName = bundle.getString(pt.rocket.framework.Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG);
	        	if(simpleClassName == null){
	        		simpleClassName = "";
	        	}
        	}
        }
        
        Log.i(" - CLASS NAME -", "-> "+className);
        Log.i(" - CLASS NAME -", "-> "+simpleClassName);
        
        // Must be found before any showLoading call, because that override dereferences the
        // wrapper.
        wrapper = (RelativeLayout) findViewById(R.id.login_wrapper);
        
        initializeVariables();
        // onRestoreInstanceState runs after onCreate and may set this to true again.
        applicationRecoveredFromBeingKilled = false;
    }
    
    
    @Override
	protected void onResume() {
		
		super.onResume();
	}
	

    private void initializeVariables(){
    	
    	// Creates the listeners first, so the fields below are wired to those instances rather
    	// than to null fields.
    	setListeners();
    	
    	editextUsername = (FoodPandaEditText) findViewById(R.id.username_field);
        edittextPassword = (FoodPandaEditText) findViewById(R.id.password_field);
        buttonLogin = (Button) findViewById(R.id.login_button);
        buttonRegister = (Button)findViewById(R.id.register_button);

        editextUsername.addTextChangedListener(textWatcher);
        editextUsername.setOnClickListener(clickListener);
        editextUsername.setOnFocusChangeListener(focusListener);
        
        edittextPassword.addTextChangedListener(textWatcher);
        edittextPassword.setOnClickListener(clickListener);
        edittextPassword.setOnFocusChangeListener(focusListener);
        
        // The username cursor stays hidden until the field is first clicked; the shared click
        // listener then shows it.
        editextUsername.setCursorVisible(false);
        
        buttonLogin.setOnClickListener(clickListener);
        buttonRegister.setOnClickListener(registerListener);
        
        
        // Enter, Go or Done on the password field submits by clicking the login button, but only
        // when both fields are non-empty. The key is reported as handled in every one of these
        // cases, even when nothing is submitted.
        edittextPassword.setOnEditorActionListener(new OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	 boolean handled = false;
	                if (    (actionId == EditorInfo.IME_ACTION_GO) 
	                     || (actionId == EditorInfo.IME_ACTION_DONE) 
	                     || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

	                	if (!editextUsername.getText().toString().equals("") && !edittextPassword.getText().toString().equals("")) {
	    
	                		buttonLogin.performClick();
	                		
				        	InputMethodManager imm = (InputMethodManager)getSystemService(
				        		      Context.INPUT_METHOD_SERVICE);
				        		imm.hideSoftInputFromWindow(edittextPassword.getWindowToken(), 0);
	                	}
	                			                    
	                    handled = true;
	                }
	                return handled;
                
            }
        });
        
        // A new dialog is built on each tap. Its result is decided after dismissal from the email
        // and dialogResponse fields that its buttons set.
        ImageView buttonRequestPassword = (ImageView) findViewById(R.id.request_password_button);
        buttonRequestPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Dialog dialogRequestPassword = showRequestPasswordDialog();
				dialogRequestPassword.show();
				
				dialogRequestPassword.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						// The OK button sets OK only after it has stored a non-empty email and
						// called showLoading. The request below therefore runs with the loading
						// indicator visible.
						switch (dialogResponse) {
						
							case OK:
								dialogRequestPassword.dismiss();
								// Both callbacks end the loading state and show a message dialog.
								// On success the returned customer and email statuses are only
								// logged.
								ServiceManager.CustomerService().requestForgottenPassword(email, new onCompletedListerner<ForgottenPassword>() {
									
									@Override
									public void onSuccess(ForgottenPassword obj) {
										Log.i("SERVICE MANAGER"," CUSTOMER STATUS "+obj.getCustomerStatus() + " EMAIL STATUS "+ obj.getEmailStatus());
										Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "",
												getResources().getString(R.string.STRING_SENDING_RECOVERY_EMAIL), "", "");
										hideLoading();
										dialog.show();
									}
									
									@Override
									public void onFail(ApiError obj) {
										
										// The error is shown only while the activity is not
										// paused. A non-empty server message replaces the default
										// text.
										if (activity!=null && !paused)
										{
											String message = getResources().getString(R.string.request_password_failed_2);
											if (obj != null && obj.getMessage().length() > 0) {
												message  = obj.getMessage();
											}
											
											Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "",
												message, "", "");
											hideLoading();
										
											dialog.show();
										}
									}
								});
								
								break;
							
							case CANCEL:
								dialog.dismiss();
								break;

							default:
								break;
						}
						
						// Resetting here means the next dismissal counts as a cancel unless OK is
						// pressed again.
						dialogResponse = UIUtils.DIALOGRESPONSE.CANCEL;
					}
				});
			}
		});
        
    }
    

    @Override
    protected void onPause() {
       
    	super.onPause();
    	
    	 // Hides the soft keyboard when the screen is left. The null check covers a field that has
    	 // not yet been assigned.
    	 if (editextUsername != null) {
 			InputMethodManager imm = (InputMethodManager) getSystemService(
 					Context.INPUT_METHOD_SERVICE);
 			imm.hideSoftInputFromWindow(
 					editextUsername.getWindowToken(), 0);
     	} 
    }
    
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the postcode is saved here; onRestoreInstanceState puts it back into PersistentData
		// once the session is usable.
		outState.putString("lastPostcode", PersistentData.getSelectedPostcode());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {

			// Loading stays visible until the session check finishes. The direct branch and the
			// success callback hide it, while the failure callback closes the screen with
			// RESULT_CANCELED.
			applicationRecoveredFromBeingKilled = true;
			showLoading();
			
			final String lastPostcode = savedInstanceState.getString("lastPostcode");
			
			final Country country = PersistentData.getSelectedCountry();
			
			// A null or empty session token, or no selected country, means process state was lost.
			// The country is then re-selected and the service is initialised for it before the
			// postcode is restored.
			if(BaseApiCaller.sessionToken == null || BaseApiCaller.sessionToken.equalsIgnoreCase("")|| country == null){
				
				 Country rCountry = savedInstanceState.getParcelable("country");
				 PersistentData.setSelectedCountry(rCountry);
				 
				 // The country list is fetched only when it is null or empty, and it is sorted by
				 // the elements' natural ordering before being stored. On failure the list is left
				 // unset.
				 if(PersistentData.getCountryList() == null ||	PersistentData.getCountryList().size() == 0){
					 ServiceManager.getAllCountries(this,
								new onCompletedListerner<ArrayList<Country>>() {

									@Override
									public void onSuccess(ArrayList<Country> obj) {

										Collections.sort(obj);
										PersistentData.setCountryList(obj);
									}

									@Override
									public void onFail(ApiError obj) {
	
									}
					 });
				 }
								 
				// Started straight after the country-list request, without waiting for its result.
				ServiceManager.InitializeByCountry(this, rCountry,new onCompletedListerner<String>() {
					@Override
					public void onSuccess(String obj) {
						
						PersistentData.setSelectedPostcode(lastPostcode);
						hideLoading();
						applicationRecoveredFromBeingKilled = false;
					}
					@Override
					public void onFail(ApiError obj) {
					
						applicationRecoveredFromBeingKilled = false;
						setResult(RESULT_CANCELED);
						finish();
					}
				});

			}else{
			
				// The session is still present, so only the saved postcode needs restoring.
				PersistentData.setSelectedPostcode(lastPostcode);
				hideLoading();
				applicationRecoveredFromBeingKilled = false;
			}
		}
	}
    
    /**
     * Builds the shared listeners; it must run before initializeVariables attaches them.
     */
    private void setListeners(){
    	
    	textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Login is enabled only while both fields are non-empty. For example, typing a
				// username while the password is empty leaves it disabled.
				buttonLogin.setEnabled(editextUsername.getText().toString().length() > 0 &&
						edittextPassword.getText().toString().length() > 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				

			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// One listener serves the login button and both text fields, and the clicked
				// view's type picks the branch.
				if(v instanceof Button){
					
					String email = editextUsername.getText().toString();
					// The typed password is passed through UIUtils.encryptMD5, and that result is
					// sent; the email is sent as typed.
					String password = UIUtils.encryptMD5(edittextPassword.getText().toString());
					
					showLoading();
					
					Log.d("login", "going to login");
					
					ServiceManager.CustomerService().login(email, password, new onCompletedListerner<Customer>() {
						
						@Override
						public void onSuccess(Customer obj) {
							
							Log.d("login", "login was successful");
							
			        		GoogleAnalyticsManager.triggerEvent(LoginActivity.this, getResources().getString(R.string.ga_login_tag), 
			        				getResources().getString(R.string.ga_profile_tag), "", 0L);
			        		
			        		// Tracking errors are caught and printed, so they cannot stop the
			        		// login result from being delivered.
			        		try {
			        			AdXTrackingManager.triggerEvent(getApplicationContext(),getResources().getString(R.string.adx_login_label),obj.getCode());
			        			UATags.updateUserTags();
			        					        		
							} catch (Exception e) {
								e.printStackTrace();
							}
			        		
			        		// RESULT_OK tells the calling activity that the user is now signed in.
			        		setResult(RESULT_OK);
			        		finish();
			        		
							hideLoading();
						}
						@Override
						public void onFail(ApiError obj) {
							
							Log.e("login", "login failed");
							
							if (activity!=null && !paused)
							{
								Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "", getString(R.string.STRING_ERROR_LOGIN), "", "");
								hideLoading();
								dialog.show();
							}
						}
					});
				}
				else if(v instanceof EditText){
					((EditText)v).setCursorVisible(true);
					// Detaching the listener makes showing the cursor a one-time action for each
					// field.
					v.setOnClickListener(null);
				}
			}
		};
		
		registerListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The caller's class names are passed on, so registration receives the same extras
				// this screen got.
				Intent registerIntent = new Intent(getApplicationContext(), RegisterStep1Activity_SG.class);
				registerIntent.putExtra(pt.rocket.framework.Constants.BUNDLE_CLASS_NAME_TAG, className);
				registerIntent.putExtra(pt.rocket.framework.Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG, simpleClassName);
				startActivity(registerIntent);
			}
		};
		
		focusListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		};
    	
    }
    
    
    /**
     * Hides the form while the inherited indicator is visible; hideLoading reverses both.
     */
    @Override
    public void showLoading(){
    	
    	super.showLoading();
    	wrapper.setVisibility(View.GONE);
    }
    

    /**
     * Builds the dialog without showing it; the caller shows it and attaches the dismiss listener.
     * Clearing email here stops an address from an earlier dialog from being reused.
     */
    private Dialog showRequestPasswordDialog() {
    	
    	final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    	
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.request_password_dialog);
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	
    	
    	final Button okButton = (Button) dialog.findViewById(R.id.verify_button2);
    	final FoodPandaEditText emailView = (FoodPandaEditText) dialog.findViewById(R.id.email_field);
    	email = "";
    	
    	// Enter, Go or Done presses OK, which does nothing while the field is empty.
    	emailView.setOnEditorActionListener(new OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	 boolean handled = false;
	                if (    (actionId == EditorInfo.IME_ACTION_GO) 
	                     || (actionId == EditorInfo.IME_ACTION_DONE) 
	                     || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
		    
	                		okButton.performClick();
	                		
				        	InputMethodManager imm = (InputMethodManager)getSystemService(
				        		      Context.INPUT_METHOD_SERVICE);
				        		imm.hideSoftInputFromWindow(edittextPassword.getWindowToken(), 0);

	                    handled = true;
	                }
	                return handled;
                
            }
        });
    	
    	okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String emailText = emailView.getText().toString();
				
				// Empty input keeps the dialog open. Non-empty input records the email, sets OK,
				// shows loading and dismisses, which fires the dismiss listener set in
				// initializeVariables.
				if (emailText!= null && emailText.length() > 0) {
					email = emailView.getText().toString();
					dialogResponse = UIUtils.DIALOGRESPONSE.OK;
					showLoading();
					dialog.dismiss();
				}
			}
		});
    	
    	final Button cancelButton = (Button) dialog.findViewById(R.id.verify_button1);
    	cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cancelling also dismisses the dialog, so the dismiss listener runs, sees CANCEL
				// and sends nothing.
				dialogResponse = UIUtils.DIALOGRESPONSE.CANCEL;
				dialog.cancel();
			}
		});
    	
    	return dialog;
    }

	@Override
	public void hideLoading() {

		// The base indicator is hidden first, then the form is shown again.
		super.hideLoading();
		wrapper.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getActivityName() {
		
		// The screen name comes from a string resource.
		return getString(R.string.login_screen);
	}
    
}
