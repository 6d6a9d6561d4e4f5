/*
 * Shows the saved favourites from the xUtils "favs" table. Every onResume clears the list, reads
 * all FavsBean rows, sets a fresh adapter and shows a toast when nothing is saved. Each row shows
 * the title, the description as text with its HTML markup parsed, and the formatted time. A tap
 * packs the favourite's fields into a Bundle and opens DetailsActivity through the host
 * BaseActivity.
 */
package com.quanora.povertyalleviation.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseFragment;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.DetailsActivity;
import com.quanora.povertyalleviation.object.FavsBean;
import com.quanora.povertyalleviation.util.TimeDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 我的收藏: the saved favourites, re-read every time the fragment is shown or resumed.
 */
public class FavFragment extends BaseFragment {
	private ListView listView = null;
	private List<FavsBean> mData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fav, container, false);
	}

	@Override
	protected void onInitData() {
		mData = new ArrayList<FavsBean>();
		// The list is looked up in the activity's view tree; this works because the hooks run
		// after onCreateView.
		listView = (ListView) getActivity().findViewById(R.id.list);
	}

	@Override
	protected void onResload() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume lets changes made while another screen was on top show up on
		// return.
		mData.clear();
		try {
			List<FavsBean> favs = x.getDb(App.getInstance().getDaoConfig()).findAll(FavsBean.class);
			// A null result is treated the same as an empty table.
			if (favs != null) {
				mData.addAll(favs);
			}
		} catch (DbException e) {
			// On a database error the list stays empty, so the "no favourites" toast below still
			// appears.
			e.printStackTrace();
		}
		// A new adapter is set on each resume instead of notifying the old one.
		listView.setAdapter(new MyListAdpter(getActivity(), mData));
		// Shows the toast each time the screen resumes while the table is empty.
		if (mData.size() == 0) {
			showToast("暂无收藏");
		}
	}

	@Override
	protected void setMyViewClick() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Binds favourites to item_caseplan rows; a tap opens DetailsActivity.
	 */
	public class MyListAdpter extends BaseAdapter {
		private Context context = null;
		private List<FavsBean> mLists = null;

		public MyListAdpter(Context context, List<FavsBean> mList) {
			this.context = context;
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
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_caseplan, null);
				mHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
				mHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
				mHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final FavsBean fav = mLists.get(position);
			// The two leading spaces indent the title and description text in the row.
			mHolder.text1.setText("  " + fav.getTitle());
			// Html.fromHtml parses the markup; joining it with the spaces turns the result into
			// plain text.
			mHolder.text2.setText("  " + Html.fromHtml(fav.getDescription() + ""));
			mHolder.text3.setText(TimeDateUtils.formatDateFromDatabaseTime(fav.getTime() + ""));
			// The listener is replaced on each bind, so a recycled row opens the favourite it now
			// shows, captured as the final fav.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", fav.getTitle());
					// The stored content is sent under the key "details".
					bundle.putString("details", fav.getContent());
					bundle.putString("description", fav.getDescription());
					bundle.putString("id", fav.getId());
					bundle.putString("time", fav.getTime());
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
