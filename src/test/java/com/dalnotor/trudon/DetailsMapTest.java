/*
 * Checks a listing's details screen, the results map with its pins and info panel, and the nearby
 * places loaded around the device. details and openMap bring the app to a screen and wait for a
 * view that exists only there; pin finds a marker by its title text, and tapMapButton switches
 * between the list and the map. Intents fired by the call, directions and email buttons are read
 * back from Robolectric's record of started activities, so nothing is really launched.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnotor.trudon.activity.MainActivity;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs 9-11: a listing's details, the map of the results, the nearby places. */
@RunWith(RobolectricTestRunner.class)
public class DetailsMapTest {

	/**
	 * Searches, opens the row at position, and returns once the call button shows that the details
	 * screen is up.
	 */
	static MainActivity details(String what, String where, int position) throws Exception {
		MainActivity activity = SearchTest.search(what, where);
		SearchTest.row(activity, position).findViewById(R.id.laytop).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.biz_call) != null);
		return activity;
	}

	/** The marker view the Maps stand-in shows for this title, under the given view. */
	static View pin(View map, String title) {
		// Other views, such as the info panel's address, can hold the same title, so a match is
		// accepted only if it has a tag; null means no such pin is shown.
		ArrayList<View> found = new ArrayList<View>();
		map.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.getTag() != null) {
				return view;
			}
		}
		return null;
	}

	static void tapMapButton(MainActivity activity) {
		// map_btn is a view group, and a click goes to each of its FloatingActionButton children;
		// children of other types are left alone.
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.map_btn);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof FloatingActionButton) {
				menu.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void tappingARowShowsTheListingsDetails() throws Exception {
		MainActivity activity = details("Plumbers", "Johannesburg", 0);
		// The address text spans lines; newlines become spaces so that the name and the address
		// compare as one line.
		assertEquals("Egoli Plumbers  Address: 79 Harrison Street, Johannesburg, 2001",
				SearchTest.text(activity.getWindow().getDecorView(), R.id.address).replace('\n', ' '));
		assertEquals("plumbers, geysers, blocked drains, leak detection",
				SearchTest.text(activity.getWindow().getDecorView(), R.id.keywords));
		assertEquals("011 604 0791", SearchTest.text(activity.getWindow().getDecorView(), R.id.biz_call));
		// The distance in the label is measured from the device position that Phone sets to the
		// listing.
		assertEquals("Navigate 0.4km", SearchTest.text(activity.getWindow().getDecorView(), R.id.biz_dir));
		WebView web = (WebView) activity.findViewById(R.id.webViewBiz);
		// Robolectric's WebView shadow records the last URL it was asked to load, which ends with
		// the listing's id.
		assertEquals("http://m.listings.example/site/SA_1001_BUS", shadowOf(web).getLastLoadedUrl());
		assertTrue(pin(activity.findViewById(R.id.mapViewBiz), "Egoli Plumbers") != null);

		activity.findViewById(R.id.biz_call).performClick();
		// getNextStartedActivity takes the intent the call button started; its tel: data is the
		// displayed number as it is, spaces included.
		assertEquals("tel:011 604 0791", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.biz_dir).performClick();
		// The directions intent is a geo query holding the listing's coordinates, not the
		// device's.
		assertEquals("geo:0,0?q=-26.20096,28.0473", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Opens the map, then waits for its view and for the "My Location" marker before returning, so
	 * callers search a map that already shows markers.
	 */
	static View openMap(MainActivity activity) throws InterruptedException {
		tapMapButton(activity);
		Phone.waitFor(() -> activity.findViewById(R.id.map) != null);
		View map = activity.findViewById(R.id.map);
		Phone.waitFor(() -> pin(map, "My Location") != null);
		return map;
	}

	@Test
	public void theMapShowsAPinPerResultAndAPinsDetails() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		View map = openMap(activity);
		assertTrue(pin(map, "Egoli Plumbers") != null);
		assertTrue(pin(map, "Jeppestown Plumbing Repairs") != null);
		pin(map, "Egoli Plumbers").performClick();
		View panel = activity.findViewById(R.id.viewsContainer);
		// The panel is filled asynchronously; its address begins with the pin's title once it
		// holds that listing.
		Phone.waitFor(() -> SearchTest.text(panel, R.id.address).startsWith("Egoli Plumbers"));
		assertEquals("Call 011 604 0791", SearchTest.text(panel, R.id.phonetxt));
		panel.findViewById(R.id.layphone).performClick();
		assertEquals("tel:011 604 0791", shadowOf(activity).getNextStartedActivity().getDataString());
		panel.findViewById(R.id.layemail).performClick();
		// The email tap starts a chooser, and the mailto intent travels inside its EXTRA_INTENT
		// extra.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:info@egoliplumbers.co.za", mail.getDataString());
		// laytop on the panel opens the same details screen that a list row opens.
		panel.findViewById(R.id.laytop).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.biz_call) != null);
		assertEquals("011 604 0791", SearchTest.text(activity.getWindow().getDecorView(), R.id.biz_call));
	}

	@Test
	public void theMapLoadsTheNearbyPlacesAndAPlacesDetails() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		View map = openMap(activity);
		// Nearby places arrive after the map is shown, so they get their own wait; index 1 of the
		// compound drawables is the top one, the place's icon.
		Phone.waitFor(() -> pin(map, "Carlton Centre") != null);
		TextView place = (TextView) pin(map, "Carlton Centre");
		assertTrue(place.getCompoundDrawables()[1] != null);
		place.performClick();
		View panel = activity.findViewById(R.id.viewsContainer);
		Phone.waitFor(() -> SearchTest.text(panel, R.id.address).startsWith("Carlton Centre"));
		assertTrue(SearchTest.text(panel, R.id.address).contains("150 Commissioner Street"));
		assertEquals("Call 011 222 2084", SearchTest.text(panel, R.id.phonetxt));
	}

	@Test
	public void aPinLoadsFromTheApiOfItsKindAndOnlyListingsOpenDetails() throws Exception {
		MainActivity activity = SearchTest.search("Nandos", "Johannesburg");
		View map = openMap(activity);
		View panel = activity.findViewById(R.id.viewsContainer);
		ArrayList<View> pins = new ArrayList<View>();
		// The branded pins all carry the brand name, so every match is collected and the first one
		// is used.
		map.findViewsWithText(pins, "Nando's", View.FIND_VIEWS_WITH_TEXT);
		pins.get(0).performClick();
		Phone.waitFor(() -> SearchTest.text(panel, R.id.address).startsWith("Nando's"));
		// A branded pin's details are fetched from the branded API, as the recorded request path
		// shows.
		assertTrue(Phone.received("/api/mobilebrandedlist/getDetails/400").length() > 0);

		Phone.waitFor(() -> pin(map, "Carlton Centre") != null);
		pin(map, "Carlton Centre").performClick();
		Phone.waitFor(() -> SearchTest.text(panel, R.id.address).startsWith("Carlton Centre"));
		// A nearby place is not a listing, so opening its details is refused with a toast.
		panel.findViewById(R.id.laytop).performClick();
		assertEquals("This action cannot be performed on this Listing!", ShadowToast.getTextOfLatestToast());

		// a branded outlet's details come from the branded API too
		pins.get(0).performClick();
		Phone.waitFor(() -> SearchTest.text(panel, R.id.address).startsWith("Nando's"));
		// The first line of the panel's address names the outlet; the details screen must start
		// with that same text, which shows it opened this outlet.
		String outlet = SearchTest.text(panel, R.id.address).split("\n")[0];
		panel.findViewById(R.id.laytop).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.biz_call) != null);
		assertTrue(SearchTest.text(activity.getWindow().getDecorView(), R.id.address).startsWith(outlet));
	}

	@Test
	public void aListingWithoutPositionHasNoPinAndNoDirections() throws Exception {
		// This search includes a listing with no position: it gets no pin, and its directions
		// button is greyed out and only shows a toast.
		MainActivity activity = SearchTest.search("Cleaning Services", "Pretoria");
		View map = openMap(activity);
		assertTrue(pin(map, "Jacaranda Cleaning Co") != null);
		assertEquals(null, pin(map, "Tshwane Home Cleaners"));
		// A second tap on the map button returns to the list, which must show all three results
		// before row 2 is opened.
		tapMapButton(activity);
		SearchTest.waitForCount(activity, "3 of 3 Results for Cleaning Services");
		SearchTest.row(activity, 2).findViewById(R.id.laytop).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.biz_dir) != null);
		View directions = activity.findViewById(R.id.biz_dir);
		// The background's resource id separates the greyed drawable from the normal one.
		assertEquals(R.drawable.grey_rect_text_edit, shadowOf(directions.getBackground()).getCreatedFromResId());
		directions.performClick();
		assertEquals("Location is not available", ShadowToast.getTextOfLatestToast());
	}
}
