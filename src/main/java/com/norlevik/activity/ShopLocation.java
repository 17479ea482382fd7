/*
 * Shows a shop's address and starts Baidu route navigation from the device's last known position
 * to the shop. The destination comes from intent extras and the origin from Common's location
 * fields, which ShopDetailActivity's location listener fills. checkCode starts the navigation
 * engine and reports the key check as a toast. A tap on the hint launches either a direct
 * two-point route or a list route through the via points; both hand the SDK's configuration bundle
 * to BNavigatorActivity.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.util.ArrayList;
import java.util.List;

public class ShopLocation extends Activity {
    /**
     * Application context, used for toasts and for building the navigator intent.
     */
    Context context;
    Button back;
	private TextView currentTextView;// 定位到当前位置
	private TextView descTextView;// 定位到目的地
	private TextView locationTextView;// 定位提示
	/**
	 * Built when the activity object is created, so it holds Common's coordinates from that
	 * moment, not later updates.
	 */
	private BNaviPoint mStartPoint = new BNaviPoint(Common.localLongitude, Common.localLatitude, "百度大厦",
			BNaviPoint.CoordinateType.GCJ02);// 定位起点
	private BNaviPoint mEndPoint;// 定位终点
	/**
	 * Points placed between start and end when routing through launchNavigatorViaPoints.
	 */
	private List<BNaviPoint> mViaPoints = new ArrayList<BNaviPoint>(); // 途经点
	private boolean mIsEngineInitSuccess = false;

	double shopjindu;
	double shopweidu;
	String shopaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// 界面初始化
		Intent intent = getIntent();
		shopaddress = intent.getStringExtra("adress");
		// The callers put the shop's "lat" in shopjindu and its "lng" in shopweidu. If the extras are
		// absent, these default coordinates are used as the destination.
		shopjindu = intent.getDoubleExtra("shopjindu", 39.90882);
		shopweidu = intent.getDoubleExtra("shopweidu", 116.3975);
		setContentView(R.layout.shoponelocation);
		back = (Button) findViewById(R.id.back);
		currentTextView = (TextView) findViewById(R.id.currentlocation);
		descTextView = (TextView) findViewById(R.id.desclocation);
		locationTextView = (TextView) findViewById(R.id.locationhint);
		descTextView.setText(shopaddress);
		checkCode();
		// 跳当前位置
		currentTextView.setOnClickListener(new View.OnClickListener() {
			// Shows the address last stored in Common; no new fix is requested.
			public void onClick(View arg0) {
				currentTextView.setText(Common.localAddress);
			}
		});

		// The end point is built from the same coordinates passed directly to launchNavigator, longitude
		// first as for mStartPoint, so both routes target one place.
		mEndPoint = new BNaviPoint(shopweidu, shopjindu, shopaddress, BNaviPoint.CoordinateType.GCJ02);
		locationTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// An empty address is treated as a failed fix, so no route is launched.
				if (Common.localAddress.equals("")) {
					Common.msgShow(context, "当前位置定位失败，请重新定位当前位置！");
				} else {
					if (mViaPoints.size() == 0) {
						launchNavigator();
					} else {
						launchNavigatorViaPoints();
					}

					Toast.makeText(ShopLocation.this, "点击了", Toast.LENGTH_SHORT).show();
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Common.tabIndex = 2;
				finish();
			}
		});
	}

	// 地图启动检验
	private void checkCode() {
		// 初始化导航引擎
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {
					// Status 0 means the key check passed; any other status shows the failure
					// together with the SDK's message.
					@Override
					public void onAuthResult(int status, String msg) {
						String str = null;
						if (0 == status) {
							str = "地图导航key校验成功!";
						} else {
							str = "地图导航key校验失败, " + msg;
						}
						Common.msgShow(context, str);
					}
				});

	}

	/**
	 * 得到SD卡根目录.
	 */
	private String getSdcardDir() {
		// Returns null when external storage is not mounted; that null is then passed to
		// initEngine as the directory.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Reads Common's location at tap time, not the start point captured in mStartPoint.
	 */
	private void launchNavigator() {

		// Unlike mStartPoint, this call passes latitude before longitude, for the start and for the
		// end (shopjindu holds the latitude).
		BaiduNaviManager.getInstance().launchNavigator(this, Common.localLatitude, Common.localLongitude,
				Common.localAddress, // 起点
				shopjindu, shopweidu, shopaddress, // 终点
				2,
				true,
				1,
				new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						// Opens the navigation screen with the configuration bundle the SDK
						// supplies; the downloader callback does nothing.
						Intent intent = new Intent(context, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}

				});
	}

	/**
	 * 启动多个点算路
	 */
	private void launchNavigatorViaPoints() {
		// Order matters to the route: start first, then the via points, then the destination.
		List<BNaviPoint> points = new ArrayList<BNaviPoint>();
		points.add(mStartPoint);
		points.addAll(mViaPoints);
		points.add(mEndPoint);
		BaiduNaviManager.getInstance().launchNavigator(this, points, // 传递多个途经点
				2,
				true,
				1,
				new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(context, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	/**
	 * Records a successful engine start; the start and failure callbacks do nothing.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;

		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}
	};
}
