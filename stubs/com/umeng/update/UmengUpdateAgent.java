// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which no registry serves.
// It has only the members MainActivity calls. It checks nothing and finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Nothing is downloaded here, so the network kind does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** No update service exists here: there is never an update to offer. */
	public static void update(Context context) {
	}
}
