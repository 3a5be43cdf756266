/*
 * Drives the difficulty screen and its links. Each of the three buttons opens the menu at that
 * difficulty, with its own badge colour and a help panel that differs from the previous one. The
 * more-games spot starts a view intent for the website string, both from the difficulty screen and
 * from the menu. Back hides the in-app more page while staying on the menu. On an 800 by 600
 * landscape screen, the logo stays just above more games.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DifficultyScreenTest {

	@Test
	public void eachDifficultyOpensTheMenuWithItsBadgeAndHelpText() {
		// Expected badge colour for each difficulty index 0 to 2, sampled at 110, 236.
		final int[] badge = { 0xff7fd17f, 0xfff5d76e, 0xfff08080 };
		final Game game = new Game().start();
		Bitmap help = null;
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			game.tap(Game.DIFFICULTY_BUTTON_X[difficulty], Game.DIFFICULTY_BUTTON_Y);
			assertTrue(game.screen() instanceof MenuScreen);
			assertEquals(difficulty, ((MenuScreen) game.screen()).getDifficulty());
			assertTrue(game.shows(badge[difficulty], 110, 236));

			game.tap(140, 320);
			// Crops the 600 by 360 help area at 100, 60; each difficulty's crop must differ from
			// the one before it.
			final Bitmap panel = Bitmap.createBitmap(game.frame, 100, 60, 600, 360);
			if (help != null) {
				assertFalse(panel.sameAs(help));
			}
			help = panel;
			// Back closes help and returns to the difficulty screen for the next loop; the 600 ms
			// wait lets that slide end before the next button tap.
			game.key(KeyEvent.KEYCODE_BACK);
			game.after(600);
		}
	}

	@Test
	public void moreGamesOpensTheWebsiteFromDifficultyAndMenuAndBackHidesTheInAppPage() {
		final Game game = new Game().start();
		final String website = game.activity.getString(R.string.website_uri);
		// On the difficulty screen, 400, 450 falls on more games.
		game.tap(400, 450);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(website, intent.getDataString());

		game.tap(Game.DIFFICULTY_BUTTON_X[0], Game.DIFFICULTY_BUTTON_Y);
		game.tap(400, 450);
		intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(website, intent.getDataString());
		assertTrue(game.screen() instanceof MenuScreen);

		final View more = game.activity.findViewById(R.id.more);
		// The page is made visible by hand so that back has something to hide; the screen must
		// stay the menu, so back hides the page instead of leaving.
		more.setVisibility(View.VISIBLE);
		game.key(KeyEvent.KEYCODE_BACK);
		// 100 ms is enough because no slide is expected.
		game.after(100);
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(game.screen() instanceof MenuScreen);
	}

	@Test
	@Config(qualifiers = "w800dp-h600dp-land-mdpi")
	public void onATallerScreenTheLogoSitsJustAboveMoreGames() {
		// The 800x480 title is centred 60 px down, so More games spans y 480..540 and the logo
		// just above it 440..480.
		final int logo = 0xff9aa5b1;
		final Game game = new Game();
		// Waits out the intro, so the start button answers.
		game.after(1700);
		// The start button sits 60 px lower here, along with the title.
		game.tap(400, 360 + 60);
		assertTrue(game.screen() instanceof DifficultyScreen);
		assertTrue(game.shows(logo, 310, 460));
		// The difficulty buttons move down by the same 60 px.
		game.tap(Game.DIFFICULTY_BUTTON_X[0], Game.DIFFICULTY_BUTTON_Y + 60);
		assertTrue(game.screen() instanceof MenuScreen);
		assertTrue(game.shows(logo, 310, 460));
	}

}
