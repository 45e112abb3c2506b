/*
 * Immutable wrapper holding one Facebook SDK LoginResult.
 */
package unnamed;

import com.facebook.login.LoginResult;

public class LoginResultHolder {
    public final LoginResult loginResult;

    public LoginResultHolder(LoginResult result) {
        loginResult = result;
    }
}
