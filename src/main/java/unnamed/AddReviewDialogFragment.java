/*
 * Shows a dialog where the user rates a vendor and writes a title and a comment, then sends them
 * as a review. newInstance packs vendor id, vendor name, starting stars and order code into the
 * arguments, and onCreate unpacks them. Clicking OK, or pressing Done on the keyboard in either
 * field, builds a ReviewRequest from the current user data. The request reports its progress back
 * to this dialog, which shows or hides the progress bar, and its result reaches reviewCallback. On
 * success, the ReviewAddedListener found in onAttach is notified, with the parent fragment
 * preferred over the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.CustomProgressBar;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;

public class AddReviewDialogFragment extends CornerDialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, TextView.OnEditorActionListener, LoadingEvents.LoadingListener {

    public static String TAG = "AddReviewDialogFragment";

    private static String VENDOR_ID_KEY = "vendor_id_key";
    private static String VENDOR_NAME_KEY = "vendor_name_key";
    private static String INITIAL_STARS_KEY = "initialStars";
    private static String ORDER_CODE_KEY = "order_code";
    private int vendorId;
    private String vendorName;

    private FoodPandaEditText commentInput;
    private FoodPandaEditText titleInput;
    private RatingBar ratingBar;
    private CustomProgressBar loadingIndicator;

    private ReviewAddedListener reviewAddedListener;
    private float rating;
    private String orderCode;

    public static AddReviewDialogFragment newInstance(int vendorId, String vendorName, float initialStars, String orderCode) {
        AddReviewDialogFragment dialogFragment = new AddReviewDialogFragment();
        Bundle args = new Bundle();
        args.putInt(VENDOR_ID_KEY, vendorId);
        args.putString(VENDOR_NAME_KEY, vendorName);
        args.putFloat(INITIAL_STARS_KEY, initialStars);
        args.putString(AddReviewDialogFragment.ORDER_CODE_KEY, orderCode);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked first, so a dialog shown from a child fragment manager
        // reports to that fragment even if the activity also implements the interface. If neither
        // implements it, the field stays null and the callbacks skip the notification.
        if (getParentFragment() instanceof ReviewAddedListener) {
            reviewAddedListener = (ReviewAddedListener) getParentFragment();
        } else if (activity instanceof ReviewAddedListener) {
            reviewAddedListener = (ReviewAddedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stars come from the arguments only on a first start. After recreation they come from
        // the saved rating, so the user's latest choice survives a rotation.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                rating = getArguments().getFloat(INITIAL_STARS_KEY);
            }
        } else {
            rating = savedInstanceState.getFloat(INITIAL_STARS_KEY);
            orderCode = savedInstanceState.getString(ORDER_CODE_KEY);
        }

        if (getArguments() != null) {
            vendorId = getArguments().getInt(VENDOR_ID_KEY);
            vendorName = getArguments().getString(VENDOR_NAME_KEY);
            orderCode = getArguments().getString(ORDER_CODE_KEY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_review, container, false);

        FoodPandaTextView dialogTitle = (FoodPandaTextView) view.findViewById(R.id.dialogTitle);
        dialogTitle.setText(vendorName);

        loadingIndicator = (CustomProgressBar) view.findViewById(R.id.loadingIndicator);
        commentInput = (FoodPandaEditText) view.findViewById(R.id.editTextComment);
        commentInput.setShouldKeepSpaceForHintAlways(true);
        commentInput.setOnEditorActionListener(this);

        titleInput = (FoodPandaEditText) view.findViewById(R.id.editTextTitle);
        titleInput.setShouldKeepSpaceForHintAlways(true);
        titleInput.setOnEditorActionListener(this);

        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);
        // getFloat returns 0 when the key is missing, so this check passes whenever arguments were
        // given.
        if (rating >= 0) {
            ratingBar.setRating(rating);
        }

        view.findViewById(R.id.buttonOk).setOnClickListener(this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonOk:
                submitReview();
                break;

            case R.id.buttonCancel:
                dismiss();
                break;
        }
    }

    /**
     * The registered customer is used first and the guest data is the fallback. If neither exists
     * or it has no attributes, the dialog simply closes and nothing is sent.
     */
    private void submitReview() {
        UserData customerData = AppConfig.getCustomerData();
        if (customerData == null) {
            customerData = AppConfig.getGuestCustomerData();
        }
        if ((customerData != null) && (customerData.attributes != null)) {
            // Passing this as the loading listener lets the request drive the progress bar through
            // onLoadingStarted and onLoadingFinished. The rating is truncated to whole stars, so
            // 3.5 becomes 3.
            new ReviewRequest(orderCode,
                    reviewCallback, this,
                    customerData.attributes.get("first_name"),
                    customerData.attributes.get("id"),
                    vendorId,
                    titleInput.getText().toString(),
                    commentInput.getText().toString(),
                    (int) ratingBar.getRating())
                    .send();
            return;
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        if (getActivity() != null) {
            AppInfo.hideKeyboard(getActivity(), titleInput);
        }
        super.dismiss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits, and returning true consumes it. Any other action returns
        // false and goes on to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitReview();
            return true;
        }
        return false;
    }

    @Override
    public void onLoadingStarted(boolean showDialog, int requestCode) {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFinished(boolean hideDialog, int requestCode) {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = rating;
        if (rating < 1 && ratingBar != null) {
            ratingBar.setRating(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current rating is saved under the same key as the starting stars, which onCreate
        // reads back after recreation.
        outState.putFloat(INITIAL_STARS_KEY, rating);
        outState.putString(ORDER_CODE_KEY, orderCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * The response can arrive after the dialog was removed or after its state was saved. For that
     * reason, dismissal is guarded by isAdded and uses dismissAllowingStateLoss.
     */
    private ResponseListener<Void> reviewCallback = new ResponseListener<Void>() {
        @Override
        public void onSuccess(Void response) {

            AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_REVIEW_ADDED);
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }
            if (reviewAddedListener != null) {
                reviewAddedListener.onReviewAdded();
            }

            AnalyticsTracker2.trackVendorOpened((int) rating, vendorId, vendorName);
        }

        @Override
        public void onError(ApiError error) {
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
            }

            // An exception type of ReviewAlreadyExistsException, matched without regard to case,
            // is reported to the listener as if the review had been added. Every other error only
            // closes the dialog.
            if (error != null && error instanceof ApiErrorResponse) {
                ApiErrorResponse reviewError = (ApiErrorResponse) error;
                String exceptionType = reviewError.getExceptionType();
                if (exceptionType != null && exceptionType.equalsIgnoreCase("ReviewAlreadyExistsException")) {
                    if (reviewAddedListener != null) {
                        reviewAddedListener.onReviewAdded();
                    }
                }
            }
        }
    };


    /**
     * Implemented by the parent fragment or the host activity, which onAttach looks up in that
     * order.
     */
    public interface ReviewAddedListener {
        void onReviewAdded();
    }

}
