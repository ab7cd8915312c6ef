/*
 * A RelativeLayout that can deselect all its CustomTextView children at once and can check a drop
 * point against its current size.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Parent of draggable CustomTextViews. It tells whether a drop point has left the layout.
 */
public class CustomRelativeLayout extends RelativeLayout {

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取消所有文字的选中状态
	 */
	public void removeAllSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children of any other type are skipped, so only the text views lose their selection.
			if (child instanceof CustomTextView) {
				((CustomTextView) child).removeSelected();
			}
		}
	}

	public void setDragging(CustomTextView view) {
	}

	/**
	 * The point is in this layout's coordinates, as CustomTextView uses it for layout().
	 */
	public boolean outOfBounds(Point point) {
		// Both far edges count as inside. For example, on a 300x200 layout the point (300, 200) is
		// in bounds, while (301, 0) and (-1, 5) are out.
		return point.x < 0 || point.y < 0 || point.x > getWidth() || point.y > getHeight();
	}
}
