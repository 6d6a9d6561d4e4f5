/*
 * Application subclass that records itself in a static field during onCreate and initialises the
 * xUtils library. It holds state shared by all screens: the list of open activities that exit()
 * finishes, a lazily built database configuration, and analysis data with a flag that says whether
 * it has been loaded.
 */
package com.quanora.povertyalleviation;

import android.app.Activity;
import android.app.Application;

import com.quanora.povertyalleviation.object.AnalysisData;

import org.xutils.DbManager;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	private static App instance;
	/**
	 * Each screen adds itself here in its onCreate; only exit() empties the list.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private DbManager.DaoConfig daoConfig;
	private boolean loadAnalysisData = false;// 统计数据是否已加载
	private AnalysisData mData;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		x.Ext.init(this);
	}

	public static App getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 退出程序：关闭所有已添加的Activity
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after finishing so the list drops its references to the closed activities.
		activityList.clear();
	}

	public DbManager.DaoConfig getDaoConfig() {
		if (daoConfig == null) {
			// Built on first use and then reused, so every x.getDb call here opens the same
			// favs.db at version 1.
			daoConfig = new DbManager.DaoConfig().setDbName("favs.db").setDbVersion(1);
		}
		return daoConfig;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public boolean isLoadAnalysisData() {
		return loadAnalysisData;
	}

	public void setLoadAnalysisData(boolean loadAnalysisData) {
		this.loadAnalysisData = loadAnalysisData;
	}

	public AnalysisData getmData() {
		return mData;
	}

	public void setmData(AnalysisData mData) {
		this.mData = mData;
	}
}
