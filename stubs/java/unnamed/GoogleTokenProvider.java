// Stand-in for Play services' Google auth token lookup: answers as a signed-in user would, with a
// token made on this device for the requested client; no account or server is involved.
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleTokenProvider {

    public static class GoogleTokenException extends Exception {
    }

    public static class GoogleAuthUnavailableException extends Exception {
    }

    public static class GoogleAuthTransientException extends Exception {
    }

    public static class GoogleAuthRecoverableException extends Exception {
        private final String errorMessage;

        public GoogleAuthRecoverableException(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Only GoogleTokenException is ever thrown here, for a null context or an empty client id; the
     * unavailable, transient and recoverable failures that Play services can raise never occur.
     */
    public static String getToken(Context context, String clientId) throws IOException, GoogleTokenException,
            GoogleAuthUnavailableException, GoogleAuthTransientException, GoogleAuthRecoverableException {
        if (context == null || clientId == null || clientId.length() == 0) {
            throw new GoogleTokenException();
        }
        return "ya29." + UUID.nameUUIDFromBytes((context.getPackageName() + clientId).getBytes("UTF-8"))
                + "." + Long.toHexString(System.currentTimeMillis());
    }
}
