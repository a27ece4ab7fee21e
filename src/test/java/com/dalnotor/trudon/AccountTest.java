/*
 * Drives the app's account features through its own screens under Robolectric: logging in,
 * recommending a listing and taking it back, adding and removing a favourite, adding a listing to
 * an existing or a new list, and the refusal of these actions on a branded listing. Each test
 * starts a fresh app through Phone or SearchTest, taps views found by id, and waits on the main
 * looper for a toast or a view. It then checks both the SharedPreferences the app keeps and the
 * requests the server recorded, read through Phone.received. The helpers are called in a fixed
 * order: loggedInSearch, then moreActions, then a button of that dialog.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.util.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-15: login, recommend, favourite and lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Opens the same preferences file the app writes its session profile to; if the name differs
	 * from the app's, every prefs assertion reads only defaults.
	 */
	static SharedPreferences prefs(MainActivity activity) {
		return activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Tapping Recommend without a session must raise a login prompt instead of acting, and only
	 * the correct password may set the session and fill the cached profile.
	 */
	@Test
	public void aLoginOnlyActionAsksToLogInAndLoggingInStartsTheSession() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		View row = SearchTest.row(activity, 0);
		row.findViewById(R.id.laymore).performClick();
		// The latest dialog is the more-actions dialog that the laymore click has just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.recommend_dg).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login Message", shadowOf(login).getTitle().toString());
		// The positive button leads to the login screen, which is swapped in on the main looper,
		// so the wait lasts until its login button has been inflated.
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.btn_login) != null);

		// Phone.logIn returns only after a new toast appears, so the assertion reads this
		// attempt's toast and not an older one.
		Phone.logIn(activity, "wrong");
		assertEquals("Login failed, please check your e-mail and password", ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(activity).isLoggedIn());

		Phone.logIn(activity, Phone.PASSWORD);
		assertEquals("Logged in successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(new SessionManager(activity).isLoggedIn());
		// The "User" entry is stored as a JSON string; if it were absent, getString would return
		// null and the JSONObject constructor would throw, which also fails the test.
		JSONObject user = new JSONObject(prefs(activity).getString("User", null));
		assertEquals("Thandi", user.getString("name"));
		// Lists and favourites come with the login, so their preference strings are filled without
		// either screen being opened.
		assertTrue(prefs(activity).getString("profilelists", "").contains("Home repairs"));
		assertTrue(prefs(activity).getString("profilefavs", "").contains("SA_1003_BUS"));
	}

	/**
	 * Logs in before searching so the result rows belong to a session, then calls settle so that
	 * the list's background work finishes before any row is looked up.
	 */
	static MainActivity loggedInSearch(String what, String where) throws Exception {
		MainActivity activity = Phone.start();
		Phone.logIn(activity, Phone.PASSWORD);
		Phone.waitFor(() -> activity.findViewById(R.id.btn_search) != null);
		((EditText) activity.findViewById(R.id.what)).setText(what);
		((EditText) activity.findViewById(R.id.where)).setText(where);
		activity.findViewById(R.id.btn_search).performClick();
		SearchTest.waitForCount(activity, "Results for " + what);
		Phone.settle();
		return activity;
	}

	/**
	 * Opens the more-actions dialog of the row at position and returns it; the row must already be
	 * on screen, which loggedInSearch ensures.
	 */
	static Dialog moreActions(MainActivity activity, int position) {
		SearchTest.row(activity, position).findViewById(R.id.laymore).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The wait ends only when the latest toast equals the expected text, so an earlier toast with
	 * other text is skipped; an earlier toast with identical text would end it at once.
	 */
	static void tapAndWaitForToast(View button, String toast) throws InterruptedException {
		button.performClick();
		Phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendingAListingAndTakingItBack() throws Exception {
		MainActivity activity = loggedInSearch("Plumbers", "Johannesburg");
		// The success toast comes after the request completes, and by then the profile's
		// recommendation list holds the listing's id.
		tapAndWaitForToast(moreActions(activity, 0).findViewById(R.id.recommend_dg), "Recommended successfully");
		assertTrue(prefs(activity).getString("profilerecs", "").contains("SA_1001_BUS"));
		// Element 0 is the oldest request recorded on a path that contains this text, here the
		// single recommend POST.
		JSONObject posted = Phone.received("/api/recommend/").getJSONObject(0);
		assertEquals("POST", posted.getString("method"));
		assertEquals("SA_1001_BUS", posted.getJSONObject("body").getString("businessId"));
		QuoteBookingTest.overHttps("/api/recommend/");
		QuoteBookingTest.overHttps("/api/accounts/");

		// The reopened dialog is built from the updated profile, so the same button now removes,
		// sending DELETE with the id at the end of the path.
		Button again = (Button) moreActions(activity, 0).findViewById(R.id.recommend_dg);
		assertEquals("Remove Recommendation", again.getText().toString());
		tapAndWaitForToast(again, "Recommend removed successfully");
		assertEquals("DELETE", Phone.received("/api/recommend/SA_1001_BUS").getJSONObject(0).getString("method"));
		assertFalse(prefs(activity).getString("profilerecs", "").contains("SA_1001_BUS"));
	}

	@Test
	public void favouritingAListingOnItsDetailsAndRemovingIt() throws Exception {
		MainActivity activity = loggedInSearch("Plumbers", "Johannesburg");
		// laytop opens the details screen, and biz_fav can be found only once that screen is
		// showing.
		SearchTest.row(activity, 0).findViewById(R.id.laytop).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.biz_fav) != null);
		activity.findViewById(R.id.biz_fav).performClick();
		// The favourite dialog labels its button from the cached profile: "Add" while the id is
		// absent, "Remove" after the add below has stored it.
		Button add = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.favadd_dg);
		assertEquals("Add Favourite", add.getText().toString());
		tapAndWaitForToast(add, "Favourite added successfully");
		assertTrue(prefs(activity).getString("profilefavs", "").contains("SA_1001_BUS"));

		activity.findViewById(R.id.biz_fav).performClick();
		Button remove = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.favadd_dg);
		assertEquals("Remove Favourite", remove.getText().toString());
		tapAndWaitForToast(remove, "Favourite removed successfully");
		assertFalse(prefs(activity).getString("profilefavs", "").contains("SA_1001_BUS"));
	}

	@Test
	public void addingAListingToAListAndToANewList() throws Exception {
		MainActivity activity = loggedInSearch("Plumbers", "Johannesburg");
		// fav_dg opens a dialog whose listadd_dg loads the user's lists; the picker appears
		// asynchronously, hence the wait on its ListView.
		moreActions(activity, 0).findViewById(R.id.fav_dg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.listadd_dg).performClick();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_listsview) != null);
		Dialog lists = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) lists.findViewById(R.id.list_listsview);
		// Three rows: the profile's two lists followed by "Create New List", which is the last
		// item, at index 2.
		assertEquals(3, rows.getCount());
		assertEquals("Create New List", rows.getAdapter().getItem(2));
		// getView builds the row view, and clicking it adds the listing; on success the dialog
		// closes and the request path ends with the chosen list's id, 102 for row 1.
		tapAndWaitForToast(rows.getAdapter().getView(1, null, rows), "Added to list successfully");
		assertFalse(lists.isShowing());
		assertEquals("/api/lists/102", Phone.received("/api/lists/").getJSONObject(0).getString("path"));

		moreActions(activity, 0).findViewById(R.id.fav_dg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.listadd_dg).performClick();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_listsview) != null);
		ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_listsview);
		// The last row asks for a name in an alert whose custom view is the EditText; confirming
		// it creates the list and stores it in the profile.
		again.getAdapter().getView(2, null, again).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Geyser quotes");
		tapAndWaitForToast(name.getButton(AlertDialog.BUTTON_POSITIVE), "List created successfully");
		assertTrue(prefs(activity).getString("profilelists", "").contains("Geyser quotes"));
	}

	@Test
	public void aBrandedListingRefusesTheAccountActions() throws Exception {
		// A branded search returns listings whose recommend and favourite buttons only show a
		// refusal toast; both buttons of the one dialog are tried.
		MainActivity activity = loggedInSearch("Nandos", "Johannesburg");
		Dialog actions = moreActions(activity, 0);
		actions.findViewById(R.id.recommend_dg).performClick();
		assertEquals("This action cannot be performed on this Listing!", ShadowToast.getTextOfLatestToast());
		actions.findViewById(R.id.fav_dg).performClick();
		assertEquals("This action cannot be performed on this Listing!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapPanelRecommendsAndAddsToAList() throws Exception {
		// The map's info panel uses the same ids as a result row, so its laymore opens the same
		// actions; waiting for bizid makes sure the panel holds the tapped listing before acting.
		MainActivity activity = loggedInSearch("Plumbers", "Johannesburg");
		View map = DetailsMapTest.openMap(activity);
		DetailsMapTest.pin(map, "Egoli Plumbers").performClick();
		View panel = activity.findViewById(R.id.viewsContainer);
		Phone.waitFor(() -> SearchTest.text(panel, R.id.bizid).equals("SA_1001_BUS"));
		panel.findViewById(R.id.laymore).performClick();
		tapAndWaitForToast(ShadowDialog.getLatestDialog().findViewById(R.id.recommend_dg), "Recommended successfully");
		// The scheme the server recorded shows the panel's recommend call went over HTTPS.
		assertEquals("https", Phone.received("/api/recommend/").getJSONObject(0).getString("scheme"));

		panel.findViewById(R.id.laymore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fav_dg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.listadd_dg).performClick();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_listsview) != null);
		Dialog lists = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) lists.findViewById(R.id.list_listsview);
		// Row 0 is the user's first list, so the request goes to list 101 and its body carries the
		// panel's listing id.
		tapAndWaitForToast(rows.getAdapter().getView(0, null, rows), "Added to list successfully");
		assertFalse(lists.isShowing());
		assertEquals("SA_1001_BUS", Phone.received("/api/lists/101").getJSONObject(0)
				.getJSONObject("body").getString("businessId"));
	}
}
