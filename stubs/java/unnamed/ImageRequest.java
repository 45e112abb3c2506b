// Stands in for Volley's com.android.volley.toolbox.ImageRequest: decoding, scaled to the requested
// size, retry policy and priority are handed to Volley's ImageRequest.
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;

/**
 * Unlike Volley's ImageRequest, it takes this layer's listeners; decoding, priority and retry
 * policy come from a private Volley ImageRequest that is never queued.
 */
public class ImageRequest extends Request<Bitmap> {

    private final NetworkResponse.SuccessListener<Bitmap> listener;
    private final Decoder decoder;

    public ImageRequest(String url, NetworkResponse.SuccessListener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, NetworkResponse.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        decoder = new Decoder(url, maxWidth, maxHeight, scaleType, decodeConfig);
        setRetryPolicy(decoder.getRetryPolicy());
    }

    @Override
    public Priority getPriority() {
        return decoder.getPriority();
    }

    @Override
    protected NetworkResponse<Bitmap> parseNetworkResponse(RawResponse response) {
        return NetworkResponse.of(decoder.decode(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private static class Decoder extends com.android.volley.toolbox.ImageRequest {
        Decoder(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config config) {
            super(url, null, maxWidth, maxHeight, scaleType, config, null);
        }

        Response<Bitmap> decode(com.android.volley.NetworkResponse response) {
            return parseNetworkResponse(response);
        }
    }
}
