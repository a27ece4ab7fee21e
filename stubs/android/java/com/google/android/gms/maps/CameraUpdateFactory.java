/* Stand-in for Google Maps Android API's CameraUpdateFactory: makes a CameraUpdate from a CameraPosition. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Works without any Maps initialising first, unlike the real factory.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
