/*
 * Callbacks that phone verification child screens use to switch screens, control the countdown,
 * submit codes and finish.
 */
package unnamed;

public interface PhoneVerificationCallbacks {

    void showEditPhone();

    void cancelCountdown();

    void submitCode(String submittedCode);

    boolean isCountingDown();

    void showNeedHelp();

    void showCallFragment();

    void showAlreadyRegistered();

    void resendCode();

    void finishFlow();

    void startCountdown();
}
