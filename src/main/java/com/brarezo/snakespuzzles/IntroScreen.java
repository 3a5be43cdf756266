/*
 * Shows the animated title screen and reports taps on its start button. The constructor loads the
 * title and start images, and initScale fits them to the parent's size and restarts the animation
 * clock. doDraw picks a phase from the time elapsed: first the title fades in, then the start
 * button slides up while fading in, and after that the button pulses for as long as the screen is
 * shown. onTouchEvent passes a start-button tap to the listener only once the first two phases are
 * over.
 */
package com.brarezo.snakespuzzles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

public class IntroScreen implements Screen {

	public interface ButtonClickedListener {

		public void onButtonClicked();

	}

	private final ScreenSwitcher mParent;

	private long m_initAnimTime = 0;

	private final Bitmap mTitle;
	private Rect mTitleDest;

	private final Bitmap mStart;
	private Point mStartCoords;

	private float m_scale;

	private Paint mTransPaint;

	private static final long INTRO_ANIM_DURATION = 800;

	private ButtonClickedListener mListener;

	public IntroScreen(ScreenSwitcher parent) throws Exception {

		mParent = parent;
		mTransPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		Resources res = mParent.getResources();

		mTitle = BitmapFactory.decodeResource(res, R.drawable.intro_title);
		mStart = BitmapFactory.decodeResource(res, R.drawable.start);

	}

	@Override
	public void initScale() {

		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();

		// The title is stretched over the whole canvas through mTitleDest. The start button is
		// placed in centred, scaled units, with its centre three quarters of the way down the
		// title.
		m_scale = Math.min((float) cvWidth / mTitle.getWidth(),
				(float) cvHeight / mTitle.getHeight());
		int deltaX = Math.round((cvWidth / m_scale - mTitle.getWidth()) / 2);
		int deltaY = Math.round((cvHeight / m_scale - mTitle.getHeight()) / 2);
		mTitleDest = new Rect(0, 0, cvWidth, cvHeight);
		mStartCoords = new Point(
				(mTitle.getWidth() - mStart.getWidth()) / 2 + deltaX,
				mTitle.getHeight() * 3 / 4 - mStart.getHeight() / 2 + deltaY);

		// Because the clock restarts here, each call to initScale replays the intro from the
		// start.
		m_initAnimTime = AnimationUtils.currentAnimationTimeMillis();

	}

	@Override
	public void doDraw(Canvas canvas) {

		int sc = canvas.save();
		long animTime = AnimationUtils.currentAnimationTimeMillis()
				- m_initAnimTime;
		if (animTime < INTRO_ANIM_DURATION) {
			// Alpha grows linearly with time, so 400 ms in gives 400 / 800 * 255 = 127.
			mTransPaint.setAlpha((int) ((float) animTime / INTRO_ANIM_DURATION * 255));
			canvas.drawBitmap(mTitle, null, mTitleDest, mTransPaint);
		} else if (animTime < INTRO_ANIM_DURATION * 2) {
			canvas.drawBitmap(mTitle, null, mTitleDest, mParent.mPaint);
			canvas.scale(m_scale, m_scale);
			animTime -= INTRO_ANIM_DURATION;
			mTransPaint.setAlpha((int) (animTime / (float) INTRO_ANIM_DURATION * 255));
			// The offset shrinks from the gap between the button's resting top and the screen's
			// bottom edge down to zero. This makes the button rise from the bottom of the screen
			// into place.
			int y = (int) ((1.0f - animTime / (float) INTRO_ANIM_DURATION)
							* (mParent.getActualHeight() / m_scale - mStartCoords.y));
			canvas.drawBitmap(mStart, mStartCoords.x, mStartCoords.y + y,
					mTransPaint);
		} else {
			canvas.drawBitmap(mTitle, null, mTitleDest, mParent.mPaint);
			canvas.scale(m_scale, m_scale);
			// After the intro, time repeats with a 1600 ms period: alpha rises in the first half
			// and falls in the second. At 2000 ms, (2000 - 800) % 1600 = 1200, which becomes 400
			// and gives alpha (1 - 0.5) * 255 = 127.
			animTime = (animTime - INTRO_ANIM_DURATION)
					% (INTRO_ANIM_DURATION * 2);
			if (animTime > INTRO_ANIM_DURATION) {
				animTime -= INTRO_ANIM_DURATION;
				mTransPaint
						.setAlpha((int) ((1.0f - animTime
										/ (float) INTRO_ANIM_DURATION) * 255));
			} else {
				mTransPaint.setAlpha((int) (animTime / (float) INTRO_ANIM_DURATION * 255));
			}
			canvas.drawBitmap(mStart, mStartCoords.x, mStartCoords.y,
					mTransPaint);
		}
		canvas.restoreToCount(sc);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = false;

		int eventaction = event.getAction();
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			// Taps are ignored until the slide-in has ended, 1600 ms after initScale.
			if (AnimationUtils.currentAnimationTimeMillis() - m_initAnimTime > INTRO_ANIM_DURATION * 2
					&& x > mStartCoords.x && y > mStartCoords.y
					&& x < mStartCoords.x + mStart.getWidth()
					&& y < mStartCoords.y + mStart.getHeight()) {

				handled = true;

				if (mListener != null) {
					mListener.onButtonClicked();
				}
			}
			break;
		}

		return handled;
	}

	public void setListener(ButtonClickedListener listener) {

		mListener = listener;
	}

	@Override
	public void release() {

		// Frees both images loaded by the constructor; initScale does not load them again.
		mTitle.recycle();
		mStart.recycle();

	}

}
