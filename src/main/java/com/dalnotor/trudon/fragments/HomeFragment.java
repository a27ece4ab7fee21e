/*
 * Builds the home screen. It hides the up arrow and writes a fixed brand list, the device's
 * position and its town into "MyPrefs". It fills a three-column card grid, and on Search it stores
 * the typed place and opens the results screen through displayView(6). The preference writes
 * happen every time the view is created.
 */
package com.dalnotor.trudon.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.adapter.CardAdapter;
import com.dalnotor.trudon.model.SearchTerm;
import com.dalnotor.trudon.util.GPSTracker;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen: "what" and "where", Search, and the category cards.
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		final SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		// Stored as the list's toString text, bracketed and comma-separated, not as JSON.
		editor.putString("brandedList", Arrays.asList("BP", "Nedbank", "Spur", "Nandos",
				"tsogo sun", "Telkom").toString());

		// the device's own place, for the near-me searches
		GPSTracker gps = new GPSTracker(getActivity());
		// True when a provider is enabled even with no fix yet; latitude and longitude are then
		// 0.0 and are stored as "0.0".
		if (gps.canGetLocation()) {
			editor.putString("lat", String.valueOf(gps.getLatitude()));
			editor.putString("lon", String.valueOf(gps.getLongitude()));
			try {
				// The geocoder is asked for one address. A failure or an empty answer leaves any
				// earlier "userlocation" as it was.
				List<Address> addresses = new Geocoder(getActivity()).getFromLocation(
						gps.getLatitude(), gps.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()
						&& addresses.get(0).getLocality() != null) {
					editor.putString("userlocation", addresses.get(0).getLocality());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// One commit writes the brand list, the position and the town together. With location off,
		// the earlier lat and lon stay.
		editor.commit();

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		recyclerView.setAdapter(new CardAdapter());

		final EditText whatText = (EditText) rootView.findViewById(R.id.what);
		final EditText whereText = (EditText) rootView.findViewById(R.id.where);
		Button search = (Button) rootView.findViewById(R.id.btn_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String what = whatText.getText().toString().trim();
				String where = whereText.getText().toString().trim();
				new SearchTerm(what, where);
				// "locationfound" takes the typed place even when it is empty, replacing any
				// earlier one.
				sharedpreferences.edit()
						.putString("locationfound", where)
						.commit();
				((MainActivity) getActivity()).displayView(6);
			}
		});
		return rootView;
	}
}
