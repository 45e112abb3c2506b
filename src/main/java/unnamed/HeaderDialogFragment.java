/*
 * Dialog base that places a subclass's content view below a SearchHeaderFragment in
 * R.id.headerLayout, and shows loading state in that header instead of forwarding it. onCreate
 * sets the style and, only on a fresh start, reads show_loading from the arguments and adds the
 * header; onResume applies that flag again. The back key pops the child back stack while it has
 * entries. onBackPressed, called from the header, dismisses this dialog, or the parent dialog when
 * this view sits in a ViewPager.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.hellofood.android.R;

public abstract class HeaderDialogFragment extends BaseDialogFragment implements
        DialogInterface.OnKeyListener,
        LoadingEvents.LoadingListener,
        SearchHeaderFragment.BackListener, SearchHeaderFragment.SearchTextListener {
    /**
     * True when the view was placed directly in a ViewPager; back then closes the parent dialog.
     */
    private boolean inViewPager;

    /**
     * Loading state last applied; it is applied to the header again in each onResume.
     */
    private boolean showLoading = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Installs onKey so back presses reach the child back stack before the dialog handles
        // them.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogFullWidth);
        // On a restore the child manager brings back the header fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                showLoading = getArguments().getBoolean("show_loading");
            }
            // The tag is the one getHeaderFragment looks up, and the header is not put on the back
            // stack.
            replaceChildFragment(R.id.headerLayout, SearchHeaderFragment.newInstance(
                    getHeaderTitle(),
                    this.getHeaderTitleId(),
                    this.getHeaderIcon(),
                    getHeaderSubtitle(),
                    this.showHeaderBack()), false, "ItemPickerHeaderFragment");
        }
    }

    public abstract int getLayoutId();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract String getHeaderTitle();

    protected abstract int getHeaderTitleId();

    protected int getHeaderIcon() {
        return -1;
    }

    protected boolean showHeaderBack() {
        return true;
    }

    /**
     * Final so every subclass gets the header layout; the content view is removed from any parent
     * the subclass gave it, because a view can have only one parent.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dialog_with_header, container, false);
        View contentView = this.createContentView(inflater, root, savedInstanceState);
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        root.addView(contentView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inViewPager = view.getParent() instanceof ViewPager;
    }

    @Override
    public void onBackPressed() {
        if (inViewPager) {
            ((DialogFragment) getParentFragment()).dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Goes through the callbacks below, which set the header spinner and store the flag again.
        if (showLoading) {
            onLoadingStarted(false, 0);
        } else {
            onLoadingFinished(false, 0);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int semKeyCode, KeyEvent event) {

        // Acts only on the release of back while the dialog is visible and the child back stack
        // has entries; everything else falls through to the dialog's default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && (this.isVisible())
                && (getChildFragmentManager().getBackStackEntryCount() > 0)) {

            // While navigation is queued the pop is skipped, but the key is still consumed so the
            // dialog stays open.
            if (!this.hasPendingActions()) {
                getChildFragmentManager().popBackStackImmediate();
            }
            return true;
        }
        return false;
    }

    /**
     * Null while the fragment is not added, detached or being removed, so the loading callbacks
     * then only store the flag.
     */
    protected SearchHeaderFragment getHeaderFragment() {
            return isAdded() && !isDetached() && !isRemoving() ?
                (SearchHeaderFragment) getChildFragmentManager().
                        findFragmentByTag("ItemPickerHeaderFragment") : null;

    }

    /**
     * Final and never calls super, so loading events that reach this dialog only drive the header
     * spinner; they are neither counted nor forwarded to the parent listener.
     */
    @Override
    public final void onLoadingStarted(boolean blocking, int eventId) {
        SearchHeaderFragment tbFragment = this.getHeaderFragment();
        if (tbFragment != null) {
            tbFragment.setLoading(true);
        }
        showLoading = true;
    }

    @Override
    public final void onLoadingFinished(boolean success, int eventId) {
        SearchHeaderFragment tbFragment = this.getHeaderFragment();
        if (tbFragment != null) {
            tbFragment.setLoading(false);
        }
        showLoading = false;
    }

    protected String getHeaderSubtitle() {
        return null;
    }
}
