package com.brarezo.snakespuzzles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The view that shows one Screen at a time: it scales the screens once its size is known, draws
 * the current one, hands it the touches and slides from one screen to the next.
 */
public class ScreenSwitcher extends View {

	private static final long SWITCH_DURATION = 500;

	/** The paint the screens draw with. */
	final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** 0 intro, 1 difficulty, 2 menu, 3 puzzle; set by the activity. */
	Screen[] mScreens;

	private int mCurrent;
	private int mPrevious;
	/** 1 slides the new screen in from the right (forward), 0 from the left (back). */
	private int mPushPop;
	private long mSwitchTime = -SWITCH_DURATION;

	public ScreenSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getActualWidth() {
		return getWidth();
	}

	public int getActualHeight() {
		return getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			for (Screen screen : mScreens) {
				screen.initScale();
			}
		}
	}

	public Screen getCurrentScreen() {
		return mScreens[mCurrent];
	}

	public void switchScreen(int index, int pushPop) {
		mPrevious = mCurrent;
		mCurrent = index;
		mPushPop = pushPop;
		mSwitchTime = AnimationUtils.currentAnimationTimeMillis();
		invalidate();
	}

	public boolean isAnimating() {
		return AnimationUtils.currentAnimationTimeMillis() - mSwitchTime < SWITCH_DURATION;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final long elapsed = AnimationUtils.currentAnimationTimeMillis() - mSwitchTime;
		if (elapsed < SWITCH_DURATION) {
			final int width = mPushPop == 1 ? getWidth() : -getWidth();
			final float offset = width * (1f - (float) elapsed / SWITCH_DURATION);
			drawScreen(canvas, mPrevious, offset - width);
			drawScreen(canvas, mCurrent, offset);
		} else {
			mScreens[mCurrent].doDraw(canvas);
		}
		// The intro, the star cursor and the pieces are animated, so drawing never stops.
		invalidate();
	}

	private void drawScreen(Canvas canvas, int index, float dx) {
		final int sc = canvas.save();
		canvas.translate(dx, 0);
		mScreens[index].doDraw(canvas);
		canvas.restoreToCount(sc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !isAnimating() && mScreens[mCurrent].onTouchEvent(event);
	}

	public void release() {
		for (Screen screen : mScreens) {
			screen.release();
		}
	}

}
