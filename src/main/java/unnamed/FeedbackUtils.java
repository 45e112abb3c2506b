/*
 * Builds and sends user feedback on Android. sendRestaurantSuggestion joins buildSuggestionText
 * and buildFeedbackBody, which adds app, OS, device, location and language details. It then hands
 * the result to sendFeedbackEmail and shows an error message when no mail app accepts it.
 * openPlayStore checks for a store app, gets a market URI from resolveMarketUri, and falls back to
 * the web URL when nothing handles market links. showFeedbackDialog shows the rate dialog only
 * when preferences allow it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

public class FeedbackUtils {


	public static boolean showFeedbackDialog(final ContainerFragment containerFragment) {

		// Nothing changes this value, so the method returns false on every path.
		boolean cancelled = false;
		if (PreferencesStore.canShowRateDialog()) {

			containerFragment.showDialogFragment(RateAppDialog.newInstance(), null, containerFragment.getChildFragmentManager());
		}
		return cancelled;
	}

	public static String buildFeedbackBody(final Context context) {
		StringBuilder text = new StringBuilder();

		String app_version = AppInfo.getAppVersionName();
		String phonem = Build.MANUFACTURER;
		String model = Build.MODEL;
		String os_version = Build.VERSION.RELEASE;

		if (!TextUtils.isEmpty(app_version)) {
			// The blank lines leave room above the separator for the user's own text. Both
			// branches write the same separator, and only the version line depends on app_version.
			text.append("\n\n\n\n\n_________________________\n");
			text.append(Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_FEEDBACK_APPVERSION));
			text.append(app_version + "\n");
		}
		else {
			text.append("\n\n\n\n\n_________________________\n");
		}

		text.append(Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_FEEDBACK_ANDROID_VERSION) + os_version + "\n");

		text.append(Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_FEEDBACK_PHONE_MANUFACTURE) + phonem
			+ " - " + model + "\n");

		CountryLocalData country = AppConfig.getCountryData();

		if (null != country) {

			// A full address replaces the country, city and area parts. Without one, each part
			// that is present is appended, for example "Country: X, City, Area".
			if ( null != country.getAddress()) {
				text.append(country.getAddress().toString());
			}
			else {
				if (null != country.getCountry()) {
					text.append(Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_COUNTRY) + ": " + country.getCountry().getName() + ", ");
				}
				if (null != country.getCity()) {
					text.append(country.getCity().getName() + ", ");
				}

				if (null != country.getArea()) {
					text.append(country.getArea().toString());
				}
			}

			if (null != country.getLanguage()) {
				text.append("\n" + Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_LANGUAGE) + ": " + country.getLanguage().getName());
			}
		}

		// The closing separator pairs with the opening one, so the device details sit between two
		// rules.
		text.append("\n_________________________");

		return text.toString();
	}

	/**
	 * Sends email.
	 */
	public static boolean sendFeedbackEmail(Context context, String subject,  String body,  String addresses) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		// addresses is joined to "mailto:" as given, so ACTION_SENDTO offers only mail apps that
		// handle that recipient URI.
		i.setData(Uri.parse("mailto:" + addresses));
		// NEW_TASK lets startActivity work when context is not an Activity, such as an application
		// context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Returns true only if an activity resolved and started. An unresolvable intent or an
			// ActivityNotFoundException both end at false.
			if (ActivityIntents.isIntentResolvable(context.getPackageManager(),i)) {
				context.startActivity(i);
				return true;
			}
		}
		catch (ActivityNotFoundException ex) {
			// no email application available
		}
		return false;
	}

	public static void sendRestaurantSuggestion(Context context, FourStrings data) {
		String addresses = Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_SUGGEST_EMAIL);
		String subject = Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_SUGGEST_EMAIL_TITLE);

		String suggestionText = buildSuggestionText(context, data);

		// The feedback body begins with blank lines, which separate it from the suggestion text
		// before it.
		String body = suggestionText + buildFeedbackBody(context);

		boolean result = sendFeedbackEmail(context, subject, body, addresses);

		// A false result means no mail activity was started, so the user sees the suggestion error
		// message instead.
		if ( !result ) {
			AppInfo.showMessageById(context, R.string.NEXTGEN_SUGGEST_ERROR);
		}
	}
	private static String buildSuggestionText(Context context, FourStrings data) {
		StringBuilder text = new StringBuilder();

		text.append(Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_NAME_OF_RESTAURANT) + ": " + data.getFirstText() + "\n");
		text.append(Translator.getInstance().getTextById(context, null, null, R.string.NEXTGEN_STREET) + ": " + data.getSecondText() + "\n");
		if ((null != data.getThirdText())  &&  (!data.getThirdText().isEmpty())) {
			// The optional third value goes in parentheses on its own line. The fourth value is
			// appended without a trailing newline, so it runs straight into the separator block of
			// the feedback body.
			text.append("(" + data.getThirdText() + ")\n");
		}
		if ((null != data.getFourthText())  &&  (!data.getFourthText().isEmpty())) {
			text.append(data.getFourthText());
		}

		return text.toString();
	}

	public static void openPlayStore(String app_uri, Context context) {
		// A null context does nothing and shows no message.
		if (null != context) {
			// A store package must be installed under either name; otherwise the missing-store
			// message is shown without building an intent.
			if (DeviceInfo.isPackageInstalled(context, "com.android.vending") || DeviceInfo.isPackageInstalled(context, "com.google.market")) {
				PackageManager pm = context.getPackageManager();
				Uri playstore_uri = getMarketUri(app_uri);

				Intent marketIntent = new Intent(Intent.ACTION_VIEW, playstore_uri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					if (ActivityIntents.isIntentResolvable(pm, marketIntent)) {
						context.startActivity(marketIntent);
					}
					else {
						AppInfo.showMessageById(context, R.string.NEXTGEN_PLAYSTORE_MISSING);
					}
				}
				catch (ActivityNotFoundException e) {
					// ignored
				}
			}
			else {
				AppInfo.showMessageById(context, R.string.NEXTGEN_PLAYSTORE_MISSING);
			}
		}
	}

	private static Uri getMarketUri(String app_uri) {
		Uri market = resolveMarketUri(app_uri);
		return market;
	}

    private static Uri resolveMarketUri(String app_uri) {
        // Resolution uses the application's package manager, not the context passed to
        // openPlayStore.
        PackageManager pm = FoodpandaApplication.getInstance().getPackageManager();
        Uri market = Uri.parse("market://details?id=" + app_uri);
        // fall back to the web store when no app handles market:// links
        if (new Intent(Intent.ACTION_VIEW).setData(market).resolveActivity(pm) == null) {
            market = Uri.parse("https://play.google.com/store/apps/details?id=" + app_uri);
		}
        return market;
    }
}
