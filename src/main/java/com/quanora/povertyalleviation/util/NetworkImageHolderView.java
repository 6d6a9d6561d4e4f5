/*
 * Banner page holder: createView makes one stretched FIT_XY ImageView, and UpdateUI loads the
 * given URL into it with Glide, showing dmbg_default if loading fails.
 */
package com.quanora.povertyalleviation.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.quanora.povertyalleviation.R;

//广告轮播图片，网络加载
public class NetworkImageHolderView implements Holder<String> {

	/**
	 * Set in createView, so UpdateUI must not run before createView.
	 */
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		Glide.with(context).load(data).error(R.drawable.dmbg_default).into(imageView);
	}
}
