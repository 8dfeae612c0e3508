package com.zaltaro.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The pay screens' tab strip. It tells its listener when a scroll reaches the left edge (onTop)
 * or the right edge (onBottom), so the screen can swap its arrow hints.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnBorderListener(OnBorderListener l) {
		onBorderListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		if (l <= 0) {
			onBorderListener.onTop();
		} else if (l + getWidth() >= getChildAt(0).getWidth()) {
			onBorderListener.onBottom();
		}
	}
}
