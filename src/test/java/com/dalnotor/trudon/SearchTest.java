/*
 * Exercises the home screen's searches and the result list they fill. search types what and where,
 * taps search, waits for the result count naming the category and lets Phone.settle run; row
 * builds a list row straight from the adapter so its text and click handlers can be checked. paths
 * joins the paths of the recorded requests, one per line, so a test can look for an exact path
 * followed by a newline. The tests then compare the API paths each kind of search asked for and
 * what the rows show and do.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dalnotor.trudon.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-8: the searches from the home screen and a result row's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static MainActivity search(String what, String where) throws Exception {
		MainActivity activity = Phone.start();
		((EditText) activity.findViewById(R.id.what)).setText(what);
		((EditText) activity.findViewById(R.id.where)).setText(where);
		activity.findViewById(R.id.btn_search).performClick();
		waitForCount(activity, "Results for " + what);
		Phone.settle();
		return activity;
	}

	static void waitForCount(MainActivity activity, String text) throws InterruptedException {
		// resultcount is missing until the results screen is up, so the null check comes first;
		// contains lets "Results for Plumbers" match "20 of 23 Results for Plumbers".
		Phone.waitFor(() -> activity.findViewById(R.id.resultcount) != null
				&& count(activity).contains(text));
	}

	static String count(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.resultcount)).getText().toString();
	}

	static View row(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A null convertView makes the adapter build a fresh row for this position.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String paths(String filter) throws Exception {
		JSONArray got = Phone.received(filter);
		StringBuilder paths = new StringBuilder();
		for (int i = 0; i < got.length(); i++) {
			// Each path ends in a newline, so searching for "/Braamfontein\n" does not also match
			// "/Braamfontein/1".
			paths.append(got.getJSONObject(i).getString("path")).append('\n');
		}
		return paths.toString();
	}

	@Test
	public void tappingACategoryCardListsThatCategory() throws Exception {
		MainActivity activity = Phone.start();
		RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
		// Card 3 starts the Electricians search, which uses south+africa as the place and page 1.
		cards.findViewHolderForAdapterPosition(3).itemView.performClick();
		waitForCount(activity, "Results for Electricians");
		assertTrue(paths("/api/").contains("/api/search/Electricians/south+africa/1"));
		assertTrue(text(row(activity, 0), R.id.address).length() > 0);
	}

	@Test
	public void typedSearchListsOneRowPerListing() throws Exception {
		MainActivity activity = search("Plumbers", "Johannesburg");
		// The first page holds 20 of the 23 listings.
		assertEquals("20 of 23 Results for Plumbers", count(activity));
		assertEquals(20, ((ListView) activity.findViewById(android.R.id.list)).getCount());
		View row = row(activity, 0);
		assertEquals("Egoli Plumbers\nAddress: 79 Harrison Street, Johannesburg, 2001", text(row, R.id.address));
		assertEquals("011 604 0791", text(row, R.id.phonetxt));
		assertEquals("0.4km", text(row, R.id.distance));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The laid-out child 0 is checked, not an adapter-built row, and the wait lasts until its
		// image has a drawable.
		Phone.waitFor(() -> ((NetworkImageView) list.getChildAt(0).findViewById(R.id.thumbnail))
				.getDrawable() != null);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
		MainActivity activity = search("Plumbers", "Johannesburg");
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Selecting row 19, the last of page 1, asks for page 2; the count then reads 23 of 23.
		list.setSelection(19);
		waitForCount(activity, "23 of 23 Results for Plumbers");
		assertEquals(23, list.getCount());
		assertEquals("Dube Plumbing & Tiling", text(row(activity, 18), R.id.address).split("\n")[0]);
		// the last page is reached: the end of the list asks for nothing more
		list.setSelection(22);
		Phone.waitFor(() -> true);
		// Each request adds one line, so a second request for page 2 would make this length 2.
		assertEquals(1, paths("/Plumbers/Johannesburg/2").split("\n").length);
		// No request for page 3 is recorded.
		assertTrue(paths("/Plumbers/Johannesburg/3").isEmpty());
	}

	@Test
	public void aSearchMatchingNothingSaysSoAndGoesHome() throws Exception {
		MainActivity activity = Phone.start();
		((EditText) activity.findViewById(R.id.what)).setText("Zebra Tamers");
		activity.findViewById(R.id.btn_search).performClick();
		Phone.waitFor(() -> "Your search did not match any results, Please try a new search."
				.equals(ShadowToast.getTextOfLatestToast()));
		// After the toast, the home screen's card list must come back.
		Phone.waitFor(() -> activity.findViewById(R.id.recycler_view) != null);
	}

	@Test
	public void aBrandListsItsOutletsNearTheDevice() throws Exception {
		MainActivity activity = search("Nandos", "Johannesburg");
		assertTrue(paths("getbrandedResults").contains(
				"/api/mobilebrandedlist/getbrandedResults/Nandos/1/" + Phone.LAT + "/" + Phone.LON));
		View row = row(activity, 0);
		assertTrue(text(row, R.id.address).startsWith("Nando's"));
		assertTrue(text(row, R.id.distance).endsWith("km"));
	}

	@Test
	public void aBrandWithNoWhereListsItsOutletsNearestTheDeviceFirst() throws Exception {
		MainActivity activity = search("Spur", "");
		String asked = paths("/api/");
		// An empty where leaves the mobilesearch path ending in a slash.
		assertTrue(asked.contains("/api/mobilesearch/Spur/\n"));
		assertTrue(asked.contains("/api/mobilebrandedlist/getbrandedResults/Spur/1/" + Phone.LAT + "/" + Phone.LON));
		// Dropping "km" turns e.g. "0.4km" into 0.4, so the first two rows can be compared as
		// numbers.
		double first = Double.parseDouble(text(row(activity, 0), R.id.distance).replace("km", ""));
		double second = Double.parseDouble(text(row(activity, 1), R.id.distance).replace("km", ""));
		assertTrue(text(row(activity, 0), R.id.address).startsWith("Spur") && first <= second);
	}

	@Test
	public void anotherTownWithin7kmSearchesNearItAndAFarOnePlainly() throws Exception {
		search("Plumbers", "Braamfontein");
		String near = paths("/api/");
		// Both places first call mobilesearch with no page; Braamfontein then pages through
		// mobilesearch and Pretoria through search.
		assertTrue(near.contains("/api/mobilesearch/Plumbers/Braamfontein\n"));
		assertTrue(near.contains("/api/mobilesearch/Plumbers/Braamfontein/1\n"));
		assertTrue(!near.contains("/api/search/"));

		search("Plumbers", "Pretoria");
		String far = paths("/api/");
		assertTrue(far.contains("/api/mobilesearch/Plumbers/Pretoria\n"));
		assertTrue(far.contains("/api/search/Plumbers/Pretoria/1\n"));
		assertTrue(!far.contains("/api/mobilesearch/Plumbers/Pretoria/1"));
	}

	@Test
	public void aRowCallsMailsAndDirectsOrSaysWhatIsMissing() throws Exception {
		MainActivity activity = search("Plumbers", "Johannesburg");
		View row = row(activity, 0);
		row.findViewById(R.id.layphone).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed number keeps its spaces.
		assertEquals("tel:011 604 0791", call.getDataString());
		row.findViewById(R.id.layemail).performClick();
		// The mail intent arrives wrapped in a chooser, so the mailto intent is its EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:info@egoliplumbers.co.za", mail.getDataString());
		row.findViewById(R.id.laydirections).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The query carries the listing's latitude and longitude after geo:0,0.
		assertEquals("geo:0,0?q=-26.20096,28.0473", map.getDataString());

		activity = search("Cleaning Services", "Pretoria");
		// Row 2 of the Pretoria cleaners has no number and no location, so its buttons answer with
		// toasts instead of intents.
		View bare = row(activity, 2);
		assertEquals("Tshwane Home Cleaners", text(bare, R.id.address).split("\n")[0]);
		bare.findViewById(R.id.layphone).performClick();
		assertEquals("Number not available", ShadowToast.getTextOfLatestToast());
		bare.findViewById(R.id.laydirections).performClick();
		assertEquals("Location is not available", ShadowToast.getTextOfLatestToast());
		assertNotNull(activity);
	}
}
