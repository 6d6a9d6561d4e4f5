/*
 * Shows a paged, pull-to-refresh list of plan articles requested from the server with type 4, and
 * falls back to a locally cached copy of the same page when the request fails. Pull and load-more
 * gestures wait two seconds on a background thread, then post to `handler`. `handler` sets the
 * paging state and calls sendAsyn. The request callback fills mDataTemp and posts a result to
 * `handlerlist`, which merges it into mData and clears isLoadOver so the next request can start.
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
 * 脱贫规划
 * 
 *
 */
@SuppressLint({ "NewApi", "InflateParams", "HandlerLeak" })
public class PlanActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
	private WaterDropListView waterDropListView = null;
	private MyListAdpter listadapter = null;
	private List<GetNews> mData = null;
	private List<GetNews> mDataTemp = null;
	// isLoadMore tells handlerlist whether the pending response is appended (true) or replaces the
	// list (false). isLoadOver is true while a gesture-started request is in flight and makes
	// further gestures be ignored.
	private boolean isLoadMore = false, isLoadOver = false;
	// PageIndex is 1-based: a refresh resets it to 1, a load more raises it before the request,
	// and a failed load more lowers it again.
	private int PageSize = 10, PageIndex = 1;
	private ACache mAcache;
	private Gson mGson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_caseplan);
		mAcache = ACache.get(this);
		mGson = new Gson();
		init();
	}

	@Override
	protected void onInitData() {
		initHeaderOther();
		mData = new ArrayList<>();
		mDataTemp = new ArrayList<>();
		waterDropListView = (WaterDropListView) findViewById(R.id.waterlistView);
	}

	@Override
	protected void onResload() {
		header_title.setText("脱贫规划");
		// The first page loads at startup with PageIndex 1 and isLoadMore false, so its response
		// replaces the list and creates the adapter.
		if (NetUtil.isNetworkAvailable(this)) {
			sendAsyn();
		} else {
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
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		if (NetUtil.isNetworkAvailable(this)) {
			// A new single-thread executor only delays the request by two seconds off the main
			// thread; shutdown lets this one task finish and then releases the thread.
			ExecutorService exs = Executors.newSingleThreadExecutor();
			exs.execute(new Runnable() {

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
			exs.shutdown();
		} else {
			// Without network, message 3 shows the toast and stops the refresh spinner, so the
			// header does not stay open.
			handler.sendEmptyMessage(3);
		}

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		if (NetUtil.isNetworkAvailable(this)) {
			// Same delayed pattern as onRefresh, but message 2 makes handler move to the next
			// page.
			ExecutorService exs = Executors.newSingleThreadExecutor();
			exs.execute(new Runnable() {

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
			exs.shutdown();
		} else {
			// Without network, message 4 shows the toast and closes the load-more footer.
			handler.sendEmptyMessage(4);
		}
	}

	// 根据parameter进行数据请求
	private void sendAsyn() {
		// Sends the current PageSize and PageIndex with each request, so the page fetched depends
		// on what handler set just before the call.
		RequestParams rp = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL5);
		rp.addBodyParameter("type", "4");
		rp.addBodyParameter("PageSize", PageSize + "");
		rp.addBodyParameter("PageIndex", PageIndex + "");
		x.http().get(rp, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException ex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				try {
					// The cache key ends with the page number, so page 2 reads the entry that
					// onSuccess wrote for page 2.
					String cache = mAcache.getAsString("4api.ashx?action=GetNews" + PageIndex);
					if (cache != null) {
						mDataTemp.clear();
						// The stored value is the raw JSON followed by "===" and a save time, so
						// the first piece is the response body.
						String cache_res = cache.split("===")[0];
						Brow_info brow_info = mGson.fromJson(cache_res, Brow_info.class);
						for (int i = 0; i < brow_info.getData().getItems().size(); i++) {
							Brow_info.DataBean.ItemsBean item = brow_info.getData().getItems().get(i);
							GetNews news = new GetNews();
							news.setBi_content(item.getBi_content());
							news.setBi_id(item.getBi_id()+"");
							news.setBi_title(item.getBi_title());
							news.setBi_upd_time(item.getBi_upd_time());
							news.setDescription(item.getDescription());
							news.setPeta_rn(item.getPeta_rn());
							// Items go to mDataTemp, which message 102 copies into mData on refresh
							// and appends on load more.
							mDataTemp.add(news);
						}
						// Cached data goes through the same success message, so the list shows the
						// stored page as if it had just been fetched.
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
					} else {
						msgString = "查询失败，请稍后重试";
						// With no cached copy of this page, a failure is reported, which also
						// rolls PageIndex back on load more.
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
					JSONObject jo_result = new JSONObject(httpresult);
					// Only the presence of a "Result" key is checked. Without it, the server's
					// Message text becomes the toast. If Data or Items is missing, a JSONException
					// leads to the generic failure text.
					if (jo_result.has("Result")) {
						JSONObject jo_data = jo_result.getJSONObject("Data");
						JSONArray ja_items = jo_data.getJSONArray("Items");
						mDataTemp.clear();
						for (int i = 0; i < ja_items.length(); i++) {
							GetNews mGetnews = new GetNews();
							// Each field is read in its own try block. A missing or mistyped field
							// falls back to 0 or "" instead of dropping the item or the whole
							// page.
							try {
								mGetnews.setPeta_rn(ja_items.getJSONObject(i).getInt("peta_rn"));
							} catch (Exception e) {
								mGetnews.setPeta_rn(0);
							}
							try {
								mGetnews.setBi_id(ja_items.getJSONObject(i).getString("bi_id"));
							} catch (Exception e) {
								mGetnews.setBi_id("");
							}
							try {
								mGetnews.setBi_title(ja_items.getJSONObject(i).getString("bi_title"));
							} catch (Exception e) {
								mGetnews.setBi_title("");
							}
							try {
								mGetnews.setBi_content(ja_items.getJSONObject(i).getString("bi_content"));
							} catch (Exception e) {
								mGetnews.setBi_content("");
							}
							try {
								mGetnews.setBi_upd_time(ja_items.getJSONObject(i).getString("bi_upd_time"));
							} catch (Exception e) {
								mGetnews.setBi_upd_time("");
							}
							try {
								mGetnews.setDescription(ja_items.getJSONObject(i).getString("description"));
							} catch (Exception e) {
								mGetnews.setDescription("");
							}
							mDataTemp.add(mGetnews);
						}
						// Only responses that parsed this far are cached; the current time is
						// appended after "===".
						mAcache.put("4api.ashx?action=GetNews" + PageIndex, httpresult + "===" + System.currentTimeMillis());
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
					} else {
						msgString = jo_result.getString("Message");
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

	// Carries the toast text from the request callback to handlerlist; it is set just before each
	// failure message is sent.
	private String msgString = null;
	// 消息句柄初始化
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
				// Clearing the flag lets the next refresh or load more start a request.
				isLoadOver = false;
				if (isshowdialog())
					closedialog();
				showToast(msgString);
				break;
			case CommonUtility.SERVEROK2:
				if (isLoadMore) { // 更多
					// Load more appends to the list in place. An empty page leaves the list
					// unchanged and shows the end toast, while PageIndex stays at the advanced
					// value.
					mData.addAll(mDataTemp);
					listadapter.notifyDataSetChanged();
					waterDropListView.stopLoadMore();
					if (mDataTemp != null && mDataTemp.size() == 0) {
						showToast("没有更多数据啦~");
					}
				} else {
					// Refresh replaces the contents and builds a new adapter over mData;
					// listadapter is first created here.
					mData.clear();
					mData.addAll(mDataTemp);
					listadapter = new MyListAdpter(PlanActivity.this, mData);
					waterDropListView.setAdapter(listadapter);
					waterDropListView.stopRefresh();
					waterDropListView.setVisibility(View.VISIBLE);
				}
				isLoadOver = false;
				if (isshowdialog())
					closedialog();
				break;
			}
		}
	};

	// Receives the delayed gesture messages: 1 is refresh, 2 is load more, and 3 and 4 are the
	// no-network cases for each.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					if (!isLoadOver) {
						// The flag is set before sendAsyn, so a second gesture that arrives before
						// the response is ignored.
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
					// A load more while a request is in flight is ignored, and its footer is left
					// as it is.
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
			default:
				break;
			}
		}
	};
	// 列表适配器
	public class MyListAdpter extends BaseAdapter {
		private List<GetNews> mLists = null;
		private Context context = null;

		public MyListAdpter(Context context, List<GetNews> mList) {
			this.context = context;
			mLists = mList;
		}

		@Override
		public int getCount() {
			return mLists != null ? mLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; rows read their data straight from
			// mLists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_caseplan, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1); // 标题
				holder.text2 = (TextView) convertView.findViewById(R.id.text2); // 内容
				holder.text3 = (TextView) convertView.findViewById(R.id.text3); // 更新时间
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text1.setText("  " + mLists.get(position).getBi_title());
			// The description is rendered as HTML. The title and description get a two-space
			// prefix.
			holder.text2.setText("  " +Html.fromHtml(mLists.get(position).getDescription()));
			holder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(mLists.get(position).getBi_upd_time()+""));
			// The listener is set again on every bind, so a recycled row opens its current item.
			// Its fields go to DetailsActivity under the keys title, details, description, id and
			// time.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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
