/*
 * Shows a paged news list (type 1) in a pull-to-refresh list and opens an item's details on tap. A
 * pull or load-more gesture waits two seconds on a worker thread, then posts to handler, which
 * resets or advances PageIndex and calls sendAsyn. That request fills mDataTemp from the server
 * reply, or from the reply cached for the same page when the request fails, and posts the outcome
 * to handlerlist. handlerlist replaces or extends mData, stops the list's spinner and clears
 * isLoadOver, the flag that keeps a second request from starting while one is pending.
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

public class FirstFragment extends BaseFragment implements WaterDropListView.IWaterDropListViewListener{
	private WaterDropListView waterDropListView=null;
	private MyListAdpter listadapter=null;
	private List<GetNews> mData=null;
	/**
	 * Holds only the page most recently parsed. sendAsyn's callbacks clear and refill it, and
	 * handlerlist copies it into mData, so it is never the full list.
	 */
	private List<GetNews> mDataTemp=null;
	private boolean isLoadMore=false;
	/**
	 * Set from the moment handler starts a request until handlerlist handles its result, whether
	 * it succeeded or failed; while it is set, new refresh and load-more messages start nothing.
	 */
	private boolean isLoadOver=false;
	private int PageSize=10;
	/**
	 * The 1-based page number sent as PageIndex. A refresh resets it to 1 and a load-more raises
	 * it before the request. It also picks the cache key, so page 3 is stored under the key ending
	 * in GetNews3.
	 */
	private int PageIndex=1;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					if(!isLoadOver){
						isLoadOver=true;
						isLoadMore=false;
						PageIndex=1;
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
		};
	};
	/**
	 * Set by sendAsyn's callbacks just before they post SERVEROKFailure, and shown by handlerlist
	 * as the toast.
	 */
	private String msgString=null;
    @SuppressLint("HandlerLeak")
	Handler handlerlist=new Handler(){	   
	    	@Override
	    	public void handleMessage(Message msg) {	    		
		    	switch (msg.what) {
				case CommonUtility.SERVEROKFailure:
					if(isLoadMore){
						waterDropListView.stopLoadMore();
						PageIndex--; // the next load-more asks for the failed page again
					}else{
						waterDropListView.stopRefresh();
					}	
					isLoadOver=false;
					if(isshowdialog())   closedialog();
	    			showToast(msgString);
					break;
				case CommonUtility.SERVEROK2:
					if(isLoadMore){
						// mData is the same list object the adapter holds, so appending and
						// notifying shows the new rows without a new adapter.
						mData.addAll(mDataTemp);
						listadapter.notifyDataSetChanged();
						waterDropListView.stopLoadMore();
						if(mDataTemp!=null&&mDataTemp.size()==0){
				    		showToast("没有更多数据啦~");
				    	}
					}else{
						mData.clear();
				    	mData.addAll(mDataTemp);
				    	// The adapter is created and attached only here, on a refresh result; the
				    	// load-more branch reuses it.
				    	listadapter=new MyListAdpter(getActivity(), mData);
				    	waterDropListView.setAdapter(listadapter);
				    	waterDropListView.stopRefresh();
				    	waterDropListView.setVisibility(View.VISIBLE);
					}
					isLoadOver=false;
					if(isshowdialog())   	 closedialog();
					break;
				default:
					break;
				}    	
	    		
	    	};
	};
	    
	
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
	        return inflater.inflate(R.layout.fragment_dynamics1,container,false);

	    }
		@Override
		protected void onInitData() {
			// The callbacks and handlerlist write into these lists without null checks, so both
			// must exist before sendAsyn runs.
			mData=new ArrayList<GetNews>();
			mDataTemp=new ArrayList<GetNews>();
			waterDropListView=(WaterDropListView) getActivity().findViewById(R.id.waterlistView1);
		}

		@Override
		protected void onResload() {
			// The first load calls sendAsyn directly and bypasses handler, so isLoadOver is not
			// set for it. isLoadMore is still false, so its result takes the refresh branch and
			// creates the adapter.
			if(NetUtil.isNetworkAvailable(getActivity())){
		    	sendAsyn();
			}else{
		    	showToastNet();
			}
		}

		@Override
		protected void setMyViewClick() {
			waterDropListView.setWaterDropListViewListener(this);
			waterDropListView.setPullLoadEnable(true);
		}

	
		@Override
		public void onClick(View v) {
			
		}

		@Override
		public void onRefresh() {
			if(NetUtil.isNetworkAvailable(getActivity())){
				   // A one-task executor runs the delay off the main thread. It is shut down right
				   // after submitting, which lets the queued task finish and then frees its
				   // thread.
				   ExecutorService executorService=Executors.newSingleThreadExecutor();
					executorService.execute(new Runnable() {
						@Override
						public void run() {
			        		try {
			        			// The request starts only after this two-second pause;
			        			// sendEmptyMessage hands control back to handler's thread.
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
				   ExecutorService executorService=Executors.newSingleThreadExecutor();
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
			}else{
				handler.sendEmptyMessage(4);
			}
			
		}
		
	    
		private void sendAsyn(){
		    // The three values go as body parameters on a GET. PageSize stays at 10 and PageIndex
		    // is whatever handler left, for example 2 on the first load-more.
		    RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);
		    params.addBodyParameter("type", "1");
		    params.addBodyParameter("PageSize", PageSize+"");
		    params.addBodyParameter("PageIndex", PageIndex+"");
		    x.http().get(params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) { 
					Log.e("httpresult:",result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// A reply without a Result key counts as a failure, and its Message text
						// becomes the toast. A reply that has Result but lacks Data or Items
						// throws JSONException and gets the generic failure text instead.
						if(!jsonObject.has("Result")){
							msgString=jsonObject.getString("Message");
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);	
							return;
						}
		    		 	JSONArray jsonArray= jsonObject.getJSONObject("Data").getJSONArray("Items");
		    		 	mDataTemp.clear();
		    			for(int j=0;j<jsonArray.length();j++){
		    				GetNews mDataSigle=new GetNews();
		    				// Each field is read in its own try, so a missing or mistyped field
		    				// falls back to 0 or an empty string instead of dropping the row.
		    				try {
		    					mDataSigle.setPeta_rn(jsonArray.getJSONObject(j).getInt("peta_rn"));
							} catch (Exception e) {
								mDataSigle.setPeta_rn(0);
							}		    				
		    				try {
		    					mDataSigle.setBi_id(jsonArray.getJSONObject(j).getString("bi_id"));
							} catch (Exception e) {
								mDataSigle.setBi_id(""); 
							} 
		    				try {
		    					mDataSigle.setBi_title(jsonArray.getJSONObject(j).getString("bi_title"));
							} catch (Exception e) {
								mDataSigle.setBi_title(""); 
							}
		    				try {
		    					mDataSigle.setBi_content(jsonArray.getJSONObject(j).getString("bi_content"));
							} catch (Exception e) {
								mDataSigle.setBi_content(""); 
							}
		    				try {
		    					mDataSigle.setBi_upd_time(jsonArray.getJSONObject(j).getString("bi_upd_time"));
							} catch (Exception e) {
								mDataSigle.setBi_upd_time(""); 
							}
		    				try {
		    					mDataSigle.setDescription(jsonArray.getJSONObject(j).getString("description"));
							} catch (Exception e) {
								mDataSigle.setDescription(""); 
							}
		    				mDataTemp.add(mDataSigle);
		    			}	
		    			// The raw reply is stored with "===" and the current time in milliseconds
		    			// appended, keyed by page, so onError can replay it when that page later
		    			// fails to load.
		    			mAcache.put("1api.ashx?action=GetNews"+PageIndex, result+"==="+System.currentTimeMillis());	  			
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);		
					} catch (JSONException e) {
						e.printStackTrace();
						msgString="查询失败，请稍后重试";
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);		     		
					}	
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {	
					try {
						// On a request error, the last good reply for the same page is replayed.
						// Only the text before the first "===" is parsed, which drops the stored
						// time.
						String lastRes = mAcache.getAsString("1api.ashx?action=GetNews"+PageIndex);
			    		if(lastRes!=null){
			    			mDataTemp.clear();
			    			// This path parses with Gson into Brow_info, unlike onSuccess, which
			    			// reads the JSON field by field. Any parse problem lands in the catch
			    			// below and becomes a failure.
			    			Brow_info browInfo = mGson.fromJson(lastRes.split("===")[0],Brow_info.class);
			    			for(int w=0;w<browInfo.getData().getItems().size();w++){
			    				Brow_info.DataBean.ItemsBean mDataSigletemp = browInfo.getData().getItems().get(w);
			    				GetNews mDataSigle=new GetNews();
			    				mDataSigle.setBi_content(mDataSigletemp.getBi_content());
			    				mDataSigle.setBi_id(mDataSigletemp.getBi_id()+"");
			    				mDataSigle.setBi_title(mDataSigletemp.getBi_title());
			    				mDataSigle.setBi_upd_time(mDataSigletemp.getBi_upd_time());
			    				mDataSigle.setDescription(mDataSigletemp.getDescription());
			    				mDataSigle.setPeta_rn(mDataSigletemp.getPeta_rn());
			    				// Cached items go to mDataTemp, which handlerlist copies or
			    				// appends as for a fresh page.
			    				mDataTemp.add(mDataSigle);
			    			}
			    			handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
			    		}else{
			    			msgString="查询失败，请稍后重试";
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
			    		}
					} catch (Exception e) {
						e.printStackTrace();
						msgString="查询失败，请稍后重试";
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
		public class MyListAdpter extends BaseAdapter{
			 private Context context=null;
		     private List<GetNews> mLists=null;
		     public MyListAdpter(Context context, List<GetNews> mList) {
				this.context=context;
				mLists=mList;
			 }
			@Override
			public int getCount() {
				 return	mLists!=null?mLists.size():0;
			}
			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the GetNews row; getView reads rows straight
				// from mLists.
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@SuppressLint("InflateParams")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				 ViewHolder mHolder=null;
				 // Row views are reused. A new row is inflated, and its three TextViews cached in
				 // a ViewHolder tag, only when convertView is null.
				 if(convertView==null){
			     	mHolder=new ViewHolder();
			     	convertView=LayoutInflater.from(context).inflate(R.layout.item_caseplan,null);
			     	mHolder.text1=(TextView) convertView.findViewById(R.id.text1);
			     	mHolder.text2=(TextView) convertView.findViewById(R.id.text2);
			     	mHolder.text3=(TextView) convertView.findViewById(R.id.text3);
			     	convertView.setTag(mHolder);
			     }else{
			     	mHolder=(ViewHolder) convertView.getTag();
			     }    	 
				 mHolder.text1.setText("  "+mLists.get(position).getBi_title());
				 // The description is rendered from HTML to styled text. The title and the
				 // description each get two leading spaces.
				 mHolder.text2.setText("  "+Html.fromHtml(mLists.get(position).getDescription()));
				 mHolder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time()+""));
			     // The listener is replaced on every bind so that it captures the current
			     // position. A tap sends the row's title, content, description, id and time to
			     // DetailsActivity.
			     convertView.setOnClickListener(new View.OnClickListener() {	   	
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("title", mLists.get(position).getBi_title());
							bundle.putString("details", mLists.get(position).getBi_content());
							bundle.putString("description", mLists.get(position).getDescription());
							bundle.putString("id", mLists.get(position).getBi_id());
							bundle.putString("time",  mLists.get(position).getBi_upd_time());
					    	openActivity(DetailsActivity.class, bundle);		     
					}
			    });	
	         return convertView;
			 }			
			 private class ViewHolder{
				 private TextView text1 = null;
				 private TextView text2 = null;
				 private TextView text3 = null;
			}
			
		}
}
