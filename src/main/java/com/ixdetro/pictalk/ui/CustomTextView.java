/*
 * Draggable text view placed inside a CustomRelativeLayout: touching it clears the other
 * selections and registers it as the dragged view, moving lays it out under the finger, and
 * releasing it outside the parent's bounds removes it. The last drag position stays in coords so
 * reLayout can restore it.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class CustomTextView extends TextView {
	private Point coords = new Point();

	private boolean _delayedSelected;

	public CustomTextView(Context context) {
		super(context);
		_delayedSelected = false;
	}

	public CustomTextView(Context context, boolean selected) {
		super(context);
		_delayedSelected = selected;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

	public void removeSelected() {
		_delayedSelected = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((CustomRelativeLayout) getParent()).removeAllSelected();
			((CustomRelativeLayout) getParent()).setDragging(this);
			_delayedSelected = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// The right edge is the raw x plus half the width and the bottom is 150 pixels above
			// the raw y, which centers the view on the finger; for example, width 100 and raw x
			// 300 give coords.x 350 and a left edge of 250.
			coords.x = (int) event.getRawX() + getWidth() / 2;
			coords.y = (int) event.getRawY() - 150;
			layout(coords.x - getWidth(), coords.y - getHeight(), coords.x, coords.y);
			break;
		case MotionEvent.ACTION_UP:
			if (getParent() instanceof CustomRelativeLayout) {
				if (((CustomRelativeLayout) getParent()).outOfBounds(coords)) {
					((CustomRelativeLayout) getParent()).removeView(this);
					return true;
				}
			}
			break;
		default:
			break;
		}
		((View) getParent()).invalidate();
		return true;
	}

	public void reLayout() {
		layout(coords.x - getWidth(), coords.y - getHeight(), coords.x, coords.y);
	}
}
