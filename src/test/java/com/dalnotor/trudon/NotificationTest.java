/*
 * Tests NotificationView, the screen started with a pushed message held as a JSON string in the
 * "msg" intent extra. It fills its views from the message's keys and hides those whose value is
 * empty; a tap on a caption posts the answer to the server and finishes the screen. The helpers
 * open the screen, read texts and hints, type the answers and collect the single recorded post.
 * The tests cover both captions, the back arrow, empty values and a message that lacks a key.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the notification screen shows a pushed notification and posts the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	static final String IMAGE = "https://www.directory.example/assets/images/noimage.png";

	/** A notification with every key NotificationView reads, each field filled in. */
	static JSONObject payload() throws Exception {
		// Every value is a string, the dropdown included: it is a JSON array turned into text,
		// which the screen turns into spinner entries.
		JSONObject msg = new JSONObject();
		msg.put("deviceId", "device-42");
		msg.put("subject", "Your quote is ready");
		msg.put("message", "Egoli Plumbers sent you a quote.");
		// Two entries give a spinner count of 2, with the first entry selected by default.
		msg.put("dropdown", new JSONArray().put("Morning").put("Afternoon").toString());
		msg.put("feedback1", "Your name");
		msg.put("feedback2", "Best time to call");
		msg.put("caption1", "Accept");
		msg.put("caption2", "Decline");
		msg.put("comment", "Add a comment");
		msg.put("image", IMAGE);
		msg.put("userPhone", "0821234567");
		// Lat and Lon are sent, yet the answer carries the device position instead, as the first
		// test checks.
		msg.put("Lat", "-26.1");
		msg.put("Lon", "28.1");
		msg.put("Reference_ID", "REF-77");
		msg.put("Doc_ID", "SA_1003_BUS");
		msg.put("is_Advertiser", "true");
		// jsonString matters: without this key the whole layout stays as inflated, unfilled and
		// without listeners.
		msg.put("jsonString", "{\"x\":1}");
		return msg;
	}

	/** Starts the screen as Android does: an intent whose "msg" extra holds the JSON. */
	static NotificationView open(JSONObject msg) throws Exception {
		// Phone.start grants the permissions, sets the location and resets the server's record
		// before the screen is built; the MainActivity it returns is not used here.
		Phone.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationView.class)
				.putExtra("msg", msg.toString());
		// setup runs create, start and resume, so the views are filled when this returns.
		return Robolectric.buildActivity(NotificationView.class, intent).setup().get();
	}

	static View view(NotificationView activity, int id) {
		return activity.findViewById(id);
	}

	static String text(NotificationView activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	static String hint(NotificationView activity, int id) {
		CharSequence hint = ((TextView) view(activity, id)).getHint();
		// getHint returns null when no hint was set; the null is passed on so that tests can tell
		// a missing hint from an empty one.
		return hint == null ? null : hint.toString();
	}

	/** Taps the caption and returns the one post it sends to RecieveMessage. */
	static JSONObject answer(NotificationView activity, int caption) throws Exception {
		// performClick returns true only when a listener handled the tap, so this also checks that
		// the caption has one.
		assertTrue(view(activity, caption).performClick());
		// received throws checked exceptions, which a BooleanSupplier cannot, so they are rethrown
		// unchecked.
		Phone.waitFor(() -> {
			try {
				return Phone.received("RecieveMessage").length() > 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JSONArray got = Phone.received("RecieveMessage");
		// Phone.start cleared the server's record, so this count holds only this screen's posts,
		// and one post means the tap answered once.
		assertEquals(1, got.length());
		JSONObject post = got.getJSONObject(0);
		assertEquals("POST", post.getString("method"));
		assertEquals("https", post.getString("scheme"));
		assertEquals("api.directory.example", post.getString("host"));
		assertEquals("/api/ApiCallIntercept/RecieveMessage", post.getString("path"));
		return post.getJSONObject("body");
	}

	/** The picture a NetworkImageView shows; with no address it shows an empty bitmap drawable. */
	static Bitmap bitmap(NetworkImageView image) {
		Drawable d = image.getDrawable();
		// Null when no drawable is set or it is not a bitmap drawable; the test's wait ends once
		// the image request has delivered a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static void type(NotificationView activity, String comment, String feedback1, String feedback2) {
		((EditText) view(activity, R.id.comment)).setText(comment);
		((EditText) view(activity, R.id.feedback1)).setText(feedback1);
		((EditText) view(activity, R.id.feedback2)).setText(feedback2);
	}

	@Test
	public void theNotificationIsShownAndTheFirstCaptionPostsTheAnswerAndCloses() throws Exception {
		NotificationView activity = open(payload());
		assertEquals("Your quote is ready", text(activity, R.id.subject));
		assertEquals("Egoli Plumbers sent you a quote.", text(activity, R.id.message));
		assertEquals("Your name", hint(activity, R.id.feedback1));
		assertEquals("Best time to call", hint(activity, R.id.feedback2));
		assertEquals("Accept", text(activity, R.id.caption1));
		assertEquals("Decline", text(activity, R.id.caption2));
		Spinner spinner = (Spinner) view(activity, R.id.spinner);
		assertEquals(2, spinner.getCount());
		assertEquals("Morning", spinner.getSelectedItem());
		assertEquals("Afternoon", spinner.getItemAtPosition(1));
		NetworkImageView image = (NetworkImageView) view(activity, R.id.image);
		for (int id : new int[] { R.id.subject, R.id.message, R.id.spinner, R.id.comment, R.id.feedback1,
				R.id.feedback2, R.id.caption1, R.id.caption2, R.id.image }) {
			// All nine views stay visible because every key in the full payload has a non-empty
			// value.
			assertEquals(View.VISIBLE, view(activity, id).getVisibility());
		}
		// the image is loaded from the payload's address
		Phone.waitFor(() -> bitmap(image) != null);
		assertFalse(activity.isFinishing());

		type(activity, "Please come on Monday", "Thandi", "After 5pm");
		JSONObject body = answer(activity, R.id.caption1);
		assertTrue(activity.isFinishing());
		assertEquals("Accept", body.getString("caption1"));
		// The caption that was not tapped is sent as "-", as jsonString is, while the tapped one
		// carries its label.
		assertEquals("-", body.getString("caption2"));
		assertEquals("Please come on Monday", body.getString("comment"));
		assertEquals("Thandi", body.getString("feedback1"));
		assertEquals("After 5pm", body.getString("feedback2"));
		assertEquals("Your quote is ready", body.getString("subject"));
		assertEquals("Egoli Plumbers sent you a quote.", body.getString("message"));
		assertEquals("Morning", body.getString("dropdown"));
		assertEquals("device-42", body.getString("deviceId"));
		assertEquals("SA_1003_BUS", body.getString("Doc_ID"));
		assertEquals("REF-77", body.getString("Reference_ID"));
		assertEquals("true", body.getString("is_Advertiser"));
		assertEquals("0821234567", body.getString("userPhone"));
		// The image field is sent empty while the other payload fields are sent back as received.
		assertEquals("", body.getString("image"));
		assertEquals("-", body.getString("jsonString"));
		// the device's own position, not the payload's Lat/Lon
		assertEquals(String.valueOf(Phone.LAT), body.getString("lat"));
		assertEquals(String.valueOf(Phone.LON), body.getString("lon"));
	}

	@Test
	public void theSecondCaptionPostsItsOwnCaptionAndTheBackArrowCloses() throws Exception {
		NotificationView activity = open(payload());
		type(activity, "Too expensive", "Sipho", "");
		((Spinner) view(activity, R.id.spinner)).setSelection(1);
		JSONObject body = answer(activity, R.id.caption2);
		assertTrue(activity.isFinishing());
		assertEquals("-", body.getString("caption1"));
		assertEquals("Decline", body.getString("caption2"));
		assertEquals("Too expensive", body.getString("comment"));
		assertEquals("Sipho", body.getString("feedback1"));
		assertEquals("", body.getString("feedback2"));
		assertEquals("Afternoon", body.getString("dropdown"));

		NotificationView again = open(payload());
		assertFalse(again.isFinishing());
		// open called Phone.start again, which cleared the server's record, so a count of zero
		// shows that the back arrow sent nothing.
		assertTrue(view(again, R.id.toolbar_backarrow).performClick());
		assertTrue(again.isFinishing());
		assertEquals(0, Phone.received("RecieveMessage").length());
	}

	@Test
	public void emptyFieldsAreHiddenAndAMissingKeyLeavesTheLayoutAsInflated() throws Exception {
		JSONObject msg = payload();
		// Each of these keys, emptied, hides its view; feedback1 and caption1 keep their values
		// and stay shown.
		for (String key : new String[] { "subject", "message", "dropdown", "comment", "feedback2", "caption2",
				"image" }) {
			msg.put(key, "");
		}
		NotificationView activity = open(msg);
		for (int id : new int[] { R.id.subject, R.id.message, R.id.spinner, R.id.comment, R.id.feedback2,
				R.id.caption2, R.id.image }) {
			assertEquals(View.GONE, view(activity, id).getVisibility());
		}
		assertEquals(View.VISIBLE, view(activity, R.id.feedback1).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.caption1).getVisibility());
		assertEquals("Your name", hint(activity, R.id.feedback1));
		assertEquals("Accept", text(activity, R.id.caption1));

		JSONObject missing = payload();
		// Removing jsonString leaves the layout as inflated: views visible, texts empty, only the
		// layout's own comment hint, no spinner adapter, no image and no caption listeners.
		missing.remove("jsonString");
		NotificationView plain = open(missing);
		for (int id : new int[] { R.id.subject, R.id.message, R.id.spinner, R.id.comment, R.id.feedback1,
				R.id.feedback2, R.id.caption1, R.id.caption2, R.id.image }) {
			assertEquals(View.VISIBLE, view(plain, id).getVisibility());
		}
		assertEquals("", text(plain, R.id.subject));
		assertEquals("", text(plain, R.id.message));
		assertEquals("", text(plain, R.id.caption1));
		assertEquals("", text(plain, R.id.caption2));
		assertEquals("Comment", hint(plain, R.id.comment));
		assertNull(hint(plain, R.id.feedback1));
		assertNull(hint(plain, R.id.feedback2));
		assertNull(((Spinner) view(plain, R.id.spinner)).getAdapter());
		assertNull(bitmap((NetworkImageView) view(plain, R.id.image)));
		// the captions have no listener, so tapping one neither posts nor closes
		assertFalse(view(plain, R.id.caption1).performClick());
		assertFalse(plain.isFinishing());
		assertEquals(0, Phone.received("RecieveMessage").length());
	}
}
