// Stands in for Volley's com.android.volley.ParseError: a response that could not be parsed.
package unnamed;

public class ParseError extends ApiError {

    /**
     * Only this constructor exists; Volley's ParseError can also be built with no argument or with
     * a NetworkResponse.
     */
    public ParseError(Throwable cause) {
        super(cause);
    }
}
