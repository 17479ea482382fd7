// Stand-in for the Baidu navigation SDK (com.baidu.navisdk.BaiduNaviManager), which no registry
// serves. Written from ShopLocation and shop_detail/ContactWayFragment. The engine reports that it
// has started. The map-key check is a licence check: this stand-in always refuses it (onAuthResult
// with a non-zero status), and so it never plans a route and never hands one over
// (OnStartNavigationListener is not called): launchNavigator only shows the refusal as a toast.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

import java.util.List;

public class BaiduNaviManager {

	/** The status a refused map-key check reports. */
	static final int AUTH_REFUSED = 1;

	/** What a refused map-key check says. */
	static final String AUTH_REFUSED_MSG = "没有有效的地图key";

	private static BaiduNaviManager instance;

	public interface OnStartNavigationListener {

		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null)
			instance = new BaiduNaviManager();
		return instance;
	}

	public void initEngine(Activity activity, String sdcardRootPath,
			BNaviEngineManager.NaviEngineInitListener engineListener, LBSAuthManagerListener authListener) {
		if (engineListener != null) {
			engineListener.engineInitStart();
			engineListener.engineInitSuccess();
		}
		if (authListener != null)
			authListener.onAuthResult(AUTH_REFUSED, AUTH_REFUSED_MSG);
	}

	/** The key check refused, so no route is planned and nothing is handed over. */
	public void launchNavigator(Activity activity, double startLatitude, double startLongitude, String startName,
			double endLatitude, double endLongitude, String endName, int routePlanMode, boolean isRealGps,
			int strategy, OnStartNavigationListener listener) {
		Toast.makeText(activity, AUTH_REFUSED_MSG + "，无法算路导航", Toast.LENGTH_SHORT).show();
	}

	/** The key check refused, so no route is planned and nothing is handed over. */
	public void launchNavigator(Activity activity, List<BNaviPoint> nodes, int routePlanMode, boolean isRealGps,
			int strategy, OnStartNavigationListener listener) {
		Toast.makeText(activity, AUTH_REFUSED_MSG + "，无法算路导航", Toast.LENGTH_SHORT).show();
	}
}
