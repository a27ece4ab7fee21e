/*
 * Keeps the login flag and the Basic credentials in the "LoginSession" preferences. loadProfile
 * fetches the account and writes the user and the profile lists into "MyPrefs". Login calls
 * loadProfile before createLoginSession, and the list actions call it again after a change with
 * the stored credentials.
 */
package com.dalnotor.trudon.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The logged-in user's session: the Basic credentials ("auth") the account calls send, and the
 * profile the screens read from "MyPrefs".
 */
public class SessionManager {

	private static final String PREF_NAME = "LoginSession";
	private static final String IS_LOGIN = "IsLoggedIn";
	public static final String KEY_AUTH = "auth";

	private final Context _context;
	private final SharedPreferences pref;

	public SessionManager(Context context) {
		this._context = context;
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(String auth) {
		pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_AUTH, auth).commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// The value is null until createLoginSession has run.
		user.put(KEY_AUTH, pref.getString(KEY_AUTH, null));
		return user;
	}

	/**
	 * Reads the account with these Basic credentials and, on 200, stores the user and the
	 * profile lists as the action screens do after a change. Runs off the UI thread.
	 */
	public int loadProfile(String userauth) throws Exception {
		// No method is set, so the request is a GET, sent by getResponseCode below.
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				"https://www.directory.example/api/accounts/").openConnection();
		urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
		urlConnection.setRequestProperty("Authorization", "Basic " + userauth);
		int res = urlConnection.getResponseCode();
		// Any other code returns before reading, leaving "MyPrefs" as it was.
		if (res != HttpURLConnection.HTTP_OK) {
			return res;
		}
		InputStream is = urlConnection.getInputStream();
		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		char[] charArray = new char[1024];
		StringBuilder sb = new StringBuilder();
		int numCharsRead;
		// Reads in 1024-char chunks until read returns -1.
		while ((numCharsRead = isr.read(charArray)) > 0) {
			sb.append(charArray, 0, numCharsRead);
		}
		isr.close();
		urlConnection.disconnect();
		// A reply without "info", or without any field read below, throws JSONException to the
		// caller before anything is written.
		JSONObject info = new JSONObject(sb.toString()).getJSONObject("info");

		JSONObject user = new JSONObject();
		user.put("name", info.getString("name"));
		user.put("surname", info.getString("surname"));
		user.put("number", info.getString("number"));
		user.put("email", info.getString("email"));

		SharedPreferences.Editor editor = _context.getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE).edit();
		editor.putString("User", user.toString());
		// lists, favs, recs and notes are kept as their JSON text, for the screens to parse again.
		editor.putString("profilelists", info.get("lists").toString());
		editor.putString("profilefavs", info.get("favs").toString());
		editor.putString("profilerecs", info.get("recs").toString());
		editor.putString("profilenotes", info.get("notes").toString());
		// commit, not apply, so the profile is on disk before a caller acts on the returned 200.
		editor.commit();
		return res;
	}
}
