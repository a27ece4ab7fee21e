/*
 * Stand-in for Google Maps Android API's MapView: a plain map drawn with Android views. It is a FrameLayout
 * showing each marker as a TextView (text: the marker's title, tag: the Marker, top drawable: its icon), placed
 * by a Web-Mercator projection around the camera's target and zoom; an info window is shown over the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private GoogleMap map;
    private final FrameLayout infoFrame;
    private Marker infoMarker;
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDE));
        setClickable(true);
        infoFrame = new FrameLayout(context);
        infoFrame.setClickable(true);
        infoFrame.setVisibility(GONE);
        addView(infoFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This and onResume are ignored here, while the real MapView must be sent these and its other
     * lifecycle calls before it draws a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /**
     * This is never null here, whereas the real getMap could return null when the map could not be
     * made.
     */
    public GoogleMap getMap() {
        if (map == null) {
            attach(new GoogleMap());
        }
        return map;
    }

    /** Shows googleMap (and its markers) in this view. */
    void attach(GoogleMap googleMap) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
        hideInfoWindow();
        map = googleMap;
        map.view = this;
        for (Marker marker : map.markers) {
            addMarkerView(marker);
        }
    }

    void addMarkerView(final Marker marker) {
        TextView label = new TextView(getContext());
        label.setText(marker.getTitle());
        label.setTag(marker);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable icon = marker.getIcon() != null ? marker.getIcon().toDrawable(getContext()) : null;
        label.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMarker(marker);
            }
        });
        addView(label, indexOfChild(infoFrame), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutMarkers();
    }

    void showInfoWindow(Marker marker, View window, boolean framed) {
        infoFrame.removeAllViews();
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoFrame.addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (framed) {
            infoFrame.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            infoFrame.setPadding(pad, pad, pad, pad);
        } else {
            infoFrame.setBackground(null);
            infoFrame.setPadding(0, 0, 0, 0);
        }
        infoFrame.setVisibility(VISIBLE);
        infoMarker = marker;
        layoutMarkers();
    }

    void hideInfoWindow() {
        infoMarker = null;
        infoFrame.removeAllViews();
        infoFrame.setVisibility(GONE);
    }

    /** Places the marker views (and the info window above its marker) for the current camera. */
    void layoutMarkers() {
        if (map == null || getWidth() == 0 || getHeight() == 0) {
            return; // onLayout places them once the view has a size
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                double[] xy = toScreen(((Marker) child.getTag()).getPosition());
                Drawable icon = ((TextView) child).getCompoundDrawables()[1];
                measure(child);
                place(child, xy[0], xy[1] - (icon != null ? icon.getBounds().height() : 0));
            }
        }
        View markerView = infoMarker != null ? findViewWithTag(infoMarker) : null;
        if (markerView != null) {
            measure(infoFrame);
            place(infoFrame, (markerView.getLeft() + markerView.getRight()) / 2.0,
                    markerView.getTop() - infoFrame.getMeasuredHeight());
        }
    }

    private void measure(View child) {
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /** Lays child out with its top centre at (x, top). */
    private static void place(View child, double x, double top) {
        int left = (int) Math.round(x - child.getMeasuredWidth() / 2.0);
        int t = (int) Math.round(top);
        child.layout(left, t, left + child.getMeasuredWidth(), t + child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutMarkers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only mark the tap point, so dragging or pinching never pans or zooms this map as
        // the real map's gestures do.
        tapX = event.getX();
        tapY = event.getY();
        return super.onTouchEvent(event);
    }

    /** A tap on the map itself (not a marker): the map-click listener gets the tapped point (the centre without a touch). */
    @Override
    public boolean performClick() {
        super.performClick();
        if (map != null) {
            map.clickMap(Float.isNaN(tapX) ? map.getCameraPosition().target : fromScreen(tapX, tapY));
        }
        tapX = tapY = Float.NaN;
        return true;
    }

    // Web Mercator: the world is a square of 256 dp * 2^zoom; x, y in 0..1 across it.
    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        // Latitude is clipped to ±85° here, while the real Mercator map stops at about ±85.05°.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double[] toScreen(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double world = worldSize();
        return new double[] {
                (mercatorX(point.longitude) - mercatorX(target.longitude)) * world + getWidth() / 2.0,
                (mercatorY(point.latitude) - mercatorY(target.latitude)) * world + getHeight() / 2.0 };
    }

    private LatLng fromScreen(double x, double y) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize();
        double mx = mercatorX(camera.target.longitude) + (x - getWidth() / 2.0) / world;
        double my = mercatorY(camera.target.latitude) + (y - getHeight() / 2.0) / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }
}
