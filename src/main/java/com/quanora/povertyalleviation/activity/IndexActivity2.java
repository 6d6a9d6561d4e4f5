/*
 * A start screen that checks the server for a newer app version, then loads banner image paths and
 * shows them in an auto-turning banner before moving on to MainActivity. When the network is up,
 * onResload calls sendAsyn1, which posts its outcome to handlerupdata; except when an update check
 * is handed to UpdateManager, handlerupdata then calls sendAsyn, which posts to handlerlist to
 * build the banner and cache the list, or to show an error dialog. When offline, the list cached
 * under "index_images" is used instead. Reaching the last page, or having one image, starts a
 * delayed thread that opens MainActivity unless isopen is already true.
 */
package com.quanora.povertyalleviation.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanora.povertyalleviation.ACache;
import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.util.NetUtil;
import com.quanora.povertyalleviation.util.NetworkImageHolderView;
import com.quanora.povertyalleviation.util.UpdateManager;
import com.quanora.povertyalleviation.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener, OnItemClickListener {

	private TextView open=null;
	/**
	 * Set true by a click on open, by onPause and by onDestroy, and reset by onResume; the delayed
	 * threads read it so a timer firing after the user has left or clicked through does not open
	 * MainActivity again.
	 */
	private boolean isopen=false;
	/**
	 * Latch that lets onPageSelected start its timer only the first time the last page is reached;
	 * nothing resets it.
	 */
	private  boolean ispageselected=false;
	private ACache mCache = null;
	private Gson gson = null;
	private UpdateManager mUpdateManager;
	// 更新/分享地址的前半部分
	public static String appUrlHead = null;
	// 更新/分享地址的后半部分
	public static String appUrlTail = null;
    /**
     * Codes 0 to 2 come from sendAsyn1, and UpdateManager is handed this same handler.
     */
    @SuppressLint("HandlerLeak")
	private Handler handlerupdata = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0://有版本更新
                	// The download URL is the two halves joined, so both must be non-empty;
                	// otherwise the update is skipped and image loading goes ahead.
                	if(!TextUtils.isEmpty(appUrlHead)&&!TextUtils.isEmpty(appUrlTail)){
        				mUpdateManager = new UpdateManager(IndexActivity2.this, appUrlHead+appUrlTail, handlerupdata);
                        mUpdateManager.checkUpdateInfo();
        			}else{
        				showToast("更新失败，请稍后重试");
        				sendAsyn();
        			}		                    
                    break;
                case 1://没版本更新
                	sendAsyn();
                    break;
                case 2://检查更新失败
                	showToast("更新失败，请稍后重试");
                	sendAsyn();
                    break;
                case 3://开始下载
                	sendAsyn();
                    break;
                case 4://下载失败
                	showToast("下载失败，请稍后重试");	
                	sendAsyn();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Filled from the entry with ID "3" in sendAsyn1 and compared as a string with the local
     * version code.
     */
    private String serverVersion=null;
	private String settingFour = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_index2);
		init();
		
	}
	private List<String> mLists;
	private ConvenientBanner convenientBanner;
	@Override
	protected void onInitData() {
		gson = new Gson();
		mCache = ACache.get(this);
		mLists = new ArrayList<String>();
		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		open = (TextView) findViewById(R.id.open);
	}
	@Override
	protected void onResload() {
		if(NetUtil.isNetworkAvailable(IndexActivity2.this)){
			sendAsyn1();// 先检查版本，之后再获取图片
		}else{
			// Gson returns null for a null string, so a missing cache entry leaves mLists null,
			// and the check below shows the no-network dialog.
			mLists = gson.fromJson(mCache.getAsString("index_images"),new TypeToken<List<String>>() {}.getType());
			if(mLists==null||mLists.size()==0){
				msgString="没有网络连接，请检查网络";
				handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
			}else{
				showToastNet();
				setpages();
			}
			
		}
	}
	@Override
	protected void setMyViewClick() {
		open.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			isopen=true;
			openActivity(MainActivity.class);
			break;
		}
	}
	
	/**
	 * Binds mLists to the banner with one NetworkImageHolderView per page. A single page never
	 * changes, so for one image the turning is stopped and the 4-second timer is started here.
	 */
	private void setpages() {
		convenientBanner.setPages(
				new CBViewHolderCreator<NetworkImageHolderView>() {
					@Override
					public NetworkImageHolderView createHolder() {
						return new NetworkImageHolderView();
					}
				}, mLists)
				.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
				.setOnItemClickListener(this);
		
		convenientBanner.setOnPageChangeListener(this);//ViewPager Page改变的监听
		
		if(mLists.size()==1){
			try {
				convenientBanner.stopTurning();
			} catch (Exception e) {
				
			}
			
			new Thread(new Runnable() {		
					@Override
					public void run() {
						try {
							// With one image the screen waits 4 s; otherwise 2 s, the same as the
							// 2000 ms turning interval set in onResume.
							if (mLists.size() <= 1) {
								Thread.sleep(4 * 1000);
							} else {
								Thread.sleep(2 * 1000);
							}
							if (!isopen) {
								openActivity(MainActivity.class);
							}
						} catch (InterruptedException e) {
							 e.printStackTrace();
						}
					}
				}).start();
			
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag lets a pending timer navigate again after the user comes back to this
		// screen.
		isopen=false;
		// 开始自动翻页
		try {
			convenientBanner.startTurning(2000);
		} catch (Exception e) {
		}
		
	}

	// 停止自动翻页
	@Override
	public void onPause() {
		super.onPause();
		isopen=true;
		// 停止翻页
		try {
			convenientBanner.stopTurning();
		} catch (Exception e) {
		}
		
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isopen=true;
		// 停止翻页
		try {
			convenientBanner.stopTurning();
		} catch (Exception e) {
		}
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.e("position :", position+"");
		// True only on the first selection of the last index, or for a one-image list. With 3
		// images, positions 0 and 1 do nothing and position 2 starts a 2-second timer.
		if((!ispageselected)&&(mLists.size() == 1 || position == mLists.size()-1)){
			ispageselected=true;
			try {
				convenientBanner.stopTurning();
			} catch (Exception e) {
				
			}		
			new Thread(new Runnable() {
					
					@Override
					public void run() {
					
								try {
									if (mLists.size() <= 1) {
										Thread.sleep(4 * 1000);
									} else {
										Thread.sleep(2 * 1000);
									}
									if (!isopen) {
										openActivity(MainActivity.class);
									}
								} catch (InterruptedException e) {
									 e.printStackTrace();
								}
					
					}
				}).start();
			
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onItemClick(int position) {

	}



	private void sendAsyn() {
		// Asks for page 1 with a page size of 10. msgString is set before each failure post
		// because handlerlist reads it when it shows the dialog.
		RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL2);
		params.addBodyParameter("pagesize", 10 + "");
		params.addBodyParameter("pageindex", 1 + "");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// 解析result
				Log.e("httpresult:", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean ispass=jsonObject.getBoolean("Result");
					if(ispass){
						JSONArray jsonArray =  jsonObject.getJSONObject("Data").getJSONArray("Items");
						// An empty Items array counts as a failure, so mLists is cleared only when
						// new paths have arrived, and earlier contents survive a failed request.
						if(jsonArray.length()!=0){
							mLists.clear();
							for(int i=0; i<jsonArray.length(); i++){
								mLists.add(jsonArray.getJSONObject(i).getString("im_path"));
							}
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROK1);
							return;
						}else{
							msgString="没有图片";
							handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
						}
						
					}else {
						msgString="获取失败，请稍后重试";
						handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msgString="获取失败，请稍后重试";
					handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				msgString="获取失败，请稍后重试";
				handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		
	}
	/**
	 * On failure it shows a dialog with index 1, where OK opens MainActivity and Cancel finishes.
	 * On SERVEROK1 it builds the banner, then stores mLists as JSON under "index_images" with a
	 * save time of 86400, which the offline path in onResload reads back.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerlist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonUtility.SERVEROKFailure:
				showAlertDialog(msgString + "                           ", 1);
				break;
			case CommonUtility.SERVEROK1:
				setpages();
				mCache.put("index_images", gson.toJson(mLists), 86400);
				break;
			}
		}
	};
	
	private String msgString = null;
	/**
	 * Reads Data as an array of ID/Value entries: ID "1" and "2" give the halves of the update and
	 * share URL, and "3" gives the server version.
	 */
	private void sendAsyn1() {
		RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURLUPDATA);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// 解析result
				Log.e("httpresult:", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean ispass=jsonObject.getBoolean("Result");
					if(ispass){
						JSONArray jsonArray =  jsonObject.getJSONArray("Data");
						for(int i=0; i<jsonArray.length(); i++){
							if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"), "1")){
								appUrlHead = jsonArray.getJSONObject(i).getString("Value");
							}else if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"), "2")){
								appUrlTail = jsonArray.getJSONObject(i).getString("Value");
							}else if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"), "3")){
								serverVersion = jsonArray.getJSONObject(i).getString("Value");
							}else if(TextUtils.equals(jsonArray.getJSONObject(i).getString("ID"), "4")){
								settingFour = jsonArray.getJSONObject(i).getString("Value");
							}
						}
						// Any mismatch counts as an update. Server "12" against local 12 gives
						// "12" equal to "12", so 1 is posted; a missing ID "3" entry leaves
						// serverVersion null, which never equals, so 0 is posted.
						if (!TextUtils.equals(serverVersion, getVersioncode(IndexActivity2.this)+"")) {// 当前有版本更新
							handlerupdata.sendEmptyMessage(0);
							return ;
						}
						handlerupdata.sendEmptyMessage(1);
						
					}else {
						// Result false, bad JSON and network errors all post 2, which shows a
						// toast and still loads the images.
						handlerupdata.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handlerupdata.sendEmptyMessage(2);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handlerupdata.sendEmptyMessage(2);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		
	}
	
	
	/**
	 * The dialog cannot be dismissed with the back key. OK closes it and opens MainActivity when
	 * index is 1 or finishes when index is 2, Cancel always finishes, and any exception from
	 * showing it is ignored.
	 */
	private void showAlertDialog(String message, final int index) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (index) {
				case 1:
					openActivity(MainActivity.class);
					break;
				case 2:
					finish();
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {

		}
	}
	
	
}
