/*
 * Hosts the app's main screens as fragments swapped into content_frame by four footer buttons, and
 * offers the back key to the current fragment first. Footer 1 builds a new MainFragment each time,
 * footers 3 and 4 reuse fragments created on first use, and footer 2 shares the URL built from the
 * two static halves that IndexActivity2 fetched.
 */
package com.quanora.povertyalleviation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BackHandledInterface;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.BaseFragment;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.fragment.FavFragment;
import com.quanora.povertyalleviation.fragment.MainFragment;
import com.quanora.povertyalleviation.fragment.SettingFragment;

public class MainActivity extends BaseActivity implements BackHandledInterface {
	private Fragment frgContent = null;
	
	private BaseFragment mBackHandedFragment;//获取当前Fragment
	
	private Fragment setFragment = null;
	private Fragment favFragment = null;
	
	
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		// Stores the fragment that onBackPressed asks first.
		this.mBackHandedFragment = selectedFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		init();
	}
	@Override
	public void onBackPressed() {// 获取当前的Fragment，自己处理该事件。如果该Fragment为空，或者处理完事件onBackPressed()返回false，则默认退出。
		if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){
			// switchConent uses replace without addToBackStack, so its switches leave this count
			// unchanged.
			if(getSupportFragmentManager().getBackStackEntryCount() == 0){
				twoToDefinish();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}
	@Override
	protected void onInitData() {
		initHeaderOther();
		initFooterOther();
	}
	@Override
	protected void onResload() {
		// The home screen has no back button, and MainFragment is shown as soon as the screen
		// loads.
		header_back.setVisibility(View.INVISIBLE);
		header_title.setText(getString(R.string.home_name));
		frgContent = new MainFragment();// 主页
		switchConent(frgContent, getString(R.string.home_name));
	}
	@Override
	protected void setMyViewClick() {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.footer1:
			frgContent = new MainFragment();
			switchConent(frgContent, getString(R.string.home_name));
			break;
		case R.id.footer2:// 分享
			// Both halves are static fields set only in IndexActivity2.sendAsyn1, so they stay
			// empty if that request failed or never ran.
			if(!TextUtils.isEmpty(IndexActivity2.appUrlHead)&&!TextUtils.isEmpty(IndexActivity2.appUrlTail)){
				showShare(IndexActivity2.appUrlHead+IndexActivity2.appUrlTail);
			}else{
				showToast("分享失败，请稍后重试");
			}
			break;
		case R.id.footer3:
			// Created once and replaced back in as the same instance on later taps.
			if (favFragment == null)
			favFragment = new FavFragment();
			switchConent(favFragment, getString(R.string.home_name));
			break;
		case R.id.footer4:
			if(setFragment==null)
			setFragment = new SettingFragment();
			switchConent(setFragment, getString(R.string.home_name));
			break;
		}
		
	}
	/**
	 * A null fragment is ignored. If the transaction throws, the exception is swallowed and the
	 * title is left unchanged, because setText comes after commit.
	 */
	public void switchConent(Fragment fragment, String titleString) {
		if (fragment != null) {
			// Change the Fragment
			try {
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,fragment).commit();
				header_title.setText(titleString);
			} catch (Exception e) {

			}
		}
	}
}
