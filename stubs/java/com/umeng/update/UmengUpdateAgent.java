// Stand-in for the Umeng update SDK: the update check finds nothing to do.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
