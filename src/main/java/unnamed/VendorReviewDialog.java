/*
 * Asks the customer to rate and review the vendor of the stored last order, once enough time has
 * passed since that order. show() opens the dialog only when a last order is stored, the waiting
 * time has passed, and the given name matches the vendor name in the country settings. The dialog
 * first shows a rating bar. A rating change, after a 400 ms pause, animates to the second stage
 * with review fields and a send button. Sending, or skipping in that stage, submits a
 * ReviewRequest whose callback dismisses the dialog. Dismissing clears the stored last order, so
 * show() will not open the dialog again until a new order is stored.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VendorReviewDialog extends DialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private ViewGroup rootLayout;
    private LastOrder lastOrder;
    private FoodPandaTextView subtitleView;
    private FPImageView logoView;
    private FoodPandaTextView charCountView;
    private FoodPandaEditText reviewContentEdit;
    private FoodPandaEditText reviewTitleEdit;
    private FoodPandaButton sendButton;
    private RatingBar ratingBar;
    private float rating;
    private ViewGroup bottomButtonLayout;
    private ViewGroup mainLayout;
    /**
     * Views hidden when switching to the confirmation stage; filled in onCreateView.
     */
    List<View> ratingViews = new ArrayList<>();
    /**
     * Views made visible in the confirmation stage: the send button and the review layout.
     */
    List<View> confirmationViews = new ArrayList<>();
    private View centerAnchor;
    private View dishesLayout;
    private View reviewLayout;

    /**
     * dialogTag is compared as the vendor name in shouldShow; it must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public static void show(String dialogTag, ContainerFragment containerFragment) {
        if (shouldShow(dialogTag)) {
            DialogFragment dialog = new VendorReviewDialog();
            containerFragment.showDialogFragment(dialog, null, containerFragment.getChildFragmentManager());
        }
    }

    private static boolean shouldShow(String vendorName) {
        boolean shouldShow = false;
        LastOrder lastOrder = AppConfig.getLastOrder();
        if (lastOrder != null) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long vendorPurchaseTime = lastOrder.getOrderTime();
            String vendorNameInCart = getVendorName();
            // Both checks must hold. A null settings vendor name never matches, because
            // equalsIgnoreCase returns false for a null argument.
            if (isExpired(currentTime, vendorPurchaseTime) && matchesVendor(vendorName, vendorNameInCart)) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    private static String getVendorName() {
        return AppConfig.getCountryData() != null && AppConfig.getCountryData().getSettings() != null
                ? AppConfig.getCountryData().getSettings().getVendorName()
                : null;
    }

    private static boolean isExpired(long currentTime, long vendorPurchaseTime) {
        int reviewWindow = getReviewWindowMillis();
        // Example: with the six-hour window, an order placed at time T qualifies only after T +
        // 21,600,000 ms.
        return currentTime > vendorPurchaseTime + reviewWindow;
    }

    private static boolean matchesVendor(String vendorName, String vendorNameInCart) {
        return vendorName.equalsIgnoreCase(vendorNameInCart);
    }

    // time that has to pass after the order before the review is asked for
    private static int getReviewWindowMillis() {
        // Ten minutes is 600,000 ms and six hours is 21,600,000 ms, both well within int range.
        int GRACE_PERIOD_TEST_MILLIS = 10 * 60 * 1000;
        int TAILORED_AREAS_MILLIS = 6 * 60 * 60 * 1000;
        // The two literals never match, so the six-hour window is what is returned.
        return "staging".equalsIgnoreCase("live")
                ? GRACE_PERIOD_TEST_MILLIS
                : TAILORED_AREAS_MILLIS;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        // The order is read once here; every later handler relies on it, and a null order leaves
        // the views unbound and dismisses the dialog in onStart.
        lastOrder = AppConfig.getLastOrder();
        AnalyticsTracker2.trackScreen("Vendor Review Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating_dialog, container);
        // Listeners are attached only when an order exists, so the click, rating and text handlers
        // never run with a null lastOrder.
        if (lastOrder != null) {
            rootLayout = (ViewGroup) view;
            centerAnchor = view.findViewById(R.id.rating_center_anchor);
            dishesLayout = view.findViewById(R.id.rating_dishes_layout);
            reviewLayout = view.findViewById(R.id.rating_review_layout);
            FoodPandaTextView skipButton = (FoodPandaTextView) view.findViewById(R.id.rating_skip_button);
            skipButton.setOnClickListener(this);
            subtitleView = (FoodPandaTextView) view.findViewById(R.id.rating_subtitle_textview);
            subtitleView.setTranslatedText(R.string.NEXTGEN_DID_YOU_ENJOY_LAST_ORDER_PARAM, new Object[]{lastOrder.getVendorName()});
            logoView = (FPImageView) view.findViewById(R.id.rating_logo_imageview);
            logoView.loadImage(lastOrder.getVendorLogoUrl(), FPImageView.getDefaultImageLoader());
            charCountView = (FoodPandaTextView) view.findViewById(R.id.rating_char_count_textview);
            // Shows the full allowance of 250 characters before anything is typed.
            charCountView.setTranslatedText(R.string.NEXTGEN_CHARACTERS_LEFT, new Object[]{Integer.valueOf(250)});
            reviewContentEdit = (FoodPandaEditText) view.findViewById(R.id.rating_review_content_edittext);
            reviewContentEdit.addTextChangedListener(charCounter);
            reviewTitleEdit = (FoodPandaEditText) view.findViewById(R.id.rating_review_title_edittext);
            sendButton = (FoodPandaButton) view.findViewById(R.id.rating_send_button);
            sendButton.setOnClickListener(this);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_ratingbar);
            ratingBar.setOnRatingBarChangeListener(this);
            bottomButtonLayout = (ViewGroup) view.findViewById(R.id.rating_bottom_button_layout);
            mainLayout = (ViewGroup) view.findViewById(R.id.rating_main_layout);

            // Must run after the views are looked up, or the lists would hold nulls and the
            // visibility loops would fail.
            collectConfirmationViews();
            collectRatingViews();
        }

        return view;
    }

    private void collectConfirmationViews() {
        confirmationViews.add(sendButton);
        confirmationViews.add(reviewLayout);
    }

    private void collectRatingViews() {
        ratingViews.add(centerAnchor);
        ratingViews.add(dishesLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismissal is done here rather than in onCreateView, after the dialog has been set up;
        // state loss is allowed so it does not fail once state was saved.
        if (lastOrder == null) {
            dismissAllowingStateLoss();
        }
    }

    private TextWatcher charCounter = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Example: 40 typed characters show 210 left; past 250 the count is not updated, so it
            // stays at the last value shown.
            int totalLength = 250;
            int charSeqLength = charSequence.length();
            if (charSeqLength <= totalLength) {
                charCountView.setTranslatedText(R.string.NEXTGEN_CHARACTERS_LEFT, new Object[]{String.valueOf(totalLength - charSeqLength)});
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the stored order makes shouldShow return false until a new order is saved, so
        // the review is asked at most once per order.
        AppConfig.saveLastOrder(null); // forget the stored last order
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rating_skip_button) {
            // In the confirmation stage, skip still submits whatever was entered and is tracked as
            // a confirmation-screen skip; in the rating stage it only closes the dialog.
            if (isSendButtonVisible()) {
                submitReview();
                AnalyticsTracker.trackVendorReview("Vendor Review Confirmation Screen", lastOrder.getOrderCode(), lastOrder.getVendorCode(), "skip", rating + "");
            } else {
                if (isAdded() && !isDetached()) {
                    dismissAllowingStateLoss();
                }
                AnalyticsTracker.trackVendorReview("Vendor Review Screen", lastOrder.getOrderCode(), lastOrder.getVendorCode(), "skip", null);
            }
        } else if (v.getId() == R.id.rating_send_button) {
            submitReview();
            AnalyticsTracker.trackVendorReview("Vendor Review Confirmation Screen", lastOrder.getOrderCode(), lastOrder.getVendorCode(), "review", rating + "");
        }
    }

    private boolean isSendButtonVisible() {
        return sendButton.getVisibility() == View.VISIBLE;
    }


    /**
     * Static handler on the thread that loads the class, shared by all instances of the dialog.
     */
    private static Handler handler = new Handler();

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean isUserAction) {
        this.rating = rating;
        AnalyticsTracker.trackVendorReview("Vendor Review Screen", lastOrder.getOrderCode(), lastOrder.getVendorCode(), "stars", rating + "");
        // Removing the pending run first debounces the change: only a rating left unchanged for
        // 400 ms switches the view.
        handler.removeCallbacks(delayedShowConfirmation);
        handler.postDelayed(delayedShowConfirmation, 400);
    }

    private Runnable delayedShowConfirmation = new Runnable() {
        @Override
        public void run() {
            // Once the send button is visible, later rating changes do not replay the transition.
            if (!isSendButtonVisible()) {
                showConfirmation();
            }
        }
    };

    private void submitReview() {
        UserData data = AppConfig.getCustomerData();
        if (data == null) {
            // Falls back to guest data; with neither, the dialog closes without sending anything.
            data = AppConfig.getGuestCustomerData();
        }
        if (data != null && data.fields != null) {
            // The float rating is truncated, for example 3.5 stars is sent as 3.
            ReviewRequest request = new ReviewRequest(lastOrder.getOrderCode(), submitCallback, null, data.fields.get("first_name"),
                    data.fields.get("id"), lastOrder.getVendorId(),
                    reviewTitleEdit.getText().toString(), reviewContentEdit.getText().toString(), (int) rating);
            request.send();
        } else {
            dismiss();
        }
    }

    private ResponseListener<Void> submitCallback = new ResponseListener<Void>() {
        @Override
        public void onSuccess(Void object) {
            AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_REVIEW_ADDED);
            AnalyticsTracker2.trackVendorOpened((int) rating, lastOrder.getVendorId(), lastOrder.getVendorName());
            // Success and error both close the dialog, but only while the fragment is still
            // attached, because the response may arrive after the user left.
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onError(ApiError error) {
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }
        }
    };

    private void showConfirmation() {
        // The transition must begin before the visibility changes so that they are animated.
        beginLayoutTransition();
        hideRatingViews();
        showConfirmationViews();
        AnalyticsTracker2.trackScreen("Vendor Review Confirmation Screen");
    }

    private void hideRatingViews() {
        for (View view : ratingViews) {
            view.setVisibility(View.GONE);
        }
    }

    private void showConfirmationViews() {
        for (View confirmationView : confirmationViews) {
            confirmationView.setVisibility(View.VISIBLE);
        }
    }

    private void beginLayoutTransition() {
        // From API 19 a delayed transition animates every change under the root; older versions
        // set a LayoutTransition on the two layouts instead.
        if (Build.VERSION.SDK_INT >= 19) {
            TransitionManager.beginDelayedTransition(rootLayout);
        } else {
            LayoutTransition layoutTransition = new LayoutTransition();
            mainLayout.setLayoutTransition(layoutTransition);
            bottomButtonLayout.setLayoutTransition(layoutTransition);
        }
    }

}
