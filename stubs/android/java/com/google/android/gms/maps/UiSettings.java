/* Stand-in for Google Maps Android API's UiSettings: keeps the flags set on the plain map; they change nothing drawn. */
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Every flag starts false here, while the real map starts with the compass and the zoom and
     * rotate gestures enabled.
     */
    private boolean zoomControls;
    private boolean myLocationButton;
    private boolean compass;
    private boolean rotateGestures;
    private boolean zoomGestures;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
