/* Stand-in for Google Maps Android API's MapsInitializer: the plain map needs no initialising, so this does nothing. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
