/*
 * Sets up a simulated phone for the tests and gives them ways to wait. start grants the manifest's
 * requested permissions, puts the last known network location at LAT/LON, waits for a server on
 * local port 80, resets it, and builds MainActivity through create, start and resume. waitFor and
 * settle advance the main looper in small steps so that posted work and the results of background
 * threads are handled; received reads back what the server recorded. TownGeocoder is a Robolectric
 * shadow that answers every reverse lookup with Johannesburg.
 */
package com.dalnotor.trudon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.model.SearchTerm;

import org.json.JSONArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a phone under Robolectric: the manifest's permissions granted as at
 * install, the device in Johannesburg, the geocoder naming it; then the app started from its
 * launcher activity, and the main looper run until what a step waits for has arrived.
 */
public final class Phone {

	/**
	 * The device position set as the last known location; tests compare the posted lat and lon
	 * against these values.
	 */
	public static final double LAT = -26.2041, LON = 28.0473;
	/**
	 * The credentials logIn types; the login test shows the server accepts PASSWORD and rejects
	 * other text.
	 */
	public static final String EMAIL = "thandi@example.co.za", PASSWORD = "Secret123";

	private Phone() {
	}

	public static MainActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// requestedPermissions lists what the manifest asks for; granting all of it at once means
		// no permission prompt appears while a test runs.
		shadowOf(app).grantPermissions(info.requestedPermissions);

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LON);
		// With the network provider enabled and its last known location set, location reads get
		// this position without waiting for updates.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		waitForServer();
		// The reset clears the server's recorded requests, so received returns only what the
		// current test sent.
		post("http://www.listings.example/_standin/reset");
		new SearchTerm(null, null);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs in as the stand-in's user through the app's own login screen (displayView(1)). */
	public static void logIn(MainActivity activity, String password) throws Exception {
		activity.displayView(1);
		waitFor(() -> activity.findViewById(R.id.btn_login) != null);
		((EditText) activity.findViewById(R.id.login_email)).setText(EMAIL);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		// The count taken before the click lets the wait end on the toast this login shows,
		// whether it succeeds or fails.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** What the stand-in server received on paths containing this text, oldest first. */
	public static JSONArray received(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://www.listings.example/_standin/received?path=" + path).openConnection();
		// The \A delimiter makes next() return the whole response body as one token.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return new JSONArray(in.next());
		}
	}

	private static void post(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		// Reading the response code makes the request actually be sent and answered; the body is
		// not read.
		c.getResponseCode();
	}

	/** The phone's geocoder (named in robolectric.properties): the device is in Johannesburg. */
	@Implements(Geocoder.class)
	public static class TownGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setLocality("Johannesburg");
			return Collections.singletonList(address);
		}
	}

	/** Runs the main looper until the condition holds, letting background work finish. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up with an AssertionError after 20 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idleFor moves the looper's clock on by 20 ms and runs what falls due, delayed posts
			// included; the real sleep after it gives background threads time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets what the last step started in the background finish (e.g. a list's load-more task). */
	public static void settle() throws InterruptedException {
		// Waits 300 ms of wall-clock time while still running the looper, since the condition
		// turns true only once that moment has passed.
		long until = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	private static void waitForServer() throws InterruptedException {
		// Tries up to 300 connections 100 ms apart, about 30 seconds; if none succeeds it returns
		// without error, and the reset post that follows fails instead.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}
}
