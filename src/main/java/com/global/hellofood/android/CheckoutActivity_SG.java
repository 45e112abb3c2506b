/*
 * Runs the checkout screen: it needs a logged-in customer, loads the dynamic address form fields,
 * then the customer's addresses valid for the cart's vendor, then draws the vendor header, prices,
 * product rows and cash-on-delivery payment choices. The ShoppingCartManager cart holds the chosen
 * address, payment id, voucher code and comment, and each change asks the server to recalculate
 * the cart, using area coordinates when the location group type is POLYGONS or BOTH. Placing an
 * order runs a chain of steps: field checks, optional mobile verification, phone update, vendor
 * status, voucher recheck, new-customer lookup, then registration. After registration come
 * analytics, push tags and the thank-you screen.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SparseArrayCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.adapters.AddressAdapter;
import com.global.hellofood.android.adapters.CodListAdapter;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.global.hellofood.android.custom.activities.MasterActivity;
import com.global.hellofood.android.custom.views.FPLinearLayout;
import com.global.hellofood.android.custom.views.FoodPandaEditText;
import com.global.hellofood.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.utils.LocationHandler;
import com.global.hellofood.android.utils.LocationHandler.LocationHandlerInterface;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.SharedPreferencesData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.UIUtils.DIALOGRESPONSE;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;
import com.markupartist.android.widget.ActionBar;
import com.urbanairship.push.PushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pt.rocket.apicaller.BaseApiCaller.onCompletedListerner;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.AddressCustomer;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.Customer;
import pt.rocket.framework.objects.DynamicAddress;
import pt.rocket.framework.objects.MobileUsageInfo;
import pt.rocket.framework.objects.Payment;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartData;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;
import pt.rocket.framework.objects.TotalOrder;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

/**
 * This class represents the Checkout activity where all the input data is
 * collected and shown before sending it to the server to register the order
 * 
 */
public class CheckoutActivity_SG extends MasterActivity {

    protected static final int API_ERROR_CODE_NO_DATA = 3;

    /**
     * Dynamic address form fields, sorted once fetched. Null means they have not been fetched yet,
     * and getAvailableAddresses then fetches them before it asks for addresses; they are handed to
     * the address adapter alongside each address list.
     */
    private ArrayList<DynamicAddress> mFields;
    /**
     * Holds the addresses shown in the list. Its count is also what the place-order button checks
     * to decide whether any delivery address exists.
     */
    AddressAdapter addressesAdapter = null;
    private View voucherView = null;
    /**
     * Built once in onCreate and reused for every voucher entry; initialize replaces its dismiss
     * listener each time it runs.
     */
    private Dialog voucherDialog = null;
    /**
     * The last code the server accepted in the voucher dialog; the dismiss listener copies it into
     * the voucher label and the cart.
     */
    private String voucherDialogText = "";
    /**
     * Outcome of the mobile verification dialog. showVerifyMobileDialog resets it to null, so a
     * dialog closed any other way than its two buttons leads to no action in the dismiss listener.
     */
    private DIALOGRESPONSE dialogResponse;
    /**
     * Set to OK only after the server accepts the typed code, and to CANCEL by the cancel button;
     * the dismiss listener acts only on OK.
     */
    private DIALOGRESPONSE voucherDialogResponse;
    /**
     * Code typed into the verification dialog, sent to verifyMobile together with the customer
     * code.
     */
    private String mobileVerificationCode = "";
    LayoutInflater inflater;
    /**
     * Application context, refreshed in onResume; used for the COD list adapter and the voucher
     * toasts.
     */
    private Context context;

    // list
    private ArrayList<Payment> codPaymentMethods;

    // COD
    private ListView codList;
    /**
     * Dialog listing the COD payments; only the multi-method branch of getCodPayments wires its
     * buttons and opens it from the payment button.
     */
    private Dialog dialogCod;
    /**
     * Looked up in onResume, which runs before the address callbacks that lead into getCodPayments
     * and write the payment title into it.
     */
    private Button paymentMethodButton;
    private RelativeLayout changeForContainer;
    private Button changeForButton;
    private EditText changeForEditText;
    /**
     * Id of the chosen delivery address; 0 means none is chosen, and the voucher dialog then skips
     * its payment check and cart recalculation.
     */
    private int currentAddressId = 0;
    /**
     * Area of the chosen address, passed to areaSearch to turn it into coordinates for cart
     * calculation and order registration.
     */
    private int currentAreaId = 0;
    /**
     * Keeps the voucher dialog from being shown twice; set when it opens and cleared by its
     * dismiss listener.
     */
    private boolean pickerIsShowing = false;
    /**
     * True after a row in the COD dialog is tapped but not yet confirmed with OK; cancel uses it
     * to roll the selection back to lastValidPosition.
     */
    private boolean selected = false;
    /**
     * Index into codPaymentMethods of the last payment confirmed with OK, used as the rollback
     * target on cancel.
     */
    int lastValidPosition = 0;
    /**
     * Free-gift voucher text last drawn as a row; updateProductList clears it on each redraw.
     */
    private String voucherFreeGiftText;
    private ScrollView scroll;

    /**
     * Cash amount the customer will pay with, kept as text. "0" means no change is needed. The
     * place-order check compares it with the cart total, and it is sent as-is when the order is
     * registered.
     */
    private String changeForValue = "0";
    /**
     * Snapshot of the logged-in customer taken in onCreate; the phone fields, voucher checks and
     * analytics all read from it.
     */
    private Customer mCustomer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkout);

        useCountingForProgress = true;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null customer here means no session, so the screen leaves at once instead of building
        // anything below.
        mCustomer = ServiceManager.CustomerService().getCustomer();

        if (mCustomer == null) {
            Toast.makeText(getApplicationContext(), "Customer not logged",
                    Toast.LENGTH_LONG).show();
            Log.d("checkout", "Customer not logged");
            onBackPressed();
        } else {

            scroll = (ScrollView) findViewById(R.id.checkout_scroll);

            context = getApplicationContext();

            // Shows the change-for row with a zero amount before any payment is known;
            // getCodPayments later hides or resets it depending on the first COD method.
            setChangeFor();

            // create the voucher dialog
            voucherDialog = createVoucherDialog();

            // set the adapters
            addressesAdapter = new AddressAdapter(getApplicationContext());

            FPLinearLayout addressesList = (FPLinearLayout) findViewById(R.id.checkout_addresses_list);
            addressesList.setAdapter(addressesAdapter);

            // Every keystroke is copied into the cart's order comment, and registerOrder copies
            // the final text again before sending.
            EditText commentTextView = (EditText) findViewById(R.id.checkout_comments_text);
            String comment = ShoppingCartManager.getSingleton().getShoppingCart().getOrderComment();
            commentTextView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ShoppingCartManager.getSingleton().getShoppingCart().setOrderComment(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            // Set after the watcher is attached, so restoring the saved comment writes the same
            // text back into the cart.
            commentTextView.setText(comment);

            // Moves the push tag from started or potential to checkout, once the screen is set up.
            setUrbanAirShipCheckoutTag();

        }
    }

    /**
     * First step of the load chain when the form fields are missing: fetch them, sort them, and
     * then run getAvailableAddresses again, which now takes its address branch.
     */
    private void getAddressFields() {
        showLoading();
        // getting the fields from customer service
        ServiceManager.ConfigurationService() //
                .getDynamicFormConfig(
                        new onCompletedListerner<ArrayList<DynamicAddress>>() {

                            @Override
                            public void onSuccess(ArrayList<DynamicAddress> fields) {
                                Log.i("GOT ARRAY WITH", " SIZE = " + fields.size());
                                mFields = fields;

                                if (mFields != null) {
                                    // Orders the fields by DynamicAddress's own natural ordering
                                    // before the adapter uses them.
                                    Collections.sort(mFields);

                                    getAvailableAddresses();
                                }
                                hideLoading();
                            }

                            @Override
                            public void onFail(ApiError error) {
                                // A failed field fetch shows the timeout message only while the
                                // screen is in the foreground; the address step is not reached.
                                if (!paused) {
                                    Dialog dialogNoInternet = UIUtils.createDialogMessage(
                                            CheckoutActivity_SG.this, false, false, false, "",
                                            getResources().getString(
                                                    R.string.STRING_TIMEOUT), "", "");
                                    dialogNoInternet.show();
                                }
                                hideLoading();
                            }

                        });
    }

    /**
     * Called from onResume. With no form fields it fetches them first, and that fetch calls back
     * here. With fields it asks for the customer's addresses that the cart's vendor can serve.
     * Nothing is requested when the cart has no vendor.
     */
    private void getAvailableAddresses() {
        if (mFields == null) {
            // get address with all the data required for adress
            getAddressFields();
        } else {
            showLoading();
            final ShoppingCart shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();
            if (shoppingCart.getVendor() != null) {
                ServiceManager.CustomerService()
                        .getValidAddresses(
                                shoppingCart.getVendor(),
                                new onCompletedListerner<ArrayList<AddressCustomer>>() {

                                    @Override
                                    public void onSuccess(ArrayList<AddressCustomer> addresses) {

                                        // Set the adapter according the
                                        // received addresses
                                        updateAddressesAndGetPaymentType(addresses, shoppingCart);
                                        // Runs after the adapter, header, prices and payments are
                                        // refreshed, so the indicator covers the whole redraw.
                                        hideLoading();

                                    }

                                    @Override
                                    public void onFail(ApiError error) {
                                        // Error code 30 selects the no-addresses-for-this-vendor
                                        // message; any other failure shows the generic error text.
                                        String text = getString(R.string.STRING_ERROR_OCCURRED);
                                        if (error != null && error.getCode() == 30) {
                                            text = getString(R.string.no_addresses_vendor);
                                        }
                                        // An empty list still runs initialize and the payment
                                        // setup, so the screen is usable and the place-order check
                                        // reports the missing address.
                                        updateAddressesAndGetPaymentType(new ArrayList<AddressCustomer>(),
                                                shoppingCart);
                                        checkLoggedIn();
                                        Toast.makeText(getApplicationContext(), text, 1).show();
                                        hideLoading();
                                    }

                                });

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume because the COD adapter and voucher toasts use it.
        context = getApplicationContext();
        // get the payment layout

        paymentMethodButton = (Button) findViewById(R.id.paymentmethod_button);

        // Reloads addresses each time the screen returns, so an address added in
        // CreateAddressActivity appears and gets selected.
        getAvailableAddresses();

        String voucherCode = ShoppingCartManager.getSingleton().getShoppingCart().getVoucherCode();
        // Restores the voucher label from the cart, because the label itself is not saved across
        // screens.
        if (voucherCode != null && !voucherCode.equals("")) {
            TextView voucherTextView = (TextView) findViewById(R.id.checkout_voucher_text_view);
            voucherTextView.setText(voucherCode);
        }

    }

    /**
     * Bridges the address response to the screen. A non-empty list replaces and auto-selects
     * addresses, an empty one leaves the adapter as it was. Then the screen is initialized and the
     * COD payments are built from the vendor, or the screen leaves when the cart lost its vendor.
     */
    private void updateAddressesAndGetPaymentType(
            ArrayList<AddressCustomer> addresses,
            ShoppingCart shoppingCart) {
        if (addresses != null && addresses.size() > 0) {
            setAddresses(addresses);
        }

        initialize(shoppingCart);

        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            ArrayList<Payment> payments = shoppingCart.getVendor().getPayments();
            getCodPayments(payments);
        } else {
            onBackPressed();
        }
    }

    /**
     * Draws the screen from the cart and wires every listener. It is run again after a voucher is
     * accepted; setOnClickListener replaces, so listeners do not pile up. It does nothing without
     * both a vendor and a customer.
     */
    private void initialize(final ShoppingCart shoppingCart) {
        Vendor vendor = shoppingCart.getVendor();
        if ((vendor == null) || (mCustomer == null)) {
            return;
        }
        setHeader(shoppingCart.getVendor());

        // Set the price into the checkout - including a link to add more items
        setPriceData(shoppingCart.getShoppingCartData());

        updateProductList(shoppingCart);

        FPLinearLayout addressesList = (FPLinearLayout) findViewById(R.id.checkout_addresses_list);
        // Tapping an address makes it the cart's address, moves the highlight, stores its id and
        // area for later coordinate lookups, and asks the server to recalculate the cart for it.
        addressesList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShoppingCart cart = ShoppingCartManager.getSingleton().getShoppingCart();
                AddressCustomer address = addressesAdapter.getItem(position);
                cart.setAddressId(address.getId());
                addressesAdapter.selectItem(position);
                currentAddressId = address.getId();
                currentAreaId = address.getAreaId();
                Log.i("CURRENT AREA ID", "id= " + currentAreaId + " " + currentAddressId);

                shoppingCart.setAddressId(currentAddressId);
                updateCartData(ShoppingCartManager.getSingleton().getShoppingCart());

            }
        });

        // The phone fields start from the stored profile; checkPhoneNumberAndRegisterOrder later
        // compares the field with this stored number to decide whether to update the profile.
        String phoneNumber = mCustomer.getMobileNumber();

        TextView phoneCountryCodeView = (TextView) findViewById(R.id.checkout_phone_country_code_text);
        TextView phoneNumberView = (TextView) findViewById(R.id.checkout_phone_number_text);

        phoneCountryCodeView.setText(mCustomer.getMobileCountryCode());
        phoneNumberView.setText(phoneNumber);

        voucherView = findViewById(R.id.checkout_voucher_container);
        // Vendors without voucher support hide the whole voucher row, so the voucher dialog cannot
        // be opened.
        if (!vendor.isHasVoucher()) {
            voucherView.setVisibility(View.GONE);
        } else {

            voucherView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!pickerIsShowing) {
                        pickerIsShowing = true;
                        voucherDialog.show();
                    }
                }
            });
        }

        // Acts only when the server accepted the code: the label and cart get the code and the
        // screen is drawn again. pickerIsShowing is cleared on every dismiss, cancel included, so
        // the row can be tapped again.
        voucherDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (voucherDialogResponse == DIALOGRESPONSE.OK) {
                    TextView voucherTextView = (TextView) findViewById(R.id.checkout_voucher_text_view);
                    voucherTextView.setText(voucherDialogText);
                    ShoppingCartManager.getSingleton().getShoppingCart()
                            .setVoucherCode(voucherDialogText);
                    initialize(ShoppingCartManager.getSingleton().getShoppingCart());
                }

                pickerIsShowing = false;
            }
        });

        hideLoading();

        // The button to place the order - bottom right side of the checkout
        Button continueButton = (Button) findViewById(R.id.checkout_place_order_button);
        final CheckoutActivity_SG activity = this;
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: address present,
                // country code, phone number, a COD method available, change-for amount covering
                // the total. Only then come mobile verification or the order chain.
                if (addressesAdapter.getCount() == 0) {
                    if (!paused) {
                        Toast.makeText(CheckoutActivity_SG.this, R.string.STRING_ERROR_POSTCODE,
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                final String countryCode = ((TextView) findViewById(R.id.checkout_phone_country_code_text)).getText()
                        .toString();
                if (countryCode.length() == 0) {
                    if (!paused) {
                        Toast.makeText(getApplicationContext(),
                                R.string.STRING_ERROR_MOBILE_COUNTRY_CODE_IS_MISSING,
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                final String phone = ((TextView) findViewById(R.id.checkout_phone_number_text)).getText()
                        .toString();

                if (phone.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.STRING_ERROR_MOBILE_IS_MISSING,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // No COD method means the vendor offers nothing payable on this screen, so a
                // message is shown and the order is not placed.
                if (codPaymentMethods.size() < 1) {
                    if (activity != null && !paused) {
                        Dialog dialog = UIUtils.createDialogMessage(activity, 0,
                                false, false, false, "",
                                getString(R.string.NO_COD_STRING), "", "");

                        dialog.show();

                        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
                        okButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (!changeForValue.equals("0")
                        && Double.parseDouble(changeForValue) < shoppingCart.getShoppingCartData()
                                .getTotalValue()) {
                    if (activity != null && !paused) {
                        Dialog dialog = UIUtils.createDialogMessage(activity, 0,
                                false, false, false, "",
                                getString(R.string.STRING_ERROR_CHANGE_FOR), "", "");

                        dialog.show();

                        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
                        okButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (!PersistentData.isAccountValidated()) {

                    final Dialog dialogVerifyMobile = showVerifyMobileDialog();
                    dialogVerifyMobile.show();
                    dialogVerifyMobile.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dialogResponse != null) {
                                switch (dialogResponse) {
                                case OK:
                                    dialogVerifyMobile.dismiss();
                                    ServiceManager.CustomerService().verifyMobile(//
                                            mCustomer.getCode(), //
                                            mobileVerificationCode, //
                                            new onCompletedListerner<Customer>() {

                                                @Override
                                                public void onSuccess(Customer customer) {
                                                    // Records an accepted verification in analytics
                                                    // before the order chain continues.
                                                    sendMobileVerificationAnalyticsEvent(true);

                                                    checkPhoneNumberAndRegisterOrder();
                                                }

                                                @Override
                                                public void onFail(ApiError error) {
                                                    // A rejected code shows the invalid-code message and
                                                    // stops; the customer must press place order again
                                                    // to retry.
                                                    if (activity != null && !paused) {
                                                        Dialog dialog = UIUtils.createDialogMessage(
                                                                activity,
                                                                0, false, false, false,
                                                                "",
                                                                getString(R.string.STRING_INVALID_VERIFICATION_CODE),
                                                                "", "");

                                                        dialog.show();
                                                    }
                                                    hideLoading();
                                                    checkLoggedIn();
                                                }
                                            });

                                    break;
                                case CANCEL:
                                    // Postponing verification still places the order, after an
                                    // analytics event marking it postponed.
                                    sendMobileVerificationAnalyticsEvent(false);
                                    checkPhoneNumberAndRegisterOrder();
                                default:
                                    break;
                                }
                            }

                        }
                    });
                } else {
                    checkPhoneNumberAndRegisterOrder();
                }
            }
        });

        // Opens address creation marked as coming from checkout; when the user comes back,
        // onResume reloads the address list.
        View addAddressView = findViewById(R.id.addresses_new_address_button);

        addAddressView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        CreateAddressActivity.class);
                // REORDER_TO_FRONT brings an existing CreateAddressActivity forward instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("SHOW_LOGOUT", false);
                intent.putExtra(Constants.BUNDLE_LOGIN_CHECKOUT, true);
                intent.putExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG,
                        CheckoutActivity_SG.class.getSimpleName());
                startActivity(intent);
            }
        });

        View comments = findViewById(R.id.checkout_comments_text);
        // Tapping the comment box opens the keyboard and scrolls to the bottom so the box stays in
        // view.
        comments.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                // The scroll is posted, so it runs on a later pass of the UI message loop rather
                // than inside the click.
                scroll.post(new Runnable() {

                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * Fills the vendor block; a null vendor leaves it untouched. With no logo path it falls back
     * to the default image.
     */
    private void setHeader(final Vendor vendor) {

        if (vendor != null) {
            final ImageView vendorLogoView = (ImageView) findViewById(R.id.vendor_logo);
            final TextView vendorNameView = (TextView) findViewById(R.id.vendor_name);
            final TextView vendorCuisineView = (TextView) findViewById(R.id.vendor_cuisine);
            final ImageView vendorHalalView = (ImageView) findViewById(R.id.vendor_halal);
            final String vendorTitle = vendor.getTitle();
            final String vendorCuisine = vendor.getCuisinesString();
            final Boolean vendorHasHalal = vendor.hasHalal();

            String path = UIUtils.getVendorImagePath(vendor.getLogoPath());
            if (path != null) {
                ImageLoaderManager.getImageLoader().displayImage(path, vendorLogoView);
            } else {
                vendorLogoView.setImageResource(R.drawable.img_default);
            }
            vendorNameView.setText(vendorTitle);
            vendorCuisineView.setText(vendorCuisine);
            // INVISIBLE rather than GONE keeps the halal icon's space, so the layout does not
            // shift between vendors.
            vendorHalalView.setVisibility(vendorHasHalal ? View.VISIBLE : View.INVISIBLE);

            // The ratings stars and count show only when the configuration allows reviews;
            // otherwise both are made invisible.
            boolean allowReviews = ServiceManager.ConfigurationService().getConfiguration()
                    .isAllowReviews();

            if (allowReviews) {
                float rating = vendor.getAverageRating();

                RatingBar vendorRatingView = ((RatingBar) findViewById(R.id.vendor_rating));
                vendorRatingView.setRating(rating);

                int vendorNumRatings = vendor.getNumberOfRatings();

                TextView vendorRatingTextView = (TextView) findViewById(R.id.vendor_rating_text);
                // Builds the count label as an opening parenthesis, the number, a space, the
                // ratings word from resources and a closing parenthesis.
                vendorRatingTextView.setText("(" + vendorNumRatings + " "
                        + getResources().getString(R.string.STRING_RATINGS) + ")");
            } else {
                ((RatingBar) findViewById(R.id.vendor_rating)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.vendor_rating_text)).setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Called after most server failures. When the session has no customer any more it shows a
     * timeout toast, refreshes the user push tags and closes the screen; otherwise it does
     * nothing.
     */
    private void checkLoggedIn() {
        if (ServiceManager.CustomerService().getCustomer() == null) {
            Toast.makeText(getApplicationContext(), R.string.STRING_SESSION_TIMEOUT,
                    Toast.LENGTH_LONG).show();
            UATags.updateUserTags();
            finish();
        }
    }

    /**
     * Writes the formatted total into both the top and bottom total views and the formatted
     * delivery fee into its own view.
     */
    private void setPriceData(ShoppingCartData cartData) {
        Log.d("checkout", "going to set the price");
        TextView totalTopTextView = (TextView) findViewById(R.id.checkout_total_top_text);
        TextView totalBottomTextView = (TextView) findViewById(R.id.checkout_total_bottom_text);

        TextView deliveryFeeTextView = (TextView) findViewById(R.id.checkout_delivery_fee_text);

        String total = Utils.formatCurrency(cartData.getTotalValue());
        String deliveryFee = Utils.formatCurrency(cartData.getDeliveryFee());

        totalTopTextView.setText(total);
        totalBottomTextView.setText(total);
        deliveryFeeTextView.setText(deliveryFee);

    }

    /**
     * Replaces the adapter's addresses and auto-selects the first one, copying its id and area
     * into the fields and the cart. Then it asks the server to recalculate the cart for that
     * address.
     */
    private void setAddresses(ArrayList<AddressCustomer> list) {
        addressesAdapter.update(list, mFields);
        Log.i("checkout", "setting the addresses, the number of address is " + list.size());
        if (list.size() > 0) {
            addressesAdapter.selectItem(0);
            AddressCustomer addressCustomer = list.get(0);
            currentAddressId = addressCustomer.getId();
            currentAreaId = addressCustomer.getAreaId();
            Log.i("CURRENT AREA ID", "id= " + currentAreaId + " " + currentAddressId);

            ShoppingCartManager.getSingleton().getShoppingCart()
                    .setAddressId(addressCustomer.getId());

            ShoppingCartManager.getSingleton().getShoppingCart().setAddressId(currentAddressId);
            updateCartData(ShoppingCartManager.getSingleton().getShoppingCart());
        }
    }

    /**
     * Method which set change for value
     */
    public void setChangeFor() {
        changeForContainer = (RelativeLayout) findViewById(R.id.checkout_change_for_container);
        changeForButton = (Button) findViewById(R.id.change_for_button);
        changeForContainer.setVisibility(View.VISIBLE);
        changeForButton.setText(Utils.formatCurrency(0.0));
        changeForValue = "0";
        changeForButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialogChangeFor = new Dialog(CheckoutActivity_SG.this,
                        android.R.style.Theme_Translucent_NoTitleBar);
                dialogChangeFor.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogChangeFor.setContentView(R.layout.dialog_change_for);
                dialogChangeFor.show();
                // Kept in a field so the save handler reads whatever the user typed in the dialog
                // currently shown.
                changeForEditText = (EditText) dialogChangeFor.findViewById(R.id.change_for_value);

                Button saveButton = (Button) dialogChangeFor.findViewById(R.id.save_button);
                saveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty input becomes "0". Text that does not parse, for example "abc",
                        // also falls back to "0" with a zero label. Input like "12.5" is kept as
                        // typed and shown formatted.
                        changeForValue = changeForEditText.getText().toString();
                        if (changeForValue == null || changeForValue.equals("")) {
                            changeForValue = "0";
                        }
                        try {
                            changeForButton.setText(Utils.formatCurrency(Double.parseDouble(changeForValue)));
                        } catch (NumberFormatException e) {
                            changeForValue = "0";
                            changeForButton.setText(Utils.formatCurrency(0.0));
                        }
                        // The dialog closes only after the amount and label are settled; cancel
                        // closes it and leaves the previous amount.
                        dialogChangeFor.dismiss();

                    }
                });

                Button cancelButton = (Button) dialogChangeFor.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogChangeFor.dismiss();
                    }
                });

            }
        });
    }

    @Override
    protected void setActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.STRING_CHECKOUT_TITLE));
        actionBar.setHomeLogo(R.drawable.ico_menu_inactive);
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
                return getString(R.string.home_button_description);
            }
        });
    }

    /**
     * Builds the reusable voucher dialog. OK asks the server to validate the typed code, and only
     * on acceptance records it, closes the dialog and, when an address is chosen, checks the code
     * against the current payment and recalculates.
     */
    private Dialog createVoucherDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_insert_voucher);
        // SOFT_INPUT_ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the
        // buttons stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button okButton = (Button) dialog.findViewById(R.id.dialog_voucher_ok_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_voucher_cancel_button);

        final EditText voucherEditEditText = (EditText) dialog
                .findViewById(R.id.dialog_voucher_text);
        OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String voucherCode = voucherEditEditText.getText().toString();

                // Nothing here runs on a rejected or failed validation; validateVoucherCode shows
                // the invalid-voucher toast and the dialog stays open for another try.
                validateVoucherCode(voucherCode, new Runnable() {

                    @Override
                    public void run() {
                        voucherDialogText = voucherCode;
                        voucherDialogResponse = DIALOGRESPONSE.OK;
                        dialog.dismiss();
                        Log.i("DISMISS ADD VOUCHER", " NOW ");

                        if (currentAddressId != 0) {
                            // The result is not used here, because on a mismatch isVoucherValid
                            // itself shows the message and clears the cart's voucher.
                            isVoucherValid(codPaymentMethods,
                                    ShoppingCartManager.getSingleton().getShoppingCart()
                                            .getPaymentOrderId(),
                                    ServiceManager.RegisterOrderService().getValidPaymentIds());
                            // Recalculates only when an address is loaded, since the cart
                            // calculation needs a delivery area.
                            if (addressesAdapter.getCount() > 0) {
                                updateCartData(ShoppingCartManager.getSingleton()
                                        .getShoppingCart());
                            }
                        }
                    }
                });

            }

        };
        okButton.setOnClickListener(click);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel also fires the dismiss listener, which sees CANCEL and only clears
                // pickerIsShowing.
                voucherDialogResponse = DIALOGRESPONSE.CANCEL;
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Before the order chain, makes the profile's phone match the screen. When the typed number
     * differs from the stored one, the profile is updated with the other fields unchanged and the
     * chain continues only if that update succeeds. Nothing happens without a customer.
     */
    private void checkPhoneNumberAndRegisterOrder() {
        String countryCode = ((TextView) findViewById(R.id.checkout_phone_country_code_text))
                .getText().toString();
        // The raw text of the country code view is normalized by UIUtils.parseCountryCode before
        // it is sent.
        countryCode = UIUtils.parseCountryCode(countryCode);

        String phoneNumber = ((TextView) findViewById(R.id.checkout_phone_number_text)).getText()
                .toString();

        if (mCustomer != null) {
            String mobileNumber = mCustomer.getMobileNumber();

            if (!phoneNumber.equals(mobileNumber)) {

                ServiceManager.CustomerService().updateUserData(//
                        mCustomer.getFirstName(), mCustomer.getLastName(),//
                        countryCode, phoneNumber,//
                        mCustomer.getEmail(), mCustomer.getReferenceCode(), //
                        new onCompletedListerner<Customer>() {

                            @Override
                            public void onSuccess(Customer data) {
                                checkVendorStatusAndRegisterOrder();
                            }

                            @Override
                            public void onFail(ApiError apiError) {
                                // A failed profile update shows the server's full message when
                                // there is one, else the generic error, and the order is not
                                // placed.
                                if (!paused) {
                                    String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);
                                    if (apiError != null) {
                                        errorMessage = apiError.getCompleteMessage();
                                    }

                                    Toast.makeText(getApplicationContext(), errorMessage,
                                            Toast.LENGTH_LONG).show();
                                }
                                checkLoggedIn();
                            }
                        });
            } else {
                checkVendorStatusAndRegisterOrder();
            }
        }
    }

    /**
     * Asks the server whether the cart's vendor is open. True continues to the voucher step with
     * the indicator still shown. False or a failure shows the vendor-closed message, with the
     * vendor title put into it by String.format.
     */
    private void checkVendorStatusAndRegisterOrder() {
        showLoading();

        final Vendor vendor = ShoppingCartManager.getSingleton().getShoppingCart().getVendor();
        final String vendorName = vendor.getTitle();
        ServiceManager.VendorService().getVendorStatus(vendor.getCode(),
                new onCompletedListerner<Boolean>() {

                    @Override
                    public void onSuccess(Boolean data) {

                        if (data) {
                            validatevoucherAndRegister();
                        } else {
                            String errorMessage = String.format(
                                    getResources()
                                            .getString(R.string.STRING_ERROR_FOODPANDA_CLOSED),
                                    vendorName);
                            Dialog dialog = UIUtils.createDialogMessage(CheckoutActivity_SG.this,
                                    0, false, false, false, "", errorMessage, "", "");
                            dialog.show();

                            hideLoading();
                        }
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        // Skips the message once the activity is finishing, but the indicator is
                        // hidden in either case.
                        if (!isFinishing()) {
                            String errorMessage = String.format(
                                    getResources()
                                            .getString(R.string.STRING_ERROR_FOODPANDA_CLOSED),
                                    vendorName);
                            Dialog dialog = UIUtils.createDialogMessage(CheckoutActivity_SG.this,
                                    0, false, false, false, "", errorMessage, "", "");
                            dialog.show();

                            checkLoggedIn();
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Orders without a voucher go straight to the new-customer lookup. A voucher is validated with
     * the server again and then checked against the chosen payment. On a mismatch the indicator is
     * hidden and the order stops; isVoucherValid has already shown the reason and cleared the
     * code.
     */
    private void validatevoucherAndRegister() {

        final String voucherCode = ShoppingCartManager.getSingleton().getShoppingCart()
                .getVoucherCode();
        if (voucherCode == null || voucherCode.equals("")) {
            triggerNewCustomerPurchaseEvent(mCustomer.getCode());
        } else {
            validateVoucherCode(voucherCode, new Runnable() {

                @Override
                public void run() {
                    if (isVoucherValid(codPaymentMethods,
                            ShoppingCartManager.getSingleton().getShoppingCart()
                                    .getPaymentOrderId(),
                            ServiceManager.RegisterOrderService().getValidPaymentIds())) {
                        triggerNewCustomerPurchaseEvent(mCustomer.getCode());
                    } else {
                        hideLoading();
                    }

                }
            });

        }
    }

    /**
     * Last step of the chain. It copies the comment and address id into the cart and registers the
     * order. Polygon configurations first turn the area into coordinates, others register without
     * them. On success it fires the new-customer event when newUser is true, then opens the
     * thank-you screen, sends analytics and sets push tags.
     */
    private void registerOrder(final boolean newUser, final String customerCode) {
        final ShoppingCart shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();

        TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);
        shoppingCart.setOrderComment(commentTextView.getText().toString());
        shoppingCart.setAddressId(currentAddressId);
        Log.i("currentAreaId", " " + currentAreaId);

        // Same location-type test as updateCartData, so the cart is priced and registered the same
        // way.
        if (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType()
                .equals("POLYGONS")
                || ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType()
                        .equals("BOTH")) {

            showLoading();

            final CheckoutActivity_SG activity = this;
            ServiceManager.AreaService().areaSearch(false, "", -1, currentAreaId,
                    new onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

                        @Override
                        public void onSuccess(SparseArrayCompat<ArrayList<Area>> data) {
                            // An empty area result shows the generic error and stops without
                            // registering.
                            if (data == null || data.size() == 0) {
                                if (activity != null && !paused) {
                                    Dialog dialog = UIUtils.createDialogMessage(activity, 0,
                                            false, false, false, "",
                                            getString(R.string.STRING_ERROR_OCCURRED), "", "");
                                    dialog.show();
                                }
                                hideLoading();
                                return;
                            }
                            if (data != null) {
                                if (data.size() > 0) {
                                    // Only the first area under the first key is used.
                                    int areaKey = data.keyAt(0);

                                    // The first area under the first key supplies the latitude and
                                    // longitude sent with the order.
                                    final Area area = data.get(areaKey).get(0);
                                    ServiceManager
                                            .RegisterOrderService()
                                            .simpleRegisterOrder(
                                                    shoppingCart,
                                                    area.getLatitude(),
                                                    area.getLongitude(),
                                                    changeForValue,
                                                    new onCompletedListerner<TotalOrder>() {

                                                        @Override
                                                        public void onSuccess(TotalOrder data) {

                                                            Log.d("register_order", "sucess");

                                                            // newUser comes from
                                                            // triggerNewCustomerPurchaseEvent: registered on
                                                            // mobile and never ordered.
                                                            if (newUser) {
                                                                AdXTrackingManager
                                                                        .triggerNewCustomerEvent(
                                                                                getApplicationContext(),
                                                                                customerCode);
                                                            }

                                                            Intent checkoutThankActivity = new Intent(
                                                                    getApplicationContext(),
                                                                    CheckoutThankYouActivity.class);
                                                            startActivity(checkoutThankActivity);

                                                            // Triggers analytics
                                                            // transaction event
                                                            String successOrderId = data
                                                                    .getOrderId();
                                                            // successOrderId is the server's id for the order,
                                                            // used as the transaction id for both analytics
                                                            // calls.
                                                            triggerTransactionEvent(shoppingCart,
                                                                    data, successOrderId);

                                                            hideLoading();

                                                            setUrbanAirShipPuchaseTag(shoppingCart);

                                                        }

                                                        @Override
                                                        public void onFail(ApiError apiError) {
                                                            String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);
                                                            if (apiError != null) {
                                                                errorMessage = apiError
                                                                        .getCompleteMessage();
                                                            }
                                                            if (activity != null && !paused) {
                                                                Dialog dialog = UIUtils.createDialogMessage(
                                                                        activity, 0, false,
                                                                        false, false, "",
                                                                        errorMessage, "", "");
                                                                // With the message shown, the indicator stays until
                                                                // the user closes it; when no message is shown it is
                                                                // hidden at once.
                                                                dialog.setOnDismissListener(new OnDismissListener() {

                                                                    @Override
                                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                                        hideLoading();
                                                                    }
                                                                });
                                                                dialog.show();

                                                            } else {
                                                                hideLoading();
                                                            }
                                                            checkLoggedIn();
                                                        }
                                                    });

                                    hideLoading();
                                }
                            }
                        }

                        @Override
                        public void onFail(ApiError error) {
                            String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);
                            if (error != null) {
                                errorMessage = error.getCompleteMessage();
                            }
                            if (activity != null && !paused) {
                                Dialog dialog = UIUtils.createDialogMessage(activity, 0,
                                        false, false, false, "", errorMessage, "", "");

                                dialog.show();

                            }
                            hideLoading();
                            checkLoggedIn();
                        }
                    });

        } else {
            // Non-polygon configurations register the order with only the cart and the change-for
            // amount.
            showLoading();

            final CheckoutActivity_SG activity = this;
            ServiceManager
                    .RegisterOrderService()
                    .simpleRegisterOrder(
                            shoppingCart,
                            changeForValue,
                            new onCompletedListerner<TotalOrder>() {

                                @Override
                                public void onSuccess(TotalOrder data) {

                                    Log.d("register_order", "sucess");

                                    if (newUser) {
                                        AdXTrackingManager.triggerNewCustomerEvent(
                                                getApplicationContext(), customerCode);
                                    }

                                    Intent checkoutThankActivity = new Intent(
                                            getApplicationContext(),
                                            CheckoutThankYouActivity.class);
                                    startActivity(checkoutThankActivity);

                                    // Triggers analytics transaction event
                                    String successOrderId = data.getOrderId();
                                    triggerTransactionEvent(shoppingCart, data, successOrderId);

                                    hideLoading();

                                    setUrbanAirShipPuchaseTag(shoppingCart);

                                }

                                @Override
                                public void onFail(ApiError apiError) {
                                    String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);
                                    if (apiError != null) {
                                        errorMessage = apiError.getCompleteMessage();
                                    }
                                    if (activity != null && !paused) {
                                        Dialog dialog = UIUtils.createDialogMessage(activity,
                                                0, false, false, false, "", errorMessage,
                                                "", "");

                                        dialog.show();
                                    }
                                    hideLoading();
                                    checkLoggedIn();

                                }
                            });
        }

    }

    /**
     * Builds a new verification dialog on each place-order attempt. Code and response are reset
     * first, so a result from an earlier attempt is never reused. Without a customer the returned
     * dialog has no content.
     */
    private Dialog showVerifyMobileDialog() {
        Dialog dialog = new Dialog(CheckoutActivity_SG.this,
                android.R.style.Theme_Translucent_NoTitleBar);

        if (mCustomer != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobileverify_dialog);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            Button okButton = (Button) dialog.findViewById(R.id.verify_button2);
            FoodPandaTextView username = (FoodPandaTextView) dialog
                    .findViewById(R.id.validateaccount_msg1);
            // Appends the customer's first name and an exclamation mark to the greeting text that
            // the layout already holds.
            username.setText(username.getText() + " " + mCustomer.getFirstName() + "!");

            final FoodPandaEditText codeView = (FoodPandaEditText) dialog
                    .findViewById(R.id.validateaccount_code);

            mobileVerificationCode = "";
            dialogResponse = null;
            OnClickListener click = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mobileVerificationCode = codeView.getText().toString();
                    dialogResponse = DIALOGRESPONSE.OK;
                    dialog.dismiss();
                }
            };
            okButton.setOnClickListener(click);

            Button cancelButton = (Button) dialog.findViewById(R.id.verify_button1);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogResponse = DIALOGRESPONSE.CANCEL;
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }

    /**
     * Rebuilds the COD list from the vendor's payments. For example [cod, online, cod] keeps two
     * entries. Two or more fill a selection dialog, default to the first and open it from the
     * payment button. Exactly one is set directly with no dialog. None leaves the payment
     * untouched.
     */
    private void getCodPayments(ArrayList<Payment> paymentList) {
        codPaymentMethods = new ArrayList<Payment>();
        // Checking all available payments
        if (paymentList != null && !paymentList.isEmpty()) {
            int maxLoop = paymentList.size();
            for (int i = 0; i < maxLoop; i++) {
                if (paymentList.get(i).getCode().equals("cod")) {
                    codPaymentMethods.add(paymentList.get(i));
                }
            }
            if (codPaymentMethods.size() >= 1) {

                dialogCod = new Dialog(CheckoutActivity_SG.this,
                        android.R.style.Theme_Translucent_NoTitleBar);
                dialogCod.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogCod.setContentView(R.layout.dialog_cod);
                codList = (ListView) dialogCod.findViewById(R.id.cod_list);

                final CodListAdapter adapter = new CodListAdapter(context, codPaymentMethods);
                codList.setAdapter(adapter);
                // Counts the rows the list gets from its adapter, which equals the number of COD
                // methods kept.
                int count = codList.getCount();
                if (count > 1) {
                    // The first method is the default choice until the user confirms another one
                    // in the dialog.
                    paymentMethodButton.setText("" + codPaymentMethods.get(0).getTitle());

                    setPaymentType(codPaymentMethods.get(0));

                    // select the first
                    adapter.setSelection(0);
                    adapter.notifyDataSetChanged();

                    // A tap moves the highlight and shows or hides the change-for row at once, but
                    // the cart payment changes only when OK is pressed.
                    codList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

                            Payment details = codPaymentMethods.get(position);
                            if (details.getChangeFor()) {
                                changeForContainer.setVisibility(View.VISIBLE);
                            } else {
                                changeForContainer.setVisibility(View.GONE);
                            }
                            if (!selected) {
                                adapter.setSelection(position);
                                adapter.notifyDataSetChanged();
                                selected = true;
                            } else {

                                adapter.setSelection(position);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });

                    Button okButton = (Button) dialogCod.findViewById(R.id.ok_button);
                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Confirms the highlighted method. It sets the label and cart payment,
                            // records the rollback index, resets or hides change-for, copies a
                            // shown voucher label into the cart, checks the voucher against the
                            // new payment id, and then recalculates. That recalculation always
                            // uses the area-coordinate path.
                            paymentMethodButton.setText(""
                                    + codPaymentMethods.get(adapter.getCurrentSelectionPosition())
                                            .getTitle());

                            setPaymentType(codPaymentMethods
                                    .get(adapter.getCurrentSelectionPosition()));
                            lastValidPosition = adapter.getCurrentSelectionPosition();

                            selected = false;

                            if (codPaymentMethods.get(adapter.getCurrentSelectionPosition())
                                    .getChangeFor()) {
                                setChangeFor();
                            } else if (changeForContainer != null) {
                                changeForContainer.setVisibility(View.GONE);
                            }
                            dialogCod.dismiss();

                            final TextView voucherTextView = (TextView) findViewById(R.id.checkout_voucher_text_view);
                            if (voucherView.getVisibility() == View.VISIBLE
                                    && !voucherTextView.getText().toString().equals("")) {
                                ShoppingCartManager.getSingleton().getShoppingCart()
                                        .setVoucherCode(voucherTextView.getText().toString());
                            }

                            isVoucherValid(
                                    codPaymentMethods,
                                    codPaymentMethods.get(adapter.getCurrentSelectionPosition())
                                            .getId(),
                                    ServiceManager.RegisterOrderService().getValidPaymentIds());

                            getCoordenatesAndCalculateCart(ShoppingCartManager.getSingleton()
                                    .getShoppingCart());

                        }
                    });

                    Button cancelButton = (Button) dialogCod.findViewById(R.id.cancel_button);
                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Only an unconfirmed tap needs undoing: the label, cart payment and
                            // highlight go back to the last confirmed method.
                            if (selected) {

                                paymentMethodButton.setText(""
                                        + codPaymentMethods.get(lastValidPosition).getTitle());

                                setPaymentType(codPaymentMethods.get(lastValidPosition));
                                adapter.setSelection(lastValidPosition);
                                adapter.notifyDataSetChanged();
                                selected = false;
                            }
                            dialogCod.dismiss();
                        }

                    });

                    paymentMethodButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.i("DIALOG", " " + dialogCod);
                            dialogCod.show();
                        }
                    });
                } else if (count == 1) {

                    paymentMethodButton.setText("" + codPaymentMethods.get(0).getTitle());

                    setPaymentType(codPaymentMethods.get(0));
                }
                // After a rebuild the first method's change-for flag decides whether the
                // change-for row is reset and shown or hidden.
                if (codPaymentMethods.get(0).getChangeFor()) {
                    setChangeFor();
                } else if (changeForContainer != null) {
                    changeForContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes the payment's id and title into the cart; isVoucherValid later compares that id with
     * the voucher's allowed payment ids.
     */
    private void setPaymentType(Payment payment) {
        ShoppingCartManager.getSingleton().getShoppingCart().setPaymentOrderId(payment.getId());
        ShoppingCartManager.getSingleton().getShoppingCart()
                .setPaymentOrderTitle(payment.getTitle());
    }

    /**
     * Triggers the event of a transaction via Google Analytics
     * 
     * @param shoppingCart
     * @param totalOrder
     */
    private void triggerTransactionEvent(ShoppingCart shoppingCart, TotalOrder totalOrder,
            String successOrderId) {
        // Triggers analytics transaction event
        double revenue = Double.parseDouble(totalOrder.getOrderTotal());
        // The order's gross profit is passed in the tax slot and the vendor's delivery fee in the
        // shipping slot of the analytics transaction.
        double tax = totalOrder.getGrossProfit();
        double shipping = shoppingCart.getVendor().getDeliveryFee();
        String vendor = shoppingCart.getVendor().getTitle();
        GoogleAnalyticsManager.addTransaction(this, successOrderId, revenue, tax, shipping, vendor,
                shoppingCart.getProductsList());

        String userId = mCustomer.getCode();
        // The same order id and revenue, with the customer code as user id, also go to the
        // install-tracking transaction event.
        AdXTrackingManager.triggerTransactionEvent(getApplicationContext(), successOrderId, userId,
                revenue);

    }

    /**
     * Add the products currently selected to the screen
     * 
     * @param shoppingCart the cart whose products are added
     */
    private void updateProductList(ShoppingCart shoppingCart) {
        // Rebuilds the item list from scratch: one row per product, then a free-gift row when the
        // cart discount has type text_freegift, then a row for a free_gift voucher with non-empty
        // text.
        ArrayList<ShoppingCartProduct> list = shoppingCart.getProductsList();
        LinearLayout checkoutListLayout = (LinearLayout) findViewById(R.id.checkout_item_container);
        checkoutListLayout.removeAllViews();
        voucherFreeGiftText = null;

        int size = list.size();
        for (int i = 0; i < size; i++) {
            // The index and size let each row hide its separator when it is the last product.
            View view = generateProductView(i, size, list.get(i));
            checkoutListLayout.addView(view);
        }

        ShoppingCartDiscount discount = shoppingCart.getShoppingCartData().getDiscount();

        if (shoppingCart.getShoppingCartData().isHasDiscount()
                && discount.getType().equals("text_freegift")) {

            checkoutListLayout.addView(generateFreeGiftView(discount.getDiscountTitle()));
        }

        ShoppingCartData shoppingCartData = shoppingCart.getShoppingCartData();
        // The remembered free-gift text is cleared above along with the rows, so the free-gift
        // voucher row is added again on each redraw.
        if (shoppingCartData.getVoucherType().equals("free_gift")
                && !shoppingCartData.getVoucherText().equals("")
                && !shoppingCartData.getVoucherText().equals(voucherFreeGiftText)) {
            voucherFreeGiftText = shoppingCartData.getVoucherText();
            if (voucherFreeGiftText != null && !voucherFreeGiftText.equals("")) {
                checkoutListLayout.addView(generateFreeGiftView(voucherFreeGiftText));
            }
        }

    }

    /**
     * Inflates one product row. The title joins product and variation names: "Pizza" with "Large"
     * gives "Pizza (Large)", and an empty variation gives "Pizza". Half-and-half products get a
     * left and right options label, others one combined label. The price is the variation price
     * and the quantity goes in the count view.
     */
    private View generateProductView(int index, int size, ShoppingCartProduct product) {
        View view = inflater.inflate(R.layout.adapter_checkout_item, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.shopping_cart_item_title);
        TextView priceTextView = (TextView) view.findViewById(R.id.shopping_cart_item_price);
        TextView spinnerView = (TextView) view.findViewById(R.id.shopping_cart_item_spinner);

        LinearLayout titleContainer = (LinearLayout) view
                .findViewById((R.id.shopping_cart_item_title_container));

        int count = product.getQuantity();

        String toppingContent = "";
        String choiceContent = "";
        boolean toppingSet = false;
        boolean choiceSet = false;
        String firstHalfToppingContent = "";
        String secondHalfToppingContent = "";
        boolean firstHalfToppingsSet = false;
        boolean firstHalfChoicesSet = false;
        boolean secondHalfToppingsSet = false;
        boolean secondHalfChoicesSet = false;

        String productTitle = product.getProductName();
        String productVariationTitle = product.getProductVariationName();

        String formattedTotal = Utils.formatCurrency(product.getProductVariationPrice());
        String variationTitle;

        // An empty variation name uses the product name alone; an empty product name uses the
        // variation name alone.
        if (productVariationTitle.equals("")) {
            variationTitle = productTitle;
        } else if (productTitle.equals("")) {
            variationTitle = productVariationTitle;
        } else {
            variationTitle = productTitle + " (" + productVariationTitle + ")";
        }

        // LEFT AND RIGHT
        Log.i("SECOND HALF IS ACTIVE", " -----------  " + product.getHalfActive());
        // For a half-and-half product each side lists its toppings and then its choices, all
        // joined with ", ". Left toppings [Ham, Olives] and choices [Thin] give "Ham, Olives,
        // Thin".
        if (product.getHalfActive()) {
            if (product.getFirstHalfToppings() != null) {
                Log.i("LEFT SIDE", "HERE ");

                ArrayList<SimpleProduct> firsthalfToppingsE = product.getFirstHalfToppings();
                if (firsthalfToppingsE.size() > 0) {
                    firstHalfToppingsSet = true;
                } else {
                    firstHalfToppingsSet = false;
                }
                Log.i("firsthalfToppingsE", "SIZE " + firsthalfToppingsE.size());

                if (firstHalfToppingsSet) {
                    int toppingsLength = firsthalfToppingsE.size();
                    StringBuilder firstHalfSBuilder = new StringBuilder();
                    // Each title after the first is preceded by ", ", so the list has no leading
                    // or trailing separator.
                    for (int j = 0; j < toppingsLength; j++) {
                        if (j == 0) {
                            firstHalfSBuilder.append(firsthalfToppingsE.get(j).getTitle());
                        } else {
                            firstHalfSBuilder.append(", ");
                            firstHalfSBuilder.append(firsthalfToppingsE.get(j).getTitle());
                        }
                    }
                    firstHalfToppingContent = firstHalfSBuilder.toString();

                    Log.i("LEFT SIDE CONTENT", " = " + firstHalfToppingContent);

                }
            }
            if (product.getFirstHalfChoices() != null) {

                ArrayList<SimpleProduct> firsthalfChoicesE = product.getFirstHalfChoices();
                if (firsthalfChoicesE.size() > 0) {
                    firstHalfChoicesSet = true;
                } else {
                    firstHalfChoicesSet = false;
                }
                Log.i("firsthalfChoices", "SIZE " + firsthalfChoicesE.size());

                if (firstHalfChoicesSet) {
                    int choicesLength = firsthalfChoicesE.size();
                    StringBuilder firstHalfSBuilder = new StringBuilder();
                    for (int j = 0; j < choicesLength; j++) {
                        if (j == 0) {
                            firstHalfSBuilder.append(firsthalfChoicesE.get(j).getTitle());
                        } else {
                            firstHalfSBuilder.append(", ");
                            firstHalfSBuilder.append(firsthalfChoicesE.get(j).getTitle());
                        }
                    }

                    // Choices are added after any toppings, with a ", " only when toppings were
                    // already written.
                    if (firstHalfToppingContent.equals("")) {
                        firstHalfToppingContent += firstHalfSBuilder.toString();
                    } else {

                        firstHalfToppingContent += ", " + firstHalfSBuilder.toString();
                    }
                }
            }

            if (product.getSecondHalfToppings() != null) {

                Log.i("RIGHT SIDE", "HERE ");

                ArrayList<SimpleProduct> secondhalfToppings = product.getSecondHalfToppings();
                if (secondhalfToppings.size() > 0) {
                    secondHalfToppingsSet = true;
                }

                Log.i("RIGHT SIDE", "SIZE " + secondhalfToppings.size());

                if (secondHalfToppingsSet) {

                    int toppingsLength = secondhalfToppings.size();
                    StringBuilder firstHalfSBuilder = new StringBuilder();
                    for (int j = 0; j < toppingsLength; j++) {
                        if (j == 0) {
                            firstHalfSBuilder.append(secondhalfToppings.get(j).getTitle());
                        } else {
                            firstHalfSBuilder.append(", ");
                            firstHalfSBuilder.append(secondhalfToppings.get(j).getTitle());
                        }
                    }
                    secondHalfToppingContent = firstHalfSBuilder.toString();

                    Log.i("RIGHT SIDE CONTENT", " = " + secondHalfToppingContent);

                }

            }
            if (product.getSecondHalfChoices() != null) {

                ArrayList<SimpleProduct> secondhalfChoicesE = product.getSecondHalfChoices();
                if (secondhalfChoicesE.size() > 0) {
                    secondHalfChoicesSet = true;
                }

                if (secondHalfChoicesSet) {

                    int choicesLength = secondhalfChoicesE.size();
                    StringBuilder firstHalfSBuilder = new StringBuilder();
                    for (int j = 0; j < choicesLength; j++) {
                        if (j == 0) {
                            firstHalfSBuilder.append(secondhalfChoicesE.get(j).getTitle());
                        } else {
                            firstHalfSBuilder.append(", ");
                            firstHalfSBuilder.append(secondhalfChoicesE.get(j).getTitle());
                        }
                    }

                    if (secondHalfToppingContent.equals("")) {
                        secondHalfToppingContent += firstHalfSBuilder.toString();
                    } else {

                        secondHalfToppingContent += ", " + firstHalfSBuilder.toString();
                    }
                }

            }

            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text
                                                          // bold

            if (firstHalfToppingsSet || firstHalfChoicesSet) {

                TextView firstHalfOptionsLabelView = (TextView) inflater.inflate(
                        R.layout.adaptere_checkout_option_label, null);
                firstHalfOptionsLabelView.setText(getResources().getString(R.string.STRING_LEFT_HALF)
                        + " : " + firstHalfToppingContent);

                Spannable str = (Spannable) firstHalfOptionsLabelView.getText();

                // Bolds just the localized side prefix: the span runs from 0 to the prefix's
                // length, leaving " : " and the options in normal weight.
                str.setSpan(
                        bss,
                        0,
                        getResources().getString(R.string.STRING_LEFT_HALF)
                                .length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                titleContainer.addView(firstHalfOptionsLabelView);
            }

            if (secondHalfToppingsSet || secondHalfChoicesSet) {

                TextView secondHalfOptionsLabelView = (TextView) inflater.inflate(
                        R.layout.adaptere_checkout_option_label, null);
                secondHalfOptionsLabelView.setText(getResources().getString(
                        R.string.STRING_RIGHT_HALF)
                        + " : "
                        + secondHalfToppingContent);

                Spannable str = (Spannable) secondHalfOptionsLabelView.getText();
                str.setSpan(
                        bss,
                        0,
                        getResources().getString(R.string.STRING_RIGHT_HALF)
                                .length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                titleContainer.addView(secondHalfOptionsLabelView);
            }
        }

        // NORMAL TOPPINGS AND OPTIONS
        else {
            // For ordinary products the first-half flags serve as the plain topping and choice
            // flags.
            if (product.getToppings() != null) {

                ArrayList<SimpleProduct> toppings = product.getToppings();

                if (toppings.size() > 0) {
                    firstHalfToppingsSet = true;
                }

                if (firstHalfToppingsSet) {

                    int toppingsLength = toppings.size();
                    StringBuilder toppingSBuilder = new StringBuilder();
                    for (int j = 0; j < toppingsLength; j++) {
                        if (j == 0) {
                            toppingSBuilder.append(toppings.get(j).getTitle());
                        } else {
                            toppingSBuilder.append(", ");
                            toppingSBuilder.append(toppings.get(j).getTitle());
                        }
                    }
                    toppingContent = toppingSBuilder.toString();
                }

            }

            if (product.getChoices() != null) {

                ArrayList<SimpleProduct> choices = product.getChoices();
                if (choices.size() > 0) {
                    firstHalfChoicesSet = true;
                }

                if (firstHalfChoicesSet) {

                    // create a list of string containing all the choice titles
                    int choicesLength = choices.size();
                    StringBuilder choiceSBuilder = new StringBuilder();
                    for (int j = 0; j < choicesLength; j++) {
                        if (j == 0) {
                            choiceSBuilder.append(choices.get(j).getTitle());
                        } else {
                            choiceSBuilder.append(", ");
                            choiceSBuilder.append(choices.get(j).getTitle());
                        }
                    }

                    choiceContent = choiceSBuilder.toString();
                }
            }

            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text
                                                          // bold

            TextView optionsLabelView = (TextView) inflater.inflate(
                    R.layout.adaptere_checkout_option_label, null);

            // Combines the two lists after the prefix: toppings only, choices only, or "toppings,
            // choices" when both are present.
            if (choiceContent.equals("")) {
                optionsLabelView.setText(getResources().getString(
                        R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
                        + ": "
                        + toppingContent);

            } else if (toppingContent.equals("")) {

                optionsLabelView.setText(getResources().getString(
                        R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
                        + ": "
                        + choiceContent);
            } else {

                optionsLabelView.setText(getResources().getString(
                        R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
                        + ": " + toppingContent + ", " + choiceContent);

            }

            Spannable str = (Spannable) optionsLabelView.getText();
            str.setSpan(
                    bss,
                    0,
                    getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
                            .length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Log.i("TOPPING CONTENT", "-" + toppingContent + "-");

            // Added only when the product has any topping or choice; otherwise the label is built
            // but not shown.
            if (!toppingContent.equals("") || !choiceContent.equals("")) {
                titleContainer.addView(optionsLabelView);
            }

        }

        titleTextView.setText(variationTitle);
        priceTextView.setText(formattedTotal);

        // Hide the separator if this is the last element
        if (index == (size - 1)) {
            view.findViewById(R.id.shopping_cart_item_separator).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.shopping_cart_item_separator).setVisibility(View.VISIBLE);
        }

        // OPTIONS - TOPPING AND CHOICE

        TextView optionsLabelView = (TextView) inflater.inflate(
                R.layout.adaptere_checkout_option_label, null);

        StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        if (toppingSet) {

            optionsLabelView.setText(getResources().getString(R.string.STRING_TOPPINGS_TITLE) + " "
                    + toppingContent);

            Spannable str = (Spannable) optionsLabelView.getText();
            str.setSpan(bss, 0, getResources().getString(R.string.STRING_TOPPINGS_TITLE)
                    .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            titleContainer.addView(optionsLabelView);
        }

        if (choiceSet) {
            TextView choicesLabelView = (TextView) inflater.inflate(
                    R.layout.adaptere_checkout_option_label, null);
            choicesLabelView.setText(getResources().getString(
                    R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
                    + " "
                    + choiceContent);

            Spannable str = (Spannable) choicesLabelView.getText();
            str.setSpan(
                    bss,
                    0,
                    getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX)
                            .length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            titleContainer.addView(choicesLabelView);
        }

        // Resource 0 clears the count view's background, leaving only the quantity text.
        spinnerView.setBackgroundResource(0);
        spinnerView.setText(count + "");

        return view;
    }

    /**
     * Inflates the free-gift row with the given title; updateProductList uses it for both discount
     * and voucher gifts.
     */
    private View generateFreeGiftView(String freeGiftTitle) {
        View view = inflater.inflate(R.layout.component_free_gift, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.free_gift_item_title);

        titleTextView.setText(freeGiftTitle);

        return view;
    }

    @Override
    protected String getActivityName() {
        return getString(R.string.checkout_screen);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not just close the screen: it restarts the shopping cart screen with
        // CLEAR_TOP, which removes activities above an existing cart screen. Returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent shoppingCartActivity = new Intent(getApplicationContext(),
                    ShoppingCartActivity_SG.class);
            shoppingCartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(shoppingCartActivity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a mobile verification event with accepted or postponed as the action and value 0; all
     * texts come from resources.
     */
    private void sendMobileVerificationAnalyticsEvent(boolean accepted) {
        String category = getResources().getString(R.string.ga_mobile_verification);
        String action = getResources().getString(
                (accepted) ? R.string.ga_accepted : R.string.ga_postponed);
        String label = getResources().getString(R.string.ga_profile_tag);

        GoogleAnalyticsManager.triggerEvent(this, category, action, label, 0L);
    }

    /**
     * Decides whether this is a new customer's first purchase before registering. With
     * registration true and ordered false, newCustomer is true, and any other mix gives false.
     * Without a session, or if the lookup fails, no order is registered and the session check
     * runs.
     */
    private void triggerNewCustomerPurchaseEvent(final String customerCode) {
        if (ServiceManager.CustomerService().getCustomer() != null) {
            showLoading();
            ServiceManager.CustomerService().getMobileUsageInfo(
                    new onCompletedListerner<MobileUsageInfo>() {
                        @Override
                        public void onSuccess(MobileUsageInfo data) {
                            Log.d("checkout", "Has registered? " + data.getRegistration()
                                    + ", has ordered " + data.getOrdered());
                            boolean newCustomer = data.getRegistration() && !data.getOrdered();
                            hideLoading();
                            registerOrder(newCustomer, customerCode);
                        }

                        @Override
                        public void onFail(ApiError error) {
                            Log.e("checkout", "error getting the user mobile info");
                            checkLoggedIn();
                            hideLoading();
                        }
                    });
        } else {
            checkLoggedIn();
        }
    }

    /**
     * Replaces the started or potential status tag with checkout. Set.remove reports whether each
     * tag was present, so a tag set like {started, other} becomes {other, checkout}, and one
     * holding neither is written back unchanged.
     */
    private void setUrbanAirShipCheckoutTag() {
        final String INITIAL = "user_status=started";
        final String POTENTIAL = "user_status=potential";
        final String CHECKOUT = "user_status=checkout";
        Set<String> tags = PushManager.shared().getTags();
        boolean hasInitial = tags.remove(INITIAL);
        boolean hasPotential = tags.remove(POTENTIAL);

        if (hasInitial || hasPotential) {
            tags.add(CHECKOUT);
            PushManager.shared().setTags(tags);
        }
    }

    /**
     * After a successful order it increases the stored order counters, overall and for this
     * vendor, and sends purchase tags keyed by their prefixes. It then drops the abandoned_cart
     * tag when present and starts a location lookup that later records where the order was placed.
     */
    private void setUrbanAirShipPuchaseTag(ShoppingCart shoppingCart) {
        Vendor vendor = shoppingCart.getVendor();
        String key = "number_orders=";
        SharedPreferencesData.increaseValueForKey(key);
        String orderVendorKey = String.format("orders_vendor_%s=", vendor.getCode());
        SharedPreferencesData.increaseValueForKey(orderVendorKey);
        Map<String, String> tags = new ArrayMap<String, String>();
        tags.put("user_order=", "user_order=" + "Y");
        tags.put("user_status=", "user_status=" + "customer");

        Date date = Calendar.getInstance().getTime();

        // Locale.ENGLISH keeps the date and hour tags in ASCII digits whatever the device locale;
        // the patterns are day/month/year and 24-hour time.
        SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat currentHour = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String lastSuccDateTag = "last_succesful_date=" + currentDate.format(date);
        tags.put("last_succesful_date=", lastSuccDateTag);

        String lastSuccHourTag = "last_succesful_hour=" + currentHour.format(date);
        tags.put("last_succesful_hour=", lastSuccHourTag);

        // Read back after the increase, so the number_orders tag already counts the order just
        // placed.
        int ordersCount = SharedPreferencesData.getIntValueForKey(key);

        String numberOrdersTag = "number_orders=" + String.valueOf(ordersCount);
        tags.put("number_orders=", numberOrdersTag);

        tags.put("last_successful_vendor=",
                "last_successful_vendor=" + vendor.getCode());
        // The key includes the vendor code, so each vendor ordered from keeps its own tag in the
        // map.
        tags.put("vendor_order=" + vendor.getCode(),
                "vendor_order=" + vendor.getCode());
        tags.put(orderVendorKey, String.valueOf(SharedPreferencesData.getIntValueForKey(orderVendorKey)));

        UATags.updateUATags(tags);

        Set<String> tagsRemove = PushManager.shared().getTags();
        // Only writes the tags back when abandoned_cart was actually present.
        boolean hasAbandonedCart = tagsRemove.remove("abandoned_cart");

        if (hasAbandonedCart) {
            PushManager.shared().setTags(tagsRemove);
        }
        LocationHandler locationHandler = new LocationHandler(getApplicationContext(),
                mLocationListener);
        // The handler is connected before a location is requested; mLocationListener receives the
        // result and stops the handler.
        locationHandler.connect();
        locationHandler.getLocation();
    }

    /**
     * Asks the server to recalculate the cart. POLYGONS or BOTH configurations delegate to the
     * area-coordinate path. Others send the cart alone, and on success redraw both product rows
     * and prices. Nothing happens for a null cart.
     */
    private void updateCartData(final ShoppingCart shoppingCart) {

        if (shoppingCart != null) {
            if (ServiceManager.ConfigurationService().getConfiguration().getLocationGroupType()
                    .equals("POLYGONS")
                    || ServiceManager.ConfigurationService().getConfiguration()
                            .getLocationGroupType().equals("BOTH")) {
                // new approach with areas and coordenates

                getCoordenatesAndCalculateCart(shoppingCart);

            } else {
                // old approach without areas
                showLoading();
                ServiceManager.RegisterOrderService().calculateCart(//
                        shoppingCart, //
                        new onCompletedListerner<ShoppingCartData>() {

                            @Override
                            public void onSuccess(ShoppingCartData cartData) {
                                updateProductList(shoppingCart);
                                setPriceData(cartData);
                                hideLoading();
                            }

                            @Override
                            public void onFail(ApiError apiError) {

                                // Error code 4 shows the server's own message and closes the
                                // screen. A cart with no products opens the empty-cart screen. Any
                                // other failure returns to the home screen on its restaurants list
                                // page.
                                if (apiError != null && apiError.getCode() == 4) {
                                    if (CheckoutActivity_SG.this != null && !paused) {
                                        Dialog dialog = UIUtils.createDialogMessage(
                                                CheckoutActivity_SG.this, false, true, false, "",
                                                apiError.getCompleteMessage(),
                                                getResources().getString(R.string.STRING_OK), "");
                                        dialog.show();
                                    }
                                    finish();
                                } else if (shoppingCart.getTotalQuantityOfProducts() == 0) {
                                    Log.d("shopping_cart", "shoppingCartData has no products");
                                    Intent shoppingCartNoProductsActivity = new Intent(
                                            getApplicationContext(),
                                            ShoppingCartNoProductsActivity.class);
                                    startActivity(shoppingCartNoProductsActivity);
                                    finish();
                                } else {
                                    // it was not possible to calculate the
                                    // shopping cart data
                                    Log.d("shopping_cart", "shoppingCartData is null");
                                    // Force to go to restaurant list if
                                    // service fails
                                    Intent restaurantsActivity = new Intent(
                                            getApplicationContext(), HomeActivity.class);
                                    // CLEAR_TOP with NEW_TASK clears the activities above an
                                    // existing home screen, so the failed checkout is not left
                                    // behind it.
                                    restaurantsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    restaurantsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    restaurantsActivity.putExtra("initial_page",
                                            "RestaurantsListFragment");
                                    startActivity(restaurantsActivity);
                                    finish();
                                }
                                hideLoading();
                                checkLoggedIn();
                            }

                        });
            }
        }
    }

    /**
     * Looks up the area of the chosen address and recalculates the cart at its first area's
     * coordinates. On success only the prices are redrawn. Unlike the non-area path, a code 4
     * failure here shows the message but keeps the screen open. An empty area result does nothing.
     */
    private void getCoordenatesAndCalculateCart(final ShoppingCart shoppingCart) {

        final CheckoutActivity_SG activity = this;
        ServiceManager.AreaService().areaSearch(false, "", -1, currentAreaId,
                new onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

                    @Override
                    public void onSuccess(SparseArrayCompat<ArrayList<Area>> data) {
                        if (data != null) {
                            if (data.size() > 0) {
                                int areaKey = data.keyAt(0);

                                // Only the first area under the first key is used for the
                                // coordinates, the same choice registerOrder makes.
                                Area area = data.get(areaKey).get(0);
                                ServiceManager
                                        .RegisterOrderService()
                                        .calculateCart(shoppingCart, area.getLatitude(),
                                                area.getLongitude(),
                                                new onCompletedListerner<ShoppingCartData>() {

                                                    @Override
                                                    public void onSuccess(ShoppingCartData cartData) {
                                                        setPriceData(cartData);
                                                        hideLoading();
                                                    }

                                                    @Override
                                                    public void onFail(ApiError apiError) {

                                                        if (apiError != null
                                                                && apiError.getCode() == 4) {
                                                            if (activity != null && !paused) {
                                                                Dialog dialog = UIUtils
                                                                        .createDialogMessage(
                                                                                activity, false,
                                                                                true, false, "",
                                                                                apiError.getCompleteMessage(),
                                                                                getResources()
                                                                                        .getString(
                                                                                                R.string.STRING_OK),
                                                                                "");
                                                                dialog.show();
                                                            }
                                                            hideLoading();
                                                        } else if (shoppingCart
                                                                .getTotalQuantityOfProducts() == 0) {
                                                            Log.d("shopping_cart",
                                                                    "shoppingCartData has no products");
                                                            Intent shoppingCartNoProductsActivity = new Intent(
                                                                    getApplicationContext(),
                                                                    ShoppingCartNoProductsActivity.class);
                                                            startActivity(shoppingCartNoProductsActivity);
                                                            finish();
                                                        } else {
                                                            // it was not
                                                            // possible to
                                                            // calculate the
                                                            // shopping cart
                                                            // data
                                                            Log.d("shopping_cart",
                                                                    "shoppingCartData is null");
                                                            // Force to go to
                                                            // restaurant list
                                                            // if service
                                                            // fails
                                                            Intent restaurantsActivity = new Intent(
                                                                    getApplicationContext(),
                                                                    HomeActivity.class);
                                                            restaurantsActivity
                                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            restaurantsActivity
                                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            restaurantsActivity
                                                                    .putExtra(
                                                                            "initial_page",
                                                                            "RestaurantsListFragment");
                                                            startActivity(restaurantsActivity);
                                                            hideLoading();
                                                            finish();
                                                        }
                                                        checkLoggedIn();
                                                    }

                                                });
                            }
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        String errorMessage = getString(R.string.STRING_ERROR_OCCURRED);
                        if (error != null) {
                            errorMessage = error.getCompleteMessage();
                        }
                        if (activity != null && !paused) {
                            Dialog dialog = UIUtils.createDialogMessage(activity, 0,
                                    false, false, false, "", errorMessage, "", "");
                            // The indicator is hidden only when the user closes the error message,
                            // so it stays up while the message is showing.
                            dialog.setOnDismissListener(new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    hideLoading();
                                }
                            });
                            dialog.show();

                        } else {
                            hideLoading();
                        }

                        checkLoggedIn();
                    }
                });
    }

    /**
     * Receives the location started after a purchase. It stops the handler after the first fix or
     * error, so only one reading is taken, and stores it as a last_order_place tag such as
     * "last_order_place=12.5,45.25".
     */
    private LocationHandlerInterface mLocationListener = new LocationHandlerInterface() {

        @Override
        public void onNewLocation(LocationHandler instance, double latitude, double longitude) {
            instance.stop();
            Map<String, String> tags = new ArrayMap<String, String>();
            String lastOrderPlace = "last_order_place=" + String.valueOf(latitude) + ","
                    + String.valueOf(longitude);
            tags.put("last_order_place=", lastOrderPlace);
            UATags.updateUATags(tags);
        }

        @Override
        public void onError(LocationHandler instance) {
            instance.stop();

        }
    };

    /**
     * Asks the server whether voucherCode applies to this customer, vendor and cart subtotal.
     * onCompleteListener runs only when the server answers true, and the code is written to the
     * cart just before it runs. A false answer runs nothing and shows the invalid-voucher toast. A
     * failed call shows the invalid-voucher toast and checks the session.
     */
    private void validateVoucherCode(final String voucherCode, final Runnable onCompleteListener) {
        // gets the customer data
        String userId = mCustomer.getCode();
        Log.d("checkout", "voucher = " + voucherCode);
        // gets the vendor data
        String chainCode = ShoppingCartManager.getSingleton().getShoppingCart().getVendor()
                .getCode();
        // The cart subtotal is sent as the minimum order value argument, so the server judges the
        // voucher against the amount before fees.
        double minimumOrderValue = ShoppingCartManager.getSingleton().getShoppingCart()
                .getShoppingCartData().getSubTotal();

        // calls the service
        ServiceManager.RegisterOrderService().validateVoucher(userId, voucherCode, chainCode,
                minimumOrderValue, new onCompletedListerner<Boolean>() {

                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            ShoppingCartManager.getSingleton().getShoppingCart()
                                    .setVoucherCode(voucherCode);
                            // The code is stored before the callback runs, so clearVoucher inside
                            // the callback can still undo it.
                            onCompleteListener.run();
                        } else {
                            if (!paused) {
                                Toast.makeText(context, getString(R.string.STRING_INVALID_VOUCHER),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // A rejected code ends any loading the caller started, since the
                            // callback that would continue the chain is not run.
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFail(ApiError apiError) {
                        if (!paused) {
                            Toast.makeText(context, getString(R.string.STRING_INVALID_VOUCHER),
                                    Toast.LENGTH_SHORT).show();
                        }
                        hideLoading();
                        checkLoggedIn();
                    }
                });
    }

    /**
     * Decides whether the voucher fits the payment id. Empty validIds allow any payment. A
     * matching id returns true. If a listed id belongs to one of the COD methods, the user is
     * asked to choose another payment. Otherwise the voucher cannot be used. Both false cases
     * clear the cart's voucher. With validIds [5, 7]: payment 7 passes; payment 3 with COD ids {3,
     * 5} asks for a change; COD ids {3} alone reject the voucher.
     */
    private boolean isVoucherValid(ArrayList<Payment> codPayments, int paymentId,
            ArrayList<Integer> validIds) {

        Dialog dialog;
        Log.i("VALID PAYMENT METHODS", " = " + validIds.size());
        if (validIds.size() != 0) {
            for (Integer id : validIds) {
                // The Integer is unboxed for the comparison with the int, so values are compared,
                // not references.
                if (id == paymentId) {
                    return true;
                }
            }
            for (Integer id : validIds) {

                for (Payment payment : codPayments) {
                    if (payment.getId() == id) {
                        dialog = UIUtils.createDialogMessage(this, 0, false, false,
                                false, "", getString(R.string.STRING_CHOOSE_DIFFERENT_PAYMENT_METHOD), "", "");
                        dialog.show();
                        clearVoucher();
                        return false;
                    }
                }
            }

            dialog = UIUtils.createDialogMessage(this, 0, false, false, false, "",
                    getString(R.string.STRING_VOUCHER_CANNOT_BE_USED), "", "");
            clearVoucher();
            dialog.show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * An empty code is what validatevoucherAndRegister and onResume treat as no voucher, so the
     * order goes ahead without one.
     */
    private void clearVoucher() {
        ShoppingCartManager.getSingleton().getShoppingCart().setVoucherCode("");
    }

}
