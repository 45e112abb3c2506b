/*
 * Runs the first registration step. It collects name, mobile country code, mobile number, email
 * and password, plus a reference code when Config.COUNTRY_ID equals COLOMBIAN_COUNTRY_ID. Pressing
 * continue runs local checks, then asks CustomerService whether the email or mobile is already
 * taken. For COLOMBIAN_COUNTRY_ID it also checks the reference code, and finally submits the
 * registration and opens RegisterStep2Activity. One values map is built in the continue listener
 * and extended along the way. Field text is loaded from PersistentData in onCreate and written
 * back in finish, so the form keeps its input across visits. The asynchronous callbacks test the
 * activity field, which finish sets to null, to tell whether the screen is still alive.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.views.FoodPandaEditText;
import com.global.hellofood.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Config;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.CheckEmailMobileResult;
import pt.rocket.services.ServiceManager;

public class RegisterStep1Activity_SG extends MasterActivity {

    /**
     * Refers to this same instance; it is set in onCreate and cleared in finish. Callbacks and
     * dialogs use it, and a null value means the screen has already finished.
     */
    private Activity activity;

    private FoodPandaEditText editextFName;
    private FoodPandaEditText edittextLName;
    private FoodPandaEditText edittextCountryCode;
    private FoodPandaEditText edittextMobile;
    private FoodPandaEditText edittextEmail;
    private FoodPandaEditText edittextPassword;
    private FoodPandaEditText edittextRepeatPassword;
    private TextView editTextRefCode;
    private Button buttonContinue;
    /**
     * Both names come from the incoming intent extras and are passed unchanged to
     * RegisterStep2Activity. They stay "" when the class-name extra is absent.
     */
    private String className = "";
    private String simpleClassName = "";
    /**
     * Shared by the continue listener and checkRefCodeAndRegister; the onFail callback declares
     * its own local of the same name, which hides this field.
     */
    private String errorMessage = "";
    private ScrollView scroll;

    /**
     * Set to true only in onRestoreInstanceState, which runs before onResume. onResume then skips
     * all setup, because finish has already nulled the field references it would use.
     */
    private boolean applicationRecoveredFromBeingKilled;
    private static final String COLOMBIAN_COUNTRY_ID = "CO";

    @Override
    protected void setActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.STRING_REGISTER_ACCOUNT_INFO));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.register_step_1);

        Bundle extras = getIntent().getExtras();
        // The simple class name is read only under the class-name check, so both names are either
        // taken together or both left as "".
        if (extras.containsKey(Constants.BUNDLE_CLASS_NAME_TAG)) {
            className = extras.getString(Constants.BUNDLE_CLASS_NAME_TAG);
            simpleClassName = extras.getString(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG);
        }

        Log.i(" - CLASS NAME -", "-> " + className);
        Log.i(" - CLASS NAME -", "-> " + simpleClassName);

        setListeners();

        registerStep1 = (FoodPandaTextView) findViewById(R.id.register_step1);
        registerStep2 = (FoodPandaTextView) findViewById(R.id.register_step2);
        registerStep25 = (FoodPandaTextView) findViewById(R.id.register_step25);
        registerStep3 = (FoodPandaTextView) findViewById(R.id.register_step3);

        // Step indicators: only step 1 is enabled, and steps 2.5 and 3 are hidden entirely when
        // the configuration has no terms and conditions or no mobile confirmation.
        registerStep1.setEnabled(true);
        registerStep2.setEnabled(false);
        registerStep25.setEnabled(false);
        registerStep3.setEnabled(false);

        if (!ServiceManager.ConfigurationService().getConfiguration().getCustomerMobileConfirmation()) {
            registerStep3.setVisibility(View.GONE);
        }

        if (!ServiceManager.ConfigurationService().getConfiguration().hasTermsAndConditions()) {
            registerStep25.setVisibility(View.GONE);
        }

        scroll = (ScrollView) findViewById(R.id.register1_scroll);
        editextFName = (FoodPandaEditText) findViewById(R.id.register_edit_fname);
        edittextLName = (FoodPandaEditText) findViewById(R.id.register_edit_lname);
        edittextCountryCode = (FoodPandaEditText) findViewById(R.id.register_edit_country_code);
        edittextMobile = (FoodPandaEditText) findViewById(R.id.register_edit_mobile);
        edittextEmail = (FoodPandaEditText) findViewById(R.id.register_edit_email);
        edittextPassword = (FoodPandaEditText) findViewById(R.id.register_edit_password);
        edittextRepeatPassword = (FoodPandaEditText) findViewById(R.id.register_edit_repeatpassword);
        editTextRefCode = (TextView) findViewById(R.id.register_edit_refcode);
        // The reference-code field is shown only for COLOMBIAN_COUNTRY_ID; CheckFields and the
        // continue listener apply the same test, so a hidden field is never validated.
        if(Config.COUNTRY_ID.equals(COLOMBIAN_COUNTRY_ID)) {
            editTextRefCode.setVisibility(View.VISIBLE);
        } else {
            editTextRefCode.setVisibility(View.GONE);
        }
        buttonContinue = (Button) findViewById(R.id.register_continuebutton1);

        // Each tag holds the field's display label, which CheckFields joins with the "is
        // mandatory" text. The country-code tag is already a complete error message, so
        // CheckFields appends it without that suffix.
        editextFName.setTag(getString(R.string.STRING_REGISTER_FIRSTNAME));
        edittextLName.setTag(getString(R.string.STRING_REGISTER_LASTNAME));
        edittextCountryCode.setTag(getString(R.string.STRING_ERROR_MOBILE_COUNTRY_CODE_IS_MISSING));
        edittextMobile.setTag(getString(R.string.STRING_REGISTER_MOBILE));
        edittextEmail.setTag(getString(R.string.STRING_REGISTER_EMAIL));
        edittextPassword.setTag(getString(R.string.STRING_PASS));
        edittextRepeatPassword.setTag(getString(R.string.STRING_REGISTER_REPEAT_PASSWORD));
        editTextRefCode.setTag(getString(R.string.STRING_REFCODE_FIELD_PLACEHOLDER));

        //retrieve saved variable if any
        editextFName.setText(PersistentData.getLastSavedFName());
        // The saved country code set here is overwritten in onResume by the configured code
        // whenever the screen resumes normally.
        edittextLName.setText(PersistentData.getLastSavedLName());
        edittextCountryCode.setText(PersistentData.getLastSavedCountryCode());
        edittextMobile.setText(PersistentData.getLastSavedMobile());
        edittextEmail.setText(PersistentData.getLastSavedEmail());
        edittextPassword.setText(PersistentData.getLastSavedPassword());
        edittextRepeatPassword.setText(PersistentData.getLastSavedRepeatPassword());
        editTextRefCode.setText(PersistentData.getLastSavedRefCode());

        edittextPassword.setOnEditorActionListener(keyListener);
        edittextRepeatPassword.setOnEditorActionListener(keyListener);

        buttonContinue.setOnClickListener(continueListener);
        buttonContinue.setEnabled(true);

        edittextCountryCode.setOnEditorActionListener(countryCodeKeyListener);

        applicationRecoveredFromBeingKilled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!applicationRecoveredFromBeingKilled) {
            hideLoading();

            // The configured code is used both as the hint and as the text. For example, "65"
            // becomes "+65", while "+65" is left as it is. A null or empty code is set unchanged,
            // and CheckFields will then report the field as empty.
            String countryCode = ServiceManager.ConfigurationService().getConfiguration().getCountryCodeMobile();

            edittextCountryCode.setHint(countryCode);

            if (countryCode != null && countryCode.length() > 0 && !countryCode.startsWith("+"))
                countryCode = "+" + countryCode;
            edittextCountryCode.setText(countryCode);

            // Moves focus to the first-name field and opens the keyboard every time the screen
            // resumes, not only on first creation.
            editextFName.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editextFName, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // When the activity is recreated from saved state, it shows the loading overlay and closes
        // itself instead of rebuilding the form. finish stores whatever onCreate had loaded, and
        // the flag stops onResume from touching the now-null fields.
        if (savedInstanceState != null) {
            applicationRecoveredFromBeingKilled = true;
            showLoading();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // Each field's current text is written to PersistentData and the reference is then
        // cleared. The null checks make a second call to finish skip every field instead of
        // failing.
        super.finish();

        if (editextFName != null) {
            PersistentData.setLastSavedFName(editextFName.getText().toString());
            editextFName = null;
        }
        if (edittextLName != null) {
            PersistentData.setLastSavedLName(edittextLName.getText().toString());
            edittextLName = null;
        }
        if (edittextCountryCode != null) {
            PersistentData.setLastSavedCountryCode(edittextCountryCode.getText().toString());
            edittextCountryCode = null;
        }
        if (edittextMobile != null) {
            PersistentData.setLastSavedMobile(edittextMobile.getText().toString());
            edittextMobile = null;
        }
        if (edittextEmail != null) {
            PersistentData.setLastSavedEmail(edittextEmail.getText().toString());
            edittextEmail = null;
        }
        if (edittextPassword != null) {
            PersistentData.setLastSavedPassword(edittextPassword.getText().toString());
            edittextPassword = null;
        }
        if (edittextRepeatPassword != null) {
            PersistentData.setLastSavedRepeatPassword(edittextRepeatPassword.getText().toString());
            edittextRepeatPassword = null;
        }
        if (editTextRefCode != null) {
            PersistentData.setLastSavedRefCode(editTextRefCode.getText().toString());
            editTextRefCode = null;
        }

        // Clearing this makes every pending callback that tests activity return without touching
        // the views.
        activity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.register_step_1_screen);
    }

    private View.OnClickListener continueListener;
    private TextView.OnEditorActionListener keyListener;
    private TextView.OnEditorActionListener countryCodeKeyListener;

    private FoodPandaTextView registerStep1;
    private FoodPandaTextView registerStep2;
    private FoodPandaTextView registerStep25;
    private FoodPandaTextView registerStep3;

    private void setListeners() {
        continueListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failing stage. First
                // CheckFields reports all empty, password-rule and mismatch problems at once. Then
                // come the email format, the parsed country code, the digits-only mobile and the
                // reference code, each shown as a single dialog.
                errorMessage = CheckFields();
                if (!errorMessage.equals("")) {
                    Dialog dialog = UIUtils.createDialogMessage(activity, false, true, false, "", errorMessage, "Ok", "");
                    dialog.show();
                } else {
                    if (!edittextEmail.getText().toString().matches("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
                        Dialog dialog = UIUtils.createDialogMessage(activity, false, true, false, "", getString(R.string.STRING_ERROR_EMAIL_IS_INVALID), "Ok", "");
                        dialog.show();
                    } else {
                        // Text such as "+65" is reduced by UIUtils.parseCountryCode; a null or
                        // empty result stops here even though the field itself was not empty.
                        String mobilePrefix = UIUtils.parseCountryCode(edittextCountryCode.getText().toString());
                        if (mobilePrefix == null || mobilePrefix.length() == 0) {
                            Dialog dialog = UIUtils.createDialogMessage(activity, false, true, false, "", getString(R.string.STRING_ERROR_MOBILE_COUNTRY_CODE_IS_MISSING), "Ok", "");
                            dialog.show();
                        } else {
                            // Digits only, with at least one: "91234567" passes, while "9123 4567"
                            // or "+6591234567" fails.
                            if ((edittextMobile.getText().toString().matches("[0-9]+"))) {

                                final String refCode = editTextRefCode.getText().toString();

                                // Other countries skip this test. For COLOMBIAN_COUNTRY_ID the
                                // code must be 6 to 32 digits: "123456" passes and "12345" fails.
                                if(!Config.COUNTRY_ID.equals(COLOMBIAN_COUNTRY_ID) || refCode.matches("[0-9]{6,32}$")) {
                                	
                                	Log.d("register","refcode is valid");
                                    showLoading();

                                    // check if mobile and email exists
                                    final HashMap<String, String> values = new HashMap<String, String>();
                                    // These three keys are all the existence check needs. register
                                    // later writes the same keys again from the current field text
                                    // and adds the name and password.
                                    values.put("mobile", edittextMobile.getText().toString());
                                    values.put("mobile_country_code", mobilePrefix);
                                    values.put("email", edittextEmail.getText().toString());

                                    ServiceManager.CustomerService().checkEmailandMobile(values, new BaseApiCaller.onCompletedListerner<CheckEmailMobileResult>() {
                                        @Override
                                        public void onSuccess(CheckEmailMobileResult result) {
                                            String errMessage = "";
                                            // When both are taken, the messages are joined with a
                                            // newline, for example "<email exists>\n<mobile
                                            // exists>". When neither is taken the message stays ""
                                            // and registration continues.
                                            if (result.getExistsEMail())
                                                errMessage = getString(R.string.STRING_EMAIL_ALREADY_EXISTS);
                                            if (result.getExistsMobile()) {
                                                if (!errMessage.equals(""))
                                                    errMessage = errMessage + "\n";
                                                errMessage = errMessage + getString(R.string.STRING_MOBILE_ALREADY_EXISTS);
                                            }

                                            if (!errMessage.equals("")) {
                                                // The dialog is shown only while the activity is
                                                // alive and not paused; otherwise nothing is shown
                                                // here, and hideLoading is not called on this path.
                                                if (activity != null && !paused) {
                                                    Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "", errMessage, "", "");
                                                    hideLoading();
                                                    dialog.show();
                                                }
                                            } else {
                                                 /**
                                                 * Check whether the reference code already exists before registering
                                                 */  
                                                if(Config.COUNTRY_ID.equals(COLOMBIAN_COUNTRY_ID)) {
                                                	// For COLOMBIAN_COUNTRY_ID registration waits on a
                                                	// second request that checks the reference code;
                                                	// other countries register straight away.
                                                	checkRefCodeAndRegister(refCode, values);
                                                } else {
                                                    register(values);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(ApiError error) {
                                            // Display a specific error message when the country code is wrong
                                            boolean wrongCountryCode = false;
                                            // The error codes are read from the service's stored
                                            // error, not from the error argument. Only the code
                                            // "customer_mobile_country_code" selects the fixed
                                            // country-code message.
                                            ArrayList<String> errorCodes = ServiceManager.CustomerService().getError().getErrorCodes();
                                            if (errorCodes != null) {
                                                for (String errorCode : errorCodes) {
                                                	
                                                    Log.d("error_code", "Comparing _" + errorCode + " and _customer_mobile_country_code");
                                                    if (errorCode.equals("customer_mobile_country_code")) {
                                                        wrongCountryCode = true;
                                                        break;
                                                    }
                                                }
                                                Log.d("error_code", "Failed");
                                            }

                                            String errorMessage = null;
                                            if (wrongCountryCode) {
                                                errorMessage = getString(R.string.error_message_country_code_is_invalid);
                                            } else {
                                                // In every other case the service's complete message
                                                // is shown; when that is null, no dialog appears.
                                                errorMessage = ServiceManager.CustomerService().getError().getCompleteMessage();
                                            }
                                            if (activity != null && errorMessage != null && !paused) {
                                                Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "", errorMessage, "", "");
                                                hideLoading();
                                                dialog.show();
                                            }
                                        }
                                    });
                                }else {
                                	 Log.d("register",getString(R.string.STRING_REFERENCE_CODE_INVALID));
                                     Dialog dialog = UIUtils.createDialogMessage(activity, false, true, false, "", getString(R.string.STRING_REFERENCE_CODE_INVALID), "Ok", "");
                                     dialog.show();
                                }

                            } else {
                                Dialog dialog = UIUtils.createDialogMessage(activity, false, true, false, "", getString(R.string.STRING_ERROR_MOBILE_IS_INVALID), "Ok", "");
                                dialog.show();
                            }
                        }
                    }
                }
            }
        };

        keyListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key is consumed for next, go, done or Enter. This listener is attached only
                // to the two password fields, so the branches below cover every caller.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (v.equals(edittextPassword)) {
                        // Posting the scroll queues it on the view's message queue, so it runs
                        // after the current event has been handled, which lets the view scroll all
                        // the way to the bottom.
                        scroll.post(new Runnable() {

                            @Override
                            public void run() {
                                scroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    } else {
                        if (v.equals(edittextRepeatPassword)) {
                            // Pressing Enter in the repeat field submits the form just as the
                            // continue button does, provided the button is enabled.
                            if (buttonContinue.isEnabled()) {
                                buttonContinue.performClick();
                            }
                        }
                    }

                    return true;
                }
                return false;
            }
        };

        countryCodeKeyListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the next action moves focus to the mobile field; returning false for any
                // other action leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edittextMobile.requestFocus();
                    return true;
                }
                return false;
            }
        };

    }
    
    /**
     * The request's result is true when the reference code already exists, which blocks
     * registration; false continues to register. reference_code is added to values before the
     * result is examined, so register always sends it.
     */
    public void checkRefCodeAndRegister(final String refCode, final HashMap<String, String> values) {
        ServiceManager.CustomerService().checkRefCode(refCode, new BaseApiCaller.onCompletedListerner<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The request may finish after the screen has closed; returning early avoids using
                // views and resources that finish has cleared.
                if (activity == null) return;
                values.put("reference_code", refCode);
                if (!result) {
                    // member does not exists
                    register(values);
                } else {
                    errorMessage = getString(R.string.STRING_REFCODE_ALREADY_EXISTS);
                    Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "", errorMessage, "", "");
                    dialog.show();
                    hideLoading();
                }
            }

            @Override
            public void onFail(ApiError error) {
                if (activity == null) return;
                // Every failure of the reference-code request is reported with the timeout
                // message, whatever the cause.
                errorMessage = getResources().getString(R.string.STRING_TIMEOUT);
                Dialog dialog = UIUtils.createDialogMessage(activity, 0, false, false, false, "", errorMessage, "", "");
                hideLoading();
                dialog.show();
            }
        });
    }

    private void register(HashMap<String, String> values) {
        // Reached from async callbacks, so it is skipped once finish has run. After the null
        // check, the field references set in onCreate are still in place.
        if (activity == null) return;
        values.put("firstname", editextFName.getText().toString());
        values.put("lastname", edittextLName.getText().toString());
        // The mobile, country code and email are read again from the fields, so any edit made
        // while the checks were running is what gets submitted.
        values.put("mobile", edittextMobile.getText().toString());
        String countryCode = UIUtils.parseCountryCode(edittextCountryCode.getText().toString());
        values.put("mobile_country_code", countryCode);
        values.put("email", edittextEmail.getText().toString());
        // The password text is passed through UIUtils.encryptMD5 before it is put in the map; the
        // repeated password is never sent.
        values.put("password", UIUtils.encryptMD5(edittextPassword.getText().toString()));
        // The register call has no completion listener, and the next screen opens straight away
        // without waiting for its outcome.
        ServiceManager.CustomerService().register(values);

        Intent registerIntent = new Intent(getApplicationContext(), RegisterStep2Activity.class);

        registerIntent.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, className);
        registerIntent.putExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG, simpleClassName);

        // With REORDER_TO_FRONT, an existing RegisterStep2Activity in the task is brought forward
        // instead of starting a second copy.
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(registerIntent);
    }

    /**
     * Returns "" when every check passes; otherwise one line per problem, each ending in "\n". For
     * example, an empty last name plus mismatched passwords gives "<last name label> <is
     * mandatory>\n<passwords do not match>\n".
     */
    private String CheckFields() {
        String errorMessage = "";
        errorMessage += (editextFName.getText().toString().length() > 0 ? "" : (String) editextFName.getTag() + " " + getString(R.string.STRING_IS_MANDATORY) + "\n");
        errorMessage += (edittextLName.getText().toString().length() > 0 ? "" : (String) edittextLName.getTag() + " " + getString(R.string.STRING_IS_MANDATORY) + "\n");
        errorMessage += (edittextCountryCode.getText().toString().length() > 0 ? "" : (String) edittextCountryCode.getTag() + "\n");
        errorMessage += (edittextMobile.getText().toString().length() > 0 ? "" : edittextMobile.getTag() + " " + getString(R.string.STRING_IS_MANDATORY) + "\n");
        errorMessage += (edittextEmail.getText().toString().length() > 0 ? "" : edittextEmail.getTag() + " " + getString(R.string.STRING_IS_MANDATORY) + "\n");
        if(Config.COUNTRY_ID.equals(COLOMBIAN_COUNTRY_ID)) {
        	// The reference code is required only for COLOMBIAN_COUNTRY_ID; its format is checked
        	// later in the continue listener.
        	errorMessage += (editTextRefCode.getText().toString().length() > 0 ? "" : editTextRefCode.getTag() + " " + getString(R.string.STRING_IS_MANDATORY) + "\n");
        }
        // Check password valid according to the rules
        boolean valid = UIUtils.isPasswordValid(edittextPassword.getText().toString());
        errorMessage += (valid ? "" : getString(R.string.password_not_valid) + "\n");

        // The two passwords are compared with equals, which is exact and case-sensitive, so even a
        // trailing space counts as a mismatch.
        errorMessage += (edittextRepeatPassword.getText().toString().equals(edittextPassword.getText().toString()) ? "" : getString(R.string.STRING_ERROR_PASSWORDS_NOT_MATCH) + "\n");
        return errorMessage;
    }
}
