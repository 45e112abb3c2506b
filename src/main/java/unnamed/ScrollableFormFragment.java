/*
 * Base for checkout form fragments: it exposes the parent fragment, cast to CartView, to
 * subclasses, and keeps the form's scroll position across recreation. The scroll offset is saved
 * under "scrolled" and reapplied in a posted runnable once the view state is restored. Subclasses
 * supply a title and may override the scroll view id and the closeable, full-screen and
 * dismissible flags.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.zendesk.belvedere.R;

public abstract class ScrollableFormFragment extends ContainerFragment {

    protected CartView checkoutListener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A parent that does not implement CartView throws ClassCastException here; the field is
        // cleared again in onDetach.
        checkoutListener = (CartView) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        checkoutListener = null;
    }

    public boolean isCloseable() {
        return true;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isDismissible() {
        return true;
    }

    public abstract int getTitleResId();

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getView() != null && getView().findViewById(scrollViewId()) instanceof ScrollView && savedInstanceState != null) {
            final View scrollView = getView().findViewById(scrollViewId());
            // Posting waits until after layout, when the content is tall enough for the saved
            // offset; an immediate scroll could be limited to a shorter height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) scrollView).scrollTo(0, savedInstanceState.getInt("scrolled"));
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getView() != null) {
            View scrollView = getView().findViewById(scrollViewId());
            if (scrollView instanceof ScrollView) {
                outState.putInt("scrolled", ((ScrollView) scrollView).getScrollY());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Only a ScrollView with this id is saved or restored; if the view with this id is something
     * else, the scroll position is ignored.
     */
    protected int scrollViewId() {
        return R.id.scrollView;
    }
}
