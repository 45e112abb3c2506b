// Stands in for Volley's com.android.volley.NetworkResponse: status code, body bytes and headers.
package unnamed;

import java.util.Map;

public class RawResponse extends com.android.volley.NetworkResponse {

    public RawResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        super(statusCode, data, headers, notModified, networkTimeMs);
    }

    static RawResponse of(com.android.volley.NetworkResponse response) {
        if (response == null || response instanceof RawResponse) {
            return (RawResponse) response;
        }
        // Rebuilt from the headers map alone, so repeated headers kept in Volley's allHeaders list
        // are lost.
        return new RawResponse(response.statusCode, response.data, response.headers, response.notModified,
                response.networkTimeMs);
    }
}
