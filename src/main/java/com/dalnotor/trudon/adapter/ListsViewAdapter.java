/*
 * Lists the user's lists as rows. A tap sets up a Lists and starts listAction, which shows a
 * progress dialog, POSTs a JSON body to the lists endpoint with the session's Basic credentials,
 * reloads the profile on 200 and reports with a toast. Creating a list goes through a name dialog
 * first; adding goes straight to the request. The adapter's pDialog field is shared by every task
 * it starts.
 */
package com.dalnotor.trudon.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotor.trudon.R;
import com.dalnotor.trudon.model.Lists;
import com.dalnotor.trudon.util.SessionManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The rows of the "My Lists" dialog. Tapping a list adds the business in Lists to it; the last
 * row, "Create New List" (id "1"), asks a name and creates a list holding the business.
 */
public class ListsViewAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * names and ids run in parallel: row i shows names[i] and acts on ids[i]. The count comes from
	 * names alone, so ids must be at least as long.
	 */
	private final String[] names;
	private final String[] ids;
	private ProgressDialog pDialog;

	public ListsViewAdapter(Activity activity, String[] names, String[] ids) {
		this.activity = activity;
		this.names = names;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_item_lists, parent, false);
		}
		TextView listName = (TextView) convertView.findViewById(R.id.list_name);
		listName.setText(names[position]);
		// Set on every bind, because a recycled row must act on its current position, not the one
		// it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Lists ls = new Lists();
				ls.setListid(ids[position]);
				// For example, with ids {"17", "1"}, row 0 adds to list 17 at once and row 1 opens
				// the name dialog.
				if (!ids[position].equals("1")) {
					ls.setOption("add");
					new listAction().execute();
					return;
				}
				final EditText inputname = new EditText(activity);
				inputname.setInputType(InputType.TYPE_CLASS_TEXT);
				new AlertDialog.Builder(activity).setTitle("Create New List")
						.setMessage("Enter the list name:").setView(inputname)
						.setPositiveButton("Create", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ls.setName(inputname.getText().toString());
								ls.setOption("create");
								new listAction().execute();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
			}
		});
		return convertView;
	}

	/**
	 * Posts the list change for the business in Lists, then refreshes the profile.
	 */
	public class listAction extends AsyncTask<String, String, String> {

		/**
		 * Stays 0 when the request throws, and onPostExecute shows that as the error toast.
		 */
		int res = 0;
		Lists ls = new Lists();
		/**
		 * These are read once, when the task is constructed on the UI thread, not when it runs.
		 */
		final String option = ls.getOption();
		final String listid = ls.getListid();
		final String name = ls.getName();
		final String bizid = ls.getBizid();
		final SessionManager session = new SessionManager(activity);

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Processing...");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the user can't start a second change while one is in flight.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("businessId", bizid);
				String baseURL = "https://www.directory.example/api/lists/";
				// Create posts businessId and listName to the bare URL; add posts businessId only,
				// to the URL with the list id appended.
				if (option.equalsIgnoreCase("create")) {
					jsonObject.put("listName", name);
				} else {
					baseURL += listid;
				}
				String userauth = session.getUserDetails().get(SessionManager.KEY_AUTH);

				HttpURLConnection urlConnection = (HttpURLConnection) new URL(baseURL).openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
				urlConnection.setRequestProperty("Authorization", "Basic " + userauth);
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setDoOutput(true);
				OutputStream stream = urlConnection.getOutputStream();
				stream.write(jsonObject.toString().getBytes());
				stream.close();
				// getResponseCode sends the request and waits for the reply.
				res = urlConnection.getResponseCode();
				if (res == 200) {
					// Done here on the background thread, so the stored profile lists already hold
					// the change when the toast shows.
					session.loadProfile(userauth);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			Toast toast;
			// Only 200 counts as success; any other code, or no response at all, gets the error
			// toast.
			if (res == 200) {
				toast = Toast.makeText(activity, option.equalsIgnoreCase("create")
						? "List created successfully" : "Added to list successfully", Toast.LENGTH_SHORT);
				CustomListAdapter.dismiss();
			} else {
				toast = Toast.makeText(activity, "Error adding , please try again!", Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			super.onPostExecute(file);
		}
	}
}
