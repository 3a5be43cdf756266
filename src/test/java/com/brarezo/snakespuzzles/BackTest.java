/*
 * Checks the back key through the Game driver. From a puzzle, back returns to the menu; from the
 * menu it goes to the difficulty screen with help closed; from the difficulty screen or the intro
 * it finishes the activity. A back pressed while a screen is still sliding is ignored.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

	@Test
	public void backGoesFromPuzzleToMenuToDifficultyAndLeavesTheAppFromThere() {
		final Game game = new Game().menu(0);
		final MenuScreen menu = (MenuScreen) game.screen();
		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		// The tap at 50, 40 on a puzzle leaves it for the menu, just as back does.
		game.tap(50, 40);
		assertTrue(game.screen() == menu);
		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		game.key(KeyEvent.KEYCODE_BACK);
		// 600 ms outlasts the 500 ms slide, so the current screen is settled.
		game.after(600);
		assertTrue(game.screen() == menu);

		// Opens help first, so the back below must also close it.
		game.tap(140, 320);
		game.key(KeyEvent.KEYCODE_BACK);
		game.after(600);
		assertTrue(game.screen() instanceof DifficultyScreen);
		assertFalse(menu.m_showHelp);

		game.tap(Game.DIFFICULTY_BUTTON_X[0], Game.DIFFICULTY_BUTTON_Y);
		// A tap at 50, 240 on the difficulty screen leaves that screen in place.
		game.tap(50, 240);
		assertTrue(game.screen() instanceof DifficultyScreen);
		assertFalse(game.activity.isFinishing());
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.activity.isFinishing());

		final Game intro = new Game();
		intro.key(KeyEvent.KEYCODE_BACK);
		assertTrue(intro.activity.isFinishing());
	}

	@Test
	public void keysDoNothingWhileAScreenSlides() {
		final Game game = new Game().start();
		// Only a touch-down is sent: it starts the switch, so the back that follows lands inside
		// the slide and is dropped.
		game.touch(MotionEvent.ACTION_DOWN, Game.DIFFICULTY_BUTTON_X[0], Game.DIFFICULTY_BUTTON_Y);
		game.key(KeyEvent.KEYCODE_BACK);
		game.after(600);
		assertTrue(game.screen() instanceof MenuScreen);
		assertFalse(game.activity.isFinishing());
	}

}
