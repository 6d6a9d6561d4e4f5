/*
 * Shows a paged list of type-6 news items in a pull-to-refresh list. A pull gesture waits two
 * seconds on a short-lived background thread, then posts message 1 or 2 to handler. handler sets
 * the isLoadMore and isLoadOver flags and PageIndex, then calls sendAsyn. sendAsyn fetches one
 * page, parses it into mDataTemp and caches the raw response per page. On a network error it
 * reuses that cached page. It then posts SERVEROK2 or SERVEROKFailure to handlerlist, which merges
 * mDataTemp into mData and clears isLoadOver. The lists and list view come from onInitData, so it
 * has to have run before any load or click setup.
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

public class CaseFragment1 extends BaseFragment implements WaterDropListView.IWaterDropListViewListener {

	private WaterDropListView waterDropListView = null;
	private MyListAdpter listadapter = null;
	private List<GetNews> mData = null;
	private List<GetNews> mDataTemp = null;
	
	private boolean isLoadMore = false;	//是否是执行加载更多
	/**
	 * Set only by handler cases 1 and 2 and cleared by both handlerlist outcomes, so a second
	 * gesture is refused until the current request answers.
	 */
	private boolean isLoadOver = false;	// 是否在执行刷新或者加载更多
	private int PageSize = 10;//这里是一个分页加载单位量
	/**
	 * One-based page number: refresh resets it to 1, load-more adds 1, and a failed load-more
	 * subtracts 1. For example, with pages 1 and 2 shown, a load-more asks for 3, fails, and
	 * PageIndex returns to 2.
	 */
	private int PageIndex = 1 ; //设置第一页为起始页面
	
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
		return inflater.inflate(R.layout.fragment_dynamics1, container, false);
	}

	@Override
	protected void onInitData() {
		mData = new ArrayList<GetNews>();
		mDataTemp = new ArrayList<GetNews>();
		// Looked up in the activity's view tree, not in this fragment's inflated root.
		waterDropListView = (WaterDropListView) getActivity().findViewById(R.id.waterlistView1);
	}

	@Override
	protected void onResload() {
		// First load: isLoadMore is still false, so a success replaces mData and creates the
		// adapter; isLoadOver is not set on this path.
		if (NetUtil.isNetworkAvailable(getActivity())) {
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
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages 1 and 2 arrive from the delayed pull-gesture tasks; 3 and 4 are posted
			// directly when no network is available.
			switch (msg.what) {
			case 1:
				try {
					if (!isLoadOver) { //当前不在运行刷新或者加载更多
						isLoadOver = true;
						isLoadMore = false;
						// Resetting the page means a refresh always reloads page 1 and discards
						// the later pages already shown.
						PageIndex = 1; 
						sendAsyn(); //这里是访问接口，获取数据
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
					// Unlike case 1, a load-more that arrives while a request is running does
					// nothing here.
					if (!isLoadOver) { //当前不在运行刷新或者加载更多
						isLoadOver = true;
						isLoadMore = true;
						PageIndex++; 
						sendAsyn(); //这里是访问接口，获取数据
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			//以下是刷新或者加载更多没有获取到网络情况
			case 3:
				try {
					showToastNet();
					waterDropListView.stopRefresh();
				} catch (Exception e) {e.printStackTrace();}
				break;
			case 4:
				try {
					showToastNet();
					waterDropListView.stopLoadMore();
				} catch (Exception e) {e.printStackTrace();}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 实现下拉刷新的方法
	 */
	@Override
	public void onRefresh() {
		if (NetUtil.isNetworkAvailable(getActivity())) {
			//采用线程池的方式进行操作
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Runnable() { //刷新时，加载到线程池中
				@Override
				public void run() {
					try {
						Thread.sleep(2000); //让当前线程进入睡眠2秒
						handler.sendEmptyMessage(1); //使用消息来跳转
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			executorService.shutdown();
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 实现上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (NetUtil.isNetworkAvailable(getActivity())) {
			//采用线程池的方式实现加载
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000); //进入睡眠两秒
						handler.sendEmptyMessage(2); //使用消息来跳转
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
	
	
	private String msgString = null;
	private void sendAsyn() {
		// Asks for PageSize items of page PageIndex of type 6 from the joined server address.
		RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);
		params.addBodyParameter("type", "6");
		params.addBodyParameter("PageSize", PageSize+"");
		params.addBodyParameter("PageIndex", PageIndex+"");
		// Both outcomes only fill mDataTemp and post to handlerlist, so mData and the adapter are
		// changed only in handlerlist.
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				try {
					// The key carries the page number, so page 3 reads "...GetNews3". The stored
					// value is the response, then "===", then a timestamp, and split("===")[0]
					// recovers the JSON.
					String lastRes = mAcache.getAsString("6api.ashx?action=GetNews"+PageIndex);
					if (lastRes != null) {
						mDataTemp.clear();
						// Cached pages are parsed with Gson into Brow_info, unlike the JSONObject
						// parsing in onSuccess, and bi_id is turned into a string.
						Brow_info browInfo =  mGson.fromJson(lastRes.split("===")[0], Brow_info.class);
						for (int i = 0; i < browInfo.getData().getItems().size(); i++) {
							Brow_info.DataBean.ItemsBean item = browInfo.getData().getItems().get(i);
							GetNews mGetNews = new GetNews();
							mGetNews.setBi_content(item.getBi_content());
							mGetNews.setBi_id(item.getBi_id()+"");
							mGetNews.setBi_title(item.getBi_title());
							mGetNews.setBi_upd_time(item.getBi_upd_time());
							mGetNews.setDescription(item.getDescription());
							mGetNews.setPeta_rn(item.getPeta_rn());
							
							// A cached page goes through mDataTemp, which message 102 copies
							// into mData or appends to it.
							mDataTemp.add(mGetNews);
						}
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
					}else {
						// With no cached copy of this page, the error becomes a failure toast.
						msgString = "查询失败，请稍后重试";
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msgString = "查询失败，请稍后重试";
					handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				Log.e("httpresult:", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Success is judged only by the presence of a "Result" key, not by its value.
					// A missing Data or Items throws JSONException and takes the failure path.
					if (jsonObject.has("Result")) {
						JSONObject data = jsonObject.getJSONObject("Data");
						JSONArray jray = data.getJSONArray("Items");
						mDataTemp.clear();
						for (int i = 0; i < jray.length(); i++) {
							GetNews getNews = new GetNews();
							// Each field is read in its own try, so a missing or mistyped field
							// becomes 0 or an empty string and the item is still kept.
							try {
								getNews.setPeta_rn(jray.getJSONObject(i).getInt("peta_rn"));
							} catch (Exception e) {getNews.setPeta_rn(0);}
							try {
								getNews.setBi_id(jray.getJSONObject(i).getString("bi_id"));
							} catch (Exception e) {getNews.setBi_id("");}
							try {
								getNews.setBi_title(jray.getJSONObject(i).getString("bi_title"));
							} catch (Exception e) {getNews.setBi_title("");}
							try {
								getNews.setBi_content(jray.getJSONObject(i).getString("bi_content"));
							} catch (Exception e) {getNews.setBi_content("");}
							try {
								getNews.setBi_upd_time(jray.getJSONObject(i).getString("bi_upd_time"));
							} catch (Exception e) {getNews.setBi_upd_time("");}
							try {
								getNews.setDescription(jray.getJSONObject(i).getString("description"));
							} catch (Exception e) {getNews.setDescription("");}
							mDataTemp.add(getNews);
						}
						// Written only after every item parsed, so onError can later show this
						// page offline.
						mAcache.put("6api.ashx?action=GetNews"+PageIndex, result+"==="+System.currentTimeMillis());
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
					}else { //代表错误
						msgString = jsonObject.getString("Message");
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msgString = "查询失败，请稍后重试";
					handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handlerlist = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonUtility.SERVEROKFailure:
				// Stops whichever spinner matches the request type before re-enabling gestures.
				if (isLoadMore) {
					waterDropListView.stopLoadMore();
					PageIndex--; // the next load-more asks for the failed page again
				} else {
					waterDropListView.stopRefresh();
				}
				isLoadOver = false;
				// Closes a dialog only if one is showing.
				if (isshowdialog()) {
					closedialog();
				}
				showToast(msgString);
				break;
			case CommonUtility.SERVEROK2:
				if (isLoadMore) {
					// mData is the same list the adapter holds, so appending and notifying is
					// enough to show the new rows.
					mData.addAll(mDataTemp);
					listadapter.notifyDataSetChanged();
					waterDropListView.stopLoadMore();
					// An empty page leaves the list unchanged and shows the "no more data" toast;
					// PageIndex keeps its increment.
					if (mDataTemp != null && mDataTemp.size() == 0) {
						showToast("没有更多数据啦~");
					}
				} else {
					mData.clear();
					mData.addAll(mDataTemp);
					// Every refresh builds a new adapter over mData and sets it on the list, which
					// also first creates listadapter.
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
	 * 列表适配器
	 */
	public class	MyListAdpter	extends	BaseAdapter {
		
		private	List<GetNews> mLists = null;
		private	Context context = null;
		
		//创建构造函数
		public	MyListAdpter(Context context,List<GetNews> mList) {
			this.context = context;
			this.mLists = mList;
		}
		
		@Override
		public int getCount() {
			// Counts the list passed in, which is mData.
			return mLists!=null ? mLists.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the GetNews at that position.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null) {
				viewHolder	=	new	ViewHolder();
				// Inflated with a null parent, so the layout parameters of the item's root are not
				// applied from a parent.
				convertView	=	LayoutInflater.from(context).inflate(R.layout.item_caseplan, null);
				viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
				viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The two leading spaces indent the text; the description is rendered as HTML.
			viewHolder.text1.setText("  "+mLists.get(position).getBi_title());
			viewHolder.text2.setText("  "+Html.fromHtml(mLists.get(position).getDescription()));
			// The concatenation with "" turns a null time into the text "null" before formatting.
			viewHolder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time()+""));
			
			// The listener is replaced on every bind, so a recycled row opens the item at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title",mLists.get(position).getBi_title());
					bundle.putString("details", mLists.get(position).getBi_content());
					bundle.putString("description",mLists.get(position).getDescription());
					bundle.putString("id",mLists.get(position).getBi_id());
					bundle.putString("time",mLists.get(position).getBi_upd_time());
					// Passes title, content, description, id and time to DetailsActivity in a
					// Bundle.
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
