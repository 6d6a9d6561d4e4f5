/*
 * ImageView that animates between a rectangle recorded by getInfo, usually from another view, and
 * its own laid-out bounds, using translation and scale. Nothing animates until enable() is called.
 * animaFrom grows from the rectangle to full size, and animaTo shrinks back to it and then runs a
 * callback. Each animation cancels the one before and clears transforms first, so calls may
 * overlap.
 */
package com.quanora.povertyalleviation.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms from a given on-screen rect to its full size and back.
 */
public class PhotoView extends ImageView {
	private static final int DURATION = 300;
	/**
	 * While false, animaTo still runs its end callback at once, so the caller's closing steps
	 * happen anyway.
	 */
	private boolean animaEnabled = false;
	private ValueAnimator animator;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enable() {
		animaEnabled = true;
	}

	public Info getInfo() {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		return new Info(new RectF(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight()), getScaleType());
	}

	public void animaFrom(final Info info) {
		if (!animaEnabled || info == null) {
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			// Not laid out yet (the overlay was just shown): start once it is.
			post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the posted run may still find a zero size, and then
					// nothing is animated.
					if (getWidth() > 0 && getHeight() > 0) {
						animate(info, true, null);
					}
				}
			});
			return;
		}
		animate(info, true, null);
	}

	public void animaTo(Info info, Runnable end) {
		if (!animaEnabled || info == null || getWidth() == 0 || getHeight() == 0) {
			if (end != null) {
				end.run();
			}
			return;
		}
		animate(info, false, end);
	}

	// t = 0 is the info rect, t = 1 the view's own size; scaled from the top-left corner.
	private void animate(Info info, boolean from, final Runnable end) {
		if (animator != null) {
			animator.cancel();
		}
		reset();
		int[] loc = new int[2];
		getLocationInWindow(loc);
		RectF r = info.rect;
		final boolean empty = r == null || r.isEmpty();// an unplaced view: zoom from the centre
		// Offsets from this view's window position to the rectangle. For example, a rectangle at
		// left 100 over a view at 0 starts 100 px to the right, and a 250-wide rectangle over a
		// 1000-wide view starts at scale 0.25.
		final float tx = empty ? getWidth() / 2f : r.left - loc[0];
		final float ty = empty ? getHeight() / 2f : r.top - loc[1];
		final float sx = empty ? 0 : r.width() / getWidth();
		final float sy = empty ? 0 : r.height() / getHeight();
		// A top-left pivot keeps the scaled image's corner on the translated rectangle corner.
		setPivotX(0);
		setPivotY(0);
		animator = from ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				setTranslationX(tx * (1 - t));
				setTranslationY(ty * (1 - t));
				// t = 0 gives scale sx and t = 1 gives scale 1, so the animated value decides the
				// direction.
				setScaleX(sx + (1 - sx) * t);
				setScaleY(sy + (1 - sy) * t);
			}
		});
		// ValueAnimator calls onAnimationEnd after a cancel as well, so a new animate call that
		// cancels this one still runs end and reset.
		if (end != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					end.run();
					reset();
				}
			});
		}
		animator.start();
	}

	private void reset() {
		setTranslationX(0);
		setTranslationY(0);
		setScaleX(1);
		setScaleY(1);
	}
}
