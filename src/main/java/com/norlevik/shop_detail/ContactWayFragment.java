/*
 * Shows a shop's contact details and starts Baidu navigation to the shop when its address is
 * tapped. onCreateView shows a progress view and posts requestBaseInfo, which sends a request for
 * the static sid. doResponse passes the JSON to requestBaseInfoResponse. That method fills the
 * shared BaseInfo and shop coordinates, then signals handle, which puts the labelled texts into
 * mainView inside headLine or shows an error text. launchNavigator uses the coordinates and area
 * name stored by the parse, so it depends on a successful response.
 */
package com.norlevik.shop_detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.norlevik.activity.BNavigatorActivity;
import com.norlevik.data.BaseInfo;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactWayFragment extends Fragment implements HttpListener {
	static ContactWayFragment fragment;
	LinearLayout headLine;
	LinearLayout mainView;
	/**
	 * Read by requestBaseInfo when it runs, so the latest newInstance call decides which shop any
	 * instance loads.
	 */
	static int sid;
	Context context;
	View rootView;
	ProgressBar progressBar;
	private Button mBtnAddViaPoint;
	private String area_name;
	/**
	 * Takes Common's location as it stands when the fragment object is created, and later location
	 * changes do not update it.
	 */
	private BNaviPoint mStartPoint = new BNaviPoint(Common.localLongitude,
			Common.localLatitude, "百度大厦", BNaviPoint.CoordinateType.GCJ02);
	private BNaviPoint mEndPoint = new BNaviPoint(116.3975, 39.90882, "北京天安门",
			BNaviPoint.CoordinateType.GCJ02);
	/**
	 * Starts empty; launchNavigatorViaPoints puts these points between mStartPoint and mEndPoint,
	 * in list order.
	 */
	private List<BNaviPoint> mViaPoints = new ArrayList<BNaviPoint>();
	BaseInfo info = new BaseInfo();

	TextView address;
	TextView start_time;
	TextView contactor;
	TextView email;
	TextView tel;
	/**
	 * shopjindu comes from the "lat" key and shopweidu from "lng", and launchNavigator passes them
	 * in that order after Common's latitude and longitude. Both stay null until a response is
	 * parsed.
	 */
	private Double shopjindu;
	private Double shopweidu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	/**
	 * Returns a new fragment for each opening, so no screen shares it with another. Each call
	 * overwrites the static sid that requestBaseInfo uses.
	 */
	public static ContactWayFragment newInstance(int id) {
		fragment = new ContactWayFragment();
		sid = id;
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static field would otherwise keep this fragment's views and their activity.
		fragment = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the news list, every call inflates a new view and requests the data again.
		rootView = inflater.inflate(R.layout.fragment_contact_way, container,
				false);

		initLayout();
		if (Common.isNetworkConnected(context)) {
			Common.setProgressDialog(context, headLine);
			// Posting defers the request until the current message finishes, so initListener and
			// the return below run first.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					requestBaseInfo();
				}
			});
		} else {
			handle.sendEmptyMessage(3);
		}
		initListener();
		return rootView;
	}

	private void initLayout() {
		headLine = (LinearLayout) rootView.findViewById(R.id.head_line);// 主界面布局
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
		mainView = (LinearLayout) View.inflate(context,
				R.layout.contact_way_layout, null);
		address = (TextView) mainView.findViewById(R.id.address);
		start_time = (TextView) mainView.findViewById(R.id.start_time);
		contactor = (TextView) mainView.findViewById(R.id.contactor);
		email = (TextView) mainView.findViewById(R.id.email);
		tel = (TextView) mainView.findViewById(R.id.tel);
	}

	private void initListener() {
		// 点击公司地址导航到商铺
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchNavigator();
			}
		});
	}

	private void launchNavigator() {
		// The route starts from Common's current location and address and ends at the parsed shop
		// coordinates, named by area_name. When the navigator is ready, BNavigatorActivity is
		// opened with the SDK's configuration bundle, and the downloader callback does nothing.
		BaiduNaviManager.getInstance().launchNavigator(this.getActivity(),
				Common.localLatitude, Common.localLongitude,
				Common.localAddress, shopjindu, shopweidu, area_name,
				2, // 算路方式
				true, // 真实导航
				1, // 在离线策略
				new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(context,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	private void launchNavigatorViaPoints() {
		/**
		 * 将起终点和途经点整合成导航节点List
		 */
		List<BNaviPoint> nodes = new ArrayList<BNaviPoint>();
		nodes.add(mStartPoint); // 起点
		nodes.addAll(mViaPoints); // 途经点
		nodes.add(mEndPoint); // 终点
		BaiduNaviManager.getInstance().launchNavigator(this.getActivity(),
				nodes, // 节点列表
				2, // 算路方式
				true, // 真实导航
				1, // 在离线策略
				new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(context,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	/**
	 * Codes: 0 the data was parsed, -1 a server error or unreadable JSON, 1 a short notice, 2
	 * error text from doError, 3 no network at start.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				headLine.removeAllViews();
				// 将主界面布局加入总布局
				headLine.addView(mainView);
				// Each text already carries its label prefix from the parse, and start_time shows
				// the add_time value.
				address.setText(info.getAddress());
				start_time.setText(info.getAdd_time());
				contactor.setText(info.getLxr());
				email.setText(info.getEmail());
				tel.setText(info.getMobile());
			} else if (msg.what == -1) {
				requestError("网络请求失败!");
			} else if (msg.what == 1) {// 网络连接故障
				Common.msgShow(context, "网络连接故障！");
			} else if (msg.what == 2) {
				String error = msg.getData().getString("error");
				requestError(error);
			} else if (msg.what == 3) {
				requestError("网络连接故障!");
			}
		}

	};

	private void requestBaseInfo() {
		// Called from a posted Runnable, so sid is read at that moment, not when the fragment was
		// created.
		Request request = Request.requestShopBaseInfo(sid);
		new HttpThread(request, this);
	}

	private void requestBaseInfoResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String errid = jsonObject.getString("errorid");
			jsonObject.getString("msg");
			if (errid.equals("0")) {
				// 获取地图参数: a shop without coordinates (null, empty) gets NaN and still shows
				// its contacts.
				shopjindu = jsonObject.optDouble("lat");
				shopweidu = jsonObject.optDouble("lng");
				info.setShopjindu(shopjindu);
				info.setShopweidu(shopweidu);

				String shopname = jsonObject.getString("shopname");
				info.setShopname("公司名称：" + shopname);
				area_name = jsonObject.getString("area_name");
				info.setArea_name("所在地区：" + area_name);
				String hangye = jsonObject.getString("hangye");
				info.setHangye("所属行业：" + hangye);

				JSONArray array = jsonObject.getJSONArray("fanwei");
				int length = array.length();
				String fanwei = "";
				for (int i = 0; i < length; i++) {
					// Entries are joined with no separator, so ["a","b"] gives "ab", and an empty
					// array leaves only the label.
					fanwei += array.getString(i);
				}
				info.setFanwei("经营范围：" + fanwei);
				// The grade text is fixed and not read from the response.
				info.setGrade("诚信等级：普通会员");
				String address = jsonObject.getString("address");
				info.setAddress("公司地址：" + address);
				String add_time = jsonObject.getString("add_time");
				info.setAdd_time("创建时间：" + add_time);
				String lxr = jsonObject.getString("lxr");
				info.setLxr("联系人：" + lxr);
				String email = jsonObject.getString("email");
				info.setEmail("电子邮箱：" + email);
				String mobile = jsonObject.getString("mobile");
				info.setMobile("联系电话：" + mobile);
				info.setDescription("公司简介");

				// This is sent from the HTTP thread, so the views are filled only inside handle. A
				// JSONException shows the failure instead.
				handle.sendEmptyMessage(0);
			} else {
				handle.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handle.sendEmptyMessage(-1);
		}
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Responses to other request ids are ignored.
		if (reqID == Constant.REQUEST_SHOP_BASE_INFO) {
			requestBaseInfoResponse(response);
		}
	}

	// 公用请求错误请提示语句
	private void requestError(String msg) {
		headLine.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}

	@Override
	public void doError(String error) {
		// Wraps the error text under the "error" key with code 2, so handle replaces the content
		// with it.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		msg.setData(bundle);
		msg.what = 2;
		handle.sendMessage(msg);
	}

}
