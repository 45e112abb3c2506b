/*
 * Shows a vendor's reviews in a dialog whose list grows one page at a time. newInstance packs the
 * starting reviews, the total review count and the vendor id into the arguments. onCreate unpacks
 * them into the adapter and fields and requests a page right away. ReviewsScrollListener asks for
 * another page when a downward scroll reaches the end of the list, and ReviewsLoadCallback appends
 * the results, refreshes the total and the title, and hides the loading footer. The shared
 * loadingReviews flag stops the scroll listener from starting a second request while one is
 * pending.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.data.models.Review;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Vendor reviews dialog.
 */
public class ReviewsDialog extends BaseDialogFragment implements View.OnClickListener {

    private ReviewAdapter adapter;

    private FoodPandaButton backButton;

    private View footerView;

    /**
     * Total number of reviews the server has for the vendor. It starts from the argument and is
     * replaced by each non-empty response. The scroll listener compares it with the adapter's item
     * count to decide whether more pages exist.
     */
    private int availableReviews;

    private int vendorId;

    /**
     * Set to true just before each request, and set back to false on every exit path of both
     * callback methods.
     */
    boolean loadingReviews = false;

    /**
     * @return ReviewsDialog with given reviews
     */
    public static ReviewsDialog newInstance(ArrayList<Review> reviews, int availableCount, int vendorId) {
        ReviewsDialog dialog = new ReviewsDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("reviews", reviews);
        args.putInt("available_reviews", availableCount);
        args.putInt("vendor_id", vendorId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundCornerDialog);

        ArrayList<Review> reviews = getArguments().getParcelableArrayList("reviews");
        adapter = new ReviewAdapter(reviews);

        availableReviews = getArguments().getInt("available_reviews");
        vendorId = getArguments().getInt("vendor_id");

        // The first request starts at an offset equal to the number of reviews passed in, because
        // loadReviews reads the adapter's current item count.
        loadReviews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_reviews, container, false);

        backButton = (FoodPandaButton) v.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        footerView = v.findViewById(R.id.footerView);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(FoodpandaApplication.getInstance());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(
                ContextCompat.getDrawable(
                        getContext(),
                        R.drawable.grey_color_separator)));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ReviewsScrollListener());

        return v;
    }

    private void updateTitle() {
        backButton.setLocalizedText(
                R.string.NEXTGEN_X_REVIEWS,
                NumberFormat.getNumberInstance().format(availableReviews));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonBack) {
            dismiss();
        }
    }

    /**
     * Load the reviews with pagination.
     */
    public void loadReviews() {
        loadingReviews = true;
        // Asks for 10 reviews, starting at the current item count (for example 20 after two full
        // pages), so each page continues after what is already shown.
        new ReviewsRequest(vendorId, 10, adapter.getItemCount(), null,
                new ReviewsLoadCallback()).send();
    }

    @Override
    protected String getScreenKey() {
        return "Restaurant Reviews Screen";
    }

    /**
     * Response handler when new reviews was requested.
     */
    class ReviewsLoadCallback implements ResponseListener<PagedResponse<Review>> {

        @Override
        public void onSuccess(PagedResponse<Review> response) {
            // The fragment may have left its host while the request was pending. The flag is
            // cleared before returning so it is never left set.
            if (!isAdded() || isDetached() || isRemoving() || null == footerView) {
                loadingReviews = false;
                return;
            }

            // The footer is hidden before the response is checked, so an empty or invalid page
            // still removes the loading indicator.
            footerView.setVisibility(View.GONE);
            // validate response
            if (null == response || null == response.getItems() || null == adapter
                    || response.getItems().size() <= 0) {
                loadingReviews = false;
                return;
            }
            // store the actual available reviews.
            availableReviews = response.getAvailableCount();

            ArrayList<Review> reviewsClone = response.getItems();
            adapter.addReviews(reviewsClone);
            adapter.notifyDataSetChanged();

            updateTitle();

            loadingReviews = false;
        }

        @Override
        public void onError(ApiError error) {
            if (!isAdded() || isDetached() || isRemoving()) {
                loadingReviews = false;
                return;
            }

            // An error only hides the footer and clears the flag. A later scroll to the end can
            // then send the request again, as long as availableReviews still exceeds the item
            // count.
            footerView.setVisibility(View.GONE);
            loadingReviews = false;
        }
    }

    /**
     * OnScrollListener to request new reviews when user has reached end of the list.
     */
    class ReviewsScrollListener extends RecyclerView.OnScrollListener {

        private boolean scrolling = false;

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            // This is true only while the user's finger drags the list. Flinging and settling
            // leave it false, so the keyboard is hidden only on direct drags.
            scrolling = scrollState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls (positive dy) can hide the keyboard or trigger loading.
            if (dy <= 0) {
                return;
            }

            if (scrolling) {
                recyclerView.requestFocus();
                AppUtils.hideKeyboard(getActivity(), recyclerView);
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // For example, with the first visible position at 15, 5 visible children and 20 items,
            // 15 + 5 >= 20, so the end counts as reached.
            boolean endReached = firstVisibleItem + visibleItemCount >= totalItemCount;

            if (endReached) {
                // more pages available.

                if (availableReviews > adapter.getItemCount()) {
                    // Skips the request while one is pending, since every scroll event at the end
                    // would otherwise start a duplicate.
                    if (!loadingReviews) {
                        // load next page
                        footerView.setVisibility(View.VISIBLE);
                        // request next page
                        loadReviews();
                    }
                } else {
                    // Hide footerView
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
