/* Stand-in for Google Maps Android API's CameraUpdate: the camera position GoogleMap.animateCamera moves to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
