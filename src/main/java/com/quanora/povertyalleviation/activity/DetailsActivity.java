/*
 * Shows one article, passed in as intent extras, as rewritten HTML in a WebView, and lets the user
 * bookmark it in the xUtils FavsBean table keyed by the article id. onInitData reads the extras
 * and views, and onResload sets the star state, configures the WebView and loads the HTML. When
 * the page finishes, images are unblocked and injected JavaScript makes each image call the
 * imagelistner bridge. The bridge posts a message to the handler, which opens a zoomable PhotoView
 * overlay. Fullscreen video goes through myWebChromeClient, which tracks xCustomView. Back closes
 * the fullscreen video first, then the image overlay, and only then the activity.
 */
package com.quanora.povertyalleviation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.CommonUtility;
import com.quanora.povertyalleviation.object.FavsBean;
import com.quanora.povertyalleviation.view.PhotoView;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DetailsActivity extends BaseActivity {
	private String details=null;
	private String html = null;
	private String title=null;
	private String description = null;
	private String time;
	private String id;
	/**
	 * Mirrors whether a FavsBean row with this id exists. initStar sets it and the header_right
	 * click toggles it, and the star icon is always drawn from it.
	 */
	private boolean isFav = false;


    private FrameLayout video_fullView = null;// 全屏时视频加载view  
    /**
     * Non-null exactly while a fullscreen video view is attached to video_fullView. inCustomView
     * and both chrome callbacks test it.
     */
    private View xCustomView = null;  
    private WebChromeClient.CustomViewCallback xCustomViewCallback = null;  
    private WebView video_content;  
    private myWebChromeClient xwebchromeclient = null;
    int     fontSize = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_details);
		init();
	}
	/**
	 * Assigned only in initStar, so the favourite toggle in onClick depends on onResload having
	 * run first.
	 */
	private DbManager dbManager;

	private void initStar() {
		dbManager=x.getDb(App.getInstance().getDaoConfig());
		try {
			// findById returns null when no row has this id, which means not bookmarked.
			FavsBean favsBean=dbManager.findById(FavsBean.class, id);
			if(favsBean!=null){
				isFav=true;
			}else{
				isFav=false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(isFav){
			header_right.setBackgroundResource(R.drawable.star);
		}else{
			header_right.setBackgroundResource(R.drawable.unstar);
		}
		header_right.setVisibility(View.VISIBLE);
	}
	@Override
	public void onBackPressed() {
		// Back is handled in priority order: it leaves fullscreen video, else it dismisses the
		// image overlay, else it closes the screen.
		if (inCustomView()) {
			hideCustomView();
		} else if (mParent.getVisibility() == View.VISIBLE) {
			try {
				if (mPhotoView.getDrawable() != null) {
					// Animates the enlarged image back toward mInfo and hides the overlay only
					// after the animation ends. Any exception falls through to hiding it
					// immediately.
					mPhotoView.animaTo(mInfo, new Runnable() {
						@Override
						public void run() {
							mParent.setVisibility(View.GONE);
							Glide.with(DetailsActivity.this).load("")
									.into(mPhotoView);
						}
					});
				} else {
					mParent.setVisibility(View.GONE);
					Glide.with(this).load("").into(mPhotoView);
				}
			} catch (Exception e) {
				mParent.setVisibility(View.GONE);
				Glide.with(this).load("").into(mPhotoView);
			}
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onInitData() {
		initHeaderOther();
		initHeaderOpen();
		title = getIntent().getStringExtra("title");
		details = getIntent().getStringExtra("details");
		description = getIntent().getStringExtra("description");
		time = getIntent().getStringExtra("time");
		id  = getIntent().getStringExtra("id");
		// onResload and onDestroy use these views without null checks, so they must be assigned
		// before those run.
		video_content = (WebView) findViewById(R.id.content);
		video_fullView = (FrameLayout)findViewById(R.id.video_fullView);
	}
	@Override
	protected void onResload() {
		initStar();
		header_title.setText(title);
		WebSettings ws = video_content.getSettings();  
        ws.setBuiltInZoomControls(false);// 隐藏webview缩放按钮  
        ws.setUseWideViewPort(false);  
        ws.setLoadWithOverviewMode(true);// 自适应屏幕  
        ws.setSavePassword(true);  
        ws.setSaveFormData(true);// 保存表单数据  
        ws.setGeolocationEnabled(true);  
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        ws.setDefaultTextEncodingName("utf-8");
        // Network images stay blocked while the page loads. onPageFinished unblocks them.
        ws.setBlockNetworkImage(true);
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDisplayZoomControls(false);
        xwebchromeclient = new myWebChromeClient();  
        video_content.setWebChromeClient(xwebchromeclient);  
        video_content.setWebViewClient(new myWebViewClient());  
        // The name imagelistner must match window.imagelistner in the script injected by
        // addImageClickListner.
        video_content.addJavascriptInterface(new JavascriptInter(this), "imagelistner");  
        try {
            
        	if (!TextUtils.isEmpty(details)) {
				if (details.contains("style=")) {
					details = details.replace("style=", "");
				}
				if (details.contains("width=") && details.contains("height=")) {
					details = details.replace("width=", "");
					details = details.replace("height=","width=100%");
				}
				// A worked case: <img src="a.png"> becomes <img width=100% src="a.png">. After
				// that, the <img src= check below no longer matches the same tag.
				if (details.contains(" src=")) {
					details = details.replace(" src=", " width=100% src=");
				}
				if (details.contains("<img src=")) {
					details = details.replace("<img src=",	"<img width=100% src=");
				}
				if (details.contains("a href=")) {
					details = details.replace("ahref=", "");
				}
			}
        	// The title is HTML-escaped before it is embedded, while details is inserted as
        	// markup.
        	html = "<div style='text-align:center;font-size:20px;font-weight:bold'>"+(title != null ? TextUtils.htmlEncode(title) : null)+"</div><br/>"+  details;
            video_content.setBackgroundColor(Color.TRANSPARENT);  
            // Using SERVERURL as the base lets relative image and link paths inside details
            // resolve against the server.
            video_content.loadDataWithBaseURL(CommonUtility.SERVERURL, html, "text/html", "utf-8", null);    
        } catch (Exception e) {  
        }
	}
	@Override
	protected void setMyViewClick() {
		// Tapping the enlarged image fades the background out and shrinks the image back toward
		// mInfo before hiding the overlay.
		mPhotoView.enable();  
		mPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBg.startAnimation(out);
				mPhotoView.animaTo(mInfo, new Runnable() {

					@Override
					public void run() {
						
						mParent.setVisibility(View.GONE);
						Glide.with(DetailsActivity.this).load("").into(mPhotoView);
					}
				});
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			if(isFav){
				try {
					// If the delete throws, isFav stays true and the star remains filled.
					dbManager.deleteById(FavsBean.class, id);
					isFav=false;
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else{
				try {
					FavsBean bean=new FavsBean();
					bean.setId(id);
					bean.setContent(details);
					bean.setDescription(description);
					bean.setTitle(title);
					bean.setTime(time);
					// saveOrUpdate writes a row keyed by id, so bookmarking the same article twice
					// does not add a second row.
					dbManager.saveOrUpdate(bean);
					isFav=true;
					// The row is read back here only so it can be logged.
					FavsBean b=dbManager.findById(FavsBean.class, id);
					LogUtil.i(b+"");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// The icon is redrawn from isFav after either branch, so it reflects whatever the
			// database call managed to do.
			if(isFav){
				header_right.setBackgroundResource(R.drawable.star);
			}else{
				header_right.setBackgroundResource(R.drawable.unstar);
			}
			break;
		// A tap on the background dismisses an open overlay in the same way as back.
		case R.id.bg_pic:
			if (mParent.getVisibility() == View.VISIBLE) {
				mBg.startAnimation(out);
				try {
					if (mPhotoView.getDrawable() != null) {

						mPhotoView.animaTo(mInfo, new Runnable() {
							@Override
							public void run() {
								mParent.setVisibility(View.GONE);
								Glide.with(DetailsActivity.this)
										.load("").into(mPhotoView);
							}
						});
					} else {
						mParent.setVisibility(View.GONE);
						Glide.with(this).load("").into(mPhotoView);
					}
				} catch (Exception e) {
					mParent.setVisibility(View.GONE);
					Glide.with(this).load("").into(mPhotoView);
				}
			}
			break;
		default:
			break;
		}
	}
    public boolean inCustomView() {  
        return (xCustomView != null);  
    }
  
    public void hideCustomView() {  
        // The client's onHideCustomView returns early when no fullscreen view is attached, so
        // calling this is harmless in that case.
        xwebchromeclient.onHideCustomView();  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 恢复竖屏
    }

    @Override  
    public void onResume() {  
        super.onResume();  
		video_content.onResume();  
		video_content.resumeTimers();  
		// Forces portrait unless fullscreen video has switched the screen to landscape.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		}
    }  
  
    @Override  
    public void onPause() {  
        super.onPause();  
        video_content.onPause();  
		// pauseTimers pauses JavaScript timers for every WebView in the process, not only this
		// one. onResume reverses this with resumeTimers.
		video_content.pauseTimers();  
    }
  
    @Override  
    public void onDestroy() {  
		super.onDestroy();  
		// Teardown order: clear the fullscreen container, load a blank page, stop loading, detach
		// both clients, then destroy. The field is nulled so it cannot be used again.
		video_fullView.removeAllViews();  
		video_content.loadUrl("about:blank");  
		video_content.stopLoading();  
		video_content.setWebChromeClient(null);  
		video_content.setWebViewClient(null);  
		video_content.destroy();  
		video_content = null;  
    }
  
    public class myWebChromeClient extends WebChromeClient {  
    	private View xprogressvideo ;
        // 播放网络视频时全屏会被调用的方法  
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {   
            // Landscape is set and the header hidden even when a view is already fullscreen. In
            // that case the new view is refused through its callback and not attached.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
            header_view.setVisibility(View.GONE); // 隐藏标题栏 
            if (xCustomView != null) {// 已处于全屏播放状态  
                callback.onCustomViewHidden();  
                return;  
            }  
            video_fullView.addView(view);  
            xCustomView = view;  
            xCustomViewCallback = callback;  
            xCustomView.setVisibility(View.VISIBLE);  
            video_fullView.setVisibility(View.VISIBLE); 
        }  
  
        @Override  
        // 视频播放退出全屏会被调用的
        public void onHideCustomView() {  
            if (xCustomView == null)// 不是全屏播放状态  
                return;  
            // Undoes onShowCustomView in reverse: restore portrait, detach and forget the view,
            // hide the container, and tell the WebView fullscreen ended.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏 
            xCustomView.setVisibility(View.GONE);  
            video_fullView.removeView(xCustomView);  
            xCustomView = null;  
            video_fullView.setVisibility(View.GONE);  
            xCustomViewCallback.onCustomViewHidden();  
            header_view.setVisibility(View.VISIBLE); //  显示标题栏
        }
        // 视频加载时进程loading  
        public View getVideoLoadingProgressView() {  
            // The progress view is inflated on first request and reused afterwards.
            if (xprogressvideo == null) {  
            	xprogressvideo = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.video_loading_progress, null);  
            }  
            return xprogressvideo;  
        }
    }  

    
    public class myWebViewClient extends WebViewClient {  
        @Override  
        // 拦截网页里的链接跳转，重新加载当前内容  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            view.setBackgroundColor(Color.TRANSPARENT); 
            view.loadDataWithBaseURL(CommonUtility.SERVERURL, html, "text/html", "utf-8", null);  
            return true;  
        }  
  
        @Override  
        // 页面加载完
        public void onPageFinished(WebView view, String url) {  
            view.getSettings().setJavaScriptEnabled(true);  
            // Lifts the image block set in onResload once the page has loaded.
            view.getSettings().setBlockNetworkImage(false);
            view.setVisibility(View.VISIBLE);  
            super.onPageFinished(view, url);  
            // Injected only after the page finishes, so the img elements exist. Each reload from
            // shouldOverrideUrlLoading finishes again and re-attaches the handlers.
            addImageClickListner();  
        }  
  
        @Override  
        // 页面开始加载  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
            view.getSettings().setJavaScriptEnabled(true);  
            super.onPageStarted(view, url, favicon);  
        }  
  
        @Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            super.onReceivedError(view, errorCode, description, failingUrl);  
        }  
    }  
    public class JavascriptInter {  
        private Context context;  
  
        public JavascriptInter(Context context) {  
            this.context = context;  
        }
        @JavascriptInterface  
        public void openImage(String img) {  
            Message message = new Message();  
            message.what = 200;  
            message.obj = img;  
            handlerlist.sendMessage(message);  
        }  
    }  
    
    private void addImageClickListner() {  
        // 这里在图片上添加onclick方法  
        video_content.loadUrl("javascript:(function(){"  
                + "var objs = document.getElementsByTagName(\"img\"); "  
                + " for(var i=0;i<objs.length;i++) " + " {"  
                + "    objs[i].onclick=function() " + "     { " 
                + "          window.imagelistner.openImage(this.src); " 
                + "      }" + "  }" + "})()");  
    } 
    
    @SuppressLint("HandlerLeak")
	Handler handlerlist = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				try {
					delete.setVisibility(View.GONE);
					ok.setVisibility(View.GONE);
					// mInfo is reset from a new PhotoView's getInfo() on each open. animaFrom
					// animates from it, and the close paths animate back to it.
					mInfo = new PhotoView(DetailsActivity.this).getInfo();
					// An empty src skips the image load, but the overlay is still shown.
					if (!TextUtils.isEmpty((String) msg.obj)) {
						Glide.with(DetailsActivity.this)
								.load((String) msg.obj).into(mPhotoView);
					}
					mBg.startAnimation(in);
					mParent.setVisibility(View.VISIBLE);
					mPhotoView.animaFrom(mInfo);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		};
	};
}
