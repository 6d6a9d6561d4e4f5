/*
 * Base class for the screens, giving them a fixed setup order and shared helpers. After
 * setContentView, a subclass calls init, which runs onInitData to find views and create
 * containers, then onResload to fill them, then setMyViewClick to attach listeners. The activity
 * itself is the click listener for the header, footer and photo background, so a subclass's
 * onClick dispatches by view id. It also offers toasts, a single reused progress dialog, activity
 * launching, double-press exit, a share chooser and the version code.
 */
package com.quanora.povertyalleviation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanora.povertyalleviation.view.Info;
import com.quanora.povertyalleviation.view.PhotoView;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected View header_view;
	protected ImageView header_back;
	protected TextView header_title;
	protected ImageView header_right;
	protected TextView footer1, footer2, footer3, footer4;
	// 图片放大层
	protected View mParent;
	protected View mBg;
	protected PhotoView mPhotoView;
	protected Info mInfo;
	protected Animation in, out;
	protected View ok, delete;

	private ProgressDialog dialog = null;
	private long exitTime = 0;

	/**
	 * The order matters: onResload uses the views and lists that onInitData set up, and listeners
	 * are attached only after the content is in place.
	 */
	protected void init() {
		onInitData();
		onResload();
		setMyViewClick();
	}

	protected abstract void onInitData();

	protected abstract void onResload();

	protected abstract void setMyViewClick();

	/**
	 * The layout must contain every header id; otherwise findViewById returns null and
	 * setOnClickListener throws.
	 */
	protected void initHeaderOther() {
		header_view = findViewById(R.id.header_view);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_title = (TextView) findViewById(R.id.header_title);
		header_right = (ImageView) findViewById(R.id.header_right);
		header_back.setOnClickListener(this);
		header_right.setOnClickListener(this);
	}

	protected void initFooterOther() {
		footer1 = (TextView) findViewById(R.id.footer1);
		footer2 = (TextView) findViewById(R.id.footer2);
		footer3 = (TextView) findViewById(R.id.footer3);
		footer4 = (TextView) findViewById(R.id.footer4);
		footer1.setOnClickListener(this);
		footer2.setOnClickListener(this);
		footer3.setOnClickListener(this);
		footer4.setOnClickListener(this);
	}

	/**
	 * Sets up the enlarged-picture layer: fade-in and fade-out animations of 300 ms each, with
	 * only the background made clickable.
	 */
	protected void initHeaderOpen() {
		mParent = findViewById(R.id.parent_pic);
		mBg = findViewById(R.id.bg_pic);
		mPhotoView = (PhotoView) findViewById(R.id.img_pic);
		ok = findViewById(R.id.ok_pic);
		delete = findViewById(R.id.delete_pic);
		in = new AlphaAnimation(0, 1);
		in.setDuration(300);
		out = new AlphaAnimation(1, 0);
		out.setDuration(300);
		mBg.setOnClickListener(this);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastNet() {
		showToast("网络连接不可用，请检查网络");
	}

	/**
	 * One dialog per activity is created on the first call and reused afterwards; each call only
	 * replaces its message.
	 */
	public void showdialogtext(String text) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setMessage(text);
		dialog.show();
	}

	/**
	 * Dismissing keeps the dialog object, so the next showdialogtext reuses it.
	 */
	public void closedialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isshowdialog() {
		return dialog != null && dialog.isShowing();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	// 两秒内按两次返回键退出程序
	public void twoToDefinish() {
		// exitTime starts at 0, so the first press always shows the hint. A press at time t stores
		// t, a second press before t+2000 finishes every activity through App.exit, and a press at
		// t+2500 shows the hint again and restarts the window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			showToast("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			App.getInstance().exit();
		}
	}

	public void showShare(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	/**
	 * Returns 0 if the package manager cannot find this app's own package.
	 */
	public int getVersioncode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
