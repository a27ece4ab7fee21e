/*
 * Binds a caller's list to rows of a label and a checkbox. Subclasses say how to read an item's
 * name and how to read or write its checked flag. The listeners write the user's ticks straight
 * back into the items of the list passed in, so the caller reads the result from its own objects.
 */
package com.dalnotor.trudon.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalnotor.trudon.R;

import java.util.List;

/**
 * Rows of a name and a checkbox; ticking a row sets its item's checked flag, and tapping the
 * name ticks the box.
 */
abstract class CheckListAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final List<T> itemList;

	CheckListAdapter(Activity activity, List<T> itemList) {
		this.activity = activity;
		this.itemList = itemList;
	}

	abstract String getName(T item);

	abstract boolean isChecked(T item);

	abstract void setChecked(T item, boolean checked);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		final T item = itemList.get(position);
		// A new row is made every time and convertView is unused, so no listener from an earlier
		// row is attached to this box.
		View v = activity.getLayoutInflater().inflate(R.layout.list_item_check, parent, false);
		final CheckBox box = (CheckBox) v.findViewById(R.id.check_box);
		TextView text = (TextView) v.findViewById(R.id.check_name);
		text.setText(getName(item));
		// Set before the listener is attached, so showing the stored state doesn't call
		// setChecked.
		box.setChecked(isChecked(item));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setChecked(item, isChecked);
			}
		});
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// toggle fires the checked-change listener above, so a tap on the name updates the
				// item too.
				box.toggle();
			}
		});
		return v;
	}
}
