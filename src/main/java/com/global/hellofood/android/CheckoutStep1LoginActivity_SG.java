/*
 * Runs the login step of checkout: the user enters an email and password, and a successful login
 * through ServiceManager.CustomerService() starts the activity named by the BUNDLE_CLASS_NAME_TAG
 * extra with BUNDLE_MOVETONEXTSTEP_TAG set, then closes this screen. onCreate reads that class
 * name and inflates the layout, and onResume builds the widgets and listeners through
 * initializeScreen. If onRestoreInstanceState found saved state, onResume skips that setup and the
 * activity finishes instead. A forgotten-password dialog stores the typed address and the pressed
 * button in the email and dialogResponse fields, and its dismiss listener reads them to decide
 * whether to send a recovery request. showLoading and hideLoading hide and show the form wrapper
 * around each network call.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.app.Dialog;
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
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.UIUtils.DIALOGRESPONSE;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.ForgottenPassword;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

public class CheckoutStep1LoginActivity_SG extends FoodPandaActivity {

    private RelativeLayout wrapper;
    private FoodPandaEditText editextUsername;
    private FoodPandaEditText edittextPassword;
    private Button buttonRegister;
    private TextWatcher textWatcher;
    private OnClickListener clickListener;
    private Button buttonLogin;
    /**
     * Set by onRestoreInstanceState, which runs before onResume, so a recreated instance skips
     * initializeScreen and only finishes.
     */
    private boolean applicationRecoveredFromBeingKilled;
    /**
     * Reassigned to this in onCreate and onResume; the network callbacks check it for null before
     * showing dialogs on it.
     */
    private Activity activity;

    /**
     * Fully qualified name of the activity to open after login. It stays empty when no name was
     * passed, and then a successful login only finishes this screen.
     */
    private String className = "";
    /**
     * Never used here except to forward it, with className, to the registration screen.
     */
    private String classSimpleName = "";
    /**
     * Address typed into the forgotten-password dialog. It is set by the dialog's OK button and
     * read by the dismiss listener when it sends the request.
     */
    private String email;
    /**
     * Records which button closed the forgotten-password dialog. The dismiss listener switches on
     * it, and showRequestPasswordDialog resets it to CANCEL every time a dialog is built.
     */
    private DIALOGRESPONSE dialogResponse = DIALOGRESPONSE.CANCEL;
    private View.OnClickListener registerListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Bundle b = getIntent().getExtras();
        // Both names are read only when the class-name key is present; otherwise they keep their
        // empty defaults, which later means there is no screen to open.
        if (b != null && b.containsKey(Constants.BUNDLE_CLASS_NAME_TAG)) {
            className = b.getString(Constants.BUNDLE_CLASS_NAME_TAG);
            Log.i("CLASS NAME", " " + className);
            classSimpleName = b.getString(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG);
        }

        setContentView(R.layout.activity_checkout_login);

        if(getString(R.string.app_name).equals("Foodpanda"))
            findViewById(R.id.baseLayout).setBackgroundResource(R.drawable.foodpanda_app_small);


        wrapper = (RelativeLayout) findViewById(R.id.login_wrapper);


        // Starts false for each new instance; onRestoreInstanceState may set it to true before the
        // first onResume.
        applicationRecoveredFromBeingKilled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;

        // Runs on every resume, not only the first one, so each return to the screen looks up the
        // views again and attaches newly created listeners.
        if (!applicationRecoveredFromBeingKilled) {
            initializeScreen();
        }
    }

    private void initializeScreen() {
        setHeader(ShoppingCartManager.getSingleton().getShoppingCart().getVendor());
        // Must run before the wiring below, because it fills the textWatcher, clickListener and
        // registerListener fields that are attached to the views.
        setListeners();

        editextUsername = (FoodPandaEditText) findViewById(R.id.username_field);
        edittextPassword = (FoodPandaEditText) findViewById(R.id.password_field);
        buttonLogin = (Button) findViewById(R.id.login_button);
        buttonRegister = (Button) findViewById(R.id.register_button);

        editextUsername.addTextChangedListener(textWatcher);
        edittextPassword.addTextChangedListener(textWatcher);

        // The password field shares the login listener. For an EditText that listener only shows
        // the cursor and then removes itself, while for a Button it starts the login.
        edittextPassword.setOnClickListener(clickListener);
        buttonLogin.setOnClickListener(clickListener);
        buttonRegister.setOnClickListener(registerListener);
        
        edittextPassword.setOnEditorActionListener(new OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go, Done or a hardware Enter key counts as submit. The event argument can be
                // null for soft-keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Login is triggered only when both fields are non-empty, but the action is
                    // consumed in either case.
                    if(!editextUsername.getText().toString().equals("") && !edittextPassword.getText().toString().equals("")) {
                        // Goes through clickListener's Button branch, exactly as a tap on the
                        // login button would.
                        buttonLogin.performClick();
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edittextPassword.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;

            }
        });
        
        editextUsername.setOnEditorActionListener(new OnEditorActionListener() {
            
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the username field moves focus straight to the password field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {          
                    edittextPassword.requestFocus();
                    return true;
                }
                return false;
                
            }
        });

        final ImageView buttonRequestPassword = (ImageView) findViewById(R.id.request_password_button);
        buttonRequestPassword.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // A new dialog is built on each tap, which clears email and resets dialogResponse
                // to CANCEL before the dialog appears.
                final Dialog dialogRequestPassword = showRequestPasswordDialog();
                dialogRequestPassword.show();
                // Every outcome arrives through dismissal: OK stores the email and dismisses, and
                // Cancel calls cancel(), which also ends in dismissal. The switch on
                // dialogResponse therefore decides whether a request is sent.
                dialogRequestPassword.setOnDismissListener(new OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        switch (dialogResponse) {
                        case OK:
                            dialogRequestPassword.dismiss();

                            // The OK button already showed the loading indicator through
                            // showLoadingRequestPassword, so every callback below ends with
                            // hideLoading.
                            ServiceManager.CustomerService().requestForgottenPassword(
                                    email,
                                    new BaseApiCaller.onCompletedListerner<ForgottenPassword>() {

                                        public void onSuccess(ForgottenPassword obj) {
                                            pt.rocket.framework.Log.i("SERVICE MANAGER",
                                                    " CUSTOMER STATUS " + obj.getCustomerStatus()
                                                            + " EMAIL STATUS "
                                                            + obj.getEmailStatus());
                                            // A false customer status shows
                                            // request_password_failed_1, and a true one shows
                                            // STRING_SENDING_RECOVERY_EMAIL.
                                            if (!obj.getCustomerStatus()) {
                                                // A message dialog is shown only while activity is
                                                // non-null and paused is false, but hideLoading runs
                                                // either way.
                                                if (activity != null && !paused) {
                                                    Dialog dialog = UIUtils.createDialogMessage(
                                                            activity,
                                                            0,
                                                            false,
                                                            false,
                                                            false,
                                                            "",
                                                            getResources()
                                                                    .getString(
                                                                            R.string.request_password_failed_1),
                                                            "", "");
                                                    dialog.show();
                                                }
                                                hideLoading();
                                            } else {
                                                if (activity != null && !paused) {
                                                    Dialog dialog = UIUtils.createDialogMessage(
                                                            activity,
                                                            0,
                                                            false,
                                                            false,
                                                            false,
                                                            "",
                                                            getResources()
                                                                    .getString(
                                                                            R.string.STRING_SENDING_RECOVERY_EMAIL),
                                                            "", "");

                                                    dialog.show();
                                                }
                                                hideLoading();
                                            }
                                        }

                                        // A failed API call shows request_password_failed_2 in
                                        // place of either status message.
                                        public void onFail(ApiError obj) {
                                            if (activity != null && !paused) {
                                                Dialog dialog = UIUtils
                                                        .createDialogMessage(
                                                                activity,
                                                                0,
                                                                false,
                                                                false,
                                                                false,
                                                                "",
                                                                getResources()
                                                                        .getString(
                                                                                R.string.request_password_failed_2),
                                                                "", "");

                                                dialog.show();
                                            }
                                            hideLoading();
                                        }

                                    });
                            break;
                        case CANCEL:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this with a non-null bundle only after recreation and before onResume.
        // Setting the flag here keeps onResume from building the form, and the activity shows
        // loading and finishes instead.
        if (savedInstanceState != null) {
            applicationRecoveredFromBeingKilled = true;
            showLoading();
            finish();
        }
    }

    /**
     * Does nothing for a null vendor. Otherwise it fills in the logo, the vendor name, the cart
     * total and the halal marker.
     */
    private void setHeader(Vendor vendor) {
        if (vendor != null) {
            ImageView headerImageView = (ImageView) findViewById(R.id.vendor_logo);
            TextView headerTextView = (TextView) findViewById(R.id.vendor_name);
            TextView cartTextView = (TextView) findViewById(R.id.cart_total);

            String title = vendor.getTitle();
            if (headerImageView != null) {
                String path = UIUtils.getVendorImagePath(vendor.getLogoPath());

                // Falls back to img_default when getVendorImagePath yields no path.
                if (path != null) {
                    ImageLoaderManager.getImageLoader().displayImage(path, headerImageView);
                } else
                    headerImageView.setImageResource(R.drawable.img_default);
            }
            headerTextView.setText(title);
            // The total comes from the same shared cart that supplied the vendor and is formatted
            // by Utils.formatCurrency.
            cartTextView.setText(Utils.formatCurrency(ShoppingCartManager.getSingleton().getShoppingCart().getShoppingCartData().getTotalValue()));
            
            findViewById(R.id.vendor_halal).setVisibility(vendor.hasHalal() ? View.VISIBLE : View.GONE);
        }
    }

    private void setListeners() {
        textWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when both fields hold at least one character. For
                // example, username "a" with an empty password keeps it disabled.
                buttonLogin.setEnabled(editextUsername.getText().toString().length() > 0
                        && edittextPassword.getText().toString().length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };

        clickListener = new OnClickListener() {

            public void onClick(View v) {
                // One listener serves both view types: a Button submits the login, and an EditText
                // only reveals its cursor.
                if (v instanceof Button) {

                    String email = editextUsername.getText().toString();
                    String password = edittextPassword.getText().toString();
                    // Only the result of UIUtils.encryptMD5 is sent to login; the raw password is
                    // not passed on.
                    password = UIUtils.encryptMD5(password);

                    // The form stays hidden until a callback calls hideLoading or the activity
                    // finishes.
                    showLoading();

                    ServiceManager.CustomerService().login(
                            email,
                            password,
                            new BaseApiCaller.onCompletedListerner<Customer>() {

                                public void onSuccess(final Customer obj) {
                                    GoogleAnalyticsManager.triggerEvent(
                                            CheckoutStep1LoginActivity_SG.this,
                                            getResources()
                                                    .getString(R.string.ga_login_tag),
                                            getResources().getString(R.string.ga_checkout_tag),
                                            "", 0L);
                                    
                                    AdXTrackingManager.triggerEvent(
                                            getApplicationContext(), 
                                            getResources().getString(R.string.adx_login_label), 
                                            obj.getCode());
                                    
                                    UATags.updateUserTags();
                                    // With a class name, the target is started with
                                    // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the back
                                    // stack is brought forward and the screens above it are
                                    // cleared. BUNDLE_MOVETONEXTSTEP_TAG tells the target to go
                                    // on. An unknown name is only printed.
                                    if (!className.equals("")) {
                                        try {
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    Class.forName(className));
                                            intent.putExtra(
                                                    Constants.BUNDLE_MOVETONEXTSTEP_TAG,
                                                    true);
                                            intent.setFlags(intent.getFlags()
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } catch (ClassNotFoundException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // The activity finishes whether or not a target was started,
                                    // so no hideLoading is needed on this path.
                                    finish();
                                }

                                // A failed login shows STRING_ERROR_LOGIN and then brings the form
                                // back with hideLoading.
                                public void onFail(ApiError obj) {
                                    if (activity != null && !paused) {
                                        Dialog dialog = UIUtils.createDialogMessage(activity, 0,
                                                false, false, false, "",
                                                getString(R.string.STRING_ERROR_LOGIN), "", "");
                                        dialog.show();
                                    }
                                    hideLoading();
                                }
                            });
                } else if (v instanceof EditText) {
                    ((EditText) v).setCursorVisible(true);
                    // Detaching makes revealing the cursor a one-time action until
                    // initializeScreen attaches the listener again on the next resume.
                    v.setOnClickListener(null);
                }
            }
        };
        
        registerListener = new OnClickListener() {

            public void onClick(View v) {

                // Passes both names on so that the registration flow can return to the same target
                // screen.
                Intent registerIntent = new Intent(getApplicationContext(), RegisterStep1Activity_SG.class);
                registerIntent.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, className);
                registerIntent.putExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG,
                        classSimpleName);
                startActivity(registerIntent);
            }
        };
    }

    /**
     * Calls the base showLoading directly, skipping this class's override, so the login form stays
     * visible while the password request runs.
     */
    private void showLoadingRequestPassword() {
        super.showLoading();
    }

    private Dialog showRequestPasswordDialog() {

        // Uses a translucent theme without a title bar, so the activity shows behind the dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.request_password_dialog);

        // Resizes the dialog when the keyboard opens, so the email field and buttons stay
        // reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final Button okButton = (Button) dialog.findViewById(R.id.verify_button2);
        final FoodPandaEditText emailView = (FoodPandaEditText) dialog.findViewById(R.id.email_field);
        email = "";
        // a dismiss without pressing OK (e.g. back key) must not send a request
        dialogResponse = DIALOGRESPONSE.CANCEL;

        
        emailView.setOnEditorActionListener(new OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Go, Done or Enter on the email field acts like the OK button: it stores the
                    // address and dismisses the dialog.
                    okButton.performClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edittextPassword.getWindowToken(), 0);
                    return true;
                }
                return false;
                
            }
        });

        okButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Both fields are written before dismiss() so that the dismiss listener reads the
                // typed address and OK.
                email = emailView.getText().toString();
                dialogResponse = DIALOGRESPONSE.OK;
                showLoadingRequestPassword();
                dialog.dismiss();
            }

        });

        Button cancelButton = (Button) dialog.findViewById(R.id.verify_button1);
        cancelButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // cancel() also dismisses the dialog, so the dismiss listener runs, finds CANCEL
                // and sends nothing.
                dialogResponse = DIALOGRESPONSE.CANCEL;
                dialog.cancel();

            }
        });
        return dialog;
    }
    
    @Override
    public void showLoading() {
        // Hides the login form as well, so only the loading indicator is visible.
        super.showLoading();
        wrapper.setVisibility(View.GONE);
    }
    
    @Override
    public void hideLoading() {
        // Shows the form again before the base class clears the loading indicator.
        wrapper.setVisibility(View.VISIBLE);
    	super.hideLoading();
    }

	protected String getActivityName() {
		return getString(R.string.login_checkout_screen);
	}
}
