/*
 * Menu screen that opens one of three query screens, depending on which of its three text views is
 * tapped, and closes on the header back button.
 */
package com.quanora.povertyalleviation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;

/**
 * 查询页面
 * 
 *
 */
public class QueryActivity extends BaseActivity {
	private TextView query1 = null;
	private TextView query2 = null;
	private TextView query3 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_query);
		init();
	}

	@Override
	protected void onInitData() {
		initHeaderOther();
	}

	@Override
	protected void onResload() {
		header_title.setText(getResources().getString(R.string.main2));
		// setMyViewClick registers listeners on these fields, so they must be looked up before it
		// runs.
		query1 = (TextView) findViewById(R.id.query1);
		query2 = (TextView) findViewById(R.id.query2);
		query3 = (TextView) findViewById(R.id.query3);
	}

	@Override
	protected void setMyViewClick() {
		query1.setOnClickListener(this);
		query2.setOnClickListener(this);
		query3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query1:
			openActivity(QueryActivity1.class);
			break;
		case R.id.query2:
			openActivity(QueryActivity2.class);
			break;
		case R.id.query3:
			openActivity(QueryActivity3.class);
			break;
		case R.id.header_back:
			finish();
			break;
		}
	}
}
