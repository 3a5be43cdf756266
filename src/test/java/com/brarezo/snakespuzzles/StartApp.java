package com.brarezo.snakespuzzles;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game here: MyFirstPuzzles launched under Robolectric, the Android host on these
 * machines, drawn for real. It plays the intro, taps Start, Easy and the first puzzle, and saves
 * each screen under target/screens/. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Game game = new Game();
		game.after(2000);
		save(game, "1-intro");
		game.tap(400, 360);
		save(game, "2-difficulty");
		game.tap(Game.DIFFICULTY_BUTTON_X[0], Game.DIFFICULTY_BUTTON_Y);
		save(game, "3-menu");
		game.tap(610, 110);
		save(game, "4-puzzle");
	}

	private static void save(Game game, String name) throws Exception {
		final File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			game.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

}
