/*
 * Shows the mobile-verification step of registration, where the user types a code and either
 * verifies it, asks for it to be resent, or postpones verification. onCreate reads the caller's
 * class name and a standalone flag from the intent. onResume builds the listeners in setListeners
 * and then wires the views, unless the activity is being recreated from saved state. Verifying,
 * "verify later" and the back key all log an analytics event and leave through goToNextActivity,
 * which opens the saved class or just finishes. Every request is wrapped by disableTouchEvents and
 * enableTouchEvents so the buttons can't be pressed again while a call is pending.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.views.FoodPandaEditText;
import com.global.hellofood.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.utils.UIUtils;
import com.markupartist.android.widget.ActionBar;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

/**
 * Relies on MasterActivity for showLoading, hideLoading, the paused flag and the setActionBar and
 * getActivityName hooks overridden here.
 */
public class RegisterStep3Activity_SG extends MasterActivity {

    private Button buttonVerify;
    private Button buttonVerifyLater;
    private FoodPandaEditText editextValidationCode;
    /**
     * Step indicators of the registration header; onResume enables only step 3 so it reads as the
     * current step.
     */
    private FoodPandaTextView registerStep1;
    private FoodPandaTextView registerStep2;
    private FoodPandaTextView registerStep25;
    private FoodPandaTextView registerStep3;

    /**
     * These three listeners and keyListener are created by setListeners and stay null until then,
     * so setListeners must run before any view is wired.
     */
    private TextWatcher textWatcher;
    private View.OnClickListener verifyListener;
    private View.OnClickListener resendListener;
    /**
     * Fully qualified name of the activity opened when this screen is left. If it stays empty,
     * leaving only finishes the screen. It is the only value written to the saved state.
     */
    private String className = "";

    private TextView.OnEditorActionListener keyListener;
    private FoodPandaTextView resendVerificationCode;
    /**
     * True only when the move-to-next-step extra is the string "1". It hides the step header and
     * adds a back home action to the action bar.
     */
    private Boolean standalone = false;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        final Bundle b = getIntent().getExtras();

        // Both extras are optional. Without the class tag, className keeps its empty default.
        if (b.containsKey(Constants.BUNDLE_CLASS_NAME_TAG)) {
            className = b.getString(Constants.BUNDLE_CLASS_NAME_TAG);
        }

        if (b.containsKey(Constants.BUNDLE_MOVETONEXTSTEP_TAG)) {
            standalone = b.getString(Constants.BUNDLE_MOVETONEXTSTEP_TAG).equals("1");
        }

        setContentView(R.layout.register_step_3);

        // Reset here on every creation. onRestoreInstanceState, which Android runs before
        // onResume, sets it to true when the activity is rebuilt from saved state.
        applicationRecoveredFromBeingKilled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On a restored instance onRestoreInstanceState has already forwarded and finished, so
        // nothing is wired.
        if (!applicationRecoveredFromBeingKilled) {
            setListeners();

            this.registerStep3 = (FoodPandaTextView) this.findViewById(R.id.register_step3);
            this.registerStep1 = (FoodPandaTextView) this.findViewById(R.id.register_step1);
            this.registerStep2 = (FoodPandaTextView) this.findViewById(R.id.register_step2);
            this.registerStep25 = (FoodPandaTextView) this.findViewById(R.id.register_step25);

            this.registerStep3.setEnabled(true);
            this.registerStep1.setEnabled(false);
            this.registerStep2.setEnabled(false);
            this.registerStep25.setEnabled(false);

            // Hide option of agree terms if it is not available in the
            // platform.
            if (!ServiceManager.ConfigurationService().getConfiguration().hasTermsAndConditions()) {

                this.registerStep25.setVisibility(View.GONE);
            }

            // If the requested activity is not part of the register pipeline.
            if (standalone) {

                this.findViewById(R.id.steps_2).setVisibility(View.GONE);
            }

            this.editextValidationCode = (FoodPandaEditText) this.findViewById(R.id.register_validation_code);
            this.buttonVerify = (Button) this.findViewById(R.id.register_continuebutton3);
            this.buttonVerifyLater = (Button) this.findViewById(R.id.register_verifylater);

            this.resendVerificationCode = (FoodPandaTextView) this.findViewById(R.id.register_resend_code);
            this.resendVerificationCode.setOnClickListener(resendListener);

            this.editextValidationCode.addTextChangedListener(textWatcher);
            this.editextValidationCode.setOnEditorActionListener(keyListener);

            // Both buttons share verifyListener, which tells them apart by view id.
            this.buttonVerify.setOnClickListener(verifyListener);
            this.buttonVerifyLater.setOnClickListener(verifyListener);
        }
    }

    /**
     * Written only by onCreate and onRestoreInstanceState; gates all view setup in onResume.
     */
    private boolean applicationRecoveredFromBeingKilled;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("className", className);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A recreated instance is never shown. If a class name was saved, it logs a postponed
        // verification and moves on to that class. In every case it then finishes.
        if (savedInstanceState != null) {
            applicationRecoveredFromBeingKilled = true;
            className = savedInstanceState.getString("className");

            if ((className != null) && (!className.trim().equalsIgnoreCase(""))) {

                Log.d("a", " className = " + className);

                showLoading();
                sendAnalyticsEvent(false);
                goToNextActivity();
            }

            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Once cleared, the text watcher and enableTouchEvents skip the code-length check for a
        // closed screen.
        this.editextValidationCode = null;
    }

    @Override
    public boolean onKeyDown(final int keyEvent, final KeyEvent event) {
        boolean b = false;

        switch (keyEvent) {
            // Back counts as "verify later": it logs a postponed event and moves on instead of the
            // default back navigation. Returning true consumes the key.
            case KeyEvent.KEYCODE_BACK:
                showLoading();
                sendAnalyticsEvent(false);
                goToNextActivity();
                b = true;
                break;
            default:
                // Other keys go to the superclass, but this method always returns false for them.
                super.onKeyDown(keyEvent, event);
                b = false;
                break;
        }

        return b;
    }

    private void goToNextActivity() {

        // An empty name means there is no follow-up screen, so the activity only finishes.
        if (!className.equals("")) {

            try {
                Log.i("CLASS NAME IS ", " = " + className);

                // The target is resolved by name at runtime. If no such class exists, the
                // exception is caught and the screen still finishes, so the user is never left
                // stuck here.
                Intent i = new Intent(this.getApplicationContext(), Class.forName(className));
                i.putExtra(Constants.BUNDLE_MOVETONEXTSTEP_TAG, true);
                // With CLEAR_TOP, if the target is already in the task, every activity above it,
                // this one included, is removed and the existing instance is brought to the front.
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
                finish();
            }
        } else {
            finish();
        }

    }

    private void setListeners() {

        // Keeps Verify enabled only while the code field has text. For example, typing "4" enables
        // it and deleting that digit disables it again.
        this.textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                if (editextValidationCode != null) {
                    final boolean b = editextValidationCode.getText().toString().length() > 0;

                    buttonVerify.setEnabled(b);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        this.verifyListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.register_continuebutton3:
                        // Buttons stay disabled for the whole request so a second tap can't send a
                        // second verification.
                        disableTouchEvents();

                        final String mobileVerificationCode = editextValidationCode.getText().toString();

                        showLoading();

                        // The request sends the current customer's code together with the typed
                        // code. getText().toString() always yields a string, so in practice only
                        // the customer decides whether anything is sent.
                        if (mobileVerificationCode != null && ServiceManager.CustomerService().getCustomer() != null) {
                            ServiceManager.CustomerService().verifyMobile(
                                    ServiceManager.CustomerService().getCustomer().getCode(),
                                    mobileVerificationCode, new BaseApiCaller.onCompletedListerner<Customer>() {

                                        @Override
                                        public void onSuccess(Customer obj) {
                                            // On success an accepted event is logged before moving
                                            // on, unlike the postponed event used by every other
                                            // exit.
                                            showLoading();
                                            sendAnalyticsEvent(true);
                                            goToNextActivity();
                                            enableTouchEvents();
                                        }

                                        @Override
                                        public void onFail(ApiError obj) {
                                            // The dialog appears only while the screen is in the
                                            // foreground and a customer still exists. Buttons are
                                            // re-enabled only when the user dismisses it.
                                            if (!paused && (ServiceManager.CustomerService().getCustomer() != null)) {
                                                final Dialog dialog = UIUtils.createDialogMessage(
                                                        RegisterStep3Activity_SG.this,
                                                        0, false, false, false, "",
                                                        getString(R.string.STRING_INVALID_VERIFICATION_CODE), "", "");

                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(final DialogInterface dialog) {
                                                        enableTouchEvents();
                                                    }
                                                });

                                                dialog.show();
                                            }

                                            // Loading is hidden whether or not the dialog was
                                            // shown.
                                            hideLoading();
                                        }
                                    });
                        }
                        break;
                    // Postpones verification without any server call: it logs a postponed event
                    // and moves on.
                    case R.id.register_verifylater:
                        disableTouchEvents();
                        showLoading();
                        sendAnalyticsEvent(false);
                        goToNextActivity();
                        enableTouchEvents();
                        break;
                    default:
                        break;
                }
            }

        };

        // Asks the server to resend the code to the current customer's mobile number. As with
        // verification, the controls come back only when the result dialog is dismissed.
        this.resendListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableTouchEvents();
                showLoading();
                ServiceManager.CustomerService().resendVerificationCode(
                        ServiceManager.CustomerService().getCustomer().getMobileNumber(),
                        new BaseApiCaller.onCompletedListerner<Customer>() {

                            @Override
                            public void onSuccess(Customer obj) {
                                // The confirmation is shown only while the screen is in the
                                // foreground.
                                if (!paused) {
                                    final Dialog dialog = UIUtils.createDialogMessage(
                                            RegisterStep3Activity_SG.this,
                                            0, false, false, false, "",
                                            getString(R.string.register_resending_code), "", "");

                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            enableTouchEvents();
                                        }
                                    });

                                    dialog.show();
                                }
                                hideLoading();
                            }

                            @Override
                            public void onFail(ApiError obj) {
                                if (!paused && (ServiceManager.CustomerService().getCustomer() != null)) {
                                    final Dialog dialog = UIUtils.createDialogMessage(RegisterStep3Activity_SG.this,
                                            0, false, false, false, "",
                                            getString(R.string.STRING_INVALID_VERIFICATION_CODE), "", "");

                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            enableTouchEvents();
                                        }
                                    });

                                    dialog.show();
                                }
                                hideLoading();
                            }
                        });
            }
        };

        // Lets the keyboard submit the code: Next, Go, Done, or a hardware Enter key triggers the
        // Verify button's click, which runs verifyListener with that button's id.
        this.keyListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    buttonVerify.performClick();

                    // Returning true consumes the action, so the keyboard doesn't also run its
                    // default behaviour.
                    handled = true;
                }

                return handled;
            }
        };

    }

    @Override
    protected void setActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.STRING_MOBILE_VERIFICATION));
        // Only a standalone screen gets a home action. It just finishes, without the analytics
        // event or forwarding that the back key performs.
        if (standalone) {
            actionBar.setHomeLogo(R.drawable.btn_profile_active);

            actionBar.setHomeAction(new ActionBar.Action() {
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

                    return getResources().getString(R.string.menu_button_description);
                }

            });
        }
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.register_step_4_screen);
    }

    /**
     * Logs one event under the mobile verification category with the profile label and value 0.
     * The action is "accepted" when verified is true and "postponed" otherwise.
     */
    private void sendAnalyticsEvent(boolean verified) {
        String category = getResources().getString(R.string.ga_mobile_verification);
        String action = getResources().getString(verified ? R.string.ga_accepted : R.string.ga_postponed);
        String label = getResources().getString(R.string.ga_profile_tag);

        GoogleAnalyticsManager.triggerEvent(this, category, action, label, 0L);
    }

    /**
     * Disables every control that could start a request. The null checks cover calls made before
     * onResume has looked up the views.
     */
    private void disableTouchEvents() {
        if (this.buttonVerify != null) {
            this.buttonVerify.setEnabled(false);
        }

        if (this.buttonVerifyLater != null) {
            this.buttonVerifyLater.setEnabled(false);
        }

        if (this.resendVerificationCode != null) {
            this.resendVerificationCode.setEnabled(false);
        }
    }

    /**
     * Restores Verify using the same non-empty rule as the text watcher. If finish has cleared the
     * field, Verify is enabled without that check, while the other two controls are always
     * enabled.
     */
    private void enableTouchEvents() {
        if (this.buttonVerify != null) {
            boolean b = true;
            if (this.editextValidationCode != null) {
                b = this.editextValidationCode.getText().toString().length() > 0;
            }

            this.buttonVerify.setEnabled(b);
        }

        if (this.buttonVerifyLater != null) {
            this.buttonVerifyLater.setEnabled(true);
        }

        if (this.resendVerificationCode != null) {
            this.resendVerificationCode.setEnabled(true);
        }
    }
}
