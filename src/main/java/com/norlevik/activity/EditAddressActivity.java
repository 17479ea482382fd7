/*
 * Lets the user edit a saved delivery address that arrives as the "address" extra, pre-filling the
 * form from it and fetching the address's numeric province, city and district ids from the server.
 * Tapping the province, city or town row requests that level's list. doResponse routes each reply
 * by request id to a parser that refills the matching shared list in Common and signals a Handler.
 * The Handler hides the spinner and shows a drop-down popup, and a pick there sets that level's
 * name and id and clears the lower levels. Submitting needs all six text fields filled and all
 * three ids non-zero, and a successful edit finishes the screen with result code 1.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.norlevik.data.Address;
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

//编辑收货地址
public class EditAddressActivity extends Activity implements HttpListener
{
	Context context;
	ImageView back;
	TextView add_address;
	/**
	 * The record being edited; its id is used both for the detail request in onCreate and for the
	 * edit request on submit.
	 */
	Address address;
	
	TextView province;
	TextView city;
	TextView town;
	RelativeLayout select_province;
	RelativeLayout select_city;
	RelativeLayout select_town;
	
	EditText detail_address;
	EditText accepter;
	EditText mobile;
	
	ProvinceAdapter provinceAdapter;
	CityAdapter cityAdapter;
	TownAdapter townAdapter;
	
	/**
	 * A single inflated list layout; all three popups wrap this same view and swap its adapter and
	 * click listener each time one is shown.
	 */
	View provinceView;
	PopupWindow mPopupWindow;
	PopupWindow cityWindow;
	PopupWindow townWindow;
	ListView listview;
	
	/**
	 * Server ids of the chosen region levels; 0 means not yet known. They are filled by the
	 * address-detail reply or by picks in the popups, and submit is refused while any is 0.
	 */
	int province_id;
	int city_id;
	int town_id;
	
	//广告
	private RelativeLayout advRelativeLayout;
	
	
	/**
	 * pp, cp and dp are the spinners beside the province, city and town rows; progress covers the
	 * submit request.
	 */
	ProgressBar pp,cp,dp,progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_address);
		context = this;
		// The form fields are filled from this extra in initLayout, so it must be set before that
		// call.
		address = (Address) getIntent().getSerializableExtra("address");
		
		initLayout();
		// The text fields already come from the extra; this request is needed only to learn the
		// three numeric ids that the edit request requires.
		if(address != null){
			requestAddressInfo(address.getId());
		}
		
		initListener();
		
		//广告
		advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
		// The banner is loaded only when a network is connected; otherwise a toast asks the user
		// to turn networking on.
		if (Common.isNetworkConnected(context))
		{
			Common.addad(EditAddressActivity.this, advRelativeLayout);
		}
		else
		{
			Common.msgShow(context, "请打开网络！");
		}
	}
	
	private void initLayout(){
		pp = (ProgressBar) findViewById(R.id.pp);
		cp = (ProgressBar) findViewById(R.id.cp);
		dp = (ProgressBar) findViewById(R.id.dp);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		back = (ImageView) findViewById(R.id.back);
		add_address = (TextView) findViewById(R.id.add_address);
		// The shared add-address layout is reused here, so the submit button is relabelled for
		// editing.
		add_address.setText("提交修改");
		
		province = (TextView) findViewById(R.id.province);
		province.setText(address.getProvince());
		
		city = (TextView) findViewById(R.id.city);
		city.setText(address.getCity());
		
		town = (TextView) findViewById(R.id.town);
		town.setText(address.getTown());
		
		select_province = (RelativeLayout) findViewById(R.id.select_province);
		select_city = (RelativeLayout) findViewById(R.id.select_city);
		select_town = (RelativeLayout) findViewById(R.id.select_town);
		
		// Inflated with no parent, so it only appears on screen once a PopupWindow shows it.
		provinceView = View.inflate(context, R.layout.select_province_layout, null);
		
		detail_address = (EditText) findViewById(R.id.detail_address);
		detail_address.setText(address.getDetailAddress());
		
		accepter = (EditText) findViewById(R.id.accepter);
		accepter.setText(address.getName());
		
		mobile = (EditText) findViewById(R.id.mobile);
		mobile.setText(address.getMobile());
	}
	
	//请求省份
	private void requestProvince(){
		// The Handler is bound to the calling main thread, so the request is started from a task
		// posted to its queue instead of directly.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestProvince();
				new HttpThread(request, EditAddressActivity.this);
			}
		});
	}
	
	//请求市
	private void requestCity(int province_id){
		Request request = Request.requestCity(province_id);
		new HttpThread(request, this);
	}
	
	//请求县
	private void requestTown(int city_id){
		Request request = Request.requestTown(city_id);
		new HttpThread(request, this);
	}
	
	/**
	 * Its reply is parsed by addressInfoResponse, which only stores ids and shows nothing.
	 */
	private void requestAddressInfo(int address_id){
		Request request = Request.requestAddressInfo(address_id);
		new HttpThread(request, this);
	}
	
	//请求编辑收货地址
	private void requestEditAddress(int user_id,int address_id,int province_id,int city_id,int town_id,String name,String address,String mobile){
		Request request = Request.requestEditAddress(user_id, address_id, province_id, city_id, town_id, name, address, mobile);
		new HttpThread(request, this);
	}
	
	private void initListener(){
		add_address.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//获取省
				String p=province.getText().toString().trim();
				//获取市
				String c=city.getText().toString().trim();
				//获取县
				String t=town.getText().toString().trim();
				//获取详细地址
				String d=detail_address.getText().toString().trim();
				//获取收货人
				String a=accepter.getText().toString().trim();
				//获取手机号
				String m=mobile.getText().toString().trim();
				
				// All six trimmed fields must be non-empty; any blank one stops the submit with a
				// toast asking for complete information.
				if(p.equals("") || c.equals("") || t.equals("") || d.equals("") || a.equals("") || m.equals("") ){
					Common.msgShow(context, "请完善提交信息!");
				}else{
					// A zero id means the detail reply never arrived or a level was cleared by a
					// higher pick without being chosen again, so the user is told to reopen the
					// editor.
					if (province_id != 0 && city_id != 0 && town_id != 0){
						progress.setVisibility(View.VISIBLE);
						requestEditAddress(Common.user.getId(),address.getId(), province_id, city_id, town_id, a, d, m);
					}else{
						Common.msgShow(context, "地址详情信息错误，请退出重新进入編輯！");
					}
				}
			}
		});
		
		select_province.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Common.isNetworkConnected(context)){
					// Provinces are cached in Common.provinceList across screens, so they are
					// fetched only while that list is empty; otherwise the popup opens straight
					// away.
					if(Common.provinceList.size() == 0){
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
		
		select_city.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(province.getText().toString().trim().equals("")){
					Common.msgShow(context, "请先选择省份!");
				}else{
					// Unlike provinces, cities are fetched on every tap, because the list depends
					// on the current province_id.
					if(Common.isNetworkConnected(context)){
						cp.setVisibility(View.VISIBLE);
						requestCity(province_id);
					}else{
						cityHandle.sendEmptyMessage(-1);
					}
				}
			}
		});
		
		select_town.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(city.getText().toString().trim().equals("")){
					Common.msgShow(context, "请先选择城市!");
				}else{
					// Towns are likewise fetched on every tap with the current city_id.
					if(Common.isNetworkConnected(context)){
						dp.setVisibility(View.VISIBLE);
						requestTown(city_id);
					}else{
						townHandle.sendEmptyMessage(-1);
					}
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.new_push_left_in,
				R.anim.new_push_left_out);
			}
		});
		
	}

	/**
	 * Dispatches each reply by its request id to the matching parser; an id matching none of the
	 * five constants is ignored.
	 */
	@Override
	public void doResponse(int reqID, String response)
	{
		if (reqID == Constant.REQUEST_PROVINCE)
		{
			requestProvinceResponse(response);
		}else if (reqID == Constant.REQUEST_CITY) {
			requestCityResponse(response);
		}else if (reqID == Constant.REQUEST_AREA) {
			requestTownResponse(response);
		}else if(reqID == Constant.REQUEST_EDIT_ADDRESS){
			requestEditAddressResponse(response);
		}else if(reqID == Constant.REQUEST_ADDRESS_INFO){
			addressInfoResponse(response);
		}
	}

	/**
	 * All request failures go through provinceHandle with what = -2, carrying the text under the
	 * "error" key of the message's data bundle.
	 */
	@Override
	public void doError(String s)
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", s);
		msg.setData(bundle);
		msg.what = -2;
		provinceHandle.sendMessage(msg);
	}
	
	//请求省份接口
	private void requestProvinceResponse(String response){
		// On errorid 0 the cached list is cleared and rebuilt in reply order, then what = 0 opens
		// the popup; any other errorid sends what = 1. A JSONException is only logged and sends no
		// message.
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0)
			{
				Common.provinceList.clear();
				JSONArray provinceArray = json.getJSONArray("list");
				int size = provinceArray.length();
				int i = 0;
				while (i < size)
				{
					JSONObject item = provinceArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					Province province = new Province(id, name);
					Common.provinceList.add(province);
					i++;
				}
				provinceHandle.sendEmptyMessage(0);
			}else{
				provinceHandle.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//请求市接口
	private void requestCityResponse(String response){
		// Same flow as the province parser, rebuilding Common.cityList and signalling cityHandle.
		try
		{
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0)
			{
				Common.cityList.clear();
				JSONArray cityArray = json.getJSONArray("list");
				int size = cityArray.length();
				int i = 0;
				while (i < size)
				{
					JSONObject item = cityArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					City city = new City(id, name);
					Common.cityList.add(city);
					i++;
				}
				cityHandle.sendEmptyMessage(0);
			}else{
				cityHandle.sendEmptyMessage(1);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
		
	//请求县接口
	private void requestTownResponse(String response){
		// Same flow again for Common.areaList, signalling townHandle.
		try
		{
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0)
			{
				Common.areaList.clear();
				JSONArray townArray = json.getJSONArray("list");
				int size = townArray.length();
				int i = 0;
				while (i < size)
				{
					JSONObject item = townArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
					Area area = new Area(id, name);
					Common.areaList.add(area);
					i++;
				}
				townHandle.sendEmptyMessage(0);
			}else{
				townHandle.sendEmptyMessage(1);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//请求地址详情
	private void addressInfoResponse(String response){
		try
		{
			// Only the ids are taken from the reply; the server's district_id becomes town_id. On
			// a non-zero errorid all three stay 0, which later blocks submit.
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if (errid == 0)
			{
				province_id = json.getInt("province_id");
				city_id = json.getInt("city_id");
				town_id = json.getInt("district_id");
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//请求编辑收货地址接口
	private void requestEditAddressResponse(String response){
		try
		{
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			// "msg" may be missing; a reply that does not parse fails the edit like a network error.
			String info = Common.getString(json, "msg");
			Message msg = new Message();
			msg.obj = info;
			if(errid == 0){
				msg.what = 0;
				editHandle.sendMessage(msg);
			}else{
				msg.what = 1;
				editHandle.sendMessage(msg);
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
			editHandle.sendMessage(editHandle.obtainMessage(1, "网络请求失败!"));
		}
	}
		
	//弹出框ProvinceHandler
	Handler provinceHandle = new Handler(){
		// Codes: 0 shows the popup, 1 means an empty or failed reply, -1 means no network, -2
		// carries a request error from doError.
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				pp.setVisibility(View.INVISIBLE);
				provincePop(select_province);
			}else if(msg.what == 1){
				pp.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "暂无信息!");
			}else if(msg.what == -1){
				Common.msgShow(context, "网络连接故障!");
			}else if(msg.what == -2){
				// Only the first visible spinner, checked in the order pp, dp, cp, progress, is
				// hidden. For example, if both cp and progress are visible, cp is hidden and
				// progress stays on screen.
				if (pp.getVisibility() == View.VISIBLE)
				{
					pp.setVisibility(View.INVISIBLE);
				}else if (dp.getVisibility() == View.VISIBLE)
				{
					dp.setVisibility(View.INVISIBLE);
				}else if (cp.getVisibility() == View.VISIBLE)
				{
					cp.setVisibility(View.INVISIBLE);
				}else if (progress.getVisibility() == View.VISIBLE)
				{
					progress.setVisibility(View.INVISIBLE);
				}
				String info = msg.getData().getString("error");
				Common.msgShow(context, info);
			}
		};
	};
	
	//弹出框CityHandler
	Handler cityHandle = new Handler(){
		// Uses the same 0 / 1 / -1 codes as provinceHandle, for the city row.
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				cp.setVisibility(View.INVISIBLE);
				cityPop(select_city);
			}else if(msg.what == 1){
				cp.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "暂无信息!");
			}else if(msg.what == -1){
				Common.msgShow(context, "网络连接故障!");
			}
		};
	};
	
	//弹出框TownHandler
	Handler townHandle = new Handler(){
		// Uses the same 0 / 1 / -1 codes, for the town row.
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				dp.setVisibility(View.INVISIBLE);
				townPop(select_town);
			}else if(msg.what == 1){
				dp.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "暂无信息!");
			}else if(msg.what == -1){
				Common.msgShow(context, "网络连接故障!");
			}
		};
	};
	
	//修改收货地址handler
	Handler editHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// msg.obj holds the server's "msg" text, or the fixed network-failure text sent when
			// the reply does not parse.
			String info = String.valueOf(msg.obj);
			if(msg.what == 0){
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, "修改成功!");
				// Result code 1 tells the launching screen that the address was changed.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
			}else{
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, info);
			}
		};
	};
	
	//请求地址详情handler
	Handler addressInfoHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				
			}else{
				
			}
		};
	};
	
	//省份item
	AdapterView.OnItemClickListener provinceItem = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			mPopupWindow.dismiss();
			Province _province = Common.provinceList.get(position);
			province.setText(_province.getName());
			// Clearing the city and town text and ids makes the user reselect them. The town row
			// refuses to open while the city text is empty.
			province_id = _province.getId();
			city.setText("");
			town.setText("");
			city_id = 0;
			town_id = 0;
		}
	};
	
	//城市item
	AdapterView.OnItemClickListener cityItem = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Dismissing first lets the shared provinceView be reused by the next popup.
			cityWindow.dismiss();
			City _city = Common.cityList.get(position);
			city.setText(_city.getName());
			// The city's id comes from getCid rather than getId, and it is then passed to
			// requestTown.
			city_id = _city.getCid();
			town.setText("");
			town_id = 0;
		}
	};
	
	//县item
	AdapterView.OnItemClickListener townItem = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// As the lowest level, a town pick clears nothing else.
			townWindow.dismiss();
			Area _area = Common.areaList.get(position);
			town.setText(_area.getName());
			town_id = _area.getId();
		}
	};
	
	 public void provincePop(View v){
		// The popup is created once, with the province row's width at that moment; later calls
		// reuse it with the same size.
		if (mPopupWindow == null){
			mPopupWindow = new PopupWindow(provinceView,select_province.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT); 
		}
		// A fresh adapter over the shared list is built on every show, so a newly fetched list is
		// picked up.
		provinceAdapter = new ProvinceAdapter(context, Common.provinceList);
        // This local shadows the listview field; it is the ListView inside the shared
        // provinceView.
        ListView listview = (ListView)provinceView.findViewById(R.id.list_view);
       	listview.setAdapter(provinceAdapter);
       	listview.setOnItemClickListener(provinceItem);
       	// Together with the transparent background drawable set below, outside touches dismiss the
       	// popup.
       	mPopupWindow.setOutsideTouchable(true);
       	mPopupWindow.setFocusable(true);
       	mPopupWindow.setTouchable(true);
       	ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
       	mPopupWindow.setBackgroundDrawable(color);
		int location[] = new int[2];
		v.getLocationOnScreen(location);
       	// Anchored just below the tapped row, which is passed in as v.
       	mPopupWindow.showAsDropDown(v);
       	mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
            @Override 
            public void onDismiss() {
            	//消失
            } 
        });
    }
	 
	 public void cityPop(View v){
		 if (cityWindow == null){
			 // Wraps the same provinceView as the province popup and is sized from the city row's
			 // width at first creation.
			 cityWindow = new PopupWindow(provinceView,select_city.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT); 
		 }
		 cityAdapter = new CityAdapter(context, Common.cityList);
		 ListView listview = (ListView)provinceView.findViewById(R.id.list_view);
		 listview.setAdapter(cityAdapter);
		 listview.setOnItemClickListener(cityItem);
		 cityWindow.setOutsideTouchable(true);
		 cityWindow.setFocusable(true);
		 cityWindow.setTouchable(true);
		 ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		 cityWindow.setBackgroundDrawable(color);
		 int location[] = new int[2];
		 v.getLocationOnScreen(location);
		 cityWindow.showAsDropDown(v);
		 cityWindow.update();
		 cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
			 @Override 
	         public void onDismiss() {
	            	//消失
	         } 
	     });
	 }
	 
	 public void townPop(View v){
		 if (townWindow == null){
			 // Also wraps provinceView and is sized from the town row's width.
			 townWindow = new PopupWindow(provinceView,select_town.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT); 
		 }
		 townAdapter = new TownAdapter(context, Common.areaList);
		 ListView listview = (ListView)provinceView.findViewById(R.id.list_view);
		 listview.setAdapter(townAdapter);
		 listview.setOnItemClickListener(townItem);
		 townWindow.setOutsideTouchable(true);
		 townWindow.setFocusable(true);
		 townWindow.setTouchable(true);
		 ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		 townWindow.setBackgroundDrawable(color);
		 int location[] = new int[2];
		 v.getLocationOnScreen(location);
		 townWindow.showAsDropDown(v);
		 townWindow.update();
		 townWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
			 @Override 
	         public void onDismiss() {
	            	//消失
	         } 
	     });
	}

	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	// Back finishes with the same slide animation as the back icon; super.onKeyDown still runs
	  	// afterwards for every key.
	  	if (keyCode == KeyEvent.KEYCODE_BACK) {
	  		finish();
	  		overridePendingTransition(R.anim.new_push_left_in,R.anim.new_push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
