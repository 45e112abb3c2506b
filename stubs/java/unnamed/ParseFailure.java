// Stands in for Volley's com.android.volley.AuthFailureError, thrown while building request headers.
package unnamed;

import com.android.volley.AuthFailureError;

public class ParseFailure extends AuthFailureError {

    public ParseFailure(AuthFailureError cause) {
        super(cause.getMessage(), cause);
    }
}
