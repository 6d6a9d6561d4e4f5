/*
 * Searches by a typed keyword and shows the matching rows, page by page, in a pull-to-refresh
 * list. Tapping the query button checks the text and asks for page 1. Pull-down and pull-up go
 * through worker threads that wait two seconds and then post messages 1 or 2 to `handler`, which
 * sets the page number and sends the request. `sendAsyn` parses the JSON reply into `mDataTemp`
 * and posts a result to `handlerlist`, which replaces or extends `mData` and stops the spinners.
 * The flags `isLoadOver` and `isLoadMore` and the counter `PageIndex` are shared by these steps
 * and must stay in step with each other.
 */
package com.quanora.povertyalleviation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.object.PoverAlleviation;
import com.quanora.povertyalleviation.util.NetUtil;
import com.waterdroplistview.WaterDropListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * QueryActivity3 输入查询
 */
public class QueryActivity3 extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    private EditText query_text = null;
    private ImageView query = null;

    private WaterDropListView waterDropListView = null;
    private MyListAdpter listadapter = null;
    /**
     * The rows the adapter shows. It is created once in onInitData and kept, so each adapter built
     * later in handlerlist points at this same list.
     */
    private List<PoverAlleviation> mData = null;
    /**
     * Holds only the page from the latest reply. sendAsyn fills it, and handlerlist copies it into
     * mData.
     */
    private List<PoverAlleviation> mDataTemp = null;

    /**
     * Only a tap on the query button sets it, so refresh and load-more send the last keyword the
     * user submitted. It stays null until the first search.
     */
    private String query_str = null; //查询条件

    /**
     * True when the pending request is a load-more. handlerlist reads it to choose between
     * appending and replacing, and to pick which spinner to stop.
     */
    private boolean isLoadMore = false;
    /**
     * True from the moment handler sends a refresh or load-more until handlerlist gets a result.
     */
    private boolean isLoadOver = false;

    /**
     * Rows asked for per request, sent with every call to sendAsyn.
     */
    private int PageSize = 10;
    /**
     * The 1-based page number sent to the server. A search or refresh sets it to 1, a load-more
     * adds 1, and a failed load-more takes the 1 back.
     */
    private int PageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_query3);
        init();
    }

    @Override
    protected void onInitData() {
        initHeaderOther();
        mData = new ArrayList<PoverAlleviation>();
        mDataTemp = new ArrayList<PoverAlleviation>();
        query_text = (EditText) findViewById(R.id.query_text);
        query = (ImageView) findViewById(R.id.query);

        waterDropListView = (WaterDropListView) findViewById(R.id.waterlistView);
    }

    @Override
    protected void onResload() {
        header_title.setText("输入查询");
    }

    @Override
    protected void setMyViewClick() {
        // The activity is its own click listener, and onClick tells the views apart by id.
        query.setOnClickListener(this);

        waterDropListView.setWaterDropListViewListener(this);
        // Without this the list never calls onLoadMore on a pull-up.
        waterDropListView.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.query:
                // The keyword is kept in query_str so later refreshes and load-mores repeat the
                // same search.
                query_str = query_text.getText().toString();
                if (TextUtils.isEmpty(query_str)) {
                    showToast("请输入关键字查询");
                    return;
                }
                // With no network, only a toast is shown and no request is sent, so the dialog is
                // never opened.
                if (NetUtil.isNetworkAvailable(this)) {
                    showdialogtext("查询中..");
                    // a new query starts at the first page and replaces the list instead of appending to it
                    isLoadMore = false;
                    PageIndex = 1;
                    // handlerlist closes the "查询中.." dialog when either a result or a failure
                    // arrives.
                    sendAsyn(query_str);
                } else {
                    showToastNet();
                }
                break;
        }
    }

    /**
     * Created while the activity is being built, so it runs on the main thread's looper. Messages
     * 1 and 2 come from the delayed workers in onRefresh and onLoadMore; messages 3 and 4 are
     * posted straight away when there is no network.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                case 2:
                    try {
                        // isLoadOver blocks a second refresh or load-more while one is pending.
                        // A result (message 102 or 99) sets it back to false.
                        if (!isLoadOver) {
                            isLoadOver = true;
                            // A pull-to-refresh restarts at the first page and replaces the list;
                            // a load-more asks for the next page, which message 102 appends.
                            isLoadMore = msg.what == 2;
                            // For example, with PageIndex at 3 a load-more asks for page 4, while
                            // a refresh asks for page 1.
                            PageIndex = isLoadMore ? PageIndex + 1 : 1;
                            sendAsyn(query_str);
                        } else if (msg.what == 1) {
                            // a refresh pulled while a load-more is in flight is dropped, its spinner stopped
                            waterDropListView.stopRefresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A refresh with no network: show the network toast and stop the pull-down
                // spinner.
                case 3:
                    try {
                        showToastNet();
                        waterDropListView.stopRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A load-more with no network: show the toast and stop the pull-up spinner.
                case 4:
                    try {
                        showToastNet();
                        waterDropListView.stopLoadMore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        if (NetUtil.isNetworkAvailable(this)) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // shutdown does not cancel the task already given to the executor. It only lets the
            // thread end once that task is done.
            executorService.shutdown();
        } else {
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    public void onLoadMore() {
        if (NetUtil.isNetworkAvailable(this)) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            executorService.shutdown();
        } else {
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * The keyword is sent as the AreaName parameter. PageSize and PageIndex are read when the
     * request is built, so callers must set PageIndex first. Every outcome that posts a message
     * ends in handlerlist.
     */
    private void sendAsyn(String AreaName){
        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL6);
        params.addBodyParameter("AreaName", AreaName);
        params.addBodyParameter("PageSize", PageSize + "");
        params.addBodyParameter("PageIndex", PageIndex + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the presence of the "Result" key picks the success branch; its value is
                    // not checked. If "Message" is missing on the other branch, getString throws
                    // and the catch below posts the generic message.
                    if (jsonObject.has("Result")) {
                        // A missing or non-array "Data" throws here, before mDataTemp is cleared,
                        // and ends in the failure branch.
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Cleared first so mDataTemp holds only this page and nothing from an
                        // earlier reply.
                        mDataTemp.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PoverAlleviation object = new PoverAlleviation();
                            // Each field is read in its own try, so a missing or mistyped field
                            // falls back to 0 or "" and the row is still kept.
                            try {
                                object.setPi_id(jsonArray.getJSONObject(i).getInt("pi_id"));
                            } catch (Exception e) {
                                object.setPi_id(0);
                            }
                            try {
                                object.setPi_city(jsonArray.getJSONObject(i).getString("pi_city"));
                            } catch (Exception e) {
                                object.setPi_city("");
                            }
                            try {
                                object.setPi_pater_id(jsonArray.getJSONObject(i).getInt("pi_pater_id"));
                            } catch (Exception e) {
                                object.setPi_pater_id(0);
                            }
                            try {
                                object.setPi_no_poor_vi(jsonArray.getJSONObject(i).getInt("pi_no_poor_vi"));
                            } catch (Exception e) {
                                object.setPi_no_poor_vi(0);
                            }
                            try {
                                object.setPi_no_po_vi_pv_num(jsonArray.getJSONObject(i).getInt("pi_no_po_vi_pv_num"));
                            } catch (Exception e) {
                                object.setPi_no_po_vi_pv_num(0);
                            }
                            try {
                                object.setPi_poor_vil(jsonArray.getJSONObject(i).getInt("pi_poor_vil"));
                            } catch (Exception e) {
                                object.setPi_poor_vil(0);
                            }
                            try {
                                object.setPi_poor_vil_pv_num(jsonArray.getJSONObject(i).getInt("pi_poor_vil_pv_num"));
                            } catch (Exception e) {
                                object.setPi_poor_vil_pv_num(0);
                            }
                            try {
                                object.setPi_out_poor_sum(jsonArray.getJSONObject(i).getInt("pi_out_poor_sum"));
                            } catch (Exception e) {
                                object.setPi_out_poor_sum(0);
                            }
                            try {
                                object.setPi_out_pp_sum(jsonArray.getJSONObject(i).getInt("pi_out_pp_sum"));
                            } catch (Exception e) {
                                object.setPi_out_pp_sum(0);
                            }
                            try {
                                // If this field is missing it falls back to 10, which getView
                                // treats as a summary row with village counts rather than as a
                                // single village.
                                object.setPi_poor_or_no(jsonArray.getJSONObject(i).getInt("pi_poor_or_no"));
                            } catch (Exception e) {
                                object.setPi_poor_or_no(10);
                            }
                            try{
                                object.setPi_tuopindate(jsonArray.getJSONObject(i).getString("pi_tuopindate"));
                            } catch (Exception  e){
                                object.setPi_tuopindate("");
                            }
                            mDataTemp.add(object);
                        }
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
                    } else {
                        // Stored for handlerlist, which shows it in a toast.
                        msgString = jsonObject.getString("Message");
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgString = "查询失败，请稍后重试";
                    handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport or HTTP errors end in the same failure path, with a fixed retry
                // message.
                msgString = "查询失败，请稍后重试";
                handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handlerlist = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonUtility.SERVEROKFailure:
                    // A failure leaves mData and the adapter unchanged and only ends the pending
                    // request.
                    if (isLoadMore) {
                        waterDropListView.stopLoadMore();
                        PageIndex--; // the next load-more asks for the failed page again
                    } else {
                        waterDropListView.stopRefresh();
                    }
                    isLoadOver = false;
                    if (isshowdialog()) {
                        closedialog();
                    }
                    showToast(msgString);
                    break;
                case CommonUtility.SERVEROK2:
                    // Appending needs listadapter from an earlier replace, since it only calls
                    // notifyDataSetChanged on it. An empty page shows the "no more data" toast.
                    if (isLoadMore) {
                        mData.addAll(mDataTemp);
                        listadapter.notifyDataSetChanged();
                        waterDropListView.stopLoadMore();
                        if (mDataTemp != null && mDataTemp.size() == 0) {
                            showToast("没有更多数据啦~");
                        }
                    } else {
                        // A new search or refresh throws away the old rows. It builds a fresh
                        // adapter over mData and makes the list visible.
                        mData.clear();
                        mData.addAll(mDataTemp);
                        listadapter = new MyListAdpter(QueryActivity3.this, mData);
                        waterDropListView.setAdapter(listadapter);
                        waterDropListView.stopRefresh();
                        waterDropListView.setVisibility(View.VISIBLE);
                    }
                    // Cleared on success as well as failure, so the next pull can send a request.
                    isLoadOver = false;
                    if (isshowdialog()) {
                        closedialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Written by the request callbacks just before they post SERVEROKFailure, and read by
     * handlerlist for the toast.
     */
    private String msgString = null;

    /**
     * Keeps a reference to the list it is given rather than a copy, so when mData grows through
     * addAll, notifyDataSetChanged is enough to show the new rows.
     */
    public class MyListAdpter extends BaseAdapter {
        private Context context = null;
        private List<PoverAlleviation> mLists = null;

        public MyListAdpter(Context context, List<PoverAlleviation> mList) {
            this.context = context;
            mLists = mList;
        }

        @Override
        public int getCount() {
            return mLists != null ? mLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, not the PoverAlleviation at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and stored in the tag, so a recycled
            // convertView reuses its ViewHolder.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_query, null);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.text3 = (TextView) convertView.findViewById(R.id.text3);
                holder.text4 = (TextView) convertView.findViewById(R.id.text4);
                holder.text5 = (TextView) convertView.findViewById(R.id.text5);
                holder.linear1 = (LinearLayout) convertView.findViewById(R.id.linear);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // pi_poor_or_no picks the text. The value 10 shows a summary with the non-poor and
            // poor village counts and linear1 visible. The value 0 hides linear1 and appends "
            // (非贫困村)" to the city. Any other value marks a poor village.
            if(mLists.get(position).getPi_poor_or_no()!=10) {
                holder.linear1.setVisibility(View.GONE);
                if (mLists.get(position).getPi_poor_or_no()==0) {
                    holder.text1.setText(mLists.get(position).getPi_city() + " (非贫困村)");
                }else{
                    // The planned date is added only when it is non-empty and not the text "null",
                    // which is what getString can return for a JSON null.
                    if(!TextUtils.isEmpty(mLists.get(position).getPi_tuopindate())&&!TextUtils.equals(mLists.get(position).getPi_tuopindate(),"null")){
                        holder.text1.setText(mLists.get(position).getPi_city() + " (贫困村,"+mLists.get(position).getPi_tuopindate()+"年拟脱贫)");
                    }else {
                        holder.text1.setText(mLists.get(position).getPi_city() + " (贫困村)");
                    }
                }
            }else{
                holder.linear1.setVisibility(View.VISIBLE);
                holder.text1.setText(mLists.get(position).getPi_city());
                holder.text2.setText("非贫困村数: " + mLists.get(position).getPi_no_poor_vi());
                holder.text3.setText("贫困村数: " + mLists.get(position).getPi_poor_vil());
            }
            // Household and person counts are set on both kinds of row.
            holder.text4.setText("脱贫户数: " + mLists.get(position).getPi_out_poor_sum());
            holder.text5.setText("脱贫人数: " + mLists.get(position).getPi_out_pp_sum());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        /**
         * Caches one row's views. linear1 is hidden for village rows and shown for summary rows.
         */
        private class ViewHolder {
            private TextView text1 = null;
            private TextView text2 = null;
            private TextView text3 = null;
            private TextView text4 = null;
            private TextView text5 = null;
            private LinearLayout linear1 = null;
        }
    }
}
