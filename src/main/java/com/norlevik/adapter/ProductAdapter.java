/*
 * Shows products in product_list_row rows with image, title, price, a sales count and a cart icon,
 * and turns a tap on the cart icon into an add-to-cart flow. The tap shows the row's progress bar
 * and requests the product's details through HttpThread. The reply comes back to the listener's
 * doResponse or doError, which pass the outcome to a Handler. That Handler hides the bar, merges
 * the product into the shared Common.orderList grouped by shop id, and shows a message. notifiy
 * lets other code ask for a redraw through a second Handler.
 */
package com.norlevik.adapter;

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

public class ProductAdapter extends BaseAdapter {
	Context context;
	ArrayList<Product> productList;
	LayoutInflater inflter;

	ProductAdapter adapter;
	ListView list;

	private ImageLoader imageLoader;

	public ProductAdapter(Context context, ArrayList<Product> productList,
			ListView list) {
		this.context = context;
		adapter = this;
		this.productList = productList;
		this.list = list;
		inflter = (LayoutInflater.from(context));
	}

	public ProductAdapter(Context context, ArrayList<Product> productList) {
		this.context = context;
		adapter = this;
		this.productList = productList;
		inflter = (LayoutInflater.from(context));
	}

	/**
	 * This sends an empty message instead of calling notifyDataSetChanged directly, so the refresh
	 * runs on the thread that built the adapter, the one whose Looper mhandle was bound to.
	 */
	public void notifiy() {
		mhandle.sendEmptyMessage(0);
	}

	Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	public int getCount() {
		return productList.size();
	}

	public Object getItem(int id) {
		return productList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		Product product = productList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.product_list_row, null);
			holder.product_icon = (ImageView) view.findViewById(R.id.product_icon);
			holder.shopping_car = (ImageView) view.findViewById(R.id.shopping_car);
			holder.product_name = (TextView) view.findViewById(R.id.product_name);
			holder.product_price = (TextView) view.findViewById(R.id.product_price);
			holder.sell_num = (TextView) view.findViewById(R.id.sell_num);
			holder.progress = (ProgressBar)view.findViewById(R.id.progress);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String imageUrl = product.getLogo();
		holder.product_icon.setTag(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, holder.product_icon);
		holder.product_name.setText(product.getTitle());
		holder.product_price.setText("￥" + product.getPrice());
		// Sales text appears only for counts above zero. INVISIBLE rather than GONE keeps the
		// space, so a row with getSell() of 0 keeps the same layout as one with sales.
		if (product.getSell() > 0) {
			holder.sell_num.setVisibility(View.VISIBLE);
			holder.sell_num.setText(product.getSell() + "人购买");
		} else {
			holder.sell_num.setVisibility(View.INVISIBLE);
		}
		// Each bind attaches a new listener that captures this position and this row's progress
		// bar.
		holder.shopping_car.setOnClickListener(new OnClicklistener(i, holder.progress));
		return view;
	}

	static class ViewHolder {
		public ImageView product_icon;
		public ImageView shopping_car;
		public TextView product_name;
		public TextView product_price;
		ProgressBar progress;
		
		
		public TextView sell_num;
	}

	class OnClicklistener implements View.OnClickListener, HttpListener {
		ProgressBar bar;
		int index;
		Product product;

		public OnClicklistener(int index, ProgressBar bar) {
			this.index = index;
			this.bar = bar;
			// The product is taken at bind time, so the tap adds this object even if the list
			// changes before the tap.
			product = productList.get(index);
		}

		public void onClick(View v) {
			// Without a logged-in user no request is sent. addToCart also reads Common.user for
			// the order's user id.
			if (Common.user == null) {
				Common.msgShow(context, "您当前尚未登录，不能加入购物车！");
				return;
			}

			int size = productList.size();
			// The body runs only when the index is below the current list size. Then the bar is
			// shown and the request is posted to run after this click callback returns. Otherwise
			// the tap does nothing.
			for (int j = 0; j < size; j++) {
				if (index == j) {
					bar.setVisibility(View.VISIBLE);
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

		/**
		 * HttpThread calls this with the id of the finished request, and any other request id is
		 * ignored.
		 */
		public void doResponse(int reqID, String response) {
			// 27: product detail request
			if (reqID == Constant.REQUEST_PRODUCT_DETAIL) {
				requestDetailResponse(response);
			}
		}

		/**
		 * The failure text goes to the Handler with what -1, so the bar is hidden and the message
		 * is shown there.
		 */
		public void doError(String s) {
			handler.sendMessage(handler.obtainMessage(-1, s));
		};

		/**
		 * Passing this as the listener routes the reply back to doResponse or doError.
		 */
		private void requestProductDetail(int pid) {
			Request request = Request.requestProductDetail(pid);
			new HttpThread(request, this);
		}

		/**
		 * These are filled from the last successful detail reply and then read by addToCart.
		 */
		int pid;
		int sid;
		String shopname;

		/**
		 * The id, shop id and shop name are stored before the success message is sent, since
		 * addToCart reads them. A parse failure is reported as a failed request.
		 */
		private void requestDetailResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// An errorid of 0 means success. Any other value sends the server's msg text as a
				// failure. A missing errorid, id, sid or shop_name key throws JSONException, which
				// gives the generic failure text.
				int errid = json.getInt("errorid");
				String info = Common.getString(json, "msg");
				Message msg = new Message();
				msg.obj = info;
				if (errid == 0) {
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

		/**
		 * Looks for the order of shop sid, then for product pid inside it. isexistShop is -1 for
		 * an empty cart, 0 when no shop matched and 1 on a match. isexistShoppingCar is set only
		 * inside the matching shop. Example: the cart holds shop 5 with product 9 at num "2".
		 * Adding product 9 of shop 5 makes it "3". Product 7 of shop 5 is appended with "1". Any
		 * product of shop 6 starts a new order.
		 */
		private void addToCart(String count) {
			ArrayList<Product> _productList = null;
			int orderSize = Common.orderList.size();
			int isexistShop = -1;
			int isexistShoppingCar = -1;
			for (int j = 0; j < orderSize; j++) {
				isexistShop = 0;
				Order order = Common.orderList.get(j);
				if (order.getShop_id() == sid) {
					isexistShop = 1;
					order.setIsAdd(1);
					_productList = order.getProductList();
					int length = _productList.size();
					for (int k = 0; k < length; k++) {
						int _pid = _productList.get(k).getId();
						isexistShoppingCar = 0;
						if (_pid == pid) {
							isexistShoppingCar = 1;
							// Quantities are summed as doubles and stored whole, so adding "1" to "2" stores "3".
							if (_productList.get(k).getNum() != null) {
								double num = Double.parseDouble(count)
										+ Double.parseDouble(_productList.get(k)
												.getNum());
								_productList.get(k).setFlag(0);
								_productList.get(k).setNum(String.valueOf((int) num));
							} else {
								_productList.get(k).setFlag(0);
								_productList.get(k).setNum(count);
							}
							break;
						}
					}
					break;
				}
			}

			// An empty cart, or a cart without this shop, starts a new order carrying the user's id.
			if (isexistShop == -1) {
				ArrayList<Product> productList = new ArrayList<Product>();
				// The cart stores this same Product object, so later setNum or setFlag calls on it
				// also change the entry in this adapter's list.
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
				Order order = new Order(sid, shopname, productList);
				order.setIsAdd(1);
				order.setUser_id(Common.user.getId());
				Common.orderList.add(order);
			} else if (isexistShop == 1 && isexistShoppingCar != 1) {
				product.setNum(count);
				product.setFlag(0);
				_productList.add(product);
			}
		}

		/**
		 * The listener creates this Handler on the thread that called getView. A what of 0 adds
		 * one unit to the cart and reports success, and any other value reports failure with the
		 * server or error text. Both paths hide the progress bar.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// String.valueOf turns a null obj into the text "null" instead of throwing.
				String info = String.valueOf(msg.obj);
				if (msg.what == 0) {
					bar.setVisibility(View.INVISIBLE);
					addToCart("1"); //默认数量为一个
					Common.msgShow(context, "加入购物车成功");
				} else {
					bar.setVisibility(View.INVISIBLE);
					Common.msgShow(context, "加入购物车失败：" + info);
				}
			}
		};
	}
}
