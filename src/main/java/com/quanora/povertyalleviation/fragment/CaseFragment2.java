/*
 * Shows a paged news list in a pull-to-refresh list view, asking the server for ten items per page
 * with type 7. Pull and load-more gestures pass through a short background pause to handler, which
 * sets the busy flag, the page number and the merge mode, then calls sendAsyn. sendAsyn fills
 * mDataTemp from the reply, or from a cached copy of the same page when the request errors, and
 * posts the outcome to handlerlist. handlerlist replaces mData on a refresh or appends to it on a
 * load-more, stops the list's spinner and clears the busy flag. All changes to mData and the
 * adapter happen inside handlerlist.
 */
package com.quanora.povertyalleviation.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanora.povertyalleviation.BaseFragment;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.activity.DetailsActivity;
import com.quanora.povertyalleviation.object.Brow_info;
import com.quanora.povertyalleviation.object.GetNews;
import com.quanora.povertyalleviation.util.NetUtil;
import com.quanora.povertyalleviation.util.TimeDateUtils;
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
 * Implements the list listener so that onRefresh and onLoadMore receive the gestures registered in
 * setMyViewClick.
 */
public class CaseFragment2 extends BaseFragment implements WaterDropListView.IWaterDropListViewListener {

    private WaterDropListView waterDropListView = null;
    private MyListAdpter listadapter = null;
    /**
     * Items shown by the list; the adapter holds this same list object, so changes show after
     * notifyDataSetChanged or after a new adapter is set.
     */
    private List<GetNews> mData = null;
    /**
     * Holds only the last fetched page; each response clears and refills it, and handlerlist then
     * copies it into mData.
     */
    private List<GetNews> mDataTemp = null;
    /**
     * Chooses how handlerlist merges the next result: true appends to mData, false replaces it.
     */
    private boolean isLoadMore = false;
    /**
     * Acts as a busy flag: messages 1 and 2 set it and start a request, and messages 99 and 102
     * clear it. While it is true, further refresh or load-more triggers are ignored.
     */
    private boolean isLoadOver = false;
    private int PageSize = 10;
    /**
     * One-based page number sent with each request and used in the cache key; a refresh resets it
     * to 1, a load-more raises it.
     */
    private int PageIndex = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamics2, container, false);
    }

    @Override
    protected void onInitData() {

        // Both lists are created once and then only cleared and refilled, so the adapter's
        // reference to mData stays valid across load-more.
        mData = new ArrayList<GetNews>();
        mDataTemp = new ArrayList<GetNews>();
        waterDropListView = (WaterDropListView) getActivity().findViewById(R.id.waterlistView2);

    }

    @Override
    protected void onResload() {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // The first page goes out with isLoadMore still false and PageIndex 1, so handlerlist
            // treats its result as a refresh and creates the adapter.
            sendAsyn();
        } else {
            showToastNet();
        }

    }

    @Override
    protected void setMyViewClick() {
        // Registers this fragment for pull gestures; setPullLoadEnable(true) turns on pull-up
        // loading so onLoadMore can fire.
        waterDropListView.setWaterDropListViewListener(this);
        waterDropListView.setPullLoadEnable(true);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // A one-off single thread waits 2000 ms and then posts message 1, so the real work
            // runs in handler; shutdown lets the thread end after this one task.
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
            executorService.shutdown();
        } else {
            // Without a network, message 3 shows the toast and stops the refresh spinner.
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    public void onLoadMore() {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // Same pattern as onRefresh, posting message 2 after 2000 ms.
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
            // Message 4 is the no-network case for load-more: toast and stop the load-more
            // spinner.
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Message 1 starts a refresh and 2 a load-more; 3 and 4 report a missing network for each. The
     * no-argument Handler runs its messages on the Looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    try {
                        if (!isLoadOver) {
                            isLoadOver = true;
                            isLoadMore = false;
                            PageIndex = 1;
                            sendAsyn();
                        } else {
                            // a refresh pulled while a load-more is in flight is dropped, its spinner stopped
                            waterDropListView.stopRefresh();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (!isLoadOver) {
                            isLoadOver = true;
                            isLoadMore = true;
                            // The page is raised before the request; for example, while page 2 is
                            // shown a load-more asks for page 3, and a failure lowers it back in
                            // handlerlist.
                            PageIndex++;
                            sendAsyn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        showToastNet();
                        waterDropListView.stopRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    try {
                        showToastNet();
                        waterDropListView.stopLoadMore();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Issues a GET for page PageIndex and leaves mDataTemp filled for handlerlist; results reach
     * the UI only through the SERVEROK2 and SERVEROKFailure messages.
     */
    private void sendAsyn() {

        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);// 初始化实例
        // All three values are sent as strings, for example PageSize "10" and PageIndex "1".
        params.addBodyParameter("type", "7");
        params.addBodyParameter("PageSize", PageSize + "");
        params.addBodyParameter("PageIndex", PageIndex + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the presence of the Result key is checked, not its value; a reply
                    // without it carries the error text in Message.
                    if (jsonObject.has("Result")) {

                        // A missing Data or Items throws JSONException, which the outer catch
                        // turns into the generic failure message.
                        JSONArray datas = jsonObject.getJSONObject("Data").getJSONArray("Items");
                        // Cleared only after Items was read, so a reply that fails above leaves
                        // the previous page's items in mDataTemp.
                        mDataTemp.clear();
                        for (int i = 0; i < datas.length(); i++) {
                            GetNews getNews = new GetNews();
                            // Each field has its own try, so a missing or mistyped field falls
                            // back to 0 or an empty string instead of dropping the whole item.
                            try {
                                getNews.setPeta_rn(datas.getJSONObject(i).getInt("peta_rn"));
                            } catch (Exception e) {
                                getNews.setPeta_rn(0);
                            }
                            try {
                                getNews.setBi_id(datas.getJSONObject(i).getString("bi_id"));
                            } catch (Exception e) {
                                getNews.setBi_id("");
                            }

                            try {
                                getNews.setBi_title(datas.getJSONObject(i).getString("bi_title"));
                            } catch (Exception e) {
                                getNews.setBi_title("");
                            }
                            try {
                                getNews.setBi_content(datas.getJSONObject(i).getString("bi_content"));
                            } catch (Exception e) {
                                getNews.setBi_content("");
                            }

                            try {
                                getNews.setBi_upd_time(datas.getJSONObject(i).getString("bi_upd_time"));
                            } catch (Exception e) {
                                getNews.setBi_upd_time("");
                            }
                            try {
                                getNews.setDescription(datas.getJSONObject(i).getString("description"));
                            } catch (Exception e) {
                                getNews.setDescription("");
                            }

                            mDataTemp.add(getNews);
                        }
                        // The raw reply is cached with "===" and the save time in milliseconds
                        // appended, one entry per page; for page 2 the key ends in GetNews2, the
                        // same key onError reads back.
                        mAcache.put("7api.ashx?action=GetNews" + PageIndex, result + "===" + System.currentTimeMillis());
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
                    } else {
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
                String lastRes = null;
                try {
                    // On a request error, the cached reply for the same PageIndex is replayed, so
                    // a page fetched before can still be shown without a network.
                    lastRes = mAcache.getAsString("7api.ashx?action=GetNews" + PageIndex);
                    if (lastRes != null) {
                        mDataTemp.clear();
                        // Only the part before "===" is JSON; the timestamp after it is dropped.
                        Brow_info brow_info = mGson.fromJson(lastRes.split("===")[0], Brow_info.class);


                        // Gson maps the same JSON fields into Brow_info; bi_id is turned into a
                        // string with +"" to fit GetNews.
                        for (int i = 0; i < brow_info.getData().getItems().size(); i++) {
                            Brow_info.DataBean.ItemsBean itemsBean = brow_info.getData().getItems().get(i);
                            GetNews getNews = new GetNews();
                            getNews.setBi_content(itemsBean.getBi_content());
                            getNews.setBi_id(itemsBean.getBi_id()+"");
                            getNews.setBi_title(itemsBean.getBi_title());
                            getNews.setBi_upd_time(itemsBean.getBi_upd_time());
                            getNews.setDescription(itemsBean.getDescription());
                            getNews.setPeta_rn(itemsBean.getPeta_rn());
                            // A cached page goes through mDataTemp like a fresh response.
                            mDataTemp.add(getNews);

                        }

                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);

                    } else {
                        // No cached copy of this page, so the error is reported as a failure.
                        msgString = "查询失败，请稍后重试";
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                    }


                } catch (Exception e) {
                    // A cache entry that does not parse also ends as a failure.
                    e.printStackTrace();
                    msgString = "查询失败，请稍后重试";
                    handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Error text set before SERVEROKFailure is posted and shown as a toast by handlerlist.
     */
    private String msgString = null;
    @SuppressLint("HandlerLeak")
    Handler handlerlist = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonUtility.SERVEROKFailure:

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

                    if (isLoadMore) {
                        // Appends to the list the adapter already holds; this branch uses the
                        // adapter created by an earlier refresh.
                        mData.addAll(mDataTemp);
                        listadapter.notifyDataSetChanged();//告诉它刷数据
                        waterDropListView.stopLoadMore();
                        if (mDataTemp != null && mDataTemp.size() == 0) {
                            // An empty page means the server returned nothing past the previous
                            // page.
                            showToast("没有更多数据啦~");
                        }
                    } else {
                        mData.clear();
                        // A refresh replaces the contents and binds a new adapter over the same
                        // mData list.
                        mData.addAll(mDataTemp);
                        listadapter = new MyListAdpter(getActivity(), mData);
                        waterDropListView.setAdapter(listadapter);
                        waterDropListView.stopRefresh();
                        waterDropListView.setVisibility(View.VISIBLE);
                    }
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
     * LIST适配器
     */
    public class MyListAdpter extends BaseAdapter {
        private Context context = null;
        private List<GetNews> mLists = null;

        public MyListAdpter(Context context, List<GetNews> mList) {

            this.context = context;
            // Keeps the passed list by reference, which is why items appended to mData appear
            // after notifyDataSetChanged.
            mLists = mList;
        }

        @Override
        public int getCount() {
            return mLists != null ? mLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given; the ViewHolder tag limits the
            // three TextView lookups to that first inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_caseplan, null);


                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.text3 = (TextView) convertView.findViewById(R.id.text3);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text1.setText("  " + mLists.get(position).getBi_title());
            // The description is parsed as HTML, so its tags are rendered rather than shown; the
            // two leading spaces indent the title and description.
            holder.text2.setText("  " + Html.fromHtml(mLists.get(position).getDescription()));
            holder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time() + ""));
            // The listener is replaced on every bind, so a recycled row opens the item at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // DetailsActivity receives the item's fields under the keys title, details,
                    // description, id and time, where details carries the full content.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mLists.get(position).getBi_title());
                    bundle.putString("details", mLists.get(position).getBi_content());
                    bundle.putString("description", mLists.get(position).getDescription());
                    bundle.putString("id", mLists.get(position).getBi_id());
                    bundle.putString("time", mLists.get(position).getBi_upd_time());
                    openActivity(DetailsActivity.class, bundle);
                }
            });


            return convertView;
        }

        private class ViewHolder {
            private TextView text1 = null;
            private TextView text2 = null;
            private TextView text3 = null;
        }
    }


}
