// Stands in for Volley's com.android.volley.toolbox.JsonRequest: a request sending a JSON text body,
// whose parsed answer goes to a success listener.
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class JsonBodyRequest<T> extends Request<T> {

    private final NetworkResponse.SuccessListener<T> listener;
    private final String body;

    public JsonBodyRequest(int method, String url, String body, NetworkResponse.SuccessListener<T> listener,
                           NetworkResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getParamsEncoding();
    }

    @Override
    public byte[] getBody() {
        try {
            // Encodes with getParamsEncoding() and returns null silently on failure, whereas
            // Volley's JsonRequest always uses utf-8 and logs an unsupported encoding.
            return body == null ? null : body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
