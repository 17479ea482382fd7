/*
 * Lists home-page products with image, title, price and sales count, each row having a cart
 * button. Tapping the button while a user is logged in shows the row's spinner and fetches the
 * product detail. The reply's id, sid and shop_name are kept on that row's listener, and its
 * handler then merges the product into Common.orderList with quantity "1". notifiy lets other
 * threads refresh the list by posting through mhandle. The two-argument constructor leaves list
 * null.
 */
package com.norlevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.data.Order;
import com.norlevik.data.Product;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HomeProductAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflter;
	ArrayList<Product> productList;
	HomeProductAdapter adapter;
	private ImageLoader imageLoader;
	ListView list;

	public HomeProductAdapter(Context context, ArrayList<Product> productList,
			ListView list) {
		this.context = context;
		adapter = this;
		this.productList = productList;
		this.list = list;
		inflter = LayoutInflater.from(context);
	}

	public HomeProductAdapter(Context context, ArrayList<Product> productList) {
		this.context = context;
		adapter = this;
		this.productList = productList;
		inflter = LayoutInflater.from(context);
	}

	/**
	 * Bound to the looper of the thread that constructs the adapter, so notifyDataSetChanged runs
	 * there whatever thread calls notifiy.
	 */
	Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	public void notifiy() {
		mhandle.sendEmptyMessage(0);
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Product product = productList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflter.inflate(R.layout.home_product_list_row, null);
			viewHolder.product_icon = (ImageView) convertView
					.findViewById(R.id.product_icon);
			viewHolder.shopping_car = (ImageView) convertView
					.findViewById(R.id.shopping_car);
			viewHolder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			viewHolder.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			viewHolder.sell_num = (TextView) convertView
					.findViewById(R.id.sell_num);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = product.getLogo();
		// The URL is kept as the image view's tag, and ImageLoader loads that URL into the view.
		viewHolder.product_icon.setTag(url);
		ImageLoader.getInstance().displayImage(url, viewHolder.product_icon);
		viewHolder.product_name.setText(product.getTitle());
		viewHolder.product_price.setText("￥" + product.getPrice());
		// A sales count of 0 or less hides the label with INVISIBLE, so it keeps its space in the
		// row.
		if (product.getSell() > 0) {

			viewHolder.sell_num.setVisibility(View.VISIBLE);
			viewHolder.sell_num.setText(product.getSell() + "人购买");
		} else {
			viewHolder.sell_num.setVisibility(View.INVISIBLE);
		}

		// A new listener per bind ties a recycled row's button to the product and progress bar
		// just bound.
		viewHolder.shopping_car.setOnClickListener(new OnClicklistener(
				position, viewHolder.progress));
		return convertView;
	}

	static class ViewHolder {
		public ImageView product_icon, shopping_car;
		public TextView product_name, product_price, sell_num;
		ProgressBar progress;
	}

	class OnClicklistener implements View.OnClickListener, HttpListener {

		Product product;
		int index;
		ProgressBar bar;
		/**
		 * Filled from the detail reply in requestDetailResponse before handler calls addToCart,
		 * which reads them.
		 */
		int pid, sid;
		String shopname;

		public OnClicklistener(int index, ProgressBar bar) {
			this.index = index;
			this.bar = bar;
			// Captures the Product at bind time; this same object is later stored in the cart.
			product = productList.get(index);
		}

		@Override
		public void onClick(View v) {
			if (Common.user == null) {
				Common.msgShow(context, "您当前尚未登录，不能加入购物车！");
			} else {
				int size = productList.size();
				// The loop finds a match only when index is below the current list size, so a
				// stale index beyond the list does nothing.
				for (int i = 0; i < size; i++) {
					if (index == i) {
						bar.setVisibility(ProgressBar.VISIBLE);
						// Posting defers the request until the click handling has returned.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								requestProductDetail(product.getId());

							}
						});
						break;
					}
				}
			}
		}

		@Override
		public void doResponse(int reqID, String response) {
			if (reqID == Constant.REQUEST_PRODUCT_DETAIL)
				requestDetailResponse(response);
		}

		@Override
		public void doError(String s) {
			// obtainMessage(-1, s) stores the text in obj, which handler shows after the failure
			// prefix.
			handler.sendMessage(handler.obtainMessage(-1, s));
		}

		private void requestProductDetail(int pid) {
			Request request = Request.requestProductDetail(pid);
			new HttpThread(request, this);
		}

		private void requestDetailResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				int errid = json.getInt("errorid");
				String info = Common.getString(json, "msg");
				Message msg = new Message();
				msg.obj = info;
				if (errid == 0) {
					// getInt and getString throw when a key is missing; the catch turns that into
					// doError, which hides the spinner.
					pid = json.getInt("id");
					sid = json.getInt("sid");					
					shopname = json.getString("shop_name");
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					msg.what = -1;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				doError("网络请求失败!");
			}
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String info = String.valueOf(msg.obj);
				if (msg.what == 0) {
					bar.setVisibility(ProgressBar.INVISIBLE);
					// Runs on the handler's thread, so every cart merge touches Common.orderList
					// from one thread.
					addToCart("1");
					Common.msgShow(context, "加入购物车成功");
				} else {
					bar.setVisibility(ProgressBar.INVISIBLE);
					Common.msgShow(context, "加入购物车失败：" + info);
				}
			}

		};

		/**
		 * Merges into Common.orderList, which holds one Order per shop id. isexistShop stays -1
		 * when orderList is empty, becomes 1 when a matching shop is found, and is 0 when no shop
		 * matches. isexistShoppingCar becomes 1 when the product is already in that shop's list, 0
		 * when that list has items but none match, and stays -1 when that list is empty.
		 */
		private void addToCart(String count) {
			int i = 0, length = 0, size = Common.orderList.size();
			int isexistShop = -1, isexistShoppingCar = -1;
			ArrayList<Product> _productList = null;
			// isexistShop drops to 0 on each shop inspected and becomes 1 on a match, where the
			// loop stops.
			for (i = 0; i < size; i++) {
				isexistShop = 0;
				Order order = Common.orderList.get(i);
				int sid = order.getShop_id();
				if (sid == this.sid) {
					isexistShop = 1;
					order.setIsAdd(1);
					_productList = order.getProductList();
					length = _productList.size();
					for (int j = 0; j < length; j++) {
						int pid = _productList.get(j).getId();
						// Set on each product inspected, so it stays -1 only when the matched
						// shop's list is empty.
						isexistShoppingCar = 0;
						if (pid == this.pid) {
							isexistShoppingCar = 1;
							if (_productList.get(j).getNum() != null) {
								// Quantities are summed as doubles and stored as whole numbers, so
								// "2" plus "1" is stored as "3".
								double n1 = Double.parseDouble(count);
								double n2 = Double.parseDouble(_productList
										.get(j).getNum());
								double sum = n1 + n2;
								_productList.get(j).setFlag(0);
								_productList.get(j).setNum(String.valueOf((int) sum));
							} else {
								_productList.get(j).setFlag(0);
								_productList.get(j).setNum(count);
							}
							break;
						}
					}
					break;
				}
			}
			// Empty orderList: a new Order for this shop is created holding just this product with
			// quantity count.
			if (isexistShop == -1) {
				ArrayList<Product> productList = new ArrayList<Product>();

				product.setNum(count);
				product.setFlag(0);
				productList.add(product);
				Order order = new Order(sid, shopname, productList);
				order.setIsAdd(1);
				order.setUser_id(Common.user.getId());
				Common.orderList.add(order);
			} else if (isexistShop == 0 && isexistShoppingCar == -1) {
				ArrayList<Product> productList = new ArrayList<Product>();
				product.setNum(count);
				product.setFlag(0);
				productList.add(product);
				Order order = new Order(sid, shopname,productList);
				order.setIsAdd(1);
				order.setUser_id(Common.user.getId());
				Common.orderList.add(order);
			} else if (isexistShop == 1 && isexistShoppingCar != 1) {

				product.setNum(count);
				product.setFlag(0);
				_productList.add(product);
			}
		}
	}
}
