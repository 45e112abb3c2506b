/*
 * Shows the signed-in customer's profile menu inside the sliding menu and sends each menu tap to
 * its own activity. onResume checks ServiceManager for a customer. With no customer it opens the
 * login screen once, and on the next resume it goes back to the last fragment instead. With a
 * customer, initialize rebuilds the rows and the click mapping. A navigation context with action 7
 * opens the order history straight away. The isLoginAlreadyChecked flag is set by onResume and
 * onActivityResult and cleared by onStop, and it decides between prompting for login and leaving
 * the screen.
 */
package com.global.hellofood.android.fragments.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.hellofood.android.CustomerAddressesActivity_SG;
import com.global.hellofood.android.CustomerOrdersVendorsActivity;
import com.global.hellofood.android.CustomerUserDataActivity;
import com.global.hellofood.android.LoginActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.RegisterStep3Activity_SG;
import com.global.hellofood.android.ResetPasswordActivity_SG;
import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.adapters.CustomerProfileMenuAdapter;
import com.global.hellofood.android.custom.fragments.SlidingMenuFragment;
import com.global.hellofood.android.utils.NavigationActionContext;
import com.global.hellofood.android.utils.PersistentData;

import pt.rocket.framework.Constants;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

public class CustomerProfileFragment extends SlidingMenuFragment {

	public static final String TAG = "CustomerProfileFragment";

	/**
	 * Both request codes are handled alike in onActivityResult: either one marks the login check
	 * as done.
	 */
	private final static int REGISTER_ACTIVITY_CODE = 10102;
	private final static int LOGIN_ACTIVITY_CODE = 10101;

	private CustomerProfileMenuAdapter adapter = null;

	/**
	 * True once a resume has already dealt with the no-customer case, so a second resume without a
	 * customer leaves the screen instead of opening the login screen again.
	 */
	private boolean isLoginAlreadyChecked = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// action 7 opens the order history
		if ((navigationContext != null) && (navigationContext.getAction() == 7)) {
			// This is the same call onResume and initialize make after opening the order history.
			this.removeNavigationContext();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Shown again (attached without onAttach), the fragment still takes a push's order history
		// (action 7) from the intent; onResume opens it and removes it from the intent.
		Bundle extras = getActivity().getIntent().getExtras();
		// Activities started without extras give null here, so no context is taken.
		NavigationActionContext pushed = extras == null ? null : (NavigationActionContext) extras.get(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT);
		// A context that is already set wins, and any pushed action other than 7 is ignored.
		if (navigationContext == null && pushed != null && pushed.getAction() == 7) {
			navigationContext = pushed;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle bundle) {
		View view = inflater.inflate(R.layout.activity_customer_profile,null);

		// The adapter starts empty; its rows are filled only by initialize, on each resume that
		// finds a customer.
		adapter = new CustomerProfileMenuAdapter(inflater.getContext());
		ListView menuList = (ListView) view.findViewById(R.id.customer_profile_menu_container);
		menuList.setAdapter(adapter);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		mListener.setCurrentTitle(getString(R.string.STRING_INITIAL_TAB2));
		mListener.setLogoutButtonVisibility(true);

		Customer customer = ServiceManager.CustomerService().getCustomer();

		if (customer == null) {

			// The activity is stopped while the login screen covers it, so onStop clears the flag.
			// onActivityResult sets it again before this resume runs, so cancelling the login
			// lands here and returns to the previous fragment.
			if (isLoginAlreadyChecked) {
				mListener.showLastFragment();
				navigationContext = null;
			} else {
				Intent loginActivity = new Intent(getActivity(), LoginActivity.class);

				loginActivity.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, HomeActivity.class.getName());
				startActivityForResult(loginActivity, LOGIN_ACTIVITY_CODE);
			}
		} else {
			// getView is not null here because onCreateView has already run; the rows are rebuilt
			// on every resume.
			initialize(getView());

			if ((navigationContext != null) && (navigationContext.getAction() == 7)) {
				Intent activity = new Intent(getActivity(), CustomerOrdersVendorsActivity.class);

				startActivityForResult(activity, REGISTER_ACTIVITY_CODE);
				navigationContext = null;
				removeNavigationContext();
			}
		}

		// This is set on every resume, whichever branch ran.
		isLoginAlreadyChecked = true;
	}

	@Override
	public void onStop() {
		super.onStop();

		isLoginAlreadyChecked = false;
	}

	private void initialize(View view) {

		// The rows are cleared first so that repeated resumes do not stack duplicate rows.
		adapter.clearAllItems();
		adapter.notifyDataSetChanged();

		// The verify row goes first, so when it is present every later row sits one position
		// lower.
		if (PersistentData.isAccountValidated() == false) {
			adapter.addItem(R.string.STRING_PROFILE_VERIFY_MOBILE_LABEL, R.string.STRING_PROFILE_VERIFY_MOBILE_DETAIL_LABEL);
		}

		adapter.addItem(R.string.STRING_USER_DATA_TITLE, R.string.STRING_PROFILE_USER_DATA_DETAIL_LABEL);
		adapter.addItem(R.string.STRING_ADDRESSES_LABEL, R.string.STRING_PROFILE_USER_ADDRESSES_DETAIL_LABEL);
		adapter.addItem(R.string.STRING_PASS, R.string.STRING_PROFILE_USER_PASSWORD_DETAIL_LABEL);
		adapter.addItem(R.string.STRING_PROFILE_USER_MY_ORDERS_LABEL, R.string.STRING_PROFILE_USER_MY_ORDERS_DETAIL_LABEL);

		ListView menuList = (ListView) view.findViewById(R.id.customer_profile_menu_container);

		// Each call replaces the previous listener on the same list.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int menuItemPosition, long id) {
				Intent activity = null;
				Context context = adapter.getContext();

				// the verify item is only shown for accounts that are not validated
				int correctedPosition = (PersistentData.isAccountValidated() ? menuItemPosition + 1 : menuItemPosition);

				// Example: for a validated account, tapping position 0 (user data) becomes 1 and
				// opens CustomerUserDataActivity. For an account that is not validated, position 0
				// is the verify row and opens RegisterStep3Activity_SG. Any other value leaves
				// activity null and nothing starts.
				switch (correctedPosition) {
				case 0:
					activity = new Intent(context, RegisterStep3Activity_SG.class);
					activity.putExtra(Constants.BUNDLE_CLASS_NAME_TAG, "");
					activity.putExtra(Constants.BUNDLE_MOVETONEXTSTEP_TAG, "1");

					break;

				case 1:
					activity = new Intent(context, CustomerUserDataActivity.class);

					break;

				case 2:
					activity = new Intent(context, CustomerAddressesActivity_SG.class);
					activity.putExtra(Constants.BUNDLE_SIMPLE_CLASS_NAME_TAG, CustomerProfileFragment.class.getSimpleName());

					break;

				case 3:
					activity = new Intent(context, ResetPasswordActivity_SG.class);

					break;

				case 4:
					activity = new Intent(context, CustomerOrdersVendorsActivity.class);

					break;
				}

				if (activity != null) {
					// Every menu activity uses REGISTER_ACTIVITY_CODE, so returning from it counts
					// as a completed login check.
					startActivityForResult(activity, REGISTER_ACTIVITY_CODE);
				}
			}
		});

		// A navigation context still set here for order history (action 7) opens it, and is
		// then dropped, from the activity's intent too.
		if ((navigationContext != null) && (navigationContext.getAction() == 7)) {
			Intent activity = new Intent(view.getContext(), CustomerOrdersVendorsActivity.class);
			startActivityForResult(activity, REGISTER_ACTIVITY_CODE);
			navigationContext = null;
			removeNavigationContext();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the customer logged out in the meantime, the next resume returns to the last fragment
		// rather than prompting for login.
		if ((requestCode == REGISTER_ACTIVITY_CODE) || (requestCode == LOGIN_ACTIVITY_CODE)) {
			isLoginAlreadyChecked = true;
		}
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.customer_profile_screen);
	}

	@Override
	public void onUserLoggedOut() {
		
		// Once the user logs out, this screen is left rather than showing an empty profile.
		mListener.showLastFragment();
	}
}
