package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.util.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-15: login, recommend, favourite and lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static SharedPreferences prefs(MainActivity activity) {
		return activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void aLoginOnlyActionAsksToLogInAndLoggingInStartsTheSession() throws Exception {
		MainActivity activity = SearchTest.search("Plumbers", "Johannesburg");
		View row = SearchTest.row(activity, 0);
		row.findViewById(R.id.laymore).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recommend_dg).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login Message", org.robolectric.Shadows.shadowOf(login).getTitle().toString());
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> activity.findViewById(R.id.btn_login) != null);

		Phone.logIn(activity, "wrong");
		assertEquals("Login failed, please check your e-mail and password", ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(activity).isLoggedIn());

		Phone.logIn(activity, Phone.PASSWORD);
		assertEquals("Logged in successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(new SessionManager(activity).isLoggedIn());
		JSONObject user = new JSONObject(prefs(activity).getString("User", null));
		assertEquals("Thandi", user.getString("name"));
		assertTrue(prefs(activity).getString("profilelists", "").contains("Home repairs"));
		assertTrue(prefs(activity).getString("profilefavs", "").contains("SA_1003_BUS"));
	}
}
