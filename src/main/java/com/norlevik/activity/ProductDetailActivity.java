/*
 * Shows one product: the Product passed in the intent is used to request its detail on a
 * background HttpThread, and replies come back through doResponse, routed by request id. A
 * successful JSON reply builds a Data record, and a handler message then fills the name, price,
 * shop and address views and starts the image gallery. Buy-now wraps the product and the entered
 * count in an Order and opens the address screen. Add-to-cart merges into the shared
 * Common.orderList. A worker thread rotates the gallery every three seconds through obj_Handle,
 * pauses while it is touched, resumes two seconds after release, and stops once onDestroy sets
 * destroyed.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlevik.adapter.ProductDetailImgAdapter;
import com.norlevik.application.MyApplication;
import com.norlevik.data.Data;
import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;
import com.norlevik.view.GalleryView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品介绍
 *
 */
public class ProductDetailActivity extends Activity implements HttpListener{
	ImageView back;
	ScrollView headLine;
	LinearLayout layout_content;
	Context context;
	Fragment product_img;
	String[] array;
	TextView detail,buy_now,add_car,product_collect,product_share,product_name,product_price,shop_name,main_address,tel,enter_shop;
	EditText num;
	LinearLayout.LayoutParams params;
	/**
	 * While this is null, the dot-update handler does nothing.
	 */
	ImageView[] imgView; //图片切换的小圆点
	int count_drawble;   //图片总数
	/**
	 * Both the rotation thread and the dot handler write this, so a manual swipe also sets where
	 * rotation continues.
	 */
	private int cur_index; //当前图片的序号
	/**
	 * Cleared by touch down or move, and set again by the rotation thread once two seconds have
	 * passed since release.
	 */
	private  boolean isalive=true; //gallery 图片组件子线程的运行状态
	private volatile boolean destroyed=false; //界面已销毁，gallery 子线程随之结束
	GalleryView gallery;    //图片展示组件
	/**
	 * Holds the low 32 bits of currentTimeMillis. Subtracting two such ints still gives the true
	 * gap for gaps under about 24 days.
	 */
	private  int lastTime;  //上次访问GALLERY组件时间
	private  int nowTime;   //当前访问GALLERY组件时间
	private RelativeLayout advRelativeLayout;

	/**
	 * True only after ACTION_UP, so rotation cannot resume while a finger is still down.
	 */
	private boolean isUpLive=false;   //默认GLLERY组件的刷新状态
	
	ArrayList<Product> productList = new ArrayList<Product>();
	Product product;
	/**
	 * Stays null until a reply with errorid 0 is parsed; the buy and cart clicks do nothing while
	 * it is null.
	 */
	Data data;
	/**
	 * A value of 1 hides the enter-shop button.
	 */
	int isShow = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_product_detail);
		MyApplication.getInstance().addActivity(this);
		context = this;
		// 接收数据
		product = (Product) getIntent().getSerializableExtra("data");
		isShow = getIntent().getIntExtra("isShow", 0);
		
		initLayout();
		initListener();
		if(Common.isNetworkConnected(context)){
			Common.setProgressDialog(context,headLine);
			requestProductDetail(product.getId());
		}else{
			requestError("暂无信息");
		}
		advRelativeLayout=(RelativeLayout) findViewById(R.id.topadvcontent);
		if(Common.isNetworkConnected(context)){
			Common.addad(this,advRelativeLayout);
		}else{
			Common.msgShow(context, "请打开网络！");
		}
	}

	private void initLayout() {
		detail = (TextView) findViewById(R.id.detail);
		back = (ImageView) findViewById(R.id.back);
		headLine = (ScrollView) findViewById(R.id.head_line);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		buy_now = (TextView) findViewById(R.id.buy_now);
		add_car = (TextView) findViewById(R.id.add_car);
		product_collect = (TextView) findViewById(R.id.product_collect);
		product_share = (TextView) findViewById(R.id.product_share);
		product_name = (TextView) findViewById(R.id.product_name);
		product_price = (TextView) findViewById(R.id.product_price);
		shop_name = (TextView) findViewById(R.id.shop_name);
		main_address = (TextView) findViewById(R.id.main_address);
		tel = (TextView) findViewById(R.id.tel);
		enter_shop = (TextView) findViewById(R.id.enter_shop);
		
		if(isShow == 1){
			enter_shop.setVisibility(View.GONE);
		}else{
			enter_shop.setVisibility(View.VISIBLE);
		}
		
		num = (EditText) findViewById(R.id.num);
		gallery=(GalleryView)findViewById(R.id.view_pager);
	}
	
	
	/**
	 * Toasts the message text from the collect reply. Because it is created on the main thread, it
	 * runs there whatever thread sends to it.
	 */
	Handler collectHandler = new Handler(){
		public void handleMessage(Message msg) {
			Common.msgShow(context, String.valueOf(msg.obj));
		}
	};
	

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductDetailActivity.this.finish();
				ProductDetailActivity.this.overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});

		tel.setOnClickListener(new View.OnClickListener() {// //打电话
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + data.getMobile()));
						startActivity(intent);
					}
				});
		product_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = "分享内容。。。";
				Common.showToPlatform(ProductDetailActivity.this,content);
			}
		});
		
		product_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null Common.user means no one is logged in.
				if(Common.user == null){
					Common.msgShow(context, "您当前尚未登录！");
				}else{
					requestCollectProduct(product.getId());
				}
			}
		});
		
		enter_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,ShopDetailActivity.class);
				if(data != null){
					it.putExtra("sid", data.getSid());
				}
				startActivity(it);
				ProductDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		buy_now.setOnClickListener(new View.OnClickListener() {// //立即购买
					@Override
					public void onClick(View v) {
						String count = num.getText().toString().trim();
						// Only an exact "0" or an empty field is rejected; for example "00"
						// passes.
						if(count.equals("0") || count.equals("")){
							Common.msgShow(context, "数量不能为0！");
						}else{
							if(Common.user == null){
								Common.msgShow(context, "您当前尚未登录，不能购买！");
							}else if(data != null){ //店铺信息随详情而来
								ArrayList<Product> productList = new ArrayList<Product>();
								// Sets the count and flag on the same Product object this screen
								// holds, and that object is then placed in the order.
								product.setNum(count);
								product.setFlag(0);
								productList.add(product);
								Order order = new Order(data.getSid(), data.getShopname(), productList);
								// Direct purchases carry isAdd 0, while orders made through the
								// cart carry 1.
								order.setIsAdd(0);
								order.setUser_id(Common.user.getId());
								Intent it = new Intent(context,ShoppingAddressActivity.class);
								it.putExtra("order", order);
								startActivity(it);
								ProductDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				});

		add_car.setOnClickListener(new View.OnClickListener() {// //添加到购物车
					@Override
					public void onClick(View v) {
						String count = num.getText().toString().trim();
						if(count.equals("0") || count.equals("")){
							Common.msgShow(context, "数量不能为0！");
						}else{
							if(Common.user == null){
								Common.msgShow(context, "您当前尚未登录，不能加入购物车！");
							}else if(data != null){ //店铺信息随详情而来
								addToCart(count);
								Common.msgShow(context, "加入购物车成功！");
							}
						}
					}
				});
		
		detail.setOnClickListener(new View.OnClickListener() {// //产品属性
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,ProductPropertyActivity.class);
						it.putExtra("data", data);
						it.putExtra("product", product);
						startActivity(it);
						ProductDetailActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
	}

	/**
	 * Finds the cart order for this shop and either adds count to a matching product or appends
	 * the product. isexistShop ends as -1 for an empty cart, 0 when no order matches the shop, and
	 * 1 on a match. For example, if shop 5 holds product 9 with num "2", adding "3" sets it to
	 * "5".
	 */
	private void addToCart(String count){
		int size = Common.orderList.size();
		Order order;
		ArrayList<Product> _productList = null;
		int isexistShop = -1;	//判断商店是否已存在购物车中
		int isexistShoppingCar = -1;	//判断商品是否已存在购物车中
		for(int i = 0; i < size; i++){
			isexistShop = 0;
			order = Common.orderList.get(i);
			if(order.getShop_id() == data.getSid()){
				isexistShop = 1;
				order.setIsAdd(1);
				_productList = order.getProductList();
				int length = _productList.size();
				for(int j = 0; j < length; j++){
					int pid = _productList.get(j).getId();
					isexistShoppingCar = 0;
					if(pid == product.getId()){
						isexistShoppingCar = 1;
						if(_productList.get(j).getNum() != null){
							// Both values must parse as numbers or parseDouble throws. The sum is
							// cast to int before it is stored.
							double sum = Double.parseDouble(count)+Double.parseDouble(_productList.get(j).getNum());
							_productList.get(j).setFlag(0);
							_productList.get(j).setNum(String.valueOf((int) sum));
						}else{
							_productList.get(j).setFlag(0);
							_productList.get(j).setNum(count);
						}
						break;
					}
				}
				// Stops at the first order for this shop, so only that order is changed.
				break;
			}
		}
		
		if(isexistShop == -1){
			ArrayList<Product> productList = new ArrayList<Product>();
			product.setNum(count);
			product.setFlag(0);
			productList.add(product);
			Order _order = new Order(data.getSid(), data.getShopname(), productList);
			_order.setUser_id(Common.user.getId());
			_order.setIsAdd(1);
			Common.orderList.add(_order);
		}else if(isexistShop == 0 && isexistShoppingCar == -1){
			ArrayList<Product> productList = new ArrayList<Product>();
			product.setNum(count);
			product.setFlag(0);
			productList.add(product);
			Order _order = new Order(data.getSid(), data.getShopname(), productList);
			_order.setUser_id(Common.user.getId());
			_order.setIsAdd(1);
			Common.orderList.add(_order);
		}else if(isexistShop == 1 && isexistShoppingCar != 1){
			product.setNum(count);
			product.setFlag(0);
			_productList.add(product);
		}
	}
	
	private void requestProductDetail(final int pid){
		 // Posting to the main looper runs the request after onCreate returns. This activity is
		 // passed as the HttpListener whose doResponse receives the reply.
		 new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestProductDetail(pid);
				new HttpThread(request,ProductDetailActivity.this);
			}
		});	
	}
	
	
	private void requestCollectProduct(final int pid){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestCollectProduct(Common.user.getId(),pid);
				new HttpThread(request,ProductDetailActivity.this);
			}
		});
	}
	
	/**
	 * Reacts to any message, but acts only once data is set, so the what 3 failure message shows
	 * nothing. The name and price come from the intent's product, not from the reply.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(data != null){
				// A ScrollView accepts only one direct child, so the progress content must be
				// removed before layout_content is added.
				headLine.removeAllViews();
				headLine.addView(layout_content);
				product_name.setText(product.getTitle());
				product_price.setText("价格:"+product.getPrice());
				shop_name.setText(data.getShopname());
				main_address.setText(data.getAddress());
				initViewPager();
			}
		}; 
	};
	
	/**
	 * msg.obj is the selected index: that dot gets dotoff, every other dot gets doton, and
	 * cur_index follows the selection.
	 */
	public Handler handle=new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(imgView!=null)
			{
			int len=imgView.length;
			for(int i=0;i<len;i++)
				if(i==(Integer)msg.obj)
				{ 
					        imgView[(Integer)msg.obj].setImageResource(R.drawable.dotoff);
					        cur_index=(Integer) msg.obj;
				}
				else
					{
					imgView[i].setImageResource(R.drawable.doton);
					}
			}
	    }
	};
	
	/**
	 * A missing key throws JSONException, which is only logged, so the screen keeps the progress
	 * view. For example, a logo array of three entries becomes three strings in data.
	 */
	private void requestDetailResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			if(errid == 0){
				int pid = json.getInt("id");
				int sid = json.getInt("sid");
				String title = json.getString("title");
				String shopname = json.getString("shop_name");
				String price = json.getString("price");
				String address = json.getString("address");
				String mobile = json.getString("mobile");
				JSONArray jsonArray = json.getJSONArray("logo");
				int size = jsonArray.length();
				// This local array is separate from the array field.
				String[] array = new String[size];
				for(int i = 0; i < size; i++){
					String logo = String.valueOf(jsonArray.get(i));
					array[i] = logo;
				}
				data = new Data();
				data.setId(pid);
				data.setSid(sid);
				data.setTitle(title);
				data.setShopname(shopname);
				data.setPrice(price);
				data.setAddress(address);
				data.setMobile(mobile);
				data.setLogo(array);
				
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestCollectResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			int errid = json.getInt("errorid");
			// The reply must contain "msg" or nothing is shown. collectHandler ignores the what
			// value set below.
			String info = json.getString("msg");
			Message msg = new Message();
			msg.what = errid;
			msg.obj = info;
			collectHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestError(String msg){
		layout_content.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.without_info, null);
		TextView text = (TextView)layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
		layout_content.addView(layout, params);
	}
	
	
	@Override
	public void doResponse(int reqID,String response) {
		// Request ids are compared with the Constant values that the Request factory methods are
		// paired with.
		if(reqID == Constant.REQUEST_PRODUCT_DETAIL){
			requestDetailResponse(response);
	    }else if(reqID == Constant.REQUEST_PRODUCT_PCOLLECT){
	    	requestCollectResponse(response);
	    }
	}

	
	@Override
	public void doError(String error) {
	}
	  
	//初始化ViewPager
		private void initViewPager()
		{ 
		  count_drawble=data.getLogo().length;
		  gallery.setAdapter(new ProductDetailImgAdapter(context,data.getLogo()));
		  //获得当前窗体
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
		   // Integer math multiplies first: a width of 1080 gives 760, and 720 gives 506. Both
		   // sides of lParams use this value, so the gallery is square.
		   int height=width*760/1080;
	       FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(height,height);
	       lParams.gravity=Gravity.CENTER;
	       gallery.setLayoutParams(lParams);
	       gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	       {
			@Override
			public void onItemSelected(AdapterView<?> s, View arg1, int postion, long l) 
			{
				      // Each selection, by swipe or by obj_Handle, sends its position to handle,
				      // which updates the dots.
				      Message msg=Message.obtain(handle, 0, postion);
				      handle.sendMessage(msg);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
	     
	       });
	        //监控是否触摸
	       gallery.setOnTouchListener(new View.OnTouchListener()
	       {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				switch(arg1.getAction())
				{
		  			case MotionEvent.ACTION_MOVE:
		  			case MotionEvent.ACTION_DOWN:
		  				// Touching stops rotation, and clearing isUpLive stops the two-second
		  				// resume check until the finger lifts.
		  				isalive=false;
		  			    isUpLive=false;
		  				break;
		  			case MotionEvent.ACTION_UP:
		  				 //点击后用户持续2s暂停轮询
		  				lastTime=(int)System.currentTimeMillis();
		  				isUpLive=true;
		  				break;
				}
				// Returning false leaves the touch for the Gallery to handle as a swipe.
				return false;
			}
	       	  
	       });
			// With no images, no rotation thread starts, which also avoids the modulo by zero
			// below.
			if(count_drawble==0) //没有图片可轮播
				return;
			//轮询
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
		         // The loop ends only when destroyed is set. While paused, it checks again at once
		         // without sleeping.
		         while(!destroyed)
		         {		    	 
		        	 if(isalive)
		        	 { 
		         	        // Wraps the index around, so with three images the sequence is 0, 1,
		         	        // 2, 0.
		         	        cur_index=cur_index%count_drawble;
					        Message msg=Message.obtain(obj_Handle, 0,cur_index);
		        	 		// The Gallery is changed only on the main thread, through obj_Handle.
		        	 		obj_Handle.sendMessage(msg);
		                   try {
							Thread.sleep(3000);
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
		        		   cur_index++;
		        	 }
		  	        else{   
		  	        	if(isUpLive)  //判断用户是否点击过后2秒才休眠
				  	        	 {
			        		   nowTime=(int)System.currentTimeMillis();
					    	    	// Rotation resumes once more than 2000 ms have passed since
					    	    	// the finger lifted.
					    	    	if(nowTime-lastTime>2000)
					    	    	  isalive=true;
			  	        	 }
		  	          } 
	
		           }
		         }
			        
			   }).start();
		     
		} 
	         //轮播切换到指定图片
		private  Handler obj_Handle=new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				// Moves the Gallery to the index that the rotation thread posted.
				int index=(Integer) msg.obj; 
				gallery.setSelection(index);
			};
		};
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key uses the same slide-out animation as the back arrow before the default
			// handling runs.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// destroyed is volatile so the rotation thread sees the change. The thread stops after
			// at most one more 3-second sleep.
			destroyed=true;
		}
}
