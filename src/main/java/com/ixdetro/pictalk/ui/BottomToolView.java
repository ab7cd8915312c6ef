/*
 * Implements a bottom bar with two mutually exclusive tabs on the left and right and a middle
 * button, each reporting clicks through its own listener interface. The constructors only call the
 * superclass, so initSubView must be given the inflated layout to look up the child views and
 * attach the click handlers. The selection state is kept in the tab text color: toggleView
 * recolors both tabs and reports whether the selection changed, so a tab listener fires only on an
 * actual switch.
 */
package com.ixdetro.pictalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.pictalk.R;

public class BottomToolView extends RelativeLayout {

	/**
	 * Notified only when a click moves the selection to the left item; null means no callback.
	 */
	private LeftViewListener leftViewListener;

	private RightViewListener rightViewListener;

	/**
	 * Unlike the tab listeners, this one is notified on every click of the middle view and is
	 * handed customView.
	 */
	private MidViewListener midViewListener;

	/**
	 * Kept from initSubView because toggleView resolves its colors and drawables through this
	 * context's resources.
	 */
	private Context context;

	private View customView;

	private View leftView;

	private View rightView;

	/**
	 * Indicator views whose background shows which tab is selected; toggleView swaps them between
	 * a blue and a gray drawable.
	 */
	private View leftViewSelected;

	private View rightViewSelected;

	private TextView leftViewText;

	private TextView rightViewText;

	public BottomToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BottomToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomToolView(Context context) {
		super(context);
	}

	/**
	 * Must run before any click is handled, since it fills every view field and the context used
	 * by toggleView; the given root must contain all seven ids looked up below.
	 */
	public void initSubView(Context context, View view) {
		this.context = context;
		customView = view.findViewById(R.id.custom_btn);
		leftView = view.findViewById(R.id.left_item);
		leftViewText = (TextView) view.findViewById(R.id.left_item_text);
		leftViewSelected = view.findViewById(R.id.left_item_selected);

		rightView = view.findViewById(R.id.right_item);
		rightViewText = (TextView) view.findViewById(R.id.right_item_text);
		rightViewSelected = view.findViewById(R.id.right_item_selected);
		// Listeners go onto the views found here, so views passed to the setters later do not get
		// them.
		initSubListener();
	}

	private void initSubListener() {
		leftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the left pair as the tab to select and the right pair as the one to
				// clear; the right handler passes them the other way round.
				boolean isSelected = toggleView(leftViewText, leftViewSelected, rightViewText, rightViewSelected);
				if (isSelected && leftViewListener != null) {
					leftViewListener.onClick();
				}
			}
		});
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = toggleView(rightViewText, rightViewSelected, leftViewText, leftViewSelected);
				if (isSelected && rightViewListener != null) {
					rightViewListener.onClick();
				}
			}
		});
		customView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (midViewListener != null) {
					midViewListener.onClick(customView);
				}
			}
		});
	}

	/**
	 * Returns true only when the first tab was not yet selected. If its text color already equals
	 * R.color.Bule, nothing changes and false comes back, so clicking the selected tab does not
	 * notify again. Otherwise the first tab gets that color and the blue indicator, and the second
	 * tab gets R.color.WHITE text and the gray indicator.
	 */
	private boolean toggleView(TextView selDirTextView, View selSelectedView, TextView dirTextView, View selectedView) {
		boolean isSelected = false;
		if (selDirTextView.getCurrentTextColor() == context.getResources().getColor(R.color.Bule)) {
		} else {
			selDirTextView.setTextColor(context.getResources().getColor(R.color.Bule));
			selSelectedView.setBackgroundResource(R.drawable.only_1dp_corners_bgblue);
			dirTextView.setTextColor(context.getResources().getColor(R.color.WHITE));
			selectedView.setBackgroundColor(context.getResources().getColor(R.color.GRAY_15));
			selectedView.setBackgroundResource(R.drawable.only_1dp_corners_bggray);
			isSelected = true;
		}
		return isSelected;
	}

	public View getCustomView() {
		return customView;
	}

	public void setCustomView(View customView) {
		this.customView = customView;
	}

	public View getLeftView() {
		return leftView;
	}

	public void setLeftView(View leftView) {
		this.leftView = leftView;
	}

	public View getRightView() {
		return rightView;
	}

	public void setRightView(View rightView) {
		this.rightView = rightView;
	}

	public View getLeftViewSelected() {
		return leftViewSelected;
	}

	public void setLeftViewSelected(View leftViewSelected) {
		this.leftViewSelected = leftViewSelected;
	}

	public View getRightViewSelected() {
		return rightViewSelected;
	}

	public void setRightViewSelected(View rightViewSelected) {
		this.rightViewSelected = rightViewSelected;
	}

	public View getLeftViewText() {
		return leftViewText;
	}

	public void setLeftViewText(TextView leftViewText) {
		this.leftViewText = leftViewText;
	}

	public View getRightViewText() {
		return rightViewText;
	}

	public void setRightViewText(TextView rightViewText) {
		this.rightViewText = rightViewText;
	}

	public LeftViewListener getLeftViewListener() {
		return leftViewListener;
	}

	public void setLeftViewListener(LeftViewListener leftViewListener) {
		this.leftViewListener = leftViewListener;
	}

	public RightViewListener getRightViewListener() {
		return rightViewListener;
	}

	public void setRightViewListener(RightViewListener rightViewListener) {
		this.rightViewListener = rightViewListener;
	}

	public MidViewListener getMidViewListener() {
		return midViewListener;
	}

	public void setMidViewListener(MidViewListener midViewListener) {
		this.midViewListener = midViewListener;
	}

	public interface LeftViewListener {
		void onClick();
	}

	public interface RightViewListener {
		void onClick();
	}

	public interface MidViewListener {
		void onClick(View v);
	}

}
