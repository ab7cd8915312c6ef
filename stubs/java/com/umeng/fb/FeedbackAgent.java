// Stand-in for the Umeng feedback SDK: sync does nothing; opening the feedback screen is
// counted in feedbackOpened so a run can see it happened.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	/** How many times the feedback screen was asked for. */
	public static int feedbackOpened;

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	/**
	 * Opens nothing, unlike Umeng's, which starts the feedback activity.
	 */
	public void startFeedbackActivity() {
		feedbackOpened++;
	}
}
