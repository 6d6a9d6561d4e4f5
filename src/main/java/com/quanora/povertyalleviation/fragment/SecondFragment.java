/*
 * Shows a paged list of news items, fetched over HTTP, with pull-to-refresh and load-more on a
 * WaterDropListView. Each gesture checks the network, waits two seconds on a worker thread, then
 * posts to handler, which sets the paging state and calls sendAsyn. sendAsyn requests one page,
 * parses it into mDataTemp and caches the raw response; on an HTTP error it rebuilds mDataTemp
 * from that page's cached copy instead. handlerlist receives the outcome and replaces mData on
 * refresh or appends to it on load-more. It then stops the gesture and clears isLoadOver so the
 * next request may start. MyListAdpter renders mData and opens DetailsActivity when a row is
 * tapped.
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

public class SecondFragment extends BaseFragment implements WaterDropListView.IWaterDropListViewListener {

    private WaterDropListView waterDropListView = null;
    private MyListAdpter listadapter = null;
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place, never
     * reassigned after onInitData.
     */
    private List<GetNews> mData = null;
    /**
     * Holds only the most recently fetched page. It is cleared before each fill and then merged
     * into mData by handlerlist.
     */
    private List<GetNews> mDataTemp = null;
    /**
     * Tells handlerlist whether a result should be appended (load-more) or should replace the list
     * (refresh). Only handler cases 1 and 2 set it, so the first load from onResload runs with its
     * initial false.
     */
    private boolean isLoadMore = false;
    private boolean isLoadOver = false;
    /**
     * Number of items requested per page, sent with every request.
     */
    private int PageSize = 10;
    /**
     * Page numbers start at 1. A refresh resets it to 1, a load-more adds one, and a failed
     * load-more takes one back.
     */
    private int PageIndex = 1;

    /**
     * Messages 1 and 2 start a refresh or a load-more once the delay ends. Messages 3 and 4 only
     * end the gesture when offline. isLoadOver blocks a second request while one is pending, and
     * both outcomes of handlerlist clear it.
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
                            PageIndex = PageIndex + 1;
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
     * Error text set just before a failure message is posted; handlerlist shows it as a toast.
     */
    private String msgString = null;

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
        // Both lists are created once here, which the adapter's shared reference to mData depends
        // on.
        mData = new ArrayList<>();
        mDataTemp = new ArrayList<>();
        // The list view is looked up among the activity's views, not in this fragment's inflated
        // layout.
        waterDropListView = (WaterDropListView) getActivity().findViewById(R.id.waterlistView2);
    }

    @Override
    protected void onResload() {
        // The first load calls sendAsyn directly, without the two-second delay or the isLoadOver
        // guard. Because isLoadMore is still false, a success installs the adapter.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            sendAsyn();
        } else {
            showToastNet();
        }

    }

    @Override
    protected void setMyViewClick() {
        // Registers this fragment to receive onRefresh and onLoadMore, and turns on the load-more
        // footer.
        waterDropListView.setWaterDropListViewListener(this);
        waterDropListView.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            // A fresh single-thread executor is created per gesture. Calling shutdown right after
            // submitting lets its thread end once the sleep and post are done.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        // The work is posted to handler rather than run here, so sendAsyn and the
                        // list state are handled on the handler's thread, not on this worker
                        // thread.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            executorService.shutdown();
        } else {
            // Offline: message 3 shows the network toast and stops the refresh spinner without
            // making any request.
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    public void onLoadMore() {
        if (NetUtil.isNetworkAvailable(getActivity())) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        // Message 2 starts the load-more request, after the same two-second delay
                        // as refresh.
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            executorService.shutdown();
        } else {
            // Offline: message 4 shows the network toast and stops the load-more footer.
            handler.sendEmptyMessage(4);
        }
    }


    /**
     * This reads the current PageIndex, so callers set it before calling.
     */
    private void sendAsyn() {
        // Each request is a GET to the news endpoint with type 2 and the current paging values.
        // For example, PageSize 10 and PageIndex 3 ask for items 21 to 30.
        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("PageSize", PageSize + "");
        params.addBodyParameter("PageIndex", PageIndex + "");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the presence of the Result key is tested, not its value. The items are
                    // read from Data.Items, and a missing Data or Items throws into the
                    // JSONException branch below.
                    if (jsonObject.has("Result")) {
                        JSONObject mdata = jsonObject.getJSONObject("Data");
                        JSONArray dataarray = mdata.getJSONArray("Items");

                        mDataTemp.clear();
                        for (int i = 0; i < dataarray.length(); i++) {
                            GetNews temp = new GetNews();
                            // Each field is read in its own try block, so a missing or wrongly
                            // typed field falls back to 0 or an empty string instead of losing the
                            // whole item.
                            try {
                                temp.setPeta_rn(dataarray.getJSONObject(i).getInt("peta_rn"));
                            } catch (Exception ex) {
                                temp.setPeta_rn(0);
                            }
                            try {
                                temp.setBi_id(dataarray.getJSONObject(i).getString("bi_id"));
                            } catch (Exception ex) {
                                temp.setBi_id("");
                            }
                            try {
                                temp.setBi_title(dataarray.getJSONObject(i).getString("bi_title"));
                            } catch (Exception ex) {
                                temp.setBi_title("");
                            }
                            try {
                                temp.setBi_content(dataarray.getJSONObject(i).getString("bi_content"));
                            } catch (Exception ex) {
                                temp.setBi_content("");
                            }
                            try {
                                temp.setBi_upd_time(dataarray.getJSONObject(i).getString("bi_upd_time"));
                            } catch (Exception ex) {
                                temp.setBi_upd_time("");
                            }

                            try {
                                temp.setDescription(dataarray.getJSONObject(i).getString("description"));
                            } catch (Exception ex) {
                                temp.setDescription("");
                            }
                            mDataTemp.add(temp);
                        }
                        // cache the raw response per page, stamped with the save time
                        mAcache.put("2api.ashx?action=GetNews" + PageIndex, result + "===" + System.currentTimeMillis());
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
                    } else {
                        // When Result is absent, the server's Message text becomes the failure
                        // toast.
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
                try {
                    // fall back to the cached response for this page
                    String str_res = mAcache.getAsString("2api.ashx?action=GetNews" + PageIndex);
                    // The key is the same one onSuccess writes, so only pages that loaded
                    // successfully before can be recovered here. A cache miss is reported as a
                    // failure.
                    if (str_res != null) {
                        mDataTemp.clear();
                        // The cached value is the JSON, then ===, then a millisecond timestamp.
                        // The split keeps only the JSON, and the timestamp is never checked, so a
                        // cached page of any age is used.
                        Brow_info browInfo = mGson.fromJson(str_res.split("===")[0], Brow_info.class);
                        for (int i = 0; i < browInfo.getData().getItems().size(); i++) {
                            Brow_info.DataBean.ItemsBean item = browInfo.getData().getItems().get(i);

                            // Each cached item is copied into the same GetNews shape that
                            // onSuccess builds, so handlerlist handles a cached page exactly like
                            // a fresh one.
                            GetNews temp_s = new GetNews();
                            temp_s.setBi_content(item.getBi_content());
                            temp_s.setBi_id(item.getBi_id() + "");
                            temp_s.setBi_title(item.getBi_title());
                            temp_s.setBi_upd_time(item.getBi_upd_time());
                            temp_s.setDescription(item.getDescription());
                            temp_s.setPeta_rn(item.getPeta_rn());

                            // The page goes into mDataTemp, which the refresh branch copies into
                            // mData and the load-more branch appends.
                            mDataTemp.add(temp_s);
                        }
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
                    } else {
                        msgString = "查询失败，请稍后重试";
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                    }
                } catch (Exception e) {
                    // Any problem reading the cached text ends as the same generic failure
                    // message.
                    e.printStackTrace();
                    msgString = "查询失败，请稍后重试";
                    handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // Completion needs no step of its own, because onSuccess and onError each post their
            // own outcome.
            @Override
            public void onFinished() {

            }
        });
    }


    @SuppressLint("HandlerLeak")
    Handler handlerlist = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonUtility.SERVEROKFailure://errors
                    // On a load-more, say from page 3 to 4, a failure stops the footer and sets
                    // PageIndex back to 3. A failed refresh only stops the header and leaves the
                    // shown list unchanged.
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
                case CommonUtility.SERVEROK2://data loaded
                    if (isLoadMore) {
                        // Appending to mData, the list the adapter holds, and then calling
                        // notifyDataSetChanged shows the new page below the old rows.
                        mData.addAll(mDataTemp);
                        listadapter.notifyDataSetChanged();
                        waterDropListView.stopLoadMore();
                        if (mDataTemp != null) {
                            // An empty page means the end has been reached and the toast says so.
                            // PageIndex keeps the empty page's number.
                            if (mDataTemp.size() == 0) {
                                showToast("没有更多数据啦~");
                            }
                        }
                    } else {
                        // A refresh replaces the contents and builds a new adapter; this is also
                        // where the adapter first comes to exist after the initial load.
                        mData.clear();
                        mData.addAll(mDataTemp);
                        listadapter = new MyListAdpter(getActivity(), mData);
                        waterDropListView.setAdapter(listadapter);
                        waterDropListView.stopRefresh();
                        // The list view is made visible once a refreshed page is in place.
                        waterDropListView.setVisibility(View.VISIBLE);
                    }
                    isLoadOver = false;
                    if (isshowdialog()) {
                        closedialog();
                    }
                    break;
            }
        }
    };


    /***adpater**/
    public class MyListAdpter extends BaseAdapter {
        private Context context = null;
        private List<GetNews> mLists = null;

        public MyListAdpter(Context context, List<GetNews> mList) {
            this.context = context;
            this.mLists = mList;
        }

        @Override
        public int getCount() {
            return mLists != null ? mLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the GetNews entry. Rows are read from mLists by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused. The holder stored as the view's tag spares
            // repeated findViewById calls.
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
            holder.text1.setText("  "
                    + mLists.get(position).getBi_title());
            // The description is parsed as HTML. Concatenating it with the leading spaces turns
            // the result into a plain string.
            holder.text2.setText("  " + Html.fromHtml(mLists.get(position).getDescription()));
            holder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time() + ""));

            // A new listener is set on every bind, so a reused row opens the entry at its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title, content, id, description and the raw update time are passed to
                    // DetailsActivity as string extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mLists.get(position).getBi_title());
                    bundle.putString("details", mLists.get(position).getBi_content());
                    bundle.putString("id", mLists.get(position).getBi_id());
                    bundle.putString("description", mLists.get(position).getDescription());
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
