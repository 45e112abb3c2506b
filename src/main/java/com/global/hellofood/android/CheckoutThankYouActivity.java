/*
 * Shows the order confirmation screen after checkout: vendor header, one row per cart product with
 * its toppings and choices, free-gift rows, the total and an arrival or account notice, all read
 * from the shared cart held by ShoppingCartManager. On a normal start onResume fills the views.
 * When the activity is rebuilt from saved state, onRestoreInstanceState sets a flag that stops
 * onResume from filling them, re-initializes services for the selected country and logs out, and
 * only then does recoverShoppingCartValues fill the views and leave the screen by itself. The
 * continue button, the back key and that automatic leave all go through navigateToRestaurantList,
 * which counts a sale, may show a rate dialog, then clears the cart and opens HomeActivity on the
 * restaurant list.
 */
package com.global.hellofood.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.utils.Appirater;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;
import com.global.hellofood.android.utils.imageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.Collections;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Country;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartData;
import pt.rocket.framework.objects.ShoppingCartDiscount;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;
import pt.rocket.framework.objects.Vendor;
import pt.rocket.services.ServiceManager;

public class CheckoutThankYouActivity extends FoodPandaActivity {

    /**
     * Set true only in onRestoreInstanceState, which Android runs after onCreate and before
     * onResume, so onResume already sees it and leaves the view filling to
     * recoverShoppingCartValues.
     */
    private boolean applicationRecoveredFromBeingKilled;
    /**
     * Assigned and written only inside initialize.
     */
    private TextView arriveTimeTextView;
    /**
     * Set in onCreate and used by generateProductView and generateFreeGiftView, so rows can only
     * be built after onCreate has run.
     */
    LayoutInflater inflater;
    /**
     * Voucher gift text already added as a row; reset to null at the start of each
     * updateProductList.
     */
    private String voucherFreeGiftText;

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_thankyou);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Starts false so a fresh launch fills the views in onResume.
        applicationRecoveredFromBeingKilled = false;

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        //if it wasn't destroyed by Android.
        if (!applicationRecoveredFromBeingKilled) {
            final TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);
            final TextView paymentTypeTextView = (TextView) findViewById(R.id.payment_method_type);
            // Both values come from the process-wide cart that checkout filled; nothing here
            // changes them.
            String comment= ShoppingCartManager.getSingleton().getShoppingCart().getOrderComment();
            String paymentTypeTitle=ShoppingCartManager.getSingleton().getShoppingCart().getPaymentOrderTitle();

            // A null or empty comment hides the whole comment container instead of showing an
            // empty label.
            if (comment != null && !comment.equals("")) {
                commentTextView.setText(comment);
            } else {
                findViewById(R.id.checkout_comments_container).setVisibility(View.GONE);
            }
            // Without a title the payment label keeps whatever text the layout gives it.
            if (paymentTypeTitle != null && !paymentTypeTitle.equals("")) {
                paymentTypeTextView.setText(paymentTypeTitle);
            }


            // Runs on every resume; updateProductList clears the row container first, so coming
            // back to this screen does not duplicate rows.
            initialize(ShoppingCartManager.getSingleton().getShoppingCart());

            Log.d("checkout_thankyou", getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.foodpanda_app_name));

            if(getResources().getString(R.string.app_name) == getResources().getString(R.string.foodpanda_app_name)) {
                findViewById(R.id.thank_you_title_panda).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any saved state counts as a rebuild: the views are then filled only after the service
        // calls below succeed.
        if (savedInstanceState != null) {

            applicationRecoveredFromBeingKilled = true;

            //if we don't have the full list of countries, request it again
            if (PersistentData.getCountryList() == null || PersistentData.getCountryList().size() == 0) {
                ServiceManager.getAllCountries(this, new BaseApiCaller.onCompletedListerner<ArrayList<Country>>() {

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


            // Runs at the same time as the country request, with no order between the two. Success
            // chains into logout and then view recovery; on failure nothing is filled, and the
            // timeout dialog appears only while the inherited paused flag is false.
            ServiceManager.InitializeByCountry(this, PersistentData.getSelectedCountry(), new BaseApiCaller.onCompletedListerner<String>() {

                @Override
                public void onSuccess(String obj) {
                    doLogoutAndRecoverShoppingCartValues();
                }

                @Override
                public void onFail(ApiError obj) {
                    if (!paused) {
                        Dialog dialog = UIUtils.createDialogMessage(CheckoutThankYouActivity.this, false, false, false,
                                "", getResources().getString(R.string.STRING_TIMEOUT), "", "");
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Either logout outcome goes on to recoverShoppingCartValues, so the screen is filled whether
     * or not the logout call worked.
     */
    private void doLogoutAndRecoverShoppingCartValues() {

        ServiceManager.CustomerService().logout(new BaseApiCaller.onCompletedListerner<Boolean>() {

            @Override
            public void onSuccess(Boolean obj) {
                recoverShoppingCartValues();
            }

            @Override
            public void onFail(ApiError obj) {
                Log.e("logout", "Error logging out the user");
                recoverShoppingCartValues();
            }
        });
    }

    /**
     * Fills the same views as onResume, plus the vendor logo and halal icon, then rebuilds the
     * rows through initialize and ends by calling navigateToRestaurantList, so a restored screen
     * leaves without waiting for the user.
     */
    private void recoverShoppingCartValues() {
        ShoppingCart shoppingCart = ShoppingCartManager.getSingleton().getShoppingCart();
        UATags.updateUserTags();

        // Assumes the restored cart still holds its vendor; every value below is read from it.
        Vendor vendor = ShoppingCartManager.getSingleton().getShoppingCart().getVendor();
        String vendorLogoPath = vendor.getLogoPath();
        boolean vendorHasHalal = vendor.hasHalal();
        final ImageView vendorLogo = (ImageView) findViewById(R.id.vendor_logo);
        final ImageView vendorHalal = (ImageView) findViewById(R.id.vendor_halal);

        // setHeader, reached through initialize below, sets this icon again, so its VISIBLE or
        // INVISIBLE choice is the one that stays.
        vendorHalal.setVisibility(vendorHasHalal?View.VISIBLE:View.GONE);

        // The logo view may be absent from the layout; when present it is forced visible, and a
        // missing image path falls back to the default drawable.
        if (vendorLogo != null) {
            final String path = UIUtils.getVendorImagePath(vendorLogoPath);

            if (path != null) {
                ImageLoaderManager.getImageLoader().displayImage(path, vendorLogo);
            } else {
                vendorLogo.setImageResource(R.drawable.img_default);
            }
            vendorLogo.setVisibility(View.VISIBLE);
        }

        final TextView commentTextView = (TextView) findViewById(R.id.checkout_comments_text);
        final TextView paymentTypeTextView = (TextView) findViewById(R.id.payment_method_type);
        String comment= ShoppingCartManager.getSingleton().getShoppingCart().getOrderComment();
        String paymentTypeTitle=ShoppingCartManager.getSingleton().getShoppingCart().getPaymentOrderTitle();

        if (comment != null && !comment.equals("")) {
            commentTextView.setText(comment);
        } else {
            findViewById(R.id.checkout_comments_container).setVisibility(View.GONE);
        }
        if (paymentTypeTitle != null && !paymentTypeTitle.equals("")) {
            paymentTypeTextView.setText(paymentTypeTitle);
        }

        initialize(shoppingCart);

        Log.d("checkout_thankyou", getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.foodpanda_app_name));

        if (getResources().getString(R.string.app_name) == getResources().getString(R.string.foodpanda_app_name)) {
            findViewById(R.id.thank_you_title_panda).setVisibility(View.VISIBLE);
            View checkoutTitle = findViewById(R.id.checkout_top_image);
            View checkoutSubtitle = findViewById(R.id.thank_you_title);

            // addRule with 0 clears CENTER_HORIZONTAL, and setLayoutParams has to be called again
            // so the changed rules take effect in the next layout pass.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)checkoutTitle.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0 );

            checkoutTitle.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)checkoutSubtitle.getLayoutParams();
            // The right margin of 200 is in pixels, because LayoutParams margins take raw pixel
            // values.
            params2.setMargins(params2.leftMargin, params2.topMargin, 200, params2.bottomMargin);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0 );

            checkoutSubtitle.setLayoutParams(params2);
        }

        // Goes through the same sale counting and possible rate dialog as a button press.
        navigateToRestaurantList();  //Auto navigation
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void initialize(ShoppingCart shoppingCart) {
        setHeader(shoppingCart.getVendor());
        updateProductList(shoppingCart);

        // Written after the arrival label text; for example 30 gives the STRING_ORDER_ARRIVE text,
        // then " 30 ", then the thankyou_min_ text.
        Integer deliveryTime = shoppingCart.getVendor().getMinDeliveryTime();
        arriveTimeTextView = (TextView) findViewById(R.id.checkout_order_arrive);
        // Accounts that are not validated see a footer notice instead of an arrival time; the
        // continue button below checks the same flag.
        if (!PersistentData.isAccountValidated()) {
            arriveTimeTextView.setText(getResources().getString(R.string.STRING_THANKS_ALERT_FOOTER));
        } else {
            arriveTimeTextView.setText(getString(R.string.STRING_ORDER_ARRIVE)
                    + " " + deliveryTime.intValue() +  " " +  getString(R.string.thankyou_min_));
        }

        TextView totalValue = (TextView) findViewById(R.id.checkout_total_bottom_text);
        // The total comes from the cart data and is formatted by Utils.formatCurrency.
        totalValue.setText(Utils.formatCurrency(shoppingCart.getShoppingCartData().getTotalValue()));

        View continueButton = findViewById(R.id.thankyou_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // For an account that is not validated, navigation waits for the dialog's OK
                // button; ok_button is looked up only after show so the dialog's views exist.
                if (!PersistentData.isAccountValidated()) {
                    final Dialog dialog = UIUtils.createDialogMessage(CheckoutThankYouActivity.this, false, false,
                            false, "", getString(R.string.STRING_THANKS_ALERT_POPUP), "", "");
                    dialog.show();

                    Button ok_button = (Button)dialog.findViewById(R.id.ok_button);
                    ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            navigateToRestaurantList();
                        }
                    });
                } else {
                    navigateToRestaurantList();
                }

            }
        });
    }

    private void navigateToRestaurantList() {

        // Wrapped in a Runnable so the rate dialog can run it after it closes; the cart stays
        // filled until then.
        final Runnable navigateToHome = new Runnable() {
            @Override
            public void run() {
                // The cart is cleared before HomeActivity starts, so the next screen sees it
                // empty.
                ShoppingCartManager.getSingleton().getShoppingCart().clear();
                Intent it = new Intent(getApplicationContext(), HomeActivity.class);

                // CLEAR_TOP finishes the activities above an existing HomeActivity in the task,
                // this screen included; the extra tells HomeActivity which page to open.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                it.putExtra("initial_page", "RestaurantsListFragment");
                startActivity(it);
            }
        };

        requestToShowRateDialog(navigateToHome);
    }

    /**
     * Only the logo view may be missing from the layout; the name, cuisine, halal and rating views
     * are used without a check.
     */
    private void setHeader(Vendor vendor){
        ImageView vendorLogoView = (ImageView)findViewById(R.id.vendor_logo);
        TextView vendorNameView = (TextView)findViewById(R.id.vendor_name);
        TextView vendorCuisineView = (TextView)findViewById(R.id.vendor_cuisine);
        ImageView vendorHalalView = (ImageView)findViewById(R.id.vendor_halal);

        String vendorLogoPath = vendor.getLogoPath();
        String vendorTitle = vendor.getTitle();
        String vendorCuisine = vendor.getCuisinesString();
        Boolean vendorHasHalal = vendor.hasHalal();

        if (vendorLogoView != null) {
            final String path = UIUtils.getVendorImagePath(vendorLogoPath);

            if (path != null) {
                ImageLoaderManager.getImageLoader().displayImage(path, vendorLogoView);
            } else {
                vendorLogoView.setImageResource(R.drawable.img_default);
            }
        }

        vendorNameView.setText(vendorTitle);
        vendorCuisineView.setText(vendorCuisine);
        // INVISIBLE rather than GONE keeps the icon's space, so the header layout stays the same
        // for every vendor.
        vendorHalalView.setVisibility(vendorHasHalal?View.VISIBLE:View.INVISIBLE);

        //Discount badge
        View discountBadge = findViewById(R.id.discount_badge);
        if (discountBadge != null) {
            // The badge is optional in the layout and follows the vendor's discount flag.
            discountBadge.setVisibility(vendor.isHasDiscount() ? View.VISIBLE : View.GONE);
        }

        RatingBar vendorRatingView = null;
        float vendorRating = vendor.getAverageRating();
        int vendorNumRatings = vendor.getNumberOfRatings();
        // The app configuration decides whether ratings appear; when they are off, the bar and
        // count are hidden but keep their space.
        boolean allowReviews = ServiceManager.ConfigurationService().getConfiguration().isAllowReviews();
        if (allowReviews) {
            vendorRatingView = (RatingBar) findViewById(R.id.vendor_rating);
            vendorRatingView.setRating(vendorRating);
            TextView vendorRatingTextView = (TextView) findViewById(R.id.vendor_rating_text);
            // For example 12 ratings show as "(12 " + STRING_RATINGS + ")".
            vendorRatingTextView.setText("(" + vendorNumRatings
                                            + " "
                                            + getResources().getString(R.string.STRING_RATINGS)
                                            + ")");

        } else {
            vendorRatingView = (RatingBar) findViewById(R.id.vendor_rating);
            vendorRatingView.setVisibility(View.INVISIBLE);
            TextView vendorRatingTextView = (TextView) findViewById(R.id.vendor_rating_text);
            vendorRatingTextView.setVisibility(View.INVISIBLE);

        }
    }

    //Catch back key press
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the same navigation as the continue button, and is not passed on, so this
        // screen stays while a rate dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateToRestaurantList();
            return true;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    ////////
    //PRODUCT LIST METHODS
    ///////

    private void updateProductList(ShoppingCart shoppingCart) {

        // Rows are rebuilt from scratch on each call: the container is emptied and the remembered
        // voucher text cleared first.
        ArrayList<ShoppingCartProduct> products = shoppingCart.getProductsList();

        final LinearLayout productsList = (LinearLayout) findViewById(R.id.checkout_item_container);
        productsList.removeAllViews();
        voucherFreeGiftText = null;

        int size = products.size();
        // Index and size are passed on so the last row can hide its separator.
        for (int i = 0; i < size; i++) {
            View view = generateProductView(i, size, products.get(i));
            productsList.addView(view);
        }

        //FREE GIFT HERE
        ShoppingCartDiscount discount = shoppingCart.getShoppingCartData().getDiscount();
        // isHasDiscount is checked first, so getDiscount is only read when the cart reports a
        // discount; the "text_freegift" type adds a gift row with the discount title.
        if (shoppingCart.getShoppingCartData().isHasDiscount() && discount.getType().equals("text_freegift")) {
            productsList.addView(generateFreeGiftView(discount.getDiscountTitle()));
        }

        //FREE GIFT HERE
        ShoppingCartData data = shoppingCart.getShoppingCartData();
        // A voucher of type "free_gift" adds its own gift row with the voucher text, apart from
        // any discount gift above.
        if (data != null && data.getVoucherType() != null && data.getVoucherType().equals("free_gift")) {
            // The remembered text is cleared above along with the rows, so the voucher gift row is
            // added again on each fill.
            if (!data.getVoucherText().equals("") && !data.getVoucherText().equals(voucherFreeGiftText)) {
                voucherFreeGiftText = data.getVoucherText();
                if (voucherFreeGiftText != null && !voucherFreeGiftText.equals("")) {
                    productsList.addView(generateFreeGiftView(voucherFreeGiftText));
                }
            }
        }

    }

    /**
     * Builds one cart row: title, price and quantity, plus option lines added to the title
     * container. Half-and-half products get a left line and a right line; others get one combined
     * line.
     */
    private View generateProductView(final int position, final int size, final ShoppingCartProduct product) {

        final View view = inflater.inflate(R.layout.adapter_checkout_item, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.shopping_cart_item_title);
        TextView priceTextView = (TextView) view.findViewById(R.id.shopping_cart_item_price);
        final TextView spinnerView = (TextView) view.findViewById(R.id.shopping_cart_item_spinner);
        LinearLayout titleView = (LinearLayout) view.findViewById(R.id.shopping_cart_item_title_container);

        int quantity = product.getQuantity();

        String toppingContent = "";
        String choiceContent = "";

        boolean showToppingContent = false;
        boolean showChoiceContent = false;

        String leftSideContent = "";
        String rightSideContent = "";

        String title = null;
        String variationTitle = null;
        String price = null;

        String productTitle = product.getProductName();
        variationTitle = product.getProductVariationName();
        price = Utils.formatCurrency(product.getProductVariationPrice());

        // Name and variation must be non-null. For example "Pizza" with "Large" gives "Pizza
        // (Large)", an empty variation gives "Pizza", and an empty name gives "Large".
        if (variationTitle.equals("")) {
            title = productTitle;
        } else if (productTitle.equals("")) {
            title = variationTitle;
        } else {
            title = productTitle + " (" + variationTitle + ")";
        }
        Log.i("SECOND HALF IS ACTIVE", " -----------  " + product.getHalfActive());
        boolean showLeftToppingContent = false;
        boolean showLeftChoiceContent = false;

        boolean showRightToppingContent = false;
        boolean showRightChoiceContent = false;

       // For each half, toppings come first and then choices, all joined by ", "; for example left
       // toppings [Ham, Olives] with left choices [Thin] give "Ham, Olives, Thin".
       if (product.getHalfActive()) {
            //We have half and half products

            //We need to show the left side
            if (product.getFirstHalfToppings() != null) {
                Log.i("LEFT SIDE", "HERE ");
                ArrayList<SimpleProduct> firsthalfToppings = product.getFirstHalfToppings();
                if (firsthalfToppings.size() > 0) {
                    showLeftToppingContent = true;
                } else {
                    showLeftToppingContent = false;

                }
                Log.i("firsthalfToppingsE","SIZE " + firsthalfToppings.size());

                if (showLeftToppingContent) {
                    int toppingSize = firsthalfToppings.size();
                    StringBuilder builder = new StringBuilder();
                    // Adds ", " before every title except the first, so one item has no separator.
                    for (int i = 0; i < toppingSize; i++ ) {
                        if (i == 0) {
                            builder.append(firsthalfToppings.get(i).getTitle());
                        } else {
                            builder.append(", ");
                            builder.append(firsthalfToppings.get(i).getTitle());
                        }
                    }
                    leftSideContent = builder.toString();
                    Log.i("LEFT SIDE CONTENT", " = " + leftSideContent);

                }
            }
            if (product.getFirstHalfChoices() != null) {
                ArrayList<SimpleProduct> firsthalfChoices = product.getFirstHalfChoices();
                if (firsthalfChoices.size() > 0) {
                    showLeftChoiceContent = true;
                } else {
                    showLeftChoiceContent = false;
                }
                Log.i("firsthalfChoices","SIZE " + firsthalfChoices.size());

                if (showLeftChoiceContent) {
                    int choiceSize = firsthalfChoices.size();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < choiceSize; i++) {
                        if (i == 0) {
                            builder.append(firsthalfChoices.get(i).getTitle());
                        } else {
                            builder.append(", ");
                            builder.append(firsthalfChoices.get(i).getTitle());
                        }
                    }
                    // Choices get a leading ", " only when toppings already filled the side's
                    // text.
                    if (leftSideContent.equals("")) {
                        leftSideContent += builder.toString();
                    } else {
                        leftSideContent += ", " + builder.toString();
                    }
                }
            }
            if (product.getSecondHalfToppings() != null) {
                Log.i("RIGHT SIDE", "HERE ");
                ArrayList<SimpleProduct> secondHalfToppings = product.getSecondHalfToppings();
                if (secondHalfToppings.size() > 0) {
                    showRightToppingContent = true;
                } else {
                    showRightToppingContent = false;
                }
                Log.i("RIGHT SIDE", "SIZE " + secondHalfToppings.size());

                if (showRightToppingContent) {
                    int secondContentSize =secondHalfToppings.size();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < secondContentSize; i++) {
                        if (i == 0) {
                            builder.append(secondHalfToppings.get(i).getTitle());
                        } else {
                            builder.append(", ");
                            builder.append(secondHalfToppings.get(i).getTitle());
                        }
                    }
                    rightSideContent = builder.toString();
                    Log.i("RIGHT SIDE CONTENT", " = " + rightSideContent);

                }
            }
            if (product.getSecondHalfChoices() != null) {
                ArrayList<SimpleProduct> secondHalfChoices = product.getSecondHalfChoices();
                if (secondHalfChoices.size() > 0) {
                    showRightChoiceContent = true;
                } else {
                    showRightChoiceContent = false;
                }

                if (showRightChoiceContent) {
                    int choiceSize = secondHalfChoices.size();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < choiceSize; i++) {
                        if (i == 0) {
                            builder.append(secondHalfChoices.get(i).getTitle());
                        } else {
                            builder.append(", ");
                            builder.append(secondHalfChoices.get(i).getTitle());
                        }
                    }
                    if (rightSideContent.equals("")) {
                        rightSideContent += builder.toString();
                    } else {
                        rightSideContent += ", " + builder.toString();
                    }
                }
            }
            StyleSpan styleBoldItem = new StyleSpan(Typeface.BOLD);
            if (showLeftToppingContent || showLeftChoiceContent) {
                //Now add the left side to the view
                TextView sides = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);
                // For example "<left half label> : Ham, Thin"; the cast relies on the inflated
                // label holding its text as a Spannable, and bold covers only the label's length.
                sides.setText(getResources().getString(R.string.STRING_LEFT_HALF) + " : " + leftSideContent);

                Spannable sp = (Spannable) sides.getText();

                sp.setSpan(styleBoldItem, 0, getResources().getString(R.string.STRING_LEFT_HALF).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


                titleView.addView(sides);
            }
            // A side with no toppings and no choices gets no line at all.
            if (showRightToppingContent || showRightChoiceContent) {
                //Add the right hand side
                TextView choices = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);
                choices.setText(getResources().getString(R.string.STRING_RIGHT_HALF) + " : " + rightSideContent);

                Spannable choiceNounSpanning = (Spannable) choices.getText();

                choiceNounSpanning.setSpan(styleBoldItem,0,getResources().getString(R.string.STRING_RIGHT_HALF).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                titleView.addView(choices);
            }



        } else {
           // Non-half products build topping and choice texts separately, then join them into a
           // single line below.
           if (product.getToppings() != null) {
               ArrayList<SimpleProduct> toppings = product.getToppings();
               if (toppings.size() > 0) {
                   showLeftToppingContent = true;
               } else {
                   showLeftToppingContent = false;
               }

               if (showLeftToppingContent) {
                   int toppingsSize = toppings.size();
                   StringBuilder builder = new StringBuilder();
                   for (int i = 0; i < toppingsSize; i++) {
                        if (i == 0) {
                            builder.append(toppings.get(i).getTitle());
                        } else {
                            builder.append(", ");
                            builder.append(toppings.get(i).getTitle());
                        }
                   }
                   toppingContent = builder.toString();
               }
           }
           if (product.getChoices() != null) {
               ArrayList<SimpleProduct> choices = product.getChoices();
               if (choices.size() > 0) {
                   showLeftChoiceContent = true;
               } else {
                   showLeftChoiceContent = false;
               }
               if (showLeftChoiceContent) {
                   int choiceSize = choices.size();
                   StringBuilder builder = new StringBuilder();
                   for (int i = 0; i < choiceSize; i++) {
                        if (i == 0) {
                            builder.append(choices.get(i).getTitle());
                        } else {
                            builder.append(", ");
                            builder.append(choices.get(i).getTitle());
                        }
                   }
                   choiceContent = builder.toString();
               }
           }
            StyleSpan styleBoldItem = new StyleSpan(Typeface.BOLD);
            final TextView toppingText = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);

            // For example toppings "Cheese" and choices "" give prefix + ": Cheese"; both set give
            // prefix + ": Cheese, Coke".
            if (choiceContent.equals("")) {
               toppingText.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX) + ": " + toppingContent);
            } else if (toppingContent.equals("")) {
                toppingText.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX) + ": " + choiceContent);
            } else {
                toppingText.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX) + ": " + toppingContent + ", " + choiceContent);
            }

            Spannable sp = (Spannable) toppingText.getText();
            sp.setSpan(styleBoldItem,0,getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            Log.i("TOPPING CONTENT", "-" + toppingContent + "-");
            // The line is built in every case but added only when at least one of the two texts is
            // non-empty.
            if (!toppingContent.equals("") || !choiceContent.equals("")) {
                titleView.addView(toppingText);
            }
        }

        titleTextView.setText(title);
        priceTextView.setText(price);
        // Only the last row hides its separator; with 3 products, position 2 is the one that gets
        // INVISIBLE.
        if (position == size - 1) {
            view.findViewById(R.id.shopping_cart_item_separator).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.shopping_cart_item_separator).setVisibility(View.VISIBLE);
        }

        final TextView toppingsTextView = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);
        StyleSpan styleBoldItem = new StyleSpan(Typeface.BOLD);
        if (showToppingContent) {
            toppingsTextView.setText(getResources().getString(R.string.STRING_TOPPINGS_TITLE) + " " + toppingContent);
            Spannable sp = (Spannable) toppingsTextView.getText();
            sp.setSpan(styleBoldItem, 0, getResources().getString(R.string.STRING_TOPPINGS_TITLE).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            titleView.addView(toppingsTextView);
        }

        if (showChoiceContent) {
            TextView product_Choices = (TextView) inflater.inflate(R.layout.adaptere_checkout_option_label, null);
            product_Choices.setText(getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX) + " " + choiceContent);

            Spannable choiceNounSpanning = (Spannable) product_Choices.getText();
            choiceNounSpanning.setSpan(styleBoldItem, 0, getResources().getString(R.string.STRING_PRODUCT_CHOICES_TOPPINGS_PREFIX).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            titleView.addView(product_Choices);

        }

        // Background resource 0 removes the background, so the quantity shows as plain text; for
        // example quantity 2 shows "2".
        spinnerView.setBackgroundResource(0);
        spinnerView.setText("" + quantity);

        return view;
    }

    /**
     * Used for both the discount gift and the voucher gift; the row is built with the same
     * inflater as product rows.
     */
    private View generateFreeGiftView(String giftTitleText) {

        final View view = inflater.inflate(R.layout.component_free_gift, null);

        TextView giftTitle = (TextView) view.findViewById(R.id.free_gift_item_title);
        giftTitle.setText(giftTitleText);

        return view;
    }

    @Override
    protected String getActivityName() {
        // The screen name comes from a string resource and is returned to the superclass.
        return getString(R.string.checkout_thank_you_screen);
    }

    /**
     * The counter lives in a private preferences file named after the package plus ".appirater",
     * under "number_of_sales", and goes up by one on every navigation attempt, so repeated back or
     * continue presses each count. The dialog appears only when the counter equals the configured
     * integer exactly. With a value of 3, calls 1 and 2 run the callback at once, call 3 hands it
     * to the rate dialog, and every later call runs it at once again.
     */
    private void requestToShowRateDialog(final Runnable callback) {
        final SharedPreferences prefs = getSharedPreferences(getPackageName() + ".appirater", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        int numberOfSales = prefs.getInt("number_of_sales", 0);
        numberOfSales++;
        editor.putInt("number_of_sales", numberOfSales);
        Log.d("appirater", "number of sales " + numberOfSales);
        if (numberOfSales == getResources().getInteger(R.integer.appirator_sales_before_reminding)) {
            Appirater.showRateDialog(this, callback);
        } else {
            callback.run();
        }

        // commit writes the new count only after the callback has run or the dialog has been
        // shown.
        editor.commit();

    }

}
