/*
 * Base fragment that hosts child screens and routes adds, replaces and dialog shows through a
 * FragmentNavigator, which queues from onSaveInstanceState, onStop or onDetach until onResume
 * commits. A fragment added before a container id is known is held in the pending fields and added
 * once onViewCreated finds the parent view's id. Loading events go to the parent fragment or
 * activity and are counted in an ItemTracker, and onDetach closes any still open. It also tags and
 * cancels API requests by class name, resets the cart and posts a CheckoutCompletedEvent on
 * session changes, and passes activity results to the inner fragment.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.login.LoginManager;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.hellofood.android.R;

import java.util.HashMap;
import de.greenrobot.event.EventBus;

public abstract class ContainerFragment extends Fragment implements LoadingEvents.LoadingListener {
    /**
     * Id of the ViewGroup that holds this fragment's view; 0 means not yet known.
     */
    protected int containerId;
    /**
     * Fragment waiting for a container id, kept with pendingTag and pendingAddToBackStack; a later
     * deferred request overwrites an earlier one.
     */
    private Fragment pendingFragment;
    private String pendingTag;
    private boolean pendingAddToBackStack;
    /**
     * Notified after each fragment that addFragmentToContainer adds.
     */
    private ChildFragmentListener fragmentListener;

    protected ItemTracker pendingStack = new ItemTracker();
    private FragmentNavigator lifecycleHelper = new FragmentNavigator(this);
    protected LoadingEvents.LoadingListener parentListener;

    public interface ChildFragmentListener {
        void onChildFragmentAdded(Fragment parent, Fragment child);
    }

    /**
     * A null key makes onStart skip screen tracking.
     */
    protected abstract String getScreenKey();

    protected boolean requestPermissions(String[] permissions, boolean cancelable) {
        return PermissionUtils.requestMissingPermissions(this, permissions, cancelable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is preferred; otherwise the activity is cast without a check, so it
        // must implement LoadingListener.
        if (getParentFragment() instanceof LoadingEvents.LoadingListener) {
            this.parentListener = (LoadingEvents.LoadingListener) getParentFragment();
        } else {
            this.parentListener = (LoadingEvents.LoadingListener) getActivity();
        }

        // Same rule for ChildFragmentListener: the activity must implement it when the parent
        // fragment does not.
        if (getParentFragment() instanceof ChildFragmentListener) {
            this.fragmentListener = (ChildFragmentListener) getParentFragment();
        } else {
            this.fragmentListener = (ChildFragmentListener) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is the id of the parent of this fragment's view.
        containerId = getContainerId(view);
        // Replays an add requested before the container was known, then clears the pending fields
        // so it runs only once.
        if (pendingFragment != null) {
            addFragmentWhenReady(pendingFragment, pendingTag, pendingAddToBackStack);
            pendingFragment = null;
            pendingTag = null;
            pendingAddToBackStack = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getScreenKey() != null) {
            AnalyticsTracker2.trackScreen(getScreenKey());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Queueing is switched on here as well as in onStop and onSaveInstanceState.
        lifecycleHelper.enableQueueing();

        // Drains the tracker: each pass reports one remaining event as finished to the parent and
        // to the tracker until the total count is zero, with success set by whether primary items
        // remain.
        if (pendingStack.getTotalCount() > 0) {
            //Purge queueing items
            while (pendingStack.getTotalCount() > 0) {
                boolean hasPrimary = pendingStack.getPrimaryCount() > 0;
                int lastItem = pendingStack.getSelectedItem();
                parentListener.onLoadingFinished(hasPrimary, pendingStack.getSelectedItem());
                pendingStack.onLoadingFinished(hasPrimary, lastItem);
            }
        }
        // Cancels this class's tagged requests after the purge, before the parent reference is
        // dropped.
        releaseTracking();
        parentListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        lifecycleHelper.enableQueueing();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.commitPending();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.enableQueueing();
        // Hides the keyboard for this fragment's window, but only while both the activity and the
        // view still exist.
        View view = getView();
        if (getActivity() != null && view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onLoadingStarted(boolean blocking, int eventId) {
        if (this.parentListener != null) {
            this.parentListener.onLoadingStarted(blocking, eventId);
        }

        pendingStack.onLoadingStarted(blocking, eventId);
    }

    @Override
    public void onLoadingFinished(boolean success, int eventId) {
        pendingStack.onLoadingFinished(success, eventId);
        if (this.parentListener != null) {
            this.parentListener.onLoadingFinished(success, eventId);
        }
    }

    public boolean isAuthRequired() {
        return false;
    }

    protected void updateUserSession(String credential, UserData userData, boolean addToBackStack) {
        // A login means no customer data was stored before this call; it is checked before
        // saveCustomerData overwrites the data.
        final boolean isLogin = SessionStorage.getCustomerData() == null;
        ShoppingCart cart = ShoppingCart.getInstance();
        // The cart's items and address are cleared on every session change, whether it is a login
        // or not.
        if (cart != null) {
            cart.setItems((HashMap) null);
            cart.setAddress((Address) null);
        }
        SessionStorage.saveCustomerData(userData);
        // Login tracking runs only for a first login with user data; addToBackStack is passed to
        // trackLogin as it stands.
        if (isLogin && userData != null) {
            AnalyticsTracker2.trackLogin(userData, credential, addToBackStack);
        }

        // Posted on the default EventBus so subscribers can react to the session change.
        EventBus.getDefault().post(new CheckoutCompletedEvent());
    }

    /**
     * Logs out of the Facebook LoginManager, clears the cart and the stored session, and posts the
     * same event as updateUserSession.
     */
    protected void logOutUser() {
        LoginManager.getInstance().logOut();
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null) {
            cart.setItems((HashMap) null);
            cart.setAddress((Address) null);
        }
        SessionStorage.logout();
        EventBus.getDefault().post(new CheckoutCompletedEvent());
    }

    /**
     * Ignored when the fragment has no activity, so a late call does nothing.
     */
    @Override
    public void startActivity(Intent intent) {
        if (getActivity() != null) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A nested fragment hands the request to its parent, so results come back at the top and
        // onActivityResult passes them down.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else if (getActivity() != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only while attached, to the child in R.id.innerFragment.
        if (isAdded() && !isDetached()) {
            Fragment fragment = this.getInnerFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns 0 when the view or its parent is missing, which addFragmentWhenReady treats as not
     * ready.
     */
    protected int getContainerId(View parent) {
        if (parent != null && parent.getParent() != null) {
            return ((ViewGroup) parent.getParent()).getId();
        }
        return 0;
    }

    /**
     * Adds without a tag into the container this fragment lives in.
     */
    protected void addFragment(Fragment fragment, boolean addToBackStack) {
        this.addFragmentWhenReady(fragment, null, addToBackStack);
    }

    protected void addFragmentToContainer(int container, Fragment fragment, String tag, boolean addToBackStack) {
        // Skipped when there is no fragment manager. The listener is notified only after
        // replaceFragment has been called.
        if (this.getFragmentManager() != null) {
            this.lifecycleHelper.replaceFragment(container, fragment, tag, addToBackStack);
            if (fragmentListener != null) {
                fragmentListener.onChildFragmentAdded(this, fragment);
            }
        }
    }

    protected void addFragmentWhenReady(Fragment fragment, String tag, boolean addToBackStack) {
        // When no id is known yet, the lookup is retried from the current view.
        if (this.containerId == 0) {
            this.containerId = getContainerId(this.getView());
        }
        // Any id not above zero, including 0 and View.NO_ID (-1), defers the add; for example, a
        // call made before the view exists is replayed by onViewCreated.
        if (this.containerId > 0) {
            addFragmentToContainer(this.containerId, fragment, tag, addToBackStack);
        } else {
            // No container yet; added again once the view is created
            this.pendingFragment = fragment;
            this.pendingTag = tag;
            this.pendingAddToBackStack = addToBackStack;
        }
    }

    /**
     * Replaces without a tag through the navigator's back-stack replace.
     */
    protected void replaceFragment(int container,
                                   Fragment fragment, boolean addToBackStack) {
        this.replaceFragmentWithTag(container, fragment, addToBackStack, null);
    }

    protected void replaceFragmentWithTag(int container,
                                   Fragment fragment, boolean addToBackStack, String tag) {
        this.lifecycleHelper.replaceFragmentInBackStack(container, fragment, addToBackStack, tag);
    }

    protected void replaceFragmentFull(int container,
                                       Fragment fragment, boolean addToBackStack,
                                       String containerTag, String fragmentTag, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        lifecycleHelper.replaceFragmentAnimated(container, fragment, addToBackStack,
                containerTag, fragmentTag,
                enterAnim, exitAnim, popEnterAnim, popExitAnim);
    }

    protected void replaceFragmentAnimated(int container,
                                           Fragment fragment, boolean addToBackStack, String tag, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        lifecycleHelper.replaceFragmentAnimatedInBackStack(container, fragment, addToBackStack,
                tag,
                enterAnim, exitAnim, popEnterAnim, popExitAnim);
    }

    /**
     * Skipped when there is no activity or the activity is finishing; otherwise the navigator
     * shows the dialog in the given manager.
     */
    public void showDialogFragment(DialogFragment dialog, String tag, FragmentManager ftm) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            lifecycleHelper.showDialogSafely(dialog, tag, ftm);
        }
    }

    /**
     * Reports the navigator's queueing flag, not the fragment manager's back-stack count.
     */
    protected boolean hasBackStackEntries() {
        return this.lifecycleHelper.isQueueing();
    }

    /**
     * Appends "_" and the runtime class name once; a tag already containing it is returned
     * unchanged, and a null tag becomes just the suffix.
     */
    protected String makeUniqueKey(String tag) {
        if (tag == null) {
            tag = "";
        }
        if (!tag.contains(this.getClass().getName())) {
            tag += "_" + this.getClass().getName();
        }
        return tag;
    }

    /**
     * Tags the request with this class name before sending so releaseTracking can cancel it; a
     * null task is ignored.
     */
    protected void prepareTask(ApiRequest<?> task) {
        if (task != null) {
            //Add proper tracing to task
            task.setTag(makeUniqueKey((String) task.getTag()));
            task.send();
        }
    }

    protected void releaseTracking() {
        AppUtils.cancelRequestsMatching(this.getClass().getName());
    }

    /**
     * Null when the fragment is not added, so the child manager is only used while attached.
     */
    protected Fragment getInnerFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.innerFragment) : null;
    }

    /**
     * Counts loading events still open in the tracker, not fragment back-stack entries.
     */
    protected int getBackStackCount() {
        return pendingStack.getTotalCount();
    }
}
