/* Stand-in for the Google Maps Android API's map fragment (not served here): its view is a plain surface whose
 * background colour tells the map type, with each marker drawn as a filled circle and its title. The centre is
 * the camera target and a tap reports the point under it through a linear projection of
 * 360 / (256 * 2^zoom) degrees per pixel. */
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new Surface(inflater.getContext(), map);
        map.redraw();
        for (OnMapReadyCallback callback : waiting) {
            post(callback);
        }
        waiting.clear();
        return map.view;
    }

    /** The callback runs on the main thread, once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map.view == null) {
            waiting.add(callback);
        } else {
            post(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static class Surface extends View {
        /** Background of MAP_TYPE_NORMAL, _SATELLITE, _TERRAIN and _HYBRID. */
        private static final int[] COLORS = {0xFFECE8DF, 0xFF2F4F3A, 0xFFD9CBA3, 0xFF4A5A6A};

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Surface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        }

        void update() {
            setBackgroundColor(COLORS[map.getMapType() - 1]);
            invalidate();
        }

        private double degreesPerPixel() {
            return 360 / (256 * Math.pow(2, map.getCameraPosition().zoom));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            CameraPosition camera = map.getCameraPosition();
            double perPixel = degreesPerPixel();
            float radius = 8 * getResources().getDisplayMetrics().density;
            for (Marker marker : map.getMarkers()) {
                float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - camera.target.longitude) / perPixel);
                float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - camera.target.latitude) / perPixel);
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, radius, paint);
                if (marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), x + radius * 1.5f, y + radius / 2, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
                CameraPosition camera = map.getCameraPosition();
                double perPixel = degreesPerPixel();
                map.clickListener.onMapClick(new LatLng(
                        camera.target.latitude - (event.getY() - getHeight() / 2.0) * perPixel,
                        camera.target.longitude + (event.getX() - getWidth() / 2.0) * perPixel));
            }
            return true;
        }
    }
}
