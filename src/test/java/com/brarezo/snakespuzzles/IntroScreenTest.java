/*
 * Times the intro through Game. The title is absent at first and present after 900 ms. The start
 * button is still absent at about 2.4 s and present by 3.2 s. The button reacts only once the
 * animation is over and only within its own bounds, switching on touch-down with the button sound.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

	@Test
	public void opensOnTheIntroWhereTheTitleFadesInThenTheStartButtonSlidesInAndBlinks() {
		final int title = 0xff66bb6a;
		final int start = 0xfff7a23b;
		final Game game = new Game();
		assertTrue(game.screen() instanceof IntroScreen);
		assertFalse(game.shows(title, 400, 170));
		game.after(900);
		assertTrue(game.shows(title, 400, 170));
		// The title is in, but the start button is not yet drawn at 310, 330.
		assertFalse(game.shows(start, 310, 330));
		game.after(1500);
		assertFalse(game.shows(start, 310, 330));
		game.after(800);
		// By about 3.2 s the start button is drawn.
		assertTrue(game.shows(start, 310, 330));
	}

	@Test
	public void startButtonWorksOnlyOnItselfOnceTheAnimationIsOver() {
		final Game game = new Game();
		// Clears the sound record, so only plays from here on count.
		shadowOf(SoundManager.sPool).clearPlayed();
		// At about 1 s the intro is still animating, so the tap on the button is ignored.
		game.after(1000);
		game.tap(400, 360);
		assertTrue(game.screen() instanceof IntroScreen);
		// A tap to the side of the button is ignored as well.
		game.tap(600, 360);
		assertTrue(game.screen() instanceof IntroScreen);
		assertFalse(Game.played(R.raw.button));

		// A lone touch-down is enough to switch, and the slide is running straight afterwards.
		game.touch(MotionEvent.ACTION_DOWN, 400, 360);
		assertTrue(game.screen() instanceof DifficultyScreen);
		assertTrue(Game.played(R.raw.button));
		assertTrue(game.switcher.isAnimating());
		game.after(600);
		assertFalse(game.switcher.isAnimating());
	}

}
