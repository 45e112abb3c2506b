/*
 * Attaches a message line under a target view and switches the target between three looks: no
 * message with its original background, a green success message, or an orange warning message.
 * When no message view is supplied, one is created on first non-empty text by inserting it below
 * the target in a vertical LinearLayout or by wrapping the target in a new vertical container,
 * with layout changes posted to the parent's queue. The fields valid and errorText drive refresh,
 * which restyles the target and message; getState and setState carry those fields plus the warning
 * background across recreation.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.support.v4.content.ContextCompat;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.foodpanda.android.data.models.ErrorHandlerState;
import com.global.hellofood.android.R;

public class ErrorMessageView implements ErrorDisplay {

    private TextView errorView;
    private View target;
    private boolean valid = true;
    /**
     * Background used for the warning state; the success state always uses edit_text_success_bkg.
     */
    private int errorBackgroundRes = R.drawable.edit_text_error_bkg;
    private String errorText;
    private LinearLayout errorContainer;
    private Drawable originalBackground;
    /**
     * Receives text fetched by showError and shows it as a warning.
     */
    private Translator.UpdateListener errorListener = new Translator.UpdateListener() {
        @Override
        public void onTextReady(String message) {
            setWarning(message);
        }
    };

    public ErrorMessageView(View target) {
        this.target = target;
        // Captured before any state change so restoreBackground can put the target's own
        // background back.
        originalBackground = target.getBackground();
    }

    private static TextView createErrorView(final ViewGroup parent, boolean useParentPadding, final View anchor) {
        // Inflating against the parent without attaching gives the view layout params of the
        // parent's type, which the MarginLayoutParams cast below depends on.
        final TextView errorTextView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.error_view, parent, false);

        // Copies the anchor's left padding so the message text lines up with the target's content.
        errorTextView.setPadding(anchor.getPaddingLeft(), errorTextView.getPaddingTop(), errorTextView.getPaddingRight(), errorTextView.getPaddingBottom());
        ViewCompat.setPaddingRelative(errorTextView, ViewCompat.getPaddingStart(errorTextView), errorTextView.getPaddingTop(), ViewCompat.getPaddingEnd(errorTextView), errorTextView.getPaddingBottom());

        errorTextView.setId(AppInfo.generateViewId(null));

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) errorTextView.getLayoutParams();

        if (useParentPadding) {
            params.leftMargin = ((ViewGroup.MarginLayoutParams) anchor.getLayoutParams()).leftMargin;
            params.bottomMargin = ((ViewGroup.MarginLayoutParams) anchor.getLayoutParams()).bottomMargin;
            params.rightMargin = ((ViewGroup.MarginLayoutParams) anchor.getLayoutParams()).rightMargin;
        }

        // Insertion is posted so it runs after the current call returns, and the index is read at
        // that point; index + 1 places the message directly after the anchor. The view is returned
        // before it is added, so callers can set its text right away.
        parent.post(new Runnable() {
            @Override
            public void run() {

                int index = parent.indexOfChild(anchor);

                parent.addView(errorTextView, index + 1, params);
            }
        });

        return errorTextView;
    }

    /**
     * errorText and valid are assigned before calling setSuccess or setWarning, so their equality
     * checks usually see no change and the final refresh is what renders the restored state; those
     * calls still matter because they attach the message view when it is missing.
     */
    public void setState(ErrorHandlerState savedState) {
        if (savedState == null) {
            return;
        }

        errorBackgroundRes = savedState.errorBackgroundRes;
        valid = savedState.valid;
        errorText = savedState.errorText;

        if (valid) {
            setSuccess(errorText);
        } else {
            setWarning(errorText);
        }

        refresh();
    }

    /**
     * The container takes the child's place with the child's own layout params, so it keeps the
     * child's size and margins while the child and message stack inside it.
     */
    private void wrapInContainer(final View child, final int id) {


        final ViewGroup parent = (ViewGroup) child.getParent();

        errorContainer = new LinearLayout(child.getContext());
        errorContainer.setId(id);
        errorContainer.setVisibility(child.getVisibility());
        errorContainer.setOrientation(LinearLayout.VERTICAL);

        //Set params from child.
        //(We cast to ViewGroup.MarginLayoutParams since it's superclass of FrameLayout.LayoutParams and LinearLayout.LayoutParams)
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        errorContainer.setLayoutParams(params);

        // Inside the container the child keeps WRAP_CONTENT width but any other width becomes
        // MATCH_PARENT, so a child 200px wide fills a container that is itself 200px wide; height
        // is kept as is.
        final int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
        final int height = params.height;

        errorView = createErrorView(errorContainer, false, child);


        parent.post(new Runnable() {
            @Override
            public void run() {


                // The index is read before removal so the container goes back into exactly the
                // child's former slot.
                int index = parent.indexOfChild(child);

                //Change child params for insertion in errorContainer
                ViewGroup.LayoutParams childParams = new LinearLayout.LayoutParams(width, height);

                //remove child view from parent
                parent.removeView(child);

                //add child into error container
                errorContainer.addView(child, 0);
                child.setLayoutParams(childParams);

                //add error container into parent
                parent.addView(errorContainer, index);

                //If parent is a RelativeLayout, we need to traverse children to fix views that have position anchored to original view
                if (parent instanceof RelativeLayout) {
                    int childCount = parent.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        RelativeLayout.LayoutParams childLayoutParams = (RelativeLayout.LayoutParams) parent.getChildAt(i).getLayoutParams();
                        // Each rule slot is indexed by verb (such as below or align-left) and
                        // holds an anchor id, so any sibling rule naming the moved child is
                        // re-pointed at the container's id, which is now the sibling in its place.
                        int[] rules = childLayoutParams.getRules();
                        int vId = child.getId();

                        if (rules != null) {
                            int j = 0;

                            for (int rule : rules) {
                                //If child view is anchored to the view we're placing inside errorContainer,
                                // we change the anchor for the container ID
                                if (rule == vId) {
                                    childLayoutParams.addRule(j, id);
                                }

                                j++;
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Parents other than LinearLayout, FrameLayout and RelativeLayout get no message view, leaving
     * errorView null so refresh does nothing.
     */
    private void attachError(View target) {
        if (target == null) {
            return;
        }

        if (target.getParent() instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) target.getParent();

            if (linearLayout.getOrientation() == LinearLayout.VERTICAL) {
                errorView = createErrorView(linearLayout, true, target);
            } else if (linearLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                // A horizontal row cannot take a message below the target, so the target is
                // wrapped instead of inserting a new row child.
                wrapInContainer(target, AppInfo.generateViewId(null));
            }

            // Only the LinearLayout branch refreshes here; in the wrapping branches the calling
            // setter refreshes after assigning the text.
            refresh();
        } else if (target.getParent() instanceof FrameLayout) {
            wrapInContainer(target, AppInfo.generateViewId(null));
        } else if (target.getParent() instanceof RelativeLayout) {
            wrapInContainer(target, AppInfo.generateViewId(null));
        }
    }

    @Override
    public void showError(int errorId) {
        // A positive id fetches text through Translator and shows it later through errorListener;
        // zero or negative clears the message as an empty warning.
        if (errorId > 0) {
            Translator.getInstance().getTextById(target.getContext(), null, errorListener, errorId);
        } else {
            setWarning((String) null);
        }
    }

    /**
     * Leaves the view in the invalid state with no text, which refresh shows as hidden with the
     * original background; a later setWarning then skips the reset step.
     */
    public void clearError() {
        valid = false;
        errorText = null;
        refresh();
    }

    public void setWarning(String errorText) {
        //If we don't have an error view but should have one, show it
        if (errorView == null && !TextUtils.isEmpty(errorText)) {
            attachError(target);
        }

        // Leaving the success state clears the text first, so the same string is still
        // re-rendered: after setSuccess("OK"), setWarning("OK") hides, then sees "OK" differ from
        // null and shows it in orange.
        if (valid) {
            valid = false;
            this.errorText = null;
            refresh();
        }

        if (!TextUtils.equals(this.errorText, errorText)) {
            this.errorText = errorText;
            refresh();
        }
    }

    /**
     * While the message shows, the target's bottom margin is zeroed so the message sits right
     * under it; when hidden, the target takes the message's bottom margin so the spacing below
     * stays the same. A message is only shown while the target itself is VISIBLE.
     */
    private void updateVisibility(boolean visible) {
        if (errorView != null) {
            if (visible && target.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.VISIBLE);

                ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                targetParams.bottomMargin = 0;
                target.setLayoutParams(targetParams);
            } else {
                errorView.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                targetParams.bottomMargin = ((ViewGroup.MarginLayoutParams) errorView.getLayoutParams()).bottomMargin;
                target.setLayoutParams(targetParams);
            }
        }
    }

    /**
     * Empty text means the hidden state regardless of valid; otherwise valid picks success or
     * warning styling.
     */
    private void refresh() {
        if (errorView != null) {
            if (TextUtils.isEmpty(errorText)) {
                updateVisibility(false);
                restoreBackground();

                if (target instanceof TextView) {
                    ((TextView) target).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else if (valid) {
                updateVisibility(true);
                errorView.setText(errorText);
                errorView.setTextColor(ContextCompat.getColor(target.getContext(), R.color.green));
                applyBackground(R.drawable.edit_text_success_bkg);

                if (target instanceof TextView) {
                    ((TextView) target).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_voucher, 0);
                }
            } else {
                updateVisibility(true);
                errorView.setText(errorText);
                errorView.setTextColor(ContextCompat.getColor(target.getContext(), R.color.orange));
                applyBackground(errorBackgroundRes);

                if (target instanceof TextView) {
                    ((TextView) target).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_voucher, 0);
                }
            }
        }
    }

    private void applyBackground(int errorBackGround) {
        // Setting a background drawable can replace the view's padding with the drawable's own
        // padding, so all padding is captured first and reapplied after.
        final int paddingBottom = target.getPaddingBottom();
        final int paddingTop = target.getPaddingTop();
        final int paddingLeft = target.getPaddingLeft();
        final int paddingRight = target.getPaddingRight();
        final int start = ViewCompat.getPaddingStart(target);
        final int end = ViewCompat.getPaddingEnd(target);

        target.setBackgroundResource(errorBackGround);

        target.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Relative padding is reapplied after absolute padding so start and end values are kept on
        // right-to-left layouts.
        ViewCompat.setPaddingRelative(target, start, paddingTop, end, paddingBottom);
    }

    @SuppressLint("NewApi")
    private void restoreBackground() {
        final int paddingBottom = target.getPaddingBottom();
        final int paddingTop = target.getPaddingTop();
        final int paddingLeft = target.getPaddingLeft();
        final int start = ViewCompat.getPaddingStart(target);
        final int end = ViewCompat.getPaddingEnd(target);
        final int paddingRight = target.getPaddingRight();

        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
        // deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackgroundDrawable(originalBackground);
        } else {
            target.setBackground(originalBackground);
        }

        target.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        ViewCompat.setPaddingRelative(target, start, paddingTop, end, paddingBottom);
    }

    public String getErrorText() {
        return errorText;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Specify the view that will be used to display the error/success/warning message.
     * A previously used error view is removed from its parent.
     * In case you don't specify one, one will be created when a message is shown.
     *
     * @param errorView the desired error view.
     */
    public void setErrorView(TextView errorView) {
        // The previous message view is detached from its parent, if it has one yet.
        if (this.errorView != null && this.errorView.getParent() != null) {
            ((ViewGroup) this.errorView.getParent()).removeView(this.errorView);
        }

        this.errorView = errorView;

        // Renders the current state into the new view at once.
        refresh();
    }

    public void setErrorBackgroundRes(int errorBackgroundRes) {
        this.errorBackgroundRes = errorBackgroundRes;

        // Takes effect immediately, but only in the warning state.
        refresh();
    }

    /**
     * Unlike setWarning, nothing at all changes when no message view exists or could be attached.
     * Coming from the warning state clears the text, so the same string is re-rendered in green.
     */
    public void setSuccess(String successfulText) {
        //If we don't have an error view but should have one, show it
        if (errorView == null && !TextUtils.isEmpty(successfulText)) {
            attachError(target);
        }

        if (errorView != null) {
            if (!valid) {
                valid = true;
                errorText = null;
            }

            if (!TextUtils.equals(successfulText, errorText)) {
                errorText = successfulText;

                refresh();
            }
        }
    }

    /**
     * The container, when present, mirrors the requested visibility, and the message shows only if
     * the request is VISIBLE and there is text.
     */
    public void setVisibility(int visibility) {
        if (errorContainer != null) {
            errorContainer.setVisibility(visibility);
        }

        updateVisibility(visibility == View.VISIBLE && !TextUtils.isEmpty(errorText));
    }

    /**
     * The snapshot that setState consumes; the target view and message view are not part of it.
     */
    public ErrorHandlerState getState() {
        return new ErrorHandlerState(errorBackgroundRes, errorText, valid);
    }
}
