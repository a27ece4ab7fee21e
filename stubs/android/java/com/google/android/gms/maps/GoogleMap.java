/*
 * Stand-in for Google Maps Android API's GoogleMap: a plain map drawn with Android views by MapView.
 * It keeps the markers, the camera and the listeners; MapView shows the markers and reports taps here.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    MapView view;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The flag is only stored here, whereas the real map draws a location dot and throws
     * SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (view != null) {
            view.addMarkerView(marker);
        }
        return marker;
    }

    /** Moves the camera now; the change listener is told, and the markers re-placed, from the main looper. */
    public void animateCamera(CameraUpdate update) {
        final CameraPosition position = update.position;
        // The camera jumps straight to the new position with no animation, unlike the real map,
        // which moves it gradually.
        camera = position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
                if (view != null) {
                    view.layoutMarkers();
                    view.requestLayout();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** A marker's view was tapped: the listener first, then (unless it consumed the tap) the info window. */
    void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // A tap the listener does not consume never moves the camera here, while the real map also
        // centres the camera on the marker.
        if (view == null) {
            return;
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        boolean framed = window == null;
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            // The default window here shows only the title, whereas the real default window also
            // shows the snippet.
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        view.showInfoWindow(marker, window, framed);
    }

    /** The map itself (not a marker) was tapped at point. */
    void clickMap(LatLng point) {
        if (view != null) {
            view.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
