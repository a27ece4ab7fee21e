/*
 * Shows each Problem under its book service name in a check row, and keeps its checked flag in
 * step with the box.
 */
package com.dalnotor.trudon.adapter;

import android.app.Activity;

import com.dalnotor.trudon.model.Problem;

import java.util.List;

/**
 * The category's problems for a quote, each with a checkbox; the quote form reads the ticked
 * ones itself, so the CustomListAdapter passed in is not needed here.
 */
public class ListAdapterProblem extends CheckListAdapter<Problem> {

	public ListAdapterProblem(Activity activity, List<Problem> itemList, CustomListAdapter adapter) {
		super(activity, itemList);
	}

	String getName(Problem item) {
		return item.getBookServiceName();
	}

	boolean isChecked(Problem item) {
		return item.isChecked();
	}

	void setChecked(Problem item, boolean checked) {
		item.setChecked(checked);
	}
}
