/* Stand-in for Google Maps Android API's BitmapDescriptor: a marker icon, a drawable resource or a Bitmap. */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** Stand-in plumbing for MapView: the icon as a drawable, or null when there is none. */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return resId != 0 ? context.getResources().getDrawable(resId, context.getTheme()) : null;
    }
}
