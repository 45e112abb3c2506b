/*
 * setAdapter registers a data observer on the adapter. Any change or invalidation then triggers
 * populate, which throws away all children and asks the adapter for a new view per row. Row views
 * are never recycled, so the cost of a rebuild grows with the row count.
 */
package com.global.hellofood.android.custom.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows every row of an adapter as a child, for short lists inside a scroll
 * view. The rows are rebuilt whenever the adapter notifies a change. A tap on a row reaches the
 * item click listener with a null parent.
 */
public class FPLinearLayout extends LinearLayout {

	private BaseAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public FPLinearLayout(Context context) {
		super(context);
	}

	public FPLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FPLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Unregistering the old adapter means its later changes no longer rebuild this layout.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void populate() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// Passing null as convertView makes the adapter inflate a new row every time.
			View row = mAdapter.getView(position, null, this);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// The listener is read at click time, so it can be set before or after the
						// adapter; parent is null because this layout is not an AdapterView.
						mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
			addView(row);
		}
	}
}
