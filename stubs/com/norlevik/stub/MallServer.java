/*
 * Stand-in for the mall's remote web service, which cannot be reached here. It answers, whatever the host:
 *  - .../cxpt/webservices/v1.0/ios_index_1000.php with act=... (every factory of com.norlevik.util.Request);
 *  - .../cxpt/admin-ad/image.php (the home images);
 *  - .../ind_1000/index.php?type=newdetails|xin|shopdetails|pdetails|hangye (small HTML pages for the WebViews);
 *  - any image path (.jpg/.png/.gif): a plain grey placeholder PNG, or the avatar uploaded with act=upload_img.
 * It is a com.sun.net.httpserver server on 127.0.0.1; the app reaches it through http.proxyHost/http.proxyPort
 * (src/test/java/com/norlevik/TestServer.java sets them). Data: seed.json beside this file, read from the file system;
 * the state then lives in memory for the run.
 *
 * Members: buyer  "buyer01"  / "buyer123"  (user id 11, mobile 13800000011)
 *          seller "seller01" / "seller123" (user id 12, mobile 13800000012; owns shop 12, "北辰果业")
 * Replies: errorid 0 on success (1 with a msg otherwise), msg always; lists hold 10 rows (or eachpage), count is the total;
 * an id of 0 means "no filter". product_list orderby: 1 newest, 2 best-selling, 3 cheapest, 4 dearest; shop_list: 1 newest,
 * 2 most popular. Order status: 0 unpaid, 1 paid, 2 shipped, 4 closed, 5 received; order_list with status 5 lists 4 and 5.
 * No SMS is sent: act mobyz returns the code (yzm) (the mobile's last six digits) in the reply, with user_id for type 2.
 *
 * Start: MallServer.start(seedPath, port) returns the port (0 picks a free one); or
 *        java -cp <classes>:<android-all jar> com.norlevik.stub.MallServer [seedPath [port]]
 */
package com.norlevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request goes through handle, which merges the query string and form body via params, then
 * picks a reply by path: act for the web-service calls, page for the HTML pages, a stored avatar,
 * the placeholder image, or a 404. Only the building of each reply is synchronized on the server
 * object, because db, places, avatars and uploads are plain shared maps and JSON arrays that the
 * pool's threads read and change. An exception thrown while building a reply becomes a JSON body
 * with errorid 1, sent with the status 200 and the content type already chosen. The constructor
 * indexes every province, city and area name into places and fills in each seeded order's lines
 * before any request is served.
 */
public class MallServer implements HttpHandler
{
	static final String IMG = "http://www.shop.example/platform/upload/";
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATElEQVR42u3PMQ0AAAwDoPrXVlGVsHsJOCB9LgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgIClwFFIkI7EKRuHwAAAABJRU5ErkJggg==");
	static final Pattern AVATAR = Pattern.compile(".*/avatar_(\\d+)\\.jpg");

	final JSONObject db;
	final Map<Integer, String> places = new HashMap<Integer, String>();
	final Map<Integer, byte[]> avatars = new HashMap<Integer, byte[]>();
	int uploads;

	interface Row
	{
		JSONObject of(JSONObject o) throws Exception;
	}

	MallServer(String seed) throws Exception
	{
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
		for (JSONObject pr : rows("provinces"))
		{
			places.put(pr.getInt("id"), pr.getString("name"));
			for (JSONObject c : rows(pr.getJSONArray("cities")))
			{
				places.put(c.getInt("id"), c.getString("name"));
				for (JSONObject a : rows(c.getJSONArray("areas")))
					places.put(a.getInt("id"), a.getString("name"));
			}
		}
		for (JSONObject o : rows("orders"))
			fillItems(o);
	}

	public static int start(String seed, int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new MallServer(seed));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "mall-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception
	{
		int port = start(args.length > 0 ? args[0] : "stubs/com/norlevik/stub/seed.json",
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("mall stand-in on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		int code = 200;
		byte[] out;
		try
		{
			Map<String, String> p = params(ex);
			Matcher m = AVATAR.matcher(path);
			synchronized (this)
			{
				if (path.endsWith("/ios_index_1000.php"))
					out = act(p).toString().getBytes(StandardCharsets.UTF_8);
				else if (path.endsWith("/image.php"))
					out = ok("").put("img", db.getJSONArray("home_images")).toString().getBytes(StandardCharsets.UTF_8);
				else if (path.endsWith("/ind_1000/index.php"))
				{
					type = "text/html; charset=utf-8";
					out = page(p).getBytes(StandardCharsets.UTF_8);
				}
				else if (m.matches() && avatars.containsKey(Integer.valueOf(m.group(1))))
				{
					type = "image/jpeg";
					out = avatars.get(Integer.valueOf(m.group(1)));
				}
				else if (path.matches("(?i).*\\.(jpe?g|png|gif)"))
				{
					type = "image/png";
					out = PNG;
				}
				else
				{
					code = 404;
					type = "text/plain";
					out = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		catch (Exception e)
		{
			out = ("{\"errorid\":1,\"msg\":" + JSONObject.quote("服务器错误：" + e) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Query string and form body (UTF-8), merged. */
	static Map<String, String> params(HttpExchange ex) throws IOException
	{
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String all = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : all.split("&"))
		{
			int i = s.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	JSONObject act(Map<String, String> p) throws Exception
	{
		String act = s(p, "act");
		int uid = n(p, "user_id");
		JSONObject o, u = find("users", "id", uid);
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = new JSONArray();
		switch (act)
		{
		case "product_list":
		{
			int sid = n(p, "sid"), city = n(p, "city_id"), cate = n(p, "pid");
			for (JSONObject pr : rows("products"))
				if ((sid == 0 || pr.getInt("sid") == sid) && (city == 0 || shop(pr).getInt("city_id") == city)
						&& (cate == 0 || inCate(pr.getInt("cate"), cate)) && (pr.getString("title").contains(s(p, "keyword")) || pr.optString("desc").contains(s(p, "keyword"))))
					l.add(pr);
			sort(l, s(p, "orderby"), "sell");
			return page(l, p, pr -> new JSONObject().put("id", pr.getInt("id")).put("title", pr.getString("title"))
					.put("logo", IMG + pr.getJSONArray("logos").getString(0)).put("price", pr.getString("price"))
					.put("sell", pr.getInt("sell")));
		}
		case "shop_list":
		{
			int city = n(p, "city_id"), cate = n(p, "pid");
			String kw = s(p, "keyword");
			for (JSONObject sh : rows("shops"))
				if ((city == 0 || sh.getInt("city_id") == city) && (cate == 0 || inCate(sh.getInt("hangye_id"), cate))
						&& (sh.getString("shopname").contains(kw) || sh.getString("description").contains(kw)))
					l.add(sh);
			sort(l, s(p, "orderby"), "hits");
			return page(l, p, sh -> new JSONObject().put("sid", sh.getInt("sid")).put("title", sh.getString("shopname"))
					.put("desc", sh.getString("description")).put("mobile", sh.getString("mobile")).put("logo", logo(sh))
					.put("address", sh.getString("address")).put("lat", sh.getString("lat")).put("lng", sh.getString("lng")));
		}
		case "news":
		{
			int aid = n(p, "aid"), sid = n(p, "sid");
			for (JSONObject ne : rows("news"))
				if ((aid == 0 || ne.getInt("aid") == aid) && (sid == 0 || ne.getInt("sid") == sid))
					l.add(ne);
			sort(l, "1", null);
			return page(l, p, ne -> ne);
		}
		case "news_cate":
			return ok("").put("list", db.getJSONArray("news_cate"));
		case "products_cate":
			return ok("").put("list", db.getJSONArray("categories"));
		case "_cate":
			for (JSONObject g : rows("categories"))
				if (g.getInt("pid") == n(p, "pid"))
				{
					for (JSONObject c : rows(g.getJSONArray("list")))
						a.put(new JSONObject().put("pid", c.getInt("id")).put("title", c.getString("title")));
					return ok("").put("list", a);
				}
			return fail("分类不存在");
		case "province":
			return ok("").put("list", idNames(db.getJSONArray("provinces")));
		case "city":
			for (JSONObject pr : rows("provinces"))
				if (pr.getInt("id") == n(p, "province_id"))
					return ok("").put("list", idNames(pr.getJSONArray("cities")));
			return fail("省份不存在");
		case "area":
			for (JSONObject pr : rows("provinces"))
				for (JSONObject c : rows(pr.getJSONArray("cities")))
					if (c.getInt("id") == n(p, "city_id"))
						return ok("").put("list", idNames(c.getJSONArray("areas")));
			return fail("城市不存在");
		case "province_city":
			a.put(new JSONObject().put("id", 0).put("name", "全部").put("list",
					new JSONArray().put(new JSONObject().put("id", 0).put("name", "全部地区"))));
			for (JSONObject pr : rows("provinces"))
				a.put(new JSONObject().put("id", pr.getInt("id")).put("name", pr.getString("name"))
						.put("list", idNames(pr.getJSONArray("cities"))));
			return ok("").put("list", a);
		case "login":
			u = find("users", "username", s(p, "username"));
			if (u == null || !u.getString("password").equals(s(p, "password")))
				return fail("用户名或密码错误");
			return member(u, "登录成功");
		case "reg":
			if (s(p, "username").isEmpty() || s(p, "password").isEmpty() || s(p, "mobile").isEmpty())
				return fail("用户名、手机号和密码不能为空");
			if (find("users", "username", s(p, "username")) != null)
				return fail("用户名已存在");
			if (find("users", "mobile", s(p, "mobile")) != null)
				return fail("该手机号已注册");
			u = new JSONObject().put("id", next("users", "id")).put("username", s(p, "username"))
					.put("password", s(p, "password")).put("mobile", s(p, "mobile")).put("logo", "")
					.put("end_time", LocalDate.now().plusYears(1).toString())
					.put("hangye", n(p, "hangye"));
			db.getJSONArray("users").put(u);
			return member(u, "注册成功");
		case "mobyz":
		{
			String mobile = s(p, "mobile");
			u = find("users", "mobile", mobile);
			if (mobile.length() < 6)
				return fail("手机号码不正确");
			if (n(p, "type") == 2)
				return u == null ? fail("该手机号未注册")
						: ok("验证码已发送").put("yzm", mobile.substring(mobile.length() - 6)).put("user_id", u.getInt("id"));
			return u != null ? fail("该手机号已注册") : ok("验证码已发送").put("yzm", mobile.substring(mobile.length() - 6));
		}
		case "forget_pwd":
			if (u == null)
				return fail("用户不存在");
			if (s(p, "password").isEmpty())
				return fail("密码不能为空");
			u.put("password", s(p, "password"));
			return ok("密码修改成功");
		case "upload_img":
		{
			byte[] img = Base64.getMimeDecoder().decode(s(p, "photo_stream"));
			if (u == null || img.length == 0)
				return fail("上传失败");
			avatars.put(uid, img);
			String url = IMG + "avatar_" + uid + ".jpg?v=" + (++uploads);
			u.put("logo", url);
			return ok("上传成功").put("logo", url);
		}
		case "pCollect":
			return find("products", "id", n(p, "pid")) == null ? fail("商品不存在") : toggle("pcollect", "pid", u, n(p, "pid"));
		case "sCollect":
			return find("shops", "sid", n(p, "sid")) == null ? fail("商铺不存在") : toggle("scollect", "sid", u, n(p, "sid"));
		case "pCollect_list":
		case "sCollect_list":
		{
			if (u == null)
				return fail("用户不存在");
			final boolean shops = act.startsWith("s");
			for (JSONObject c : rows(shops ? "scollect" : "pcollect"))
				if (c.getInt("user_id") == uid)
					l.add(0, shops ? find("shops", "sid", c.getInt("sid")) : find("products", "id", c.getInt("pid")));
			return page(l, p, x -> shops
					? new JSONObject().put("sid", x.getInt("sid")).put("shop_name", x.getString("shopname"))
							.put("user_name", x.getString("user_name")).put("count", "" + fans("scollect", "sid", x.getInt("sid")))
							.put("logo", logo(x))
					: new JSONObject().put("pid", x.getInt("id")).put("title", x.getString("title"))
							.put("logo", IMG + x.getJSONArray("logos").getString(0)).put("price", x.getString("price"))
							.put("count", "" + fans("pcollect", "pid", x.getInt("id"))));
		}
		case "shop_details":
		{
			o = find("shops", "sid", n(p, "sid"));
			if (o == null)
				return fail("商铺不存在");
			JSONObject r = copy(o, ok(""));
			int h = o.getInt("hangye_id");
			return r.put("logo", logo(o)).put("province_name", place(o.getInt("province_id")))
					.put("city_name", place(o.getInt("city_id"))).put("area_name", place(o.getInt("area_id")))
					.put("hangye", cate(h)).put("hangye_parent_id", parent(h)).put("hangye_parent_name", cate(parent(h)));
		}
		case "shop_edit":
			o = find("shops", "sid", n(p, "sid"));
			if (o == null)
				return fail("商铺不存在");
			if (s(p, "shopname").isEmpty())
				return fail("商铺名称不能为空");
			for (String k : new String[] { "province_id", "city_id", "area_id", "hangye_id" })
				if (n(p, k) <= 0)
					return fail("请选择所在地区和所属行业");
			for (String k : new String[] { "province_id", "city_id", "area_id", "hangye_id" })
				o.put(k, n(p, k));
			o.put("shopname", s(p, "shopname")).put("address", s(p, "address")).put("description", s(p, "description"))
					.put("fanwei", new JSONArray().put(s(p, "fanwei")));
			return ok("修改成功");
		case "item_details":
		{
			o = find("products", "id", n(p, "id"));
			if (o == null)
				return fail("商品不存在");
			JSONObject sh = shop(o);
			for (int i = 0; i < o.getJSONArray("logos").length(); i++)
				a.put(IMG + o.getJSONArray("logos").getString(i));
			return ok("").put("id", o.getInt("id")).put("sid", sh.getInt("sid")).put("shop_name", sh.getString("shopname"))
					.put("title", o.getString("title")).put("price", o.getString("price")).put("sell", o.getInt("sell"))
					.put("address", sh.getString("address")).put("mobile", sh.getString("mobile")).put("logo", a);
		}
		case "address_in":
			if (u == null)
				return fail("用户不存在");
			for (JSONObject ad : rows("addresses"))
				if (ad.getInt("user_id") == uid)
					a.put(new JSONObject().put("address_id", ad.getInt("address_id")).put("consignee", ad.getString("consignee"))
							.put("province_name", place(ad.getInt("province_id"))).put("city_name", place(ad.getInt("city_id")))
							.put("district_name", place(ad.getInt("district_id"))).put("address", ad.getString("address"))
							.put("mobile", ad.getString("mobile")));
			return ok("").put("list", a);
		case "add_address":
		case "edit_address":
			o = act.startsWith("add") ? new JSONObject().put("address_id", next("addresses", "address_id")).put("user_id", uid)
					: find("addresses", "address_id", n(p, "address_id"));
			if (u == null || o == null || o.getInt("user_id") != uid)
				return fail("地址不存在");
			if (s(p, "consignee").isEmpty() || s(p, "address").isEmpty() || !places.containsKey(n(p, "district_id")))
				return fail("请填写完整的收货信息");
			for (String k : new String[] { "province_id", "city_id", "district_id" })
				o.put(k, n(p, k));
			for (String k : new String[] { "consignee", "address", "mobile", "zipcode" })
				o.put(k, s(p, k));
			if (act.startsWith("add"))
				db.getJSONArray("addresses").put(o);
			return ok(act.startsWith("add") ? "添加成功" : "修改成功");
		case "del_address":
			o = find("addresses", "address_id", n(p, "address_id"));
			if (o == null || o.getInt("user_id") != uid)
				return fail("地址不存在");
			remove("addresses", o);
			return ok("删除成功");
		case "address_info":
			o = find("addresses", "address_id", n(p, "address_id"));
			return o == null ? fail("地址不存在") : copy(o, ok(""));
		case "xiadan":
		{
			JSONObject ad = find("addresses", "address_id", n(p, "address_id"));
			if (u == null || ad == null || ad.getInt("user_id") != uid)
				return fail("请选择收货地址");
			JSONArray info = new JSONArray(s(p, "info_json"));
			if (info.length() == 0)
				return fail("没有要提交的商品");
			int sid = info.getJSONObject(0).getInt("seller_id");
			for (JSONObject it : rows(info))
			{
				JSONObject pr = find("products", "id", it.getInt("pid"));
				int num = (int) Double.parseDouble(it.optString("number", "1"));
				if (pr == null || pr.getInt("sid") != sid || it.getInt("seller_id") != sid || num < 1)
					return fail("商品信息有误");
				a.put(new JSONObject().put("pid", pr.getInt("id")).put("number", num));
			}
			o = new JSONObject().put("order_id", next("orders", "order_id")).put("user_id", uid).put("sid", sid)
					.put("address_id", ad.getInt("address_id")).put("status", 0)
					.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("items", a);
			fillItems(o);
			db.getJSONArray("orders").put(o);
			return ok("下单成功").put("order_id", String.valueOf(o.getInt("order_id")));
		}
		case "order_list":
		{
			if (u == null)
				return fail("用户不存在");
			int status = n(p, "status");
			for (JSONObject or : rows("orders"))
				if (or.getInt(n(p, "type") == 2 ? "sid" : "user_id") == uid
						&& (status == 5 ? or.getInt("status") >= 4 : or.getInt("status") == status))
					l.add(0, or);
			return page(l, p, this::orderView);
		}
		case "order_details":
		{
			o = find("orders", "order_id", n(p, "order_id"));
			if (o == null)
				return fail("订单不存在");
			JSONObject ad = find("addresses", "address_id", o.getInt("address_id"));
			return copy(orderView(o), ok("")).put("user_id", o.getInt("user_id")).put("add_time", o.getString("add_time"))
					.put("wuliu", o.optString("wuliu")).put("wuliu_code", o.optString("wuliu_code"))
					.put("consignee", ad == null ? "" : ad.getString("consignee")).put("mobile", ad == null ? "" : ad.getString("mobile"))
					.put("address", ad == null ? "" : place(ad.getInt("province_id")) + place(ad.getInt("city_id"))
							+ place(ad.getInt("district_id")) + ad.getString("address"));
		}
		case "order_close":
			return step(p, 0, 4, "只能关闭未付款的订单", "关闭交易成功");
		case "pay":
		{
			JSONObject r = step(p, 0, 1, "订单不是待付款状态", "支付成功");
			if (r.getInt("errorid") == 0)
				for (JSONObject it : rows(find("orders", "order_id", n(p, "order_id")).getJSONArray("items")))
				{
					JSONObject pr = find("products", "id", it.getInt("pid"));
					pr.put("sell", pr.getInt("sell") + it.getInt("number"));
				}
			return r;
		}
		case "order_transport":
		{
			if (s(p, "wuliu_code").isEmpty() || s(p, "wuliu").isEmpty())
				return fail("请填写物流公司和快递单号");
			JSONObject r = step(p, 1, 2, "订单不是待发货状态", "发货成功");
			if (r.getInt("errorid") == 0)
				find("orders", "order_id", n(p, "order_id")).put("wuliu", s(p, "wuliu")).put("wuliucode", s(p, "wuliucode"))
						.put("wuliu_code", s(p, "wuliu_code"));
			return r;
		}
		case "order_success":
			return step(p, 2, 5, "订单不是待收货状态", "确认收货成功");
		case "wuliu":
			o = find("orders", "order_id", n(p, "order_id"));
			if (o == null || !o.has("wuliu_code"))
				return fail("该订单暂无物流信息");
			return ok("").put("order_id", String.valueOf(o.getInt("order_id")))
					.put("num", String.valueOf(o.getJSONArray("items").length())).put("emscode", o.getString("wuliu_code"))
					.put("emsname", o.getString("wuliu"));
		case "xin_list":
			if (u == null)
				return fail("用户不存在");
			for (JSONObject le : rows("letters"))
				if (le.getInt("user_id") == uid)
					l.add(le);
			sort(l, "1", null);
			return ok("").put("list", new JSONArray(l));
		case "leave_message":
			if (s(p, "content").isEmpty())
				return fail("留言内容不能为空");
			o = new JSONObject().put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			for (String k : new String[] { "username", "hangye", "mobile", "email", "content" })
				o.put(k, s(p, k));
			db.getJSONArray("messages").put(o);
			return ok("留言成功，我们会尽快与您联系");
		}
		return fail("未知的接口：" + act);
	}

	/** The ind_1000/index.php pages: a small HTML page built from the item's data. */
	String page(Map<String, String> p) throws Exception
	{
		String t = "暂无信息", b = "";
		JSONObject o;
		switch (s(p, "type"))
		{
		case "newdetails":
			if ((o = find("news", "id", n(p, "nid"))) != null)
			{
				o.put("number", o.getInt("number") + 1);
				t = o.getString("title");
				b = "<p>来源：" + esc(o.getString("laiyuan")) + "　" + esc(o.getString("add_time")) + "　浏览："
						+ o.getInt("number") + "</p><p>" + esc(o.getString("content")) + "</p>";
			}
			break;
		case "xin":
			if ((o = find("letters", "id", n(p, "id"))) != null)
			{
				t = o.getString("title");
				b = "<p>" + esc(o.getString("add_time")) + "</p><p>" + esc(o.getString("content")) + "</p>";
			}
			break;
		case "shopdetails":
			if ((o = find("shops", "sid", n(p, "sid"))) != null)
			{
				t = o.getString("shopname");
				b = "<p>" + esc(o.getString("description")) + "</p><p>地址：" + esc(o.getString("address")) + "</p><p>联系人："
						+ esc(o.getString("lxr")) + "　电话：" + esc(o.getString("mobile")) + "</p>";
			}
			break;
		case "pdetails":
			if ((o = find("products", "id", n(p, "pid"))) != null)
			{
				t = o.getString("title");
				b = "<p>价格：￥" + esc(o.getString("price")) + "　已售：" + o.getInt("sell") + "</p><p>商铺："
						+ esc(shop(o).getString("shopname")) + "</p><p>" + esc(o.getString("desc")) + "</p>";
			}
			break;
		case "hangye":
			t = "平台介绍";
			b = "<p>入驻商铺 " + db.getJSONArray("shops").length() + " 家，在售商品 " + db.getJSONArray("products").length()
					+ " 件。</p><p>行业：";
			for (JSONObject g : rows("categories"))
				b += g.getInt("pid") == 0 ? "" : esc(g.getString("title")) + "　";
			b += "</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(t) + "</title></head><body><h3>" + esc(t)
				+ "</h3>" + b + "</body></html>";
	}

	JSONObject member(JSONObject u, String msg) throws JSONException
	{
		return ok(msg).put("user_id", u.getInt("id")).put("username", u.getString("username")).put("logo", u.getString("logo"))
				.put("end_time", u.getString("end_time"));
	}

	JSONObject toggle(String table, String key, JSONObject u, int id) throws Exception
	{
		if (u == null)
			return fail("请先登录");
		for (JSONObject c : rows(table))
			if (c.getInt("user_id") == u.getInt("id") && c.getInt(key) == id)
			{
				remove(table, c);
				return ok("已取消收藏");
			}
		db.getJSONArray(table).put(new JSONObject().put("user_id", u.getInt("id")).put(key, id));
		return ok("收藏成功");
	}

	int fans(String table, String key, int id) throws JSONException
	{
		int n = 0;
		for (JSONObject c : rows(table))
			if (c.getInt(key) == id)
				n++;
		return n;
	}

	/** Moves an order from one status to the next. */
	JSONObject step(Map<String, String> p, int from, int to, String bad, String good) throws JSONException
	{
		JSONObject o = find("orders", "order_id", n(p, "order_id"));
		if (o == null)
			return fail("订单不存在");
		if (o.getInt("status") != from)
			return fail(bad);
		o.put("status", to);
		return ok(good);
	}

	JSONObject orderView(JSONObject o) throws JSONException
	{
		JSONArray d = new JSONArray();
		double sum = 0;
		int num = 0;
		for (JSONObject it : rows(o.getJSONArray("items")))
		{
			d.put(new JSONObject().put("logo", it.getString("logo")).put("title", it.getString("title"))
					.put("number", String.valueOf(it.getInt("number"))).put("total", it.getString("price"))
					.put("cate", it.getString("cate")));
			sum += Double.parseDouble(it.getString("price")) * it.getInt("number");
			num += it.getInt("number");
		}
		return new JSONObject().put("order_id", o.getInt("order_id")).put("sid", o.getInt("sid"))
				.put("name", shop(o).getString("shopname")).put("order_status", String.valueOf(o.getInt("status")))
				.put("order_price", String.format(Locale.US, "%.2f", sum)).put("order_number", num).put("order_details", d);
	}

	/** Copies each product's title, logo, price and category into the order lines, as they are when ordered. */
	void fillItems(JSONObject o) throws JSONException
	{
		for (JSONObject it : rows(o.getJSONArray("items")))
		{
			JSONObject pr = find("products", "id", it.getInt("pid"));
			it.put("title", pr.getString("title")).put("logo", IMG + pr.getJSONArray("logos").getString(0))
					.put("price", pr.getString("price")).put("cate", cate(pr.getInt("cate")));
		}
	}

	JSONObject page(List<JSONObject> list, Map<String, String> p, Row row) throws Exception
	{
		int each = n(p, "eachpage") > 0 ? n(p, "eachpage") : 10, page = Math.max(1, n(p, "page"));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * each; i < Math.min(list.size(), page * each); i++)
			a.put(row.of(list.get(i)));
		return ok("").put("count", list.size()).put("list", a);
	}

	/** orderby 1 newest, 2 the given count (sell or hits) highest, 3 cheapest, 4 dearest; anything else keeps seed order. */
	static void sort(List<JSONObject> l, String orderby, String popular)
	{
		Comparator<JSONObject> c = null;
		switch (orderby)
		{
		case "1": c = Comparator.comparing((JSONObject o) -> o.optString("add_time")).reversed(); break;
		case "2": c = Comparator.comparingInt((JSONObject o) -> -o.optInt(popular)); break;
		case "3": c = Comparator.comparingDouble((JSONObject o) -> o.optDouble("price", 0)); break;
		case "4": c = Comparator.comparingDouble((JSONObject o) -> -o.optDouble("price", 0)); break;
		}
		if (c != null)
			l.sort(c);
	}

	boolean inCate(int child, int id) throws JSONException
	{
		return child == id || parent(child) == id;
	}

	int parent(int child) throws JSONException
	{
		for (JSONObject g : rows("categories"))
			for (JSONObject c : rows(g.getJSONArray("list")))
				if (c.getInt("id") == child)
					return g.getInt("pid");
		return 0;
	}

	/** Title of a category group (pid) or child (id); the two id ranges do not overlap in the seed. */
	String cate(int id) throws JSONException
	{
		for (JSONObject g : rows("categories"))
		{
			if (g.getInt("pid") == id && id != 0)
				return g.getString("title");
			for (JSONObject c : rows(g.getJSONArray("list")))
				if (c.getInt("id") == id && id != 0)
					return c.getString("title");
		}
		return "";
	}

	String place(int id)
	{
		String s = places.get(id);
		return s == null ? "" : s;
	}

	static String logo(JSONObject shop) throws JSONException
	{
		return IMG + "shop" + shop.getInt("sid") + ".jpg";
	}

	JSONObject shop(JSONObject o) throws JSONException
	{
		return find("shops", "sid", o.getInt("sid"));
	}

	JSONArray idNames(JSONArray src) throws JSONException
	{
		JSONArray a = new JSONArray();
		for (JSONObject o : rows(src))
			a.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name")));
		return a;
	}

	JSONObject find(String table, String key, Object value) throws JSONException
	{
		for (JSONObject o : rows(table))
			if (String.valueOf(value).equals(o.optString(key, null)))
				return o;
		return null;
	}

	int next(String table, String key) throws JSONException
	{
		int max = 0;
		for (JSONObject o : rows(table))
			max = Math.max(max, o.getInt(key));
		return max + 1;
	}

	void remove(String table, JSONObject o) throws JSONException
	{
		JSONArray a = db.getJSONArray(table);
		for (int i = 0; i < a.length(); i++)
			if (a.get(i) == o)
				a.remove(i);
	}

	List<JSONObject> rows(String table) throws JSONException
	{
		return rows(db.getJSONArray(table));
	}

	static List<JSONObject> rows(JSONArray a) throws JSONException
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	static JSONObject copy(JSONObject from, JSONObject to) throws JSONException
	{
		for (Iterator<String> k = from.keys(); k.hasNext();)
		{
			String key = k.next();
			to.put(key, from.get(key));
		}
		return to;
	}

	static JSONObject ok(String msg) throws JSONException
	{
		return new JSONObject().put("errorid", 0).put("msg", msg);
	}

	static JSONObject fail(String msg) throws JSONException
	{
		return new JSONObject().put("errorid", 1).put("msg", msg);
	}

	static String s(Map<String, String> p, String k)
	{
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static int n(Map<String, String> p, String k)
	{
		try
		{
			return (int) Double.parseDouble(s(p, k));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
