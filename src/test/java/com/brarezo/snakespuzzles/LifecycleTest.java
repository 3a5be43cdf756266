/*
 * Checks how the activity lifecycle affects sound and resources. Pause mutes and stops the music.
 * Resume keeps sound muted while the keyguard restricts input, and the user-present broadcast
 * unmutes it. Repeated pause and resume cycles do not throw. Destroy stops the music, unbinds the
 * billing connection and releases the screens, so a later draw fails.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Before
	public void music() {
		// Every media source reports a 60 s length, so the music is still playing when it is
		// checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The first puzzle at easy, with its music playing. */
	private static Game puzzle(Game game) {
		game.tap(Game.ITEM[0][0], Game.ITEM[0][1]);
		// Precondition for each caller: the puzzle's music has started.
		assertTrue(SoundManager.sMusic.isPlaying());
		return game;
	}

	@Test
	public void pauseMutesAndResumeUnmutesOnceTheLockScreenIsGone() {
		final Game game = puzzle(new Game().menu(0));
		game.controller.pause();
		assertTrue(SoundManager.isMuted());
		assertFalse(SoundManager.sMusic.isPlaying());

		final KeyguardManager keyguard = (KeyguardManager) game.activity.getSystemService(Context.KEYGUARD_SERVICE);
		// While input is restricted, resume leaves the sound muted.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		game.controller.resume();
		assertTrue(SoundManager.isMuted());

		shadowOf(keyguard).setinRestrictedInputMode(false);
		// The broadcast is what unmutes once the lock is gone; the 100 ms wait lets it be
		// delivered on the main looper.
		game.activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		game.after(100);
		assertFalse(SoundManager.isMuted());
		assertTrue(SoundManager.sMusic.isPlaying());
	}

	@Test
	public void pausingAndResumingAgainAndAgainDoesNotCrash() {
		final Game game = new Game();
		for (int i = 0; i < 3; i++) {
			game.controller.pause().resume();
		}
		// Ends on a pause after a full stop and start, so sound must be muted.
		game.controller.pause().stop().start().resume().pause();
		assertTrue(SoundManager.isMuted());
	}

	@Test
	public void destroyStopsTheMusicReleasesTheScreensAndUnbindsBilling() {
		// A bound stub billing service gives destroy a connection to unbind.
		final Game game = puzzle(PurchaseTest.menu(new PurchaseTest.Billing()));
		game.controller.pause().stop().destroy();
		assertNull(SoundManager.sMusic);
		// Exactly one connection has been unbound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(game.switcher.getCurrentScreen() instanceof PuzzleScreen);
		try {
			// Drawing the released puzzle must throw; if it does not, the error below fails the
			// test.
			game.after(16);
			throw new AssertionError("drew released screens");
		} catch (RuntimeException released) {
			// drawing a recycled bitmap
		}
	}

}
