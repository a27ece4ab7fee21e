/*
 * Shows each Services item in a check row and stores each tick in the item's own checked flag,
 * which the caller reads back from the list it passed.
 */
package com.dalnotor.trudon.adapter;

import android.app.Activity;

import com.dalnotor.trudon.model.Services;

import java.util.List;

/**
 * The company's services to book, each with a checkbox. The name is the Services' bookId, as
 * CustomListAdapter builds them.
 */
public class ListAdapterSevices extends CheckListAdapter<Services> {

	public ListAdapterSevices(Activity activity, List<Services> itemList) {
		super(activity, itemList);
	}

	String getName(Services item) {
		return item.getBookId();
	}

	boolean isChecked(Services item) {
		return item.isChecked();
	}

	void setChecked(Services item, boolean checked) {
		item.setChecked(checked);
	}
}
