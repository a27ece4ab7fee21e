/*
 * Builds request URLs for the Places search and details endpoints and reads the JSON reply into
 * PlacesList or PlaceDetails with Gson. Every call is one blocking HTTP GET.
 */
package com.dalnotor.trudon.util;

import com.dalnotor.trudon.model.PlaceDetails;
import com.dalnotor.trudon.model.PlacesList;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the Google Places web service for the places around a point and for one place's
 * details. Runs off the UI thread.
 */
public class GooglePlaces {

	// Google API key
	private static final String API_KEY = "YOUR_API_KEY";

	private static final String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/search/json?";
	private static final String PLACES_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?";

	/**
	 * The places of these types (names joined by '|') within radius metres of the point.
	 */
	public PlacesList search(double latitude, double longitude, double radius, String types)
			throws IOException {
		// The numbers are appended as Java prints them: latitude -26.2, longitude 28.04 and radius
		// 500 give "location=-26.2,28.04&radius=500.0".
		String url = PLACES_SEARCH_URL + "location=" + latitude + "," + longitude
				+ "&radius=" + radius + "&sensor=false&key=" + API_KEY;
		if (types != null) {
			// Encoded so that "cafe|bar" goes out as "cafe%7Cbar".
			url += "&types=" + URLEncoder.encode(types, "UTF-8");
		}
		return get(url, PlacesList.class);
	}

	public PlaceDetails getPlaceDetails(String reference) throws IOException {
		return get(PLACES_DETAILS_URL + "reference=" + URLEncoder.encode(reference, "UTF-8")
				+ "&sensor=false&key=" + API_KEY, PlaceDetails.class);
	}

	private <T> T get(String url, Class<T> type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// For an error status getInputStream throws IOException, and the caller receives it.
		Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
		try {
			return new Gson().fromJson(reader, type);
		} finally {
			// Closed in finally, so a parse failure still releases the stream.
			reader.close();
		}
	}
}
