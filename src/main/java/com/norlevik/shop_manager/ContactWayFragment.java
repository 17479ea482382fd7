/*
 * Shows a shop's contact details (address, contact person, email, phone) in editable text fields,
 * loading them over HTTP for the shop id passed to newInstance. onCreateView inflates and caches
 * the view, then either schedules requestBaseInfo behind a progress display or reports that there
 * is no network. The reply comes back through HttpListener.doResponse or doError, is parsed into
 * the BaseInfo field, and becomes a message code for the handler. Only the handler swaps the
 * ScrollView's content: to the filled form for code 0, or to an error layout for codes -1, 1 and
 * 2. The request reads sid when it is built, so newInstance must run before the view is created.
 */
package com.norlevik.shop_manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class ContactWayFragment extends Fragment implements HttpListener {

    Context context;

    // 碎片实例
    static ContactWayFragment fragment;

    View rootView;

    // 控件的父容器
    ScrollView headLine;
    // 进度条
    ProgressBar progressBar;
    /**
     * Static, so every instance shares it: it holds whatever the most recent newInstance call
     * stored, and it is 0 if newInstance was never called.
     */
    static int sid;// 商铺id
    LinearLayout mainView;
    EditText address,contacts,email,tel;
    TextView submit;

    // 基本信息
    BaseInfo info = new BaseInfo();

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. Network
     * callbacks only send codes here, and every view change happens in handleMessage.
     */
    Handler handle = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 清空排面
                headLine.removeAllViews();
                // 显示主界面
                headLine.addView(mainView);
                // The fields get the stored values with their label prefixes already attached, so
                // an address "X" shows as the address label followed by X.
                address.setText(info.getAddress());
                contacts.setText(info.getLxr());
                email.setText(info.getEmail());
                tel.setText(info.getMobile());
            } else if (msg.what == -1) {
                // 请求失败
                requestError("网络请求失败!");
            } else if (msg.what == 1) {
                // 网络连接出现故障
                requestError("网络连接故障！");
            } else if (msg.what == 2) {
                // 网络连接报错
                String error = msg.getData().getString("error");
                requestError(error);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity. onCreate always runs before onCreateView,
        // which relies on this field.
        context = getActivity().getApplicationContext();
    }

    public static ContactWayFragment newInstance(int id) {
        fragment = new ContactWayFragment();

        // 记录数据
        sid = id;

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 静态字段不再持有本碎片及其视图
        fragment = null;
    }

    public ContactWayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and the request sent only the first time. Later calls reuse the cached
        // rootView with whatever loaded or error content it already holds.
        if (rootView == null) {
            // 打开布局文件
            rootView = inflater.inflate(R.layout.fragment_member_contact_way,
                    container, false);
            // 设置布局
            initLayout();
            // 设置监听器
            initListener();
            // 查询该页面的信息
            if (Common.isNetworkConnected(context)) {
                // 设置进度条对话框
                Common.setProgressDialog(context, headLine);
                // 延迟发送请求
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Posting pushes the request to a later pass of the looper, after the
                        // progress dialog has been set up.
                        requestBaseInfo();
                    }
                });
            } else
                handle.sendEmptyMessage(1);
        }

        // A cached view may still be attached to an earlier container. It must be detached first,
        // because a view that has a parent cannot be added to another one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initLayout() {
        headLine = (ScrollView) rootView.findViewById(R.id.head_line);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        // mainView is inflated unattached and is added to headLine only when data arrives, so
        // until then the ScrollView keeps the progress content.
        mainView=(LinearLayout) View.inflate(context,R.layout.member_contact_way_layout,null);
        address=(EditText)mainView.findViewById(R.id.address);
        contacts=(EditText) mainView.findViewById(R.id.contacts);
        email=(EditText)mainView.findViewById(R.id.email);
        tel=(EditText)mainView.findViewById(R.id.tel);
        submit=(TextView)mainView.findViewById(R.id.submit);
    }

    private void initListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void requestBaseInfo() {

        // Reads the static sid. HttpThread gets this fragment as its listener, so the reply
        // arrives in doResponse or doError.
        Request request = Request.requestShopBaseInfo(sid);
        new HttpThread(request, this);
    }

    private void requestBaseInfoResponse(String response) {
        try {

            // Each getString here throws JSONException if its key is missing, even msg on success,
            // and that ends in code -1.
            JSONObject jsonObject = new JSONObject(response);
            String errid = jsonObject.getString("errorid");
            String msg = jsonObject.getString("msg");
            // Only an errorid of exactly "0" counts as success. Any other value sends -1 and
            // leaves info untouched.
            if (errid.equals("0")) {
                // 设置商铺名
                String shopname = jsonObject.getString("shopname");
                info.setShopname("公司名称：" + shopname);
                // 设置区域
                String area_name = jsonObject.getString("area_name");
                info.setArea_name("所在地区：" + area_name);
                // 设置所属行业
                String hangye = jsonObject.getString("hangye");
                info.setHangye("所属行业：" + hangye);
                // 设置经营范围
                JSONArray array = jsonObject.getJSONArray("fanwei");
                int count = array.length();
                String fanwei = "";
                // Entries are joined with no separator, so ["a","b"] gives "ab". An empty array
                // leaves only the label.
                for (int i = 0; i < count; i++)
                    fanwei += array.getString(i);
                info.setFanwei("经营范围：" + fanwei);
                // 设置商铺等级
                info.setGrade("诚信等级：普通会员");
                // 设置商铺地址
                String address = jsonObject.getString("address");
                info.setAddress("公司地址：" + address);
                // 设置创建时间
                String add_time = jsonObject.getString("add_time");
                info.setAdd_time("创建时间：" + add_time);
                // 设置联系人
                String lxr = jsonObject.getString("lxr");
                info.setLxr("联系人：" + lxr);
                // 设置电子邮箱
                String email = jsonObject.getString("email");
                info.setEmail("电子邮箱：" + email);
                // 设置联系电话
                String mobile = jsonObject.getString("mobile");
                info.setMobile("联系电话：" + mobile);
                // 设置公司简介
                info.setDescription("公司简介");
                // 显示商铺信息
                handle.sendEmptyMessage(0);
            } else {
                // 商铺信息未设置
                handle.sendEmptyMessage(-1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors take the same -1 path as a rejected request.
            handle.sendEmptyMessage(-1);
        }
    }

    @Override
    public void doResponse(int reqID, String response) {
        // Responses that carry any other request id are ignored.
        if (reqID == Constant.REQUEST_SHOP_BASE_INFO) {
            requestBaseInfoResponse(response);
        }

    }

    // 显示错误信息
    private void requestError(String msg) {
        // 先清空界面
        headLine.removeAllViews();
        // Inflated with a null parent, so its layout params are supplied at addView instead.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.without_info, null);
        TextView text = (TextView) layout.findViewById(R.id.error);
        text.setText(msg);

        LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
        headLine.addView(layout, params);
    }

    @Override
    public void doError(String error) {
        // Wraps the error text in a Bundle under "error", which handleMessage reads back for code
        // 2.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        msg.setData(bundle);
        msg.what = 2;
        handle.sendMessage(msg);
    }

}
