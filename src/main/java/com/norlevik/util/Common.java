package com.norlevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevik.ad.AdBanner;
import com.norlevik.data.Address;
import com.norlevik.data.Area;
import com.norlevik.data.AreaGroup;
import com.norlevik.data.CProductType;
import com.norlevik.data.City;
import com.norlevik.data.HomeImage;
import com.norlevik.data.MemberList;
import com.norlevik.data.News;
import com.norlevik.data.NewsType;
import com.norlevik.data.Order;
import com.norlevik.data.Popularity;
import com.norlevik.data.Product;
import com.norlevik.data.ProductCollect;
import com.norlevik.data.ProductType;
import com.norlevik.data.ProductTypeGroup;
import com.norlevik.data.Province;
import com.norlevik.data.QueryOrder;
import com.norlevik.data.SearchList;
import com.norlevik.data.Shop;
import com.norlevik.data.ShopCollect;
import com.norlevik.data.StationLetter;
import com.norlevik.data.User;
import com.norlevik.data.Wuliu;
import com.norlevik.m.ltp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the screens (the logged-in user, the cart, the lists of the last replies) and the
 * small helpers they all use.
 */
public class Common
{
	/**
	 * Log tag used by debug().
	 */
	private static final String TAG = "norlevik";

	/** null while nobody is logged in */
	public static User user;
	/** the cart, one Order per shop */
	public static ArrayList<Order> orderList = new ArrayList<Order>();
	/** the tab MainActivity shows when it starts */
	public static int tabIndex;
	/** product sort code, "1" to "4" */
	public static String orderby = "1";
	/** shop sort code, "1" or "2" */
	public static String shopOrderby = "1";

	/**
	 * Latitude, longitude and address of the current location; 0, 0 and "" until something sets
	 * them.
	 */
	public static double localLatitude;
	public static double localLongitude;
	public static String localAddress = "";

	/**
	 * AppTest clears every public static List field of this class before each test, so a new list
	 * field here is reset with no change there.
	 */
	public static ArrayList<Province> provinceList = new ArrayList<Province>();
	public static ArrayList<City> cityList = new ArrayList<City>();
	public static ArrayList<Area> areaList = new ArrayList<Area>();
	public static ArrayList<AreaGroup> areaGroupList = new ArrayList<AreaGroup>();
	public static ArrayList<ProductType> productTypeList = new ArrayList<ProductType>();
	public static ArrayList<ProductTypeGroup> typeGroupList = new ArrayList<ProductTypeGroup>();
	public static ArrayList<CProductType> cTypeList = new ArrayList<CProductType>();
	public static ArrayList<Product> productList = new ArrayList<Product>();
	public static ArrayList<Shop> shopList = new ArrayList<Shop>();
	public static ArrayList<News> newsList = new ArrayList<News>();
	public static ArrayList<NewsType> newsTypeList = new ArrayList<NewsType>();
	public static ArrayList<HomeImage> homeImageslist = new ArrayList<HomeImage>();
	public static ArrayList<ShopCollect> shopCollectList = new ArrayList<ShopCollect>();
	public static ArrayList<ProductCollect> productCollectList = new ArrayList<ProductCollect>();
	public static ArrayList<StationLetter> letterList = new ArrayList<StationLetter>();
	public static ArrayList<Address> addressList = new ArrayList<Address>();
	public static ArrayList<QueryOrder> queryOrderList = new ArrayList<QueryOrder>();
	public static ArrayList<Popularity> popularityList = new ArrayList<Popularity>();
	public static ArrayList<Popularity> shopPopularityList = new ArrayList<Popularity>();
	public static ArrayList<MemberList> memberList = new ArrayList<MemberList>();
	public static ArrayList<Wuliu> wuliuList = new ArrayList<Wuliu>();

	public static void msgShow(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void debug(String msg)
	{
		Log.d(TAG, msg);
	}

	/**
	 * False when there is no active network at all, not only when it is disconnected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The value of key as text: "" when the key is missing; a JSON null gives "null", as org.json
	 * does (ShopCenterFragment compares the coordinates with "null").
	 */
	public static String getString(JSONObject json, String key) throws JSONException
	{
		// has() is checked first because getString throws JSONException for a missing key.
		if (!json.has(key))
		{
			return "";
		}
		return json.getString(key);
	}

	public static LinearLayout.LayoutParams getLinearAllFullParams()
	{
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Puts the loading view in place of the container's children; the containers are LinearLayouts
	 * and ScrollViews, and a ScrollView holds one child only.
	 */
	public static void setProgressDialog(Context context, ViewGroup container)
	{
		// Cleared first: a ScrollView throws when a second child is added.
		container.removeAllViews();
		// Inflated with no parent, so the layout's own root params are dropped and the
		// MATCH_PARENT params given to addView apply.
		View layout = LayoutInflater.from(context).inflate(R.layout.load_progressbar, null);
		container.addView(layout, getLinearAllFullParams());
	}

	/**
	 * Puts the without_info view with the text in place of the container's children.
	 */
	public static void requestError(Context context, LinearLayout container, String msg)
	{
		// Cleared first, for the same single-child reason as setProgressDialog.
		container.removeAllViews();
		View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
		TextView text = (TextView) layout.findViewById(R.id.error);
		text.setText(msg);
		container.addView(layout, getLinearAllFullParams());
	}

	/**
	 * Adds the ad banner to the layout; a layout that already holds one keeps it alone.
	 */
	public static void addad(Activity activity, RelativeLayout layout)
	{
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			if (layout.getChildAt(i) instanceof AdBanner)
			{
				return;
			}
		}
		// Full width and its own height; with no rules, RelativeLayout places it at the top left.
		layout.addView(new AdBanner(activity), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shares the text through Android's share chooser.
	 */
	public static void showToPlatform(Activity activity, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser makes the system ask each time instead of using a default app.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/** v1 + v2, computed in decimal */
	public static double add(double v1, double v2)
	{
		// Double.toString gives the shortest decimal that names the double, so 0.1 and 0.2 enter
		// as exactly 0.1 and 0.2. Their sum is 0.3, where a plain double add gives
		// 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/** v1 × v2, computed in decimal */
	public static double mul(double v1, double v2)
	{
		// Same conversion as add: 1.1 × 3 gives 3.3, where plain doubles give 3.3000000000000003.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so that it shows whole inside a
	 * ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		// With no adapter, the list keeps the height it has.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// A new row view for each position. measure(0, 0) passes UNSPECIFIED for both sides,
			// so each row takes its natural size, not one bounded by the list's width.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider between each pair of rows: 3 rows of 50 px with a 1 px divider give 150 + 2
		// = 152.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Returns a new bitmap with corners of radius roundPx. The input is only read, and the pixels
	 * outside the rounded rect stay transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rect was drawn. Only the rect's
		// alpha counts, so its black never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * A null stream is skipped. An IOException from close is logged, not thrown.
	 */
	public static void safeCloseOutputStream(OutputStream os)
	{
		if (os != null)
		{
			try
			{
				os.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null stream is skipped. An IOException from close is logged, not thrown.
	 */
	public static void safeCloseInputStream(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * One SearchList per history term, in order; the empty piece that an empty history splits into
	 * is left out.
	 */
	public static ArrayList<SearchList> arrayToList(String[] array)
	{
		ArrayList<SearchList> list = new ArrayList<SearchList>();
		// A null array or a null entry throws NullPointerException.
		for (String s : array)
		{
			if (!s.equals(""))
			{
				list.add(new SearchList(s));
			}
		}
		return list;
	}

	/** The product sorts; the ids are the orderby codes ProductClassifyFragment shows. */
	public static void loadPopularityItem(Context context)
	{
		// Each load method clears its list first, so calling it again does not duplicate the
		// entries.
		popularityList.clear();
		// The ids 1 to 4 match the codes that orderby holds.
		popularityList.add(new Popularity(1, "最新上架"));
		popularityList.add(new Popularity(2, "销量最高"));
		popularityList.add(new Popularity(3, "价格最低"));
		popularityList.add(new Popularity(4, "价格最高"));
	}

	/** The shop sorts; the ids are the codes ShopCenterFragment shows. */
	public static void loadShopPopularityItem(Context context)
	{
		// The ids 1 and 2 match the codes that shopOrderby holds.
		shopPopularityList.clear();
		shopPopularityList.add(new Popularity(1, "最新添加"));
		shopPopularityList.add(new Popularity(2, "人气最高"));
	}

	/** The member centre menu; MemberCenterFragment matches the entries by these names. */
	public static void loadMemberItem(Context context)
	{
		memberList.clear();
		// Entries are matched by these exact names, by MemberCenterFragment and by the tests
		// ("地址管理"), so renaming one breaks both.
		memberList.add(new MemberList("订单查询"));
		memberList.add(new MemberList("商铺管理"));
		memberList.add(new MemberList("地址管理"));
		memberList.add(new MemberList("账户管理"));
		memberList.add(new MemberList("平台信息查询"));
	}

	/** The carriers a seller ships with: a name and the code sent with it. */
	public static void loadWuliuItem(Context context)
	{
		wuliuList.clear();
		wuliuList.add(new Wuliu("普通快递", "putong"));
		wuliuList.add(new Wuliu("邮政包裹", "youzheng"));
		wuliuList.add(new Wuliu("同城配送", "tongcheng"));
		wuliuList.add(new Wuliu("物流货运", "huoyun"));
	}
}
