/*
 * Builds the Intents that open the app's screens, plus two helpers that act on the session's
 * country configuration. Most builders use the application instance when the context is null. They
 * also add CLEAR_TOP with SINGLE_TOP, so a target screen already in the task is brought forward
 * and gets onNewIntent instead of being stacked again. vendorIntent builds on restaurantIntent.
 * showClosedDialog and updateReloadConfiguration read the configuration from SessionStorage, and
 * the latter compares it with version numbers kept in PreferencesStore.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.activities.AccountSavedCardActivity;
import com.global.foodpanda.android.activities.AddressBookActivity;
import com.global.foodpanda.android.activities.AvailableVouchersActivity;
import com.global.foodpanda.android.activities.CardPaymentActivity;
import com.global.foodpanda.android.activities.FPClosedDialogActivity;
import com.global.foodpanda.android.activities.FilterActivity;
import com.global.foodpanda.android.activities.HelpDetailActivity;
import com.global.foodpanda.android.activities.HomeActivity;
import com.global.foodpanda.android.activities.LoginOrRegisterActivity;
import com.global.foodpanda.android.activities.OnBoardingActivity;
import com.global.foodpanda.android.activities.OrderStatusActivity;
import com.global.foodpanda.android.activities.ProductDetailsActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.activities.SearchRestaurantActivity;
import com.global.foodpanda.android.activities.SmsVerificationActivity;
import com.global.foodpanda.android.activities.SplashScreenActivity;
import com.global.foodpanda.android.activities.UserLoginActivity;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.data.models.ReloadConfiguration;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.util.ArrayList;
import de.greenrobot.event.EventBus;

public class ActivityIntents {
	
	/**
	 * Unlike the other builders, this one calls setFlags, which replaces any flags already on the
	 * Intent. It also adds REORDER_TO_FRONT, so an address book screen already in the task is
	 * moved to the top.
	 */
	public static Intent addressBookIntent(Context context) {
		Context intentContext = context != null ?  context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, AddressBookActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	/**
	 * The int title is passed to the login screen in the "TITLE" extra. Because addFlags is used,
	 * flags added earlier are kept.
	 */
	public static Intent loginIntent(Context context, int title) {
		Context intentContext = context != null ?  context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, UserLoginActivity.class);
		intent.putExtra("TITLE", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent splashIntent(Context context) {
		Context intentContext = context != null ?  context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, SplashScreenActivity.class);
		// The "from" extra tells the splash screen how it was opened. Here it is always the string
		// "application".
		intent.putExtra("from", "application");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent homeIntent(Context context) {
		Context intentContext = context != null ?  context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent onBoardingIntent(Context context) {
		Context intentContext = context != null ?  context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, OnBoardingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	public static Intent orderStatusIntent(Context context) {
		Context intentContext = context != null ?  context: FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, OrderStatusActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * CheckoutPresenter starts this screen for a result and adds no extras of its own.
	 */
	public static Intent smsVerificationIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, SmsVerificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent loginOrRegisterIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, LoginOrRegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent restaurantIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, RestaurantActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent helpDetailIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, HelpDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static Intent productDetailsIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, ProductDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * CheckoutPresenter fills this Intent with the cost, the order code and the hosted payment
	 * extras before starting it for a result.
	 */
	public static Intent cardPaymentIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, CardPaymentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Does nothing unless country data and its configuration both exist and isOpen() is false.
	 * Only then is the closed screen shown, with the configured opening time in the "FP opening
	 * time" extra.
	 */
	public static void showClosedDialog() {
		if (SessionStorage.getCountryData() != null
				&& SessionStorage.getCountryData().getConfiguration() != null
				&& !SessionStorage.getCountryData().getConfiguration().isOpen()) {
			Intent closeIntent = new Intent(FoodpandaApplication.getInstance(),
					FPClosedDialogActivity.class);
			Bundle extras = new Bundle();
			extras.putString(
					"FP opening time",
					SessionStorage.getCountryData().getConfiguration()
							.getOpeningTime());
			closeIntent.putExtras(extras);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an Activity. Android rejects such a start without this flag.
			closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			FoodpandaApplication.getInstance().startActivity(closeIntent);
		}
	}

	/**
	 * Returns 0 for no change, 1 when the full-reload version went up and 2 when only the
	 * location-reload version went up. For example, with stored full 3 and configured full 4 the
	 * result is 1 and both stored values are overwritten. With full 4 on both sides, stored
	 * location 2 and configured location 3, the result is 2 and only the location value is
	 * written. Stored values that are equal or higher give 0.
	 */
	public static int updateReloadConfiguration() {
		int changed = 0;
		if (SessionStorage.getCountryData() != null
				&& SessionStorage.getCountryData().getConfiguration() != null
				&& SessionStorage.getCountryData().getConfiguration().getReloadConfiguration() != null) {
			ReloadConfiguration configuration = SessionStorage.getCountryData()
					.getConfiguration().getReloadConfiguration();
			// The stored location version is read before either setter runs. The else branch
			// therefore compares against the value from before this call.
			int mLocationReloadConfiguration = PreferencesStore
					.getLocationReloadConfiguration();
			if (PreferencesStore.getFullReloadConfiguration() < configuration
					.getFullReload()) {
				changed = 1;

				// A full reload also stores the configured location version, so the same location
				// bump does not give a result of 2 on the next call.
				PreferencesStore.setFullReloadConfiguration(configuration.getFullReload());
				PreferencesStore
						.setLocationReloadConfiguration(configuration.getLocationReload());
			} else if (mLocationReloadConfiguration < configuration.getLocationReload()) {
				changed = 2;
				PreferencesStore
						.setLocationReloadConfiguration(configuration.getLocationReload());
			}
			// The event is posted only when PreferencesStore reports that no configuration is
			// installed yet and something changed. In every case the caller still gets the return
			// code.
			boolean isFirstRun = !PreferencesStore
					.isConfigurationInstalled();

			if (isFirstRun && changed > 0)
				EventBus.getDefault().post(new ValueHolder(changed));
		}
		return changed;
	}

	/**
	 * A vendor with a non-empty redirectUrl gets an ACTION_VIEW Intent for that URL instead of the
	 * restaurant screen, and no vendor or area extras are added. Otherwise the vendor and area go
	 * into the "v" and "a" extras of restaurantIntent.
	 */
	public static Intent vendorIntent(Context context, Vendor vendor,
			Area area) {
		Intent intent;
		if (!TextUtils.isEmpty(vendor.redirectUrl)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vendor.redirectUrl));
		} else {
			intent = ActivityIntents.restaurantIntent(context);
			intent.putExtra("v", vendor);
			intent.putExtra("a", area);
		}
		return intent;
	}
	
	/**
	 * Uses the given context directly, with no application fallback and no flags. The area is
	 * passed in the "area" extra.
	 */
	public static Intent searchRestaurantIntent(Context context, Area area) {
		Intent intent = new Intent(context, SearchRestaurantActivity.class);
		intent.putExtra("area", area);
		return intent;
	}
	
	public static Intent filterIntent(Context context) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, FilterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	/**
	 * The card list is put in the "credit_cards" extra, and this builder applies the usual context
	 * fallback and flags.
	 */
	public static Intent accountSavedCardsIntent (Context context, ArrayList<RecurringCreditCard> savedCards) {
		Context intentContext = context != null ? context : FoodpandaApplication.getInstance();
		Intent intent = new Intent(intentContext, AccountSavedCardActivity.class);
		intent.putExtra("credit_cards", savedCards);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Like searchRestaurantIntent, this uses the context as given and sets no flags. The voucher
	 * and vendor id travel in the "SELECTED_VOUCHER" and "VENDOR_ID" extras.
	 */
	public static Intent availableVouchersIntent(Context context, PushVoucher voucher, int vendorId) {
		Intent intent = new Intent(context, AvailableVouchersActivity.class);
		intent.putExtra("SELECTED_VOUCHER", voucher);
		intent.putExtra("VENDOR_ID", vendorId);
		return intent;
	}

	/**
	 * resolveActivity returns null when no installed activity matches. Callers can check this
	 * before startActivity, which would otherwise throw ActivityNotFoundException, for example on
	 * the ACTION_VIEW Intents from vendorIntent.
	 */
	public static boolean isIntentResolvable(PackageManager packageManager, Intent intent) {
		return intent.resolveActivity(packageManager) != null;
	}
}
