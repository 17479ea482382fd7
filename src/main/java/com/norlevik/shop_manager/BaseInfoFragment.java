/*
 * Loads one shop's base record from the server, shows it in an editable form, and posts the edited
 * record back. The user picks province, city, town, main trade and sub-trade from drop-down lists
 * that are fetched on demand. Each request runs on an HttpThread with the fragment as listener.
 * doResponse routes each reply by request id to a parser, which fills the shared info object or
 * one of Common's static lists and then sends a code to a matching Handler, with 0 meaning
 * success. The Handlers update the views, hide the spinners and open the popups. All five popups
 * share one inflated list view, so each time one opens it sets its own adapter and click listener
 * on that list.
 */
package com.norlevik.shop_manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlevik.adapter.CProductTypeAdapter;
import com.norlevik.adapter.CityAdapter;
import com.norlevik.adapter.HomeProductTypeAdapter;
import com.norlevik.adapter.ProvinceAdapter;
import com.norlevik.adapter.TownAdapter;
import com.norlevik.data.Area;
import com.norlevik.data.BaseInfo;
import com.norlevik.data.CProductType;
import com.norlevik.data.City;
import com.norlevik.data.ProductType;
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

public class BaseInfoFragment extends Fragment implements HttpListener{
	/**
	 * Application context taken in onCreate; it is used for inflating, toasts and network checks
	 * instead of the activity.
	 */
	Context context;
	View rootView;
	ProgressBar progressBar;
	/**
	 * The shop record shared by the loader, the five pickers and submit; it is created with the
	 * fragment and never reassigned here, so the null check in submit always passes.
	 */
	BaseInfo info=new BaseInfo();
	
	/**
	 * ScrollView whose single child is swapped: the loading content first, then mainView on
	 * success or the error layout from requestError.
	 */
	ScrollView headLine;
	/**
	 * Form inflated apart from rootView and attached to headLine only once the record loads, so
	 * its fields are filled before it is shown.
	 */
	LinearLayout mainView; 
	/**
	 * Spinner inside the form, shown while a save request is in flight.
	 */
	ProgressBar progress;
	EditText name;
	TextView province;
	TextView city;
	TextView town;
	EditText address;
	TextView fhangye;
	TextView changye;
	EditText operate;
	EditText introduce;
	TextView submit;
	ImageView province_search;
	ImageView city_search;
	ImageView town_search;
	ImageView fhangye_search;
	ImageView changye_search;
	
	/**
	 * Rows under which the matching popups drop down; each row's width at the first opening fixes
	 * that popup's width.
	 */
	LinearLayout select_province;
	LinearLayout select_city;
	LinearLayout select_town;
	LinearLayout select_fhangye;
	LinearLayout select_changye;
	
	ProgressBar provincebar;
	ProvinceAdapter provinceAdapter;
	/**
	 * One list layout used as the content of all five popups.
	 */
	View provinceView;
	PopupWindow provinceWindow;
	
	ProgressBar citybar;
	CityAdapter cityAdapter;
	PopupWindow cityWindow;
	
	ProgressBar townbar;
	TownAdapter townAdapter;
	PopupWindow townWindow;
	
	ProgressBar fhangyebar;
	HomeProductTypeAdapter typeAdapter;
	PopupWindow typePopu;
	
	ProgressBar changyebar;
	CProductTypeAdapter cTypeAdapter;
	PopupWindow cTypePopu;
	
	/**
	 * Set by newInstance and cleared in onDestroy.
	 */
	static BaseInfoFragment fragment;
	/**
	 * Shop id read by requestBaseInfo; being static, it is shared by every instance, so the last
	 * newInstance call decides which shop any instance loads.
	 */
	static int sid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context=getActivity().getApplicationContext();
		// Resizes the window when the keyboard opens, so the scroll view can still reach the lower
		// form fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_member_base_info, container, false);
		
		// Views must be found and listeners set before a request starts, because the Handlers
		// write to these fields when replies arrive.
		initLayout();
		initListener();
		
		// With no network, no request is made: code -1 goes to handle, which shows the text and
		// puts the error layout in place of the form.
		if(Common.isNetworkConnected(context)){
			Common.setProgressDialog(context, headLine);
			requestBaseInfo();
		}
		else{
			Message msg=new Message();
			msg.what=-1;
			Bundle bundle=new Bundle();
			bundle.putString("msg","网络连接故障！");
			msg.setData(bundle);
			handle.sendMessage(msg);
		}

		return rootView;
	}
	/**
	 * Returns a new fragment for each opening, so its views and popups are built afresh; the static
	 * sid records which shop is loaded.
	 */
	public static BaseInfoFragment newInstance(int id){
		fragment=new BaseInfoFragment();
		sid=id;
		return fragment;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static field would otherwise keep this fragment's views and their activity.
		fragment=null;
	}
	private void initLayout(){
		// The picker popups are built once around this list, so it is inflated once too.
		if(provinceView==null)
			provinceView=View.inflate(context, R.layout.select_province_layout, null);
		
		headLine=(ScrollView)rootView.findViewById(R.id.head_line);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar2);
		
		// mainView is inflated on every call, so a recreated view gets fresh form fields, while
		// provinceView above is kept.
		mainView=(LinearLayout)View.inflate(context, R.layout.member_base_info_layout, null);
		progress=(ProgressBar)mainView.findViewById(R.id.progress);
		name=(EditText)mainView.findViewById(R.id.name);
		province=(TextView)mainView.findViewById(R.id.province);
		city=(TextView)mainView.findViewById(R.id.city);
		town=(TextView)mainView.findViewById(R.id.town);
		fhangye=(TextView)mainView.findViewById(R.id.fhangye);
		changye=(TextView)mainView.findViewById(R.id.changye);
		operate=(EditText)mainView.findViewById(R.id.operate);
		introduce=(EditText)mainView.findViewById(R.id.introduce);
		address=(EditText)mainView.findViewById(R.id.address);
		submit=(TextView)mainView.findViewById(R.id.submit);
		province_search=(ImageView)mainView.findViewById(R.id.province_search);
		city_search=(ImageView)mainView.findViewById(R.id.city_search);
		town_search=(ImageView)mainView.findViewById(R.id.town_search);
		fhangye_search=(ImageView)mainView.findViewById(R.id.fhangye_search);
		changye_search=(ImageView)mainView.findViewById(R.id.changye_search);
		provincebar=(ProgressBar)mainView.findViewById(R.id.probar);
		citybar=(ProgressBar)mainView.findViewById(R.id.citybar);
		townbar=(ProgressBar)mainView.findViewById(R.id.townbar);
		fhangyebar=(ProgressBar)mainView.findViewById(R.id.fhangyebar);
		changyebar=(ProgressBar)mainView.findViewById(R.id.changyebar);
		
		select_province=(LinearLayout)mainView.findViewById(R.id.select_province);
		select_city=(LinearLayout)mainView.findViewById(R.id.select_city);
		select_town=(LinearLayout)mainView.findViewById(R.id.select_town);
		select_fhangye=(LinearLayout)mainView.findViewById(R.id.select_fhangye);
		select_changye=(LinearLayout)mainView.findViewById(R.id.select_changye);
		
	}
	private void initListener(){
		// Submit copies the four text fields into info after trimming them and sends the whole
		// record. The region and trade ids already in info, from the load or from a later pick, go
		// with it.
		submit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				if(null!=info){
					String shopname=name.getText().toString().trim();
					String _address=address.getText().toString().trim();
					String _operate=operate.getText().toString().trim();
					String _introduce=introduce.getText().toString().trim();
					
					info.setShopname(shopname);
					info.setAddress(_address);
					info.setFanwei(_operate);
					info.setDescription(_introduce);
					
					// editHandle hides this spinner on either server outcome; a reply that fails
					// to parse sends no message, so the spinner then stays visible.
					progress.setVisibility(View.VISIBLE);
					requestShopEdit(info);
          		}
			}
		});
		// Provinces are fetched once and kept in Common.provinceList; later taps open the popup
		// straight from that list. With no network the tap does nothing.
		province_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(Common.isNetworkConnected(context)){
					if(Common.provinceList.size()==0){
						province.setText("");
						provincebar.setVisibility(View.VISIBLE);
						requestProvinceList();
					}
					else
						provincePop(select_province);
				}
				
			}
		});
		// City lookup needs a non-blank province text and a non-zero province id in info, so a
		// loaded record with province_id 0 still gets the prompt. Cities are fetched on every tap
		// because they depend on the chosen province.
		city_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(province.getText().toString().trim().equals(""))
					Common.msgShow(context, "请先选择省份!");
				else if(Common.isNetworkConnected(context)){
					int id=info.getProvince_id();
					if(id==0)
						Common.msgShow(context, "请先选择省份！");
					else{
						citybar.setVisibility(View.VISIBLE);
						requestCity(id);
					}
				}
				else
					cityHandle.sendEmptyMessage(-1);
			}
		});
		// Town lookup uses the same two guards one level down: a city name and a non-zero city id,
		// with a fresh fetch on each tap.
		town_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(city.getText().toString().trim().equals(""))
					Common.msgShow(context, "请先选择城市!");
				else if(Common.isNetworkConnected(context)){
					int id=info.getCity_id();
					if(id==0)
						Common.msgShow(context, "请先选择城市！");
					else{
						townbar.setVisibility(View.VISIBLE);
						requestTown(id);
					}
				}
				else
					townHandle.sendEmptyMessage(-1);
			}
		});
		// Main trades need no earlier choice and are fetched on every tap, with no cache.
		fhangye_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Common.isNetworkConnected(context))
				{
					fhangyebar.setVisibility(View.VISIBLE);
					requestProductType();
				}
				else
					productTypeHandle.sendEmptyMessage(-1);
			}
		});
		// Sub-trades are listed for the main trade id held in info as hangye_parent_id, which
		// comes from the loaded record or from typeItem.
		changye_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fhangye.getText().toString().trim().equals(""))
					Common.msgShow(context, "请先选择主行业!");
				else if(Common.isNetworkConnected(context)){
					int pid=info.getHangye_parent_id();
					if(pid==0)
						Common.msgShow(context, "请先选择主行业!");
					else
					{
						changyebar.setVisibility(View.VISIBLE);
						requestCProductType(pid);
					}
				}
				else
					cTypeHandle.sendEmptyMessage(-1);
			}
		});
	}
	//从服务器请求数据
	private void requestBaseInfo(){
		// Each request method posts a Runnable to a Handler on the calling thread, and that
		// Runnable builds an HttpThread with this fragment as listener; the reply comes back
		// through doResponse or doError.
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestShopBaseInfo(sid);
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	private void requestProvinceList(){
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestHomeProvince();
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	private void requestCity(final int province_id){
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestCity(province_id);
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	private void requestTown(final int city_id){
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestTown(city_id);
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	private void requestProductType(){
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestHomeProductType();
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	private void requestCProductType(final int id){
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestCProductType(id);
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	/**
	 * The record goes to Request.requestShopEdit when the Runnable runs, after submit has written
	 * the trimmed text fields into it.
	 */
	private void requestShopEdit(final BaseInfo info){
		new Handler().post(new Runnable(){
			public void run(){
				Request request = Request.requestShopEdit(info);
				new HttpThread(request,BaseInfoFragment.this);
			}
		});
	}
	
	
	
	//服务器返回的信息
	private void requestBaseInfoResponse(String response){
		try{
			JSONObject jsonObject=new JSONObject(response);			
			// errorid is read as a string and compared with "0" here, while the other parsers read
			// it as an int.
			String errid=jsonObject.getString("errorid");
			String msg=jsonObject.getString("msg");

			// One Message carries the server msg for both outcomes; only its code differs.
			Message _msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg",msg);
			_msg.setData(bundle);
			
			if(errid.equals("0"))
			{
				// Numeric fields are read with getInt, which throws when a key is missing or not
				// numeric; the catch below then skips the send, so handle gets no message.
				info.setSid(jsonObject.getInt("sid"));
				info.setShopname(Common.getString(jsonObject, "shopname"));
				
				Common.debug( Common.getString(jsonObject, "shopname"));
				
				info.setProvince_id(jsonObject.getInt("province_id"));
				info.setCity_id(jsonObject.getInt("city_id"));
				info.setArea_id(jsonObject.getInt("area_id"));
				info.setHangye_id(jsonObject.getInt("hangye_id"));
				
				// The fanwei array is joined with no separator, so ["a","b"] becomes "ab"; that
				// joined text fills the operate field and is what submit sends back.
				JSONArray array=jsonObject.getJSONArray("fanwei");
				int length=array.length();
				String fanwei="";
				for(int i=0;i<length;i++)
					fanwei+=array.getString(i);
				info.setFanwei(fanwei);
				info.setAddress(Common.getString(jsonObject, "address"));
				
				Common.debug("详细地址=="+Common.getString(jsonObject, "address"));
				
				info.setDescription(Common.getString(jsonObject, "description"));
				info.setProvince_name(Common.getString(jsonObject, "province_name"));
				info.setCity_name(Common.getString(jsonObject, "city_name"));
				info.setArea_name(Common.getString(jsonObject, "area_name"));
				info.setHangye(Common.getString(jsonObject, "hangye"));
				info.setHangye_parent_id(jsonObject.getInt("hangye_parent_id"));
				info.setHangye_parent_name(Common.getString(jsonObject, "hangye_parent_name"));
				
				info.setLxr(Common.getString(jsonObject, "lxr"));
				info.setEmail(Common.getString(jsonObject, "email"));
				info.setMobile(Common.getString(jsonObject, "mobile"));
				info.setAdd_time(Common.getString(jsonObject, "add_time"));
				info.setHangye_parent_id(jsonObject.getInt("hangye_parent_id"));
				// Code 0 makes handle attach mainView and copy these fields into it.
				_msg.what=0;
				handle.sendMessage(_msg);
			}
			else
			{
				// A non-zero errorid goes to handle as -1, which shows the server message on the
				// error layout.
				_msg.what=-1;
				handle.sendMessage(_msg);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void requestProvinceResponse(String response){
		try{
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			if(errid==0){
				// The shared list is cleared only after a success code, so a failed reply keeps
				// the old entries; a parse error inside the loop leaves a partial list and sends
				// nothing.
				Common.provinceList.clear();
				JSONArray province_jsonArray = json.getJSONArray("list");
				int size = province_jsonArray.length();
				for(int i = 0; i < size; i++){
					JSONObject item = province_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");

					Province province=new Province(id,name);
					Common.provinceList.add(province);	
				}
				// 0 opens the province popup; 1 hides the spinner and shows the no-information
				// text.
				provinceHandle.sendEmptyMessage(0);
			}
			else
			{
				provinceHandle.sendEmptyMessage(1);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void requestCityResponse(String response){
		try{
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			if(errid==0){
				// Replaces the shared city list with the cities of the requested province;
				// cityItem reads it by position.
				Common.cityList.clear();
				JSONArray city_jsonArray = json.getJSONArray("list");
				int size = city_jsonArray.length();
				for(int i = 0; i < size; i++){
					JSONObject item = city_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");
						
					City city=new City(id,name);
					Common.cityList.add(city);	
				}
				cityHandle.sendEmptyMessage(0);
			}
			else
			{
				cityHandle.sendEmptyMessage(1);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void requestTownResponse(String response){
		try{
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			if(errid==0){
				// Towns go into Common.areaList, which townItem reads by position.
				Common.areaList.clear();
				JSONArray town_jsonArray = json.getJSONArray("list");
				int size = town_jsonArray.length();
				for(int i = 0; i < size; i++){
					JSONObject item = town_jsonArray.getJSONObject(i);
					int id = item.getInt("id");
					String name = Common.getString(item, "name");

					Area area=new Area(id,name);
					Common.areaList.add(area);	
				}
				townHandle.sendEmptyMessage(0);
			}
			else
			{
				townHandle.sendEmptyMessage(1);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void requestProductTypeResponse(String response){
		try{
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			Common.getString(json, "msg");
			if(errid==0){
				Common.productTypeList.clear();
				JSONArray product_jsonArray = json.getJSONArray("list");
				int size = product_jsonArray.length();
				for(int i = 0; i < size; i++){
					JSONObject item = product_jsonArray.getJSONObject(i);
					// Main trades are keyed by pid, the value that typeItem later stores as
					// hangye_parent_id.
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");

					ProductType type=new ProductType(pid,title);
					Common.productTypeList.add(type);	
				}
				productTypeHandle.sendEmptyMessage(0);
			}
			else
				productTypeHandle.sendEmptyMessage(1);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void requestCProductTypeResponse(String response){
		try{
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			// The server msg travels with both codes; cTypeHandle shows it for code 1, while the
			// other list handlers show a fixed text instead.
			String text=Common.getString(json, "msg");
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg",text);
			msg.setData(bundle);
			if(errid==0){
				Common.cTypeList.clear();
				JSONArray product_jsonArray = json.getJSONArray("list");
				int size = product_jsonArray.length();
				for(int i = 0; i < size; i++){
					JSONObject item = product_jsonArray.getJSONObject(i);
					int pid = item.getInt("pid");
					String title = Common.getString(item, "title");

					CProductType type=new CProductType(pid,title);
					Common.cTypeList.add(type);	
				}
				msg.what=0;
				cTypeHandle.sendMessage(msg);
			}
			else
			{
				msg.what=1;
				cTypeHandle.sendMessage(msg);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	private void requestEditResponse(String response){
		try{
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			// Both outcomes carry the server msg; editHandle shows it and hides the save spinner
			// either way, so 0 and -1 differ only in code.
			String text=Common.getString(json, "msg");
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", text);
			msg.setData(bundle);
			if(errid==0){
				msg.what=0;
				editHandle.sendMessage(msg);
			}
			else{
				msg.what=-1;
				editHandle.sendMessage(msg);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void doResponse(int reqID, String response) {
		// Routes each reply by the request id its Request was built with; an id not listed here is
		// ignored. The parsers touch no views; they post to the Handlers, which run on the looper
		// of the thread that built the fragment.
		if(reqID==Constant.REQUEST_SHOP_BASE_INFO){	//店铺基本信息
			requestBaseInfoResponse(response);
		}
		else if(reqID==Constant.REQUEST_HOME_PROVINCE){	//省数据列表
			requestProvinceResponse(response);
		}
		else if(reqID==Constant.REQUEST_CITY){	//市
			requestCityResponse(response);
		}
		else if(reqID==Constant.REQUEST_AREA){	//镇
			requestTownResponse(response);
		}
		else if(reqID==Constant.REQUEST_HOME_PRODUCT_TYPE){	//主营行业
			requestProductTypeResponse(response);
		}
		else if(reqID==Constant.REQUEST_CPRODUCT_TYPE){	//分营行业
			requestCProductTypeResponse(response);
		}
		else if(reqID==Constant.REQUEST_SHOP_EDIT){	//编辑店铺信息
			requestEditResponse(response);
		}
	}
	/**
	 * Any code other than 0 counts as no data; there is no offline case because province_search
	 * does nothing without a network.
	 */
	Handler provinceHandle=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0) {
				provincebar.setVisibility(View.GONE);
				provincePop(select_province);
			}
			else
			{	
				provincebar.setVisibility(View.GONE);
				Common.msgShow(context, "暂无信息!");
			}
		}
	};
	/**
	 * Code -1 comes from city_search when offline; it leaves citybar alone because the spinner was
	 * never shown on that path.
	 */
	Handler cityHandle=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				citybar.setVisibility(View.GONE);
				cityPop(select_city);
			}
			else if(msg.what==1){	
				citybar.setVisibility(View.GONE);
				Common.msgShow(context, "暂无信息!");
			}
			else if(msg.what==-1)
				Common.msgShow(context,"网络连接故障!");
		}
	};
	/**
	 * Same three codes as cityHandle, for the town list and townbar.
	 */
	Handler townHandle=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				townbar.setVisibility(View.GONE);
				townPop(select_town);
			}
			else if(msg.what==1){	
				townbar.setVisibility(View.GONE);
				Common.msgShow(context, "暂无信息!");
			}
			else if(msg.what==-1)
				Common.msgShow(context, "网络连接故障!");
		}
	};
	/**
	 * Shared by the initial load, the offline check in onCreateView and doError. Code -1 from any
	 * of them puts the error layout in place of the form, including an HTTP error on a later list
	 * or save request.
	 */
	Handler handle=new Handler(){
		public void handleMessage(Message msg){
			String _msg=msg.getData().getString("msg");

			if(msg.what==0){
				Common.msgShow(context, _msg);
				// A ScrollView takes only one child, so the loading content is removed before
				// mainView is added.
				headLine.removeAllViews();
				headLine.addView(mainView);
				// The form is filled from info after parsing; main trade shows the parent name and
				// sub-trade shows hangye.
				name.setText(info.getShopname());
				province.setText(info.getProvince_name());
				city.setText(info.getCity_name());
				town.setText(info.getArea_name());
				address.setText(info.getAddress());		//详细地址
				fhangye.setText(info.getHangye_parent_name());	//主行业
				changye.setText(info.getHangye());		//分行业
				operate.setText(info.getFanwei());
				introduce.setText(info.getDescription());
			}
			else if(msg.what==-1){
				Common.msgShow(context, _msg);
				requestError(_msg);
			}
		}
	};
	/**
	 * Code -1 comes only from fhangye_search when offline, before fhangyebar was made visible.
	 */
	Handler productTypeHandle=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0) {
				fhangyebar.setVisibility(View.GONE);
				productTypePop(select_fhangye);
			}
			else if(msg.what==1){	
				fhangyebar.setVisibility(View.GONE);
				Common.msgShow(context, "暂无信息!");
			}
			else if(msg.what==-1){
				Common.msgShow(context,"网络连接故障!");
			}
		}
	};
	/**
	 * The server msg is read for every code, but only code 1 displays it.
	 */
	Handler cTypeHandle=new Handler(){
		public void handleMessage(Message msg){
			String text=msg.getData().getString("msg");
			if(msg.what==0){
				changyebar.setVisibility(View.GONE);
				cProductTypePop(select_changye);
			}
			else if(msg.what==1){	
				changyebar.setVisibility(View.GONE);
				Common.msgShow(context, text);
			}
			else if(msg.what==-1)
				Common.msgShow(context,"网络连接故障!");
		}
	};
	/**
	 * Both branches do the same; success and failure differ only in the server text shown.
	 */
	Handler editHandle=new Handler(){
		public void handleMessage(Message msg){
			String text=msg.getData().getString("msg");
			if(msg.what==0) {
				Common.msgShow(context, text);
				progress.setVisibility(View.GONE);
			}
			else if(msg.what==-1)
			{	
				Common.msgShow(context, text);
				progress.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Puts the error layout in headLine's place, stretched by Common's full-size params, with msg
	 * in it; the form stays detached until the view is created again.
	 */
	private void requestError(String msg){
		headLine.removeAllViews();
		View layout= LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text=(TextView)layout.findViewById(R.id.error);
		text.setText(msg);
		LayoutParams params=Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}
	@Override
	public void doError(String msg) {
		// Called on the HTTP thread, so code -1 of handle shows the message on the UI thread.
		Message _msg=new Message();
		_msg.what=-1;
		Bundle bundle=new Bundle();
		bundle.putString("msg",msg);
		_msg.setData(bundle);
		handle.sendMessage(_msg);
	}

	/**
	 * Picking a province stores its id in info and clears the city and town with their ids, which
	 * forces a new city choice before towns can be listed.
	 */
	AdapterView.OnItemClickListener provinceListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long index) {
			provinceWindow.dismiss();
			// position indexes the shared list the adapter was built on, so that list must not
			// change while the popup is open.
			int id=Common.provinceList.get(position).getId();
			String name=Common.provinceList.get(position).getName();
			
			province.setText(name);
			info.setProvince_id(id);
			city.setText("");
			town.setText("");
			info.setCity_id(0);
			info.setArea_id(0);
		}
	};
	/**
	 * Picking a city stores its id and clears the town text and id.
	 */
	AdapterView.OnItemClickListener cityItem=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			cityWindow.dismiss();
			City _city=Common.cityList.get(position);
			city.setText(_city.getName());
			info.setCity_id(_city.getCid());
			town.setText("");
			info.setArea_id(0);
		}
	};
	/**
	 * The lowest region level: it stores the town id as area_id and has nothing below it to clear.
	 */
	AdapterView.OnItemClickListener townItem=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			townWindow.dismiss();
			Area _area=Common.areaList.get(position);
			town.setText(_area.getName());
			info.setArea_id(_area.getId());
		}
	};
	/**
	 * Picking a main trade stores it as the parent id and clears the sub-trade text and id, so the
	 * old sub-trade is neither shown nor sent against the new parent.
	 */
	AdapterView.OnItemClickListener typeItem=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long index) {
			typePopu.dismiss();
			int id=Common.productTypeList.get(position).getPid();
			info.setHangye_parent_id(id);
			String title=Common.productTypeList.get(position).getTitle();
			fhangye.setText(title);
			changye.setText("");
			info.setHangye_id(0);
		}
	};
	/**
	 * Stores the picked entry's id as hangye_id, read by position from Common.cTypeList as filled
	 * by the last sub-trade reply.
	 */
	AdapterView.OnItemClickListener cTypeItem=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long index) {
			cTypePopu.dismiss();
			int id=Common.cTypeList.get(position).getId();
			String title=Common.cTypeList.get(position).getTitle();
			info.setHangye_id(id);
			changye.setText(title);
		}
	};
	/**
	 * Builds the popup once, sized to the anchor's current width. On every call it puts a new
	 * adapter on the shared list and sets this picker's click listener, because the other four
	 * pickers reuse the same list view.
	 */
	public void provincePop(View v) {
        if (provinceWindow ==null)
        	provinceWindow = new PopupWindow(provinceView,v.getWidth(),LayoutParams.WRAP_CONTENT);
        provinceAdapter=new ProvinceAdapter(context, Common.provinceList);
        ListView listview=(ListView)provinceView.findViewById(R.id.list_view);
        listview.setAdapter(provinceAdapter);
        listview.setOnItemClickListener(provinceListener);
        // A focusable popup with a background drawable closes on a touch outside it or on the back
        // key.
        provinceWindow.setOutsideTouchable(true);
        provinceWindow.setFocusable(true);
        provinceWindow.setTouchable(true);
        ColorDrawable color=new ColorDrawable(Color.TRANSPARENT);
        provinceWindow.setBackgroundDrawable(color);
        int[] location = new int[2];  
        v.getLocationOnScreen(location); 
        // Shows the list directly under the anchor row; update applies the settings to the window
        // that is already showing.
        provinceWindow.showAsDropDown(v);
        provinceWindow.update();
        provinceWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
    }
	/**
	 * Same steps as provincePop for Common.cityList; the city window wraps the same list view as
	 * the other pickers.
	 */
	public void cityPop(View v) {
        if (cityWindow ==null)
        	cityWindow = new PopupWindow(provinceView,v.getWidth(),LayoutParams.WRAP_CONTENT);
        cityAdapter=new CityAdapter(context, Common.cityList);
        ListView listview=(ListView)provinceView.findViewById(R.id.list_view);
        listview.setAdapter(cityAdapter);
        listview.setOnItemClickListener(cityItem);
        cityWindow.setOutsideTouchable(true);
        cityWindow.setFocusable(true);
        cityWindow.setTouchable(true);
        ColorDrawable color=new ColorDrawable(Color.TRANSPARENT);
        cityWindow.setBackgroundDrawable(color);
        int[] location = new int[2];  
        v.getLocationOnScreen(location); 
        cityWindow.showAsDropDown(v);
        cityWindow.update();
        cityWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
    }
	/**
	 * Same steps for Common.areaList, with townItem as the click listener.
	 */
	public void townPop(View v) {
        if (townWindow ==null)
        	townWindow = new PopupWindow(provinceView,v.getWidth(),LayoutParams.WRAP_CONTENT);
        townAdapter=new TownAdapter(context, Common.areaList);
        ListView listview=(ListView)provinceView.findViewById(R.id.list_view);
        listview.setAdapter(townAdapter);
        listview.setOnItemClickListener(townItem);
        townWindow.setOutsideTouchable(true);
        townWindow.setFocusable(true);
        townWindow.setTouchable(true);
        ColorDrawable color=new ColorDrawable(Color.TRANSPARENT);
        townWindow.setBackgroundDrawable(color);
        int[] location = new int[2];  
        v.getLocationOnScreen(location); 
        townWindow.showAsDropDown(v);
        townWindow.update();
        townWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
    }
	/**
	 * Same steps for Common.productTypeList, with typeItem setting the main trade.
	 */
	public void productTypePop(View v) {
        if(typePopu ==null)
        	typePopu = new PopupWindow(provinceView,v.getWidth(),LayoutParams.WRAP_CONTENT);
        typeAdapter=new HomeProductTypeAdapter(context, Common.productTypeList);
        ListView listview=(ListView)provinceView.findViewById(R.id.list_view);
        listview.setAdapter(typeAdapter);
        listview.setOnItemClickListener(typeItem);
        typePopu.setOutsideTouchable(true);
        typePopu.setFocusable(true);
        typePopu.setTouchable(true);
        ColorDrawable color=new ColorDrawable(Color.TRANSPARENT);
        typePopu.setBackgroundDrawable(color);
        int[] location = new int[2];  
        v.getLocationOnScreen(location); 
        typePopu.showAsDropDown(v);
        typePopu.update();
        typePopu.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
    }
	/**
	 * Same steps for Common.cTypeList, with cTypeItem setting the sub-trade id.
	 */
	public void cProductTypePop(View v) {
        if (cTypePopu ==null)
        	cTypePopu = new PopupWindow(provinceView,v.getWidth(),LayoutParams.WRAP_CONTENT);
        cTypeAdapter=new CProductTypeAdapter(context, Common.cTypeList);
        ListView listview=(ListView)provinceView.findViewById(R.id.list_view);
        listview.setAdapter(cTypeAdapter);
        listview.setOnItemClickListener(cTypeItem);
        cTypePopu.setOutsideTouchable(true);
        cTypePopu.setFocusable(true);
        cTypePopu.setTouchable(true);
        ColorDrawable color=new ColorDrawable(Color.TRANSPARENT);
        cTypePopu.setBackgroundDrawable(color);
        int[] location = new int[2];  
        v.getLocationOnScreen(location); 
        cTypePopu.showAsDropDown(v);
        cTypePopu.update();
        cTypePopu.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
    }
}
