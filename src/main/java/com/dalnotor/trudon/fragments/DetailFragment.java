/*
 * Shows one business listing passed in through fragment arguments: its logo, address, keywords, a
 * call button, an optional mobile site in a WebView and a map pin, with buttons to call, navigate,
 * share, report, recommend and favourite it. onCreateView reads the arguments, works out a
 * distance when none was given, loads the user's saved favourites and recommendations from the
 * MyPrefs preferences and wires every button. Handlers never pass data to the inner AsyncTask
 * classes as arguments: they fill a model object (Count, Actions, Share, ReportEish, Lists)
 * through setters and then start a task whose field initialisers read that model back, so the
 * setters must run before the task is constructed. The actions task writes the refreshed account
 * profile back into MyPrefs, which is where onCreateView and mylist read favourites,
 * recommendations and lists. Every button also starts a webTrends task that sends the link type
 * and the search terms as a GET request.
 */
package com.dalnotor.trudon.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.adapter.ListsViewAdapter;
import static com.dalnotor.trudon.adapter.CustomListAdapter.dialogList;
import com.dalnotor.trudon.app.AppController;
import com.dalnotor.trudon.model.Actions;
import com.dalnotor.trudon.model.Count;
import com.dalnotor.trudon.model.Lists;
import com.dalnotor.trudon.model.NavItem;
import com.dalnotor.trudon.model.NoteList;
import com.dalnotor.trudon.model.ReportEish;
import com.dalnotor.trudon.model.SearchTerm;
import com.dalnotor.trudon.model.Share;
import com.dalnotor.trudon.util.GPSTracker;
import com.dalnotor.trudon.util.SessionManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.plus.PlusShare;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listing's details as plain strings for its whole lifetime; the inner tasks read and
 * change these fields and the button views, so they must only touch the UI in onPreExecute and
 * onPostExecute.
 */
public class DetailFragment extends Fragment {

	/**
	 * Inflated layout kept so the views can be looked up after inflation; it is also the value
	 * onCreateView returns.
	 */
	View rootView;

	private WebView webView;
	SessionManager session;

	/**
	 * Listing details copied from the arguments Bundle; a key missing from the Bundle replaces the
	 * "" default with null, and several checks below test for both null and the literal text
	 * "null".
	 */
	String name = "";
	String address = "";
	String number = "";

	/**
	 * Coordinates stay as text; "false" and "0" are used as markers for "no location" by the
	 * directions handler and the map setup.
	 */
	String lat = "";
	String lon = "";

	String logo = "";
	String mysite = "";
	String website = "";
	String distance = "";

	String keywords = "";
	String bizid = "";
	String mobisite = "";
	String place = "";
	String phone = "";
	String docidrecs = "";
	String docidfavs = "";
	String docidnotes = "";
	String favs = "";
	String recs = "";
	String notes = "";
	String lists = "";
	/**
	 * Search terms sent by webTrends; onCreateView turns null into "" because URLEncoder.encode is
	 * called on both.
	 */
	String what = "";
	String where = "";

	/**
	 * Listing id passed unchanged into the show_listingId parameter of every webTrends request.
	 */
	String webTrendsDocIds = "";

	// buttons
	private Button callButton = null;
	private Button DirectionsButton = null;
	private Button ShareButton = null;
	private Button FreeButton = null;
	private Button ReccButton = null;
	private Button FavButton = null;
	private Button ReportButton = null;
	/**
	 * Docids the user has recommended or favourited, parsed from MyPrefs when logged in;
	 * contains(bizid) picks the button icon and decides between an add request and a delete
	 * request.
	 */
	List<String> recsarr = new ArrayList<String>();
	List<String> favsarr = new ArrayList<String>();
	/**
	 * Filled only by the actions task after a note succeeds; nothing in this fragment reads it
	 * back.
	 */
	List<String> notesarr = new ArrayList<String>();
	List<NoteList> notesarrlist = new ArrayList<NoteList>();

	/**
	 * Parallel to listingname: index i of each list belongs to the same user list, which is the
	 * order ListsViewAdapter receives them in.
	 */
	List<String> listingList = new ArrayList<String>();
	List<String> listingname = new ArrayList<String>();

	ListView mylists;
	MapView mapView;
	private WebView webViewMap;
	GoogleMap map;
	/**
	 * Set when the "what" search term contains one of the brand words; it blocks free call,
	 * recommend, favourite, SMS and email actions and greys their text.
	 */
	Boolean Branded = false;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Shared by the three tasks that show progress; each onPreExecute replaces it, so each
	 * onPostExecute dismisses whichever dialog was created most recently.
	 */
	private ProgressDialog pDialog;
	GPSTracker gps;
	/**
	 * Read in the distance step of onCreateView; no shown code assigns it.
	 */
	Location location; // location
	EditText inputnote;
	String reference = "";
	double dis = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments are optional; without a Bundle every listing field keeps its "" default and
		// the view shows an empty listing.
		Bundle bundle = this.getArguments();
		if (bundle != null) {

			name = bundle.getString("name");
			address = bundle.getString("address");

			number = bundle.getString("number");

			lat = bundle.getString("lat");
			lon = bundle.getString("lon");

			logo = bundle.getString("logo");
			mysite = bundle.getString("mysite");
			website = bundle.getString("website");
			distance = bundle.getString("distance");

			keywords = bundle.getString("keywords");
			bizid = bundle.getString("bizid");
			mobisite = bundle.getString("mobisite");
			webTrendsDocIds = bundle.getString("webTrendsDocIds");
		}

		rootView = inflater
				.inflate(R.layout.activity_bizdetail, container, false);

		// mark the current page
		NavItem nav = new NavItem();

		// Marks the current page through NavItem; the value is only set here, not read.
		nav.setPage("ListView");

		// get webtrends search terms
		SearchTerm searchTerm = new SearchTerm();

		// The raw terms are copied before the null defaults below, so they need their own null
		// checks.
		what = searchTerm.getWhat();
		where = searchTerm.getWhere();

		// Writes "" back through SearchTerm so the brand check below can call contains() on
		// getWhat() without a null receiver.
		if (searchTerm.getWhat() == null) {
			searchTerm.setWhat("");
		}
		if (searchTerm.getWhere() == null) {
			searchTerm.setWhere("");
		}

		if (what == null) {
			what = "";
		}
		if (where == null) {
			where = "";
		}

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		NetworkImageView thumbNail = (NetworkImageView) rootView
				.findViewById(R.id.thumbnail);
		TextView bizidtxt = (TextView) rootView.findViewById(R.id.bizid);
		// The hidden bizid TextView is where handlers later read the business id from when they
		// fill Actions and Share.
		bizidtxt.setText(bizid);

		((MainActivity) getActivity()).loadDrawsHide();
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

		// SessionManager decides the logged-in branches and, inside actions, supplies the user's
		// auth value for the Basic header.
		session = new SessionManager(getActivity());

		// check for branded search terms
		String[] Brand = { "BP", "Nedbank", "Spur", "Nandos", "tsogo sun",
				"Telkom" };

		SearchTerm st = new SearchTerm();

		// Case-sensitive substring test: a "what" term of "Spur steakhouse" contains "Spur" and
		// sets Branded, while "spur" does not; Branded is never reset to false here.
		for (int i = 0; i < Brand.length; i++) {
			if (st.getWhat().contains(Brand[i])) {
				Branded = true;
			}
		}

		// if distance is null then calculate
		if (distance == null || distance.length() <= 0) {

			// Both start at 0, so if GPSTracker fails before assigning, the distance is measured
			// from latitude 0, longitude 0.
			double mylat = 0;
			double mylon = 0;
			// Any exception in this block is swallowed; values already read from gps stay in mylat
			// and mylon.
			try {
				gps = new GPSTracker(getActivity());

				mylat = gps.getLatitude();
				mylon = gps.getLongitude();

				mylat = location.getLatitude();
				mylon = location.getLongitude();

			} catch (Exception e) {

			}
			// Haversine great-circle distance between the device and the listing; a lat or lon
			// that does not parse throws and leaves distance as it was.
			try {
				double bizlat = Double.parseDouble(lat);
				double bizlon = Double.parseDouble(lon);
				// Mean earth radius in kilometres, so the result comes out in km.
				double Radius = 6371;// radius of earth in Km
				double dLat = (mylat - bizlat) * Math.PI / 180;
				double dLon = (mylon - bizlon) * Math.PI / 180;
				double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
						+ Math.cos(Math.PI * bizlat / 180)
						* Math.cos(Math.PI * mylat / 180) * Math.sin(dLon / 2)
						* Math.sin(dLon / 2);
				// Worked example: a 0.01 degree latitude difference with equal longitude gives
				// dLat 0.00017453 rad, a about 7.615e-9, c about 1.745e-4 rad and a distance of
				// 1.112 km.
				double c = 2 * Math.asin(Math.sqrt(a));
				double distance1 = Radius * c;
				// One decimal place with a "km" suffix, so 1.112 becomes "1.1km"; String.format
				// uses the device locale, which can print a comma as the separator.
				distance = String.format("%.1f", distance1) + "km";

			} catch (Exception e) {
			}
		}

		// Favourites and recommendations are loaded only for a logged-in user, so for a guest both
		// lists stay empty and both buttons show their inactive icons.
		if (session.isLoggedIn()) {

			SharedPreferences sharedpreferences = getActivity()
					.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			// Local favs and recs hide the fields of the same name; only the local values are
			// parsed here.
			String favs = sharedpreferences.getString("profilefavs", null);

			notes = sharedpreferences.getString("profilenotes", null);
			String recs = sharedpreferences.getString("profilerecs", null);

			try {
				// A malformed stored value only logs the JSONException; the list keeps whatever
				// entries were added before the failing element.
				JSONArray oparray = new JSONArray(favs);

				// looping through all favourites

				for (int i = 0; i < oparray.length(); i++) {
					JSONObject obj = oparray.getJSONObject(i);

					// Storing each json item in variable
					String docidfavs = (String) obj.get("docid");
					// Each element must have a string "docid"; the cast throws ClassCastException,
					// not JSONException, if the server stored another type.
					favsarr.add(docidfavs);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Same parsing as the favourites loop, into recsarr.
				JSONArray oparray = new JSONArray(recs);

				// looping through all recommendations

				for (int i = 0; i < oparray.length(); i++) {
					JSONObject obj = oparray.getJSONObject(i);

					// Storing each json item in variable
					String docidrecs = (String) obj.get("docid");
					recsarr.add(docidrecs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Get tracker.
		Tracker t = ((AppController) getActivity().getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Business Page-" + name);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Instantiate a Button object.
		callButton = (Button) rootView.findViewById(R.id.biz_call);
		// All views come from activity_bizdetail; a missing id there gives null and the
		// setOnClickListener calls below fail.
		FreeButton = (Button) rootView.findViewById(R.id.biz_free);
		ReccButton = (Button) rootView.findViewById(R.id.biz_recc);
		FavButton = (Button) rootView.findViewById(R.id.biz_fav);
		ReportButton = (Button) rootView.findViewById(R.id.biz_warn);
		ShareButton = (Button) rootView.findViewById(R.id.biz_share);

		// Local copies normalised to "false" for the button colour and the later map check, while
		// lat and lon keep their raw values.
		String latstr = lat;
		String lonstr = lon;

		DirectionsButton = (Button) rootView.findViewById(R.id.biz_dir);

		// Null, empty and the text "null" (in any case) all count as no coordinate.
		if (latstr == null || latstr.equalsIgnoreCase("null")
				|| latstr.equalsIgnoreCase("")) {
			latstr = "false";
		}

		if (lonstr == null || lonstr.equalsIgnoreCase("null")
				|| lonstr.equalsIgnoreCase("")) {
			lonstr = "false";
		}

		// Grey background when either coordinate is missing, blue when both exist; the click
		// handler does its own check.
		if (latstr.equalsIgnoreCase("false")
				|| lonstr.equalsIgnoreCase("false")) {
			DirectionsButton
					.setBackgroundResource(R.drawable.grey_rect_text_edit);
		} else {
			DirectionsButton
					.setBackgroundResource(R.drawable.blue_rect_text_edit);
		}

		// Dials directly with ACTION_CALL, which needs the CALL_PHONE permission from the
		// manifest.
		callButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Count ct = new Count();

				ct.setLinktype("telephone");
				// The link type must be set on Count before the task starts, because webTrends
				// reads it back inside doInBackground.
				new webTrends().execute();

				// An empty number still passes this test and is dialled as "tel:".
				if (number != null && !number.equalsIgnoreCase("null")) {
					Intent myIntent = new Intent(Intent.ACTION_CALL);
					String phNum = "tel:" + number;
					myIntent.setData(Uri.parse(phNum));
					v.getContext().startActivity(myIntent);
				} else {

					Toast.makeText(getActivity(), "Number not available",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Branded listings get black text on this button and on the free call button.
		if (Branded) {
			ReportButton.setTextColor(Color.parseColor("#000000"));
		}

		// Builds the report form from form_elements each click, so every click starts with empty
		// fields.
		ReportButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {

				AlertDialog alertDialog;
				AlertDialog.Builder alertDialogBuilder;

				LayoutInflater li = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View formElementsView = li.inflate(
						R.layout.form_elements, null, false);

				final RadioGroup choiceRadioGroup = (RadioGroup) formElementsView
						.findViewById(R.id.choiceRadioGroup);
				final EditText EmailReport = (EditText) formElementsView
						.findViewById(R.id.EmailReport);
				final EditText MobileReport = (EditText) formElementsView
						.findViewById(R.id.MobileReport);
				final EditText CommentsReport = (EditText) formElementsView
						.findViewById(R.id.CommentsReport);

				alertDialogBuilder = new AlertDialog.Builder(getActivity())
						.setView(formElementsView);

				alertDialogBuilder.setTitle("Report a Listing!")
						.setCancelable(false)
						.setPositiveButton("Report",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

										// All three text fields must be non-empty; otherwise a
										// single toast lists all three requirements and nothing is
										// sent.
										if (!EmailReport.getText().toString()
												.equals("")
												&& !MobileReport.getText()
														.toString().equals("")
												&& !CommentsReport.getText()
														.toString().equals("")) {
											// The problem text is the label of the checked radio
											// button in choiceRadioGroup.
											int selectedId = choiceRadioGroup
													.getCheckedRadioButtonId();
											RadioButton radiochoiceButton = (RadioButton) formElementsView
													.findViewById(selectedId);

											// ReportEishAction reads these values in its field
											// initialisers, so every setter here must run before
											// new ReportEishAction().
											ReportEish eish = new ReportEish();

											eish.setDocid(bizid);
											eish.setProblem(radiochoiceButton
													.getText().toString());
											eish.setEmail(EmailReport.getText()
													.toString());
											eish.setMobile(MobileReport
													.getText().toString());
											eish.setComments(CommentsReport
													.getText().toString());

											// The dialog closes as soon as Report is pressed,
											// including when the validation toast is shown, so the
											// user must reopen it to fill in missing fields.
											new ReportEishAction().execute();

										} else {
											Toast toast = Toast
													.makeText(
															getActivity(),
															"Please enter a email address"
																	+ "\n"
																	+ "Please enter a mobile number"
																	+ "\n"
																	+ "Please enter comments",
															Toast.LENGTH_LONG);

											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

										// Hides the keyboard using the email field's window token
										// before cancelling; without it the keyboard can stay open
										// after the dialog closes.
										InputMethodManager imm = (InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												EmailReport.getWindowToken(), 0);

										dialog.cancel();
									}
								});

				// create alert dialog
				alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();

			}
		});

		if (Branded) {
			FreeButton.setTextColor(Color.parseColor("#000000"));
		}

		// Offers free call, cancel and add-to-contacts for unbranded listings; branded ones only
		// get a toast.
		FreeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Count ct = new Count();

				ct.setLinktype("freecall");
				new webTrends().execute();

				// The click is logged through webTrends before this check, so blocked branded
				// clicks are still counted.
				if (Branded == false) {

					AlertDialog alertDialog;
					AlertDialog.Builder alertDialogBuilder;
					alertDialogBuilder = new AlertDialog.Builder(getActivity());

					// The first dialog only chooses an action; Free Call opens a second dialog
					// that asks for a phone number.
					alertDialogBuilder.setCancelable(false).setPositiveButton(
							"Free Call", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									final EditText inputfreecall;

									AlertDialog alertDialog;
									AlertDialog.Builder alertDialogBuilder;
									alertDialogBuilder = new AlertDialog.Builder(
											getActivity());
									alertDialogBuilder.setTitle("Share via Freecall");

									// text input
									inputfreecall = new EditText(getActivity());
									inputfreecall.setInputType(InputType.TYPE_CLASS_PHONE);
									// TYPE_CLASS_PHONE shows a phone keypad but does not validate
									// what is entered.
									alertDialogBuilder.setView(inputfreecall);

									alertDialogBuilder.setMessage("Enter the phone number:")
											.setCancelable(false).setPositiveButton("Send",new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog,int id) {
															// hide keyboard
															InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										
															imm.hideSoftInputFromWindow(inputfreecall.getWindowToken(), 0);

															// Email and SMS are set to null because sendShare
															// picks the first non-null of sms, email and
															// freecall; leaving an old value would send the
															// wrong kind of share.
															Share freecall = new Share();

															freecall.setFreecall(inputfreecall.getText().toString());
															freecall.setEmail(null);
															freecall.setSms(null);
															// Reads bizidtxt from the enclosing onCreateView
															// scope.
															freecall.setBizid(bizidtxt.getText().toString());

															new sendShare().execute();
														}
													})
											.setNegativeButton("Cancel",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {
															// hide keyboard
															InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
																
															imm.hideSoftInputFromWindow(inputfreecall.getWindowToken(), 0);
															
															dialog.cancel();
														}
													});

									// create alert dialog
									alertDialog = alertDialogBuilder.create();
									// show it
									alertDialog.show();

								}
							})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
									})
							.setNeutralButton("Add to Contacts",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

											// Scans every contact for a display name that contains
											// this listing's name; the first match stops the scan
											// and skips the insert.
											boolean flag = false;
											ContentResolver cr = getActivity()
													.getContentResolver();
											Cursor cur = cr
													.query(ContactsContract.Contacts.CONTENT_URI,
															null, null, null, null);
											// The cursor is closed after the loop whether or not a
											// match was found.
											if (cur.getCount() > 0) {
												while (cur.moveToNext()) {
													String existName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
													// Substring match: an existing contact named "Joe's
													// Cafe Rosebank" blocks adding "Joe's Cafe".
													if (existName.contains(name)) {
														flag = true;
														Toast.makeText(
																getActivity(),
																"The contact name: "+ name+ " already exists",
																Toast.LENGTH_SHORT)
																.show();
														break;
													}
												}
											}
											cur.close();
											// Three inserts applied as one batch: a raw contact,
											// then a name row and a phone row that both point to
											// it.
											if (flag == false) {
												ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

												// Null account type and name create a raw contact
												// that is not tied to a sync account.
												ops.add(ContentProviderOperation
														.newInsert(ContactsContract.RawContacts.CONTENT_URI)
														.withValue(
																ContactsContract.RawContacts.ACCOUNT_TYPE,
																null)
														.withValue(
																ContactsContract.RawContacts.ACCOUNT_NAME,
																null).build());

												// withValueBackReference(..., 0) uses the id
												// produced by operation 0 in this batch, so the raw
												// contact insert must stay first.
												ops.add(ContentProviderOperation
														.newInsert(
																ContactsContract.Data.CONTENT_URI)
														.withValueBackReference(
																ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
																0)
														.withValue(
																ContactsContract.Data.MIMETYPE,
																ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
														.withValue(
																ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
																name).build());

												// The listing number is stored as a mobile-type
												// phone entry.
												ops.add(ContentProviderOperation
														.newInsert(
																ContactsContract.Data.CONTENT_URI)
														.withValueBackReference(
																ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
																0)
														.withValue(
																ContactsContract.Data.MIMETYPE,
																ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
														.withValue(
																ContactsContract.CommonDataKinds.Phone.NUMBER,
																number)
														.withValue(
																ContactsContract.CommonDataKinds.Phone.TYPE,
																ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
														.build());

												try {
													// applyBatch runs the operations in list order; on
													// either exception no success toast is shown.
													cr.applyBatch(
															ContactsContract.AUTHORITY,
															ops);

													Toast.makeText(
															getActivity(),
															"Created a new contact with name: "
																	+ name
																	+ " and Phone No: "
																	+ number,
															Toast.LENGTH_SHORT).show();
												} catch (RemoteException e) {
													e.printStackTrace();
												} catch (OperationApplicationException e) {
													e.printStackTrace();
												}
											}
										}
									});

					// create alert dialog
					alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();

				} else {
					// if branded

					Toast toast = Toast
							.makeText(
									getActivity(),
									"This action cannot be performed on this Listing!",
									Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		});

		// Icon state on open reflects only the recommendations loaded from MyPrefs at creation.
		if (recsarr.contains(bizid)) {
			ReccButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.thumbs_social_active, 0, 0);
		} else {

			ReccButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.thumbs_social, 0, 0);
		}

		ReccButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Count ct = new Count();

				ct.setLinktype("recommend");
				new webTrends().execute();

				// The inner Branded test repeats this one; a logged-out user reaches the login
				// dialog.
				if (Branded == false) {

					if (session.isLoggedIn() && Branded == false) {

						Actions rec = new Actions();

						rec.setRecs("yes");
						rec.setFavs(null);
						rec.setNotes(null);
						rec.setBizid(bizidtxt.getText().toString());
						rec.setOption("");
						rec.setType("");

						// An id already in recsarr turns the request into a delete, so the button
						// toggles between recommending and removing.
						if (recsarr.contains(bizid)) {
							rec.setOption("delete");
						}

						// actions reads rec's values in its field initialisers, so these setters
						// must come first.
						new actions().execute();

					} else {
						AlertDialog alertDialog;
						AlertDialog.Builder alertDialogBuilder;
						alertDialogBuilder = new AlertDialog.Builder(
								getActivity());
						alertDialogBuilder.setTitle("Login Message");
						alertDialogBuilder
								.setMessage(
										"The activity you are trying to perform requires login/registration-Please Login")
								.setCancelable(false)
								.setPositiveButton("Login",
										new DialogInterface.OnClickListener() {

											// displayView(1) asks MainActivity to switch to its
											// screen at index 1.
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {

												((MainActivity) getActivity())
														.displayView(1);
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						// create alert dialog
						alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}

				} else {
					// if branded

					Toast toast = Toast
							.makeText(
									getActivity(),
									"This action cannot be performed on this Listing!",
									Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		// Same toggle pattern as the recommend button, driven by favsarr.
		if (favsarr.contains(bizid)) {
			FavButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.star_social_active, 0, 0);
		} else {
			FavButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.star_social, 0, 0);
		}

		FavButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The Dialog is built before the login check so the logged-out branch can dismiss
				// it.
				if (Branded == false) {
					final Dialog dialog = new Dialog(getActivity());

					if (session.isLoggedIn() && Branded == false) {

						dialog.setContentView(R.layout.dialog_fav);
						dialog.setTitle("Favourite");
						dialog.show();

						Button favadd = (Button) dialog
								.findViewById(R.id.favadd_dg);
						favadd.setText("Add Favourite");
						final Button listadd = (Button) dialog
								.findViewById(R.id.listadd_dg);

						// Label says Remove when the id is already a favourite; the click handler
						// repeats the same check to choose delete.
						if (favsarr.contains(bizid)) {
							favadd.setText("Remove Favourite");
						}
						// if button is clicked, close the custom dialog
						favadd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Count ct = new Count();

								ct.setLinktype("favourite");
								new webTrends().execute();

								dialog.dismiss();

								Actions fav = new Actions();

								fav.setRecs(null);
								fav.setFavs("yes");
								fav.setNotes(null);
								fav.setBizid(bizidtxt.getText().toString());
								fav.setOption("");
								fav.setType("");

								// Chooses DELETE in actions when the listing is already a
								// favourite.
								if (favsarr.contains(bizid)) {
									fav.setOption("delete");
								}

								new actions().execute();
							}
						});

						listadd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								dialog.dismiss();

								// The business id is handed to the list screen through Lists
								// before mylist builds the list dialog.
								Lists ls = new Lists();

								ls.setBizid(bizidtxt.getText().toString());

								new mylist().execute();

							}
						});
					} else {
						// Dismissing a dialog that was never shown has no visible effect; the
						// login prompt follows.
						dialog.dismiss();
						AlertDialog alertDialog;
						AlertDialog.Builder alertDialogBuilder;
						alertDialogBuilder = new AlertDialog.Builder(
								getActivity());
						alertDialogBuilder.setTitle("Login Message");
						alertDialogBuilder
								.setMessage(
										"The activity you are trying to perform requires login/registration-Please Login")
								.setCancelable(false)
								.setPositiveButton("Login",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {

												((MainActivity) getActivity())
														.displayView(1);
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						// create alert dialog
						alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}

				} else {
					// if branded

					Toast toast = Toast
							.makeText(
									getActivity(),
									"This action cannot be performed on this Listing!",
									Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		// One Dialog per listener, created when the listener is built and reused on every click;
		// setContentView rebuilds its buttons each time.
		ShareButton.setOnClickListener(new Button.OnClickListener() {
			final Dialog dialog = new Dialog(getActivity());

			@Override
			public void onClick(final View v) {

				// Every Share click re-inflates dialog_layout_share, so the listeners set below
				// replace those from the previous click.
				dialog.setContentView(R.layout.dialog_layout_share);
				dialog.setTitle("Share");
				dialog.show();

				Button sms_btn = (Button) dialog.findViewById(R.id.sms_dg);

				// Branded listings only get a pale text colour on SMS and email; their click
				// handlers still block the action.
				if (Branded) {
					sms_btn.setTextColor(Color.parseColor("#eae7e7"));
				}
				// sms ..if clicked

				// if button is clicked, close the custom dialog
				sms_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Count ct = new Count();

						ct.setLinktype("sharesms");
						new webTrends().execute();

						// The click is logged before the branded check, as with the other blocked
						// actions.
						if (Branded == false) {

							dialog.dismiss();

							final EditText inputsms;

							AlertDialog alertDialog;
							AlertDialog.Builder alertDialogBuilder;
							alertDialogBuilder = new AlertDialog.Builder(
									getActivity());
							alertDialogBuilder.setTitle("Share via Sms");

							// text input
							inputsms = new EditText(getActivity());
							inputsms.setInputType(InputType.TYPE_CLASS_PHONE);
							alertDialogBuilder.setView(inputsms);

							alertDialogBuilder
									.setMessage("Enter the phone number:")
									.setCancelable(false)
									.setPositiveButton("Send",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {

													// hide keyboard

													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
													

													imm.hideSoftInputFromWindow(inputsms.getWindowToken(), 0);

													Share sms = new Share();

													// Email and free call are nulled so sendShare takes
													// the SMS branch.
													sms.setSms(inputsms
															.getText()
															.toString());
													sms.setEmail(null);
													sms.setFreecall(null);
													sms.setBizid(bizidtxt
															.getText()
															.toString());

													new sendShare().execute();

												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// hide keyboard
													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(inputsms.getWindowToken(), 0);
													
													dialog.cancel();
												}
											});

							// create alert dialog
							alertDialog = alertDialogBuilder.create();
							// show it
							alertDialog.show();

						} else {
							// if branded

							Toast toast = Toast
									.makeText(
											getActivity(),
											"This action cannot be performed on this Listing!",
											Toast.LENGTH_SHORT);

							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});

				// if button is clicked, close the custom dialog
				Button email_btn = (Button) dialog.findViewById(R.id.email_dg);

				if (Branded) {
					email_btn.setTextColor(Color.parseColor("#eae7e7"));
				}

				// Same flow as SMS, but with an email keyboard and the email branch of sendShare.
				email_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Count ct = new Count();

						ct.setLinktype("shareemail");
						new webTrends().execute();

						if (Branded == false) {

							dialog.dismiss();

							final EditText inputemail;

							AlertDialog alertDialog;
							AlertDialog.Builder alertDialogBuilder;
							alertDialogBuilder = new AlertDialog.Builder(
									getActivity());
							alertDialogBuilder.setTitle("Share via Email");

							// text input
							inputemail = new EditText(getActivity());
							// Combined flags give a text field with an email-address keyboard.
							inputemail
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							alertDialogBuilder.setView(inputemail);

							alertDialogBuilder
									.setMessage("Enter the Email address:")
									.setCancelable(false)
									.setPositiveButton("Send",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {

													// hide keyboard
													
													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
												

													imm.hideSoftInputFromWindow(inputemail.getWindowToken(), 0);

													Share email = new Share();

													email.setEmail(inputemail.getText().toString());
													email.setFreecall(null);
													email.setSms(null);
													email.setBizid(bizidtxt.getText().toString());

													new sendShare().execute();

												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													// hide keyboard
													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
													
													imm.hideSoftInputFromWindow(inputemail.getWindowToken(), 0);
													
													dialog.cancel();
												}
											});

							// create alert dialog
							alertDialog = alertDialogBuilder.create();
							// show it
							alertDialog.show();

						} else {
							// if branded

							Toast toast = Toast
									.makeText(
											getActivity(),
											"This action cannot be performed on this Listing!",
											Toast.LENGTH_SHORT);

							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					}
				});

				Button face_btn = (Button) dialog
						.findViewById(R.id.facebook_dg);
				face_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Any failure in the share flow is swallowed, so a failing click shows
						// nothing.
						try {

							Count ct = new Count();

							ct.setLinktype("sharefb");
							new webTrends().execute();
							// phone and place are filled only here, for the share description.
							phone = number;
							place = address;
							
							// The SDK is initialised on each click before ShareDialog is used; the
							// CallbackManager created below is not registered with the dialog, so
							// no share result comes back.
							FacebookSdk.sdkInitialize(getActivity());
							// creating a callback manager through which we will
							// receive events from Facebook
							CallbackManager callbackManager;
							callbackManager = CallbackManager.Factory.create();

							ShareDialog shareDialog = new ShareDialog(
									getActivity());

							// canShow is false when link content cannot be shared on this device,
							// and then nothing is shown.
							if (ShareDialog.canShow(ShareLinkContent.class)) {
								ShareLinkContent linkContent = new ShareLinkContent.Builder()
										.setContentTitle(name)
										.setContentDescription(
												phone + " - " + place)
										.setContentUrl(
												Uri.parse("http://www.directory.example"))
										.build();

								shareDialog.show(linkContent);
							}

						} catch (Exception e) {
						}
					}
				});

				Button twitter_btn = (Button) dialog
						.findViewById(R.id.twitter_dg);
				twitter_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Count ct = new Count();

						ct.setLinktype("sharetwit");
						new webTrends().execute();

						// Create the text message with a string
						 final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
						 // Plain-text share with the name, number and address in one line.
						 tweetIntent.putExtra(Intent.EXTRA_TEXT, "Name : " +
						 name + " Number : " + number + " Address : " + address);
						 tweetIntent.setType("text/plain");
						 final PackageManager packManager = getActivity().getPackageManager();
						 // Lists activities that can take the text, then pins the intent to the
						 // first one whose package starts with the prefix below.
						 final List<ResolveInfo> resolvedInfoList = packManager. queryIntentActivities(tweetIntent,PackageManager.MATCH_DEFAULT_ONLY);
						  
						 boolean resolved = false;
						 for(ResolveInfo resolveInfo: resolvedInfoList){ if(
						 resolveInfo.activityInfo.packageName .startsWith(
						 "com.twitter.android") ){ tweetIntent.setClassName(
						 resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name );
						  resolved = true; break; } } 
						  // Without a matching app a toast is shown instead of a chooser.
						  if(resolved){
						 dialog.getContext().startActivity(tweetIntent); }else{
						 Toast toast = Toast.makeText( getActivity(),
						  "Twitter app isn't found", Toast.LENGTH_LONG);
						  
						  toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
						  }
						 

					}
				});

				Button google_btn = (Button) dialog
						.findViewById(R.id.googleplus_dg);
				google_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Count ct = new Count();

						ct.setLinktype("sharegplus");
						new webTrends().execute();

						// Plus share intent with the same text as the other shares plus a fixed
						// content URL; started without checking that anything can handle it.
						Intent shareIntent = new PlusShare.Builder(dialog.getContext()).setType("text/plain")
								.setText("Name : " + name + " Number : "+ number + " Address : " + address).setContentUrl(Uri.parse("https://www.phonebook.example"))
								.getIntent();

						dialog.getContext().startActivity(shareIntent);


					}
				});

			}
		});

		// Turns stored coordinates into a navigation intent, preferring the Maps app and falling
		// back to a geo: URI.
		DirectionsButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View w) {

				Count ct = new Count();

				ct.setLinktype("getdirections");
				new webTrends().execute();

				// After onCreateView a missing location is stored as "0", so "0" is mapped back to
				// "false" here; a real coordinate of exactly "0" is treated as missing too.
				if (lat.equalsIgnoreCase("0")) {
					lat = "false";
				}
				if (lon.equalsIgnoreCase("0")) {
					lon = "false";
				}

				// Either coordinate missing gives a toast and no intent.
				if (lat.equalsIgnoreCase("false")
						|| lon.equalsIgnoreCase("false")) {

					Toast.makeText(getActivity(), "Location is not available",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent;

					// An installed Maps app gets an explicit MapsActivity component with a
					// directions URL; if starting it throws, the generic geo: query is used.
					if (isGoogleMapsInstalled()) {

						try {
							intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?daddr="
											+ lat + "," + lon));
							// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
							// MapsActivity instance in its task.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							w.getContext().startActivity(intent);

						} catch (Exception e) {
							intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("geo:0,0?q=" + lat + "," + lon));
							w.getContext().startActivity(intent);
						}
					} else {

						// Without Maps any app handling geo: can open the point; none installed
						// throws ActivityNotFoundException here.
						intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("geo:0,0?q=" + lat + "," + lon));

						w.getContext().startActivity(intent);
					}

				}
			}
		});

		// Rendered through Html.fromHtml below, so the name shows in bold with the address on the
		// next line.
		String msg = "<strong>" + name + "</strong> <br />Address: " + address;

		// set the actual logo
		String logopath = logo;

		// A non-empty logo value that is not "null" becomes an image URL under the timgs path with
		// a .gif suffix; otherwise a default no-image picture is used.
		if (logopath != null && logopath.length() > 0
				&& !logopath.equalsIgnoreCase("null")) {

			logo = "http://www.directory.example/timgs/" + "/" + logopath
					+ ".gif";

		} else {
			logo = "http://m.directory.example/Assets/images/noimage_yp.png";

		}

		// NetworkImageView fetches the image through the shared Volley ImageLoader.
		thumbNail.setImageUrl(logo, imageLoader);

		// set biz address
		TextView address = (TextView) rootView.findViewById(R.id.address);

		// set the keywords user clicked
		TextView keyword = (TextView) rootView.findViewById(R.id.keywords);

		address.setText(Html.fromHtml(msg));

		// A missing keyword value is replaced with a placeholder before being lower-cased and
		// trimmed.
		if (keywords == null || keywords.equalsIgnoreCase("null")) {
			keywords = "No keywords Available";
		}

		keyword.setText(keywords.toLowerCase().trim());

		callButton.setText(number);

		// Shows the distance from the arguments, or the computed one; if neither exists the label
		// reads "Navigate " with nothing after it.
		DirectionsButton.setText(("Navigate " + distance));

		// load mobile site if biz has one
		if (mobisite != null && mobisite.length() > 0) {
			webView = (WebView) rootView.findViewById(R.id.webViewBiz);
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new MyWebViewClient());
			// The WebView appears whenever mobisite is non-empty, but the text "null" keeps it
			// blank without loading anything.
			if (mobisite != null && !mobisite.equalsIgnoreCase("")
					&& !mobisite.equalsIgnoreCase("null") && mobisite.length() > 0) {
				webView.loadUrl(mobisite);
			}
		}

		// GOOGLE MAPS
		mapView = (MapView) rootView.findViewById(R.id.mapViewBiz);

		// The fragment forwards only onCreate and onResume to the MapView here, straight away, so
		// the map renders inside this view.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();

		// getMap returns the map synchronously and all settings below are applied to it.
		map = mapView.getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setZoomGesturesEnabled(true);
		// Initialising the maps library before BitmapDescriptorFactory is used for the marker
		// icon.
		MapsInitializer.initialize(getActivity());

		// Uses the "false" markers from latstr and lonstr set earlier; a missing location becomes
		// "0", which the directions handler later treats as missing.
		if (latstr.equalsIgnoreCase("false") || lonstr.equalsIgnoreCase("false")) {
			lat = "0";
			lon = "0";
		}
		

		// With no location the pin lands at 0,0.
		LatLng BizLocation = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
		

		MarkerOptions marker = new MarkerOptions().position(BizLocation).title(name);

		// add marker icon
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinyp1));

		// adding marker
		map.addMarker(marker);

		// latitude and longitude
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(BizLocation).zoom(16).build();

		// Zoom 16 shows the streets around the pin.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		return rootView;
	}

	/**
	 * Keeps link navigation inside the listing's WebView: the URL is loaded into the same view and
	 * false lets the load continue.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);

			return false;
		}
	}

	/**
	 * Looks up the Maps package by name; NameNotFoundException means it is not installed.
	 */
	public boolean isGoogleMapsInstalled() {
		try {
			getActivity().getPackageManager()
					.getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Posts a listing report twice: once as feedback and once to a log endpoint, then shows a
	 * toast based only on the feedback status.
	 */
	public class ReportEishAction extends AsyncTask<String, String, String> {

		int res = 0;
		/**
		 * These field initialisers run when the task is constructed, so they capture what the
		 * report dialog set on ReportEish just before.
		 */
		ReportEish ac = new ReportEish();
		final String problem = ac.getProblem();
		final String comments = ac.getComments();
		final String docid = ac.getDocid();
		final String email = ac.getEmail();
		final String mobile = ac.getMobile();

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// One readable line with every field, used as the comments text in both requests.
			String strFeedback = "Bus ID: " + docid + "," + "Problem: "
					+ problem + "," + "Comments: " + comments + "," + "Email: "
					+ email + " ," + "Tel No: " + mobile;

			try {

				JSONObject jsonFeedbackObject = new JSONObject(); // this
																	// object
																	// is
																	// sent to
																	// the API.
				jsonFeedbackObject.put("Name",
						"Eish Android Feedback: " + docid);
				jsonFeedbackObject.put("Telephone", mobile);
				jsonFeedbackObject.put("Email", email);
				jsonFeedbackObject.put("Comments", strFeedback);

				// convert JSON to String
				final String jsonFeedBackString = jsonFeedbackObject.toString();
				// This content will be posted to the URL.
				String contentToPost = jsonFeedBackString;

				String baseURL;

				// set the url to which to post
				baseURL = "https://www.directory.example/api/feedback/";

				// Each POST writes its JSON body and closes the stream; the response codes are
				// read only after both bodies are written.
				URL url = new URL(baseURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Authorization-Token",
						"YOUR_AUTHORIZATION_TOKEN");
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type",
						"application/json");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");

				OutputStream stream = urlConnection.getOutputStream();

				stream.write(contentToPost.getBytes());

				stream.close();

				// The second body carries the same text with a fixed sequence and context.
				JSONObject jsonEishObject = new JSONObject();
				jsonEishObject.put("sequence", "1");
				jsonEishObject.put("comment", strFeedback);
				jsonEishObject.put("context", "iyp");
				jsonEishObject.put("businessId", docid);

				// convert JSON to String
				final String jsonEishString = jsonEishObject.toString();

				String baseURLacc;

				// set the url to which to post
				baseURLacc = "https://www.directory.example/api/log/eish";

				URL urlacc = new URL(baseURLacc);
				HttpURLConnection urlConnectionacc = (HttpURLConnection) urlacc
						.openConnection();
				urlConnectionacc.setRequestMethod("POST");
				urlConnectionacc.setRequestProperty("Authorization-Token",
						"YOUR_AUTHORIZATION_TOKEN");
				urlConnectionacc.setDoOutput(true);
				urlConnectionacc.setRequestProperty("Content-Type",
						"application/json");
				urlConnectionacc.setRequestProperty("Cache-Control", "no-cache");

				OutputStream streamacc = urlConnectionacc.getOutputStream();

				streamacc.write(jsonEishString.getBytes());

				streamacc.close();

				// Only the feedback status decides success; the log request's status is read to
				// finish the exchange and then ignored.
				res = urlConnection.getResponseCode();
				urlConnectionacc.getResponseCode();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String result) {

			if (pDialog != null) {
				pDialog.dismiss();
			}

			// Only exactly 200 counts as success; any exception leaves res at 0 and shows the
			// error toast.
			if (res == 200) {

				Toast toast = Toast.makeText(getActivity(),
						"Reported successfully", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else {

				Toast toast = Toast.makeText(getActivity(),
						"Error reporting Listing", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			super.onPostExecute(result);

		}
	}

	/**
	 * Sends a note, recommendation or favourite change, refreshes the account profile into
	 * MyPrefs, then updates icons and the in-memory id lists.
	 */
	public class actions extends AsyncTask<String, String, String> {

		int res = 0;
		/**
		 * Captured at construction, so the Actions setters must run before new actions().
		 */
		Actions ac = new Actions();
		final String inputnotes = ac.getNotes();
		final String inputrec = ac.getRecs();
		final String inputfav = ac.getFavs();
		/**
		 * This bizid hides the fragment's field of the same name inside the task.
		 */
		final String bizid = ac.getBizid();
		final String option = ac.getOption();
		final String type = ac.getType();

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonString = "";

			try {
				// This content will be posted to the URL.
				String contentToPost = null;
				String baseURL;

				// First non-null of notes, recs and favs picks the branch, which is why the
				// handlers set the other two to null.
				if (inputnotes != null) {

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("content", inputnotes);
					jsonObject.put("businessId", bizid);

					// convert JSON to String
					jsonString = jsonObject.toString();

					// Delete or edit of a note targets the note's own docid from NoteList; a new
					// note posts to the collection.
					if (option.equalsIgnoreCase("delete")
							|| type.equalsIgnoreCase("edit")) {

						NoteList noteList = new NoteList();

						// get the note docid
						String note = noteList.getDocid();

						baseURL = "https://www.directory.example/api/notes/"
								+ note;

					} else {
						baseURL = "https://www.directory.example/api/notes/";
					}

					contentToPost = jsonString;

				} else if (inputrec != null) {

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("businessId", bizid);

					// convert JSON to String
					jsonString = jsonObject.toString();

					// Delete puts the business id in the path; adding posts it in the JSON body.
					if (option.equalsIgnoreCase("delete")) {

						baseURL = "https://www.directory.example/api/recommend/"
								+ bizid;
					} else {
						baseURL = "https://www.directory.example/api/recommend/";
					}

				} else if (inputfav != null) {

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("businessId", bizid);

					// convert JSON to String
					jsonString = jsonObject.toString();

					if (option.equalsIgnoreCase("delete")) {

						baseURL = "https://www.directory.example/api/favourites/"
								+ bizid;
					} else {
						baseURL = "https://www.directory.example/api/favourites/";
					}

				} else {
					// With none of the three set the empty URL throws MalformedURLException,
					// caught below with res left at 0.
					baseURL = "";
				}

				contentToPost = jsonString;

				// The stored "auth" value is sent as-is after "Basic " in the Authorization header
				// of both requests.
				HashMap<String, String> user = session.getUserDetails();
				String userauth = user.get("auth");

				URL url = new URL(baseURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();

				// Delete uses DELETE with no body, edit uses PUT and everything else uses POST;
				// Content-Length is set from the JSON string length.
				if (option.equalsIgnoreCase("delete")) {
					urlConnection.setRequestMethod("DELETE");
				} else {
					if (type.equalsIgnoreCase("edit")) {
						urlConnection.setRequestMethod("PUT");

						urlConnection.setRequestProperty("Content-Length", ""
								+ contentToPost.length());
					} else {
						urlConnection.setRequestMethod("POST");

						urlConnection.setRequestProperty("Content-Length", ""
								+ contentToPost.length());
					}
				}

				urlConnection.setRequestProperty("Authorization-Token",
						"YOUR_AUTHORIZATION_TOKEN");
				urlConnection.setRequestProperty("Authorization", "Basic "
						+ userauth);

				// Only non-delete requests open an output stream and send JSON.
				if (!option.equalsIgnoreCase("delete")) {

					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Content-Type",
							"application/json");
					urlConnection.setRequestProperty("Cache-Control", "no-cache");

					OutputStream stream = urlConnection.getOutputStream();

					stream.write(contentToPost.getBytes());

					stream.close();
				}

				// Reading the status sends the request; res decides the toast and list update in
				// onPostExecute.
				res = urlConnection.getResponseCode();

				String baseURLacc;
				// refresh the account profile
				baseURLacc = "https://www.directory.example/api/accounts/";

				// A GET of the account, whose info object holds the user's current lists, favs,
				// recs and notes.
				URL urlacc = new URL(baseURLacc);
				HttpURLConnection urlConnectionacc = (HttpURLConnection) urlacc
						.openConnection();
				urlConnectionacc.setRequestProperty("Authorization-Token",
						"YOUR_AUTHORIZATION_TOKEN");
				urlConnectionacc.setRequestProperty("Authorization", "Basic "
						+ userauth);

				urlConnectionacc.getResponseCode();

				InputStream is = urlConnectionacc.getInputStream();

				// read JSON from URL
				InputStreamReader isr = new InputStreamReader(is);

				// Reads the response in 1024-char chunks until read returns -1.
				char[] charArray = new char[1024];
				StringBuffer sb = new StringBuffer();
				int numCharsRead;
				while ((numCharsRead = isr.read(charArray)) > 0) {
					sb.append(charArray, 0, numCharsRead);
				}
				String result = sb.toString();
				isr.close();
				urlConnectionacc.disconnect();
				urlConnection.disconnect();

				// Obtain JSON data
				JSONObject json = new JSONObject(result);

				// Parse JSON Data
				JSONObject info = json.getJSONObject("info");

				// Overwrites the four profile values that onCreateView and mylist read, so the
				// next open of a listing sees the change.
				SharedPreferences sharedpreferences = getActivity()
						.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("profilelists", info.get("lists").toString());
				editor.putString("profilefavs", info.get("favs").toString());
				editor.putString("profilerecs", info.get("recs").toString());
				editor.putString("profilenotes", info.get("notes").toString());
				editor.commit();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file) {

			if (pDialog != null) {
				pDialog.dismiss();
			}

			// Any status other than 200, including 0 after an exception, gives the generic error
			// toast and no icon change.
			if (res == 200) {

				if (inputnotes != null) {

					if (option.equalsIgnoreCase("delete")) {

						Toast toast = Toast.makeText(getActivity(),
								"Note removed successfully", Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						// Clearing the whole list means a later contains(bizid) is false, so the
						// next click sends an add.
						notesarr.clear();

					} else {

						Toast toast = Toast.makeText(getActivity(),
								"Added note successfully", Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						// Adds the task's own bizid, as captured when the task was constructed.
						notesarr.add(bizid);
					}

				} else if (inputrec != null) {

					if (option.equalsIgnoreCase("delete")) {

						ReccButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.thumbs_social, 0, 0);

						Toast toast = Toast.makeText(getActivity(),
								"Recommend removed successfully",
								Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						recsarr.clear();

					} else {
						ReccButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.thumbs_social_active, 0, 0);

						Toast toast = Toast.makeText(getActivity(),
								"Recommended successfully", Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						recsarr.add(bizid);
					}
				} else if (inputfav != null) {

					if (option.equalsIgnoreCase("delete")) {

						FavButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.star_social, 0, 0);
						Toast toast = Toast.makeText(getActivity(),
								"Favourite removed successfully",
								Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						favsarr.clear();

					} else {

						FavButton.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.star_social_active, 0, 0);

						Toast toast = Toast.makeText(getActivity(),
								"Favourite added successfully",
								Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						favsarr.add(bizid);
					}
				}
			} else {
				Toast toast = Toast.makeText(getActivity(),
						"Error adding , please try again!", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			super.onPostExecute(file);
		}
	}

	/**
	 * Builds the "My Lists" dialog from the lists stored in MyPrefs, adding a "Create New List"
	 * row at the end.
	 */
	public class mylist extends AsyncTask<String, String, String> {
		JSONArray oparray;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			try {

				// Both lists are rebuilt on each run so old entries don't repeat.
				listingList.clear();
				listingname.clear();

				SharedPreferences sharedpreferences = getActivity()
						.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				String lists = sharedpreferences.getString("profilelists", null);

				try {
					// A missing profilelists value is not valid JSON; the lists then stay empty
					// apart from the entries the parse never reaches.
					oparray = new JSONArray(lists);

					// looping through all lists
					for (int i = 0; i < oparray.length(); i++) {
						JSONObject obj = oparray.getJSONObject(i);

						// Storing each json item in variable
						Integer listId = (Integer) obj.get("listid");
						// listid must be a JSON integer and listName a string; any other type
						// throws ClassCastException, caught by the outer catch.
						String listName = (String) obj.get("listName");
						listingList.add(Integer.toString(listId));

						listingname.add(listName);
					}

					// add new list
					listingname.add("Create New List");

					// The extra row is paired with id "1" so both arrays keep the same length.
					listingList.add(Integer.toString(1));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return null;
		}

		protected void onPostExecute(String file) {

			// creating dialog
			dialogList = new Dialog(getActivity());

			// Converts the parallel lists to arrays for ListsViewAdapter, index for index.
			String[] name = new String[listingname.size()];

			name = listingname.toArray(name);

			String[] id = new String[listingList.size()];

			id = listingList.toArray(id);

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.fragment_listsview, null);

			mylists = (ListView) view.findViewById(R.id.list_listsview);

			// adapter for the list names and ids
			ListsViewAdapter adaptermylist = new ListsViewAdapter(
					getActivity(), name, id);

			// dialogList is the static field from CustomListAdapter, so that adapter works on the
			// same dialog.
			mylists.setAdapter(adaptermylist);

			dialogList.setContentView(view);

			dialogList.setTitle("My Lists");

			dialogList.show();

			super.onPostExecute(file);
		}
	}

	/**
	 * Sends one share by SMS, email or free call, choosing the first non-null field captured from
	 * Share.
	 */
	public class sendShare extends AsyncTask<String, String, String> {

		int res = 0;
		Share sh = new Share();
		final String inputsms = sh.getSms();
		final String inputemail = sh.getEmail();
		final String inputfreecall = sh.getFreecall();
		final String bizid = sh.getBizid();

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Sending...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonString = "";
			// This content will be posted to the URL.
			String contentToPost;
			String baseURL = "";

			try {

				// Exactly one of the three is expected non-null; if all are null the empty URL
				// throws and res stays 0.
				if (inputsms != null) {

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("contact", inputsms);
					jsonObject.put("businessId", bizid);

					// convert JSON to String
					jsonString = jsonObject.toString();

					// set the url to which to post
					baseURL = "https://www.directory.example/api/share/sms";

				} else if (inputemail != null) {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("contact", inputemail);
					jsonObject.put("businessId", bizid);

					// convert JSON to String
					jsonString = jsonObject.toString();

					// set the url to which to post
					baseURL = "https://www.directory.example/api/share/email";

				} else if (inputfreecall != null) {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("userNumber", inputfreecall);
					jsonObject.put("businessId", bizid);

					// convert JSON to String
					jsonString = jsonObject.toString();

					// set the url to which to post
					baseURL = "https://www.directory.example/api/share/freecall";

				}

				// The JSON body and the endpoint always come from the same branch above.
				contentToPost = jsonString;

				URL url = null;

				url = new URL(baseURL);

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();

				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Authorization-Token",
						"YOUR_AUTHORIZATION_TOKEN");
				urlConnection.setRequestProperty("Content-Length", ""
						+ contentToPost.length());
				urlConnection.setRequestProperty("Content-Type",
						"application/json");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");

				OutputStream stream = urlConnection.getOutputStream();

				stream.write(contentToPost.getBytes());

				stream.close();

				// Only 200 counts as success in onPostExecute.
				res = urlConnection.getResponseCode();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file) {
			if (pDialog != null) {
				pDialog.dismiss();
			}

			// Message user of status

			if (res == 200) {

				// Picks the success message with the same priority as doInBackground.
				if (inputsms != null) {
					Toast toast = Toast.makeText(getActivity(),
							"SMS sent successfully", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (inputemail != null) {
					Toast toast = Toast.makeText(getActivity(),
							"Email sent successfully", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (inputfreecall != null) {

					Toast toast = Toast.makeText(getActivity(),
							"Free Call sent successfully", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			} else {
				Toast toast = Toast.makeText(getActivity(),
						"Error sending , please try again!", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			super.onPostExecute(file);
		}
	}

	/**
	 * Fires one GET to the logging endpoint with the link type, search terms, Android version, app
	 * version, screen size and a device IP; the result is ignored.
	 */
	public class webTrends extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// Parameters are appended after the "?" in the order shown below.
			String baseURL = "http://logs.directory.example/YOUR_DCS_ID/dcs.gif?";

			String PostMe = "";

			String build = android.os.Build.VERSION.RELEASE;
			double versionvalue = 0;

			String ip = "";

			// versionName must parse as a double, so "2.1" is sent as 2.1.
			PackageManager manager = getActivity().getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getActivity()
						.getPackageName(), 0);
				versionvalue = Double.parseDouble(info.versionName);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;

			// get linktype

			Count ct = new Count();
			// Reads the link type the click handler set on Count just before starting this task.
			String linktype = ct.getLinktype();

			try {
				// Walks every interface and address; each non-loopback address overwrites ip, so
				// the last one found is sent.
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							// returns the ip address string
							ip = inetAddress.getHostAddress().toString();
						}
					}
				}

				// update the url
				PostMe = baseURL + "&mainreq=1&show_listingId="
						+ webTrendsDocIds + "&linktype="
						+ linktype + "&search_what="
						+ URLEncoder.encode(what, "UTF-8").trim()
						+ "&search_where="
						+ URLEncoder.encode(where, "UTF-8").trim() + "&WT.jv="
						+ build + "&WT.fv=" + versionvalue + "&WT.sr=" + width
						+ "x" + height + "&WT.vtid=" + ip;

				// send the request

				URL url = new URL(PostMe);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// Only the search terms are URL-encoded; the other values are appended as plain
				// text.
				urlConnection.setRequestMethod("GET");

				// Reading the status code is what sends the GET; the response body is never read.
				urlConnection.getResponseCode();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file) {

			super.onPostExecute(file);
		}
	}
}
