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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.activity.ProductDetailActivity;
import com.norlevik.adapter.ProductAdapter;
import com.norlevik.data.Product;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 1. 请求第一屏产品信息，如果成功，则显示
// 2. 在监听器中，如果到达列表底端，则发送一个消息(加载更多数据)到handle中，handle继续请求下一屏产品
public class AllProductFragment extends Fragment implements AbsListView.OnScrollListener, HttpListener{
	/**
	 * The instance made by the latest newInstance, until it is destroyed.
	 */
	private static AllProductFragment fragment=null;
	
	Context context;
	View rootView;
	ListView listView;
	ProgressBar progressBar;
	TextView loadText;
	LinearLayout headLine;
	View moreView;
	
	ArrayList<Product> productList=new ArrayList<Product>();
	ProductAdapter adapter;
	
	private boolean isLastRow;//判断是否到达ListView底部
	private final int ItemCountofLoad=10;//每次添加元素的数目
	private int page=1;
	int productCount;
	/**
	 * Size of productList after the last loadMoreData.
	 */
	int count;
	/**
	 * The type id that doRequest filtered by, so later pages keep the filter; null for the shop's
	 * own list.
	 */
	String typeId;
	/**
	 * True while a next page is requested, so a second stop at the bottom asks for no other page.
	 */
	boolean isLoading;
	
	static int sid;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this.getActivity().getApplicationContext();
    }
    
	/**
     * Returns a new fragment for each opening, so no screen shares it with another; the static
     * sid records which shop is loaded.
     */
    public static AllProductFragment newInstance(int id) {
    	fragment = new AllProductFragment();
    	
    	// Overwritten on every call, so requests read the latest shop id, including those already
    	// queued.
    	sid=id;
        return fragment;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The static field would otherwise keep this fragment's views and their activity.
    	fragment=null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_all_product, container, false);
        
        initLayout();
        
        if (Common.isNetworkConnected(context)){
	        Common.setProgressDialog(context, headLine);
	        //请求第一屏数据
	        page=1;
	        typeId=null;
	        isLoading=false;
	        requestProductList(sid);
        }
        else {
        	requestError("暂无信息");
        }
        
        return rootView;
    }

	private void requestProductList(final int sid) {
		// Posting defers the HttpThread creation to the message queue of the calling thread
		// instead of running it inside onCreateView or doRequest.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request=Request.requestProductByShopId(sid,page);
				new HttpThread(request, AllProductFragment.this);
			}
		});
	}
	
	public void doRequest(boolean isFirst, int type_id){
		// Restarts paging, so the next success message takes the page==1 branch and rebuilds the
		// adapter and footer.
		page=1;
		isLoading=false;
		
		Common.setProgressDialog(context, headLine);
		//移除加载更多视图
		listView.removeFooterView(moreView);
		
		if(Common.isNetworkConnected(context)){
			if(isFirst==true){
				typeId=null;
				requestProductList(sid);
			}
			
			else {
				typeId=String.valueOf(type_id);
				requestProductWithTypeId(typeId);
			}
		}
		
		else {
			// The -1 case shows a toast and puts the error view in place of the progress view
			// placed into headLine above.
			productListHandler.sendEmptyMessage(-1);
		}
	}
	
	private void requestProductWithTypeId(final String type_id) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request=Request.requestProductWithTypeId(type_id,page);
				new HttpThread(request, AllProductFragment.this);
			}
		});
	}
	
	@Override
	public void doResponse(int reqID, String response) {
		// Both request ids go to the same parser, so a type-filtered result and a shop result fill
		// the list the same way.
		if(reqID==Constant.REQUEST_PRODUCT_WITH_SHOP_ID)
			requestProductResponse(response);
		else if(reqID==Constant.REQUEST_PRODUCT_WITH_TYPE_ID)
			requestProductResponse(response);
	}

	private void requestProductResponse(String response) {
		try {
			JSONObject json=new JSONObject(response);
			int errid=json.getInt("errorid");
			
			if(errid==0){
				//设置ProductList的空间并添加元素
				Common.productList.clear();
				
				// Total count reported by the server.
				productCount=json.getInt("count");
				
				JSONArray product_jsonArray=json.getJSONArray("list");
				int size=product_jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject item=product_jsonArray.getJSONObject(i);
					int id=item.getInt("id");
					String title=Common.getString(item,"title");
					String logo=Common.getString(item,"logo");
					String price=Common.getString(item, "price");
					int sell=item.getInt("sell");
					
					Common.productList.add(new Product(id, title, logo, price, sell));
				}
				
				productListHandler.sendEmptyMessage(0);
			}
			
			else
				productListHandler.sendEmptyMessage(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {
		headLine=(LinearLayout)rootView.findViewById(R.id.head_line);
		moreView = View.inflate(context, R.layout.load, null);
        loadText=(TextView)moreView.findViewById(R.id.loadmore_text);
        progressBar=(ProgressBar)moreView.findViewById(R.id.progressBar2);
        listView=(ListView)rootView.findViewById(R.id.list_view);
	}
	
	/*
	 * 这个Handler的作用是更新界面
	 * 请求第一屏数据之后，更新界面
	 * 请求下一屏数据之后，更新界面
	 */
	private Handler productListHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1://网络连接异常
				Common.msgShow(context, "网络连接故障！");
				requestError("网络连接故障！");
				break;

			case 0://请求数据成功
				isLoading=false;
				// A zero total replaces the list with the empty-state view and shows no rows.
				if(productCount==0){
					requestError("暂无信息");
					break;
				}
				
				if(page==1){
					//将加载视图移除
					headLine.removeAllViews();
					headLine.addView(listView);
					
					//准备数据用于显示在ListView
					prepareData();
					
					adapter=new ProductAdapter(context,productList);
					listView.addFooterView(moreView);
					listView.setAdapter(adapter);
					//设置监听器：监听是否达到ListView的底部，以进行下一页的数据请求
	  				listView.setOnScrollListener(AllProductFragment.this);
	  				listView.setOnItemClickListener(itemListener);
	  				
	  				if(productCount==Common.productList.size()){
	  					progressBar.setVisibility(View.INVISIBLE);
	  					loadText.setText("所有的产品都在这里！");
	  				}
					break;
				}
				
				// Any page after the first is appended in full, not limited to ItemCountofLoad.
				loadMoreData();
				//通知更新调用getView()
				adapter.notifyDataSetChanged();
				
				// loadMoreData sets count to productList.size(), so this holds once every
				// product of the server's total is shown.
				if(count==productCount){
					progressBar.setVisibility(View.INVISIBLE);
					loadText.setText("所有产品都在这里！");
				}
					
				else {
					progressBar.setVisibility(View.VISIBLE);
					loadText.setText("数据加载中...");
				}
				break;

			case 1://加载下一页数据
				// The next page follows the list shown: the shop's, or the type doRequest filtered by.
				// While one page is on its way, a second stop at the bottom asks for nothing.
				if(isLoading)
					break;
				isLoading=true;
				page++;
				if(typeId==null)
					requestProductList(sid);
				else
					requestProductWithTypeId(typeId);
				break;
				
			case 2://加载产品数据失败
				String error=msg.getData().getString("error");
				requestError(error);
				break;
				
			case 3:
				requestError("网络请求失败!");
				break;
				
			default:
				break;
			}
		}
	};
	
	/*
	 * 点击列表中的产品item，跳转到详情页
	 */
	AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position counts list rows; the footer sits after the last product, so product rows
			// map straight to productList indexes, and a tap on the footer opens nothing.
			if(position>=productList.size())
				return;
			Product product=productList.get(position);
			Intent it=new Intent(context, ProductDetailActivity.class);
			it.putExtra("data", product);
			it.putExtra("isShow", 1);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
  	//准备数据用于显示在ListView
	private void prepareData() {
		int size;
		// Caps the first screen at ItemCountofLoad; e.g. 25 items from the server give 10 rows,
		// and 4 give 4.
		if(Common.productList.size()>=ItemCountofLoad)
			size=ItemCountofLoad;
		
		else
			size=Common.productList.size();
		
		// Cleared so that a repeated first-page load replaces the rows instead of adding to them.
		productList.clear();
		for (int i=0;i<size;i++) {
			Product product=Common.productList.get(i);
			productList.add(product);
		}
	}
	
    //添加更多元素，是在初始化时添加，继初始化之后只进行数据的加载
    private void loadMoreData() {
    	// This value is replaced at the end of the method, so only the final assignment is used
    	// afterwards.
    	count=adapter.getCount();
    	
    	int size=Common.productList.size();
		for (int i=0;i<size;i++) {
			Product product=Common.productList.get(i);
			productList.add(product);
		}
		
		count=productList.size();
    }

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
		// Called on the HTTP thread, so case 2 shows the text on the UI thread.
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("error", response);
		msg.setData(bundle);
		msg.what=2;
		productListHandler.sendMessage(msg);
	}

	/*
	 * 当滚动状态改变时调用
	 * 此方法中可以检测ListView是否已经滚动到底部
	 * view: 被监听的ListView
	 * scrollState: 当前的滚动状态：SCROLL_STATE_IDLE
      							    SCROLL_STATE_TOUCH_SCROLL
     								SCROLL_STATE_FLING
     								具体信息请参阅AbsListView.OnScrollListener类.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is fetched only once scrolling stops at the bottom, not
		// on every onScroll callback.
		if(isLastRow&&scrollState==SCROLL_STATE_IDLE){
			// Fewer rows than the server's total means more pages remain.
			if(productList.size()<productCount){
				moreView.setVisibility(View.VISIBLE);
				productListHandler.sendEmptyMessage(1);
			}
			
			else {
				progressBar.setVisibility(View.INVISIBLE);
				loadText.setText("所有产品都在这里！");
			}
			// Reset so that a single stop at the bottom sends at most one request; onScroll has to
			// report the bottom again first.
			isLastRow = false;
		}
	}

	/*
	 * 滚动时调用
	 * 当 OnScrollListener 附着于 ListView时, 第1个可见元素(first visible item)的序数0, 人一个序数是1, 以此类推
	 * view: 附着OnScrollListener的ListView
	 * firstVisibleItem：第1个可见元素(first visible item)在ListView中的位置
	 * visibleItemCount：该可视列表中有多少个元素（视元素大小而定）
	 * totalItemCount：该ListView中元素的总计数目
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so true means the footer row itself is visible; an
		// empty list never triggers.
		if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
			isLastRow = true;
		}
	}
}
