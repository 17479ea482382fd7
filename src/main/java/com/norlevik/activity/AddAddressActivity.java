/*
 * Collects a delivery address through three dependent pickers (province, city, town) plus
 * free-text fields, then submits it for Common.user. Each picker click sends a lookup; doResponse
 * routes the reply by request id to a parser that refills a shared list in Common and messages the
 * matching Handler, which hides that picker's spinner and drops down a PopupWindow of entries.
 * Chosen ids live in view tags: the province id on select_city, the city id on select_town and the
 * town id on town, so each lookup reads its parent id from the row clicked. A successful add
 * returns result code 1 and finishes.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.CityAdapter;
import com.norlevik.adapter.ProvinceAdapter;
import com.norlevik.adapter.TownAdapter;
import com.norlevik.data.Area;
import com.norlevik.data.City;
import com.norlevik.data.Province;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements HttpListener{

	TextView add_address,province,city,town;//添加地址，省份，城市，地区
	RelativeLayout select_province,select_city,select_town;//选择省份，市，区的父布局
	ImageView back;
	EditText detail_address,accepter,mobile;//详细地址，收货人，电话
	
	/**
	 * Each window is created once on first use, but all three wrap the same provinceView and so
	 * share one ListView.
	 */
	PopupWindow mPopupWindow;
	PopupWindow cityWindow;
	PopupWindow townWindow;
	/**
	 * pp, cp and dp spin beside the province, city and town rows; progress covers the final
	 * submit.
	 */
	ProgressBar pp,cp,dp,progress;
	View provinceView;
	ListView listview;
	
	Context context;
	
	RelativeLayout advRelativeLayout;
	
	ProvinceAdapter provinceAdapter;
	CityAdapter cityAdapter;
	TownAdapter townAdapter;
	
	/**
	 * what 0 means Common.provinceList is ready to show, 1 means the server returned a nonzero
	 * errorid, and -1 means no network was found before sending, so no spinner was shown and none
	 * is hidden.
	 */
	Handler provinceHandle=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				pp.setVisibility(View.INVISIBLE);
				provincePop(select_province);
			}else if(msg.what==1){
				pp.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "暂无信息!");
			}else if(msg.what==-1){
				Common.msgShow(context, "网络连接故障!");
			}
		}
	};
	
	/**
	 * Same codes as provinceHandle for cities, plus what 2, which doError uses for every failed
	 * request with the text under the error key.
	 */
	Handler cityHandle=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				cp.setVisibility(View.INVISIBLE);
				cityPop(select_city);
			}else if(msg.what==1){
				cp.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "暂无信息!");
			}else if(msg.what==-1){
				Common.msgShow(context, "网络连接故障!");
			}else if(msg.what==2){
				String info=msg.getData().getString("error");
				// Only the first visible bar in the order pp, cp, dp, progress is hidden: if pp
				// and cp were both spinning, one error hides pp and leaves cp visible.
				if(pp.getVisibility()==View.VISIBLE){
					pp.setVisibility(View.INVISIBLE);
				}else if(cp.getVisibility()==View.VISIBLE){
					cp.setVisibility(View.INVISIBLE);
				}else if(dp.getVisibility()==View.VISIBLE){
					dp.setVisibility(View.INVISIBLE);
				}else if(progress.getVisibility()==View.VISIBLE){
					progress.setVisibility(View.INVISIBLE);
				}
				Common.msgShow(context, info);
			}
		}
	};
	
	Handler townHandle=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				dp.setVisibility(View.INVISIBLE);
				townPop(select_town);
			}else if(msg.what==1){
				dp.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "暂无信息!");
			}else if(msg.what==-1){
				Common.msgShow(context, "网络连接故障!");
			}
		}
	};
	
	/**
	 * Any what other than 0 shows obj as text, whether that is the server's msg or the local
	 * parse-failure text.
	 */
	Handler addHandle=new Handler(){
		public void handleMessage(Message msg) {
			String info=String.valueOf(msg.obj);
			if(msg.what==0){
				Common.msgShow(context, "地址添加成功!");
				progress.setVisibility(View.INVISIBLE);
				
				Intent it=new Intent();
			    // Result code 1 with an empty intent goes to the caller only on this path; the
			    // back button finishes without setting a result.
			    setResult(1, it);// 返回原来的页面
				finish();// 当前页面消失
				overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
			}else{
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, info);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_address);
		context=this;
		
		initLayout();
		initListener();
		
		advRelativeLayout=(RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context)){
			Common.addad(this, advRelativeLayout);
		}else{
			Common.msgShow(context, "请打开网络！");
		}
	}
	
	private void initLayout(){
		pp=(ProgressBar) findViewById(R.id.pp);
		cp=(ProgressBar) findViewById(R.id.cp);
		dp=(ProgressBar) findViewById(R.id.dp);
		progress=(ProgressBar) findViewById(R.id.progress);
		back=(ImageView) findViewById(R.id.back);
		add_address=(TextView) findViewById(R.id.add_address);
		province=(TextView) findViewById(R.id.province);
		city=(TextView) findViewById(R.id.city);
		town=(TextView) findViewById(R.id.town);
		select_province=(RelativeLayout) findViewById(R.id.select_province);
		select_city=(RelativeLayout) findViewById(R.id.select_city);
		select_town=(RelativeLayout) findViewById(R.id.select_town);
		// Inflated once with no parent; each of the three popups reuses this view.
		provinceView=View.inflate(context, R.layout.select_province_layout, null);
		detail_address=(EditText) findViewById(R.id.detail_address);
		accepter=(EditText) findViewById(R.id.accepter);
		mobile=(EditText) findViewById(R.id.mobile);
	}
	
	private void requestProvince(){
		// Posting defers creating the request until the current click handler has returned.
		new Handler().post(new Runnable() {
			public void run() {
				Request request=Request.requestProvince();
				new HttpThread(request, AddAddressActivity.this);
			}
		});
	}
	
	private void requestCity(final int province_id){

		new Handler().post(new Runnable() {
			public void run() {
				Request request=Request.requestCity(province_id);
				new HttpThread(request, AddAddressActivity.this);
			}
		});
	}
	
	private void requestTown(final int city_id){

		new Handler().post(new Runnable() {
			public void run() {
				Request request=Request.requestTown(city_id);
				new HttpThread(request, AddAddressActivity.this);
			}
		});
	}
	
	/**
	 * Unlike the three lookups, this builds and hands off the request at once, inside the click
	 * handler.
	 */
	private void requestAddAddress(int user_id,final int province_id,final int city_id,final int town_id,final String name,final String address,final String mobile){
		Request request=Request.requestAddAddress(user_id, province_id, city_id, town_id, name, address, mobile);
		new HttpThread(request, AddAddressActivity.this);

	}
	
	private void initListener(){
		
		add_address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String p=province.getText().toString().trim();
				String c=city.getText().toString().trim();
				String t=town.getText().toString().trim();
				String d=detail_address.getText().toString().trim();
				String a=accepter.getText().toString().trim();
				String m=mobile.getText().toString().trim();
				
				// Every field must be non-empty after trimming; the three picker labels are filled
				// only by the item listeners below, which also set the tags parsed next.
				if(p.equals("")||c.equals("")||t.equals("")||d.equals("")||a.equals("")||m.equals("")){
					Common.msgShow(context, "请完善提交信息!");
				}else{
					// Ids come from tags kept one row ahead: the city row holds the province id,
					// the town row holds the city id, and the town label holds the town id.
					int p_id=Integer.parseInt(select_city.getTag().toString());
					int c_id=Integer.parseInt(select_town.getTag().toString());
					int t_id=Integer.parseInt(town.getTag().toString());
					progress.setVisibility(View.VISIBLE);
					requestAddAddress(Common.user.getId(), p_id, c_id, t_id, a, d, m);
				}
			}
		});
		
		select_province.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Common.isNetworkConnected(context)){
					// Provinces are fetched only while the cached list is empty; after the first
					// load the popup opens straight from Common.provinceList. Cities and towns are
					// requested on every click.
					if(Common.provinceList.size()==0){
						pp.setVisibility(View.VISIBLE);
						requestProvince();
					}else{
						provinceHandle.sendEmptyMessage(0);
					}
				}else{
					provinceHandle.sendEmptyMessage(-1);
				}
			}
		});
		
		select_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(province.getText().toString().trim().equals("")){
					Common.msgShow(context, "请先选择省份!");
				}else{
					if(Common.isNetworkConnected(context)){
						cp.setVisibility(View.VISIBLE);
							// This row's tag is the province id stored by provinceItem; toString
							// then parseInt turns the boxed tag back into an int.
							int id=Integer.parseInt(v.getTag().toString());
							requestCity(id);
					}else{
						cityHandle.sendEmptyMessage(-1);
					}
				}
			}
		});
		
		select_town.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(city.getText().toString().trim().equals("")){
					Common.msgShow(context, "请先选择城市!");
				}else{
					if(Common.isNetworkConnected(context)){
						// This row's tag is the value stored by cityItem, used as the parent id of
						// the town lookup.
						int id=Integer.parseInt(v.getTag().toString());
						dp.setVisibility(View.VISIBLE);
						requestTown(id);
					}else{
						townHandle.sendEmptyMessage(-1);
					}
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
			}
		});
	}

	/**
	 * Replies with any other request id are ignored.
	 */
	public void doResponse(int reqID, String response) {
		if(reqID==Constant.REQUEST_PROVINCE){
			requestProvinceResponse(response);
		}else if(reqID==Constant.REQUEST_CITY){
			requestCityResponse(response);
		}else if(reqID==Constant.REQUEST_AREA){
			requestTownResponse(response);
		}else if(reqID==Constant.REQUEST_ADD_ADDRESS){
			requestAddAddressResponse(response);
		}
	}

	/**
	 * Every failure goes through cityHandle as what 2, whichever request failed, so that handler
	 * picks the spinner to hide by visibility.
	 */
	public void doError(String s) {
		Message msg=new Message();
		Bundle bundle=new Bundle();
		msg.what=2;
		bundle.putString("error", s);
		msg.setData(bundle);
		cityHandle.sendMessage(msg);
	}

	/**
	 * Parses the province response, as requestCityResponse and requestTownResponse do for theirs.
	 */
	private void requestProvinceResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// The cache is cleared only after errorid 0 is read, so a refusal keeps the
				// earlier provinces; a parse failure part-way leaves the entries read so far in
				// the list.
				Common.provinceList.clear();
				JSONArray provinceArray = json.getJSONArray("list");
				int size = provinceArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = provinceArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					Province province = new Province(id,name);
					Common.provinceList.add(province);
				}
				provinceHandle.sendEmptyMessage(0);
			} else {
				provinceHandle.sendEmptyMessage(1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestCityResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// Refilling Common.cityList replaces the cities of any earlier province, and
				// cityItem indexes this list by position.
				Common.cityList.clear();
				JSONArray cityArray = json.getJSONArray("list");
				int size = cityArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = cityArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					City city = new City(id, name);
					Common.cityList.add(city);
				}
				cityHandle.sendEmptyMessage(0);
			} else {
				cityHandle.sendEmptyMessage(1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestTownResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0) {
				// Refilling Common.areaList replaces earlier towns, and townItem indexes this list
				// by position.
				Common.areaList.clear();
				JSONArray townArray = json.getJSONArray("list");
				int size = townArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = townArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					Area area = new Area(id,name);
					Common.areaList.add(area);
				}
				townHandle.sendEmptyMessage(0);
			} else {
				townHandle.sendEmptyMessage(1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestAddAddressResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			// errorid is read with getInt before anything else, so a missing or non-numeric
			// errorid goes to the catch and shows the fixed failure text instead of a server
			// message.
			int errid = json.getInt("errorid");
			String info=Common.getString(json, "msg");
			Message msg=new Message();
			msg.obj=info;
			Common.debug("信息："+info);
			if (errid == 0) {
				msg.what=0;
				addHandle.sendMessage(msg);
			} else {
				msg.what=1;
				addHandle.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// obtainMessage(1, text) gives what 1 with the text as obj, the same shape as a server
			// refusal.
			addHandle.sendMessage(addHandle.obtainMessage(1, "网络请求失败!"));
		}
	}
	
	public void provincePop(View v){
		// The width is taken from the province row when the window is first built; later calls
		// reuse the window with that size.
		if (mPopupWindow == null) {

			mPopupWindow = new PopupWindow(provinceView,
					select_province.getWidth(), LayoutParams.WRAP_CONTENT);
		}
		// Adapter and item listener are set again on every call because the shared ListView may
		// last have been set up by cityPop or townPop.
		provinceAdapter=new ProvinceAdapter(context, Common.provinceList);
		ListView listview=(ListView) provinceView.findViewById(R.id.list_view);
		listview.setAdapter(provinceAdapter);
		listview.setOnItemClickListener(provinceItem);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// 设置弹窗背景色 透明
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(color);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// 显示List 目前设定为v的左上角下面
		mPopupWindow.showAsDropDown(v);
		mPopupWindow.update();

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				
			}
		});
	}
	
	public void cityPop(View v){
		// Built once with the city row's width at that moment.
		if (cityWindow == null) {

			cityWindow = new PopupWindow(provinceView,
					select_city.getWidth(), LayoutParams.WRAP_CONTENT);
		}
		// Points the shared ListView at the city list and cityItem, replacing whatever an earlier
		// popup set.
		cityAdapter=new CityAdapter(context, Common.cityList);
		ListView listview=(ListView) provinceView.findViewById(R.id.list_view);
		listview.setAdapter(cityAdapter);
		listview.setOnItemClickListener(cityItem);
		cityWindow.setOutsideTouchable(true);
		cityWindow.setFocusable(true);
		cityWindow.setTouchable(true);
		// 设置弹窗背景色 透明
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		cityWindow.setBackgroundDrawable(color);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// 显示List 目前设定为v的左上角下面
		cityWindow.showAsDropDown(v);
		cityWindow.update();

		cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				
			}
		});
	}
	
	public void townPop(View v){
		// Built once with the town row's width at that moment.
		if (townWindow == null) {

			townWindow = new PopupWindow(provinceView,
					select_town.getWidth(), LayoutParams.WRAP_CONTENT);
		}
		// Points the shared ListView at the town list and townItem, replacing whatever an earlier
		// popup set.
		townAdapter=new TownAdapter(context, Common.areaList);
		ListView listview=(ListView) provinceView.findViewById(R.id.list_view);
		listview.setAdapter(townAdapter);
		listview.setOnItemClickListener(townItem);
		townWindow.setOutsideTouchable(true);
		townWindow.setFocusable(true);
		townWindow.setTouchable(true);
		// 设置弹窗背景色 透明
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		townWindow.setBackgroundDrawable(color);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// 显示List 目前设定为v的左上角下面
		townWindow.showAsDropDown(v);
		townWindow.update();

		townWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				
			}
		});
	}
	
	AdapterView.OnItemClickListener provinceItem=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes Common.provinceList directly, which matches because the adapter was
			// built from that same list.
			mPopupWindow.dismiss();
			Province _province=Common.provinceList.get(position);
			province.setText(_province.getName());
			// A new province clears the city and town picked before, with their ids.
			select_city.setTag(_province.getId());
			city.setText("");
			town.setText("");
			// With the city and town labels now empty, the submit check stops before these null
			// tags could be parsed.
			select_town.setTag(null);
			town.setTag(null);
		}
	};
	
	AdapterView.OnItemClickListener cityItem=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			cityWindow.dismiss();
			City _city=Common.cityList.get(position);
			city.setText(_city.getName());
			// The city's getCid value is what the town lookup later receives through this tag.
			select_town.setTag(_city.getCid());
			town.setText("");
			// A new city voids the town chosen before, both label and id.
			town.setTag(null);
		}
	};
	
	AdapterView.OnItemClickListener townItem=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			townWindow.dismiss();
			Area _area=Common.areaList.get(position);
			town.setText(_area.getName());
			// This tag is the town id sent on submit; picking a town is the only step that fills
			// the town label.
			town.setTag(_area.getId());
		}
	};
}
