/*
 * Hosts the phone verification flow. It swaps child screens in sms_frame between number entry,
 * number editing, SMS code entry and a call screen, and implements PhoneVerificationCallbacks so
 * those children can drive it. The stored phone is reloaded from customer or guest data on every
 * screen switch. Once a number and a dialling code are both known, verification starts: it may
 * request a new code and then polls the status once a minute. A code, typed in or caught by the
 * SMS receiver, is confirmed with SmsCodeConfirmRequest. Success either closes the hosting
 * activity or resets the parent container, and onDestroyView stops the timer, polling and
 * receiver.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.activities.SmsVerificationActivity;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.smsVerification.Verification;
import com.global.hellofood.android.R;

public class PhoneVerificationFragment extends ContainerFragment implements View.OnClickListener, RetryListener, PhoneVerificationCallbacks {

    /**
     * 60,000 ms, the delay between verification status checks.
     */
    private static final int POLL_INTERVAL = 1000 * 60;
    /**
     * A 60-second resend countdown that ticks every 1000 ms.
     */
    private static final long COUNTDOWN_TIME = 1000 * 60;

    private String countryCode, mobileNumber;
    /**
     * Makes startVerification run once per view; it is saved across recreation and reset in
     * onDestroyView.
     */
    private boolean verificationStarted;
    /**
     * Each tick shows the whole seconds left on the SMS screen, e.g. 59,400 ms left shows "59";
     * finish replaces the timer with the resend link. countingDown becomes true on the first tick
     * and false on finish; cancel does not clear it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long secondsLeft = millisUntilFinished / 1000;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SmsVerificationFragment) {
                ((SmsVerificationFragment)fragment).showResendTimer(secondsLeft + "");
            }
            countingDown = true;
        }

        @Override
        public void onFinish() {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SmsVerificationFragment) {
                ((SmsVerificationFragment)fragment).showResendLink();
            }
            countingDown = false;
        }
    };
    /**
     * Cached child of sms_frame. showFragment sets it before the transaction, so it can point at a
     * fragment not yet attached.
     */
    private Fragment currentFragment;
    private RetryListener retryListener;
    private ResettableView parentHost;
    private BroadcastReceiver smsReceiver;
    private boolean countingDown;

    private final Handler handler = new Handler();

    /**
     * Rescheduled in finally, so a failing check does not stop polling; only removeCallbacks in
     * startVerification or onDestroyView ends it.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                checkVerificationStatus();
            } catch (Exception ignored) {
            } finally {
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finishFlow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over saved state here, so a fragment created with arguments restores the
        // argument flag, not the saved one.
        if (getArguments() != null) {
            verificationStarted = getArguments().getBoolean("verification_started");
        } else if (savedInstanceState != null) {
            verificationStarted = savedInstanceState.getBoolean("verification_started");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ResettableView) {
            parentHost = (ResettableView) getParentFragment();
        }
        if (getParentFragment() instanceof RetryListener) {
            retryListener = (RetryListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentHost = null;
        retryListener = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_sms_verification_frame, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null flag picks number entry when no number is stored and the SMS code screen
        // otherwise.
        showFragment(null);
    }

    /**
     * Reloads the stored phone, then picks the child by flag: "new_phone_fragment" or an empty
     * number gives number entry, "edit_phone_fragment" the edit screen, "CallFragment" the call
     * screen, and anything else the SMS screen. A child already of the chosen type is kept and no
     * transaction runs.
     */
    private void showFragment(String flag) {
        if (getChildFragmentManager() != null) {
            Fragment fragment = getCurrentFragment();
            loadStoredPhone();
            if ("new_phone_fragment".equalsIgnoreCase(flag) || TextUtils.isEmpty(mobileNumber)) {
                if (!(fragment instanceof EnterPhoneNumberFragment)) {
                    currentFragment = EnterPhoneNumberFragment.newInstance(countryCode, mobileNumber);
                }
            } else {
                if ("edit_phone_fragment".equalsIgnoreCase(flag)) {
                    if (!(fragment instanceof EditPhoneNumberFragment)) {
                        currentFragment = EditPhoneNumberFragment.newInstance(countryCode, mobileNumber);
                    }
                } else if ("CallFragment".equalsIgnoreCase(flag)) {
                    if (!(fragment instanceof IvrCallFragment)) {
                        currentFragment = IvrCallFragment.newInstance(countryCode + mobileNumber);
                    }
                } else {
                    if (!(fragment instanceof SmsVerificationFragment)) {
                        // Checks the status once on entering the SMS screen, so an already
                        // verified number finishes without waiting a minute for the first poll.
                        checkVerificationStatus();
                        currentFragment = SmsVerificationFragment.newInstance(countryCode + mobileNumber);
                    }
                }
            }
            // Only a changed, non-null child is swapped in with the slide animations.
            if (fragment != currentFragment && currentFragment != null) {
                replaceFragmentAnimated(R.id.sms_frame, currentFragment, false, null, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // Verification starts the first time both number and code are known, from whichever
            // screen switch triggers it.
            if (!verificationStarted && !TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(countryCode)) {
                verificationStarted = true;
                startVerification();
            }
        }
    }


    /**
     * Asks the child manager for sms_frame only while nothing is cached, which picks up a child
     * the framework restored after recreation.
     */
    public Fragment getCurrentFragment() {
        if (currentFragment == null) {
            currentFragment = getChildFragmentManager().findFragmentById(R.id.sms_frame);
        }
        return currentFragment;
    }

    @Override
    public void showEditPhone() {
        showFragment("edit_phone_fragment");
    }

    @Override
    public boolean isAuthRequired() {
        boolean result = false;
        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof SmsVerificationFragment) && !(fragment instanceof EnterPhoneNumberFragment)) {
            showFragment("code_fragment");
            result = true;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("verification_started", verificationStarted);
    }

    /**
     * Customer data takes priority over guest data. Only non-null values overwrite the fields, so
     * earlier values remain when the store lacks them. An empty code falls back to the country
     * calling code with a plus, e.g. 65 becomes "+65".
     */
    private void loadStoredPhone() {
        UserData userData = null;
        if (SessionStorage.getCustomerData() != null) {
            userData = SessionStorage.getCustomerData();
        }
        if (userData == null && SessionStorage.getGuestCustomerData() != null) {
            userData = SessionStorage.getGuestCustomerData();
        }
        if (userData != null && userData.details != null) {
            String number = userData.details.get("mobile_number");
            String countryCode = userData.details.get("mobile_country_code");
            if (countryCode != null) {
                this.countryCode = countryCode;
            }
            if (number != null) {
                this.mobileNumber = number;
            }
        }
        CountryLocalData localData = SessionStorage.getCountryData();
        if (TextUtils.isEmpty(countryCode) && localData != null && localData.getConfiguration() != null && localData.getConfiguration().getCallingCode() != null) {
            countryCode = "+" + SessionStorage.getCountryData().getConfiguration().getCallingCode();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonChangePhone) {
            showFragment("edit_phone_fragment");
        }
    }

    private class VerificationStatusCallback implements ResponseListener<Verification> {

        @Override
        public void onSuccess(Verification data) {
            if (data != null) {
                if (data.isVerified()) {
                    onVerificationSucceeded();
                }
            }
        }

        @Override
        public void onError(ApiError rhe) {
            // Do nothing
        }
    }

    private void checkVerificationStatus() {
        // Results go to VerificationStatusCallback; a verified status ends the flow the same way
        // as a confirmed code.
        SmsVerificationStatusRequest request = new SmsVerificationStatusRequest(new VerificationStatusCallback(), null);
        request.send();
    }

    @Override
    public void cancelCountdown() {
        countDownTimer.cancel();
    }

    @Override
    public boolean isCountingDown() {
        return countingDown;
    }

    @Override
    public void showNeedHelp() {
        // The dialog receives the code and the number separated by a single space.
        showDialogFragment(NeedHelpDialogFragment.newInstance(countryCode + " " + mobileNumber), "NeedHelpDialog", getChildFragmentManager());
    }

    @Override
    public void showCallFragment() {
        showFragment("CallFragment");
    }

    @Override
    public void showAlreadyRegistered() {
        // The dialog is shown only inside RestaurantActivity while attached; otherwise the notice
        // is dropped.
        if (getActivity() != null && (getActivity() instanceof RestaurantActivity) && isAdded() && !isDetached()) {
            showDialogFragment(AlreadyRegisteredDialog.newInstance(true), "AlreadyRegisteredDialogFragment", getChildFragmentManager());
        }
    }

    /**
     * Clears any earlier poll and countdown first, so repeated starts never run two polls. A new
     * code is requested only when the configured SMS verification version exceeds the saved one,
     * e.g. configured 3 over saved 2 stores 3 and resends. In every case polling begins, with its
     * first check one minute later.
     */
    private void startVerification() {
        handler.removeCallbacks(pollRunnable);
        countDownTimer.cancel();
        ApiConfiguration apiConfiguration = SessionStorage.getCountryData().getConfiguration();
        if (apiConfiguration != null && apiConfiguration.getSmsVerificationVersion() > PreferencesStore.getLastSmsVerificationVersion()) {
            PreferencesStore.setLastSmsVerificationVersion(apiConfiguration.getSmsVerificationVersion());
            resendCode();
        }
        handler.postDelayed(pollRunnable, POLL_INTERVAL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(finishRunnable);
        countDownTimer.cancel();
        unregisterSmsReceiver();
        // Cleared so the next onViewCreated starts verification again.
        verificationStarted = false;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first message part is read. The code is the prefix plus the four characters
            // after it: with the prefix at index 10 the body needs at least 19 characters and
            // substring(10, 19) is taken, prefix included. Shorter bodies, or bodies without the
            // prefix, are ignored.
            if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                SmsMessage[] messages = null;
                SmsMessage smsMessage = null;
                // From API 19 the platform parses the intent; before that, the first raw PDU under
                // "pdus" is decoded directly.
                if (Build.VERSION.SDK_INT >= 19) { //KITKAT
                    messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    smsMessage = messages[0];
                } else {
                    Bundle extras = intent.getExtras();
                    Object[] pdus = (Object[]) extras.get("pdus");
                    if (pdus != null) {
                        smsMessage = SmsMessage.createFromPdu((byte[])pdus[0]);
                    }
                }
                if (smsMessage != null) {
                    String messageBody = smsMessage.getMessageBody();
                    if (messageBody != null) {
                        String prefix = "FOOD-";
                        int prefixPos = messageBody.indexOf(prefix);
                        int codeLength = prefix.length() + 4;
                        if (prefixPos >= 0 && messageBody.length() >= prefixPos + codeLength) {
                            handleSmsCode(messageBody.substring(prefixPos, prefixPos + codeLength));
                        }
                    }
                }
            }
        }
    }

    private void registerSmsReceiver(final boolean requestPermission) {
        // The receiver is created only when the inherited permission check returns true. The null
        // check keeps repeated countdowns from registering it twice.
        if (requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, requestPermission) && smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            IntentFilter intentFilter;
            if (Build.VERSION.SDK_INT >= 19) {
                intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            } else {
                // The same action spelled out as a string for platforms older than API 19.
                intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            }
            getContext().registerReceiver(smsReceiver, intentFilter);
        }
    }

    /**
     * A visible SMS screen gets the code filled in; on any other screen the code is submitted at
     * once.
     */
    public void handleSmsCode(String code) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SmsVerificationFragment) {
            ((SmsVerificationFragment)fragment).fillCode(code);
        } else {
            submitCode(code);
        }
    }

    @Override
    public void startCountdown() {
        // Called after a successful number update: listens for SMS, runs the resend countdown and
        // shows the code screen.
        registerSmsReceiver(true);
        countDownTimer.start();
        showFragment("code_fragment");
    }

    @Override
    public void resendCode() {
        ResendSmsCodeRequest resendSmsCodeRequest = new ResendSmsCodeRequest(new ResendCallback(), this);
        resendSmsCodeRequest.flushCache().send();
    }

    /**
     * Success and failure both start the countdown and show the code screen, so the user can type
     * or resend a code either way; the attachment checks skip this once the fragment has left.
     */
    private class ResendCallback implements ResponseListener<Void> {

        @Override
        public void onSuccess(Void aVoid) {
            if (isAdded() && !isDetached()) {
                registerSmsReceiver(true);
                countDownTimer.start();
                showFragment("code_fragment");
            }
        }

        @Override
        public void onError(ApiError rhe) {
            if (isAdded() && !isDetached()) {
                registerSmsReceiver(true);
                countDownTimer.start();
                showFragment("code_fragment");
            }
        }
    }

    @Override
    public void submitCode(String code) {
        SmsCodeConfirmRequest smsCodeConfirmRequest = new SmsCodeConfirmRequest(code, new VerificationResultCallback(), this);
        smsCodeConfirmRequest.flushCache().send();
    }

    private class VerificationResultCallback implements ResponseListener<Verification> {
        @Override
        public void onSuccess(Verification data) {
            // A verified result removes the receiver before finishing. An unverified result or a
            // request error shows the wrong-code state.
            if (data != null && isAdded() && !isDetached()) {
                if (data.isVerified()) {
                    unregisterSmsReceiver();
                    onVerificationSucceeded();
                    AnalyticsTracker.trackSmsVerify(true);
                } else {
                    onVerificationFailed();
                }
            }
        }

        @Override
        public void onError(ApiError rhe) {
            if (isAdded() && !isDetached()) {
                onVerificationFailed();
            }
        }
    }

    private void onVerificationFailed() {
        AnalyticsTracker.trackSmsVerify(false);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SmsVerificationFragment) {
            ((SmsVerificationFragment)fragment).showWrongCode();
        }
    }

    @Override
    public void finishFlow() {
        // Standalone in SmsVerificationActivity, the activity returns RESULT_OK and closes. Inside
        // another container the parent is reset, and without a ResettableView parent nothing
        // happens.
        if (getActivity() != null && getActivity() instanceof SmsVerificationActivity) { // stand alone
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else { // Integrated in another container
            if (parentHost != null) {
                parentHost.reset();
            }
        }
    }

    private void onVerificationSucceeded() {
        Fragment fragment = getCurrentFragment();
        // The call screen shows its success icon for 500 ms before finishFlow runs; onDestroyView
        // removes that pending runnable.
        if (fragment instanceof IvrCallFragment) { // Call fragment has a short wait for success icon
            ((IvrCallFragment)fragment).showSuccessIcon();
            handler.postDelayed(finishRunnable, 500);
        } else {
            finishFlow();
        }
    }

    private void unregisterSmsReceiver() {
        // The null check lets both the success path and onDestroyView call this; clearing the
        // field allows a later registration.
        if (smsReceiver != null) {
            getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onRetry() {
        // Retry requests are passed on only when the parent implements RetryListener.
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }
}
