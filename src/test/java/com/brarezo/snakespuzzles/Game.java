package com.brarezo.snakespuzzles;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Drives MyFirstPuzzles as Robolectric starts it: time, drawing, touches and keys. The screen is
 * 800x480 (robolectric.properties), the size of the title and holder images, so a screen pixel
 * is an image pixel.
 */
class Game {

	static final int[] DIFFICULTY_BUTTON_X = { 235, 400, 565 };
	static final int DIFFICULTY_BUTTON_Y = 303;
	/** Centres of the menu items: head, two body items, tail. */
	static final int[][] ITEM = { { 610, 110 }, { 470, 150 }, { 330, 110 }, { 190, 150 } };

	// Colours of the placeholder art
	static final int STAR = 0xffffd700;
	static final int UNAVAILABLE_ITEM = 0xffa0a0a0;
	static final int EASY_ITEM = 0xff4caf50;
	static final int UNPLACED = 0xffff8a3d;
	static final int PLACED = 0xff3fae5a;

	final ActivityController<MyFirstPuzzles> controller;
	final MyFirstPuzzles activity;
	final ScreenSwitcher switcher;
	final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	private final Canvas mCanvas = new Canvas(frame);

	Game() {
		// Robolectric starts each test's clock anew; this makes AnimationUtils forget the last one.
		AnimationUtils.currentAnimationTimeMillis();
		// The view asks for a frame after every frame: frames only come as time passes, as on a device.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(MyFirstPuzzles.class).setup();
		activity = controller.get();
		switcher = activity.findViewById(R.id.switcher);
		after(16); // the first frame lays the screen out
	}

	/** Lets ms pass on the main looper, drawing the screen every frame as the view does. */
	void after(long ms) {
		do {
			final long step = Math.min(ms, 16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			frame.eraseColor(Color.BLACK);
			switcher.draw(mCanvas);
			ms -= step;
		} while (ms > 0);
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

	/** Drags a piece from its home spot to dx pixels right of its place (pieces are 70 px). */
	void place(int puzzle, int piece, int dx) {
		final int[] home = coords("unlockedcoord", puzzle);
		final int[] place = coords("lockedcoord", puzzle);
		drag(home[2 * piece] + 35, home[2 * piece + 1] + 35, place[2 * piece] + 35 + dx, place[2 * piece + 1] + 35);
	}

	void place(int puzzle, int piece) {
		place(puzzle, piece, 0);
	}

	int[] coords(String array, int puzzle) {
		return activity.getResources().getIntArray(
				activity.getResources().getIdentifier(array + puzzle, "array", activity.getPackageName()));
	}

	/** Whether the screen shows this colour at x, y, near enough for screens dithered to RGB 565. */
	boolean shows(int colour, int x, int y) {
		final int pixel = frame.getPixel(x, y);
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((pixel >> shift & 0xff) - (colour >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	Screen screen() {
		return switcher.getCurrentScreen();
	}

	static boolean played(int resId) {
		return shadowOf(SoundManager.sPool).wasResourcePlayed(resId);
	}

}
