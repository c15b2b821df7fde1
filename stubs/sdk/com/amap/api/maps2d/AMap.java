// Stand-in for the AMap 2D SDK map: keeps camera and markers, draws no map.
// The map counts as loaded once its MapView is created; the loaded listener is then
// called once on the main thread (unless the view has been destroyed by then).
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapLoadedListener loadedListener;
    private boolean created;
    private boolean loaded;
    private boolean destroyed;
    private LatLng cameraTarget;
    private float cameraZoom;

    AMap() {
    }

    void create() {
        created = true;
        scheduleLoaded();
    }

    void destroy() {
        destroyed = true;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        scheduleLoaded();
    }

    private void scheduleLoaded() {
        if (!created || loaded || loadedListener == null) {
            return;
        }
        loaded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && loadedListener != null) {
                    loadedListener.onMapLoaded();
                }
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.hasZoom) {
            cameraZoom = update.zoom;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers currently on the map (added and not removed), in the order added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    private final class MapMarker extends Marker {
        MapMarker(MarkerOptions options) {
            super(options);
        }

        @Override
        protected void onRemove() {
            markers.remove(this);
        }
    }
}
