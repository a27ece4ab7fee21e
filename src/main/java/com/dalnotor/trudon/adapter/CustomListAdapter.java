/*
 * Shows each business listing as a list row and wires its call, e-mail, directions and More
 * Actions buttons; More Actions opens nested dialogs for sharing, recommending, favouriting,
 * requesting quotes and making bookings. Adapter-wide fields such as reference, webTrendsDocIds,
 * what and where carry the current business from a click handler into the AsyncTask inner classes,
 * so each handler sets them just before it starts a task. The booking and quote forms pass their
 * state through the MyPrefs SharedPreferences: Dates, ServiceID, selectedDates and Problems are
 * each written by one step and read by a later one, which fixes the order the user has to follow.
 * Network work goes either through Volley requests queued on AppController or through
 * HttpURLConnection calls inside doInBackground, and every result is reported with a toast.
 */
package com.dalnotor.trudon.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.app.AppController;
import com.dalnotor.trudon.fragments.DetailFragment;
import com.dalnotor.trudon.model.Actions;
import com.dalnotor.trudon.model.Count;
import com.dalnotor.trudon.model.Listing;
import com.dalnotor.trudon.model.Lists;
import com.dalnotor.trudon.model.Problem;
import com.dalnotor.trudon.model.SearchTerm;
import com.dalnotor.trudon.model.Services;
import com.dalnotor.trudon.model.Share;
import com.dalnotor.trudon.model.Slots;
import com.dalnotor.trudon.util.GPSTracker;
import com.dalnotor.trudon.util.LoadMoreListView;
import com.dalnotor.trudon.util.SessionManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a View.OnClickListener, but its own onClick is empty; each button in a row gets
 * its own anonymous listener in getView, which captures that row's Listing.
 */
public class CustomListAdapter extends BaseAdapter implements View.OnClickListener{
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Backing data for getCount, getItem and getView. Positions are used as direct indexes, so
	 * they must lie between 0 and size-1.
	 */
	private List<Listing> listItems;
	/**
	 * Taken from AppController when the adapter is built; getView asks for it again if it is still
	 * null at draw time.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * These four fields hold the views of whichever row getView bound last. Click handlers never
	 * read them back; each listener works from the Listing captured for its own row.
	 */
	private  LinearLayout callButton = null;
	private  LinearLayout DirectionsButton = null;
    private  LinearLayout moreButton = null;
    private  LinearLayout emailButton = null;
    /**
     * Filled by checkTimes from the stored User JSON and ServiceID just before it builds the
     * time-slot request; they keep the previous values when no User is stored.
     */
    String Usersend="";
	String usernamesend="";
	String ServiceID="";
	/**
	 * Static so that dismiss() can close the My Lists dialog without holding an adapter; it refers
	 * only to the dialog most recently shown by mylist.
	 */
	public static Dialog dialogList;
	String input_date="";
	SessionManager session;
	MaterialCalendarView calendar;
	EditText comment;
	/**
	 * listViewQuote and listViewBook belong to the forms opened most recently, listViewtime to the
	 * last slot picker, and mylists to the last My Lists dialog.
	 */
	ListView listViewBook,listViewQuote,listViewtime,mylists;
	/**
	 * Digits of reference only, worked out by checkTimes and sent as masterId.
	 */
	String strBizIdsend="";
	
	/**
	 * Names of the services ticked in the booking form. It is rebuilt each time the Dates section
	 * opens and is then saved as ServiceID by ProcessService.
	 */
	final List<String> SelectedBox = new ArrayList<String>();
	/**
	 * Names of the problems ticked in the quote form. It is rebuilt each time the Urgency section
	 * opens and is then saved as Problems by ProcessProblem.
	 */
	final List<String> SelectedBoxProblem = new ArrayList<String>();
	/**
	 * These three adapters are replaced whenever a checkServices, checkProblem or checkTimes
	 * response arrives. A form shows whichever instance is present at the moment it opens, and
	 * that may be null if no response has arrived yet.
	 */
	ListAdapterSevices adServiceBook;
	ListAdapterProblem adServiceQuote;
	ListAdapterTimeSlots adServiceTime;
	/**
	 * Shared by LoadSingleBizDetails, actions and sendShare; each task creates a new dialog here,
	 * so it points at whichever task started most recently.
	 */
	private ProgressDialog pDialog;
	/**
	 * Urgency code taken from the quote form's radio buttons: 1 Today, 2 24 Hours, 3 7 Days. At 0,
	 * SubmitQuote sends an empty urgency.
	 */
	Integer Urgency=0;
	List<Services> servicesBook = new ArrayList<Services>();
	List<Slots> servicesTime = new ArrayList<Slots>();
	List<Problem> servicesQuote = new ArrayList<Problem>();
	/**
	 * Date whose button was tapped last in the booking form; checkTimes asks for slots on this
	 * date, and createTimes stamps it onto each chosen slot.
	 */
	String serviceDate="";
	/**
	 * what and where are read in getView and forced to non-null there, so URLEncoder in webTrends
	 * and the JSON bodies of SubmitBooking and SubmitQuote never receive null.
	 */
	String Mobi="",what="",where="",webTrendsDocIds="";
	/**
	 * Document ids of the user's recommendations and favourites, parsed in getView from
	 * profilerecs and profilefavs. Only contains() is used on them, so the duplicates that pile up
	 * across redraws do not change any result.
	 */
	List<String> recsarr = new ArrayList<String>();
	List<String> favsarr = new ArrayList<String>();
	/**
	 * Parallel lists built by mylist: entry i of listingList is the id of the list named by entry
	 * i of listingname.
	 */
	List<String> listingList = new ArrayList<String>();
	List<String> listingname = new ArrayList<String>();
	String name = "";
	String phone = "";
	String place = "";
	/**
	 * Set to true in getView when the search term matches a branded entry. Nothing in this class
	 * sets it back to false, so once set it holds for every row of this adapter.
	 */
	Boolean Branded=false;
	/**
	 * Id of the business the user acted on last. Handlers assign it before starting
	 * LoadSingleBizDetails, checkProblem, checkServices, checkTimes, SubmitBooking or SubmitQuote,
	 * because those tasks read this field rather than an argument.
	 */
	String reference="";
	TextView phonenum;
	/**
	 * Distance of the row being bound, in the units shown with a km suffix; 0 means no distance is
	 * shown.
	 */
	double dis = 0;
	private LoadMoreListView getListView()
	{
		return null;
	}

    private static int RESULT_LOAD_IMG = 101;
    String imgDecodableString;

	/**
	 * Whether the tapped listing offers bookings or quotes. getView sets them from the keyword
	 * mapping, and the More Actions handler recomputes both for its own listing before choosing a
	 * layout.
	 */
	boolean boolBookings =false;
	boolean boolQuotes =false;

	/**
	 * Replaced with a new tracker on every getView call; it is used only to decide whether a
	 * distance is shown.
	 */
	GPSTracker gps;
	
	/**
	 * Only stores the activity and the data list; the inflater is created lazily on the first
	 * getView call.
	 */
	public CustomListAdapter(Activity activity, List<Listing> listItems) {
		this.activity = activity;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {

		return listItems.size();
	}

	@Override
	public Object getItem(int location) {
		return listItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable if listItems is reordered.
		return position;
	}
	

	/**
	 * Binds one listing into a row and attaches every button listener. Shared adapter state, such
	 * as the branded flag, the favourite and recommendation ids and the booking flags, is
	 * recomputed here each time a row is drawn, so notifyDataSetChanged after an action also
	 * refreshes that state.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Created on first use rather than in the constructor; every later call reuses it.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row from the ListView is reused as is. Every value below is set again on each
		// call, so nothing from the listing it showed before survives.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row, null);

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		NetworkImageView thumbNail = (NetworkImageView) convertView
				.findViewById(R.id.thumbnail);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		TextView bizidtxt = (TextView) convertView.findViewById(R.id.bizid);
		final TextView disttxt = (TextView) convertView.findViewById(R.id.distance);
		final LinearLayout bizClick = (LinearLayout) convertView.findViewById(R.id.laytop);
		phonenum = (TextView) convertView.findViewById(R.id.phonetxt);
		// A new SessionManager is built each time; the More Actions handlers check isLoggedIn
		// through this field when they are clicked.
		session = new SessionManager(activity);

        //Shared Prefs
		SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		String brandedList = sharedpreferences.getString("brandedList", null);

		SearchTerm st = new SearchTerm();
		if(st.getWhat()==null){
			st.setWhat("");
		}

		// what and where are read before the null checks that follow, which is why the field
		// checks further down are the ones that make both values non-null.
		SearchTerm searchTerm = new SearchTerm();
		what = searchTerm.getWhat();
		where= searchTerm.getWhere();

		if(searchTerm.getWhat()==null){
			searchTerm.setWhat("");
		}
		if(searchTerm.getWhere()==null){
			searchTerm.setWhere("");
		}
		if(what==null){
			what="";
		}
		if(where==null){
			where="";
		}

		// Turns the stored list text back into entries. For example, "[x, y]" becomes "x, y" and
		// then the entries x and y. Branded becomes true only when what equals one entry exactly,
		// with case counting.
		String bandlst = brandedList.replaceAll("\\[","").replaceAll("\\]","");
		List<String> Brand = new ArrayList<String>(Arrays.asList(bandlst.split(", ")));
		// Each pass repeats the same contains test, so the result equals a single check; an empty
		// list or no match leaves Branded as it was.
		for(int i =0;i<Brand.size();i++){
			if(Brand.contains(what)){
			Branded = true;
			}
		}

		//RECOMMEND
		if(session.isLoggedIn()){
		// Runs only for a logged-in user. Each element's docid from the stored favourites and
		// recommendations arrays is appended; malformed JSON is printed and skipped, leaving the
		// lists as they were.
		String favs = sharedpreferences.getString("profilefavs", null);
		String recs = sharedpreferences.getString("profilerecs", null);
		try {
			final JSONArray oparray = new JSONArray(favs);
				for (int i=0;i<oparray.length();i++)
				{
					JSONObject obj = oparray.getJSONObject(i);
					String docidfavs = (String) obj.get("docid");
					favsarr.add(docidfavs);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			final JSONArray oparray = new JSONArray(recs);
				for (int i=0;i<oparray.length();i++)
				{
					JSONObject obj = oparray.getJSONObject(i);
					String docidrecs = (String) obj.get("docid");
					recsarr.add(docidrecs);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		
		// Final so the click handlers below use this row's listing, even after the adapter fields
		// are overwritten by other rows.
		final Listing m = listItems.get(position);
		String keywordMapping = m.getKeywordMapping();
		if(keywordMapping==null){
			keywordMapping = "";
		}
		String strArrCommandMapping[] = null;
		// The keyword mapping is split on commas, and a flag is raised when any entry contains
		// "Quote (" or "Book (". For example, "Plumbing,Quote (x)" sets only boolQuotes. A null
		// mapping becomes an empty string, which yields one empty entry and raises no flag.
		strArrCommandMapping = keywordMapping.split(",");
		if(strArrCommandMapping.length > 0)
		{
			for(int ij=0;ij<strArrCommandMapping.length;ij++)
			{
	   		if(strArrCommandMapping[ij].indexOf("Quote (") != -1)
	   		{
	   			boolQuotes=true;
	   		}
	   		if(strArrCommandMapping[ij].indexOf("Book (") != -1)
	   		{
	   			boolBookings=true;
	   		}
			}
		}
		bizClick.setOnClickListener(new View.OnClickListener()
		{
		@Override
		public void onClick(View v)
		{
			
			// The distance text of this row is stored in a Count; LoadSingleBizDetails reads a
			// distance from Count when it fills the details bundle.
			Count distance = new Count();
			distance.setDistance(disttxt.getText().toString());
			// reference and webTrendsDocIds must be set before the two tasks start, because
			// webTrends and LoadSingleBizDetails read these fields; the argument passed to execute
			// is not used.
			reference = m.getBizid();
			Count c = new Count();
			c.setLinktype("details");
			webTrendsDocIds = m.getWebTrendsDocIds();
			new webTrends().execute();
			new LoadSingleBizDetails().execute(reference);
			
		}
		});
		
		callButton = (LinearLayout)convertView.findViewById(R.id.layphone);
		phonenum.setText(m.getNumber());
		callButton.setTag(position);
		moreButton = (LinearLayout)convertView.findViewById(R.id.laymore);
		moreButton.setTag(position);
		
		String latstr = m.getLat();
		String lonstr = m.getLon();
		emailButton = (LinearLayout)convertView.findViewById(R.id.layemail);
		emailButton.setTag(position);
		emailButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens a mailto intent addressed to the listing's e-mail, with a fixed subject
				// and an empty body, through a chooser so the user can pick the mail app.
				String address = m.getEmail();
				String subject =  "Listings Contact";
				String body = "";
				String chooserTitle = "Listings App";
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,body);
				emailIntent.putExtra(android.content.Intent.EXTRA_TITLE, chooserTitle);
				activity.startActivity(Intent.createChooser(emailIntent,"Listings Contact"));
			}
	      });
		DirectionsButton = (LinearLayout)convertView.findViewById(R.id.laydirections);
		DirectionsButton.setTag(position);
		if (latstr == null || latstr.equalsIgnoreCase("null") || latstr.equalsIgnoreCase("")) {
		}
		if (lonstr == null || lonstr.equalsIgnoreCase("null") || lonstr.equalsIgnoreCase("")) {
		}
		
		callButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Count c = new Count();
				c.setLinktype("telephone");
				webTrendsDocIds = m.getWebTrendsDocIds();
				new webTrends().execute();
				// A null number, or the literal text "null", only shows a toast. Otherwise
				// ACTION_CALL dials right away without the dialer confirming, which needs the
				// CALL_PHONE permission.
				String num = m.getNumber();
				if (num == null || num.equalsIgnoreCase("null")) {
					Toast.makeText(activity, "Number not available", Toast.LENGTH_SHORT).show();
				} else {
					Intent myIntent = new Intent(Intent.ACTION_CALL);
					String phNum = "tel:" + m.getNumber();
					myIntent.setData(Uri.parse(phNum));
					v.getContext().startActivity(myIntent);
				}
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View w) 
			{
				// A new Dialog is built on every tap, so the share, favourite, quote and booking
				// screens below replace the content of this one dialog.
				final Dialog dialog = new Dialog(activity);
				// String.valueOf turns a null mapping into the text "null", so a listing without a
				// mapping gets both flags false and the plain layout.
				boolQuotes = String.valueOf(m.getKeywordMapping()).indexOf("Quote (") != -1;
				boolBookings = String.valueOf(m.getKeywordMapping()).indexOf("Book (") != -1;
				// Both flags use dialog4, quotes only use dialog2, bookings only use dialog3, and
				// neither uses dialog; the quote and book buttons further down are wired only
				// under the matching flag.
				if(boolBookings ==true && boolQuotes ==true){
					dialog.setContentView(R.layout.dialog4);
				} else if(boolBookings ==false && boolQuotes ==true){
					dialog.setContentView(R.layout.dialog2);
				} else if(boolBookings ==true && boolQuotes ==false){
					dialog.setContentView(R.layout.dialog3);
				} else{
					dialog.setContentView(R.layout.dialog);
				}
				
				dialog.setTitle("More Actions");
				dialog.show();

				// Set before both tasks start. Each task clears its list in onPreExecute and fills
				// it once its response arrives, so the quote and booking forms show the new
				// options only after that.
				reference = m.getBizid();
				new checkProblem().execute();
				new checkServices().execute();
				
				
				Button share = (Button) dialog.findViewById(R.id.share_dg);
				share.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						// Replaces the More Actions content in the same dialog, so the share
						// buttons are looked up in the new layout and the earlier buttons are
						// gone.
						dialog.setContentView(R.layout.dialog_layout_share);
						dialog.setTitle("Share");
						dialog.show();

						final Button sms_btn = (Button) dialog.findViewById(R.id.sms_dg);
						// Recoloured under the same Branded condition in which a click only shows
						// the "cannot be performed" toast.
						if(Branded){
							sms_btn.setTextColor(Color.parseColor("#eae7e7"));
						}
						sms_btn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
									// The tracking hit is sent before the Branded check, so it is
									// logged even when the action is refused.
									Count c = new Count();
									c.setLinktype("sharesms");
									webTrendsDocIds = m.getWebTrendsDocIds();
									new webTrends().execute();

									if(Branded==false){
									dialog.dismiss();
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
									alertDialogBuilder.setTitle("Share via Sms");
									final EditText inputsms = new EditText(activity);
									inputsms.setInputType(InputType.TYPE_CLASS_PHONE);
									alertDialogBuilder.setView(inputsms);
									alertDialogBuilder.setMessage("Enter the phone number:").setCancelable(false).setPositiveButton("Send",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(inputsms.getWindowToken(), 0);
													// Only sms is set, with email and freecall null,
													// because sendShare sends to the endpoint of the
													// first non-null field in the order sms, email,
													// freecall. The business id comes from the row's
													// hidden bizid text.
													Share sms = new Share();
													sms.setSms(inputsms.getText().toString());
													sms.setEmail(null);
													sms.setFreecall(null);
													sms.setBizid(bizidtxt.getText().toString());
													// sendShare copies the Share values while it is
													// being constructed, right here, so they must all be
													// set before this call.
													new sendShare().execute();
												}
											}).setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(inputsms.getWindowToken(), 0);
													dialog.cancel();
												}
											});

									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								} else {
									Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast.show();
								}
							}
						});
						
						final Button email_btn = (Button) dialog.findViewById(R.id.email_dg);
						if(Branded){
							email_btn.setTextColor(Color.parseColor("#eae7e7"));
						}
						email_btn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
									Count c = new Count();
									c.setLinktype("shareemail");
									webTrendsDocIds = m.getWebTrendsDocIds();
									new webTrends().execute();

								if(Branded==false){
									dialog.dismiss();
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
								alertDialogBuilder.setTitle("Share via Email");
								final EditText inputemail = new EditText(activity);
								inputemail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
								alertDialogBuilder.setView(inputemail);
								alertDialogBuilder.setMessage("Enter the Email address:").setCancelable(false).setPositiveButton("Send",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(inputemail.getWindowToken(), 0);
												// email is set and the other two fields are cleared,
												// so sendShare takes its e-mail branch.
												Share email = new Share();
												email.setEmail(inputemail.getText().toString());
												email.setFreecall(null);
												email.setSms(null);
												email.setBizid(bizidtxt.getText().toString());
												new sendShare().execute();
											}
										}).setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(inputemail.getWindowToken(), 0);
												dialog.cancel();
											}
										});

								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							} else {
								Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
							}
							}
						});
						
						final Button face_btn = (Button) dialog.findViewById(R.id.facebook_dg);
						face_btn.setOnClickListener(new View.OnClickListener()
						{
							 @Override
				               public void onClick(View v)
				                {
									try
									{
										Count c = new Count();
										c.setLinktype("sharefb");
										webTrendsDocIds = m.getWebTrendsDocIds();
										new webTrends().execute();
										name = m.getName();
										 phone = m.getNumber();
										 place = m.getAddress();
										 // Initialize the SDK before using any Facebook UI elements.
										FacebookSdk.sdkInitialize(activity);
										CallbackManager.Factory.create();
										ShareDialog shareDialog = new ShareDialog(activity);
										  if (ShareDialog.canShow(ShareLinkContent.class)) {
										      ShareLinkContent linkContent = new ShareLinkContent.Builder()
										              .setContentTitle(m.getName())
										              .setContentDescription(
										            		  m.getNumber()
										              + " - "
										              + m.getAddress())
										             .setContentUrl(Uri.parse("http://www.listings.example"))
										              .build();

										      shareDialog.show(linkContent);
										  }
									} catch(Exception e){}
	                            }
	                        });
						
						final Button twitter_btn = (Button) dialog.findViewById(R.id.twitter_dg);
						twitter_btn.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								Count c = new Count();
								c.setLinktype("sharetwit");
								webTrendsDocIds = m.getWebTrendsDocIds();
								new webTrends().execute();
								final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
						        tweetIntent.putExtra(Intent.EXTRA_TEXT, "Name : " + m.getName() + " Number : " + m.getNumber() + " Address : " + m.getAddress());
						        tweetIntent.setType("text/plain");
						        final PackageManager packManager = activity.getPackageManager();
						        // Lists every activity that can take a plain-text send and picks
						        // the first one whose package name starts with the Twitter prefix;
						        // with no match, only a toast is shown.
						        final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent , PackageManager.MATCH_DEFAULT_ONLY);
						        boolean resolved = false;
						        for(final ResolveInfo resolveInfo: resolvedInfoList) {
						            if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
						                tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name );
						                resolved = true;
						                break;
						            }
						        }
						        if(resolved) {
						            dialog.getContext().startActivity(tweetIntent);
						        } else {
						        	Toast toast = Toast.makeText(activity, "Twitter app isn't found", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
									toast.show();
						        }
							}
						});
						
						final Button google_btn = (Button) dialog.findViewById(R.id.googleplus_dg);
						google_btn.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								Count c = new Count();
								c.setLinktype("sharegplus");
								webTrendsDocIds = m.getWebTrendsDocIds();
								new webTrends().execute();

								// Builds a Google+ share intent holding the listing's name, number
								// and address with a fixed content URL, and starts it from the
								// dialog's context.
								@SuppressWarnings("deprecation")
								final Intent shareIntent = new PlusShare.Builder(dialog.getContext())
								.setType("text/plain")
								.setText("Name : " + m.getName() + " Number : " + m.getNumber() + " Address : " + m.getAddress())
								.setContentUrl(Uri.parse("https://www.phonebook.example"))
								.getIntent();
								dialog.getContext().startActivity(shareIntent);
								
							}
						});
						
					}
				});

				// Free call uses the same Branded gate as SMS and e-mail, and sends the number the
				// user types.
				Button freecall = (Button) dialog.findViewById(R.id.free_call_dg);
				if(Branded){
					freecall.setTextColor(Color.parseColor("#eae7e7"));
				}
				freecall.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
							Count c = new Count();
							c.setLinktype("freecall");
							webTrendsDocIds = m.getWebTrendsDocIds();
							new webTrends().execute();

						if(Branded==false){
							dialog.dismiss();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setTitle("Share via Freecall");
							final EditText inputfreecall = new EditText(activity);
							inputfreecall.setInputType(InputType.TYPE_CLASS_PHONE);
							alertDialogBuilder.setView(inputfreecall);
							alertDialogBuilder.setMessage("Enter the phone number:").setCancelable(false).setPositiveButton("Send",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputfreecall.getWindowToken(), 0);
											// freecall is set and sms and email are cleared, so
											// sendShare posts the number as userNumber to its
											// freecall endpoint.
											Share freecall = new Share();
											freecall.setFreecall(inputfreecall.getText().toString());
											freecall.setEmail(null);
											freecall.setSms(null);
											freecall.setBizid(bizidtxt.getText().toString());
											new sendShare().execute();
										}
									}).setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputfreecall.getWindowToken(), 0);
											dialog.cancel();
										}
									});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						} else {
							Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				});

					// The label and icon show whether this business's id is already in recsarr,
					// and so whether a tap adds a recommendation or removes it.
					Button rec = (Button) dialog.findViewById(R.id.recommend_dg);
				if(!session.isLoggedIn() || Branded){
					rec.setTextColor(Color.parseColor("#eae7e7"));
				}
				if (recsarr.contains(m.getBizid())) {
					rec.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_social_active,0,0,0);
					rec.setText("Remove Recommendation");
				} else {
					rec.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_social,0,0,0);
				}

				rec.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
							Count c = new Count();
							c.setLinktype("recommend");
							webTrendsDocIds = m.getWebTrendsDocIds();
							new webTrends().execute();

						// Branded is tested first and shows the refusal toast; otherwise a guest
						// gets the login prompt and a logged-in user gets the request.
						if(Branded==false){
						if(session.isLoggedIn() && Branded==false){
							dialog.dismiss();
							// recs is "yes" and favs is null, so actions takes its recommendation
							// branch; option "delete" makes it send DELETE for an existing
							// recommendation, otherwise POST.
							Actions rec = new Actions();
							rec.setRecs("yes");
							rec.setFavs(null);
							rec.setNotes(null);
							rec.setBizid(bizidtxt.getText().toString());
							rec.setOption("");
							rec.setType("");
							if (recsarr.contains(m.getBizid())) {
								rec.setOption("delete");
							}
							new actions().execute();
						} else {
							dialog.dismiss();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setTitle("Login Message");
							alertDialogBuilder.setMessage("The activity you are trying to perform requires login/registration-Please Login").setCancelable(false).setPositiveButton("Login",
									new DialogInterface.OnClickListener() {
										// Casting activity to MainActivity means this adapter must
										// be built with a MainActivity; view index 1 is requested
										// from it.
										public void onClick(DialogInterface dialog, int id) {
										((MainActivity)activity).displayView(1);
										}
									}).setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					} else {
							Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				});
				
				Button fav = (Button) dialog.findViewById(R.id.fav_dg);
				if(!session.isLoggedIn() || Branded){
					fav.setTextColor(Color.parseColor("#eae7e7"));
				}

				// Only the icon reflects the current favourite state here; the add or remove label
				// is set later in the favourite sub-dialog.
				if (favsarr.contains(m.getBizid())) {
					fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_social_active,0,0,0);
				} else {
					fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_social,0,0,0);
				}
				
				fav.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(Branded==false){
						if(session.isLoggedIn() && Branded==false){
							// Swaps the dialog content for the favourite screen, which offers
							// adding or removing the favourite and adding the business to a list.
							dialog.setContentView(R.layout.dialog_fav);
							dialog.setTitle("Share");
							dialog.show();

							Button favadd = (Button) dialog.findViewById(R.id.favadd_dg);
							favadd.setText("Add Favourite");
							Button listadd = (Button) dialog.findViewById(R.id.listadd_dg);

							if (favsarr.contains(m.getBizid())) {
								favadd.setText("Remove Favourite");
							}

							favadd.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Count c = new Count();
									c.setLinktype("favourite");
									webTrendsDocIds = m.getWebTrendsDocIds();
									new webTrends().execute();

									dialog.dismiss();
									// favs is "yes" and recs is null, so actions takes its
									// favourites branch; the delete option is chosen when the id
									// is already in favsarr.
									Actions fav = new Actions();
									fav.setRecs(null);
									fav.setFavs("yes");
									fav.setNotes(null);
									fav.setBizid(bizidtxt.getText().toString());
									fav.setOption("");
									fav.setType("");
									if (favsarr.contains(m.getBizid())) {
										fav.setOption("delete");
									}
									new actions().execute();
								}
							});

							listadd.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
									// The business id is given to Lists before mylist opens the My
									// Lists picker built from the stored profilelists.
									Lists ls = new Lists();
									ls.setBizid(bizidtxt.getText().toString());
									new mylist().execute();
								}
							});
						} else {
							dialog.dismiss();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setTitle("Login Message");
							alertDialogBuilder.setMessage("The activity you are trying to perform requires login/registration-Please Login").setCancelable(false).setPositiveButton("Login",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											((MainActivity)activity).displayView(1);
										}
									}).setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					} else {
							Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				});
				
				if(boolQuotes ==true){
					Button quote = (Button) dialog.findViewById(R.id.quote_dg);
					if(!session.isLoggedIn() || Branded){
						quote.setTextColor(Color.parseColor("#eae7e7"));
					}

					quote.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// reference is set again here because other rows may have changed it
							// since the More Actions dialog opened.
							reference = m.getBizid();

							if(Branded==false){
							if(session.isLoggedIn() && Branded==false){
								LayoutInflater inflaterbook = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View formElementsViewquote = inflaterbook.inflate(R.layout.dialog_quote, null, false);
								listViewQuote = (ListView) formElementsViewquote.findViewById(R.id.listinfo);
								// Uses whatever adServiceQuote checkProblem has produced so far;
								// if the response has not come back yet, the list is empty or
								// shows an earlier business's problems.
								listViewQuote.setAdapter(adServiceQuote);
								listViewQuote.setItemsCanFocus(false);
								listViewQuote.invalidateViews();
								listViewQuote.refreshDrawableState();
								// Returning true consumes every touch after passing it to the
								// ListView by hand, so the list scrolls inside the dialog's
								// scrolling parent.
								listViewQuote.setOnTouchListener(new View.OnTouchListener() {
									public boolean onTouch(View v, MotionEvent event) {
										int action = event.getAction();
										switch (action) {
											case MotionEvent.ACTION_DOWN:
												// Disallow ScrollView to intercept touch events.
												v.getParent().requestDisallowInterceptTouchEvent(true);
												break;
											case MotionEvent.ACTION_UP:
												// Allow ScrollView to intercept touch events.
												v.getParent().requestDisallowInterceptTouchEvent(false);
												break;
										}
										// Handle ListView touch events.
										v.onTouchEvent(event);
										return true;
									}
								});

								AlertDialog.Builder alertDialogBuilderquote = new AlertDialog.Builder(activity).setView(formElementsViewquote);
								alertDialogBuilderquote.setTitle("Request Quotation");
								Button button =(Button)formElementsViewquote.findViewById(R.id.choosebook);
								final RadioGroup radioGroup =(RadioGroup)formElementsViewquote.findViewById(R.id.radioGroup);
								final Button details = (Button)formElementsViewquote.findViewById(R.id.details);
								final Button problem = (Button)formElementsViewquote.findViewById(R.id.problem);
								final Button urgent = (Button)formElementsViewquote.findViewById(R.id.urgent);
								final Button comments = (Button)formElementsViewquote.findViewById(R.id.comments);
								final LinearLayout lin1 = (LinearLayout)formElementsViewquote.findViewById(R.id.linearLayout1);
								final LinearLayout lin2 = (LinearLayout)formElementsViewquote.findViewById(R.id.linearLayout2);
								final LinearLayout lin3 = (LinearLayout)formElementsViewquote.findViewById(R.id.linearLayout3);
								final LinearLayout lin4 = (LinearLayout)formElementsViewquote.findViewById(R.id.linearLayout4);
								final EditText name = (EditText)formElementsViewquote.findViewById(R.id.quote_name);
								final EditText email = (EditText)formElementsViewquote.findViewById(R.id.quote_email);
								final EditText number = (EditText)formElementsViewquote.findViewById(R.id.quote_number);
								final EditText location = (EditText)formElementsViewquote.findViewById(R.id.quote_location);
								comment = (EditText)formElementsViewquote.findViewById(R.id.comment);

								// The form opens with only the contact details section visible;
								// each section button toggles its own section and hides the one
								// before it.
								lin2.setVisibility(View.GONE);
								lin3.setVisibility(View.GONE);
								lin4.setVisibility(View.GONE);

								// Maps the radio label to Urgency by exact text, ignoring case; a
								// label outside the three known ones leaves Urgency at its
								// previous value.
								radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(RadioGroup group, int checkedId) {
										RadioButton rb = (RadioButton) formElementsViewquote.findViewById(checkedId);
										if(rb.getText().toString().equalsIgnoreCase("Today")){
											Urgency =1 ;
										}
										if(rb.getText().toString().equalsIgnoreCase("24 Hours")){
											Urgency =2 ;
										}
										if(rb.getText().toString().equalsIgnoreCase("7 Days")){
											Urgency =3 ;
										}

									}
								});

								SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedpreferences.edit();

								// The contact fields are filled from the stored User JSON as "name
								// surname", number and email, plus the stored location. A missing
								// key throws, which keeps the fields already set and leaves the
								// rest blank.
								if(sharedpreferences.getString("User",null)!=null && !sharedpreferences.getString("User",null).equalsIgnoreCase("")){
									String User = sharedpreferences.getString("User",null);
									String loc = sharedpreferences.getString("userlocation",null);
									try
									{
										JSONObject jsonObjorder = new JSONObject(User);
										name.setText(jsonObjorder.getString("name") + " " +jsonObjorder.getString("surname"));
										number.setText(jsonObjorder.getString("number"));
										email.setText(jsonObjorder.getString("email"));
										location.setText(loc);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								details.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin1.getVisibility() == View.GONE) {
											lin1.setVisibility(View.VISIBLE);
										} else if(lin1.getVisibility() == View.VISIBLE){
											lin1.setVisibility(View.GONE);
										}
									}
								});

								problem.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin2.getVisibility() == View.GONE) {
											lin2.setVisibility(View.VISIBLE);
											lin1.setVisibility(View.GONE);


										}  else if(lin2.getVisibility() == View.VISIBLE){
											lin2.setVisibility(View.GONE);
										}
									}
								});

								// Opening the Urgency section is the step that records the ticked
								// problems. sendselectedProblem saves them as Problems, which
								// SubmitQuote needs later; with none ticked it only shows a toast.
								urgent.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin3.getVisibility() == View.GONE) {
											lin3.setVisibility(View.VISIBLE);
											lin2.setVisibility(View.GONE);

											SelectedBoxProblem.clear();
											for (int i = 0; adServiceQuote != null && i < adServiceQuote.getCount(); i++) {
												Problem problem = (Problem) adServiceQuote.getItem(i);
												if (problem.isChecked()) {
													SelectedBoxProblem.add(problem.getBookServiceName());
												}
												}

											sendselectedProblem();
										}  else if(lin3.getVisibility() == View.VISIBLE){
											lin3.setVisibility(View.GONE);
										}
									}
								});

								comments.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin4.getVisibility() == View.GONE) {
											lin4.setVisibility(View.VISIBLE);
											lin3.setVisibility(View.GONE);


										}  else if(lin4.getVisibility() == View.VISIBLE){
											lin4.setVisibility(View.GONE);
										}
									}
								});



								// Submit starts SubmitQuote, which reads Problems, Urgency and the
								// comment field, then closes the form right away without waiting
								// for the result.
								alertDialogBuilderquote.setCancelable(true).setPositiveButton("Submit Quote",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												new SubmitQuote().execute();
												dialog.cancel();
											}
										}).setNegativeButton("close",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

								  AlertDialog alertDialog = alertDialogBuilderquote.create();
								// show alert
								alertDialog.show();

							} else {
								dialog.dismiss();
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
								alertDialogBuilder.setTitle("Login Message");
								alertDialogBuilder.setMessage("The activity you are trying to perform requires login/registration-Please Login").setCancelable(false).setPositiveButton("Login",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												((MainActivity) activity).displayView(1);
											}
										}).setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

								alertDialogBuilder.create().show();
							}
						} else {
								Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
							}
							}
					});
				}
				
				if(boolBookings==true){
					Button book = (Button) dialog.findViewById(R.id.book_dg);
					if(!session.isLoggedIn() || Branded){
						book.setTextColor(Color.parseColor("#eae7e7"));
					}

					book.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							reference = m.getBizid();

							if(Branded==false){
							if(session.isLoggedIn() && Branded==false){
								LayoutInflater inflaterbook = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View formElementsViewbook = inflaterbook.inflate(R.layout.dialog_book, null, false);

								// Dates is cleared so that a new booking never lists calendar
								// picks left over from an earlier form.
								SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedpreferences.edit();
								editor.remove("Dates");
								editor.commit();

								listViewBook = (ListView) formElementsViewbook.findViewById(R.id.listinfobook);
								// Like the quote form, this shows whatever adServiceBook
								// checkServices has built so far, which may be empty if the
								// request has not answered yet.
								listViewBook.setAdapter(adServiceBook);
								listViewBook.setItemsCanFocus(false);
								listViewBook.invalidateViews();
	 				    	    listViewBook.refreshDrawableState();
	 				    	    listViewBook.setOnTouchListener(new View.OnTouchListener() {
	 				    	        public boolean onTouch(View v, MotionEvent event) {
	 				    	            int action = event.getAction();
	 				    	            switch (action) {
		 				    	            case MotionEvent.ACTION_DOWN:
		 				    	                // Disallow ScrollView to intercept touch events.
		 				    	                v.getParent().requestDisallowInterceptTouchEvent(true);
		 				    	                break;
		 				    	            case MotionEvent.ACTION_UP:
		 				    	                // Allow ScrollView to intercept touch events.
		 				    	                v.getParent().requestDisallowInterceptTouchEvent(false);
		 				    	                break;
	 				    	            }
	 				    	            // Handle ListView touch events.
	 				    	            v.onTouchEvent(event);
	 				    	            return true;
	 				    	        }
	 				    	    });
								
								AlertDialog.Builder alertDialogBuilderbook = new AlertDialog.Builder(activity).setView(formElementsViewbook);
								alertDialogBuilderbook.setTitle("Make a Booking");
								Button choosebook =(Button)formElementsViewbook.findViewById(R.id.choosebook);
								Button details = (Button)formElementsViewbook.findViewById(R.id.details);
								Button service = (Button)formElementsViewbook.findViewById(R.id.service);
								Button dates = (Button)formElementsViewbook.findViewById(R.id.dates);
								Button times = (Button)formElementsViewbook.findViewById(R.id.times);
								LinearLayout lin1 = (LinearLayout)formElementsViewbook.findViewById(R.id.linearLayout1);
								LinearLayout lin2 = (LinearLayout)formElementsViewbook.findViewById(R.id.linearLayout2);
								// Layouts 4 and 5 act as the form's third and fourth sections,
								// holding the dates and the times.
								LinearLayout lin3 = (LinearLayout)formElementsViewbook.findViewById(R.id.linearLayout4);
								LinearLayout lin4 = (LinearLayout)formElementsViewbook.findViewById(R.id.linearLayout5);
								EditText name = (EditText)formElementsViewbook.findViewById(R.id.book_name);
								EditText email = (EditText)formElementsViewbook.findViewById(R.id.book_email);
								EditText number = (EditText)formElementsViewbook.findViewById(R.id.book_number);

								lin2.setVisibility(View.GONE);
								lin3.setVisibility(View.GONE);
								lin4.setVisibility(View.GONE);
								
								// Prefills the contact fields from the stored User JSON in the
								// same way as the quote form, without the location.
								if(sharedpreferences.getString("User",null)!=null && !sharedpreferences.getString("User",null).equalsIgnoreCase("")){
									String User = sharedpreferences.getString("User",null);
									try
									{
										JSONObject jsonObjorder = new JSONObject(User);
										name.setText(jsonObjorder.getString("name") + " " +jsonObjorder.getString("surname"));
										number.setText(jsonObjorder.getString("number"));
										email.setText(jsonObjorder.getString("email"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								details.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin1.getVisibility() == View.GONE) {
											lin1.setVisibility(View.VISIBLE);
										}  else if(lin1.getVisibility() == View.VISIBLE){
											lin1.setVisibility(View.GONE);
										}
									}
								});
								
								service.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin2.getVisibility() == View.GONE) {
											  lin2.setVisibility(View.VISIBLE);
											  lin1.setVisibility(View.GONE);
										} else if(lin2.getVisibility() == View.VISIBLE){
											  lin2.setVisibility(View.GONE);
										}
									}
								});
								
								// Opening the Dates section records the ticked services;
								// sendselected saves them as ServiceID for checkTimes and
								// SubmitBooking, or only shows a toast when none is ticked.
								dates.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin3.getVisibility() == View.GONE) {
											  lin3.setVisibility(View.VISIBLE);
											  lin2.setVisibility(View.GONE);

											  SelectedBox.clear();
											  for (int i = 0; adServiceBook != null && i < adServiceBook.getCount(); i++) {
												   Services services = (Services) adServiceBook.getItem(i);
													  if (services.isChecked()) {
													    	SelectedBox.add(services.getBookServiceName());
													  }
												  }
												  sendselected();

										} else if(lin3.getVisibility() == View.VISIBLE){
											  lin3.setVisibility(View.GONE);
										}
									}
								});
								
								// Opening the Times section builds one button per date stored in
								// Dates; tapping a date asks the server for its free slots.
								times.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (lin4.getVisibility() == View.GONE) {
											  lin4.setVisibility(View.VISIBLE);
											  lin3.setVisibility(View.GONE);

											  try{
											  SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
														Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sharedpreferences.edit();
												
												// Dates is a comma-joined list, so "a,b" gives two
												// buttons. If no date was chosen, Dates is missing,
												// the call throws, and the empty catch leaves the
												// section as it was.
												String dates = sharedpreferences.getString("Dates", null).replaceAll("\\[","").replaceAll("\\]","");
												
												List<String> myListDates = new ArrayList<String>(Arrays.asList(dates.split(",")));

												LinearLayout mainLayout =(LinearLayout)formElementsViewbook.findViewById(R.id.timelist);
												final LinearLayout linearlayout1 = new LinearLayout(activity);
												linearlayout1.setOrientation(LinearLayout.VERTICAL);

												for(String date : myListDates)
												{
													final Button tv = new Button(activity);
													tv.setText(date);
													tv.setTextColor(Color.parseColor("#000000"));
													tv.setTextSize(18);
													linearlayout1.addView(tv);

													tv.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															// serviceDate must be set before checkTimes starts,
															// because that task reads the field rather than an
															// argument.
															serviceDate = tv.getText().toString();
															new checkTimes().execute();
														}
													});
												}
												
												// Old buttons are removed first, so reopening the
												// section does not repeat the dates.
												mainLayout.removeAllViews();
												mainLayout.addView(linearlayout1);
											} catch(Exception e){}
												
										}  else if(lin4.getVisibility() == View.VISIBLE){
											  lin4.setVisibility(View.GONE);
										}
									}
								});						
								
								// Opens a calendar that allows multiple selection; the picked days
								// are written to Dates only when the user presses select.
								choosebook.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										LayoutInflater layoutInflaterAndroid = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									    View formElementsView = layoutInflaterAndroid.inflate(R.layout.dialog_calendar, null, false);
									    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setView(formElementsView);
									    alertDialogBuilder.setTitle("Calendar");
									    calendar = (MaterialCalendarView)formElementsView.findViewById(R.id.calendarView);
									    calendar.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
										calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
									    // The listener does nothing; selections are read all at
									    // once in the select handler.
									    calendar.setOnDateChangedListener(new OnDateSelectedListener() {
											@Override
											public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean b) {

											}
									    });

									    alertDialogBuilder.setCancelable(true).setPositiveButton("select",
									      new DialogInterface.OnClickListener() {
									        public void onClick(DialogInterface dialog, int id) {
											    Toast toast = Toast.makeText(activity, "Dates Selected", Toast.LENGTH_SHORT);
											    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
											    toast.show();
											    SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
											              Context.MODE_PRIVATE);
											    SharedPreferences.Editor editor = sharedpreferences.edit();
											    // Both keys are cleared, so slots picked for earlier
											    // dates are discarded together with the old dates.
											    editor.remove("selectedDates");
											    editor.remove("Dates");
											    editor.commit();
											    // Strips the CalendarDay wrapper and the brackets
											    // from the list text and splits the rest on commas,
											    // leaving one year-month-day string per selected
											    // day.
											    String newDates=calendar.getSelectedDates().toString().replaceAll("CalendarDay\\{","").replaceAll("\\}","");
											    String datesmod = newDates.replaceAll("\\[","").replaceAll("\\]","");
											    List<String> myListAdd  = new ArrayList<String>(Arrays.asList(datesmod.split(",")));
											    for (String temp : myListAdd) {
													// Nothing selected leaves a single empty entry
													if (temp.trim().isEmpty()) {
														continue;
													}

													// The split gives the year, the month and the day. A
													// month part of 0 becomes 01 and 11 becomes 12,
													// while the day part is kept as written, unpadded.
													String finalDate[] = temp.split("-");
													String part1 = finalDate[0];
													String part2 = finalDate[1];
													String part3 = finalDate[2];

													// Calendar months are zero-based
													int monthValue = Integer.parseInt(part2) + 1;

													String newmonth = "";
													if(Integer.toString(monthValue).length()==1){
														newmonth="0"+Integer.toString(monthValue);
													} else {
														newmonth=Integer.toString(monthValue);
													}

													String finalUsedDate = part1 + "/" + newmonth + "/" + part3;
													String selectedDates = "";

													// Each date is appended to Dates after a comma.
													// commit updates the preferences' in-memory copy, so
													// the next pass of the loop reads the list that
													// includes this date.
													if (sharedpreferences.getString("Dates", null) != null && !sharedpreferences.getString("Dates", null).equalsIgnoreCase("")) {
														selectedDates = sharedpreferences.getString("Dates", null) + "," + finalUsedDate;
													} else {
														selectedDates = finalUsedDate;
													}
													editor.putString("Dates", selectedDates);
													editor.commit();
												}
									        }
									      }).setNegativeButton("close",
									        new DialogInterface.OnClickListener() {
									          public void onClick(DialogInterface dialog, int id) {
									            dialog.cancel();
									          }
									        });

									       AlertDialog alertDialog = alertDialogBuilder.create();
									      // show alert
									       alertDialog.show();

									}
								});
	 				    	    // Submit starts SubmitBooking, which reads ServiceID and
	 				    	    // selectedDates, and closes the form right away.
	 				    	    alertDialogBuilderbook.setCancelable(true).setPositiveButton("Submit Booking",
								      new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int id) {
											new SubmitBooking().execute();
								          dialog.cancel();
								        }
								      }).setNegativeButton("close",
								        new DialogInterface.OnClickListener() {
								          public void onClick(DialogInterface dialog, int id) {
								            dialog.cancel();
								          }
								        });

								alertDialogBuilderbook.create().show();

							} else {
								dialog.dismiss();
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
								alertDialogBuilder.setTitle("Login Message");
								alertDialogBuilder.setMessage("The activity you are trying to perform requires login/registration-Please Login").setCancelable(false).setPositiveButton("Login",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												((MainActivity)activity).displayView(1);
											}
										}).setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

								alertDialogBuilder.create().show();
							}
						} else {
							Toast toast = Toast.makeText(activity, "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
						}
					});
				}
			}
				
		});
		
		DirectionsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View w) 
			{
				Count c = new Count();
				c.setLinktype("getdirections");
				webTrendsDocIds = m.getWebTrendsDocIds();
				new webTrends().execute();

                // The coordinates must be non-null, not the literal text "null" and not empty;
                // otherwise only a toast is shown.
                String latstr = m.getLat();
                String lonstr = m.getLon();
                if (latstr != null && lonstr != null && !latstr.equalsIgnoreCase("null") && !lonstr.equalsIgnoreCase("null") && !latstr.equalsIgnoreCase("") && !lonstr.equalsIgnoreCase(""))
                {
                    if (isGoogleMapsInstalled())
                    {
                        try
                        {

                            // When the Maps app is installed, its activity is targeted directly
                            // with a destination query. If starting it throws, a generic geo:
                            // intent is sent instead, and that intent is also used when Maps is
                            // absent.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+latstr+","+lonstr));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                            w.getContext().startActivity(intent);
                        }
                        catch(Exception e)
                        {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("geo:0,0?q=" + latstr + ","
                                            + lonstr));

                            w.getContext().startActivity(intent);
                        }

                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + latstr + ","
                                        + lonstr));

                        w.getContext().startActivity(intent);
                    }
                }
				else 
				{
                    Toast.makeText(activity, "Location is not available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Thumbnail image
		String logopath = m.getThumbnailUrl();
		String logo;
		// A usable path is wrapped with the thumbnail host prefix and a .gif suffix; a null, empty
		// or "null" path uses the no-image URL instead.
		if (logopath != null && logopath.length() > 0 && !logopath.equalsIgnoreCase("null")) {
    		logo = "http://www.listings.example/timgs//" + logopath + ".gif";
		} else {
    		logo = "http://m.listings.example/Assets/images/noimage.png";
		}
		thumbNail.setImageUrl(logo, imageLoader);
		bizidtxt.setText(m.getBizid());

		dis= m.getDistance();

		// A distance is shown only when the tracker can get a location and dis is nonzero. For
		// example, 2.345 shows as "2.3km" using the default locale's decimal separator, and 0
		// shows nothing.
		gps = new GPSTracker(this.activity);
		try {
		 if (gps.canGetLocation()) {
              if (dis != 0){
                disttxt.setText(String.format("%.1f", dis) + "km");
              }
              else {
                 disttxt.setText("");

              }
            } else {
                 disttxt.setText("");

              }

 		} catch (Exception e) {}
		// The name is trimmed and shown in bold above the address, both rendered through
		// Html.fromHtml.
		address.setText(Html.fromHtml("<strong>" + m.getName().trim() + "</strong><br />Address: " + m.getAddress()));
		Mobi="";
		return convertView;
	}
	
	/**
	 * Shows the slot picker for the date last tapped, backed by adServiceTime, which checkTimes
	 * sets just before it calls this method.
	 */
	public void TimeSlots()
	{
		LayoutInflater layoutInflaterAndroid = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View formElementsViewtime = layoutInflaterAndroid.inflate(R.layout.dialog_timeslots, null, false);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setView(formElementsViewtime);
		alertDialogBuilder.setTitle("Select Times");
		listViewtime = (ListView) formElementsViewtime.findViewById(R.id.listtime);
		listViewtime.setAdapter(adServiceTime);
		listViewtime.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent event) {
		            int action = event.getAction();
		            switch (action) {
		                case MotionEvent.ACTION_DOWN:
		                    // Disallow ScrollView to intercept touch events.
		                    v.getParent().requestDisallowInterceptTouchEvent(true);
		                    break;
		                case MotionEvent.ACTION_UP:
		                    // Allow ScrollView to intercept touch events.
		                    v.getParent().requestDisallowInterceptTouchEvent(false);
		                    break;
		            }
		            // Handle ListView touch events.
		            v.onTouchEvent(event);
		            return true;
		        }
		    });
        alertDialogBuilder.setCancelable(true).setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		            	// Done hands the choice to adServiceTime.getTimeselected; close only
		            	// cancels the picker.
		            	adServiceTime.getTimeselected();
					}
				}).setNegativeButton("close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
		
   	 }
	
	/**
	 * Turns the stored TimeSlots list into booking entries for serviceDate and appends them to
	 * selectedDates, which SubmitBooking later sends as bookingDates.
	 */
	public void createTimes()
	{
		try{
		SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		// Brackets are stripped and the text is split on commas. For example, "[a,b]" gives two
		// JSON objects, each pairing StartDate with serviceDate and Time with a or b.
		String times = sharedpreferences.getString("TimeSlots", null).replace("[","").replace("]","");
		List<String> myList = new ArrayList<String>(
			    Arrays.asList(times.split(",")));
		 for(int i=0;i<myList.size();i++)
		  {
			JSONObject jsonObject = new JSONObject();
		    jsonObject.put("StartDate", serviceDate);
		    jsonObject.put("Time", myList.get(i));
		    String jsonString = jsonObject.toString();
		    String selectedDates = "";
			// Entries are joined with commas and no brackets, such as {..},{..}; SubmitBooking
			// adds the outer brackets so the text parses as a JSON array.
			if(sharedpreferences.getString("selectedDates",null)!=null && !sharedpreferences.getString("selectedDates",null).equalsIgnoreCase("")){
				selectedDates = sharedpreferences.getString("selectedDates", null)+ "," + jsonString;
			} else {
				selectedDates = jsonString;
			}
		try
		{
			editor.putString("selectedDates", selectedDates);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		editor.commit();

		  }
		}
		catch(Exception e){}
	}

	@Override
	public void onClick(View arg0) 
	{

	}
	
	/**
	 * Checks whether the Maps package is installed by asking for its ApplicationInfo; a
	 * NameNotFoundException means it is not.
	 */
	public boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    }
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}
	
	/**
	 * Fetches the free time slots for serviceDate and then opens the slot picker. doInBackground
	 * only queues the request; the list is filled and the dialog shown in the response callback.
	 */
	class checkTimes extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute()
		{
			servicesTime.clear();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args)
		{
			// Keeps only the digits of reference, so a reference such as SA_4521 becomes 4521.
			strBizIdsend = reference.replaceAll("[^\\d]", "");
			try
			{
				SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
				          Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				
				if(sharedpreferences.getString("User",null)!=null && !sharedpreferences.getString("User",null).equalsIgnoreCase("")){
					Usersend = sharedpreferences.getString("User",null);
					ServiceID = sharedpreferences.getString("ServiceID",null);
					try
					{
						JSONObject jsonObjorder = new JSONObject(Usersend);
						usernamesend = jsonObjorder.getString("name") + " " +jsonObjorder.getString("surname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				input_date = serviceDate;
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
				// The date is rewritten with slashes and parsed as year/month/day. Text that
				// cannot be parsed throws, and the outer catch then skips the request completely.
				Date dt1 = format1.parse(input_date.replaceAll("-", "/"));
				DateFormat format2 = new SimpleDateFormat("EEEE");
				String finalDay = format2.format(dt1);
				input_date = input_date.replaceAll("-", "/");

				String baseURL = "https://b2b.listings.example/api/booking/GetIYPBookingsByDay/";
				HashMap<String, String> params = new HashMap<String, String>();
			    // ServiceID is sent exactly as ProcessService stored it, brackets included.
			    params.put("fullDate", input_date);
			    params.put("serviceId", ServiceID);
			    params.put("masterId", strBizIdsend);
			    params.put("userName", usernamesend);
			    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
			            baseURL, new JSONObject(params), new Response.Listener<JSONObject>() {

			                @Override
			                public void onResponse(JSONObject response) {
			                	String time="";
			                	try
			                	{
			                		String slots = response.getString("slots");
			                		// A missing slots value comes back as the text "null", in
			                		// which case the default hourly slots below are used instead.
			                		if (slots == null || slots.equalsIgnoreCase("null")) {
			                			// Default hourly slots when the server returns none
			                			String times = "[{\"time\":\"08:00 - 09:00\"},{\"time\":\"09:00 - 10:00\"},{\"time\":\"10:00 - 11:00\"},{\"time\":\"11:00 - 12:00\"},{\"time\":\"12:00 - 13:00\"},{\"time\":\"13:00 - 14:00\"},{\"time\":\"14:00 - 15:00\"},{\"time\":\"15:00 - 16:00\"},{\"time\":\"16:00 - 17:00\"}]";
							            JSONArray arrtime = new JSONArray(times);

										for(int i =0; i< arrtime.length(); i++)
							    		{
							        	JSONObject jsonObject = arrtime.getJSONObject(i);
							        	time = jsonObject.getString("time");

										// Each label is split at " - " to get its start time, so
										// "09:00 - 10:00" gives the start "09:00".
										String[] tmsplit = time.split(" - ");
										String starttime = tmsplit[0];
							        	Slots slot = new Slots(time,starttime);
							        	servicesTime.add(slot);
							    		}
									} else {
										JSONArray arrtime = new JSONArray(slots);
										for(int i =0; i< arrtime.length(); i++)
										{
											JSONObject jsonObject = arrtime.getJSONObject(i);
											time = jsonObject.getString("time");

											String[] tmsplit = time.split(" - ");
											String starttime = tmsplit[0];
											Slots slot = new Slots(time,starttime);
											servicesTime.add(slot);
										}
									}
			                	}
			                	catch (JSONException e)
			                	{
			                		e.printStackTrace();
			                	}

			                	// The slot adapter is rebuilt from servicesTime and the picker is
			                	// opened, even when the JSON failed to parse part-way through.
			                	adServiceTime = new ListAdapterTimeSlots(activity, servicesTime,CustomListAdapter.this);
			                	TimeSlots();
			                }
			            }, new Response.ErrorListener() {
			                @Override
			                public void onErrorResponse(VolleyError error) {

			                }
			            }){
			                @SuppressWarnings("unchecked")
							@Override
			                public Map<String, String> getHeaders() throws AuthFailureError {
				               	// The same header set appears in every Volley request here: JSON
				               	// content type, the fixed authorization token, and Basic auth
				               	// taken from the session's auth value.
				               	String userauth = session.getUserDetails().get("auth");
			                    HashMap<String, String> headers = new HashMap<String, String>();
			                    headers.put("Content-Type", "application/json; charset=utf-8");
			                    headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
				               	headers.put("Authorization","Basic "+userauth);
			                    return headers;
			                }
			        };

			    AppController.getInstance().addToRequestQueue(jsonObjReq);
			}
			catch(Exception e){}
			
	        return null;
		}
		@Override
		protected void onPostExecute(String file_url)
		{
			super.onPostExecute(file_url);
		}
	}
	
	/**
	 * Loads the company's bookable services into servicesBook and builds adServiceBook from them;
	 * an empty response gives a single placeholder service named Booking.
	 */
	class checkServices extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute()
		{
			servicesBook.clear();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args)
		{
			// Digits only, as in checkTimes, since the endpoint takes the numeric company id.
			String strBizId = reference.replaceAll("[^\\d]", "");

			String url = "https://b2b.listings.example/api/Settings/getAllCompanyServices/" + strBizId;
			JsonArrayRequest getRequest = new JsonArrayRequest ( url,new Response.Listener<JSONArray>()
			{
				@Override
				public void onResponse(JSONArray response) 
				{
					String id ="";
					String name ="";
					if(response.length()==0){
						id = "Booking";
						name = "Booking";
						Services objj = new Services(name,id);
						servicesBook.add(objj);
					} else {
						try
						{
							for(int i =0; i< response.length(); i++)
							{
								JSONObject obj = response.getJSONObject(i);
								id = obj.getString("_id");
								String masterid = obj.getString("masterId");
								String type = obj.getString("serviceType");
								name = obj.getString("serviceName");
								// Each service is built from its serviceName and _id; masterId and
								// serviceType are read but not stored.
								Services objj = new Services(name,id);
								servicesBook.add(objj);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					adServiceBook = new ListAdapterSevices(activity, servicesBook);
				}
			},
			new Response.ErrorListener() 
	         {
	             @Override
	             public void onErrorResponse(VolleyError error)
	             {

	             }
	         })
			{
	         @SuppressWarnings("unchecked")
				@Override
	         public Map<String, String> getHeaders() throws AuthFailureError
	         {
	        	 	String userauth = session.getUserDetails().get("auth");
	                HashMap<String, String> headers = new HashMap<String, String>();
	                headers.put("Content-Type", "application/json");
	                headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
	               	headers.put("Authorization","Basic "+userauth);
	                return headers;
	         }
	         
	     };
	     
	     AppController.getInstance().addToRequestQueue(getRequest);
	     return null;
		}
		@Override
		protected void onPostExecute(String file_url)
		{
			super.onPostExecute(file_url);
		}
	}


	/**
	 * Starts ProcessService only when at least one service is ticked; otherwise any ServiceID
	 * stored earlier is left in place.
	 */
	public void sendselected(){
		if(!SelectedBox.isEmpty()){
			   new ProcessService().execute();
		  } else {
		    	Toast toast = Toast.makeText(activity, "Please select at least one Service", Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
		    	toast.show();
		    }
	}

	/**
	 * Starts ProcessProblem only when at least one problem is ticked; otherwise any stored
	 * Problems value is left in place.
	 */
	public void sendselectedProblem(){
		if(!SelectedBoxProblem.isEmpty()){
			new ProcessProblem().execute();
		} else {
			Toast toast = Toast.makeText(activity, "Please select at least one Problem", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}

	}
	
	/**
	 * Saves a copy of SelectedBox to MyPrefs as ServiceID, in list text form.
	 */
	public class ProcessService extends AsyncTask<String, String, String> 
	{
		int res;
		@Override
		protected void onPreExecute() 
		{
			res=0;
		}
			
		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				    List<String> lst = new ArrayList<String>();  
				    for(String s : SelectedBox)  
				       lst.add(s);
	                 
				    SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs", 
				     activity.MODE_PRIVATE);
				    SharedPreferences.Editor editor = sharedpreferences.edit();
				    // Stored as the list's toString, for example "[a, b]"; SubmitBooking strips
				    // the brackets before sending.
				    editor.putString("ServiceID", lst.toString());
				    editor.commit();
			}	
			catch (Exception e) 
			{
			     e.printStackTrace();
			}
			return null;
	    }
		
		@Override
		protected void onPostExecute(String file) 
		{
		    super.onPostExecute(file);
		}
	}

	/**
	 * Saves a copy of SelectedBoxProblem to MyPrefs as Problems, for example "[a, b]", for
	 * SubmitQuote to split again.
	 */
	public class ProcessProblem extends AsyncTask<String, String, String>
	{
		int res;
		@Override
		protected void onPreExecute()
		{
			res=0;
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				List<String> lst = new ArrayList<String>();
				for(String s : SelectedBoxProblem)
					lst.add(s);

				SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
						activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("Problems", lst.toString());
				editor.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file)
		{
			super.onPostExecute(file);
		}
	}
	
	/**
	 * Closes the last My Lists dialog, so mylist must have shown one before this is called.
	 */
	public static void dismiss() 
	{
		dialogList.dismiss();
	}

	/**
	 * Posts the booking built from the stored contact details, ServiceID and selectedDates, then
	 * clears selectedDates and reports the HTTP status with a toast.
	 */
	class SubmitBooking extends AsyncTask<String, String, String>
	{
		int res;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			res=0;
		}

		@SuppressWarnings("deprecation")
			@Override
			protected String doInBackground(String... args)
			{
				//Read the data from sharedPref
				SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
				          Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				String name = "";
				String email = "";
				String number = "";
				String reportDate="";

				// Contact details come from the stored User JSON; without it, name, email and
				// number are sent as empty strings.
				if(sharedpreferences.getString("User",null)!=null && !sharedpreferences.getString("User",null).equalsIgnoreCase("")){
					String User = sharedpreferences.getString("User",null);
					try
					{
						JSONObject jsonObjorder = new JSONObject(User);
						name = jsonObjorder.getString("name") + " " + jsonObjorder.getString("surname");
						number = jsonObjorder.getString("number");
						email = jsonObjorder.getString("email");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				//Date converter
				try {
					Date todayDate = new Date();
					//Get Current Date
					@SuppressWarnings("deprecation")
					DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					reportDate = df.format(todayDate);

					reportDate = reportDate.replaceAll("-", "/");

				// "[a, b]" becomes "a, b" and is sent as the single string serviceId.
				String serviceID = sharedpreferences.getString("ServiceID", null).replace("[","").replace("]","");
				// Wrapping the comma-joined entries from createTimes in brackets turns them into a
				// JSON array text.
				String bookings = "["+ sharedpreferences.getString("selectedDates", null) + "]";

				JSONArray JSONBooking = null;
				try
				{
	 				// Text that does not parse leaves JSONBooking null; org.json's put with a null
	 				// value leaves bookingDates out of the body.
	 				JSONBooking = new JSONArray(bookings);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				JSONObject jsonObject = new JSONObject();
				// Digits of reference only, as in the other task requests.
				jsonObject.put("companyID", reference.replaceAll("[^\\d]", ""));
				jsonObject.put("userEmail", email);
				jsonObject.put("clientName", name);
				jsonObject.put("clientContact", number);
				jsonObject.put("bookingDates", JSONBooking);
				jsonObject.put("serviceId", serviceID);
				jsonObject.put("platform", "Mobile");
				jsonObject.put("what", what);
				jsonObject.put("where", where);
				String jsonString = jsonObject.toString();

				String contentToPost = jsonString;
				String baseURL = "https://b2b.listings.example/api/Booking";
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(baseURL).openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");

				OutputStream stream = urlConnection.getOutputStream();
				stream.write(contentToPost.getBytes());
				stream.close();
				// Reading the response code completes the request, and only 200 counts as success
				// in onPostExecute; any other code, or an exception before this line, leaves res
				// at 0 or that code.
				res = urlConnection.getResponseCode();
				System.out.println("***********"+res+"**************");

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// no service was chosen: nothing is sent and the error toast is shown
				e.printStackTrace();
			}
				return null;
			}
			@Override
			protected void onPostExecute(String file_url)
			{
				//Remove selected Dates from sharePref
				SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				// selectedDates is removed whether or not the booking succeeded, so a retry needs
				// the slots to be chosen again.
				editor.remove("selectedDates");
				editor.commit();

				if(res==200){
					Toast toast = Toast.makeText(activity, "Booking sent successfully", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show(); } else {
					Toast toast = Toast.makeText(activity, "Error Sending , please try again!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}

			super.onPostExecute(file_url);
			}
		}

	/**
	 * Posts the quote request built from the stored contact details, Problems, Urgency and the
	 * comment text, then reports the HTTP status with a toast.
	 */
	class SubmitQuote extends AsyncTask<String, String, String>
	{
		int res;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			res=0;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... args)
		{
			//Read the data from sharedPref
			SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			String loc="";
			String name = "";
			String email = "";
			String number = "";
			String reportDate="";
			String Urgent="";

			if(sharedpreferences.getString("User",null)!=null && !sharedpreferences.getString("User",null).equalsIgnoreCase("")){
				String User = sharedpreferences.getString("User",null);
				loc = sharedpreferences.getString("userlocation",null);
				try
				{
					JSONObject jsonObjorder = new JSONObject(User);
					name = jsonObjorder.getString("name") + " " + jsonObjorder.getString("surname");
					number = jsonObjorder.getString("number");
					email = jsonObjorder.getString("email");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Turns the radio code back into its label; Urgency 0 sends an empty string.
			if(Urgency==1){
				Urgent = "Today";
			}
			if(Urgency==2){
				Urgent = "24 Hours";
			}
			if(Urgency==3){
				Urgent = "7 Days";
			}

			//Date converter
			try {
				Date todayDate = new Date();
				//Get Current Date
				@SuppressWarnings("deprecation")
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				reportDate = df.format(todayDate);

				reportDate = reportDate.replaceAll("-", "/");

				// "[a, b]" is split on ", " into the items a and b, so a problem name that itself
				// contains ", " is sent as two keywords.
				String problem = sharedpreferences.getString("Problems", null).replace("[","").replace("]","");
				List<String> myList = new ArrayList<String>(Arrays.asList(problem.split(", ")));
				JSONArray JSONBooking = null;
				try
				{
					JSONBooking = new JSONArray(myList);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("companyID", reference.replaceAll("[^\\d]", ""));
				jsonObject.put("userEmail", email);
				jsonObject.put("clientName", name);
				jsonObject.put("userPhoneNumber", number);
				jsonObject.put("location", loc);
				jsonObject.put("keywords", JSONBooking);
				jsonObject.put("urgency", Urgent);
				jsonObject.put("dateString", reportDate);
				// comment is the field of the quote form opened most recently, read here from the
				// worker thread.
				jsonObject.put("additionalComments", comment.getText().toString());
				jsonObject.put("platform", "mobile");
				jsonObject.put("what", what);
				jsonObject.put("where", where);
				String jsonString = jsonObject.toString();

				String contentToPost = jsonString;
				String baseURL = "https://b2b.listings.example/api/Quotation/";
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(baseURL).openConnection();
				urlConnection.setRequestMethod("POST");

				urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");

				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");

				OutputStream stream = urlConnection.getOutputStream();
				stream.write(contentToPost.getBytes());
				stream.close();
				res = urlConnection.getResponseCode();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// no problem was chosen: nothing is sent and the error toast is shown
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url)
		{
			if(res==200){
				Toast toast = Toast.makeText(activity, "Quote sent successfully", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show(); } else {
				Toast toast = Toast.makeText(activity, "Error Sending , please try again!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}

			super.onPostExecute(file_url);
		}
	}

	/**
	 * Loads problem keywords for the current search term into servicesQuote and builds
	 * adServiceQuote from them; an empty response gives a single placeholder problem.
	 */
	class checkProblem extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			servicesQuote.clear();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args)
		{
			String strBizId = reference.replaceAll("[^\\d]", "");

			// Spaces in what become "+", so a search for "drain repair" queries drain+repair.
			String url = "https://www.listings.example/api/autocomplete/taxonomy/" + what.replaceAll(" ", "+");
			JsonArrayRequest getRequest = new JsonArrayRequest ( url,new Response.Listener<JSONArray>()
			{
				@Override
				public void onResponse(JSONArray response)
				{
					if(response.length()==0){
						Problem objj = new Problem("data","data");
						servicesQuote.add(objj);
					} else {
						try
						{
							for(int i =0; i< response.length(); i++)
							{
								// Each array element is taken as a string and used both as the
								// problem's label and as its key.
								String rec = (String)response.get(i);
								Problem objj = new Problem(rec,rec);
								servicesQuote.add(objj);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					adServiceQuote = new ListAdapterProblem(activity, servicesQuote,CustomListAdapter.this);
				}
			},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{

						}
					})
			{
				@SuppressWarnings("unchecked")
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError
				{
					String userauth = session.getUserDetails().get("auth");
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
					headers.put("Authorization","Basic "+userauth);
					return headers;
				}

			};

			AppController.getInstance().addToRequestQueue(getRequest);
			return null;
		}
		@Override
		protected void onPostExecute(String file_url)
		{
			super.onPostExecute(file_url);
		}
	}

	/**
	 * Fetches one business's details and replaces the main fragment with a DetailFragment built
	 * from them. The progress dialog covers only the queuing step, because doInBackground returns
	 * as soon as the request is queued.
	 */
	class LoadSingleBizDetails extends AsyncTask<String, String, String>
	{
		String lat="";
		String lon="";
		String bizname="";
		String bizaddress="";
		String bizlogo="";
		String bizmysite="";
		String bizwebsite="";
		String bizkeywords="";
		String bizmobisite="";
		String number="";
		
		 @Override
	        protected void onPreExecute() 
		 {
	            pDialog = new ProgressDialog(activity);
	            pDialog.setMessage("Loading Business...");
	            pDialog.setCancelable(false);
	            // Set a cancel button, when clicked
	            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
	                    new AlertDialog.OnClickListener() 
	            {
	                    public void onClick(DialogInterface dialog, int which) 
	                    {
		                    // Cancelling closes the progress dialog and asks MainActivity for view
		                    // index 6; a response that arrives later still replaces the fragment.
		                    dialog.dismiss();
		                    ((MainActivity)activity).displayView(6);
	                    }
	            });
	            pDialog.show();
		 }
		 
		 @Override
	        protected String doInBackground(String... args) 
		 {			 
			 String url = "";
			 // References containing SA_ use the business details endpoint; all others use the
			 // branded-list endpoint.
			 if(reference.contains("SA_")){
				 	url = "https://www.listings.example/api/business/details/" + reference;
			 } else {
				 	url = "https://www.listings.example/api/mobilebrandedlist/getDetails/" + reference;
			 }
			JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,url,null,
		            new Response.Listener<JSONObject>() {
		                    @Override
		                    public void onResponse(JSONObject response) {
		                    	try
		                    	{
							    	// Any key missing from the response throws, and the catch
							    	// prints it, so no fragment is shown.
							    	bizname = response.get("name").toString();
									bizaddress = response.get("address").toString();
									bizmobisite = response.get("mobisite").toString();
									bizlogo =   response.get("logo").toString();
									bizmysite =  response.get("mysite").toString();
									bizwebsite =  response.get("website").toString();
									
									JSONObject meta = (JSONObject) response.get("metadata");
									lat = meta.getString("lat").toString();
									lon = meta.getString("lon").toString();
									bizkeywords = meta.getString("keywords").toString();
									
									JSONObject phone = (JSONObject) response.get("tel");
									number = phone.get("main").toString();

									Count distance = new Count();
									String dist = distance.getDistance();
									DetailFragment BizFragment = new DetailFragment();
	 		                   	    Bundle bundle = new Bundle();
	                                bundle.putString("name", bizname);
	                                bundle.putString("address", bizaddress);
	                                bundle.putString("number", number);
	                                bundle.putString("lat", lat);
	                                bundle.putString("lon", lon);
	                                bundle.putString("logo", bizlogo);
	                                bundle.putString("mysite", bizmysite);
	                                bundle.putString("website", bizwebsite);
	                                bundle.putString("distance", dist);
	                                bundle.putString("keywords", bizkeywords);
	                                bundle.putString("bizid", reference);
									bundle.putString("mobisite",bizmobisite);
									bundle.putString("webTrendsDocIds", webTrendsDocIds);
	                                //set Fragmentclass Arguments
	                                BizFragment.setArguments(bundle);
	                                // Needs activity to be a FragmentActivity; the details screen
	                                // replaces whatever is in frame_container.
	                                FragmentTransaction fragmentTransaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
	                                fragmentTransaction.replace(R.id.frame_container, BizFragment);
	                                fragmentTransaction.commit();
		                    	} 
		                    	catch (JSONException e) 
		                    	{
								e.printStackTrace();
								}
		                        
		                    }
		                },
		                new Response.ErrorListener() 
		                {
					@Override
					public void onErrorResponse(VolleyError error)
					{
					}
		        }){
				@SuppressWarnings("unchecked")
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError
				{
					String userauth = session.getUserDetails().get("auth");
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
					headers.put("Authorization","Basic "+userauth);
					return headers;
				}

			};
	                AppController.getInstance().addToRequestQueue(getRequest);
	               
	        return null;
	    }

		@Override
		  protected void onPostExecute(String result) 
		{	
	         // Runs right after the request is queued, usually before the details arrive.
	         pDialog.dismiss();
	         super.onPostExecute(result);
		}
	}
	
	/**
	 * Builds the My Lists picker from the stored profilelists, adding a final Create New List
	 * entry, and shows it in dialogList.
	 */
	public class mylist extends AsyncTask<String, String, String> 
	{
		JSONArray oparray;
		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
		    try
		    {
		    	listingList.clear();
		    	listingname.clear();
		    	SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs", 
			    		Context.MODE_PRIVATE);
			    String lists = sharedpreferences.getString("profilelists", null);
				try {
					oparray = new JSONArray(lists);
						for (int i=0;i<oparray.length();i++)
						{
							JSONObject obj = oparray.getJSONObject(i);
							// listid must be stored as a JSON integer, or the cast throws; the
							// outer catch then leaves the lists partly filled.
							Integer listId = (Integer) obj.get("listid");
		   					String listName = (String) obj.get("listName");
		   					listingList.add(Integer.toString(listId));
		   					listingname.add(listName);
						}
						// The extra entry is paired with id "1", keeping the two lists the same
						// length for ListsViewAdapter.
						listingname.add("Create New List");
						listingList.add(Integer.toString(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
		   
			} 
			catch (Exception e) 
			{
			     e.printStackTrace();
			}
			return null;
	    }
		
		@Override
		protected void onPostExecute(String file) 
		{
	    	
		        dialogList = new Dialog(activity);
		        String[] name = listingname.toArray(new String[listingname.size()]);
		        String[] id = listingList.toArray(new String[listingList.size()]);
		        View view = activity.getLayoutInflater().inflate(R.layout.fragment_listsview, null);
				mylists = (ListView) view.findViewById(R.id.list_listsview);
				ListsViewAdapter adaptermylist = new ListsViewAdapter(activity, name, id);
				mylists.setAdapter(adaptermylist);
				dialogList.setContentView(view);
				dialogList.setTitle("My Lists");
				dialogList.show();
		    
		    super.onPostExecute(file);
		}
	}
	
	/**
	 * Sends one tracking hit as a GET request whose query carries the listing ids, link type,
	 * search terms, OS release, app version, screen size and device IP.
	 */
	public class webTrends extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() 
		{
		  
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			
			String baseURL = "http://logs.listings.example/YOUR_DCS_ID/dcs.gif?";
			String build = android.os.Build.VERSION.RELEASE;
			
			String ip="";
			double versionvalue=0;

			//get a reference to the package manager
			PackageManager manager = activity.getPackageManager();
			try 
			{
				PackageInfo info = manager.getPackageInfo(
				activity.getPackageName(), 0);
				// versionName is read as a number, so a version name of 1.4 is sent as 1.4.
				versionvalue = Double.parseDouble(info.versionName);
			} 
			catch (PackageManager.NameNotFoundException e1) 
			{
				e1.printStackTrace();
			}
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			
			Count ct = new Count();
			String linkType = ct.getLinktype();
			
			try 
			{
				// Every interface address is checked in turn, and the IP sent is the last
				// non-loopback address found.
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
				{
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
					{
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) 
						{
						   ip=inetAddress.getHostAddress().toString();
						}
					}
				}
				
				// Only what and where are URL-encoded; webTrendsDocIds and the link type go into
				// the query as they are.
				String PostMe = baseURL + "&mainreq=1&show_listingId="+webTrendsDocIds+"&linktype="+ ct.getLinktype() +"&search_what="+URLEncoder.encode(what, "UTF-8").trim()+"&search_where="+URLEncoder.encode(where, "UTF-8").trim()+"&WT.jv="+build+"&WT.fv="+versionvalue+"&WT.sr="+width+"x"+height+"&WT.vtid="+ip;
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(PostMe).openConnection();
				urlConnection.setRequestMethod("GET");
				// Reading the response code is what sends the request; the body is never read.
				int status = urlConnection.getResponseCode();
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return null;
	    }
		
		@Override
		protected void onPostExecute(String file) 
		{
	    	super.onPostExecute(file);
		}
	}

	/**
	 * Adds or removes a recommendation or favourite, then reloads the account so the stored
	 * profilelists, profilefavs and profilerecs match the server.
	 */
	public class actions extends AsyncTask<String, String, String>
	{
		int res = 0;
		Actions ac = new Actions();

		/**
		 * Read from Actions while the task is being constructed, which happens right after the
		 * click handler fills an Actions object, so each task keeps that snapshot.
		 */
		final String inputrec= ac.getRecs();
		final String inputfav= ac.getFavs();
		final String bizid= ac.getBizid();

		final String option = ac.getOption();
		final String type = ac.getType();

		@Override
		protected void onPreExecute()
		{
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String jsonString="";
				String baseURL="";
				// recs takes priority over favs. If both are null, baseURL stays empty, the URL
				// constructor throws MalformedURLException, and the user sees the error toast.
				if(inputrec != null)
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("businessId",   bizid);
					jsonString = jsonObject.toString();
					if(option.equalsIgnoreCase("delete")){
						baseURL = "https://www.listings.example/api/recommend/"+bizid;
					} else {
						baseURL = "https://www.listings.example/api/recommend/";
					}
				}
				else if(inputfav != null)
				{
					JSONObject jsonObject = new JSONObject();
						jsonObject.put("businessId",   bizid);
					jsonString = jsonObject.toString();
					if (option.equalsIgnoreCase("delete")) {
						baseURL = "https://www.listings.example/api/favourites/" + bizid;
					} else {
						baseURL = "https://www.listings.example/api/favourites/";
					}
				}

				String contentToPost = jsonString;

				HashMap<String, String> user = session.getUserDetails();
				String userauth = user.get("auth");

				HttpURLConnection urlConnection = (HttpURLConnection) new URL(baseURL).openConnection();

				// delete sends DELETE with the id in the path; type "edit" sends PUT; anything
				// else sends POST.
				if (option.equalsIgnoreCase("delete")) {
					urlConnection.setRequestMethod("DELETE");
				} else if (type.equalsIgnoreCase("edit")) {
					urlConnection.setRequestMethod("PUT");
					urlConnection.setRequestProperty("Content-Length", "" + contentToPost.length());
				} else {
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Length", "" + contentToPost.length());
				}
			    urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
			    urlConnection.setRequestProperty("Authorization","Basic "+userauth);

				// A body is written only for PUT and POST; DELETE carries the id in its URL
				// instead.
				if(!option.equalsIgnoreCase("delete"))
				{
					urlConnection.setDoOutput(true);
			    	urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setRequestProperty("Cache-Control", "no-cache");

				    OutputStream stream = urlConnection.getOutputStream();
				    stream.write(contentToPost.getBytes());
				    stream.close();
				}
				res = urlConnection.getResponseCode();
				//Refresh to get updated info
				String baseURLacc = "https://www.listings.example/api/accounts/";
				// The accounts request is made with the same auth headers, and its whole body is
				// read in blocks of 1024 characters.
				HttpURLConnection urlConnection1 = (HttpURLConnection) new URL(baseURLacc).openConnection();
				urlConnection1.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
				urlConnection1.setRequestProperty("Authorization","Basic "+userauth);
				urlConnection1.getResponseCode();
				InputStream is = urlConnection1.getInputStream();
				InputStreamReader isr = new InputStreamReader( is );
				int numCharsRead;
				char[] charArray = new char[1024];
				StringBuffer sb = new StringBuffer();
				while ((numCharsRead = isr.read(charArray)) > 0) {
				  sb.append(charArray, 0, numCharsRead);
				}
				String result = sb.toString();
				isr.close();
				urlConnection1.disconnect();
				urlConnection.disconnect();
				// The info object's lists, favs and recs are stored as JSON text; getView and
				// mylist rebuild their lists from these keys.
				JSONObject json = new JSONObject(result);
				JSONObject info = json.getJSONObject("info");
				SharedPreferences sharedpreferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("profilelists", info.get("lists").toString());
				editor.putString("profilefavs", info.get("favs").toString());
				editor.putString("profilerecs", info.get("recs").toString());
				editor.commit();

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file) 
		{
			if(pDialog!=null)
			{
				pDialog.dismiss();
			}
			
			if(res == 200){

				if(inputrec != null){
					if(option.equalsIgnoreCase("delete")){
						Toast toast = Toast.makeText(activity, "Recommend removed successfully", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
						
						// The whole recsarr is cleared, not just this business; it is refilled
						// from the refreshed profilerecs when notifyDataSetChanged redraws the
						// rows.
						recsarr.clear();
					} else {
						Toast toast = Toast.makeText(activity, "Recommended successfully", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				} 
				else if(inputfav != null){
					if(option.equalsIgnoreCase("delete")){
						Toast toast = Toast.makeText(activity, "Favourite removed successfully", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
						
						// Cleared whole for the same reason as recsarr; the next getView refills
						// it from profilefavs.
						favsarr.clear();
					} else {
						Toast toast = Toast.makeText(activity, "Favourite added successfully", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				}
			} else {
				Toast toast = Toast.makeText(activity, "Error adding , please try again!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			// Redrawing the rows reruns getView, which reloads favourites and recommendations from
			// the preferences saved above.
			notifyDataSetChanged();
			super.onPostExecute(file);
		}	
	}

	/**
	 * Posts a share of the business by SMS, e-mail or free call, choosing the endpoint from which
	 * Share field is set, and reports the status with a toast.
	 */
	public class sendShare extends AsyncTask<String, String, String> 
	{
		int res = 0;
		Share sh = new Share();
		
		/**
		 * Copied from Share when the task is constructed; the dialog handlers set exactly one
		 * contact field and clear the other two.
		 */
		final String inputsms = sh.getSms();
		final String inputemail = sh.getEmail();
		final String inputfreecall = sh.getFreecall();
		final String bizid = sh.getBizid();
		
		@Override
		protected void onPreExecute() 
		{
		  pDialog = new ProgressDialog(activity);
          pDialog.setMessage("Sending...");
          pDialog.setIndeterminate(true);
          pDialog.setCancelable(false);
          pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			
			try 
			{
				String baseURL = "";
				String jsonString = "";
				// sms is checked first, then email, then freecall; with all three null, baseURL
				// stays empty and new URL throws, which leads to the error toast.
				if(inputsms != null)
				{
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("contact", inputsms);
					jsonObject.put("businessId", bizid);
					jsonString = jsonObject.toString();
					baseURL = "https://www.listings.example/api/share/sms";
				} 
				else if(inputemail != null)
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("contact", inputemail);
					jsonObject.put("businessId", bizid);
					jsonString = jsonObject.toString();
					baseURL = "https://www.listings.example/api/share/email";
				}
				else if(inputfreecall != null)
				{
					JSONObject jsonObject = new JSONObject();
					// The free call body names its field userNumber, while SMS and e-mail send
					// theirs as contact.
					jsonObject.put("userNumber", inputfreecall);
					jsonObject.put("businessId", bizid);
					jsonString = jsonObject.toString();
					baseURL = "https://www.listings.example/api/share/freecall";
				}
				Log.d("url 2",baseURL);
				
				String contentToPost = jsonString;
				URL url = new URL (baseURL);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
				urlConnection.setRequestProperty("Content-Length", "" + contentToPost.length());
			    urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");
			    OutputStream stream = urlConnection.getOutputStream();
			    stream.write(contentToPost.getBytes());
			    stream.close();
			    
			    // Only a 200 status shows a success message, worded for whichever contact field
			    // was set.
			    res = urlConnection.getResponseCode();
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return null;
	    }
		
		@Override
		protected void onPostExecute(String file) 
		{
			if(pDialog!=null)
			{
				pDialog.dismiss();
			}
			if(res == 200){
				if(inputsms != null){
					Toast toast = Toast.makeText(activity, "SMS sent successfully", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				} else if(inputemail != null){
					Toast toast = Toast.makeText(activity, "Email sent successfully", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
				else if(inputfreecall != null){
					Toast toast = Toast.makeText(activity, "Free Call sent successfully", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(activity, "Error sending , please try again!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			notifyDataSetChanged();
			super.onPostExecute(file);
		}
	}

}
