/*
 * Loads the statistics data for the charts once per app process and opens a chart screen for
 * whichever of five entries is tapped. The request is sent only while App's load flag is false,
 * and it runs only when the network is available. On success, Gson parses the JSON into an
 * AnalysisData object that is stored on the App singleton before the flag is set. A click on an
 * entry starts ChartActivity with a title and an index extra, but only once that flag is true.
 */
package com.quanora.povertyalleviation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.object.AnalysisData;
import com.quanora.povertyalleviation.util.NetUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnalysisActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_analysis);
		init();
	}
	@Override
	protected void onInitData() {
		initHeaderOther();
	}
	@Override
	protected void onResload() {
		header_title.setText("统计分析");
		// The flag is set only after a successful parse, so reopening this screen after a failure
		// tries the request again, and reopening it after a success skips it.
		if(!App.getInstance().isLoadAnalysisData()){
			if(NetUtil.isNetworkAvailable(this)){
				showdialogtext("正在加载数据...");
				sendAsyn();
			}else{
				showToastNet();
			}
		}
	}
	/* 加载数据 */
	private void sendAsyn() {
		RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL4);
		x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						closedialog();
						showToast("数据加载失败啦！");
					}

					@Override
					public void onFinished() {}

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						try {
							// The data is stored before the flag is set. If parsing throws, the
							// flag stays false and the chart entries keep showing the failure
							// toast.
							App.getInstance().setmData(gson.fromJson(result, AnalysisData.class));
							App.getInstance().setLoadAnalysisData(true);
						} catch (Exception e) {
							e.printStackTrace();
							showToast("数据加载失败啦！");
						}
						// This runs on both the parsed and the parse-failed paths, so the loading
						// dialog shown in onResload is always dismissed.
						closedialog();
					}
				});

	}
	@Override
	protected void setMyViewClick() {
		findViewById(R.id.ac_analysis_01).setOnClickListener(this);
		findViewById(R.id.ac_analysis_02).setOnClickListener(this);
		findViewById(R.id.ac_analysis_03).setOnClickListener(this);
		findViewById(R.id.ac_analysis_04).setOnClickListener(this);
		findViewById(R.id.ac_analysis_05).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The intent is built for every click, including back, but it is only used in the default
		// branch.
		Intent intent = new Intent(this,ChartActivity.class);
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		default:
			if(App.getInstance().isLoadAnalysisData()){
				switch (v.getId()) {
				case R.id.ac_analysis_01:
					intent.putExtra("title", "广元市统计分析图详情图");
					// The index extra follows the button order: entry 01 sends 0 and entry 05
					// sends 4.
					intent.putExtra("id", 0);
					break;
				case R.id.ac_analysis_02:
					intent.putExtra("title", "广元市非贫困村分布图");
					intent.putExtra("id", 1);
					break;
				case R.id.ac_analysis_03:
					intent.putExtra("title", "广元市贫困村分布图");
					intent.putExtra("id", 2);
					break;
				case R.id.ac_analysis_04:
					intent.putExtra("title", "广元市非贫困村脱贫人数分布图");
					intent.putExtra("id", 3);
					break;
				case R.id.ac_analysis_05:
					intent.putExtra("title", "广元市贫困村脱贫人数分布图");
					intent.putExtra("id", 4);
					break;
				}
				// A view that reaches the default branch without one of the five ids would start
				// ChartActivity with no extras.
				startActivity(intent);
			}else{
				showToast("数据加载失败啦，请退出后重新进入！");			
			}
			break;
		}
	}
}
