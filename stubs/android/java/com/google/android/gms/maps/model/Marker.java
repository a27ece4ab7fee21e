/* Stand-in for Google Maps Android API's Marker: a marker on the plain map, shown by MapView as a labelled view. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Stand-in plumbing: GoogleMap.addMarker makes each Marker from its options. */
    public Marker(MarkerOptions options) {
        // A missing position becomes (0, 0) here, whereas the real addMarker throws instead.
        position = options.getPosition() != null ? options.getPosition() : new LatLng(0, 0);
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stand-in plumbing for MapView: the marker's icon, or null. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
