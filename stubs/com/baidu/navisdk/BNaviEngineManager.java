// Stand-in for the Baidu navigation SDK's engine manager (com.baidu.navisdk.BNaviEngineManager),
// which no registry serves. Only the listener type that ShopLocation and ShopDetailActivity use.
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {

		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
