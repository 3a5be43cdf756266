package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

	@Test
	public void opensOnTheIntroWhichKeepsDrawingThroughItsAnimation() {
		final Game game = new Game();
		assertTrue(game.screen() instanceof IntroScreen);
		for (int i = 0; i < 6; i++) {
			game.after(400);
		}
		assertTrue(game.screen() instanceof IntroScreen);
	}

	@Test
	public void startButtonWorksOnlyOnItselfOnceTheAnimationIsOver() {
		final Game game = new Game();
		shadowOf(SoundManager.sPool).clearPlayed();
		game.after(1000);
		game.tap(400, 360);
		assertTrue(game.screen() instanceof IntroScreen);
		game.tap(600, 360);
		assertTrue(game.screen() instanceof IntroScreen);
		assertFalse(Game.played(R.raw.button));

		game.touch(android.view.MotionEvent.ACTION_DOWN, 400, 360);
		assertTrue(game.screen() instanceof DifficultyScreen);
		assertTrue(Game.played(R.raw.button));
		assertTrue(game.switcher.isAnimating());
		game.after(600);
		assertFalse(game.switcher.isAnimating());
	}

}
