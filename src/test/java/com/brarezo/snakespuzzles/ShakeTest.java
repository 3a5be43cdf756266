/*
 * Sends accelerometer events to the game's listener. On a puzzle, a strong shake sends unplaced
 * pieces home and keeps placed ones; a medium puzzle then goes on in order from the next number,
 * and a finished puzzle starts over. On the menu, a shake makes item 1 unavailable again and moves
 * the star back to the head. The helper adds an accelerometer, then pauses and resumes so the
 * listener registers.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	/**
	 * Gravity is on z. An x of 5 gives about 1.1 g, under the 2.5 g threshold, while 30 or -30
	 * gives about 3.2 g. The 800 ms wait lets the effect reach the frame.
	 */
	private static void shake(Game game, float x) {
		final SensorManager sensors = (SensorManager) game.activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, SensorManager.GRAVITY_EARTH }).build());
		game.after(800);
	}

	/** A game on a device with an accelerometer, on the first puzzle at this difficulty. */
	private static Game puzzle0(int difficulty) {
		final Game game = new Game();
		final SensorManager sensors = (SensorManager) game.activity.getSystemService(Context.SENSOR_SERVICE);
		// No listener is registered before an accelerometer exists.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Pausing and resuming again registers the listener, now that the sensor exists.
		game.controller.pause().resume();
		game.menu(difficulty).tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		return game;
	}

	@Test
	public void onAPuzzleAShakeSendsTheUnplacedPiecesHomeAndKeepsThePlacedOnes() {
		final Game game = puzzle0(1);
		final int[] home = game.coords("unlockedcoord", 0);
		final int[] place = game.coords("lockedcoord", 0);
		game.place(0, 0);
		// Piece 1 is dropped at 400, 400, away from its place; 375, 375 lies inside it.
		game.drag(home[2] + 35, home[3] + 35, 400, 400);
		// A weak shake leaves the stray piece where it is.
		shake(game, 5);
		assertTrue(game.shows(Game.UNPLACED, 375, 375));
		shake(game, 30);
		assertFalse(game.shows(Game.UNPLACED, 375, 375));
		assertTrue(game.shows(Game.UNPLACED, home[2] + 5, home[3] + 5));
		assertTrue(game.shows(Game.PLACED, place[0] + 5, place[1] + 5));

		// the order goes on from piece 2
		game.place(0, 1);
		game.place(0, 2);
		// After 4.5 s the last piece shows as placed.
		game.after(4500);
		assertTrue(game.shows(Game.PLACED, place[4] + 5, place[5] + 5));
		// a finished puzzle starts over, from piece 1
		shake(game, 30);
		// After the puzzle starts over, piece 2 shows at its home again.
		assertTrue(game.shows(Game.UNPLACED, home[4] + 5, home[5] + 5));
		// Piece 0 locks first again, so the order has restarted.
		game.place(0, 0);
		game.after(1100);
		assertTrue(game.shows(Game.PLACED, place[0] + 5, place[1] + 5));
	}

	@Test
	public void onTheMenuAShakeLeavesOnlyTheFirstItemAvailable() {
		final Game game = puzzle0(0);
		for (int piece = 0; piece < 3; piece++) {
			game.place(0, piece);
		}
		// The tap at 50, 40 leaves the puzzle for the menu.
		game.tap(50, 40);
		assertTrue(game.shows(Game.STAR, Game.ITEM[1][0], Game.ITEM[1][1]));
		// Only the size of the acceleration counts, so a negative x shakes too.
		shake(game, -30);
		assertTrue(game.shows(Game.STAR, Game.ITEM[0][0], Game.ITEM[0][1]));
		assertTrue(game.shows(Game.UNAVAILABLE_ITEM, Game.ITEM[1][0] - 50, Game.ITEM[1][1]));
		// Item 1 no longer opens its puzzle.
		game.tap(Game.ITEM[1][0], Game.ITEM[1][1]);
		assertTrue(game.screen() instanceof MenuScreen);
	}

}
