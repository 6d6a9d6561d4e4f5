/*
 * News list of type 3 with pull-to-refresh and paged load-more on a WaterDropListView. After a
 * 2-second delay on a background thread, a pull posts code 1 (refresh) or code 2 (load-more) to
 * handler, which sets the paging state and calls sendAsyn. sendAsyn parses the response into
 * temData and caches it per page; on a network error it rebuilds temData from that cache instead.
 * Either way it then posts to handlerlist, which copies temData into mData, replacing or appending
 * according to isLoadMore. It then updates the adapter, stops the spinner and clears isLoadOver so
 * the next request can start.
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

public class ThirdFragment extends BaseFragment implements WaterDropListView.IWaterDropListViewListener{
    private WaterDropListView waterDropListView=null;
    private MyListAdpter listadapter=null;
    private List<GetNews> mData=null;
    private List<GetNews> temData=null;
    /**
     * isLoadOver is set true just before a paged request and cleared only by handlerlist, so it
     * holds back another refresh or load-more while one is pending. isLoadMore tells handlerlist
     * whether to append or replace.
     */
    private boolean isLoadMore=false,isLoadOver=false;
    /**
     * PageIndex is 1-based and each request asks for PageSize items; refresh resets it to 1, and
     * load-more raises it before requesting.
     */
    private int PageSize=10,PageIndex=1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamics3,container,false);
    }
    /**
     * Codes 1 and 2 come from the delayed tasks in onRefresh and onLoadMore, and codes 3 and 4
     * come from their no-network branches.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if(!isLoadOver){
                            isLoadOver=true;
                            isLoadMore=false;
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
                        if(!isLoadOver){
                            isLoadOver=true;
                            isLoadMore=true;
                            // Example: after page 1 is shown, a load-more moves PageIndex to 2 and
                            // requests that page.
                            PageIndex=PageIndex+1;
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
            }
        };
    };
    @Override
    protected void onInitData() {
        // temData holds the items of one response and mData is the list the adapter shows; both
        // must exist before any request returns.
        mData=new ArrayList<>();
        temData=new ArrayList<>();
        waterDropListView=(WaterDropListView) getActivity().findViewById(R.id.waterlistView3);
    }

    @Override
    protected void onResload() {
        if(NetUtil.isNetworkAvailable(getActivity())){
            // The first load uses the initial PageIndex 1 with isLoadMore false, so its result
            // replaces the list; isLoadOver is not set here.
            sendAsyn();
        }else{
            showToastNet();
        }
    }

    @Override
    protected void setMyViewClick() {
        waterDropListView.setWaterDropListViewListener(this);
        waterDropListView.setPullLoadEnable(true);// 设置可以加载更多
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onRefresh() {
        if(NetUtil.isNetworkAvailable(getActivity())){
            // The single-use executor runs one task that waits 2 seconds and then posts code 1.
            // Calling shutdown right after execute still lets that queued task run, after which
            // the thread ends.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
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
        }else{
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    public void onLoadMore() {
        if(NetUtil.isNetworkAvailable(getActivity())){
            // Same delay pattern as onRefresh, posting code 2 to fetch the next page.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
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
        }else{
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Text for the failure toast, set by sendAsyn's callbacks just before they post
     * SERVEROKFailure.
     */
    private String msgString=null;
    @SuppressLint("HandlerLeak")
    Handler handlerlist = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonUtility.SERVEROK2:
                    // Load-more appends to mData in place, and the adapter wraps this same list,
                    // so notifyDataSetChanged is enough. An empty page means no further items,
                    // which triggers the no-more-data toast.
                    if(isLoadMore){
                        mData.addAll(temData);
                        listadapter.notifyDataSetChanged();
                        waterDropListView.stopLoadMore();
                        if(temData!=null&&temData.size()==0){
                            showToast("没有更多数据啦~");
                        }
                    }else{
                        // Refresh replaces the contents of mData and builds a new adapter over it,
                        // which also covers the first load, when listadapter is still null.
                        mData.clear();
                        mData.addAll(temData);
                        listadapter=new MyListAdpter(getActivity(),mData);
                        waterDropListView.setAdapter(listadapter);
                        waterDropListView.stopRefresh();
                        waterDropListView.setVisibility(View.VISIBLE);
                    }
                    // Clearing isLoadOver lets the next refresh or load-more through; while it
                    // stays true, handler ignores every load-more.
                    isLoadOver=false;
                    if(isshowdialog()){
                        closedialog();
                    }
                    break;
                case CommonUtility.SERVEROKFailure:
                    if(isLoadMore){
                        waterDropListView.stopLoadMore();
                        PageIndex--; // the next load-more asks for the failed page again
                    }else{
                        waterDropListView.stopRefresh();
                    }
                    isLoadOver=false;
                    if(isshowdialog()){
                        closedialog();
                    }
                    showToast(msgString);
                    break;
            }
        }
    };
    /**
     * GET request with type 3 plus paging parameters. Only the presence of Result is tested, so
     * the body must carry Data.Items; a missing key throws JSONException and ends as the generic
     * failure. Each item field is read in its own try and defaults to 0 or an empty string, so one
     * bad field does not drop the item.
     */
    private void sendAsyn() {
        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);
        params.addBodyParameter("type", "3");
        params.addBodyParameter("PageSize", PageSize+"");
        params.addBodyParameter("PageIndex", PageIndex+"");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("Result")) {
                        JSONArray jsonArray=jsonObject.getJSONObject("Data").getJSONArray("Items");
                        // temData is cleared only once Data.Items has been read, so a response
                        // that fails before that leaves the previous items in it.
                        temData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GetNews info = new GetNews();
                            try{info.setPeta_rn(jsonArray.getJSONObject(i).getInt("peta_rn"));}catch(Exception e1){info.setPeta_rn(0);}
                            try{info.setBi_id(jsonArray.getJSONObject(i).getString("bi_id"));}catch(Exception e1){info.setBi_id("");}
                            try{info.setBi_title(jsonArray.getJSONObject(i).getString("bi_title"));}catch(Exception e1){info.setBi_title("");}
                            try{info.setBi_content(jsonArray.getJSONObject(i).getString("bi_content"));}catch(Exception e1){info.setBi_content("");}
                            try{info.setBi_upd_time(jsonArray.getJSONObject(i).getString("bi_upd_time"));}catch(Exception e1){info.setBi_upd_time("");}
                            try{info.setDescription(jsonArray.getJSONObject(i).getString("description"));}catch(Exception e1){info.setDescription("");}

                            temData.add(info);
                        }
                        // Caches the raw body per page, for example under key
                        // "3api.ashx?action=GetNews2" for page 2, with "===" and the save time in
                        // milliseconds appended; onError reads it back.
                        mAcache.put("3api.ashx?action=GetNews"+PageIndex,result+"==="+System.currentTimeMillis());
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
                    }else{
                        msgString= jsonObject.getString("Message");
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                    msgString="查询失败，请稍后重试";
                    handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport error, the last saved body for the same page is shown as if it
                // were fresh. The part before "===" is parsed with Gson into Brow_info and copied
                // into temData, then SERVEROK2 is posted. If there is no cache entry, or parsing
                // throws, the failure toast is shown.
                try{
                    String lastRes = mAcache.getAsString("3api.ashx?action=GetNews"+PageIndex);
                    if(lastRes!=null){
                        temData.clear();
                        Brow_info browInfo= mGson.fromJson(lastRes.split("===")[0],Brow_info.class);
                        for (int i = 0; i < browInfo.getData().getItems().size(); i++) {
                            Brow_info.DataBean.ItemsBean item = browInfo.getData().getItems().get(i);
                            GetNews info = new GetNews();
                            info.setBi_content(item.getBi_content());
                            // bi_id is turned into a String with +"" to fit GetNews.
                            info.setBi_id(item.getBi_id()+"");
                            info.setBi_title(item.getBi_title());
                            info.setBi_upd_time(item.getBi_upd_time());
                            info.setDescription(item.getDescription());
                            info.setPeta_rn(item.getPeta_rn());
                            temData.add(info);
                        }
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
                    }else{
                        msgString="查询失败，请稍后重试";
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                    }
                }catch (Exception e1) {
                    e1.printStackTrace();
                    msgString="查询失败，请稍后重试";
                    handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Keeps the list it is given by reference, so changes made to mData appear after
     * notifyDataSetChanged.
     */
    public class MyListAdpter extends BaseAdapter {
        private Context context=null;
        private List<GetNews> mLists=null;
        public MyListAdpter(Context context, List<GetNews> mList) {
            this.context=context;
            this.mLists=mList;
        }

        @Override
        public int getCount() {
            return mLists!=null?mLists.size():0;
        }

        /**
         * getItem and getItemId both return the position; rows read their GetNews objects from
         * mLists directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            if(convertView == null) {
                viewHolder=new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_caseplan, null);
                viewHolder.text1=(TextView)convertView.findViewById(R.id.text1);
                viewHolder.text2=(TextView)convertView.findViewById(R.id.text2);
                viewHolder.text3=(TextView)convertView.findViewById(R.id.text3);
                convertView.setTag(viewHolder);
            }else {
                viewHolder =(ViewHolder)convertView.getTag();
            }
            viewHolder.text1.setText("  "+mLists.get(position).getBi_title());
            // description is parsed as HTML, so markup from the server shows as formatted text
            // rather than raw tags.
            viewHolder.text2.setText("  "+ Html.fromHtml(mLists.get(position).getDescription()));
            viewHolder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time()+""));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's fields to DetailsActivity under the keys title, details,
                    // id, description and time.
                    Bundle bundle = new Bundle();
                    bundle.putString("title",mLists.get(position).getBi_title());
                    bundle.putString("details", mLists.get(position).getBi_content());
                    bundle.putString("id", mLists.get(position).getBi_id());
                    bundle.putString("description", mLists.get(position).getDescription());
                    bundle.putString("time", mLists.get(position).getBi_upd_time());
                    openActivity(DetailsActivity.class,bundle);
                }
            });
            return convertView;
        }
        private class ViewHolder {
            private TextView text1=null,text2=null,text3=null;
        }
    }
}
