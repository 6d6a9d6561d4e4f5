/*
 * Drives an area drill-down query screen backed by one area-tree download. sendAsyn1 loads the
 * tree into countyList, countyArea and villageArea, and the initQuery methods rebuild
 * flow_layout's chips from that in-memory tree as the user picks each level. The chosen names and
 * ids live in eight string fields, which the tab clicks, chip listeners and back key clear from a
 * given level downward. The query button, pull-to-refresh and load-more all end in sendAsyn, which
 * sends the deepest chosen id with PageSize and PageIndex. Its callback fills mDataTemp and posts
 * to handlerlist, which moves the rows into mData for MyListAdpter and clears isLoadOver.
 */
package com.quanora.povertyalleviation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.object.PoverAlleviation;
import com.quanora.povertyalleviation.object.QueryItems;
import com.quanora.povertyalleviation.util.NetUtil;
import com.quanora.povertyalleviation.view.FlowLayout;
import com.waterdroplistview.WaterDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lets the user drill down city, county, township, village, then lists figures for the deepest
 * area chosen. query3 is the city tab, query1 county, query2 township and query4 village.
 */
public class QueryActivity2 extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
	
	/**
	 * Picker panel; onClick and onBackPressed show either it or waterDropListView, switching one
	 * to VISIBLE and the other to GONE.
	 */
	private LinearLayout query_view=null;
	
	private RadioButton query1=null,query2=null,query3=null,query4=null;
	/**
	 * Read by onBackPressed to choose between redrawing a level's chips and clearing that level.
	 * The chip builders and listeners set them, and each back press that uses one resets it to
	 * false so the next press climbs further.
	 */
	private boolean isquery1=false;
	private boolean isquery2=false;
	private boolean isquery3=false;
	private TextView query=null,query_text=null;
	
	private FlowLayout flow_layout=null;
	
	/**
	 * Display names, used in query_text and as lookup keys into countyArea and villageArea; an
	 * empty string means that level is not chosen.
	 */
	private String city="";
	private String county="";
	private String towns="";
	private String village="";
	/**
	 * Ids taken from chip hints and sent as AreaNumber; the deepest non-empty one decides which
	 * area is queried.
	 */
	private String cityid="";
	private String countyid="";
	private String townsid="";
	private String villageid="";
	private WaterDropListView waterDropListView=null;
	private MyListAdpter listadapter=null;
	/**
	 * mData is the list the adapter holds, so it must be changed in place; mDataTemp holds only
	 * the latest page, rebuilt by each sendAsyn success.
	 */
	private List<PoverAlleviation> mData = null;
	private List<PoverAlleviation> mDataTemp = null;
	
	/**
	 * countyArea maps a county name to its township JSONArray; villageArea maps county name plus
	 * township name, e.g. "A"+"B" = "AB", to that township's village array. Because the keys are
	 * names, a repeated name replaces the earlier entry.
	 */
	private Map<String, Object> countyArea=null;
	private Map<String, Object> villageArea=null;
	/**
	 * The county-level entries that initQuery2 offers as county choices. Empty means the area tree
	 * has not loaded yet.
	 */
	private List<QueryItems> countyList=null;
	
	/**
	 * The checked village chip, so a later village click can uncheck it by hand.
	 */
	private RadioButton tvTemp=null;
	
	/**
	 * isLoadMore picks between appending and replacing when results arrive (message 102).
	 * isLoadOver blocks a new refresh or load-more until a 102 or 99 result clears it.
	 */
	private boolean isLoadMore = false;
	private boolean isLoadOver = false;
	/**
	 * PageIndex is 1-based: a query or refresh asks for page 1, and two load-mores then ask for
	 * pages 2 and 3, ten rows each.
	 */
	private int PageSize = 10;
	private int PageIndex = 1;
	
	/**
	 * Main-thread handler for the delayed messages posted by onRefresh and onLoadMore: 1 refresh,
	 * 2 load more, 3 and 4 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 刷新
			case 2:// 加载更多
				try {
					if(!isLoadOver){
						isLoadOver = true;
						// A refresh starts again from the first page and replaces the list; a
						// load-more asks for the next page, which the 102 result appends.
						isLoadMore = msg.what == 2;
						PageIndex = isLoadMore ? PageIndex + 1 : 1;
						// Queries the most specific level chosen: village, then township, then
						// county, then city.
						if(!TextUtils.isEmpty(villageid)){
							sendAsyn(villageid);
						}else if(!TextUtils.isEmpty(townsid)) {
							sendAsyn(townsid);
						}else if(!TextUtils.isEmpty(countyid)) {
							sendAsyn(countyid);
						}else {
							sendAsyn(cityid);
						}
					} else if (msg.what == 1) {
						// a refresh pulled while a load-more is in flight is dropped, its spinner stopped
						waterDropListView.stopRefresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// No request was sent, so only the spinner stops and isLoadOver keeps its value.
			case 3:// 刷新无网络
				try {
					showToastNet();
					waterDropListView.stopRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:// 加载更多无网络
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
	
	private String msgString = null;
	/**
	 * Applies network results on the main thread. SERVEROK1 comes from sendAsyn1 and only closes
	 * the dialog; SERVEROK2 comes from sendAsyn; SERVEROKFailure can come from either. msgString
	 * is written by the callback just before it posts failure, and it is read here.
	 */
	@SuppressLint("HandlerLeak")Handler handlerlist=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonUtility.SERVEROK1:
				if (isshowdialog()) {
					closedialog();
				}
				break;
			case CommonUtility.SERVEROK2:
				if(isLoadMore){
					mData.addAll(mDataTemp);
					listadapter.notifyDataSetChanged();
					waterDropListView.stopLoadMore();
					// An empty page during load-more is how the end of the data shows up.
					if(mDataTemp!=null&&mDataTemp.size()==0){
						showToast("没有更多数据啦~");
					}
				}else {
					mData.clear();
					mData.addAll(mDataTemp);
					// The replace path creates the adapter around mData. Load-more relies on this
					// adapter from an earlier replace result, since it only calls
					// notifyDataSetChanged.
					listadapter=new MyListAdpter(QueryActivity2.this, mData);
					waterDropListView.setAdapter(listadapter);
					waterDropListView.stopRefresh();
					waterDropListView.setVisibility(View.VISIBLE);
				}
				isLoadOver = false;
				if (isshowdialog()) {
					closedialog();
				}
				break;
			case CommonUtility.SERVEROKFailure:
				if(isLoadMore){
					waterDropListView.stopLoadMore();
					PageIndex--; // the next load-more asks for the failed page again
				}else {
					waterDropListView.stopRefresh();
				}
				isLoadOver = false;
				if (isshowdialog()) {
					closedialog();
				}
				showToast(msgString);
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_query2);
		
		init();
	}
	@Override
	public void onBackPressed() {
		// header_right only belongs to the result view, so every back press hides it.
		header_right.setVisibility(View.INVISIBLE);
		if (query_view.getVisibility()==View.VISIBLE) {
			if (!TextUtils.isEmpty(villageid)) {//已经选了村级
				query2.setChecked(true);
				initQuery3();
				village="";
				villageid="";
				query_text.setText("四川省"+city+county+towns);
			}
			else if (!TextUtils.isEmpty(townsid)) {
				if (isquery3) {
					query2.setChecked(true);
					initQuery3();
					village="";
					villageid="";
					query_text.setText("四川省"+city+county+towns);
					// The flag is reset after initQuery3 because initQuery3 rewrites it while
					// drawing the chips.
					isquery3=false;
				}else {
					query1.setChecked(true);
					initQuery2();
					towns="";
					townsid="";
					query_text.setText("四川省"+city+county);
				}
			}
			else if (!TextUtils.isEmpty(countyid)) {
				if (isquery2) {
					query1.setChecked(true);
					initQuery2();
					towns="";
					townsid="";
					query_text.setText("四川省"+city+county);
					isquery2=false;
				}else {
					query3.setChecked(true);
					initQuery1();
					county="";
					countyid="";
					query_text.setText("四川省"+city);
				}
			}
			else if (!TextUtils.isEmpty(cityid)) {
				if (isquery1) {
					query3.setChecked(true);
					initQuery1();
					query_text.setText("四川省"+city);
					isquery1=false;
				}else {
					query3.setChecked(true);
					city="";
					cityid="";
					initQuery1();
					query_text.setText("四川省");
				}
			}
			else {
				super.onBackPressed();
			}
		}else if (waterDropListView.getVisibility()==View.VISIBLE) {
			query_view.setVisibility(View.VISIBLE);
			waterDropListView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(villageid)) {
				query4.setChecked(true);
				initQuery4();
			}
			else if (!TextUtils.isEmpty(townsid)) {
				query2.setChecked(true);
				initQuery3();
			}
			else if (!TextUtils.isEmpty(countyid)) {
				query1.setChecked(true);
				initQuery2();
			}
			else if (!TextUtils.isEmpty(cityid)) {
				query3.setChecked(true);
				initQuery1();
			}
			else {
				super.onBackPressed();
			}			
		}else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onInitData() {
		// The containers are created here, before sendAsyn1 or sendAsyn can fill them.
		initHeaderOther();
		countyArea=new HashMap<String, Object>();
		villageArea=new HashMap<String, Object>();
		countyList=new ArrayList<QueryItems>();
		
		mData=new ArrayList<PoverAlleviation>();
		mDataTemp=new ArrayList<PoverAlleviation>();
		
		query1=(RadioButton)findViewById(R.id.query1);
		query2=(RadioButton)findViewById(R.id.query2);
		query3=(RadioButton)findViewById(R.id.query3);
		query4=(RadioButton)findViewById(R.id.query4);
		query=(TextView) findViewById(R.id.query);
		query_text=(TextView) findViewById(R.id.query_text);
		
		flow_layout=(FlowLayout) findViewById(R.id.flow_layout);
		
		waterDropListView=(WaterDropListView) findViewById(R.id.waterlistView);
		query_view=(LinearLayout) findViewById(R.id.query_view);
	}
	
	@Override
	protected void onResload() {
		header_title.setText("选择查询");
		// The area tree is fetched once at start; later screens read it from countyList and the two
		// maps without another request.
		if (NetUtil.isNetworkAvailable(QueryActivity2.this)) {
			showdialogtext("加载中..");
			// Only the single city chip is drawn at first; county chips follow once a city is
			// picked.
			initQuery1();
			sendAsyn1();
		}else {
			showToastNet();
		}
	}
	
	@Override
	protected void setMyViewClick() {
		query.setOnClickListener(this);
		query1.setOnClickListener(this);
		query2.setOnClickListener(this);
		query3.setOnClickListener(this);
		query4.setOnClickListener(this);
		waterDropListView.setWaterDropListViewListener(this);
		waterDropListView.setPullLoadEnable(true);
	}
	
	//县级查询
	private void initQuery2(){
		query_text.setText("四川省"+city+county);
		flow_layout.removeAllViews();
		for (int i = 0; i < countyList.size(); i++) {
			RadioButton tv = new RadioButton(this);
			tv.setButtonDrawable(R.color.transparent);
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColorStateList(R.color.checkable_text_color));
			tv.setBackgroundResource(R.drawable.checkable_background);
			tv.setPadding(24, 24, 24, 24);
			tv.setGravity(Gravity.CENTER);
			tv.setText(countyList.get(i).getName());
			// The int id is turned into text so it can be compared with countyid and sent as
			// AreaNumber.
			tv.setHint(countyList.get(i).getId()+"");
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.setMargins(12, 12, 12, 12);
			tv.setLayoutParams(lp);
			if (TextUtils.equals(countyid, countyList.get(i).getId()+"")) {
				tv.setChecked(true);
				isquery2=true;
			}else {
				tv.setChecked(false);
				isquery2=false;
			}
			tv.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					RadioButton tv=(RadioButton) v;
					county=tv.getText().toString();
					countyid=tv.getHint().toString();
					query_text.setText("四川省"+city+county);
					query2.setChecked(true);
					tv.setChecked(true);
					isquery2=true;
					initQuery3();
				}
			});
			flow_layout.addView(tv);
		}
		
	}
	
	//乡镇查询
	private void initQuery3(){
		query_text.setText("四川省"+city+county+towns);
		flow_layout.removeAllViews();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(countyArea.get(county).toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				RadioButton tv = new RadioButton(this);
				tv.setButtonDrawable(R.color.transparent);
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColorStateList(R.color.checkable_text_color));
				tv.setBackgroundResource(R.drawable.checkable_background);
				tv.setPadding(24, 24, 24, 24);
				tv.setGravity(Gravity.CENTER);
				tv.setText(jsonArray.getJSONObject(i).getString("pi_city"));
				tv.setHint(jsonArray.getJSONObject(i).getString("pi_id"));
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.setMargins(12, 12, 12, 12);
				tv.setLayoutParams(lp);
				if (TextUtils.equals(townsid, jsonArray.getJSONObject(i).getString("pi_id"))) {
					tv.setChecked(true);
					isquery3=true;
				}else {
					tv.setChecked(false);
					isquery3=false;
				}
				tv.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						RadioButton tv=(RadioButton) v;
						towns=tv.getText().toString();
						townsid=tv.getHint().toString();
						query_text.setText("四川省"+city+county+towns);
						query4.setChecked(true);
						tv.setChecked(true);
						isquery3=true;
						initQuery4();
					}
				});
				flow_layout.addView(tv);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}
	
	//市级查询
	private void initQuery1(){
		query_text.setText("四川省"+city);
		flow_layout.removeAllViews();
		try {
			RadioButton tv = new RadioButton(this);
			tv.setButtonDrawable(R.color.transparent);
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColorStateList(R.color.checkable_text_color));
			tv.setBackgroundResource(R.drawable.checkable_background);
			tv.setPadding(24, 24, 24, 24);
			tv.setGravity(Gravity.CENTER);
			tv.setText("广元市");
			tv.setHint("1");
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.setMargins(12, 12, 12, 12);
			tv.setLayoutParams(lp);
			//1是默认市级，所以相判断
			if (TextUtils.equals(cityid,"1")) {
				tv.setChecked(true);
				isquery1=true;
			}else {
				tv.setChecked(false);
				isquery1=true;
			}
			tv.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					RadioButton tv=(RadioButton) v;
					city=tv.getText().toString();
					cityid=tv.getHint().toString();
					query_text.setText("四川省"+city);
					query1.setChecked(true);
					tv.setChecked(true);
					isquery1=true;
					if (countyList.size()==0) {
						sendAsyn1();
					}else {
						initQuery2();
					}	
				}
			});
			flow_layout.addView(tv);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	//村级查询
	private void initQuery4(){
		query_text.setText("四川省"+city+county+towns+village);
		flow_layout.removeAllViews();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(villageArea.get(county+towns).toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				RadioButton tv = new RadioButton(this);
				tv.setButtonDrawable(R.color.transparent);
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColorStateList(R.color.checkable_text_color));
				tv.setBackgroundResource(R.drawable.checkable_background);
				tv.setPadding(24, 24, 24, 24);
				tv.setGravity(Gravity.CENTER);
				tv.setText(jsonArray.getJSONObject(i).getString("pi_city"));
				tv.setHint(jsonArray.getJSONObject(i).getString("pi_id"));
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.setMargins(12, 12, 12, 12);
				tv.setLayoutParams(lp);
				if (TextUtils.equals(villageid, jsonArray.getJSONObject(i).getString("pi_id"))) {
					tv.setChecked(true);
					tvTemp=tv;
				}
				tv.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						RadioButton tvc=(RadioButton) v;
						village=tvc.getText().toString();
						villageid=tvc.getHint().toString();
						query_text.setText("四川省"+city+county+towns+village);
						try {
							// Tapping the chip already chosen keeps it checked; tapping another
							// unchecks the old one through tvTemp and takes its place.
							if (tvTemp==v) {
								tvTemp.setChecked(true);
							}else{
								if (tvTemp!=null) {
									tvTemp.setChecked(false);
								}
								tvc.setChecked(true);
								tvTemp=tvc;
							}
						} catch (Exception e) {
						}
					}
				});
				flow_layout.addView(tv);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.query:
			if (NetUtil.isNetworkAvailable(QueryActivity2.this)) {
				if (!TextUtils.isEmpty(city)&&!TextUtils.isEmpty(cityid)) {
					// The result must replace the list from page 1, so the list, isLoadMore and
					// PageIndex are reset before the request.
					mData.clear();
					isLoadMore = false;
					PageIndex = 1;
					header_right.setVisibility(View.VISIBLE);
					query_view.setVisibility(View.GONE);
					waterDropListView.setVisibility(View.VISIBLE);
					showdialogtext("查询中..");
					// Both name and id must be set for a level to count; the deepest such level is
					// sent, falling back to cityid.
					if (!TextUtils.isEmpty(village)&&!TextUtils.isEmpty(villageid)) {
						sendAsyn(villageid);
					}
					else if (!TextUtils.isEmpty(towns)&&!TextUtils.isEmpty(townsid)) {
						sendAsyn(townsid);
					}
					else if (!TextUtils.isEmpty(county)&&!TextUtils.isEmpty(countyid)) {
						sendAsyn(countyid);
					}
					else {
						sendAsyn(cityid);
					}
				}else {
					showToast("请选择市级");
					query3.setChecked(true);
				}
			}else {
				showToastNet();
			}
			break;
			//县级
		case R.id.query1:
			if (TextUtils.isEmpty(city)) {
				showToast("请先选择市级");
				query3.setChecked(true);
			}else{
				// The county tab clears the chosen county and every level below it, so a stale
				// township or village is never sent.
				county="";
				towns="";
				village="";
				countyid="";
				townsid="";
				villageid="";
				initQuery2();
			}
			break;
			//乡镇
		case R.id.query2:
			if (TextUtils.isEmpty(city)) {
				showToast("请先选择市级");
				query3.setChecked(true);
			}else if (TextUtils.isEmpty(county)) {
				showToast("请先选择县级");
				query1.setChecked(true);
			}else{
				towns="";
				village="";
				townsid="";
				villageid="";
				initQuery3();
			}
			break;
			//市级
		case R.id.query3:
			city="";
			county="";
			towns="";
			village="";
			cityid="";
			countyid="";
			townsid="";
			villageid="";
			if (countyList.size()==0) {
				sendAsyn1();
			}else {
				initQuery1();
			}
			break;
			//村级
		case R.id.query4:
			if (TextUtils.isEmpty(city)) {
				showToast("请先选择市级");
				query3.setChecked(true);
			}else if (TextUtils.isEmpty(county)) {
				showToast("请先选择县级");
				query1.setChecked(true);
			}else if (TextUtils.isEmpty(towns)) {
				showToast("请先选择乡镇");
				query2.setChecked(true);
			}else{
				village="";
				villageid="";
				initQuery4();
			}
			break;
			//查询地址
		case R.id.header_right:
			header_right.setVisibility(View.INVISIBLE);
			query_view.setVisibility(View.VISIBLE);
			waterDropListView.setVisibility(View.GONE);
			query3.setChecked(true);
			query_text.setText("四川省");
			city="";
			county="";
			towns="";
			village="";
			cityid="";
			countyid="";
			townsid="";
			villageid="";
			if (NetUtil.isNetworkAvailable(QueryActivity2.this)) {
				if (countyList.size()==0) {
					sendAsyn1();
				}else {
					initQuery1();
				}
			}else {
				showToastNet();
			}
			break;
		default:
			break;
		}
	}

	// 刷新
		@Override
		public void onRefresh() {
			if (NetUtil.isNetworkAvailable(QueryActivity2.this)) {
				ExecutorService executorService = Executors
						.newSingleThreadExecutor();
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
				handler.sendEmptyMessage(3);
			}
		}

		// 加载更多
		@Override
		public void onLoadMore() {
			if (NetUtil.isNetworkAvailable(QueryActivity2.this)) {
				ExecutorService executorService = Executors
						.newSingleThreadExecutor();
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
				handler.sendEmptyMessage(4);
			}
		}
		
		/**
		 * Asks for one page of figures for the given area id, using the current PageSize and
		 * PageIndex. Any reply with a "Result" key counts as success, whatever its value.
		 */
		private void sendAsyn(String AreaNumber){
			Log.e("AreaNumber:", AreaNumber);
			RequestParams params = new RequestParams(
					CommonUtility.SERVERURL + CommonUtility.SERVERURL6);
			params.addBodyParameter("AreaNumber", AreaNumber);
			params.addBodyParameter("PageSize", PageSize+"");
			params.addBodyParameter("PageIndex", PageIndex+"");
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {
					
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					msgString = "查询失败，请稍后重试";
					handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(String result) {
					Log.e("httpresult:", result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.has("Result")) {
							JSONArray  jsonArray=jsonObject.getJSONArray("Data");
							// Cleared per response, so handlerlist copies only this page into
							// mData.
							mDataTemp.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								PoverAlleviation poverAlleviation=new PoverAlleviation();
								try {
									// Each field is read in its own try, so one missing or
									// malformed field falls back to a default (0, "" or 10)
									// without losing the row.
									poverAlleviation.setPi_id(jsonArray.getJSONObject(i).getInt("pi_id"));
								} catch (Exception e) {
									poverAlleviation.setPi_id(0);
								}
								try {
									poverAlleviation.setPi_city(jsonArray.getJSONObject(i).getString("pi_city"));
								} catch (Exception e) {
									poverAlleviation.setPi_city("");
								}
								try {
									poverAlleviation.setPi_pater_id(jsonArray.getJSONObject(i).getInt("pi_pater_id"));
								} catch (Exception e) {
									poverAlleviation.setPi_pater_id(0);
								}
								try {
									poverAlleviation.setPi_no_poor_vi(jsonArray.getJSONObject(i).getInt("pi_no_poor_vi"));
								} catch (Exception e) {
									poverAlleviation.setPi_no_poor_vi(0);
								}
								try {
									poverAlleviation.setPi_no_po_vi_pv_num(jsonArray.getJSONObject(i).getInt("pi_no_po_vi_pv_num"));
								} catch (Exception e) {
									poverAlleviation.setPi_no_po_vi_pv_num(0);
								}
								try {
									poverAlleviation.setPi_poor_vil(jsonArray.getJSONObject(i).getInt("pi_poor_vil"));
								} catch (Exception e) {
									poverAlleviation.setPi_poor_vil(0);
								}
								try {
									poverAlleviation.setPi_poor_vil_pv_num(jsonArray.getJSONObject(i).getInt("pi_poor_vil_pv_num"));
								} catch (Exception e) {
									poverAlleviation.setPi_poor_vil_pv_num(0);
								}
								try {
									poverAlleviation.setPi_out_poor_sum(jsonArray.getJSONObject(i).getInt("pi_out_poor_sum"));
								} catch (Exception e) {
									poverAlleviation.setPi_out_poor_sum(0);
								}
								try {
									poverAlleviation.setPi_out_pp_sum(jsonArray.getJSONObject(i).getInt("pi_out_pp_sum"));
								} catch (Exception e) {
									poverAlleviation.setPi_out_pp_sum(0);
								}
								try {
									poverAlleviation.setPi_poor_or_no(jsonArray.getJSONObject(i).getInt("pi_poor_or_no"));
								} catch (Exception e) {
									// 10 is the value MyListAdpter treats as a summary row, so a
									// row without pi_poor_or_no shows as a summary.
									poverAlleviation.setPi_poor_or_no(10);
								}
								try {
									poverAlleviation.setPi_tuopindate(jsonArray.getJSONObject(i).getString("pi_tuopindate"));
								} catch (Exception e) {
									poverAlleviation.setPi_tuopindate("");
								}
								mDataTemp.add(poverAlleviation);
							}
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROK2);
						}else {
							// If "Message" is missing too, getString throws and the generic
							// failure text is shown instead.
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
		
		//地理信息
		private void sendAsyn1(){
			RequestParams params = new RequestParams(
					CommonUtility.SERVERURL + CommonUtility.SERVERURL1);
			x.http().get(params, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {			
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					msgString = "获取失败，请稍后重试";
					handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
				}
				@Override
				public void onFinished() {			
				}

				@Override
				public void onSuccess(String result) {
					Log.e("httpresult:", result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.has("Result")) {
							JSONArray  jsonArray=jsonObject.getJSONArray("Data").getJSONObject(0).getJSONArray("Items");
							if (jsonArray.length()!=0) {
								// The old tree is cleared only once a non-empty county list
								// arrives, so an empty reply keeps any tree already loaded.
								countyList.clear();
								countyArea.clear();
								villageArea.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									QueryItems items=new QueryItems();
									items.setId(jsonArray.getJSONObject(i).getInt("pi_id"));
									items.setName(jsonArray.getJSONObject(i).getString("pi_city"));
									countyList.add(items);
									countyArea.put(jsonArray.getJSONObject(i).getString("pi_city"), jsonArray.getJSONObject(i).getJSONArray("Items"));
									
									JSONArray jsonArray2=jsonArray.getJSONObject(i).getJSONArray("Items");
									if (jsonArray2!=null&&jsonArray2.length()!=0) {
										for (int j = 0; j < jsonArray2.length(); j++) {
											villageArea.put(jsonArray.getJSONObject(i).getString("pi_city")+jsonArray2.getJSONObject(j).getString("pi_city"), jsonArray2.getJSONObject(j).getJSONArray("Items"));
										}
									}
								}
								handlerlist.sendEmptyMessage(CommonUtility.SERVEROK1);
							}else {
								// An empty county list is reported as a failure with mData
								// emptied.
								mData.clear();
								msgString = "没有更多数据";
								handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
							}
						}else {
							msgString = jsonObject.getString("Message");
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msgString = "获取失败，请稍后重试";
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
					}
				}
			});
		}
		
		//自定义Adapter
		public class MyListAdpter extends BaseAdapter{
			private Context context=null;
			private List<PoverAlleviation> mLists=null;
			public MyListAdpter(Context context,
					List<PoverAlleviation> mList) {
				super();
				this.context = context;
				this.mLists = mList;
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

			@SuppressLint("InflateParams") @Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null){
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_query, null);
					holder.text1=(TextView) convertView.findViewById(R.id.text1);
					holder.text2=(TextView) convertView.findViewById(R.id.text2);
					holder.text3=(TextView) convertView.findViewById(R.id.text3);
					holder.text4=(TextView) convertView.findViewById(R.id.text4);
					holder.text5=(TextView) convertView.findViewById(R.id.text5);
					holder.linear1=(LinearLayout) convertView.findViewById(R.id.linear);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// pi_poor_or_no picks the row style. 10 gives a summary row with the linear1
				// village counts. 0 labels a non-poor village. Any other value labels a poor
				// village, adding the planned year only when pi_tuopindate is neither empty nor
				// the literal text "null".
				if (mLists.get(position).getPi_poor_or_no()!=10) {
					// Views are recycled, so each branch sets linear1's visibility explicitly to
					// avoid a stale state from a previous row.
					holder.linear1.setVisibility(View.GONE);
					if (mLists.get(position).getPi_poor_or_no()==0) {
						holder.text1.setText(mLists.get(position).getPi_city()+" (非贫困村)");
					} else if(!TextUtils.isEmpty(mLists.get(position).getPi_tuopindate())&&!TextUtils.equals(mLists.get(position).getPi_tuopindate(),"null")){
						holder.text1.setText(mLists.get(position).getPi_city()+" (贫困村,"+mLists.get(position).getPi_tuopindate()+"年拟脱贫)");
					}else {
						holder.text1.setText(mLists.get(position).getPi_city()+" (贫困村)");
					}					
				}else {
					holder.linear1.setVisibility(View.VISIBLE);
					holder.text1.setText(mLists.get(position).getPi_city());
					holder.text2.setText("非贫困村数: "+mLists.get(position).getPi_no_poor_vi());
					holder.text3.setText("贫困村数: "+mLists.get(position).getPi_poor_vil());
				}
				// Set for every row style, so recycled views never keep an earlier row's counts.
				holder.text4.setText("脱贫户数: "+mLists.get(position).getPi_out_poor_sum());
				holder.text5.setText("脱贫人数: "+mLists.get(position).getPi_out_pp_sum());
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				return convertView;
			}
			
			/**
			 * Stored as the row's tag so each inflated row looks up its views only once.
			 */
			private class ViewHolder {
				private TextView text1=null,text2=null,text3=null,text4=null,text5=null;
				private LinearLayout linear1=null;
			}
		}

}
