/*
 * Feeds a RecyclerView with customer reviews. The list given to the constructor, or a new empty
 * one when it is null, grows through addReviews, and every row is created as a ReviewViewHolder
 * and filled by bindReview. A row shows the name, a day.month.year date and the star rating. The
 * comment and its title are hidden when empty, and a separator appears when either is present.
 * addReviews does not notify the adapter, so callers must.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Review;
import com.global.hellofood.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter {

    /**
     * A single static formatter is shared by every instance. Its pattern ignores the device
     * locale, which is what the lint suppression covers.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    private ArrayList<Review> reviews;

    public ReviewAdapter(ArrayList<Review> reviews) {
        // The caller's list is stored by reference, so addReviews also appends to that same list.
        this.reviews = reviews != null ? reviews : new ArrayList<Review>();
    }

    public void addReviews(ArrayList<Review> newReviews) {
        if (newReviews != null) {
            reviews.addAll(newReviews);
        }
    }

    public Review getReview(int position) {
        return reviews.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; every row uses the same layout.
        return createReviewHolder(parent, viewType);
    }

    public BaseReviewHolder createReviewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_review, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReviewHolder((BaseReviewHolder) holder, position);
    }

    public void bindReviewHolder(BaseReviewHolder holder, int position) {
        // Holders of any other BaseReviewHolder subtype are left unbound.
        if (holder instanceof ReviewViewHolder) {
            bindReview((ReviewViewHolder) holder, position);
        }
    }

    private void bindReview(ReviewViewHolder holder, int position) {
        Review review = getReview(position);
        if (review != null) {
            holder.nameView.setText(review.name);
            holder.dateView.setText(dateFormat.format(review.date));
            holder.ratingBar.setRating(review.rating);

            if (!TextUtils.isEmpty(review.comment)) {
                holder.commentView.setText(review.comment);
                holder.commentView.setVisibility(View.VISIBLE);
            } else {
                holder.commentView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(review.commentTitle)) {
                holder.commentTitleView.setText(review.commentTitle);
                holder.commentTitleView.setVisibility(View.VISIBLE);
            } else {
                holder.commentTitleView.setVisibility(View.GONE);
            }

            // E.g. a review with a title but no comment shows the title and the separator; one
            // with neither hides all three views.
            if (!TextUtils.isEmpty(review.comment) ||
                    !TextUtils.isEmpty(review.commentTitle)) {
                holder.separator.setVisibility(View.VISIBLE);
            } else {
                holder.separator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id would change if reviews were inserted before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * This base type lets createReviewHolder and bindReviewHolder work with holder types other
     * than ReviewViewHolder.
     */
    static class BaseReviewHolder extends RecyclerView.ViewHolder {
        BaseReviewHolder(View view) {
            super(view);
        }
    }

    static class ReviewViewHolder extends BaseReviewHolder {
        public final FoodPandaTextView nameView;
        public final FoodPandaTextView dateView;
        public final RatingBar ratingBar;
        public final View separator;
        public final FoodPandaTextView commentView;
        public final FoodPandaTextView commentTitleView;

        ReviewViewHolder(View view) {
            super(view);
            nameView = (FoodPandaTextView) view.findViewById(R.id.textViewName);
            dateView = (FoodPandaTextView) view.findViewById(R.id.textViewDate);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            separator = view.findViewById(R.id.separator);
            commentView = (FoodPandaTextView) view.findViewById(R.id.textViewComment);
            commentTitleView = (FoodPandaTextView) view.findViewById(R.id.textViewCommentTitle);
        }
    }
}
