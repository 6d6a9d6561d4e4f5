/*
 * Fragment base class that mirrors BaseActivity's lifecycle. onCreate makes an ACache and a Gson
 * for subclasses. onActivityCreated runs onInitData, onResload and setMyViewClick in that order.
 * onStart tells a host that implements BackHandledInterface which fragment is showing. The toast,
 * dialog and launch helpers forward to the host BaseActivity.
 */
package com.quanora.povertyalleviation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected ACache mAcache;
	protected Gson mGson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAcache = ACache.get(getActivity());
		mGson = new Gson();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These hooks run here, after onCreateView, because subclasses look up their views through
		// getActivity().findViewById, which needs the inflated layout to be in place.
		onInitData();
		onResload();
		setMyViewClick();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 告诉Activity当前显示的是哪个Fragment
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

	protected abstract void onInitData();

	protected abstract void onResload();

	protected abstract void setMyViewClick();

	// 返回true表示Fragment自己处理了返回键
	public boolean onBackPressed() {
		// Subclasses override this and return true to consume the back key themselves.
		return false;
	}

	public void showToast(String text) {
		if (getActivity() instanceof BaseActivity) // null once the screen is left
			((BaseActivity) getActivity()).showToast(text);
	}

	public void showToastNet() {
		if (getActivity() instanceof BaseActivity) // null once the screen is left
			((BaseActivity) getActivity()).showToastNet();
	}

	/**
	 * Casts without a check, so it needs an attached BaseActivity host; the other guarded helpers
	 * just do nothing without one.
	 */
	public void showdialogtext(String text) {
		((BaseActivity) getActivity()).showdialogtext(text);
	}

	public boolean isshowdialog() {
		// Returns false when there is no BaseActivity host, so callers can test it safely before
		// closedialog.
		return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isshowdialog();
	}

	public void closedialog() {
		if (getActivity() instanceof BaseActivity) // null once the screen is left
			((BaseActivity) getActivity()).closedialog();
	}

	/**
	 * Like showdialogtext, this needs an attached BaseActivity host.
	 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		((BaseActivity) getActivity()).openActivity(cls, bundle);
	}

	public String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty version name if the package is not found, as getVersioncode returns
			// 0.
			return "";
		}
	}

	public int getVersioncode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
