package com.brarezo.snakespuzzles;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * For PuzzleScreen, initScale must run before the first doDraw, because drawing paints onto the
 * background bitmap that initScale allocates.
 */
public interface Screen {

	/**
	 * Initialize the scaling operation between the given canvas and
	 * the specific underlying graphics rendering operations.
	 */
	public void initScale();
	
	/**
	 * General drawing method for the screen.
	 * @param canvas The canvas to draw on
	 */
	public void doDraw(Canvas canvas);
	
	/**
	 * Generic touch event handler.
	 * @param event The action that the user performed
	 * @return True if the event was handled, False otherwise
	 */
	public boolean onTouchEvent(MotionEvent event);
	
	/**
	 * Screen release operation, would be called once the screen 
	 * won't be displayed anymore (screen switcher state change 
	 * or activity destruction)
	 */
	public void release();
	
}
