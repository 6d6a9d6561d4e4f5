/*
 * Shows a paged list of village-assistance news items fetched from the server, with
 * pull-to-refresh and pull-to-load-more. The list view's refresh and load-more callbacks wait two
 * seconds on a worker thread, then post to handler. That handler sets the page flags and calls
 * sendAsyn, which requests one page of PageSize items. On success the page is parsed into
 * mDataTemp and cached per page index; on error the cached copy of that page is used. Either way
 * handlerlist then replaces or extends mData, which the adapter displays, and releases the
 * isLoadOver guard.
 */
package com.quanora.povertyalleviation.activity;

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

import com.google.gson.Gson;
import com.quanora.povertyalleviation.ACache;
import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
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
 * 贫困帮扶
 */
public class HelpActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
	    /**
	     * Pull-to-refresh list view; its listener is this activity, set in setMyViewClick.
	     */
	    private WaterDropListView waterDropListView=null;
	    private MyListAdpter listadapter=null;
	    /**
	     * Rows shown by the adapter, built up across pages; a refresh clears and refills it.
	     */
	    private List<GetNews> mData = null;
	    /**
	     * Holds the single page parsed by the latest request, from the network or from the cache,
	     * before handlerlist merges it into mData.
	     */
	    private List<GetNews> mDataTemp = null;
	    /**
	     * Chooses how handlerlist applies a result: true appends to mData, false replaces it.
	     */
	    private boolean isLoadMore = false;
		private boolean isLoadOver = false;
		private int PageSize = 10;
		/**
		 * Page number sent to the server, starting at 1; each successful load-more leaves it one
		 * higher, so with PageSize 10 the second page is rows 11 to 20.
		 */
		private int PageIndex = 1;//第一页
		private ACache mAcache;//数据缓存
		private Gson mGson;
		/**
		 * Runs requests started from the list gestures: 1 is refresh, 2 is load-more, and 3 and 4
		 * report no network for refresh and load-more.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						// isLoadOver blocks a second request while one is in flight. Cases 99 and
						// 102 of handlerlist clear it.
						if (!isLoadOver) {
							isLoadOver = true;
							isLoadMore = false;
							// A refresh always restarts from page 1, so a later load-more asks for
							// page 2.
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
							// Incremented before the request so the cache key and request both use
							// the new page; a failure steps it back.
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
				}
			}
		};
		private String msgString = null;
		@SuppressLint("HandlerLeak")
		Handler handlerlist = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//查询失败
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
				//根据标志判断是分页查询还是首次查询
				case CommonUtility.SERVEROK2:
					if (isLoadMore) {
						// An empty page appends nothing, but still stops the spinner and shows the
						// no-more-data toast below.
						mData.addAll(mDataTemp);
						listadapter.notifyDataSetChanged();
						waterDropListView.stopLoadMore();
						if (mDataTemp != null && mDataTemp.size() == 0) {
							showToast("没有更多数据啦~");
						}
						
					
					} else {
						mData.clear();
						mData.addAll(mDataTemp);

						// A fresh adapter is set over the same mData list on every first load or
						// refresh.
						listadapter = new MyListAdpter(HelpActivity.this, mData);
						waterDropListView.setAdapter(listadapter);
						waterDropListView.stopRefresh();
						waterDropListView.setVisibility(View.VISIBLE);
					}
					// A result releases the guard set in handler cases 1 and 2.
					isLoadOver = false;
					if (isshowdialog()) {
						closedialog();
					}
					
					break;
				}
			};
		};
	    
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			App.getInstance().addActivity(HelpActivity.this);
			setContentView(R.layout.activity_caseplan);
			mAcache = ACache.get(HelpActivity.this);
			mGson = new Gson();
			init();
		}
		@Override
		protected void onInitData() {
			initHeaderOther();
			mData = new ArrayList<GetNews>();
			mDataTemp = new ArrayList<GetNews>();
			waterDropListView=(WaterDropListView) findViewById(R.id.waterlistView);
		}
		@Override
		protected void onResload() {
			header_title.setText("驻村帮扶");
			// The first load calls sendAsyn directly with isLoadMore false and PageIndex 1, so its
			// result replaces mData; the isLoadOver guard is not set here.
			if (NetUtil.isNetworkAvailable(HelpActivity.this)) {
				sendAsyn();
			}else {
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
			switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			default:
				break;
			}
		}
		@Override
		public void onRefresh() {
			if (NetUtil.isNetworkAvailable(HelpActivity.this)) {
				// A single-use executor delays the message by two seconds off the main thread;
				// shutdown lets the queued task still run and then ends the thread.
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
			}else {
				handler.sendEmptyMessage(3);
			}
			
		}

		@Override
		public void onLoadMore() {
			if (NetUtil.isNetworkAvailable(HelpActivity.this)) {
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
			}else {
				handler.sendEmptyMessage(4);
			}
			
		}
		/**
		 * 访问接口获取数据
		 */
		private void sendAsyn() {
			// Requests news of type 5, one page at a time, with paging parameters from PageSize
			// and PageIndex.
			RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);
			params.addBodyParameter("type", "5");
			params.addBodyParameter("PageSize", PageSize + "");
			params.addBodyParameter("PageIndex", PageIndex + "");
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					try {
						// Falls back to the response cached for this same page index by onSuccess;
						// with no cached entry the request is reported as failed.
						String lastRes = mAcache.getAsString("5api.ashx?action=GetNews" + PageIndex);
						if (lastRes != null) {
							mDataTemp.clear();
							// The cached value is the raw response followed by "===" and a save
							// time, so the part before the first "===" is the JSON parsed here.
							Brow_info brow_info1 = mGson.fromJson(lastRes.split("===")[0], Brow_info.class);
							for (int i = 0; i < brow_info1.getData().getItems().size(); i++) {
								Brow_info.DataBean.ItemsBean subItem = brow_info1.getData().getItems().get(i);
								GetNews getnews = new GetNews();
								getnews.setBi_content(subItem.getBi_content());
								getnews.setBi_id(subItem.getBi_id() + "");
								getnews.setBi_title(subItem.getBi_title());
								getnews.setBi_upd_time(subItem.getBi_upd_time());
								getnews.setDescription(subItem.getDescription());
								getnews.setPeta_rn(subItem.getPeta_rn());
								// The cached page goes to mDataTemp, which case 102 swaps in or
								// appends like a fresh page.
								mDataTemp.add(getnews);

							}
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
						} else {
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
				public void onSuccess(String httpresult) {
					Log.e("httpresult:", httpresult);
					try {
						    JSONObject jsonobject = new JSONObject(httpresult);
						// The success branch is taken whenever a "Result" key is present, whatever
						// its value; otherwise the server's Message text is shown.
						if (jsonobject.has("Result")) {
							JSONArray jsonarray = jsonobject.getJSONObject("Data").getJSONArray("Items");
							mDataTemp.clear();
							for (int i = 0; i < jsonarray.length(); i++) {
								GetNews getnews = new GetNews();
								try {
									// Each field is read in its own try, so a missing or mistyped
									// field becomes 0 or an empty string instead of dropping the
									// row.
									getnews.setPeta_rn(jsonarray.getJSONObject(i).getInt("peta_rn"));
								} catch (Exception e1) {
									getnews.setPeta_rn(0);
								}
								try {
									getnews.setBi_id(jsonarray.getJSONObject(i).getString("bi_id"));
								} catch (Exception e) {
									getnews.setBi_id("");
								}
								try {
									getnews.setBi_title(jsonarray.getJSONObject(i).getString("bi_title"));
								} catch (Exception e) {
									getnews.setBi_title("");
								}
								try {
									getnews.setBi_content(jsonarray.getJSONObject(i).getString("bi_content"));
								} catch (Exception e) {
									getnews.setBi_content("");
								}
								try {
									getnews.setBi_upd_time(jsonarray.getJSONObject(i).getString("bi_upd_time"));
								} catch (Exception e) {
									getnews.setBi_upd_time("");
								}
								try {
									getnews.setDescription(jsonarray.getJSONObject(i).getString("description"));
								} catch (Exception e) {
									getnews.setDescription("");
								}
								mDataTemp.add(getnews);
							}
							//在这时候要对查询出来的数据做本地缓存
							mAcache.put("5api.ashx?action=GetNews"+PageIndex, httpresult + "===" + System.currentTimeMillis());
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
						} else {
							msgString = jsonobject.getString("Message");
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
		//适配器
		public class MyListAdpter extends BaseAdapter {
			private List<GetNews> mLists;
			private Context context;

			public MyListAdpter(Context context, List<GetNews> mList) {
				this.context = context;
				this.mLists = mList;
			}
			@Override
			public int getCount() {
				// A null list gives zero rows instead of failing.
				return mLists != null ? mLists.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the GetNews row; getView reads rows from mLists
				// directly.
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
				if (convertView == null) {
					holder = new ViewHolder();
					// Inflated without a parent, then cached in a ViewHolder tag so recycled rows
					// skip the findViewById lookups.
					convertView = LayoutInflater.from(context).inflate(R.layout.item_caseplan, null);
					holder.text1 = (TextView) convertView.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView.findViewById(R.id.text2);
					holder.text3 = (TextView) convertView.findViewById(R.id.text3);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.text1.setText("  " + mLists.get(position).getBi_title());
				// The description is stored as HTML and rendered to styled text before display.
				holder.text2.setText("  " + Html.fromHtml(mLists.get(position).getDescription()));
				holder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time()+""));
				// A new listener is set on each bind, so a recycled row opens the item now at its
				// current position, passing its title, content, description, id and time to
				// DetailsActivity.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle extras = new Bundle();
						extras.putString("title", mLists.get(position).getBi_title());
						extras.putString("details", mLists.get(position).getBi_content());
						extras.putString("description", mLists.get(position).getDescription());
						extras.putString("id",mLists.get(position).getBi_id());
						extras.putString("time", mLists.get(position).getBi_upd_time());
						openActivity(DetailsActivity.class, extras);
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
