/*
 * Exercises the menu. An unavailable item does nothing, while the available head opens puzzle 0
 * with the button sound and music. The help panel takes the next tap just to close itself. Item
 * hit areas exclude their edges. Unlocked items and the star cursor are restored from saved
 * preferences after a restart. The restored cursor stops on the item before the first unavailable
 * one, or on the last item when all are available.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	@Test
	public void anAvailableItemOpensItsPuzzleWithMusicAndAnUnavailableOneDoesNothing() {
		// An 800 ms track still plays at the check, which comes 600 ms after the tap.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
		final Game game = new Game().menu(0);
		// At first, the star sits on the head item.
		assertTrue(game.shows(Game.STAR, Game.ITEM[0][0], Game.ITEM[0][1]));
		shadowOf(SoundManager.sPool).clearPlayed();

		// Item 1 is locked at the start, so nothing switches and no sound plays.
		game.tap(Game.ITEM[1][0], Game.ITEM[1][1]);
		assertTrue(game.screen() instanceof MenuScreen);
		assertFalse(Game.played(R.raw.button));

		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		assertTrue(game.screen() instanceof PuzzleScreen);
		assertEquals(0, ((PuzzleScreen) game.screen()).getPuzzleId());
		assertTrue(Game.played(R.raw.button));
		assertTrue(SoundManager.sMusic.isPlaying());
	}

	@Test
	public void helpShowsThePanelAndTheNextTapOnlyClosesIt() {
		final Game game = new Game().menu(1);
		final int panel = 0xfffffbe6;
		assertFalse(game.shows(panel, 130, 390));
		game.tap(140, 320);
		assertTrue(game.shows(panel, 130, 390));

		// This tap lands on the head but only closes the panel.
		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		assertTrue(game.screen() instanceof MenuScreen);
		assertFalse(game.shows(panel, 130, 390));
	}

	@Test
	public void itemHitBoundsAreStrict() {
		final Game game = new Game().menu(0);
		// the head spans x 540 to 680 and y 60 to 160
		game.tap(540, 110);
		game.tap(610, 60);
		assertTrue(game.screen() instanceof MenuScreen);
		// One pixel inside the top-left corner, the tap hits.
		game.tap(541, 61);
		assertTrue(game.screen() instanceof PuzzleScreen);
	}

	@Test
	public void unlockedItemsAndTheCursorSurviveARestart() {
		Game game = new Game().menu(0);
		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		// Placing all three pieces of puzzle 0 makes item 1 available at easy.
		for (int piece = 0; piece < 3; piece++) {
			game.place(0, piece);
		}
		// The new Game built next must read this state back from storage.
		game.controller.pause().stop().destroy();

		game = new Game().menu(0);
		assertTrue(game.shows(Game.STAR, Game.ITEM[1][0], Game.ITEM[1][1]));
		game.tap(Game.ITEM[1][0], Game.ITEM[1][1]);
		assertEquals(1, ((PuzzleScreen) game.screen()).getPuzzleId());

		game = new Game().menu(1);
		// Medium keeps its own availability, so its item 1 is still grey, sampled 50 px left of
		// its centre.
		assertTrue(game.shows(Game.UNAVAILABLE_ITEM, Game.ITEM[1][0] - 50, Game.ITEM[1][1]));
	}

	@Test
	public void restoredCursorStopsBeforeTheFirstUnavailableItemOrOnTheLastOne() {
		// Easy has items 1 and 3 but not 2, so the cursor stops on item 1. Medium has items 1 to
		// 3, so its cursor rests on 3, the last item.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyFirstPuzzles", Context.MODE_PRIVATE).edit()
				.putBoolean("puzzleAvailableEasy_1", true).putBoolean("puzzleAvailableEasy_3", true)
				.putBoolean("puzzleAvailableMedium_1", true).putBoolean("puzzleAvailableMedium_2", true)
				.putBoolean("puzzleAvailableMedium_3", true).commit();
		final Game game = new Game().menu(0);
		assertTrue(game.shows(Game.STAR, Game.ITEM[1][0], Game.ITEM[1][1]));
		// Goes back to the difficulty screen to open the menu at medium.
		game.key(KeyEvent.KEYCODE_BACK);
		game.after(600);
		game.tap(Game.DIFFICULTY_BUTTON_X[1], Game.DIFFICULTY_BUTTON_Y);
		assertTrue(game.shows(Game.STAR, Game.ITEM[3][0], Game.ITEM[3][1]));
	}

}
