/*
 * Checks sharing, add-to-contacts and reporting from a result row, the listing's details screen
 * and the map panel. Each action shows a dialog; the helpers fill the latest AlertDialog, press a
 * button and wait for the toast count to rise, returning the new toast's text, and lastBody then
 * parses the JSON body the app posted. Contacts replaces the contacts provider with an in-memory
 * list so a test can count the rows the app inserts. Branded listings and incomplete reports are
 * checked to post nothing.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.dalnotor.trudon.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 16-19: sharing, add to contacts and reporting a listing. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The share text expected for the first Plumbers result: name, number and address on one line.
	 */
	static final String EGOLI = "Name : Egoli Plumbers Number : 011 604 0791 Address : 79 Harrison Street, Johannesburg, 2001";

	/** The phone's contacts provider, kept in memory: the data rows inserted, listed by display name. */
	public static class Contacts extends ContentProvider {
		/**
		 * Every inserted ContentValues in insert order; one contact made of several data rows adds
		 * several entries.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, projection and selection are ignored: every inserted row with a display
			// name is returned, so once a name is inserted any later lookup finds it.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
			for (ContentValues row : rows) {
				if (row.containsKey(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)) {
					cursor.addRow(new Object[] { row.get(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME) });
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Ids follow the row count, so the third insert returns the uri with /3 appended.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static MainActivity details() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		// laytop opens the details; the wait ends when biz_share exists, showing that screen is
		// up.
		SearchTest.row(activity, 0).findViewById(R.id.laytop).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.biz_share) != null);
		return activity;
	}

	/** Types into the latest "Share via ..." box, sends, and waits for the answer's toast. */
	static String send(String typed) throws Exception {
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(box).getView()).setText(typed);
		return press(box, AlertDialog.BUTTON_POSITIVE);
	}

	/** Presses a dialog's button and waits for the toast that answers it. */
	static String press(AlertDialog dialog, int button) throws Exception {
		// Counting toasts rather than matching text means the same text shown twice still counts
		// as a new answer.
		int toasts = ShadowToast.shownToastCount();
		dialog.getButton(button).performClick();
		Phone.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the details' report form, fills it and presses "Report". */
	static String report(MainActivity activity, String email, String mobile, String comments) throws Exception {
		activity.findViewById(R.id.biz_warn).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.EmailReport)).setText(email);
		((EditText) form.findViewById(R.id.MobileReport)).setText(mobile);
		((EditText) form.findViewById(R.id.CommentsReport)).setText(comments);
		return press(form, AlertDialog.BUTTON_POSITIVE);
	}

	/** The body of the last request received on this path, which came over https. */
	static JSONObject lastBody(String path) throws Exception {
		JSONArray got = Phone.received(path);
		// Only the last request's scheme is checked; its body is a string and is parsed here.
		assertEquals("https", got.getJSONObject(got.length() - 1).getString("scheme"));
		return new JSONObject(got.getJSONObject(got.length() - 1).getString("body"));
	}

	static Dialog shareDialog(View more) {
		// laymore opens More Actions and share_dg reveals the sms, email and other share buttons
		// on that same dialog, which is returned.
		more.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.share_dg).performClick();
		return dialog;
	}

	static View openMapPanel(MainActivity activity, String title) throws Exception {
		View map = DetailsMapTest.openMap(activity);
		DetailsMapTest.pin(map, title).performClick();
		View panel = activity.findViewById(R.id.viewsContainer);
		// The panel's bizid starts with SA_ once it is filled for the tapped pin.
		Phone.waitFor(() -> SearchTest.text(panel, R.id.bizid).startsWith("SA_"));
		return panel;
	}

	@Test
	public void smsEmailAndFreeCallArePostedFromARowTheDetailsAndTheMapPanel() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		// The row, the map panel and the details all post the same businessId, SA_1001_BUS.
		shareDialog(SearchTest.row(activity, 0).findViewById(R.id.laymore)).findViewById(R.id.email_dg).performClick();
		assertEquals("Email sent successfully", send("sipho@example.co.za"));
		assertEquals("sipho@example.co.za", lastBody("/api/share/email").getString("contact"));
		assertEquals("SA_1001_BUS", lastBody("/api/share/email").getString("businessId"));

		openMapPanel(activity, "Egoli Plumbers").findViewById(R.id.laymore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.free_call_dg).performClick();
		assertEquals("Free Call sent successfully", send("0844445555"));
		assertEquals("0844445555", lastBody("/api/share/freecall").getString("userNumber"));
		assertEquals("SA_1001_BUS", lastBody("/api/share/freecall").getString("businessId"));

		MainActivity details = details();
		details.findViewById(R.id.biz_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sms_dg).performClick();
		assertEquals("SMS sent successfully", send("0831112222"));
		assertEquals("0831112222", lastBody("/api/share/sms").getString("contact"));
		assertEquals("SA_1001_BUS", lastBody("/api/share/sms").getString("businessId"));
	}

	@Test
	public void aBrandedListingRefusesSharesAndFreeCall() throws Exception {
		MainActivity activity = SearchTest.search("Nandos", "Johannesburg");
		View row = SearchTest.row(activity, 0);
		shareDialog(row.findViewById(R.id.laymore)).findViewById(R.id.sms_dg).performClick();
		assertEquals("This action cannot be performed on this Listing!", ShadowToast.getTextOfLatestToast());
		// reset clears the last toast so the next assertion cannot pass on the old one.
		ShadowToast.reset();
		row.findViewById(R.id.laymore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.free_call_dg).performClick();
		assertEquals("This action cannot be performed on this Listing!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		View panel = openMapPanel(activity, SearchTest.text(row, R.id.address).split("\n")[0]);
		shareDialog(panel.findViewById(R.id.laymore)).findViewById(R.id.email_dg).performClick();
		assertEquals("This action cannot be performed on this Listing!", ShadowToast.getTextOfLatestToast());
		// None of the refused shares reached /api/share/.
		assertEquals(0, Phone.received("/api/share/").length());
	}

	@Test
	public void facebookTwitterAndGooglePlusShareTheListing() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		View more = SearchTest.row(activity, 0).findViewById(R.id.laymore);
		shareDialog(more).findViewById(R.id.facebook_dg).performClick();
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
		// SDK 4.42 sends only the link to its feed dialog: the title and description are no longer used
		assertEquals("http://www.listings.example", facebook.getBundleExtra(
				"com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

		Dialog share = shareDialog(more);
		share.findViewById(R.id.twitter_dg).performClick();
		// With no Twitter activity installed a toast answers; after one accepting text/plain
		// ACTION_SEND is registered, the same button starts it with the EGOLI text.
		assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, filter);
		share.findViewById(R.id.twitter_dg).performClick();
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(twitter, tweet.getComponent());
		assertEquals(EGOLI, tweet.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.googleplus_dg).performClick();
		Intent plus = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, plus.getAction());
		// The Google+ text only has to start with EGOLI; more may follow it.
		assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).startsWith(EGOLI));
	}

	@Test
	public void addToContactsCreatesTheContactOnceThenSaysItExists() throws Exception {
		// Registered under ContactsContract.AUTHORITY so the app's queries and inserts reach this
		// provider.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity activity = details();
		for (String said : new String[] { "Created a new contact with name: Egoli Plumbers and Phone No: 011 604 0791",
				"The contact name: Egoli Plumbers already exists" }) {
			// The first press creates the contact and the second finds its name.
			activity.findViewById(R.id.biz_free).performClick();
			assertEquals(said, press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL));
		}
		// Three rows in all after both presses, the third carrying the phone number, so the second
		// press inserted nothing.
		assertEquals(3, contacts.rows.size());
		assertEquals("011 604 0791", contacts.rows.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
	}

	@Test
	public void reportingAListingPostsTheFeedbackAndTheReportLogOrAsksForEveryField() throws Exception {
		MainActivity activity = details();
		// An empty comment yields the whole three-line message and posts nothing.
		assertEquals("Please enter a email address\nPlease enter a mobile number\nPlease enter comments",
				report(activity, "sipho@example.co.za", "0831112222", ""));
		assertEquals(0, Phone.received("/api/feedback/").length());

		assertEquals("Reported successfully", report(activity, "sipho@example.co.za", "0831112222", "Number is wrong"));
		// A successful report posts twice: feedback with Telephone and Comments, and a log with
		// businessId and the email inside its comment.
		JSONObject feedback = lastBody("/api/feedback/");
		assertEquals("0831112222", feedback.getString("Telephone"));
		assertTrue(feedback.getString("Comments").contains("Comments: Number is wrong"));
		JSONObject log = lastBody("/api/log/eish");
		assertEquals("SA_1001_BUS", log.getString("businessId"));
		assertTrue(log.getString("comment").contains("Email: sipho@example.co.za"));
	}
}
