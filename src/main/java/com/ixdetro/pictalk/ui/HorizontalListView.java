/*
 * One scroll offset, mCurrentX, is moved by drag and fling gestures and by the Scroller. onLayout
 * clamps that offset to 0..mMaxX and then places the children side by side, shifted left by it.
 * Data changes only set mDataChanged and request a layout; the next onMeasure then rebuilds every
 * child from the adapter. A fling is animated by reposting layout requests until the Scroller
 * finishes, so each pass reads the Scroller's current position. Touch events go to the children
 * first and always to the gesture detector as well.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list: one child per adapter item, laid out left to right. It scrolls on drag and
 * fling, and a tap on an item calls performItemClick. The adapters used here are short, so every
 * item view is kept; nothing is recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/** 当前横向滚动距离 */
	private int mCurrentX = 0;

	/**
	 * The largest allowed offset: total child width minus the inner width. It is recomputed on
	 * every layout and is 0 when everything fits.
	 */
	private int mMaxX = 0;

	/**
	 * Set by adapter changes and by setAdapter, and cleared by fillChildren. It tells onMeasure to
	 * rebuild the children.
	 */
	private boolean mDataChanged = false;

	private Scroller mScroller;

	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data also resets the scroll to the start, unlike onChanged, which keeps
			// the current offset.
			mCurrentX = 0;
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * This is posted rather than called directly, so the next layout pass runs on a later frame
	 * and the Scroller has time to advance.
	 */
	private Runnable mRequestLayout = new Runnable() {

		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops any running fling, so a tap or a new drag starts from the
				// current position.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which should move the content
				// left, so it adds to the offset. An offset pushed out of range here is clamped at
				// the next layout.
				mCurrentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a rightward fling (positive velocity) must lower
				// the offset. The Scroller is bounded to 0..mMaxX, so starting at offset 100 with
				// mMaxX 400 it ends somewhere in that range.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are added in adapter order and never recycled, so the child index is
				// the adapter position.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// The hit test uses this view's coordinates, with the right and bottom edges
					// excluded. A tap at x 100 therefore hits a child spanning 100 to 200, not one
					// spanning 0 to 100.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts at the left edge and is rebuilt at the next measure.
		mCurrentX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// 不支持选中
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 不支持选中
	}

	/**
	 * 重新生成所有子View
	 */
	private void fillChildren() {
		// Every child is dropped and recreated with no convertView, so getView always builds new
		// views.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// Views without params get wrap_content width and match_parent height. onMeasure
				// needs this because it reads params.width and params.height for every child.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// The final true stops this add from requesting another layout while measuring is
				// in progress.
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Rebuilding here, rather than in the observer, keeps the children in step with the
		// adapter just before they are measured.
		if (mDataChanged) {
			fillChildren();
		}
		int padding = getPaddingTop() + getPaddingBottom();
		// Children get an unspecified width, so each takes its natural width however wide the row
		// becomes.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(childWidthSpec, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, padding, params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// wrap_content takes the height of the tallest item
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
			// For example, a tallest child of 80 plus padding of 10 gives 90, which is cut down to
			// the AT_MOST limit if that limit is smaller.
			int height = maxHeight + padding;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The width stays as the superclass measured it; only the height is replaced.
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// requestLayout always measures first, so the children are already made and measured.
		super.onLayout(changed, left, top, right, bottom);
		// During a fling the offset follows the Scroller. computeScrollOffset returns false once
		// the fling is done, leaving mCurrentX as the gestures set it.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, three 200-pixel children in a 500-pixel-wide view with no padding give 600
		// - 500 = 100 for mMaxX.
		mMaxX = Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		// An out-of-range offset from a drag or fling is pulled back, and the fling is stopped so
		// it does not keep pushing against the edge.
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		} else if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}
		// For example, an offset of 100 with no padding puts the first child at -100 and the
		// second at its width minus 100.
		int childLeft = getPaddingLeft() - mCurrentX;
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		// 惯性滚动未结束时继续布局
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event even when a child handled it, so a drag that starts on an
		// item still scrolls. The event counts as handled if either one took it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
