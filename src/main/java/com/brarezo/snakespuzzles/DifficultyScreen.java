/*
 * Draws the difficulty menu once into an offscreen image and reports taps on it. initScale must
 * run before doDraw or onTouchEvent. It draws the stretched title art, a more-games button, a logo
 * and three difficulty buttons into an RGB_565 bitmap, and records button positions in unscaled
 * image units. doDraw only copies that bitmap to the screen, and onTouchEvent maps touches back
 * into the same units to tell the listener which button was hit. The ScreenSwitcher parent
 * supplies the size, the resources and the shared Paint.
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

public class DifficultyScreen implements Screen {

	public interface DifficultyListener {

		void onDifficultyChanged(int difficultyLevel);

	}

	private Bitmap mStaticBackground;
	private Canvas mStaticBackgroundCanvas;

	private Bitmap mMore;
	private Point mMoreCoords;

	private Bitmap[] mDifficulty;
	private Point[] mDifficultyCoords;

	private final ScreenSwitcher mParent;
	private final Paint mPaint;

	private float m_scale;

	private DifficultyListener mListener;

	public DifficultyScreen(ScreenSwitcher parent) {

		mParent = parent;
		mPaint = mParent.mPaint;

	}

	public void setListener(DifficultyListener listener) {

		mListener = listener;

	}

	@Override
	public void initScale() {

		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();

		mStaticBackground = Bitmap.createBitmap(cvWidth, cvHeight,
				Bitmap.Config.RGB_565);
		mStaticBackgroundCanvas = new Canvas(mStaticBackground);

		Resources res = mParent.getResources();

		Bitmap background = BitmapFactory.decodeResource(res, R.drawable.title);

		// The fit factor keeps the art's aspect ratio, and deltaX/deltaY centre the art on the
		// canvas in unscaled units. For an 800x480 canvas and 400x300 art, the scale is min(2,
		// 1.6) = 1.6, deltaX is (500 - 400) / 2 = 50 and deltaY is 0.
		m_scale = Math.min((float) cvWidth / background.getWidth(),
				(float) cvHeight / background.getHeight());
		int deltaX = Math.round((cvWidth / m_scale - background.getWidth()) / 2);
		int deltaY = Math
				.round((cvHeight / m_scale - background.getHeight()) / 2);

		// Draw background
		mStaticBackgroundCanvas.drawBitmap(background, null, new Rect(0, 0,
				cvWidth, cvHeight), mPaint);
		// The background is drawn unscaled so it fills the canvas. Everything drawn between this
		// save and the restore uses the scaled, centred image units that onTouchEvent also works
		// in.
		int sc = mStaticBackgroundCanvas.save();
		mStaticBackgroundCanvas.scale(m_scale, m_scale);

		// Draw moregames button
		mMore = BitmapFactory.decodeResource(res, R.drawable.moregames);
		mMoreCoords = new Point((background.getWidth() - mMore.getWidth()) / 2
				+ deltaX, background.getHeight() - mMore.getHeight() + deltaY);
		mStaticBackgroundCanvas.drawBitmap(mMore, mMoreCoords.x,
				mMoreCoords.y, mPaint);
		mMore.recycle();
		
		// Draw ar_entertainment logo
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ar_entertainment);
		mStaticBackgroundCanvas.drawBitmap(bitmap,
				(background.getWidth() - bitmap.getWidth()) / 2
				+ deltaX, mMoreCoords.y - bitmap.getHeight(), mPaint);
		bitmap.recycle();

		// Initialize difficulty buttons
		mDifficulty = new Bitmap[] {
				BitmapFactory.decodeResource(res, R.drawable.bouton_dif_01),
				BitmapFactory.decodeResource(res, R.drawable.bouton_dif_02),
				BitmapFactory.decodeResource(res, R.drawable.bouton_dif_03) };
		mDifficultyCoords = new Point[mDifficulty.length];

		// Draw difficulty buttons
		mDifficultyCoords[1] = new Point(
				(background.getWidth() - mDifficulty[1].getWidth()) / 2
						+ deltaX, (background.getHeight() - mDifficulty[1]
						.getHeight()) * 2 / 3 + deltaY);
		mDifficultyCoords[0] = new Point(
				mDifficultyCoords[1].x - mDifficulty[0].getWidth() - 5,
				mDifficultyCoords[1].y);
		mDifficultyCoords[2] = new Point(
				mDifficultyCoords[1].x + mDifficulty[1].getWidth() + 5,
				mDifficultyCoords[1].y);
		for (int i = 0; i < mDifficulty.length; i++) {
			mStaticBackgroundCanvas.drawBitmap(mDifficulty[i],
					mDifficultyCoords[i].x,
					mDifficultyCoords[i].y, mPaint);
			mDifficulty[i].recycle();
		}
		mStaticBackgroundCanvas.restoreToCount(sc);

	}

	@Override
	public void doDraw(Canvas canvas) {

		canvas.drawBitmap(mStaticBackground, 0, 0, mPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = true;

		int eventaction = event.getAction();
		// Dividing by m_scale turns screen pixels into the units the button positions were
		// recorded in.
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < mDifficulty.length; i++) {
				int pieceX = mDifficultyCoords[i].x;
				int pieceY = mDifficultyCoords[i].y;
				// The comparisons are strict, so a touch exactly on a button's edge misses it.
				if (x > pieceX && y > pieceY
						&& x < pieceX + mDifficulty[i].getWidth()
						&& y < pieceY + mDifficulty[i].getHeight()) {

					if (mListener != null) {
						// Reports the button index, 0 to 2, counted from left to right.
						mListener.onDifficultyChanged(i);
					}
					return handled;
				}
			}
			if (x > mMoreCoords.x && y > mMoreCoords.y &&
					x < mMoreCoords.x + mMore.getWidth() && y < mMoreCoords.y + mMore.getHeight()) {
				if (mListener != null) {
					// -1 marks the more-games button rather than a difficulty.
					mListener.onDifficultyChanged(-1);
				}
				return handled;
			}
			break;
		}

		// Reached for any action other than a press, or for a press that hits no button.
		return false;
	}

	@Override
	public void release() {

		// Frees the offscreen menu image built by initScale.
		mStaticBackground.recycle();

	}

}
