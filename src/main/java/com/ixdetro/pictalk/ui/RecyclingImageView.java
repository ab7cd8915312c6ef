/*
 * Adds no behaviour to ImageView. Both constructors only pass their arguments on, so the view can
 * be inflated from layouts or made in code.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for images from the image worker. Callers release an image with
 * setImageDrawable(null).
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
