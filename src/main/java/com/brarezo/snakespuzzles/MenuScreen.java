/*
 * Draws and handles touches for a puzzle-selection menu made of a head item, body items and a tail
 * item, across three difficulty levels. The constructor loads sprites and places items from a
 * resource coordinate array. initScale must run before any draw or touch: it computes the scale
 * factor, shifts items into a centred layout and pre-renders the static buttons into a background
 * bitmap. doDraw rebuilds a foreground bitmap from that background only when a state-changing
 * method has set the redraw flag, then paints the animated star cursor and an optional help panel
 * on top. Per-level availability lives in the items and in mCursorIdx, and saveState/restoreState
 * persist it through SharedPreferences.
 */
package com.brarezo.snakespuzzles;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

public class MenuScreen implements Screen {
	/**
	 * Name of the int-array resource, looked up by reflection on R.array; it holds one x,y pair
	 * per menu item.
	 */
	private static final String MENU_ITEM_COORD_RES_PREFIX = "menuItemsCoord";
	/**
	 * Items with an index below this are never changed by setLocked.
	 */
	private static final int UNLOCKED_LEVELS = 3;
	/**
	 * Keys are a prefix plus the item index, e.g. "puzzleAvailableEasy_3"; item 0 is never stored.
	 */
	private static final String AVAILABLE_PREF_PUZZLE_EASY_PREFIX = "puzzleAvailableEasy_";
	private static final String AVAILABLE_PREF_PUZZLE_MEDIUM_PREFIX = "puzzleAvailableMedium_";
	private static final String AVAILABLE_PREF_PUZZLE_HARD_PREFIX = "puzzleAvailableHard_";

	/**
	 * A nested interface inside the class that notifies listeners of interesting events related to the menu.
	 */
	public interface MenuListener {
		/**
		 * Called when one of the menu items is chosen.
		 * @param menuItIdx
		 *            the 0-based index of the corresponding menu item.
		 */
		public void onMenuItemActivated(int menuItIdx);

		/**
		 * Called when a locked menu item is pressed.
		 */
		public void onLockedContentPressed();

		/**
		 * Called when the back button is pressed on the title screen.
		 */
		public void onBackPressed();
	}

	/** Parent ScreenSwitcher window */
	private final ScreenSwitcher mParent;

	/**
	 * One sprite per difficulty, indexed by m_level; its length also sizes mCursorIdx.
	 */
	private final Bitmap[] mLevelDisplay;
	private Point[] mLevelDisplayCoords;
	/** Puzzle difficulty */
	private int m_level;

	/**
	 * Item 0 uses head sprites, the last item uses tail sprites, and every item in between shares
	 * the same body sprites.
	 */
	private final MenuItem[] mItems;
	/** Current location of the cursor */
	private final int[] mCursorIdx;

	/**
	 * Set by each state change; doDraw then calls redraw to rebuild mStaticForeground before
	 * painting it.
	 */
	private boolean mRedrawNeeded;
	/** A bitmap that contains a static background */
	private Bitmap mStaticBackground;
	/** A bitmap that contains a static foreground plus some other static elements */
	private Bitmap mStaticForeground;
	/** Canvas where static foreground is drawn */
	private Canvas mStaticForegroundCanvas;
	/** Reusable object */
	private final Paint mPaint;

	/**
	 * Bounding box of all items in unscaled coordinates, used by initScale to centre the menu
	 * horizontally.
	 */
	private final Rect mMenuBox;

	private MenuListener m_listener;
	/** Scaling factor */
	private float m_scale;

	private final StarCursor mCursor;

	private final Bitmap mBack;
	private Point mBackCoords;

	private final Bitmap mHelp;
	private Point mHelpCoords;

	private final Bitmap mHelpPanel;
	private Point mHelpPanelCoords;
	private StaticLayout[] mHelpText;
	private Point mHelpTextCoords;

	private final Bitmap mLock;

	private final Bitmap mMore;
	private Point mMoreCoords;

	/**
	 * Set by the help button; while it is true, the next touch-down only closes the panel.
	 */
	boolean m_showHelp;

	public MenuScreen(ScreenSwitcher parent) throws Exception {
		// Initialization
		mParent = parent;
		// Shares the parent's Paint instead of owning one.
		mPaint = mParent.mPaint;
		Resources res = mParent.getResources();

		// Retrieve all the properties from the resources
		int resId = R.array.class.getField(MENU_ITEM_COORD_RES_PREFIX).getInt(null);
		// Coordinates come in pairs, so the item count is length / 2; an odd trailing value is
		// dropped by integer division.
		int[] menuItemCoords = res.getIntArray(resId);

		// Create the GameMenu
		mItems = new MenuItem[menuItemCoords.length / 2];

		// Cache all the sprites
		mLevelDisplay = new Bitmap[] {
				BitmapFactory.decodeResource(res, R.drawable.bouton_dif_01_choixlevel),
				BitmapFactory.decodeResource(res, R.drawable.bouton_dif_02_choixlevel),
				BitmapFactory.decodeResource(res, R.drawable.bouton_dif_03_choixlevel) };
		mHelp = BitmapFactory.decodeResource(res, R.drawable.bouton_info_rules);
		mBack = BitmapFactory.decodeResource(res, R.drawable.menu_back);
		mHelpPanel = BitmapFactory.decodeResource(res, R.drawable.panneau_aide);
		mMore = BitmapFactory.decodeResource(res, R.drawable.moregames);
		mLock = BitmapFactory.decodeResource(res, R.drawable.lock);
		mCursor = new StarCursor(BitmapFactory.decodeResource(res, R.drawable.star));

		Bitmap unavailable = BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_0_corps);
		Bitmap easy = BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_1_corps);
		Bitmap medium = BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_2_corps);
		Bitmap hard = BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_3_corps);

		// Starts inverted (left/top at MAX_VALUE, right/bottom at 0) so that the first min/max in
		// the loop takes the first item's own bounds.
		mMenuBox = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

		for (int i = 0; i < mItems.length; i++) {
			if (i == 0) {
				mItems[i] = new MenuItem(new Bitmap[] {
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_1_tete),
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_2_tete),
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_3_tete) },
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_0_tete));
			} else if (i == mItems.length - 1) {
				mItems[i] = new MenuItem(new Bitmap[] {
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_1_queue),
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_2_queue),
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_3_queue) },
						BitmapFactory.decodeResource(res, R.drawable.menu_puzzle_level_0_queue));
			} else {
				mItems[i] = new MenuItem(new Bitmap[] { easy, medium, hard }, unavailable);
			}
			// This is completely generic:
			mItems[i].shift(menuItemCoords[i * 2], menuItemCoords[i * 2 + 1]);
			// Need to update the size of the menu
			mMenuBox.left = Math.min(mMenuBox.left, mItems[i].getPositionX());
			mMenuBox.top = Math.min(mMenuBox.top, mItems[i].getPositionY());
			mMenuBox.right = Math.max(mMenuBox.right, mItems[i].getPositionX() + mItems[i].getWidth());
			mMenuBox.bottom = Math.max(mMenuBox.bottom, mItems[i].getPositionY() + mItems[i].getHeight());
		}
		// Extend the menu box horizontally so that it starts at 0
		mMenuBox.right += mMenuBox.left;
		// Example: items spanning x 100..500 give left 100 and right 500; the box becomes 0..600,
		// so its width includes the same margin on both sides for the centring in initScale.
		mMenuBox.left = 0;

		// First button is always available
		mItems[0].setAvailable(true, Constants.EASY_LEVEL);
		mItems[0].setAvailable(true, Constants.MEDIUM_LEVEL);
		mItems[0].setAvailable(true, Constants.HARD_LEVEL);

		// One cursor per difficulty, each holding an index into mItems and starting at item 0.
		mCursorIdx = new int[mLevelDisplay.length];
	}

	@Override
	public void initScale() {
		// Get a bitmap canvas to use for double-buffering
		int cvWidth = mParent.getActualWidth(), cvHeight = mParent.getActualHeight();
		mStaticBackground = Bitmap.createBitmap(cvWidth, cvHeight, Bitmap.Config.RGB_565);
		Canvas staticBackgroundCanvas = new Canvas(mStaticBackground);
		int sc;

		// Draw the background
		Resources res = mParent.getResources();
		Bitmap background = BitmapFactory.decodeResource(res, R.drawable.title);

		// Compute the best settings for the menu based on the canvas size
		m_scale = Math.min((float) cvWidth / background.getWidth(), (float) cvHeight / background.getHeight());
		// deltaX and deltaY are letterbox offsets in unscaled units. Example: canvas 1200x800 and
		// background 800x600 give scale min(1.5, 1.333) = 1.333, cvWidth / scale = 900, deltaX =
		// round(50) = 50 and deltaY = 0.
		int deltaX = Math.round((cvWidth / m_scale - background.getWidth()) / 2f);
		int deltaY = Math.round((cvHeight / m_scale - background.getHeight()) / 2f);

		for (int i = 0; i < mItems.length; i++) {
			// Offsets add onto the constructor's coordinates: (background width - box width) / 2
			// centres the box, and deltaX/deltaY add the letterbox margin.
			mItems[i].shift((background.getWidth() - mMenuBox.right) / 2 + deltaX, deltaY);
		}

		// The background is stretched to the full canvas, while everything after it is drawn with
		// uniform scaling.
		staticBackgroundCanvas
				.drawBitmap(background, null, new Rect(0, 0, mParent.getActualWidth(), mParent.getActualHeight()), mPaint);
		background.recycle();

		// Scale the remaining items
		sc = staticBackgroundCanvas.save();
		// Until restoreToCount, drawing uses unscaled background coordinates, the same space
		// onTouchEvent gets by dividing touch positions by m_scale.
		staticBackgroundCanvas.scale(m_scale, m_scale);

		// Draw buttons

		mBackCoords = new Point(0, (background.getHeight() - mBack.getHeight()) / 2);
		staticBackgroundCanvas.drawBitmap(mBack, mBackCoords.x, mBackCoords.y, mPaint);
		mBack.recycle();

		// The help button sits to the right of the back button's width, just below the back
		// button's bottom edge.
		mHelpCoords = new Point(mBack.getWidth(), mBackCoords.y + mBack.getHeight());
		staticBackgroundCanvas.drawBitmap(mHelp, mHelpCoords.x, mHelpCoords.y, mPaint);
		mHelp.recycle();

		// More
		mMoreCoords = new Point(deltaX + (background.getWidth() - mMore.getWidth()) / 2, deltaY + background.getHeight()
				- mMore.getHeight());
		staticBackgroundCanvas.drawBitmap(mMore, mMoreCoords.x, mMoreCoords.y, mPaint);
		mMore.recycle();
		// A second image is centred horizontally and placed directly above the "more" button.
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ar_entertainment);
		staticBackgroundCanvas.drawBitmap(bitmap, deltaX + (background.getWidth() - bitmap.getWidth()) / 2, mMoreCoords.y
				- bitmap.getHeight(), mPaint);
		bitmap.recycle();

		// Restore scale
		staticBackgroundCanvas.restoreToCount(sc);

		// The panel is centred in unscaled coordinates plus the letterbox offsets; doDraw paints
		// it under the same scale.
		mHelpPanelCoords = new Point(deltaX + (background.getWidth() - mHelpPanel.getWidth()) / 2, deltaY
				+ (background.getHeight() - mHelpPanel.getHeight()) / 2);
		TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// The size is in unscaled units, because the text is drawn under the canvas scale.
		tp.setTextSize(50f);
		// Text wraps to the panel width minus 45 and 95 px margins, and mHelpTextCoords places it
		// 70,90 inside the panel.
		int tw = mHelpPanel.getWidth() - 45 - 95;
		// One help text per difficulty, chosen by m_level in doDraw.
		mHelpText = new StaticLayout[] {
				new StaticLayout(mParent.getResources().getText(R.string.help_0), tp, tw, Layout.Alignment.ALIGN_CENTER,
						1f, 0f, false),
				new StaticLayout(mParent.getResources().getText(R.string.help_1), tp, tw, Layout.Alignment.ALIGN_CENTER,
						1f, 0f, false),
				new StaticLayout(mParent.getResources().getText(R.string.help_2), tp, tw, Layout.Alignment.ALIGN_CENTER,
						1f, 0f, false) };

		mHelpTextCoords = new Point(mHelpPanelCoords.x + 70, mHelpPanelCoords.y + 90);

		// Levels display
		mLevelDisplayCoords = new Point[Constants.LEVELS];
		for (int i = 0; i < Constants.LEVELS; i++) {
			// Every level sprite shares the same left edge, and its bottom edge sits at the help
			// button's top.
			mLevelDisplayCoords[i] = new Point(mBack.getWidth(), mHelpCoords.y - mLevelDisplay[i].getHeight());
		}

		mStaticForeground = Bitmap.createBitmap(cvWidth, cvHeight, Bitmap.Config.RGB_565);
		mStaticForegroundCanvas = new Canvas(mStaticForeground);

		// Forces the first doDraw to build the foreground.
		mRedrawNeeded = true;
	}

	/**
	 * Copies the background, then draws the level sprite, the items for the current level and any
	 * locks, all under m_scale; it finally restarts the cursor animation clock.
	 */
	private void redraw() {
		mStaticForegroundCanvas.drawBitmap(mStaticBackground, 0, 0, mPaint);

		// Scale the remaining items
		int sc = mStaticForegroundCanvas.save();
		mStaticForegroundCanvas.scale(m_scale, m_scale);

		mStaticForegroundCanvas.drawBitmap(mLevelDisplay[m_level], mLevelDisplayCoords[m_level].x,
				mLevelDisplayCoords[m_level].y, mPaint);

		for (int i = 0; i < mItems.length; i++) {
			mItems[i].draw(mStaticForegroundCanvas, m_level);
			if (mItems[i].isLocked()) {
				// On the tail item the lock sits at one third of the free width instead of half.
				if (i == mItems.length - 1)
					// Tail item: lock drawn left of centre
					mStaticForegroundCanvas.drawBitmap(mLock,
							mItems[i].getPositionX() + (mItems[i].getWidth() - mLock.getWidth()) / 3,
							mItems[i].getPositionY() + (mItems[i].getHeight() - mLock.getHeight()) / 2, mPaint);
				else
					mStaticForegroundCanvas.drawBitmap(mLock,
							mItems[i].getPositionX() + (mItems[i].getWidth() - mLock.getWidth()) / 2,
							mItems[i].getPositionY() + (mItems[i].getHeight() - mLock.getHeight()) / 2, mPaint);
			}
		}

		mStaticForegroundCanvas.restoreToCount(sc);

		mCursor.m_initAnimTime = AnimationUtils.currentAnimationTimeMillis();

		mRedrawNeeded = false;
	}

	@Override
	public void doDraw(Canvas canvas) {
		// Complete re-draw of the menu
		if (mRedrawNeeded) {
			redraw();
		}

		// The static layer is already canvas-sized, so it is drawn before scaling.
		canvas.drawBitmap(mStaticForeground, 0, 0, mPaint);

		// Only draw dynamic stuff: the cursor
		int sc = canvas.save();
		canvas.scale(m_scale, m_scale);

		// Calculate the position of the cursor
		int cursorIdx = mCursorIdx[m_level];
		// Example with item width 200 and cursor width 60: free width 140 gives an x offset of 105
		// on the head, 70 on a body item and 35 on the tail.
		if (cursorIdx == 0) {
			// Head item: cursor shifted right of centre
			mCursor.draw(canvas, mItems[cursorIdx].getPositionX()
					+ (mItems[cursorIdx].getWidth() - mCursor.getWidth()) * 3 / 4, mItems[cursorIdx].getPositionY()
					+ (mItems[cursorIdx].getHeight() - mCursor.getHeight()) / 2);
		} else if (cursorIdx == mItems.length - 1) {
			// Tail item: cursor shifted left of centre
			mCursor.draw(canvas,
					mItems[cursorIdx].getPositionX() + (mItems[cursorIdx].getWidth() - mCursor.getWidth()) / 4,
					mItems[cursorIdx].getPositionY() + (mItems[cursorIdx].getHeight() - mCursor.getHeight()) / 2);
		} else {
			mCursor.draw(canvas,
					mItems[cursorIdx].getPositionX() + (mItems[cursorIdx].getWidth() - mCursor.getWidth()) / 2,
					mItems[cursorIdx].getPositionY() + (mItems[cursorIdx].getHeight() - mCursor.getHeight()) / 2);
		}

		// Help panel overlay
		if (m_showHelp) {
			canvas.drawBitmap(mHelpPanel, mHelpPanelCoords.x, mHelpPanelCoords.y, null);

			int sv = canvas.save();
			// Translating lets the StaticLayout draw from its own origin.
			canvas.translate(mHelpTextCoords.x, mHelpTextCoords.y);
			mHelpText[m_level].draw(canvas);
			canvas.restoreToCount(sv);
		}

		canvas.restoreToCount(sc);
	}

	/**
	 * Set if all of the content of the menu is locked
	 * 
	 * @param locked
	 *            if all contents are locked
	 */
	public void setLocked(boolean locked) {
		// If there are no more items than UNLOCKED_LEVELS, the loop does nothing but the redraw
		// flag is still set.
		for (int i = UNLOCKED_LEVELS; i < mItems.length; i++) {
			mItems[i].setLocked(locked);
		}
		mRedrawNeeded = true;
	}

	public void setListener(MenuListener listener) {
		m_listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Touches are converted to unscaled coordinates; item positions already include the
		// letterbox offsets.
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		// Detect which piece was touched
		if (action == MotionEvent.ACTION_DOWN) {
			// The panel is painted every frame, so clearing the flag hides it without a redraw.
			if (m_showHelp) {
				m_showHelp = false;
				return true;
			}
			for (int i = 0; i < mItems.length; i++) {
				int pieceX = mItems[i].getPositionX();
				int pieceY = mItems[i].getPositionY();
				// Strict comparisons leave the item's edge pixels outside the hit area.
				if (x > pieceX && y > pieceY && x < pieceX + mItems[i].getWidth() && y < pieceY + mItems[i].getHeight()) {
					if (!mItems[i].isLocked()) {
						if (mItems[i].isAvailable(m_level)) {
							if (m_listener != null) {
								m_listener.onMenuItemActivated(i);
							}
							return true;
						} else {
							// An unlocked but unavailable item ends the search, so the buttons
							// below are not checked.
							return false;
						}
					} else {
						// A locked press notifies the listener and keeps scanning the remaining
						// items and buttons.
						if (m_listener != null) {
							m_listener.onLockedContentPressed();
						}
					}
				}
			}

			// Check for the "more" button
			if (x > mMoreCoords.x && y > mMoreCoords.y && x < mMoreCoords.x + mMore.getWidth()
					&& y < mMoreCoords.y + mMore.getHeight()) {
				if (m_listener != null) {
					// -1 marks the "more" button, kept apart from the item indices 0 and up.
					m_listener.onMenuItemActivated(-1);
				}
				return true;
			}

			// Check for the help button
			if (x > mHelpCoords.x && y > mHelpCoords.y && x < mHelpCoords.x + mHelp.getWidth()
					&& y < mHelpCoords.y + mHelp.getHeight()) {
				m_showHelp = true;
				return true;
			}

			// Check for the back button
			if (x > mBackCoords.x && y > mBackCoords.y && x < mBackCoords.x + mBack.getWidth()
					&& y < mBackCoords.y + mBack.getHeight()) {
				if (m_listener != null) {
					m_listener.onBackPressed();
				}
				return true;
			}
		}
		// Only ACTION_DOWN can be consumed.
		return false;
	}

	/**
	 * Reset the menu items state.
	 */
	public void reset() {
		// Starts at 1 so that item 0 keeps its permanent availability.
		for (int i = 1; i < mItems.length; i++) {
			mItems[i].setAvailable(false, Constants.EASY_LEVEL);
			mItems[i].setAvailable(false, Constants.MEDIUM_LEVEL);
			mItems[i].setAvailable(false, Constants.HARD_LEVEL);
		}
		mCursorIdx[Constants.EASY_LEVEL] = 0;
		mCursorIdx[Constants.MEDIUM_LEVEL] = 0;
		mCursorIdx[Constants.HARD_LEVEL] = 0;
		mRedrawNeeded = true;
	}

	public int getDifficulty() {
		return m_level;
	}

	/**
	 * diff indexes mLevelDisplay, mCursorIdx and mHelpText, so it must be a valid index into those
	 * arrays.
	 */
	public void setDifficulty(int diff) {
		m_level = diff;
		mRedrawNeeded = true;
	}

	/**
	 * Mark a puzzle menu item as complete. It unlocks the following menu item.
	 * 
	 * @param menuItIdx
	 *            the 0-based index of the completed menu item.
	 */
	public void setCompleted(int menuItIdx) {
		// Completing the last item changes nothing; otherwise the cursor moves onto the newly
		// available item for the current level only.
		if (menuItIdx < mItems.length - 1) {
			mItems[menuItIdx + 1].setAvailable(true, m_level);
			mCursorIdx[m_level] = menuItIdx + 1;

			mRedrawNeeded = true;
		}
	}

	public void saveState(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();

		// Item 0 is skipped, matching restoreState, which never reads it.
		for (int i = 1; i < mItems.length; i++) {
			editor.putBoolean(AVAILABLE_PREF_PUZZLE_EASY_PREFIX + i, mItems[i].isAvailable(Constants.EASY_LEVEL));
			editor.putBoolean(AVAILABLE_PREF_PUZZLE_MEDIUM_PREFIX + i, mItems[i].isAvailable(Constants.MEDIUM_LEVEL));
			editor.putBoolean(AVAILABLE_PREF_PUZZLE_HARD_PREFIX + i, mItems[i].isAvailable(Constants.HARD_LEVEL));
		}
		// commit writes synchronously, and its boolean result is not used.
		editor.commit();
	}

	public void restoreState(SharedPreferences prefs) {
		// -1 means no unavailable item has been found yet for that level.
		int easyCursor = -1;
		int mediumCursor = -1;
		int hardCursor = -1;

		for (int i = 1; i < mItems.length; i++) {
			boolean avail = prefs.getBoolean(AVAILABLE_PREF_PUZZLE_EASY_PREFIX + i, false);
			mItems[i].setAvailable(avail, Constants.EASY_LEVEL);
			// The cursor lands on the item before the first gap. Example: easy flags for items
			// 1..4 of true, true, false, true put the cursor on item 2, while item 4 stays marked
			// available.
			if (easyCursor < 0 && !avail) {
				easyCursor = i - 1;
			}

			avail = prefs.getBoolean(AVAILABLE_PREF_PUZZLE_MEDIUM_PREFIX + i, false);
			mItems[i].setAvailable(avail, Constants.MEDIUM_LEVEL);
			if (mediumCursor < 0 && !avail) {
				mediumCursor = i - 1;
			}

			avail = prefs.getBoolean(AVAILABLE_PREF_PUZZLE_HARD_PREFIX + i, false);
			mItems[i].setAvailable(avail, Constants.HARD_LEVEL);
			if (hardCursor < 0 && !avail) {
				hardCursor = i - 1;
			}
		}

		if (easyCursor >= 0) {
			mCursorIdx[Constants.EASY_LEVEL] = easyCursor;
		} else {
			// No gap found, so every item is available and the cursor goes to the last one.
			mCursorIdx[Constants.EASY_LEVEL] = mItems.length - 1;
		}

		if (mediumCursor >= 0) {
			mCursorIdx[Constants.MEDIUM_LEVEL] = mediumCursor;
		} else {
			mCursorIdx[Constants.MEDIUM_LEVEL] = mItems.length - 1;
		}

		if (hardCursor >= 0) {
			mCursorIdx[Constants.HARD_LEVEL] = hardCursor;
		} else {
			mCursorIdx[Constants.HARD_LEVEL] = mItems.length - 1;
		}
		mRedrawNeeded = true;
	}

	@Override
	public synchronized void release() {
		mStaticBackground.recycle();
		mStaticForeground.recycle();
		for (int i = 0; i < mLevelDisplay.length; i++) {
			mLevelDisplay[i].recycle();
		}
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].release();
		}
		mHelpPanel.recycle();
		mLock.recycle();
	}

	/**
	 * Nested class defining a item on a menu.
	 */
	private final class MenuItem {
		/**
		 * One flag per difficulty, all false until setAvailable is called.
		 */
		private final boolean[] m_isAvailable;
		private final Bitmap[] m_available;
		private Bitmap m_unavailable;
		private final Point m_coord;
		private boolean m_isLocked;

		public MenuItem(Bitmap[] available, Bitmap unavailable) {
			m_available = available;
			m_unavailable = unavailable;
			m_isAvailable = new boolean[Constants.LEVELS];
			m_coord = new Point();
		}

		public boolean isLocked() {
			return m_isLocked;
		}

		public void setLocked(boolean locked) {
			m_isLocked = locked;
		}

		public boolean isAvailable(int level) {
			return m_isAvailable[level];
		}

		public void setAvailable(boolean available, int level) {
			m_isAvailable[level] = available;
		}

		public int getPositionX() {
			return m_coord.x;
		}

		public int getPositionY() {
			return m_coord.y;
		}

		/**
		 * Layout and hit-testing use the unavailable sprite's size for every level.
		 */
		public int getWidth() {
			return m_unavailable.getWidth();
		}

		public int getHeight() {
			return m_unavailable.getHeight();
		}

		/**
		 * Shift the menu item by an amount <code>(dx, dy)</code>.
		 * 
		 * @param dx
		 *            the amount to shift on the X-axis.
		 * @param dy
		 *            the amount to shift on the Y-axis.
		 */
		public void shift(int dx, int dy) {
			// The offset is cumulative: each call moves the item again.
			m_coord.offset(dx, dy);
		}

		/**
		 * level picks the matching available sprite; otherwise the single unavailable sprite is
		 * drawn.
		 */
		public void draw(Canvas canvas, int level) {
			if (m_isAvailable[level]) {
				canvas.drawBitmap(m_available[level], m_coord.x, m_coord.y, mPaint);
			} else {
				canvas.drawBitmap(m_unavailable, m_coord.x, m_coord.y, mPaint);
			}
		}

		public void release() {
			for (int i = 0; i < m_available.length; i++) {
				m_available[i].recycle();
			}

			m_unavailable.recycle();
		}
	}

	private final class StarCursor {
		/**
		 * Half of one pulse in milliseconds; a full grow-and-shrink cycle lasts 1400 ms.
		 */
		private static final long SHINE_LENGTH = 700;
		private final int[] m_timeOffsets;
		private Bitmap m_image;
		private long m_initAnimTime;

		public StarCursor(Bitmap image) {
			m_image = image;
			// Nine stars for a 3x3 grid, each with a random phase from 0 to 699 ms so they pulse
			// out of step.
			m_timeOffsets = new int[9];
			for (int i = 0; i < m_timeOffsets.length; i++) {
				m_timeOffsets[i] = (int) (Math.random() * SHINE_LENGTH);
			}
		}

		public int getWidth() {
			// The cursor covers a 3x3 grid of the star image.
			return m_image.getWidth() * 3;
		}

		public int getHeight() {
			return m_image.getHeight() * 3;
		}

		public void draw(Canvas c, int x, int y) {
			final long animTime = AnimationUtils.currentAnimationTimeMillis() - m_initAnimTime;

			int w = m_image.getWidth();
			int h = m_image.getHeight();
			int sc;
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sc = c.save();

					// The phase wraps every 1400 ms; the first half grows each star from 0.5 to
					// 1.0 and the second half shrinks it back.
					long animTimeTmp = (m_timeOffsets[i * 3 + j] + animTime) % (SHINE_LENGTH * 2);
					float scale;
					if (animTimeTmp > SHINE_LENGTH) {
						// Example: t = 1050 gives 1 - 350/1400 = 0.75, and t = 350 on the rising
						// branch also gives 0.5 + 350/1400 = 0.75.
						scale = 1f - (float) (animTimeTmp - SHINE_LENGTH) / ((float) SHINE_LENGTH * 2);
					} else {
						scale = 0.5f + (float) animTimeTmp / ((float) SHINE_LENGTH * 2);
					}

					// Each shrunken star is centred in its cell. Example: w = 20 at scale 0.75
					// adds (20 - 15) / 2 = 2.5 px.
					c.translate(i * w + x + (w - w * scale) / 2, j * h + y + (h - h * scale) / 2);
					c.scale(scale, scale);
					c.drawBitmap(m_image, 0, 0, mPaint);

					c.restoreToCount(sc);
				}
			}
		}
	}
}
