/*
 * Holds app-wide constants: service endpoint strings, numeric request ids, action-name strings,
 * banner drawable ids, and a few process-wide mutable fields. A request is tagged with a REQUEST_*
 * id so that a listener's doResponse can tell which reply arrived, as ContactWayFragment does with
 * REQUEST_SHOP_BASE_INFO. The ACT_* strings roughly parallel the request ids by name. Everything
 * is final except user_id, SCREENWIDTH, SCREENHEIGHT and BROADCAST_ACTION_NAME, which any code can
 * reassign. Every reader in the process then sees the new value.
 */
package com.norlevik.util;

import com.norlevik.m.ltp.R;

public class Constant {


    /**
     * Fixed string value. Two of the address strings below end in a parameter of the same name.
     */
    public static final String cli_id = "640";


    /**
     * Points to a different host from the service strings that follow.
     */
    public static final String server_url = "https://msp.alipay.com/x.htm";
    /**
     * Ends with '?', so callers append query parameters straight after it. alipay_success holds
     * the identical string.
     */
    public static final String webservice_url = "http://www.mall-service.example/cxpt/webservices/v1.0/ios_index_1000.php?";
    /**
     * Ends with '/', so image file names are appended directly.
     */
    public static final String homeimg_url = "http://www.mall-service.example/cxpt/admin-ad/";

    /**
     * Starts as a single space, not an empty string. Because it is non-final and static, assigning
     * it changes the value for every reader.
     */
    public static String user_id = " ";

    // 客户端屏幕大小
    public static int SCREENWIDTH;
    /**
     * Like SCREENWIDTH, this reads 0 until code assigns it at runtime, so any size calculation
     * made before then gets zero.
     */
    public static int SCREENHEIGHT;

    /**
     * Each detail address ends with a parameter name and '=', so the id is concatenated right
     * after it. Appending 15, for example, makes the query end in nid=15.
     */
    public static final String news_detail_url = "http://www.mall-service.example/cxpt/ind_1000/index.php?type=newdetails&nid=";
    public static final String letter_detail_url = "http://www.mall-service.example/cxpt/ind_1000/index.php?type=xin&id=";
    public static final String info_check_url = "http://www.mall-service.example/cxpt/ind_1000/index.php?type=hangye&cli_id=";
    public static final String shop_introduce_url = "http://www.mall-service.example/cxpt/ind_1000/index.php?type=shopdetails&sid=";
    public static final String product_property_url = "http://www.mall-service.example/cxpt/ind_1000/index.php?type=pdetails&pid=";
    /**
     * Identical to info_check_url, so the two fields are interchangeable for building a query.
     */
    public static final String platform_introduce_url = "http://www.mall-service.example/cxpt/ind_1000/index.php?type=hangye&cli_id=";
    public static final String alipay_success = "http://www.mall-service.example/cxpt/webservices/v1.0/ios_index_1000.php?";

    /**
     * Request ids run from 1 to 51 with no gaps, plus two outliers, 1234 and 5555. All of them are
     * distinct, which a doResponse that branches on reqID depends on. A new id has to avoid every
     * existing value, the outliers included.
     */
    public static final int REQUEST_HOME_PRODUCT = 1;// 加载首页产品图片
    public static final int REQUEST_HOME_PROVINCE = 2;// 加载省级数据
    public static final int REQUEST_HOME_PRODUCT_TYPE = 3;// 加载产品分类数据
    public static final int REQUEST_PRODUCT_LIST = 4;// 加载产品列表信息
    public static final int REQUEST_PRODUCT_TYPE = 5;// 加载所有产品分类---登陆前版本
    public static final int REQUEST_PROVINCE_CITY = 6;// 加载省级信息--带城市
    public static final int REQUEST_PRODUCT_WITH_CITY_ID = 7;// 加载产品--带地点信息
    public static final int REQUEST_SHOP_LIST = 8;// 加载商铺列表
    public static final int REQUEST_NEWS_LIST = 9;// 加载资讯列表
    public static final int REQUEST_NEWS_TYPE = 10;// 加载资讯类型
    public static final int REQUEST_PRODUCT_WITH_TYPE_ID = 11;// 加载产品通过类型id
    public static final int REQUEST_PRODUCT_WITH_ORDERBY = 12;// 加载产品通过排序规则
    public static final int REQUEST_SHOP_WITH_CITY_ID = 13;// 加载商铺通过城市id
    public static final int REQUEST_SHOP_WITH_TYPE_ID = 14;// 加载商铺通过类型id
    public static final int REQUEST_SHOP_WITH_ORDERBY = 15;// 加载商铺通过排序规则
    public static final int REQUEST_NEWS_WITH_TYPE_ID = 16;// 加载咨询通过类型id
    public static final int REQUEST_PRODUCT_COLLECT = 17;// 查询收藏的产品
    public static final int REQUEST_SHOP_COLLECT = 18;// 查询收藏的商铺
    public static final int REQUEST_REGISTER = 19;// 用户注册
    public static final int REQUEST_MOBILE = 20;// 免费获取密码
    public static final int REQUEST_LOGIN = 21;// 用户登陆
    public static final int REQUEST_PRODUCT_WITH_SHOP_ID = 22;// 加载某商铺的全部产品
    public static final int REQUEST_NEWS_WITH_SHOP_ID = 23;// 加载某商铺的全部新闻
    public static final int REQUEST_SHOP_BASE_INFO = 24;// 查询商铺基本信息
    public static final int REQUEST_SEARCH_SHOP = 25;// 搜索商铺
    public static final int REQUEST_SEARCH_PRODUCT = 26;// 搜索产品
    public static final int REQUEST_PRODUCT_DETAIL = 27;// 获得产品详细信息
    public static final int REQUEST_PRODUCT_PCOLLECT = 28;// 产品收藏、取消收藏
    public static final int REQUEST_SHOP_SCOLLECT = 29;// 商铺收藏、取消收藏
    public static final int REQUEST_IMG_STREAM = 30;// 上传图片数据流
    /**
     * Lies outside the consecutive run but shares the same id space, so it too must not collide
     * with any other request id.
     */
    public static final int REQUEST_HOME_IMAGES = 1234; // 首页滚动的图片
    public static final int REQUEST_CHANGE_PWD = 31;// 修改密码
    public static final int REQUEST_ADDRESS = 32;// 查询修改过的用户地址
    public static final int REQUEST_PROVINCE = 33;// 加载省市
    public static final int REQUEST_CITY = 34;// 加载地级市
    public static final int REQUEST_AREA = 35;// 加载区县
    public static final int REQUEST_ADD_ADDRESS = 36; // 添加地址
    public static final int REQUEST_DEL_ADDRESS = 37; // 删除地址
    public static final int REQUEST_EDIT_ADDRESS = 38; // 修改地址信息
    public static final int REQUEST_ADDRESS_INFO = 39; // 根据地址ID获取地址信息
    public static final int REQUEST_SUBMIT_ORDER = 40; // 发送订单信息
    public static final int REQUEST_QUERY_ORDER = 41; // 查询订单
    public static final int REQUEST_LETTER = 42; // 信息回复
    public static final int REQUEST_SHOP_EDIT = 43; // 商铺编辑
    public static final int REQUEST_CPRODUCT_TYPE = 44; // 产品大类别
    public static final int REQUEST_LEAVE_MESSAGE = 45; // 企业留言
    public static final int REQUEST_ORDER_CLOSE = 46; // 关闭订单
    public static final int REQUEST_ORDER_DETAILS = 47; // 查看订单详情
    public static final int REQUEST_ORDER_TRANSPORT = 48; // 查看订单物流信息
    public static final int REQUEST_ORDER_SUCCESS = 49; // 订单确认收货
    public static final int REQUEST_WULIU = 50; // 物流信息
    public static final int REQUEST_PAY = 51; // 在线支付
    /**
     * The request ids and action names do not pair one to one. Some ids, such as this one and
     * REQUEST_HOME_IMAGES, have no action of the same name, and ACT_UPLOAD_IMG and ACT_FORGET_PWD
     * have no id of the same name.
     */
    public static final int REQUEST_WJMM_YZM = 5555; // 忘记密码的验证码

    /**
     * Action names are not unique. product_list, shop_list, news, products_cate and province are
     * each shared by several constants, so the action string alone cannot tell requests apart; the
     * numeric request id does.
     */
    public static final String ACT_HOME_PRODUCT = "product_list";// 加载首页产品图片
    public static final String ACT_HOME_PROVINCE = "province";// 加载省级数据
    public static final String ACT_HOME_PRODUCT_TYPE = "products_cate";// 加载产品分类数据
    public static final String ACT_PRODUCT_LIST = "product_list";// 加载产品列表数据
    public static final String ACT_PRODUCT_TYPE = "products_cate";// 加载产品二级分类--登陆前版
    public static final String ACT_PROVINCE_CITY = "province_city";// 加载产品城市--登陆前版
    public static final String ACT_PRODUCT_WITH_CITY_ID = "product_list";// 加载产品信息通过城市---登陆前版
    public static final String ACT_SHOP_LIST = "shop_list";// 加载商铺列表
    public static final String ACT_NEWS_LIST = "news";// 加载资讯列表
    public static final String ACT_NEWS_TYPE = "news_cate";// 加载资讯分类
    public static final String ACT_PRODUCT_WITH_TYPE_ID = "product_list";// 加载产品--通过类型id
    public static final String ACT_PRODUCT_WITH_ORDERBY = "product_list";// 加载产品通过排序规则
    public static final String ACT_SHOP_WITH_CITY_ID = "shop_list";// 加载商铺通过城市id
    public static final String ACT_SHOP_WITH_TYPE_ID = "shop_list";// 加载商铺通过类型id
    public static final String ACT_SHOP_WITH_ORDERBY = "shop_list";// 加载商铺通过排序规则
    public static final String ACT_NEWS_WITH_TYPE_ID = "news";// 加载咨询通过类型id
    public static final String ACT_PRODUCT_COLLECT = "pCollect_list";// 查询收藏的产品
    public static final String ACT_SHOP_COLLECT = "sCollect_list";// 查询收藏的商铺
    public static final String ACT_REGISTER = "reg";// 用户注册
    public static final String ACT_MOBILE = "mobyz";// 免费获取密码
    public static final String ACT_LOGIN = "login";// 用户登陆
    public static final String ACT_PRODUCT_WITH_SHOP_ID = "product_list";// 加载某商铺的全部产品
    public static final String ACT_NEWS_WITH_SHOP_ID = "news";// 加载某商铺的全部新闻
    public static final String ACT_SHOP_BASE_INFO = "shop_details";// 查询商铺基本信息
    public static final String ACT_SHOP_SEARCH = "shop_list";// 搜索商铺
    public static final String ACT_PRODUCT_SEARCH = "product_list";// 搜索产品
    public static final String ACT_PRODUCT_DETAIL = "item_details";// 查询产品详细信息
    public static final String ACT_PRODUCT_pCOLLECT = "pCollect";// 产品收藏，取消收藏
    public static final String ACT_SHOP_sCOLLECT = "sCollect";// 商铺收藏，取消收藏
    public static final String ACT_UPLOAD_IMG = "upload_img";// 上传图片
    public static final String ACT_FORGET_PWD = "forget_pwd"; // 忘记密码
    public static final String ACT_ADDRESS = "address_in"; // 查询修改过的用户地址
    public static final String ACT_PROVINCE = "province"; // 省级信息（无城市）
    public static final String ACT_CITY = "city";// 市级信息
    public static final String ACT_AREA = "area";// 区级信息
    public static final String ACT_ADD_ADDRESS = "add_address"; // 添加地址
    public static final String ACT_DEL_ADDRESS = "del_address"; // 删除地址
    public static final String ACT_EDIT_ADDRESS = "edit_address"; // 修改地址信息
    public static final String ACT_ADDRESS_INFO = "address_info";// 根据地址ID获取地址信息
    public static final String ACT_SUBMIT_ORDER = "xiadan";// 提交订单信息
    public static final String ACT_QUERY_ORDER = "order_list";// 查询订单完成情况
    public static final String ACT_LETTER = "xin_list"; //信息回复列表
    public static final String ACT_SHOP_EDIT = "shop_edit"; // 商铺编辑
    /**
     * Begins with an underscore, unlike every other action name here.
     */
    public static final String ACT_CPRODUCT_TYPE = "_cate"; // 产品大类别
    public static final String ACT_LEAVE_MESSAGE = "leave_message"; // 企业留言
    public static final String ACT_ORDER_CLOSE = "order_close"; // 关闭订单
    public static final String ACT_ORDER_DETAIL = "order_details"; // 查看订单详情
    public static final String ACT_ORDER_TRANSPORT = "order_transport"; // 查看订单物流信息
    public static final String ACT_ORDER_SUCCESS = "order_success"; // 订单确认收货
    public static final String ACT_WULIU = "wuliu"; // 物流信息
    public static final String ACT_PAY = "pay"; // 在线支付

    // 广播
    public static String BROADCAST_ACTION_NAME = "pane1";

    // 应用ID
    public static final String appid = "YOUR_APP_ID";

    // 应用密钥
    public static final String appkey = "YOUR_APP_KEY";

    /**
     * Three drawable ids in display order. The final modifier fixes only the array reference; its
     * elements can still be reassigned.
     */
    public final static Integer[] home_adver_imgArray = new Integer[] {
            R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };



}
