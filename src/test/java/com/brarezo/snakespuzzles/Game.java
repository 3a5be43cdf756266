package com.brarezo.snakespuzzles;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives MyFirstPuzzles as Robolectric starts it: time, drawing, touches and keys. The screen is
 * 800x480 (robolectric.properties), the size of the title and holder images, so a screen pixel
 * is an image pixel.
 */
class Game {

	static final int[] DIFFICULTY_BUTTON_X = { 235, 400, 565 };
	static final int DIFFICULTY_BUTTON_Y = 303;

	final ActivityController<MyFirstPuzzles> controller;
	final MyFirstPuzzles activity;
	final ScreenSwitcher switcher;
	final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	private final Canvas mCanvas = new Canvas(frame);

	Game() {
		// Robolectric starts each test's clock anew; this makes AnimationUtils forget the last one.
		AnimationUtils.currentAnimationTimeMillis();
		controller = Robolectric.buildActivity(MyFirstPuzzles.class).setup();
		activity = controller.get();
		switcher = activity.findViewById(R.id.switcher);
		after(0);
	}

	/** Lets ms pass on the main looper, then draws the screen as the view would. */
	void after(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		switcher.draw(mCanvas);
	}

	boolean touch(int action, int x, int y) {
		final long now = SystemClock.uptimeMillis();
		return activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		after(600);
	}

	void drag(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
		after(0);
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** From the intro to the difficulty screen. */
	Game start() {
		after(1700);
		tap(400, 360);
		return this;
	}

	/** From the intro to the menu at this difficulty. */
	Game menu(int difficulty) {
		start().tap(DIFFICULTY_BUTTON_X[difficulty], DIFFICULTY_BUTTON_Y);
		return this;
	}

	Screen screen() {
		return switcher.getCurrentScreen();
	}

	static boolean played(int resId) {
		return shadowOf(SoundManager.sPool).wasResourcePlayed(resId);
	}

}
