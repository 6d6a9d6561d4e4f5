package com.quanora.povertyalleviation.view;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Where a PhotoView sat on screen (window coordinates) and how it scaled its image.
 */
public class Info {
	public final RectF rect;
	public final ImageView.ScaleType scaleType;

	public Info(RectF rect, ImageView.ScaleType scaleType) {
		this.rect = rect;
		this.scaleType = scaleType;
	}
}
