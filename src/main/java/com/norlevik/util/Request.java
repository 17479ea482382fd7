/*
 * Builds Request objects that describe calls to a mall web service, without sending anything. Each
 * static factory makes a fresh list of name-value pairs and starts it with an "act" pair that
 * names the server action. Most factories then add Constant.cli_id and their own arguments, turned
 * into strings. The list is wrapped with an endpoint URL and a request id from Constant. Nearly
 * every factory targets the same ios_index_1000.php address, so the act value and the id are what
 * tell the calls apart. requestHomeImages alone uses a separate image address. No state is shared
 * between calls, so the factories can be called in any order.
 */
package com.norlevik.util;

import com.norlevik.activity.LeaveMessageActivity;
import com.norlevik.data.BaseInfo;
import com.norlevik.data.Order;
import com.norlevik.data.Product;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain holder for one pending call: a request id, a URL and the parameter pairs. Its fields are
 * non-final and package-private, so they can be read or changed from inside com.norlevik.util.
 */
public class Request
{
	/**
	 * The -1 and empty-string defaults are never seen on a built object, because the only
	 * constructor assigns both reqID and url.
	 */
	int reqID = -1;
	String url = "";
	/**
	 * The same list object the caller passed in, not a copy, so pairs added to that list later
	 * also appear here.
	 */
	List<NameValuePair> nameValuePairs;
	JSONObject jObject;
	/**
	 * Stores the three values as given without checking them; a null url or list is kept as null.
	 */
	public Request(int id, String url, List<NameValuePair> nvps)
	{
		this.reqID = id;
		this.url = url;
		this.nameValuePairs = nvps;
	}

	/**
	 * Targets the admin-ad image address rather than the shared service address, and sends a fixed
	 * pair of values instead of act and cli_id.
	 */
	public static Request requestHomeImages()
	{
		// The URL ends in "?" while the parameters stay in the pair list, so the code that sends
		// the Request decides how the two are joined.
		StringBuffer sbBuffer = new StringBuffer(
				"http://www.mall-platform.example/cxpt/admin-ad/image.php?");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Both values are constant, so every call to this factory yields an identical parameter
		// list.
		nameValuePairs.add(new BasicNameValuePair("cid", "640"));
		nameValuePairs.add(new BasicNameValuePair("pingtai", "android"));
		return new Request(Constant.REQUEST_HOME_IMAGES, sbBuffer.toString(), nameValuePairs);
	}

	/**
	 * Requests one page of products with a fixed eachpage of "3"; only orderby and page vary. For
	 * example, page 2 becomes the string "2".
	 */
	public static Request requestHomeProduct(String orderby, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("orderby", orderby));
		nameValuePair.add(new BasicNameValuePair("eachpage", "3"));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_HOME_PRODUCT, sb.toString(), nameValuePair);
	}

	/**
	 * Combines the city filter, the type filter and the sort order in one product_list call.
	 * type_id is sent under the key "pid", not "type_id".
	 */
	public static Request requestProduct(int city_id, int type_id,
			String orderby, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		// Integer ids are turned into decimal text, so a city_id of -1 is sent as "-1".
		nameValuePair.add(new BasicNameValuePair("city_id", String
				.valueOf(city_id)));
		nameValuePair
				.add(new BasicNameValuePair("pid", String.valueOf(type_id)));
		nameValuePair.add(new BasicNameValuePair("orderby", orderby));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_PRODUCT_LIST, sb.toString(), nameValuePair);
	}

	/**
	 * Filters products by shop, sending the shop id under "sid" with no city, type or order
	 * filters.
	 */
	public static Request requestProductByShopId(int sid, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_PRODUCT_WITH_SHOP_ID, sb.toString(), nameValuePair);
	}

	/**
	 * Sends the keyword exactly as given; any encoding is left to whatever sends the request.
	 */
	public static Request requestSearchProduct(String keyword, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("keyword", keyword));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_SEARCH_PRODUCT, sb.toString(), nameValuePair);
	}

	/**
	 * Sends only act and cli_id. requestProvince uses the same act but adds type "1" and a
	 * different request id.
	 */
	public static Request requestHomeProvince()
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "province"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		return new Request(Constant.REQUEST_HOME_PROVINCE, sb.toString(), nameValuePair);
	}

	/**
	 * Has the same act and pairs as requestProductType, but the id REQUEST_HOME_PRODUCT_TYPE lets
	 * the response handler route the two results apart.
	 */
	public static Request requestHomeProductType()
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "products_cate"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		return new Request(Constant.REQUEST_HOME_PRODUCT_TYPE, sb.toString(), nameValuePair);
	}

	/**
	 * Asks for the categories under one parent id, passed as "pid", using the act value "_cate".
	 */
	public static Request requestCProductType(int id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "_cate"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("pid", String.valueOf(id)));
		return new Request(Constant.REQUEST_CPRODUCT_TYPE, sb.toString(), nameValuePair);
	}

	/**
	 * Takes no arguments; province and city data come back from a single "province_city" action.
	 */
	public static Request requestAreaList()
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "province_city"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		return new Request(Constant.REQUEST_PROVINCE_CITY, sb.toString(), nameValuePair);
	}

	public static Request requestProductType()
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "products_cate"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		return new Request(Constant.REQUEST_PRODUCT_TYPE, sb.toString(), nameValuePair);
	}

	/**
	 * Unlike requestProduct, the city id arrives as a String and is sent unchanged, with page
	 * placed before it in the list.
	 */
	public static Request requestProductWithCityId(String city_id, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("city_id", city_id));
		return new Request(Constant.REQUEST_PRODUCT_WITH_CITY_ID, sb.toString(), nameValuePair);
	}

	/**
	 * The type id is a String sent under "pid". The pairs match requestProduct's type filter, but
	 * no city or orderby pair is added.
	 */
	public static Request requestProductWithTypeId(String type_id, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("pid", type_id));
		return new Request(Constant.REQUEST_PRODUCT_WITH_TYPE_ID, sb.toString(), nameValuePair);
	}

	/**
	 * Same act and pairs as requestHomeProduct, except that no eachpage pair is sent and the
	 * request id differs.
	 */
	public static Request requestProductWithOrderby(String orderby, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "product_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("orderby", orderby));
		return new Request(Constant.REQUEST_PRODUCT_WITH_ORDERBY, sb.toString(), nameValuePair);
	}

	/**
	 * Lists shops page by page with orderby fixed at "3"; callers who need another order use
	 * requestShopListWithOrderBy.
	 */
	public static Request requestShopList(int page)
	{

		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("orderby", "3"));
		return new Request(Constant.REQUEST_SHOP_LIST, sb.toString(), nameValuePair);
	}

	/**
	 * Same shop_list action, with the city filter passed through as a String instead of the fixed
	 * orderby.
	 */
	public static Request requestShopListWithCityId(String city_id, int page)
	{

		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("city_id", city_id));
		return new Request(Constant.REQUEST_SHOP_WITH_CITY_ID, sb.toString(), nameValuePair);
	}

	/**
	 * The type filter goes under "pid", matching the key used by the product list factories.
	 */
	public static Request requestShopListWithTypeId(String type_id, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("pid", type_id));
		return new Request(Constant.REQUEST_SHOP_WITH_TYPE_ID, sb.toString(), nameValuePair);
	}

	/**
	 * The caller's orderby replaces the fixed "3" used by requestShopList.
	 */
	public static Request requestShopListWithOrderBy(String orderby, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("orderby", orderby));
		return new Request(Constant.REQUEST_SHOP_WITH_ORDERBY, sb.toString(), nameValuePair);
	}

	/**
	 * Keyword search over shops. It differs from requestSearchProduct only in the act value, the
	 * id and the order of the page and keyword pairs.
	 */
	public static Request requestSearchShop(String keyword, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("keyword", keyword));
		return new Request(Constant.REQUEST_SEARCH_SHOP, sb.toString(), nameValuePair);
	}

	/**
	 * Pages through news with no filter beyond the client id.
	 */
	public static Request requestNewsList(int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "news"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_NEWS_LIST, sb.toString(), nameValuePair);
	}

	/**
	 * News for one shop. The shop id uses the key "sid", as in the shop and product factories.
	 */
	public static Request requestNewsWithShopId(int sid, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "news"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_NEWS_WITH_SHOP_ID, sb.toString(), nameValuePair);
	}

	/**
	 * The type_id argument is sent under the key "aid", not "pid" as in the product and shop
	 * factories.
	 */
	public static Request requestNewsWithType(int type_id, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "news"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("aid", String.valueOf(type_id)));
		return new Request(Constant.REQUEST_NEWS_WITH_TYPE_ID, sb.toString(), nameValuePair);
	}

	/**
	 * Fetches the news categories; no paging pair is sent.
	 */
	public static Request requestNewsType()
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "news_cate"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		return new Request(Constant.REQUEST_NEWS_TYPE, sb.toString(), nameValuePair);
	}

	/**
	 * The user id is a String here and is sent as given, after the page pair.
	 */
	public static Request requestShopCollect(String user_id, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "sCollect_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("user_id", user_id));
		return new Request(Constant.REQUEST_SHOP_COLLECT, sb.toString(), nameValuePair);
	}

	/**
	 * Same inputs as requestShopCollect but a different act, and user_id comes before page in the
	 * list.
	 */
	public static Request requestProductCollect(String user_id, int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "pCollect_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", user_id));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_PRODUCT_COLLECT, sb.toString(), nameValuePair);
	}

	/**
	 * The arguments arrive in the order userName, mobile, password, id but are added as username,
	 * password, mobile, and then id under the key "hangye".
	 */
	public static Request requestRegister(String userName, String mobile,
			String password, String id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "reg"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("username", userName));
		nameValuePair.add(new BasicNameValuePair("password", password));
		nameValuePair.add(new BasicNameValuePair("mobile", mobile));
		nameValuePair.add(new BasicNameValuePair("hangye", id));
		return new Request(Constant.REQUEST_REGISTER, sb.toString(), nameValuePair);
	}

	/**
	 * Sends act "mobyz" with type "1". requestwjmmyzm sends the same act with type "2" and a
	 * different request id.
	 */
	public static Request requestMobile(String mobile)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "mobyz"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("mobile", mobile));
		nameValuePair.add(new BasicNameValuePair("type", "1"));
		return new Request(Constant.REQUEST_MOBILE, sb.toString(), nameValuePair);
	}

	/**
	 * Username and password are placed in the pair list as plain strings; this method does not
	 * encode or hash them.
	 */
	public static Request requestLogin(String username, String password)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "login"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("password", password));
		return new Request(Constant.REQUEST_LOGIN, sb.toString(), nameValuePair);
	}

	/**
	 * Asks for one shop's details by its numeric id.
	 */
	public static Request requestShopBaseInfo(int sid)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_details"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		return new Request(Constant.REQUEST_SHOP_BASE_INFO, sb.toString(), nameValuePair);
	}

	/**
	 * The product id argument is sent under the key "id", not "pid".
	 */
	public static Request requestProductDetail(int pid)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "item_details"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("id", String.valueOf(pid)));
		return new Request(Constant.REQUEST_PRODUCT_DETAIL, sb.toString(), nameValuePair);
	}

	/**
	 * Both integer ids are turned into decimal text; the act "pCollect" sits next to the list
	 * action "pCollect_list" used by requestProductCollect.
	 */
	public static Request requestCollectProduct(int user_id, int pid)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "pCollect"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("pid", String.valueOf(pid)));
		return new Request(Constant.REQUEST_PRODUCT_PCOLLECT, sb.toString(), nameValuePair);
	}

	/**
	 * Mirrors requestCollectProduct for shops, sending "sid" in place of "pid".
	 */
	public static Request requestCollectShop(int user_id, int sid)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "sCollect"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		return new Request(Constant.REQUEST_SHOP_SCOLLECT, sb.toString(), nameValuePair);
	}

	/**
	 * The image travels as the String value of "photo_stream", so the caller must already have
	 * turned the image into text.
	 */
	public static Request requestImg(String userId, String stream)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "upload_img"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", userId));
		nameValuePair.add(new BasicNameValuePair("photo_stream", stream));
		return new Request(Constant.REQUEST_IMG_STREAM, sb.toString(), nameValuePair);
	}

	/**
	 * Builds only three pairs, act, mobile and type "2", with no cli_id pair, unlike
	 * requestMobile.
	 */
	public static Request requestwjmmyzm(String mobileString)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("act", "mobyz"));
		nameValuePairs.add(new BasicNameValuePair("mobile", mobileString));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		return new Request(Constant.REQUEST_WJMM_YZM, sb.toString(), nameValuePairs);
	}

	/**
	 * Sends act, user_id and password only; no cli_id pair is added, and the password is placed as
	 * given.
	 */
	public static Request requestChangePwd(String userId, String password)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "forget_pwd"));
		nameValuePair.add(new BasicNameValuePair("user_id", userId));
		nameValuePair.add(new BasicNameValuePair("password", password));
		return new Request(Constant.REQUEST_CHANGE_PWD, sb.toString(), nameValuePair);
	}

	/**
	 * Asks for a user's address records by integer user id.
	 */
	public static Request requestAddress(int userId)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "address_in"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(userId)));
		return new Request(Constant.REQUEST_ADDRESS, sb.toString(), nameValuePair);
	}

	/**
	 * Adds type "1" to the province action, which sets it apart from requestHomeProvince, along
	 * with its own request id.
	 */
	public static Request requestProvince()
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "province"));
		nameValuePair.add(new BasicNameValuePair("type", "1"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		return new Request(Constant.REQUEST_PROVINCE, sb.toString(), nameValuePair);
	}

	/**
	 * Second step of a province, city and area chain: the province id chosen from the
	 * requestProvince result goes in here.
	 */
	public static Request requestCity(int province_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "city"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("province_id", String
				.valueOf(province_id)));
		return new Request(Constant.REQUEST_CITY, sb.toString(), nameValuePair);
	}

	/**
	 * Third step of that chain: a city id from requestCity yields the "area" action, tagged
	 * REQUEST_AREA.
	 */
	public static Request requestTown(int city_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "area"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair
				.add(new BasicNameValuePair("city_id", String.valueOf(city_id)));
		return new Request(Constant.REQUEST_AREA, sb.toString(), nameValuePair);
	}

	/**
	 * The town_id argument is sent under the key "district_id", and a "zipcode" pair is always
	 * added with no text.
	 */
	public static Request requestAddAddress(int user_id, int province_id,
			int city_id, int town_id, String name, String address, String mobile)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "add_address"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("province_id", String
				.valueOf(province_id)));
		nameValuePair.add(new BasicNameValuePair("city_id", String
				.valueOf(city_id)));
		nameValuePair.add(new BasicNameValuePair("district_id", String
				.valueOf(town_id)));
		nameValuePair.add(new BasicNameValuePair("consignee", name));
		nameValuePair.add(new BasicNameValuePair("address", address));
		nameValuePair.add(new BasicNameValuePair("mobile", mobile));
		nameValuePair.add(new BasicNameValuePair("zipcode", ""));
		return new Request(Constant.REQUEST_ADD_ADDRESS, sb.toString(), nameValuePair);
	}

	/**
	 * Here cli_id is added after user_id, unlike most factories; the list keeps insertion order,
	 * so the pairs stay in this order.
	 */
	public static Request requestDelAddress(int user_id, int address_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "del_address"));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("address_id", String
				.valueOf(address_id)));
		return new Request(Constant.REQUEST_DEL_ADDRESS, sb.toString(), nameValuePair);
	}

	/**
	 * Same pairs as requestAddAddress, with address_id added after user_id to name the record
	 * being changed.
	 */
	public static Request requestEditAddress(int user_id, int address_id,
			int province_id, int city_id, int town_id, String name,
			String address, String mobile)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "edit_address"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("address_id", String
				.valueOf(address_id)));
		nameValuePair.add(new BasicNameValuePair("province_id", String
				.valueOf(province_id)));
		nameValuePair.add(new BasicNameValuePair("city_id", String
				.valueOf(city_id)));
		nameValuePair.add(new BasicNameValuePair("district_id", String
				.valueOf(town_id)));
		nameValuePair.add(new BasicNameValuePair("consignee", name));
		nameValuePair.add(new BasicNameValuePair("address", address));
		nameValuePair.add(new BasicNameValuePair("mobile", mobile));
		nameValuePair.add(new BasicNameValuePair("zipcode", ""));
		return new Request(Constant.REQUEST_EDIT_ADDRESS, sb.toString(), nameValuePair);
	}

	/**
	 * Asks for one address record by its id alone, with no user id.
	 */
	public static Request requestAddressInfo(int address_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "address_info"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("address_id", String
				.valueOf(address_id)));
		return new Request(Constant.REQUEST_ADDRESS_INFO, sb.toString(), nameValuePair);
	}

	/**
	 * Builds an order-submit call. The order's products go into one JSON array string under
	 * "info_json", next to user_id and address_id. An order with an empty product list still sends
	 * "info_json" as "[]". The method declares JSONException because JSONObject.put declares it.
	 */
	public static Request requestSubmitInfo(int user_id, int address_id,
			final Order order) throws JSONException
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "xiadan"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("address_id", String
				.valueOf(address_id)));
		// one JSON object per product, sent as the "info_json" array
		JSONArray array = new JSONArray();

		// The product list size is read once before the loop, and each item is then fetched by
		// index with get(i).
		int length = order.getProductList().size();
		for (int i = 0; i < length; i++)
		{
			Product product = order.getProductList().get(i);
			// Each item repeats the order's shop id and shop name beside the product's own fields.
			// With two products from one shop, both objects carry the same seller_id and shopname.
			JSONObject item = new JSONObject();
			item.put("logo", product.getLogo());
			item.put("number", product.getNum());
			item.put("pid", product.getId());
			item.put("price", product.getPrice());
			item.put("seller_id", order.getShop_id());
			item.put("shopname", order.getShop_name());
			item.put("title", product.getTitle());
			// Array order follows the order's product list, so items reach the server in list
			// order.
			array.put(item);
		}

		// array.toString() gives compact JSON text, which becomes one ordinary string value in the
		// pair list.
		nameValuePair.add(new BasicNameValuePair("info_json", array.toString()));
		return new Request(Constant.REQUEST_SUBMIT_ORDER, sb.toString(), nameValuePair);
	}

	/**
	 * Pages through a user's orders filtered by both type and status, each sent as decimal text;
	 * for example, status 0 and page 1 become "0" and "1".
	 */
	public static Request requestQueryOrder(int user_id, int type, int status,
			int page)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "order_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		nameValuePair.add(new BasicNameValuePair("type", String.valueOf(type)));
		nameValuePair
				.add(new BasicNameValuePair("status", String.valueOf(status)));
		nameValuePair.add(new BasicNameValuePair("page", String.valueOf(page)));
		return new Request(Constant.REQUEST_QUERY_ORDER, sb.toString(), nameValuePair);
	}

	/**
	 * Asks for a user's "xin_list" by integer user id, with no paging pair.
	 */
	public static Request requestLetter(int user_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "xin_list"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		return new Request(Constant.REQUEST_LETTER, sb.toString(), nameValuePair);
	}

	/**
	 * Sends a shop's edited fields. When info is null only act and cli_id are added, and the
	 * Request is still built and returned.
	 */
	public static Request requestShopEdit(BaseInfo info)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "shop_edit"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		if (info != null)
		{
			// Numeric fields are turned into text with String.valueOf; text fields are passed as
			// returned by the getters.
			nameValuePair.add(new BasicNameValuePair("sid", String.valueOf(info
					.getSid())));
			nameValuePair.add(new BasicNameValuePair("shopname", info
					.getShopname()));
			// Sends the shop name to Common.debug; this does not change the pair list.
			Common.debug("getShopname:" + info.getShopname());
			nameValuePair.add(new BasicNameValuePair("province_id", String
					.valueOf(info.getProvince_id())));
			nameValuePair.add(new BasicNameValuePair("city_id", String
					.valueOf(info.getCity_id())));
			nameValuePair.add(new BasicNameValuePair("area_id", String
					.valueOf(info.getArea_id())));
			Common.debug("ddd==Hangye_id:" + info.getHangye_id());
			nameValuePair.add(new BasicNameValuePair("hangye_id", String
					.valueOf(info.getHangye_id())));
			nameValuePair.add(new BasicNameValuePair("fanwei", info.getFanwei()));
			nameValuePair.add(new BasicNameValuePair("address", info
					.getAddress()));
			Common.debug("getAddress:" + info.getAddress());
			nameValuePair.add(new BasicNameValuePair("description", info
					.getDescription()));
		}
		return new Request(Constant.REQUEST_SHOP_EDIT, sb.toString(), nameValuePair);
	}

	/**
	 * Sends a visitor's message. A null message yields a Request carrying only act and cli_id, as
	 * in requestShopEdit.
	 */
	public static Request requestLeaveMessage(LeaveMessageActivity.LeaveMessage message)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "leave_message"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		if (message != null)
		{
			// The five getters' values are placed as returned, so any null field becomes a pair
			// with a null value.
			nameValuePair.add(new BasicNameValuePair(
					"username", message.getUsername()));
			nameValuePair.add(new BasicNameValuePair("hangye", message.getHangye()));
			nameValuePair.add(new BasicNameValuePair("mobile", message.getMobile()));
			nameValuePair.add(new BasicNameValuePair("email", message.getEmail()));
			nameValuePair.add(new BasicNameValuePair("content", message.getContent()));
		}
		return new Request(Constant.REQUEST_LEAVE_MESSAGE, sb.toString(), nameValuePair);
	}
	
	/**
	 * Sends the order id and the status as decimal text under act "order_close".
	 */
	public static Request requestOrderClose(int order_id,int status)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "order_close"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		nameValuePair.add(new BasicNameValuePair("status", String.valueOf(status)));
		return new Request(Constant.REQUEST_ORDER_CLOSE, sb.toString(), nameValuePair);
	}
	
	/**
	 * Asks for one order's details by its integer id.
	 */
	public static Request requestOrderDetail(int order_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "order_details"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		return new Request(Constant.REQUEST_ORDER_DETAILS, sb.toString(), nameValuePair);
	}
	
	/**
	 * Same act and pairs as requestPay, but the order id is a String sent unchanged. The request
	 * id is the literal number 7007, not a Constant field, so response handling must compare
	 * against that same number.
	 */
	public static Request requestPayResult(String order_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "pay"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", order_id));
		return new Request(7007, sb.toString(), nameValuePair);
	}
	
	
	/**
	 * Sends carrier data for an order as three separate pairs, "wuliu", "wuliucode" and
	 * "wuliu_code", each filled from its own argument.
	 */
	public static Request requestOrderTransport(int order_id,String wuliu,String wuliucode,String wuliu_code)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "order_transport"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		nameValuePair.add(new BasicNameValuePair("wuliu", wuliu));
		nameValuePair.add(new BasicNameValuePair("wuliucode", wuliucode));
		nameValuePair.add(new BasicNameValuePair("wuliu_code", wuliu_code));
		return new Request(Constant.REQUEST_ORDER_TRANSPORT, sb.toString(), nameValuePair);
	}
	
	/**
	 * Sends only the order id under act "order_success".
	 */
	public static Request requestOrderSuccess(int order_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "order_success"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		return new Request(Constant.REQUEST_ORDER_SUCCESS, sb.toString(), nameValuePair);
	}

	
	/**
	 * Asks under act "wuliu" for data on one order by its integer id.
	 */
	public static Request requestWuliu(int order_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "wuliu"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		return new Request(Constant.REQUEST_WULIU, sb.toString(), nameValuePair);
	}
	
	/**
	 * Same pairs as requestPayResult, but the order id is an int turned into text and the request
	 * is tagged with Constant.REQUEST_PAY.
	 */
	public static Request requestPay(int order_id)
	{
		StringBuffer sb = new StringBuffer(
				"http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("act", "pay"));
		nameValuePair.add(new BasicNameValuePair("cli_id", Constant.cli_id));
		nameValuePair.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
		return new Request(Constant.REQUEST_PAY, sb.toString(), nameValuePair);
	}

	 
}
