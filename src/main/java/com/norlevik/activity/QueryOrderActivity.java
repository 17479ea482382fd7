/*
 * Shows the signed-in user's orders as an expandable list, with one group per order and its
 * products as child rows, fetched from the server page by page. Tab and filter clicks set type,
 * status and page, then call requestQueryOrder, which starts an HttpThread with this activity as
 * its listener. doResponse parses the JSON into the shared Common.queryOrderList and signals
 * orderHandler. On page 1 orderHandler rebuilds the list from at most ten parsed orders, while
 * later pages append to queryOrderList, which the adapter shares. Stopping a scroll at the bottom
 * requests the next page until queryOrderList reaches the server's count, and any failure or empty
 * result replaces headLine's content with a message view.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.adapter.QueryOrderAdapter;
import com.norlevik.data.Product;
import com.norlevik.data.QueryOrder;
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

/**
 * The activity is both the HTTP callback and the list's scroll listener, so parsing, rendering and
 * paging triggers all meet in orderHandler.
 */
public class QueryOrderActivity extends Activity implements HttpListener, AbsListView.OnScrollListener {
    Context context;
    /**
     * Kept for adapter.setInstance, because inside the anonymous handler and listener classes
     * `this` is the inner object, not the activity.
     */
    QueryOrderActivity instance;
    ImageView back;
    TextView button1,button2,button3,button4;
    TextView type1,type2;

    ExpandableListView listview;
    LinearLayout headLine;
    QueryOrderAdapter adapter;
    View moreView;
    ProgressBar progressBar;
    TextView loadText;
    /**
     * Set by onScroll once the last row is visible, and cleared after onScrollStateChanged has
     * acted on it.
     */
    private boolean isLastRow;
    /**
     * count is the number of orders in queryOrderList after the last render; orderCount is the
     * server's "count" field, the total that paging stops at.
     */
    private int count, orderCount;
    /**
     * The most parsed orders that the first render puts into queryOrderList.
     */
    private final int ItemCountofLoad = 10;

    /**
     * The list bound to the adapter: it is cleared and refilled on page 1 and appended to on later
     * pages.
     */
    ArrayList<QueryOrder> queryOrderList = new ArrayList<QueryOrder>();

    private RelativeLayout advRelativeLayout;
    /**
     * type and status go with every request, and page starts at 1 and is reset to 1 by every tab
     * or filter click.
     */
    int type = 1,status;
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_query);
        context = this;
        instance = this;
        // initLayout must run before initListener and the first request, because both use the
        // views it looks up.
        initLayout();
        initListener();
        // With no connection no request is sent, and headLine shows the empty-state text instead.
        if(Common.isNetworkConnected(context)) {
            Common.setProgressDialog(context, headLine);
            requestQueryOrder(type,status);
        }else {
            requestError("暂无信息");
        }
        // The ad container is given to Common.addad only when a connection exists; otherwise a
        // toast asks for the network.
        advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
        if (Common.isNetworkConnected(context)) {
            Common.addad(this, advRelativeLayout);
        } else {
            Common.msgShow(context, "请打开网络！");
        }
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                finish();
                overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
            }
        });
        // The first tab switches to type 1, resets the filter to status 0 and page 1, and restyles
        // both tabs before reloading.
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                status = 0;
                page = 1;
                type1.setBackgroundResource(R.drawable.selector_type1);
                type2.setTextColor(getResources().getColorStateList(R.drawable.type_text_color));
                type2.setBackgroundResource(R.drawable.selector_type2);
                // The footer is removed here because a page 1 render adds it again, so it would
                // otherwise end up on top of an existing footer.
                listview.removeFooterView(moreView);
                if(Common.isNetworkConnected(context)) {
                    Common.setProgressDialog(context, headLine);
                    requestQueryOrder(type,status);
                }else {
                    requestError("暂无信息");
                }
            }
        });
        // The second tab mirrors the first with type 2 and the alternate tab drawables.
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                status = 0;
                page = 1;
                type1.setTextColor(getResources().getColorStateList(R.drawable.type_text_color));
                type1.setBackgroundResource(R.drawable.selector_type1_);
                type2.setBackgroundResource(R.drawable.selector_type2_);
                listview.removeFooterView(moreView);
                if(Common.isNetworkConnected(context)) {
                    Common.setProgressDialog(context, headLine);
                    requestQueryOrder(type,status);
                }else {
                    requestError("暂无信息");
                }
            }
        });
        // Each of the four filter buttons keeps the current type, sets its own status code (0, 1,
        // 2 or 5) and reloads from page 1.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 0;
                page = 1;
                listview.removeFooterView(moreView);
                if(Common.isNetworkConnected(context)) {
                    Common.setProgressDialog(context, headLine);
                    requestQueryOrder(type,status);
                }else {
                    requestError("暂无信息");
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                page = 1;
                listview.removeFooterView(moreView);
                if(Common.isNetworkConnected(context)) {
                    Common.setProgressDialog(context, headLine);
                    requestQueryOrder(type,status);
                }else {
                    requestError("暂无信息");
                }
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                page = 1;
                listview.removeFooterView(moreView);
                if(Common.isNetworkConnected(context)) {
                    Common.setProgressDialog(context, headLine);
                    requestQueryOrder(type,status);
                }else {
                    requestError("暂无信息");
                }
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 5;
                page = 1;
                listview.removeFooterView(moreView);
                if(Common.isNetworkConnected(context)) {
                    Common.setProgressDialog(context, headLine);
                    requestQueryOrder(type,status);
                }else {
                    requestError("暂无信息");
                }
            }
        });

    }

    /**
     * Posts the request to a Handler on the calling thread, so it is built after the current click
     * or message has finished.
     */
    private void requestQueryOrder(final int type,final int status) {
        Handler myHandler = new Handler();
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // type and status are captured as parameters, but page is read when the runnable
                // runs; case 1 increments it just before calling here. Common.user must be set,
                // because getId is called on it.
                Request request = Request.requestQueryOrder(Common.user.getId(), type, status,page);
                // Passing the activity as HttpListener means doResponse or doError receives the
                // outcome.
                new HttpThread(request, QueryOrderActivity.this);
            }
        });
    }

    @Override
    public void doResponse(int reqID, String response) {
        // 41 is the query-order request id
        if (reqID == Constant.REQUEST_QUERY_ORDER) {
            queryOrderResponse(response);
        }
    }

    @Override
    public void doError(String message) {
       // A transport error replaces the list with the error text.
       requestError(message);
    }

    /**
     * Parses one page of orders into Common.queryOrderList and reports the result to orderHandler
     * as message 0 or 3.
     */
    private void queryOrderResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String errid = jsonObject.getString("errorid");
            // The value is not used, but getString throws when "msg" is missing, so such a
            // response ends in the catch block and sends no message.
            jsonObject.getString("msg");
            // Only errorid "0" is parsed; any other value sends message 3.
            if (errid.equals("0")) {
                // Cleared so that it holds only the page just parsed, which is how prepareData and
                // loadMoreData read it.
                Common.queryOrderList.clear();
                orderCount  = jsonObject.getInt("count");
                JSONArray orderArray = jsonObject.getJSONArray("list");
                int size = orderArray.length();
                String _title;
                String logo;
                String total;
                String cate;
                String number;
                for (int i = 0; i < size; i++) {
                    JSONObject item = orderArray.getJSONObject(i);
                    // getInt throws on a missing id or number field and aborts the whole page,
                    // while text fields go through Common.getString.
                    int order_id = item.getInt("order_id");
                    int sid = item.getInt("sid");
                    final String name = Common.getString(item, "name");
                    final String order_status = Common.getString(item, "order_status");
                    final String order_price = Common.getString(item, "order_price");
                    int order_number = item.getInt("order_number");
                    JSONArray arry = item.getJSONArray("order_details");
                    ArrayList<Product> productList =  new ArrayList<>();
                    // Each entry in order_details becomes one Product child row under its order.
                    for(int j =0 ; j<arry.length();j++){
                        JSONObject _obj = arry.getJSONObject(j);
                        logo = Common.getString(_obj,"logo");
                        _title = Common.getString(_obj,"title");
                        number = Common.getString(_obj, "number");
                        total = Common.getString(_obj, "total");
                        cate =  Common.getString(_obj, "cate");
                        productList.add(new Product(_title ,logo ,total ,cate ,number));
                    }
                    QueryOrder order = new QueryOrder(order_id, name, order_status, order_price, order_number, productList);
                    order.setSid(sid);
                    Common.queryOrderList.add(order);
                }

                // The views are changed only inside orderHandler, not during parsing.
                orderHandler.sendEmptyMessage(0);
            }else {
                orderHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes: -1 shows a network toast, 0 renders parsed data, 1 requests the next page, 2
     * shows the "error" string from the message bundle, and 3 shows a request-failed text.
     */
    private Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case -1:
                    Common.msgShow(context,"网络连接故障！");

                    break;
                case 0:
                    // A server total of zero shows the empty-state view instead of a list.
                    if (orderCount == 0) {
                        requestError("暂无信息");
                        break;
                    }
                    // Page 1 rebuilds everything: headLine drops the progress or error view and
                    // takes the list, the first orders are copied, and a new adapter and footer
                    // are attached.
                    if (page == 1) {
                        headLine.removeAllViews();
                        headLine.addView(listview);
                        prepareData();
                        count = queryOrderList.size();
                        // The adapter holds queryOrderList, which the group click handler and paging
                        // use too.
                        adapter = new QueryOrderAdapter(context,type,status, queryOrderList);
                        listview.addFooterView(moreView);
                        adapter.setInstance(instance);
                        listview.setAdapter(adapter);
                        listview.setGroupIndicator(null);
                        // Every group is expanded so that products show under each order without a
                        // tap.
                        int size = adapter.getGroupCount();
                        for (int i=0;i<size;i++){
                            listview.expandGroup(i);
                        }
                        listview.setOnScrollListener(QueryOrderActivity.this);
                        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                Intent it=new Intent(context,OrderDetailActivity.class);
                                it.putExtra("order_id",queryOrderList.get(groupPosition).getId());
                                startActivity(it);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                return true;
                            }
                        });
                        // This compares the total with the page just parsed: for example, a count
                        // of 7 with 7 orders returned marks the footer as complete at once.
                        if (orderCount == Common.queryOrderList.size()) {
                            progressBar.setVisibility(View.INVISIBLE);
                            loadText.setText("所有的订单都在这里！");
                        }
                    } else {
                        // Later pages append the parsed orders and re-expand every group, since
                        // newly added groups start collapsed.
                        loadMoreData();
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < count; i++)
                            listview.expandGroup(i);
                        // For example, with orderCount 25 and pages of 10, 10 and 5, count goes
                        // 10, 20, 25, and only the third page switches the footer to its final
                        // text.
                        if (count == orderCount) {
                            progressBar.setVisibility(View.INVISIBLE);
                            loadText.setText("所有订单都在这里！");
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            loadText.setText("数据加载中...");
                        }
                    }

                    break;
                case 1:
                    // Reached from onScrollStateChanged and advances to the next page before
                    // requesting it.
                    page++;
                    requestQueryOrder(type,status);
                    break;
                case 2:
                    String error = msg.getData().getString("error");
                    requestError(error);
                    break;
                case 3 :
                    requestError("网络请求失败!");
                    break;
            }
        }
    };

    private void initLayout() {
        back = (ImageView) findViewById(R.id.back);
        listview = (ExpandableListView) findViewById(R.id.list_view);
        headLine = (LinearLayout) findViewById(R.id.head_line);
        // Inflated without a parent and attached as the list footer on each page 1 render;
        // loadText and progressBar live inside it.
        moreView = View.inflate(context, R.layout.load, null);
        loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
        progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
        button1 = (TextView) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        button4 = (TextView) findViewById(R.id.button4);
        type1 = (TextView) findViewById(R.id.type1);
        type2= (TextView) findViewById(R.id.type2);
    }

    /**
     * Replaces whatever headLine holds (list, progress or an older message) with a full-size view
     * showing msg.
     */
    private void requestError(String msg) {
        headLine.removeAllViews();
        View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
        TextView text = (TextView) layout.findViewById(R.id.error);
        text.setText(msg);
        LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
        headLine.addView(layout, params);
    }

    /**
     * Copies at most ItemCountofLoad orders from the parsed page: 15 parsed orders gives 10, and 4
     * gives 4.
     */
    private void prepareData() {
        int size;
        if (Common.queryOrderList.size() >= ItemCountofLoad) {
            size = ItemCountofLoad;
        } else {
            size = Common.queryOrderList.size();
        }
        queryOrderList.clear();

        for (int i = 0; i < size; i++) {
            QueryOrder order = Common.queryOrderList.get(i);
            queryOrderList.add(order);
        }
    }

    /**
     * Appends every order of the page just parsed, then sets count to the new total, which the
     * handler uses for expanding groups and the completion check.
     */
    private void loadMoreData() {
        count = adapter.getGroupCount();
        int size = Common.queryOrderList.size();
        for (int i = 0; i < size; i++) {
            QueryOrder order = Common.queryOrderList.get(i);
            queryOrderList.add(order);
        }
        count = queryOrderList.size();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only after scrolling stops at the bottom.
        if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
            // The next page is requested only while fewer orders are shown than the server
            // reported.
            if (queryOrderList.size()<orderCount) {
                moreView.setVisibility(View.VISIBLE);
                orderHandler.sendEmptyMessage(1);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                loadText.setText("所有的订单都在这里！");
            }
            // Reset so that loading another page needs another scroll that reaches the bottom.
            isLastRow = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // remember that the last row became visible, so the next idle state loads another page
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            isLastRow = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores 4 in the shared Common.tabIndex each time the activity pauses.
        Common.tabIndex = 4;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same slide animation as the back image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
