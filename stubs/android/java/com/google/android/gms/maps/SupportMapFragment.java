/*
 * Stand-in for Google Maps Android API's SupportMapFragment: a support Fragment whose view is a plain MapView.
 * Its GoogleMap is made on first use, so getMap() works before or after the view exists; like the real one,
 * a fragment whose view is destroyed starts its next view with a fresh, empty map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        view.attach(getMap());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /**
     * This is never null here, whereas the real getMap is null until the fragment's view exists.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
