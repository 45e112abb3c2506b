/*
 * Base activity that wraps every content view in a vertical layout under a Toolbar. It swaps
 * fragments and shows dialog fragments with commits that tolerate state loss, and it runs the
 * Facebook login flow. Loading events arrive through onLoadingStarted and onLoadingFinished, which
 * record running loads in an ItemTracker. The first blocking load opens one shared progress dialog
 * and blocks back navigation, and the dialog is removed once the tracker's count is zero.
 * onActivityResult can pass a login result on only after loginWithFacebook has created the
 * CallbackManager, and the result is then posted on the default EventBus.
 */
package com.global.foodpanda.android.custom.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import de.greenrobot.event.EventBus;
import unnamed.AppConfig;
import unnamed.ItemTracker;
import unnamed.LoadingEvents;
import unnamed.LoginResultHolder;
import unnamed.ProgressDialogFragment;

/**
 * World B's base activity: its content sits under a Toolbar that is the support action bar
 * (subclasses add to it in setupToolbar), it swaps the fragment of its content frame, shows dialog
 * fragments, shows a progress dialog while a blocking load of its fragments runs, and logs in with
 * Facebook for its fragments.
 */
public class FoodPandaActivity extends AppCompatActivity implements LoadingEvents.LoadingListener {
    /**
     * Records the running loads and picks the item whose message the progress dialog shows; both
     * loading callbacks share it.
     */
    private final ItemTracker loadings = new ItemTracker();
    private Toolbar toolbar;
    private boolean backNavigationBlocked;
    /**
     * The one progress dialog shown while loads run, or null when none is shown, so a second
     * blocking load reuses it instead of adding another.
     */
    private ProgressDialogFragment progress;
    /**
     * Each login call creates a new one; it is null until the first call, and until then activity
     * results are not forwarded to it.
     */
    private CallbackManager facebookCallbacks;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, the layout gets no parent layout params; the View overload
        // gives it its own params under the toolbar.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the content all the height the toolbar leaves, whatever
        // size the content asks for.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        // An action bar that is already set keeps its place: only the first content view makes its
        // toolbar the action bar, though every call builds a new toolbar, which
        // getToolbarContainer then returns.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        // Runs after the action bar is set up, so subclasses can already change the title there.
        setupToolbar(toolbar);
    }

    /** The chosen country, its configuration and area are kept when a screen leaves the front. */
    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.saveCountryData();
    }

    /** Hook for subclasses to add their views to the toolbar. */
    protected void setupToolbar(Toolbar toolbar) {
    }

    public ViewGroup getToolbarContainer() {
        return toolbar;
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /** Replaces the fragment in container (containerId), optionally remembered on the back stack. */
    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // state; if that state is restored later, the transaction is lost.
        transaction.commitAllowingStateLoss();
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        // A finishing activity shows no dialog; otherwise the dialog is added as a fragment with
        // no container.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        showDialogFragment(dialog, tag);
    }

    /** True while a blocking load runs, so that back does not leave the screen under it. */
    public boolean isBackNavigationBlocked() {
        return backNavigationBlocked;
    }

    @Override
    public void onLoadingStarted(boolean blocking, int eventId) {
        loadings.onLoadingStarted(blocking, eventId);
        // Non-blocking loads are only recorded; they never block back or open the dialog.
        if (blocking) {
            backNavigationBlocked = true;
            if (progress == null) {
                progress = new ProgressDialogFragment();
                showDialogFragment(progress, "progress");
            }
            // Every blocking start refreshes the message from the tracker's selected item, also
            // when the dialog was already showing.
            progress.setMessage(loadings.getSelectedItem());
        }
    }

    @Override
    public void onLoadingFinished(boolean success, int eventId) {
        loadings.onLoadingFinished(false, eventId);
        // Back is unblocked and the dialog removed only when no load at all remains; while loads
        // remain, the message just follows the tracker's selected item.
        if (loadings.getTotalCount() == 0) {
            backNavigationBlocked = false;
            if (progress != null) {
                getSupportFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
                progress = null;
            }
        } else if (progress != null) {
            progress.setMessage(loadings.getSelectedItem());
        }
    }

    public void startFacebookLogin(String permission) {
        loginWithFacebook(permission);
    }

    public void requestFacebookPermission(String permission) {
        loginWithFacebook(permission);
    }

    /** Logs in to Facebook (asking for permission, if given); the result is posted as a LoginResultHolder. */
    public void loginWithFacebook(String permission) {
        // The new CallbackManager replaces the previous one, so onActivityResult feeds only the
        // latest login.
        facebookCallbacks = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                EventBus.getDefault().post(new LoginResultHolder(result));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // An error posts a holder with null, while a cancel posts nothing, so listeners
                // hear nothing when the user cancels.
                EventBus.getDefault().post(new LoginResultHolder(null));
            }
        });
        // Without a given permission, only public_profile is requested.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList(permission != null ? permission : "public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook SDK never receives the login activity's result and no
        // callback fires.
        if (facebookCallbacks != null) {
            facebookCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }
}
