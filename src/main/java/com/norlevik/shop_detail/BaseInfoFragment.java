/*
 * Shows one shop's base information. On view creation it checks the network, puts a progress view
 * into headLine and posts a request for the shop id held in the static sid. The HTTP callbacks
 * parse the JSON into the BaseInfo object and send a message to handle. handle then replaces
 * headLine's content with either the filled info layout or an error view. Tapping the summary view
 * opens the introduce screen for the same sid.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.activity.ShopIntroduceFragment;
import com.norlevik.data.BaseInfo;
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
	 * The instance made by the latest newInstance, until it is destroyed.
	 */
	static BaseInfoFragment fragment=null;
	
	Context context;
	/**
	 * Static and overwritten by every newInstance call, so the request and the summary click read
	 * the id from the latest call.
	 */
	static int sid;
	View rootView;
	LinearLayout mainView;
	
	LinearLayout headLine;
	TextView summary,tel,email,contactor,address,name,area,industry,range,grade,start_time;
	
	/**
	 * Filled by requestBaseInfoResponse before message 0 is sent, so handle only reads fields that
	 * are already set; each value is stored with its Chinese label already in front.
	 */
	BaseInfo info=new BaseInfo();
	ProgressBar progressBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this.getActivity().getApplicationContext();
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_base_info, container, false);
        
        initLayout();
        initListener();
        
        if(Common.isNetworkConnected(context)){
	        Common.setProgressDialog(context, headLine);
	        // Posting delays the request until after the current UI step, once onCreateView has
	        // returned rootView with the progress view in place.
	        new Handler().post(new Runnable() {
				@Override
				public void run() {
					requestBaseInfo();
				}
			});
        }
        else {
        	// Offline, the error view takes the place of the progress view and no request is made.
        	requestError("暂无信息");
        }
        
        return rootView;
    }
	
	/**
     * Returns a new fragment for each opening, so no screen shares it with another; the static
     * sid records which shop is loaded.
     */
    public static BaseInfoFragment newInstance(int sid) {
    	fragment = new BaseInfoFragment();
    	
    	BaseInfoFragment.sid=sid;
        return fragment;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The static field would otherwise keep this fragment's views and their activity.
    	fragment=null;
    }
    
    private void initLayout() {
    	//summary是公司简介的入口
    	summary=(TextView)rootView.findViewById(R.id.summary);
		
		headLine=(LinearLayout)rootView.findViewById(R.id.head_line);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar2);
    	/*
    	 * 将公司的基本信息显示出来
    	 */
    	mainView=(LinearLayout)View.inflate(context, R.layout.base_info_layout, null);
    	
    	name=(TextView)mainView.findViewById(R.id.name);
    	area=(TextView)mainView.findViewById(R.id.area);
    	industry=(TextView)mainView.findViewById(R.id.industry);
    	range=(TextView)mainView.findViewById(R.id.range);
    	grade=(TextView)mainView.findViewById(R.id.grade);
    	address=(TextView)mainView.findViewById(R.id.address);
    	start_time=(TextView)mainView.findViewById(R.id.start_time);
    	contactor=(TextView)mainView.findViewById(R.id.contactor);
    	email=(TextView)mainView.findViewById(R.id.email);
    	tel=(TextView)mainView.findViewById(R.id.tel);
	}
	
	private void initListener() {
    	summary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same static sid is passed on under the key "sid", so the introduce screen
				// loads the shop this fragment shows.
				Intent it=new Intent(context, ShopIntroduceFragment.class);
				it.putExtra("sid", sid);
				startActivity(it);
				//设置动画效果
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    }
    
    private void requestBaseInfo() {
    	Request request=Request.requestShopBaseInfo(sid);
    	// HttpThread reports back through doResponse or doError on this fragment.
    	new HttpThread(request, this);
	}
    
    Handler handle=new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
		// Message 0 is sent only after a full parse with errorid "0"; every failure path sends -1.
		if(msg.what==0){
			// Clearing first removes the progress view, and the info layout then fills headLine
			// instead.
			headLine.removeAllViews();
			headLine.addView(mainView);
			
			name.setText(info.getShopname());
	    	area.setText(info.getArea_name());
	    	industry.setText(info.getHangye());
	    	range.setText(info.getFanwei());
	    	grade.setText(info.getGrade());
	    	address.setText(info.getAddress());
	    	start_time.setText(info.getAdd_time());
	    	contactor.setText(info.getLxr());
	    	email.setText(info.getEmail());
	    	tel.setText(info.getMobile());
	  	}
	  	
		else if(msg.what==-1){
			requestError("网络请求失败!");
		}
			
	  }
	};
	
    private void requestBaseInfoResponse(String response) {
    	try {
			JSONObject jsonObject=new JSONObject(response);
			
			// errorid is read as text and compared with "0" below.
			String errid=jsonObject.getString("errorid");
			// getString throws JSONException when "msg" is absent, so a response without it falls
			// into the catch, which shows the failure.
			jsonObject.getString("msg");
			
			if(errid.equals("0")){
				String shopname=jsonObject.getString("shopname");
				info.setShopname("公司名称："+shopname);
				
				String area_name=jsonObject.getString("area_name");
				info.setArea_name("所在地区："+area_name);
				
				String hangye=jsonObject.getString("hangye");
				info.setHangye("所属行业："+hangye);
				
				// Entries are joined with no separator, so ["a","b"] becomes "ab".
				JSONArray array=jsonObject.getJSONArray("fanwei");
				int length=array.length();
				String fanwei="";
				for (int i = 0; i < length; i++) {
					fanwei+=array.getString(i);
				}
				info.setFanwei("经营范围："+fanwei);
				
				// The grade is fixed text and is not read from the response.
				String grade="普通会员";
				info.setGrade("诚信等级："+grade);
				
				String address=jsonObject.getString("address");
				info.setAddress("公司地址："+address);
				
				String add_time=jsonObject.getString("add_time");
				info.setAdd_time("创建时间："+add_time);
				
				String lxr=jsonObject.getString("lxr");
				info.setLxr("联系人："+lxr);
				
				String email=jsonObject.getString("email");
				info.setEmail("电子邮箱："+email);
				
				String mobile=jsonObject.getString("mobile");
				info.setMobile("联系电话："+mobile);
				
				//公司简介暂用固定文本
				info.setDescription("公司简介");
				
				handle.sendEmptyMessage(0);
			}
			
			else {
				handle.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed body or any missing key lands here, so the error view replaces the
			// progress view instead of leaving it spinning.
			handle.sendEmptyMessage(-1);
		}
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Responses for other request ids are ignored.
		if(reqID==Constant.REQUEST_SHOP_BASE_INFO)
			requestBaseInfoResponse(response);
	}
	
	/**
	 * Used both offline and on failure; it clears headLine, including the progress view or info
	 * layout, and shows msg in a full-size without_info layout.
	 */
	private void requestError(String msg){
		headLine.removeAllViews();
		View layout=LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text=(TextView)layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params=Common.getLinearAllFullParams();
		headLine.addView(layout, params);
	}
	
	@Override
	public void doError(String response) {
		// Called on the HTTP thread, so the failure is shown through handle on the UI thread.
		handle.sendEmptyMessage(-1);
	}
}
