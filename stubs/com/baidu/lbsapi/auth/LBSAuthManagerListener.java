// Stand-in for the Baidu LBS map-key check listener (com.baidu.lbsapi.auth.LBSAuthManagerListener),
// which no registry serves. Written from ShopLocation's use. Status 0 means the key was accepted;
// the navigation stand-in (com.baidu.navisdk.BaiduNaviManager) always reports a refusal.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

	void onAuthResult(int status, String msg);
}
