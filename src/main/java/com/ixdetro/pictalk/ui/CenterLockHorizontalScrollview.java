/*
 * Holds a single horizontal LinearLayout inside the scroll view and fills it with every adapter
 * view on each setAdapter call. Nothing is recycled and the adapter is not observed, so data
 * changes show only after setAdapter is called again.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal scroll view filled from an adapter. All item views are created at once in setAdapter,
 * so the caller can use them right after it returns. Item clicks are set by the adapter.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

	private LinearLayout container;

	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Context context, ListAdapter adapter) {
		// The container is created once and reused, because a HorizontalScrollView may host only
		// one direct child.
		if (container == null) {
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			addView(container);
		}
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
