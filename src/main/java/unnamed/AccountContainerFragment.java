/*
 * Hosts one child screen in R.id.fragmentContainer and swaps it between the logged-in account
 * screen and a user-details screen, according to SessionStorage.isLoggedIn(). updateContent does
 * the swap on start, on dismiss, and when a CheckoutCompletedEvent arrives over the EventBus while
 * logged out. The EventBus registration lasts from onViewCreated to onDestroyView. currentFragment
 * caches the shown child, and hasSubtitle and isAuthRequired delegate to it through
 * getInnerFragment.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class AccountContainerFragment extends MenuFragment implements DismissListener {

    private Fragment currentFragment;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    /**
     * Only a logged-out session triggers a refresh here, so a logged-in user keeps the current
     * screen when checkout completes.
     */
    public void onEvent(CheckoutCompletedEvent event) {
        if (!SessionStorage.isLoggedIn()) {
            updateContent();
        }
    }

    private void updateContent() {
        if (getChildFragmentManager() != null) {
            Fragment fragment = getInnerFragment();
            if (SessionStorage.isLoggedIn()) {
                // Both branches test the same reference, because getInnerFragment has already
                // copied any restored child into currentFragment. A screen of the wanted type is
                // never replaced, which avoids rebuilding it on every start.
                if (fragment instanceof AccountLoggedInFragment == false) {
                    currentFragment = new AccountLoggedInFragment();
                    replaceFragment(R.id.fragmentContainer, currentFragment, false);
                }
            } else {
                if (currentFragment instanceof UserDetailsFragment == false) {
                    currentFragment = UserDetailsFragment.newInstance(R.string.NEXTGEN_ACCOUNT);
                    replaceFragment(R.id.fragmentContainer, currentFragment, false);
                }
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_ACCOUNT);
    }

    @Override
    public Fragment getInnerFragment() {
        // The field is not saved across recreation, so it is refilled lazily from whatever the
        // child manager restored into the container.
        if (currentFragment == null) {
            currentFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        }

        return currentFragment;
    }

    @Override
    protected String getScreenKey() {
        return "Account Screen";
    }

    @Override
    public void dismiss() {
        updateContent();
    }

    @Override
    public boolean hasSubtitle() {
        Fragment fragment = getInnerFragment();
        // Answers false when there is no inner fragment or it is not a TitledFragment;
        // isAuthRequired below uses the same rule.
        return fragment instanceof TitledFragment ? ((TitledFragment) fragment).hasSubtitle() : false;
    }

    @Override
    public boolean isAuthRequired() {
        Fragment fragment = getInnerFragment();
        return fragment instanceof ContainerFragment ? ((ContainerFragment) fragment).isAuthRequired() : false;
    }
}
