/*
 * Displays a pushed message passed as a JSON string in the "msg" intent extra, and lets the user
 * answer it by tapping a caption button. onCreate reads the device location, parses the payload,
 * hides every form widget and then reveals only those whose payload field is non-empty. It also
 * fills one NotificationMessage with the shown values, placeholders, IDs and coordinates. A
 * caption tap copies the current spinner choice, comment and feedback into that message, starts
 * the notificationSubmit task and closes the screen. The task builds a JSON body from a
 * NotificationMessage's getters and posts it through the app's shared Volley queue.
 */
package com.dalnotor.trudon;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnotor.trudon.app.AppController;
import com.dalnotor.trudon.model.NotificationMessage;
import com.dalnotor.trudon.util.GPSTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationView extends Activity {

	/**
	 * Kept as a field so the tracker created in onCreate stays reachable after set-up.
	 */
	GPSTracker gps;
	/**
	 * Both coordinates start empty and keep that value when no location can be read, because they
	 * are copied into the message at the end of onCreate.
	 */
	String lat = "";
	String lon = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		
		// Comes from the app-wide singleton and is later used to load the thumbnail URL.
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		ImageView back = (ImageView) findViewById(R.id.toolbar_backarrow);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When the extra is absent, only the back arrow and the location lookup run, and no form
		// widgets are set up.
		String str = getIntent().getStringExtra("msg");
		
		gps = new GPSTracker(NotificationView.this);
		// Location is read before the payload so lat and lon are ready when the message is filled
		// in. If no location is available, a settings prompt is shown; any exception here is
		// swallowed and the coordinates stay empty.
		try{
		if (gps.canGetLocation()) {
			lat = String.valueOf(gps.getLatitude());
			lon = String.valueOf(gps.getLongitude());
		} else {
			gps.showSettingsAlert();
		}
		} catch (Exception e){}
		
		if (str != null) {

			ArrayList<String> strings = new ArrayList<String>();
			
			try {
				// JSONObject.getString throws when a key is absent, so one missing key skips all
				// of the view set-up below and jumps to the outer catch, leaving the layout as
				// inflated.
				JSONObject jsonObj = new JSONObject(str);
				String deviceId = jsonObj.getString("deviceId");
				String subject = jsonObj.getString("subject");
				String message = jsonObj.getString("message");
				String dropdown = jsonObj.getString("dropdown");
				String feedback1 = jsonObj.getString("feedback1");
				String feedback2 = jsonObj.getString("feedback2");
				String caption1 = jsonObj.getString("caption1");
				String caption2 = jsonObj.getString("caption2");
				String comment = jsonObj.getString("comment");
				String image = jsonObj.getString("image");
				String userPhone = jsonObj.getString("userPhone");
				// these fields are required in the payload but not used here
				jsonObj.getString("Lat");
				jsonObj.getString("Lon");
				String Reference_ID = jsonObj.getString("Reference_ID");	
				String Doc_ID = jsonObj.getString("Doc_ID");
				String is_Advertiser =jsonObj.getString("is_Advertiser");
				jsonObj.getString("jsonString");
				// The dropdown field is expected to hold a JSON array as text; for example
				// ["Red","Blue"] gives two spinner entries. If it does not parse, the list stays
				// empty, yet the spinner is still shown because that depends only on the field
				// being non-empty.
				try {
				    JSONArray arr = new JSONArray(dropdown);
				    for (int i = 0; i < arr.length(); i++) {
				    	strings.add(arr.getString(i));
				    }
				} catch (Exception e) {
				
				}
				
				final TextView txtsubject = (TextView) findViewById(R.id.subject);
				final TextView txtmessage = (TextView) findViewById(R.id.message);
				final EditText txtfeedback1 = (EditText) findViewById(R.id.feedback1);
				final EditText txtfeedback2 = (EditText) findViewById(R.id.feedback2);
				if (imageLoader == null)
					imageLoader = AppController.getInstance().getImageLoader();
				NetworkImageView thumbNail = (NetworkImageView) findViewById(R.id.image);
				final EditText txtcomment = (EditText) findViewById(R.id.comment);
				final Button txtcaption1 = (Button) findViewById(R.id.caption1);
				final Button txtcaption2 = (Button) findViewById(R.id.caption2);
				final Spinner txtspinner = (Spinner) findViewById(R.id.spinner);
				// Collects the values shown plus what the user enters. It is final so the caption
				// listeners below can capture and update it.
				final NotificationMessage nm = new NotificationMessage();

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						NotificationView.this,
						android.R.layout.simple_spinner_item, strings);

				// Drop down layout style - list view with radio button
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				txtspinner.setAdapter(dataAdapter);

				// Everything is hidden first, and each block below reveals one widget only when
				// its payload field is non-empty, so the screen shows just the parts the sender
				// filled in.
				txtsubject.setVisibility(View.GONE);
				txtmessage.setVisibility(View.GONE);
				txtspinner.setVisibility(View.GONE);
				txtcomment.setVisibility(View.GONE);
				txtfeedback1.setVisibility(View.GONE);
				txtfeedback2.setVisibility(View.GONE);
				txtcaption1.setVisibility(View.GONE);
				txtcaption2.setVisibility(View.GONE);
				thumbNail.setVisibility(View.GONE);

				if (subject.equalsIgnoreCase("") != true) {
					txtsubject.setVisibility(View.VISIBLE);
					txtsubject.setText(subject);
					nm.setSubject(txtsubject.getText().toString());
				}
				if (message.equalsIgnoreCase("") != true) {
					txtmessage.setVisibility(View.VISIBLE);
					txtmessage.setText(message);
					nm.setMessage(txtmessage.getText().toString());
				}
				if (dropdown.equalsIgnoreCase("") != true) {
					txtspinner.setVisibility(View.VISIBLE);
					// This reads the selection at set-up, and each caption reads it again when
					// tapped. With a non-empty list the spinner starts on the first entry; with an
					// empty list the selected item is null and nothing is stored.
					if (txtspinner.getSelectedItem() != null) {
						nm.setDropdown(txtspinner.getSelectedItem().toString());
					}
				}
				// The payload's comment value only decides visibility. The box keeps its layout
				// text, which is stored now and read again when a caption is tapped.
				if (comment.equalsIgnoreCase("") != true) {
					txtcomment.setVisibility(View.VISIBLE);
					txtcomment.setOnTouchListener(new View.OnTouchListener() {

						// Returning false lets the EditText handle the touch as usual, once it has
						// been made focusable.
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							view.setFocusable(true);
							view.setFocusableInTouchMode(true);
							return false;
						}
					}
					);
					nm.setComment(txtcomment.getText().toString());
				}
				// The payload's feedback text becomes a hint, not a value. The "-" placeholder
				// stays until a caption tap replaces it with whatever was typed, which may be
				// empty.
				if (feedback1.equalsIgnoreCase("") != true) {
					txtfeedback1.setVisibility(View.VISIBLE);
					txtfeedback1.setHint(feedback1);
					nm.setFeedback1("-");
				}
				if (feedback2.equalsIgnoreCase("") != true) {
					txtfeedback2.setVisibility(View.VISIBLE);
					txtfeedback2.setHint(feedback2);
					nm.setFeedback2("-");
				}
				// "-" marks a caption that was offered but not chosen. Tapping a caption
				// overwrites only its own field with its label, so the other caption keeps "-" if
				// it was shown.
				if (caption1.equalsIgnoreCase("") != true) {
					txtcaption1.setVisibility(View.VISIBLE);
					txtcaption1.setText(caption1);
					nm.setCaption1("-");
					// nm is final so both caption listeners share it. Clicking a caption records
					// its own caption text plus the current choice, comment and feedback.
					txtcaption1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nm.setCaption1(txtcaption1.getText().toString());
							if (txtspinner.getSelectedItem() != null) {
								nm.setDropdown(txtspinner.getSelectedItem().toString());
							}
							nm.setComment(txtcomment.getText().toString());
							nm.setFeedback1(txtfeedback1.getText()
									.toString());
							nm.setFeedback2(txtfeedback2.getText()
									.toString());
							// The post is handed off the main thread, and the screen closes at
							// once without waiting for any reply.
							new notificationSubmit().execute();
							finish();
						}
					});
				}
				if (caption2.equalsIgnoreCase("") != true) {
					txtcaption2.setVisibility(View.VISIBLE);
					txtcaption2.setText(caption2);
					nm.setCaption2("-");
					txtcaption2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nm.setCaption2(txtcaption2.getText().toString());
							if (txtspinner.getSelectedItem() != null) {
								nm.setDropdown(txtspinner.getSelectedItem().toString());
							}
							nm.setComment(txtcomment.getText().toString());
							nm.setFeedback1(txtfeedback1.getText()
									.toString());
							nm.setFeedback2(txtfeedback2.getText()
									.toString());
							new notificationSubmit().execute();
							finish();
						}
					});
				}
				// The URL is fetched and cached through the Volley image loader.
				if (image.equalsIgnoreCase("") != true) {
					thumbNail.setVisibility(View.VISIBLE);
					thumbNail.setImageUrl(image, imageLoader);
				}
				// These run during set-up, before any tap can happen, so the IDs, phone and
				// coordinates are already in the message when a caption listener fires. The image
				// and jsonString fields are set to the "-" placeholder.
				nm.setDoc_ID(Doc_ID);
				nm.setReference_ID(Reference_ID);
				nm.setDeviceId(deviceId);
				nm.setImage("-");
				nm.setIs_Advertiser(is_Advertiser);
				nm.setJsonString("-");
				nm.setLat(lat);
				nm.setLon(lon);
				nm.setUserPhone(userPhone);
				
			} catch (Exception e) {
				// Any parsing or set-up failure ends up here and is only logged; the screen stays
				// open with whatever was configured before the failure.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes no arguments and returns null. All of its work is building one request and enqueueing
	 * it.
	 */
	class notificationSubmit extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				NotificationMessage nm = new NotificationMessage();
				// The keys follow the incoming payload names, except that the coordinates go out
				// as lowercase "lat" and "lon" and the image is always sent empty.
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("deviceId", nm.getDeviceId());
				jsonObject.put("subject", nm.getSubject());
				jsonObject.put("message", nm.getMessage());
				jsonObject.put("dropdown", nm.getDropdown());
				jsonObject.put("feedback1", nm.getFeedback1());
				jsonObject.put("feedback2", nm.getFeedback2());
				jsonObject.put("caption1", nm.getCaption1());
				jsonObject.put("caption2", nm.getCaption2());
				jsonObject.put("comment", nm.getComment());
				jsonObject.put("image", "");
				jsonObject.put("userPhone", nm.getUserPhone());
				jsonObject.put("Doc_ID", nm.getDoc_ID());
				jsonObject.put("Reference_ID", nm.getReference_ID());
				jsonObject.put("is_Advertiser", nm.getIs_Advertiser());
				jsonObject.put("jsonString", nm.getJsonString());
				jsonObject.put("lat", nm.getLat());
				jsonObject.put("lon", nm.getLon());

				// A POST whose body is the map wrapped in a JSONObject. Both listeners are empty,
				// so the response and any error are not observed.
				JsonObjectRequest myRequest = new JsonObjectRequest(
						Request.Method.POST,
						"https://api.directory.example/api/ApiCallIntercept/RecieveMessage",
						new JSONObject(jsonObject),

						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}) {
					// This override sets the JSON content type on the request.
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Content-Type",
								"application/json; charset=utf-8");
						return headers;
					}

				};
				// The request is added to the shared queue under the tag "tag". doInBackground
				// returns right after enqueueing, and the network call itself runs on Volley's
				// threads.
				AppController.getInstance().addToRequestQueue(myRequest, "tag");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

		}
	}
}
