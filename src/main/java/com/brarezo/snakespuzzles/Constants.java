/*
 * Names the three difficulty levels, numbered 0 to 2, and their count.
 */
package com.brarezo.snakespuzzles;

public interface Constants {

	// Difficulty levels
	static final int EASY_LEVEL = 0;
	static final int MEDIUM_LEVEL = 1;
	static final int HARD_LEVEL = 2;
	static final int LEVELS = 3;

}
