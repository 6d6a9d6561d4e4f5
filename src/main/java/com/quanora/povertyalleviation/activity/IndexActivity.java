/*
 * Shows server-provided images as swipeable pages with a row of dot indicators, and checks the
 * server for a newer app version. Both network requests run in onResload, and their callbacks post
 * messages to two Handlers built with the activity, which then show dialogs and toasts and build
 * views. The shared lists are filled in order: pics by the image callback, then views and dots by
 * handlerlist. pics, views and dots stay index-aligned, and currentIndex ties the dots to the
 * pager. Swiping left on the last page opens MainActivity and closes this screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.bumptech.glide.Glide;
import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.util.NetUtil;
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

/**
 * The activity is its own page-change and touch listener for the pager, and the click listener for
 * each dot.
 */
public class IndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnTouchListener {
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private List<View> views;
    private List<String> pics;
    private List<ImageView> dots;
    /**
     * Index of the selected page. Its dot is marked by being disabled, and every other dot stays
     * enabled.
     */
    private int currentIndex;
    /**
     * Holds only the most recently created dot, because initBottomDots reuses this field for each
     * loop pass.
     */
    private ImageView dot;
    private UpdateManager mUpdateManager;
    /**
     * X coordinate of the last touch-down, used to measure how far a leftward swipe has travelled.
     */
    private int lastX = 0;
    /**
     * Written by the version-check callback before it posts message 0, and read when handlerupdata
     * handles that message.
     */
    private String installUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_index);
        init();
    }

    @Override
    protected void onInitData() {
        // The lists must exist before the requests start, since the callbacks append to pics and
        // the handler appends to views and dots.
        views = new ArrayList<View>();
        pics = new ArrayList<String>();
        dots = new ArrayList<ImageView>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void onResload() {
        // Both requests are skipped without a network. Dialog mode 2 then closes the activity from
        // either button.
        if (NetUtil.isNetworkAvailable(IndexActivity.this)) {
            sendAsyn();
            sendAsyn1();
        } else {
            showAlertDialog("没有网络连接，请检查网络                            ", 2);
        }
    }

    @Override
    protected void setMyViewClick() {
        // onTouch returns false, so the pager still scrolls normally while swipes are being
        // watched.
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerupdata = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    showToast("下载失败，请稍后重试");
                    break;
                case 0:
                    mUpdateManager = new UpdateManager(IndexActivity.this, installUrl,
                            handlerupdata);
                    mUpdateManager.checkUpdateInfo();
                    break;
                case 1:
                    break;
                case 2:
                    showToast("更新失败，请稍后重试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化底部圆点
     */
    private void initBottomDots() {
        // One LayoutParams instance is shared by every dot.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(12, 12, 12, 12);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        // One dot is made per image path. Its tag holds its index, so onClick can map a tapped dot
        // back to its page.
        for (int i = 0; i < pics.size(); i++) {
            dot = new ImageView(IndexActivity.this);
            dot.setBackgroundResource(R.drawable.dot);
            dot.setLayoutParams(layoutParams);
            dot.setPadding(8, 8, 8, 8);
            dot.setClickable(true);
            dot.setEnabled(true);
            dot.setOnClickListener(this);
            dot.setTag(i);
            ll.addView(dot);
            dots.add(dot);
        }
        // Reached only after a non-empty image list has been received, so dot 0 exists. It is
        // marked selected to match the pager's first page.
        currentIndex = 0;
        dots.get(currentIndex).setEnabled(false);
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v) {
        // The tag is the Integer index stored in initBottomDots.
        int position = (Integer) v.getTag();
        // Moving the pager can also fire onPageSelected. Whichever setCurDot call comes second
        // returns early at the equality guard.
        setCurView(position);
        setCurDot(position);
    }

    /**
     * 页面变化监听事件
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int index, float offset, int dis) {
    }

    /**
     * Keeps the dots in step when the user swipes instead of tapping a dot.
     */
    @Override
    public void onPageSelected(int index) {
        setCurDot(index);
    }

    /**
     * Out-of-range and already-selected positions are ignored. Example: going from 0 to 2 disables
     * dot 2, re-enables dot 0 and sets currentIndex to 2.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > pics.size() - 1 || currentIndex == positon) {
            return;
        }
        dots.get(positon).setEnabled(false);
        dots.get(currentIndex).setEnabled(true);
        currentIndex = positon;
    }

    /**
     * Range is checked against pics, whose size matches views and dots.
     */
    private void setCurView(int position) {
        if (position < 0 || position >= pics.size()) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Triggers when the finger is more than 100 px left of the touch-down point while
                // the last page is shown. Example: down at x=500 and move to 380 gives 120, which
                // triggers. isFinishing stops later MOVE events from opening MainActivity again.
                if (lastX - event.getX() > 100 && currentIndex == views.size() - 1 && !isFinishing()) {
                    // 向左滑翻页
                    openActivity(MainActivity.class);
                    finish();
                }
                break;
            default:
                break;
        }
        // Returning false passes every event on to the pager.
        return false;
    }

    /**
     * Failure text set by the image callback just before it posts SERVEROKFailure, then read by
     * handlerlist.
     */
    private String msgString = null;
    @SuppressLint("HandlerLeak")
    Handler handlerlist = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonUtility.SERVEROKFailure:
                    showAlertDialog(msgString + "                           ", 1);
                    break;
                case CommonUtility.SERVEROK1:
                    /**
                     * 处理网络请求返回的数据
                     */
                    LayoutParams mParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    // Glide loads each path sized to the screen and falls back to dmbg_default on
                    // error. Pages are added in pics order, so page i matches dot i.
                    for (int i = 0; i < pics.size(); i++) {
                        ImageView iv = new ImageView(IndexActivity.this);
                        iv.setLayoutParams(mParams);
                        Glide.with(IndexActivity.this)
                                .load(pics.get(i))
                                .fitCenter()
                                .error(R.drawable.dmbg_default)
                                .override(App.getInstance().getScreenWidth(),
                                        App.getInstance().getScreenHeight())
                                .into(iv);
                        views.add(iv);
                    }
                    // The adapter is set only after all pages have been built.
                    viewPagerAdapter = new ViewPagerAdapter(views);
                    viewPager.setAdapter(viewPagerAdapter);
                    // Dots are built after the adapter, and their count comes from pics.
                    initBottomDots();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendAsyn() {
        // Sends pagesize 10 and pageindex 1 as body parameters on a GET.
        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURL2);
        params.addBodyParameter("pagesize", "10");
        params.addBodyParameter("pageindex", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                JSONObject jsonObject = null;
                try {
                    // Expects an object with boolean Result, then Data.Items, where each item has
                    // im_path. A missing key throws JSONException and takes the same failure path.
                    jsonObject = new JSONObject(result);
                    boolean rs = jsonObject.getBoolean("Result");
                    if (rs) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
                        JSONArray jsonArray = jsonObject1.getJSONArray("Items");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                pics.add(jsonObject2.getString("im_path"));
                            }
                            // UI work is handed to handlerlist instead of being done in this
                            // callback.
                            handlerlist.sendEmptyMessage(CommonUtility.SERVEROK1);
                        } else {
                            msgString = "没有图片";
                            handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                        }
                    } else {
                        msgString = "获取失败，请稍后重试";
                        handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    msgString = "获取失败，请稍后重试";
                    handlerlist.sendEmptyMessage(CommonUtility.SERVEROKFailure);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                msgString = "获取失败，请稍后重试";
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
     * 判断是否需要升级
     */
    public void sendAsyn1() {
        RequestParams params = new RequestParams(CommonUtility.SERVERURL + CommonUtility.SERVERURLUPDATA);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("httpresult:", result);
                JSONObject versionJsonObj = null;
                try {
                    versionJsonObj = new JSONObject(result);
                    String serverVersion = versionJsonObj.getString("version");
                    // installUrl is stored before message 0 is posted, so the handler sees it. A
                    // missing install_url fails the whole parse.
                    installUrl = versionJsonObj.getString("install_url");
                    // The check is a string comparison against the local version code, so any
                    // difference, higher or lower, means an update. Example: server "5" and local
                    // 4 give "4" ≠ "5", so message 0 is sent.
                    if (!TextUtils.equals(serverVersion, "" + getVersioncode(IndexActivity.this))) {
                        handlerupdata.sendEmptyMessage(0);
                    } else {
                        handlerupdata.sendEmptyMessage(1);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Bad JSON and network errors both end in message 2 and its toast.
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
     * 展示提示框
     *
     * @param message
     */
    private void showAlertDialog(String message, final int index) {
        // The dialog can't be dismissed by back or outside taps, so the user must choose a button.
        CustomDialog.Builder builder = new CustomDialog.Builder(IndexActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Mode 1 opens MainActivity without finishing this activity, and mode 2 finishes
                // it.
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
        // Cancel closes the activity in every mode.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Any exception from creating or showing the dialog is swallowed, so the dialog just
        // doesn't appear.
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
