/*
 * Plays puzzle 0 through drags. At easy, any piece locks on its place; the last one plays
 * applause, saves item 1 as available for easy only, and the menu then shows it unlocked with the
 * star on it. At medium, pieces must go in order: a wrong one plays the wrong sound and returns
 * home, the order panel shows the next number in white, and each right piece says its number. Hard
 * draws a different holder. A piece snaps only when dropped under 30 px from its place.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {

	/** Puzzle 0: three pieces in a row, homes in a row at the top right. */
	private static Game puzzle0(int difficulty) {
		final Game game = new Game().menu(difficulty);
		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		// Clears the sound record, so the menu's button sound is not counted.
		shadowOf(SoundManager.sPool).clearPlayed();
		return game;
	}

	@Test
	public void easyPiecesLockOnTheirPlacesAndTheLastUnlocksTheNextItemAtOnce() {
		final Game game = puzzle0(0);
		final int[] place = game.coords("lockedcoord", 0);
		// At easy, piece 1 locks even when placed first, and no number is spoken.
		game.place(0, 1);
		assertTrue(Game.played(R.raw.locked));
		assertFalse(Game.played(R.raw.n2));
		game.after(1100);
		// Colours are sampled 5 px inside a place's top-left corner.
		assertTrue(game.shows(Game.PLACED, place[2] + 5, place[3] + 5));
		game.place(0, 0);
		assertFalse(Game.played(R.raw.applaud));

		game.place(0, 2);
		assertTrue(Game.played(R.raw.applaud));
		// Availability is saved per difficulty, under keys such as puzzleAvailableEasy_1.
		final SharedPreferences saved = game.activity.getPreferences(0);
		assertTrue(saved.getBoolean("puzzleAvailableEasy_1", false));
		assertFalse(saved.getBoolean("puzzleAvailableMedium_1", false));
		game.after(4000);
		for (int piece = 0; piece < 3; piece++) {
			assertTrue(game.shows(Game.PLACED, place[2 * piece] + 5, place[2 * piece + 1] + 5));
		}

		// The tap at 50, 40 returns to the menu.
		game.tap(50, 40);
		assertTrue(game.screen() instanceof MenuScreen);
		assertTrue(game.shows(Game.STAR, Game.ITEM[1][0], Game.ITEM[1][1]));
		assertTrue(game.shows(Game.EASY_ITEM, Game.ITEM[1][0] - 50, Game.ITEM[1][1]));
	}

	@Test
	public void mediumPiecesGoInOrderAndSayTheirNumbers() {
		final Game game = puzzle0(1);
		final int[] home = game.coords("unlockedcoord", 0);
		game.place(0, 1);
		assertTrue(Game.played(R.raw.wrong));
		assertFalse(Game.played(R.raw.locked));
		// After 800 ms the wrongly placed piece shows unplaced at its home.
		game.after(800);
		assertTrue(game.shows(Game.UNPLACED, home[2] + 5, home[3] + 5));
		// the order panel: the next number in white, the others in black
		assertTrue(hasColour(game, 0xffffffff, 15, 40) && !hasColour(game, 0xffffffff, 208, 233));

		game.place(0, 0);
		assertTrue(Game.played(R.raw.locked) && Game.played(R.raw.n1));
		// Once piece 1 locks, the white moves to the second number and the first turns black.
		assertTrue(hasColour(game, 0xffffffff, 208, 233) && hasColour(game, 0xff000000, 15, 40));
		game.place(0, 1);
		assertTrue(Game.played(R.raw.n2));
		game.place(0, 2);
		assertTrue(Game.played(R.raw.n3) && Game.played(R.raw.applaud));
	}

	@Test
	public void hardUsesTheHardHolder() {
		// At the same point, the hard and medium holders differ in colour.
		assertTrue(puzzle0(2).shows(0xff8a8a8a, 290, 165));
		assertTrue(puzzle0(1).shows(0xffa7d3a6, 290, 165));
	}

	@Test
	public void aPieceSnapsOnlyWithinThirtyPixels() {
		final Game game = puzzle0(0);
		final int[] place = game.coords("lockedcoord", 0);
		// Dropped 30 px right of its place, the piece does not lock.
		game.place(0, 0, 30);
		assertFalse(Game.played(R.raw.locked));
		// The piece's centre, now at place plus 65, moves 1 px left to be 29 px off its place, and
		// it locks.
		game.drag(place[0] + 65, place[1] + 35, place[0] + 64, place[1] + 35);
		assertTrue(Game.played(R.raw.locked));
	}

	/** Whether the order panel's text row, between x0 and x1, has a pixel of this colour. */
	private static boolean hasColour(Game game, int colour, int x0, int x1) {
		// Scans x from x0 up to, but not including, x1 over rows 420 to 469. Unlike Game.shows, it
		// needs an exact colour match.
		for (int x = x0; x < x1; x++) {
			for (int y = 420; y < 470; y++) {
				if (game.frame.getPixel(x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

}
