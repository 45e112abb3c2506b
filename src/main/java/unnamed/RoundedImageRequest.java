/*
 * Image request that takes the bitmap the superclass decodes and replaces it with a circular copy
 * cropped to a square and outlined by a border. parseNetworkResponse keeps the decoded result when
 * no circle is produced. makeCircular fills the circle through a BitmapShader and draws the ring
 * with a stroked paint, in the stored decode config.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

public class RoundedImageRequest extends ImageRequest {
    private Bitmap.Config config;
    private int borderWidth;
    private int borderColor;

    public RoundedImageRequest(String url, NetworkResponse.SuccessListener<Bitmap> listener, int maxWidth, int maxHeight,
                               ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, NetworkResponse.ErrorListener errorListener,
                               int borderWidth, int borderColor) {

        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        config = decodeConfig;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected NetworkResponse<Bitmap> parseNetworkResponse(RawResponse response) {
        NetworkResponse<Bitmap> parsed = super.parseNetworkResponse(response);
        // A failed parse passes through unchanged; only a successful one is rewritten.
        if (parsed.isSuccess()) {
            Bitmap circular = makeCircular(parsed.result);
            if (circular != null) {
                // The rounded bitmap is returned with the original cache entry.
                parsed = NetworkResponse.success(circular, parsed.cacheEntry);
            }
        }
        return parsed;
    }

    private Bitmap makeCircular(Bitmap original) {
        if (original == null) {
            return null;
        }
        // The side of the square output is the shorter edge, so a 200x150 bitmap gives 150.
        int size = Math.min(original.getWidth(), original.getHeight());

        // The pixels start transparent, so the corners outside the circle stay clear.
        Bitmap output = Bitmap.createBitmap(size, size, config);
        output.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(output);
        Paint borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // With no shader matrix, the circle samples the top-left size x size region of the
        // original.
        BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // Integer halves: for size 150, the center is (75, 75) and the radius 75.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        // A stroke is centered on its radius, so the radius is reduced by half the width; with
        // size 150 and width 4 it is (150 - 4) / 2 = 73, and the ring covers 71 to 75.
        canvas.drawCircle(size / 2, size / 2, (size - borderWidth) / 2, borderPaint);
        return output;
    }
}
