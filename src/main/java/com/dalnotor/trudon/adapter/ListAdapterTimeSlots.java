/*
 * Lists time slots as checkbox rows and tracks the start times the user has ticked.
 * getTimeselected either warns when nothing is ticked or runs ProcessTime. ProcessTime saves the
 * selection as text in the "MyPrefs" preferences under "TimeSlots" and, back on the main thread,
 * calls createTimes on the CustomListAdapter passed in. Row checkboxes keep SelectedBox in step
 * through their change listeners.
 */
package com.dalnotor.trudon.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotor.trudon.R;
import com.dalnotor.trudon.model.Slots;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterTimeSlots extends BaseAdapter {

	private Activity activity;
	private List<Slots> itemList;
	private ProgressDialog pDialog;
	CheckBox timeslotBox;


	/**
	 * Saves the selection in the background and then notifies the other adapter when it is done.
	 */
	public class ProcessTime extends AsyncTask<String, String, String> {

		int res = 0;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			try {

				// The selection is copied into a separate list before being turned into text.
				List<String> lst = new ArrayList<String>();

				for (final String s : SelectedBox) {
					lst.add(s);
				}

				SharedPreferences sharedpreferences;
				sharedpreferences = activity.getSharedPreferences("MyPrefs",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor;
				editor = sharedpreferences.edit();
				// Stored as the List's toString form; two ticked start times A and B are saved as
				// "[A, B]".
				editor.putString("TimeSlots", lst.toString());
				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
				editor.commit(); // commit changes

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file) {
			// onPostExecute runs on the main thread after the save, so createTimes runs only once
			// the preferences have been written.
			adapter.createTimes();
			super.onPostExecute(file);

		}
	}

	static class Holder {
		TextView click;
		CheckBox ckbox;
	}

	/**
	 * Holds start times, not row positions. Two slots with the same start time therefore share one
	 * checked state.
	 */
	final List<String> SelectedBox = new ArrayList<String>();
	private final CustomListAdapter adapter;


	/**
	 * An empty selection only shows a centred toast. Otherwise the save task is started, and it is
	 * the only path to createTimes.
	 */
	public void getTimeselected() {
		if (SelectedBox.isEmpty() != true) {
			new ProcessTime().execute();
		} else {
			Toast toast = Toast.makeText(
					activity,
					"Please select at least one Time slot",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public ListAdapterTimeSlots(Activity activity, List<Slots> itemList, CustomListAdapter adapter) {
		this.itemList = itemList;
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int location) {
		return itemList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final Holder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_timeslots, null);
		}

		// A fresh Holder is made on every call and stored as the row's tag; the label's click
		// listener below uses it to reach this row's checkbox.
		holder = new Holder();
		

		// getting Time data for the row
		
		Slots slot = itemList.get(position);

		TextView text = (TextView) v.findViewById(R.id.timeslotName);
		TextView textEmail = (TextView) v.findViewById(R.id.timeslotEmail);
		TextView textClick = (TextView) v.findViewById(R.id.timeslotClick);
		holder.click =  (TextView) v.findViewById(R.id.timeslotClick);
		holder.ckbox =  (CheckBox) v.findViewById(R.id.checkBoxtimeslot);
		v.setTag(holder);

		timeslotBox = (CheckBox) v.findViewById(R.id.checkBoxtimeslot);
		timeslotBox.setTag(Integer.valueOf(position));
		// A recycled row shows whether its own slot is selected; the old listener is dropped first
		timeslotBox.setOnCheckedChangeListener(null);
		// Because no listener is attached at this point, restoring the state does not add or
		// remove a start time, which would otherwise create duplicates in SelectedBox.
		timeslotBox.setChecked(SelectedBox.contains(slot.getStarttime()));
		
	
		// Tapping the label flips the checkbox, and that change fires the listener below just as a
		// direct tap on the box would.
		textClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.ckbox.isChecked()) {
					holder.ckbox.setChecked(false);
				} else {
					holder.ckbox.setChecked(true);
				}
			}
		});

		// Ticking appends the row's start time; unticking removes one matching entry from the
		// list.
		timeslotBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					
					SelectedBox.add(itemList.get(position).getStarttime());
				} else {
					SelectedBox.remove(itemList.get(position).getStarttime());
				}
			}
		});
		

		// Setting the data into the labels
		text.setText(slot.getTimesdisplay());
		// Each row shows the slot's display text and its raw start time.
		textEmail.setText(slot.getStarttime());

		return v;
	}
}
