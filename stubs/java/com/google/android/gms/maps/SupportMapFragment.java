// Stand-in for Play services' com.google.android.gms.maps.SupportMapFragment: a plain view listing the
// markers of its GoogleMap, with the camera target and zoom; no map tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    /**
     * The callback gets the map on the main thread once the view exists.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // If the view does not exist yet when the posted runnable runs, the callback is dropped,
        // unlike Play services, which calls it once the map is ready.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    private static class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GoogleMap map;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(229, 227, 223));
            paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float y = paint.getTextSize() * 2;
            CameraPosition camera = map.getCameraPosition();
            if (camera != null && camera.target != null) {
                canvas.drawText(camera.target + " zoom " + camera.zoom, paint.getTextSize(), y, paint);
                y += paint.getTextSize() * 1.5f;
            }
            for (MarkerOptions marker : map.getMarkers()) {
                if (marker.getIconBitmap() != null) {
                    canvas.drawBitmap(marker.getIconBitmap(), paint.getTextSize(), y, paint);
                    y += marker.getIconBitmap().getHeight();
                }
                y += paint.getTextSize() * 1.5f;
                canvas.drawText("\u25BC " + marker.getTitle(), paint.getTextSize(), y, paint);
            }
        }
    }
}
