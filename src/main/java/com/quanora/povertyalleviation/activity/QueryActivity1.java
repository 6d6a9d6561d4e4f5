/*
 * Lists the city's counties and their poverty figures in a pull-to-refresh list, fetched in one
 * request. onResload checks the network, shows the progress dialog and calls sendAsyn. A
 * pull-to-refresh calls sendAsyn again without the dialog. The reply's Data array is parsed into
 * PoverAlleviation objects in mData, which the adapter holds by reference, so a
 * notifyDataSetChanged shows them. onFinished ends the refresh animation and closes the dialog if
 * it is showing.
 */
package com.quanora.povertyalleviation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.object.PoverAlleviation;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.util.NetUtil;
import com.waterdroplistview.WaterDropListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 县区查询: the city's counties (AreaNumber 1) with their figures, in one page.
 */
public class QueryActivity1 extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
	private WaterDropListView waterDropListView = null;
	private MyListAdpter listadapter = null;
	/**
	 * The same list object is passed to the adapter, so sendAsyn must change it in place and never
	 * replace it.
	 */
	private List<PoverAlleviation> mData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_query1);
		init();
	}

	@Override
	protected void onInitData() {
		initHeaderOther();
		mData = new ArrayList<PoverAlleviation>();
		waterDropListView = (WaterDropListView) findViewById(R.id.waterlistView);
		listadapter = new MyListAdpter(this, mData);
		waterDropListView.setAdapter(listadapter);
	}

	@Override
	protected void onResload() {
		header_title.setText(getString(R.string.query1));
		// When offline, only a toast appears: no dialog is shown and no request is sent.
		if (NetUtil.isNetworkAvailable(this)) {
			showdialogtext("加载中..");
			sendAsyn();
		} else {
			showToastNet();
		}
	}

	@Override
	protected void setMyViewClick() {
		waterDropListView.setWaterDropListViewListener(this);
		// All counties come in one reply, so there is nothing more to load.
		waterDropListView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (NetUtil.isNetworkAvailable(this)) {
			sendAsyn();
		} else {
			showToastNet();
			// No request is sent here, so no onFinished will stop the refresh animation; it is
			// stopped directly instead.
			waterDropListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is disabled, but the indicator is stopped anyway if the list calls this.
		waterDropListView.stopLoadMore();
	}

	private void sendAsyn() {
		// The endpoint is the server base URL joined with the query path constant.
		RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL4);
		// AreaNumber 1 selects the county-level figures.
		params.addBodyParameter("AreaNumber", "1");
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// As in the other screens, only the presence of "Result" marks success.
					if (!jsonObject.has("Result")) {
						// optString returns an empty string when Message is missing.
						showToast(jsonObject.optString("Message"));
						return;
					}
					// Throws JSONException if Data is missing or is not an array; the catch then
					// shows the failure toast and the old rows stay, because clear comes after
					// this line.
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					mData.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						PoverAlleviation p = new PoverAlleviation();
						// The opt getters give 0 or an empty string for missing keys instead of
						// throwing.
						p.setPi_id(item.optInt("pi_id"));
						p.setPi_city(item.optString("pi_city"));
						p.setPi_no_poor_vi(item.optInt("pi_no_poor_vi"));
						p.setPi_poor_vil(item.optInt("pi_poor_vil"));
						p.setPi_out_poor_sum(item.optInt("pi_out_poor_sum"));
						p.setPi_out_pp_sum(item.optInt("pi_out_pp_sum"));
						mData.add(p);
					}
					// The list keeps the same object, so telling the adapter is enough to redraw
					// it.
					listadapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("查询失败，请稍后重试");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network and server errors only show a toast; the current rows stay.
				showToast("查询失败，请稍后重试");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// In xUtils this runs after onSuccess, onError or onCancelled, so the refresh
				// indicator stops on every path.
				waterDropListView.stopRefresh();
				// The dialog is shown only on the first load, so it is closed only if it is
				// actually showing.
				if (isshowdialog()) {
					closedialog();
				}
			}
		});
	}

	/**
	 * item_query rows in the summary form: village counts, households and people out of poverty.
	 */
	public class MyListAdpter extends BaseAdapter {
		/**
		 * Binds each PoverAlleviation to an item_query row: the city name, then four labelled
		 * figures.
		 */
		private Context context = null;
		private List<PoverAlleviation> mLists = null;

		public MyListAdpter(Context context, List<PoverAlleviation> mList) {
			this.context = context;
			this.mLists = mList;
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty list.
			return mLists != null ? mLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the PoverAlleviation; getView reads mLists itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates item_query and stores its views in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_query, null);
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
			PoverAlleviation p = mLists.get(position);
			// Visibility is set on every bind, so a recycled row shows the block whatever state it
			// had before.
			holder.linear1.setVisibility(View.VISIBLE);
			holder.text1.setText(p.getPi_city());
			holder.text2.setText("非贫困村数: " + p.getPi_no_poor_vi());
			// For example, pi_poor_vil 12 is shown as "贫困村数: 12".
			holder.text3.setText("贫困村数: " + p.getPi_poor_vil());
			holder.text4.setText("脱贫户数: " + p.getPi_out_poor_sum());
			holder.text5.setText("脱贫人数: " + p.getPi_out_pp_sum());
			return convertView;
		}

		private class ViewHolder {
			private TextView text1 = null, text2 = null, text3 = null, text4 = null, text5 = null;
			private LinearLayout linear1 = null;
		}
	}
}
