/*
 * Listens to its own scrolling and calls onLoadMore when the last row is visible, at most once per
 * row count. The owner calls onLoadMoreComplete once the new rows are in.
 */
package com.dalnotor.trudon.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows when its last row comes into view.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	// the row count the last request for more rows was made at: asked once per length
	private int mLoadedAtCount = 0;

	public LoadMoreListView(Context context) {
		super(context);
		// The view is its own scroll listener. Another listener set later replaces it and stops
		// the load-more calls.
		super.setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// With 20 rows, 14 first and 6 visible, 14 + 6 >= 20, so it asks once and records 20. It
		// asks again only after onLoadMoreComplete and a new count such as 40. An empty list of 0
		// rows never asks.
		if (mOnLoadMoreListener != null && !mIsLoadingMore && totalItemCount != mLoadedAtCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mLoadedAtCount = totalItemCount;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}
}
