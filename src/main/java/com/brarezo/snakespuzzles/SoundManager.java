/*
 * Keeps process-wide sound state in static fields. One SoundPool, created once by init, is needed
 * before load, play or unload. At most one MediaPlayer holds the music. sMuted silences effects
 * and stops music from starting, and sMusicPaused marks music held by mute so that unmute can
 * start it again.
 */
package com.brarezo.snakespuzzles;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

/**
 * Plays the short sounds through a SoundPool and the music through a MediaPlayer. Nothing plays
 * while muted; mute pauses the music and unmute resumes it.
 */
public final class SoundManager {

	static SoundPool sPool;
	static MediaPlayer sMusic;
	private static boolean sMuted;
	private static boolean sMusicPaused;

	private SoundManager() {
	}

	public static void init(Context context) {
		if (sPool == null) {
			// Up to four effects can sound at once.
			sPool = new SoundPool.Builder().setMaxStreams(4).build();
		}
	}

	public static int load(Context context, int resId) {
		// Loads at priority 1; the returned id is what play and unload take.
		return sPool.load(context, resId, 1);
	}

	public static void play(int soundId) {
		if (!sMuted) {
			sPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public static void unload(int soundId) {
		sPool.unload(soundId);
	}

	public static void playMusic(Context context, int resId) {
		// Releases any current track first, so only one player ever exists.
		stopMusic();
		sMusic = MediaPlayer.create(context, resId);
		if (sMusic == null) {
			Log.w("SoundManager", "Cannot play music " + resId);
		} else if (sMuted) {
			// A track created while muted is marked paused, so a later unmute starts it.
			sMusicPaused = true;
		} else {
			sMusic.start();
		}
	}

	public static void stopMusic() {
		if (sMusic != null) {
			sMusic.release();
			sMusic = null;
		}
		// Cleared even when there was no player, so unmute never calls start on a released or null
		// player.
		sMusicPaused = false;
	}

	public static void mute() {
		sMuted = true;
		// Only a track that is playing is paused and flagged; a track that has finished is left as
		// it is.
		if (sMusic != null && sMusic.isPlaying()) {
			sMusic.pause();
			sMusicPaused = true;
		}
	}

	public static void unmute() {
		sMuted = false;
		// sMusicPaused is only set while sMusic is non-null, and stopMusic clears both together,
		// so start here has a player.
		if (sMusicPaused) {
			sMusicPaused = false;
			sMusic.start();
		}
	}

	public static boolean isMuted() {
		return sMuted;
	}

}
