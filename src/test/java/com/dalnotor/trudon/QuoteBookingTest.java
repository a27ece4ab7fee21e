/*
 * Drives the quote and booking forms reached from the first Plumbers result's More Actions dialog,
 * then checks the requests that Phone.received reports. moreActions opens that dialog and waits
 * until the Volley queue has finished both the taxonomy and the CompanyServices requests, so the
 * problem and service lists are filled before a form is opened. open, slots and chooseDates always
 * take Robolectric's latest dialog, so each must be called right after the click that shows it.
 * Each recorded request is a JSON object with path, scheme and body, which the tests read back to
 * check what was sent and how.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.app.AppController;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 20-21: a quote request and a booking from a result row's "More Actions". */
@RunWith(RobolectricTestRunner.class)
public class QuoteBookingTest {

	/** Logs in, lists the plumbers, opens Egoli Plumbers' "More Actions", waits for its problems and services. */
	static Dialog moreActions() throws Exception {
		Phone.logIn(Phone.start(), Phone.PASSWORD);
		View row = SearchTest.row(SearchTest.search("Plumbers", "Johannesburg"), 0);
		// A copy-on-write list lets toString iterate inside waitFor while the listener is still
		// adding URLs; matching on the whole joined string means a substring test needs only one
		// pass.
		List<String> done = new CopyOnWriteArrayList<>();
		// The listener is added before the click, so a reply that finishes at once is still
		// recorded.
		AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done.add(request.getUrl());
		});
		row.findViewById(R.id.laymore).performClick();
		// Both lookups must be done: the quote's problem list and the booking's service list are
		// empty before they finish, as the last test shows.
		Phone.waitFor(() -> done.toString().contains("taxonomy") && done.toString().contains("CompanyServices"));
		// ShadowDialog keeps only the latest dialog, so nothing may open another one between the
		// click and this call.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks a button inside a dialog and returns the AlertDialog it showed; if the click shows
	 * none, the AlertDialog that was already the latest comes back instead.
	 */
	static AlertDialog open(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A row of a dialog's list, as its adapter builds it. */
	static View row(Dialog dialog, int list, int position) {
		ListView view = (ListView) dialog.findViewById(list);
		// A null convertView makes the adapter build a fresh row, so its click handlers can be
		// driven without the ListView laying it out.
		return view.getAdapter().getView(position, null, view);
	}

	static String text(Dialog dialog, int id) {
		// SearchTest.text takes a View, so the dialog's decor view stands in for the whole window.
		return SearchTest.text(dialog.getWindow().getDecorView(), id);
	}

	static void press(AlertDialog dialog, String toast) throws InterruptedException {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Blocks until this exact text is the latest toast; any other toast keeps it waiting.
		Phone.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the days in the booking's calendar; returns the date buttons "times" then shows. */
	static ViewGroup chooseDates(AlertDialog book, Calendar... days) throws InterruptedException {
		AlertDialog calendar = open(book, R.id.choosebook);
		MaterialCalendarView view = (MaterialCalendarView) calendar.findViewById(R.id.calendarView);
		// The calendar must start its weeks on Monday before any date is picked.
		assertEquals(Calendar.MONDAY, view.getFirstDayOfWeek());
		for (Calendar day : days) {
			view.setDateSelected(CalendarDay.from(day), true);
		}
		// The date buttons shown under times are built from this confirmed selection, so the toast
		// must appear before times is tapped.
		press(calendar, "Dates Selected");
		book.findViewById(R.id.times).performClick();
		// timelist holds one ViewGroup whose children are the date buttons, one per chosen day, in
		// the order the days were passed.
		return (ViewGroup) ((ViewGroup) book.findViewById(R.id.timelist)).getChildAt(0);
	}

	/** Taps a date button and waits for that day's free slots. */
	static AlertDialog slots(View date) throws InterruptedException {
		// The slots dialog appears only after the day's free slots arrive, so the wait compares
		// identity with the dialog that was latest before the tap instead of testing for null.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		date.performClick();
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Every request received on paths containing this text came over https. */
	static void overHttps(String path) throws Exception {
		JSONArray got = Phone.received(path);
		// An empty result would let the loop pass without checking anything, so at least one
		// request must be recorded; the path is the failure message.
		assertFalse(got.length() == 0);
		for (int i = 0; i < got.length(); i++) {
			assertEquals(path, "https", got.getJSONObject(i).getString("scheme"));
		}
	}

	/**
	 * Month is 0-based as in Calendar, so Calendar.JUNE is 5; using next year keeps the day in the
	 * future, and set leaves the time of day as it was.
	 */
	static Calendar nextYear(int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR) + 1, month, day);
		return c;
	}

	@Test
	public void aQuoteRequestArrivesWithTheProblemsUrgencyAndComment() throws Exception {
		AlertDialog quote = open(moreActions(), R.id.quote_dg);
		// The contact fields are filled from the logged-in account, not typed by the test.
		assertEquals("Thandi Mokoena", text(quote, R.id.quote_name));
		assertEquals("thandi@example.co.za", text(quote, R.id.quote_email));
		assertEquals("0821234567", text(quote, R.id.quote_number));
		assertEquals("Johannesburg", text(quote, R.id.quote_location));
		quote.findViewById(R.id.problem).performClick();
		// Row 0 is ticked through its name and row 2 through its checkbox, so both targets must
		// select a problem.
		row(quote, R.id.listinfo, 0).findViewById(R.id.check_name).performClick();
		row(quote, R.id.listinfo, 2).findViewById(R.id.check_box).performClick();
		for (int i = 0; i < 3; i++) {
			// Three taps on the urgency header come before the choice, so the 24-hour radio must
			// still respond after repeated toggling.
			quote.findViewById(R.id.urgent).performClick();
		}
		quote.findViewById(R.id.radio_24hours).performClick();
		quote.findViewById(R.id.comments).performClick();
		((EditText) quote.findViewById(R.id.comment)).setText("Water everywhere");
		press(quote, "Quote sent successfully");

		// Only one quote is sent in this test, so entry 0 is it.
		JSONObject sent = Phone.received("/api/Quotation/").getJSONObject(0).getJSONObject("body");
		assertEquals("1001", sent.getString("companyID"));
		// Keywords keep list order: row 0 before row 2.
		assertEquals("[\"Burst geyser\",\"Leaking tap\"]", sent.getJSONArray("keywords").toString());
		assertEquals("24 Hours", sent.getString("urgency"));
		assertEquals("Water everywhere", sent.getString("additionalComments"));
		// The quote and both lookups behind the dialog must all have gone over https.
		for (String path : new String[] { "/api/Quotation/", "taxonomy", "CompanyServices" }) {
			overHttps(path);
		}
	}

	@Test
	public void aBookingArrivesAndItsSlotsAreNoLongerFree() throws Exception {
		AlertDialog book = open(moreActions(), R.id.book_dg);
		assertEquals("Thandi Mokoena", text(book, R.id.book_name));
		book.findViewById(R.id.service).performClick();
		View service = row(book, R.id.listinfobook, 0);
		assertEquals("Geyser installation", SearchTest.text(service, R.id.check_name));
		service.findViewById(R.id.check_box).performClick();
		for (int i = 0; i < 3; i++) {
			book.findViewById(R.id.dates).performClick();
		}
		// With one day chosen, the first button stands for June 10 next year.
		View date = chooseDates(book, nextYear(Calendar.JUNE, 10)).getChildAt(0);

		AlertDialog times = slots(date);
		// Nine free slots before any booking, the first being 08:00 - 09:00.
		assertEquals(9, ((ListView) times.findViewById(R.id.listtime)).getCount());
		assertEquals("08:00 - 09:00", SearchTest.text(row(times, R.id.listtime, 0), R.id.timeslotName));
		// Slot 0 is chosen by tapping its row and slot 2 by its checkbox, giving the Time values
		// 08:00 and 10:00 checked below.
		row(times, R.id.listtime, 0).findViewById(R.id.timeslotClick).performClick();
		View third = row(times, R.id.listtime, 2);
		third.findViewById(R.id.checkBoxtimeslot).performClick();
		// the list scrolls: the checked row's view is reused for a slot nobody chose
		ListView list = (ListView) times.findViewById(R.id.listtime);
		// Handing the checked row back as convertView mimics recycling; position 5 must come back
		// unchecked, so checked state has to follow the position, not the view.
		View reused = list.getAdapter().getView(5, third, list);
		assertFalse(((CheckBox) reused.findViewById(R.id.checkBoxtimeslot)).isChecked());
		times.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the slots stores selectedDates in MyPrefs; the booking is sent only after
		// that value exists.
		Phone.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0)
				.getString("selectedDates", null) != null);
		press(book, "Booking sent successfully");

		JSONArray got = Phone.received("/api/Booking");
		// The last request is used and its path compared exactly, because the filter is a
		// substring and could match other paths.
		JSONObject sent = got.getJSONObject(got.length() - 1);
		assertEquals("/api/Booking", sent.getString("path"));
		sent = sent.getJSONObject("body");
		assertEquals("1001", sent.getString("companyID"));
		assertEquals("svc_1001_1", sent.getString("serviceId"));
		// Expected text is next year's number, then the month and day as two digits each.
		String day = nextYear(Calendar.JUNE, 10).get(Calendar.YEAR) + "/06/10";
		JSONArray booked = sent.getJSONArray("bookingDates");
		assertEquals(2, booked.length());
		assertEquals(day, booked.getJSONObject(1).getString("StartDate"));
		assertEquals("08:00", booked.getJSONObject(0).getString("Time"));
		// trim tolerates padding around the second slot's time.
		assertEquals("10:00", booked.getJSONObject(1).getString("Time").trim());
		for (String path : new String[] { "/api/Booking", "GetIYPBookingsByDay" }) {
			overHttps(path);
		}

		times = slots(date);
		// The same day asked again: 9 slots minus the 2 booked leaves 7, so 08:00 and 10:00 are
		// gone and the list opens at 09:00 then 11:00.
		assertEquals(7, ((ListView) times.findViewById(R.id.listtime)).getCount());
		assertEquals("09:00 - 10:00", SearchTest.text(row(times, R.id.listtime, 0), R.id.timeslotName));
		assertEquals("11:00 - 12:00", SearchTest.text(row(times, R.id.listtime, 1), R.id.timeslotName));
	}

	@Test
	public void emptySelectionsAreRefusedAndEachChosenDateBecomesAButton() throws Exception {
		Dialog more = moreActions();
		AlertDialog quote = open(more, R.id.quote_dg);
		quote.findViewById(R.id.urgent).performClick();
		// Urgency with no problem ticked is refused at once with a toast.
		assertEquals("Please select at least one Problem", ShadowToast.getTextOfLatestToast());
		// Sending the empty quote gives the error toast instead of a success.
		press(quote, "Error Sending , please try again!");

		AlertDialog book = open(more, R.id.book_dg);
		book.findViewById(R.id.dates).performClick();
		// The booking side applies the same guard to services.
		assertEquals("Please select at least one Service", ShadowToast.getTextOfLatestToast());

		// CalendarDay counts months from 0; the buttons show them from 1, two digits
		ViewGroup dates = chooseDates(book, nextYear(Calendar.JANUARY, 5), nextYear(Calendar.NOVEMBER, 20));
		// Month 0 and day 1 only supply next year's number for the expected text.
		int year = nextYear(0, 1).get(Calendar.YEAR);
		// Only the month is padded: January reads 01 but day 5 stays 5.
		assertEquals(year + "/01/5", ((TextView) dates.getChildAt(0)).getText().toString());
		assertEquals(year + "/11/20", ((TextView) dates.getChildAt(1)).getText().toString().trim());

		// Confirming a day's slots with none ticked is refused.
		press(slots(dates.getChildAt(1)), "Please select at least one Time slot");
		press(book, "Error Sending , please try again!");
		// Neither refused quote produced a /api/Quotation/ request.
		assertEquals(0, Phone.received("/api/Quotation/").length());
	}

	@Test
	public void moreActionsOffersTheTappedRowsOwnActionsAndItsCompanysServices() throws Exception {
		MainActivity activity = AccountTest.loggedInSearch("Builders", "Johannesburg");
		List<String> done = new CopyOnWriteArrayList<>();
		AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done.add(request.getUrl());
		});
		// rows: Ubuntu Builders (quotes, bookings), Soweto Building Contractors (none), Rand Roofing
		// (bookings); the urgency and dates steps before the problems and services have arrived
		Dialog more = AccountTest.moreActions(activity, 0);
		// Opened before the lookups finish, the quote has no problems yet, so urgency is refused.
		open(more, R.id.quote_dg).findViewById(R.id.urgent).performClick();
		assertEquals("Please select at least one Problem", ShadowToast.getTextOfLatestToast());
		AlertDialog book = open(more, R.id.book_dg);
		book.findViewById(R.id.dates).performClick();
		assertEquals("Please select at least one Service", ShadowToast.getTextOfLatestToast());

		// The wait names this listing's category and its company id 1040.
		Phone.waitFor(() -> done.toString().contains("taxonomy/Builders") && done.toString().contains("CompanyServices/1040"));
		AlertDialog quote = open(more, R.id.quote_dg);
		// Both lists now hold this company's two entries, Roof repairs second in each.
		assertEquals(2, ((ListView) quote.findViewById(R.id.listinfo)).getCount());
		assertEquals("Roof repairs", SearchTest.text(row(quote, R.id.listinfo, 1), R.id.check_name));
		book = open(more, R.id.book_dg);
		assertEquals(2, ((ListView) book.findViewById(R.id.listinfobook)).getCount());
		assertEquals("Roof repairs", SearchTest.text(row(book, R.id.listinfobook, 1), R.id.check_name));

		// Row 1 offers no actions, so its dialog has no book button.
		assertNull(AccountTest.moreActions(activity, 1).findViewById(R.id.book_dg));
	}
}
