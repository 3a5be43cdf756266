package com.brarezo.snakespuzzles;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class PuzzleScreen implements Screen {

	/**
	 * Snap tolerance in holder pixels, since touch points are divided by m_scale; a piece locks
	 * only when both axes are strictly under 30 pixels from its target.
	 */
	private static final int PRECISION = 30;
	private static final long LOCK_ANIM_DURATION = 500L;
	private static final long RESET_ANIM_DURATION = 700L;
	
	private static final String HOLDER_RES_PREFIX = "holder";
	private static final String HOLDER_HARD_RES_PREFIX = "holderhard";
	private static final String UNLOCKED_RES_PREFIX = "unlocked";
	private static final String LOCKED_RES_PREFIX = "locked";
	private static final String UNLOCKED_ORDERED_RES_PREFIX = "unlockedordered";
	private static final String LOCKED_ORDERED_RES_PREFIX = "lockedordered";
	private static final String UNLOCKED_COORD_RES_PREFIX = "unlockedcoord";
	private static final String LOCKED_COORD_RES_PREFIX = "lockedcoord";
	
	/**
	 * -1 means no puzzle is loaded yet; setPuzzle and release recycle piece bitmaps only when this
	 * differs from -1.
	 */
	private int m_puzzleId = -1;
	private final ScreenSwitcher m_parent;
	private final int m_pieceLockedSnd;
	private final int m_wrongPieceSnd;
	private final int m_puzzleCompletedSnd;
	private final Paint mPaint;
	private PuzzleStatusListener m_listener;
	private boolean m_ordered;
	/**
	 * Order rule: locked pieces fill the front of the array in lock order and unlocked ones
	 * follow; the last element is drawn on top.
	 */
	private PuzzlePiece[] m_pieces;
	private PuzzlePiece m_movingPiece;
	private int m_movingPiecePadX;
	private int m_movingPiecePadY;
	private Bitmap m_holder;
	private Bitmap m_back;
	private Bitmap mStaticBackground;
	private Canvas mStaticBackgroundCanvas;
	private float m_scale;
	/**
	 * Piece index that must be placed next in ordered mode; it also counts pieces locked so far.
	 */
	private int m_nextValidPieceIdx;
	private boolean mRedrawNeeded;
	
	public PuzzleScreen(ScreenSwitcher parent) throws Exception {
		m_parent = parent;
		m_pieceLockedSnd = SoundManager.load(m_parent.getContext(), R.raw.locked);
		m_wrongPieceSnd = SoundManager.load(m_parent.getContext(), R.raw.wrong);
		m_puzzleCompletedSnd = SoundManager.load(m_parent.getContext(), R.raw.applaud);
		mPaint = m_parent.mPaint;
	
	}
	
	public int getPuzzleId() {
		return m_puzzleId;
	}
	
	public void setPuzzle(int puzzleId) throws Exception {
		setPuzzle(puzzleId, false, false);
	}
	
	/**
	 * Resources are found by field name, e.g. id 3 gives R.drawable.holder3 or holderhard3; a
	 * missing field throws. Only the holder is decoded here, and the pieces are built on the next
	 * doDraw.
	 */
	public synchronized void setPuzzle(int puzzleId, boolean ordered, boolean hard) throws Exception {
		if(m_puzzleId != -1) {
			// Release the bitmaps of the currently loaded puzzle manually
			for(int i = 0; i < m_pieces.length; ++i) {
				m_pieces[i].recycle();
			}
		}
		m_puzzleId = puzzleId;
		m_ordered = ordered;
		if(hard) {
			m_holder	= BitmapFactory.decodeResource(m_parent.getResources(),
						  R.drawable.class.getField(HOLDER_HARD_RES_PREFIX+m_puzzleId).getInt(null));
		}
		else {
			m_holder	= BitmapFactory.decodeResource(m_parent.getResources(),
						  R.drawable.class.getField(HOLDER_RES_PREFIX + m_puzzleId).getInt(null));
		}
		m_nextValidPieceIdx = 0;
		mRedrawNeeded = true;
	}

	public void setListener(PuzzleStatusListener puzzleStatusListener) {
		m_listener = puzzleStatusListener;
	}
	
	@Override
	public void initScale() {
		mStaticBackground = Bitmap.createBitmap(m_parent.getActualWidth(), m_parent.getActualHeight(), Bitmap.Config.RGB_565);
		mStaticBackgroundCanvas = new Canvas(mStaticBackground);
	}
	
	/**
	 * Redraw the background and set the pieces definition for the current puzzle id
	 */
	private void redraw() {
		// Example: 800x480 canvas and 400x300 holder give scale = min(2.0, 1.6) = 1.6, deltaX =
		// round((500-400)/2) = 50 and deltaY = 0, which centres the holder in scaled units.
		final int cvWidth = m_parent.getActualWidth();
		final int cvHeight = m_parent.getActualHeight();
		// Compute the scale factor we need to apply in order to fill the whole screen
		m_scale = Math.min((float) cvWidth/m_holder.getWidth(), (float) cvHeight/m_holder.getHeight());
		// By how much do we have to expand the canvas because of the scaling operation ?
		final int deltaX = Math.round((cvWidth/m_scale - m_holder.getWidth())/2);
		final int deltaY = Math.round((cvHeight/m_scale - m_holder.getHeight())/2);
		
		// Prepare the puzzle background and all the pieces
		Bitmap bitmap = BitmapFactory.decodeResource(m_parent.getResources(),
				R.drawable.background);
		Bitmap scaledBg = Bitmap.createScaledBitmap(bitmap, cvWidth, cvHeight, false);
		bitmap.recycle();
		mStaticBackgroundCanvas.drawBitmap(scaledBg, 0, 0, null);
		scaledBg.recycle();
		final int sc = mStaticBackgroundCanvas.save();
		mStaticBackgroundCanvas.scale(m_scale, m_scale);
		mStaticBackgroundCanvas.drawBitmap(m_holder, deltaX, deltaY, mPaint);
		// The holder is recycled once drawn, so redraw can run only once per setPuzzle; clearing
		// mRedrawNeeded at the end keeps it that way.
		m_holder.recycle();
		m_back = BitmapFactory.decodeResource(m_parent.getResources(), R.drawable.back);
		// The back button is drawn at the scaled origin without the delta shift; only its size is
		// read afterwards, for the back hit test in onTouchEvent.
		mStaticBackgroundCanvas.drawBitmap(m_back, 0, 0, mPaint);
		m_back.recycle();
		TypedArray unlocked;
		TypedArray locked;
		Resources res = m_parent.getResources();
		Class<R.array> arrayIds = R.array.class;
		if(m_ordered) {
			try {
				unlocked = res.obtainTypedArray(arrayIds.getField(UNLOCKED_ORDERED_RES_PREFIX+m_puzzleId).getInt(null));
				locked = res.obtainTypedArray(arrayIds.getField(LOCKED_ORDERED_RES_PREFIX+m_puzzleId).getInt(null));
			} catch (Exception e) {
				unlocked = null;
				locked = null;
				Log.e(getClass().getName(), "Could not load resources for puzzle "+m_puzzleId, e);
			}
			redrawOrderPanel(mStaticBackgroundCanvas, m_scale, unlocked.length());
		}
		else {
			try {
				unlocked = res.obtainTypedArray(arrayIds.getField(UNLOCKED_RES_PREFIX+m_puzzleId).getInt(null));
				locked = res.obtainTypedArray(arrayIds.getField(LOCKED_RES_PREFIX+m_puzzleId).getInt(null));
			} catch (Exception e) {
				unlocked = null;
				locked = null;
				Log.e(getClass().getName(), "Could not load resources for puzzle "+m_puzzleId, e);
			}
		}
		
		int [] lockedCoord;
		int [] unlockedCoord;
		try {
			// Each coordinate array holds x,y pairs in holder pixels, so piece i uses entries 2i
			// and 2i+1 and needs two entries per piece.
			lockedCoord = res.getIntArray(arrayIds.getField(LOCKED_COORD_RES_PREFIX+m_puzzleId).getInt(null));
			unlockedCoord = res.getIntArray(arrayIds.getField(UNLOCKED_COORD_RES_PREFIX+m_puzzleId).getInt(null));
		} catch (Exception e) {
			Log.e(getClass().getName(), "Could not load resources for puzzle "+m_puzzleId, e);
			unlockedCoord = new int[0];
			lockedCoord = unlockedCoord;
		}
		m_pieces = new PuzzlePiece[unlocked.length()];
		for(int i = 0; i < m_pieces.length; ++i) {
			m_pieces[i] = new PuzzlePiece(i, BitmapFactory.decodeResource(res, unlocked.getResourceId(i, -1)),
					BitmapFactory.decodeResource(res, locked.getResourceId(i, -1)));
			m_pieces[i].setUnlockedPosition(unlockedCoord[i*2], unlockedCoord[i*2+1]);
			m_pieces[i].setLockedPosition(lockedCoord[i*2], lockedCoord[i*2+1]);
			// Moves all three positions into the same centred frame the holder was drawn in.
			m_pieces[i].shift(deltaX, deltaY);
		}
		unlocked.recycle();
		locked.recycle();
		// Undo the scale so the background canvas is unscaled the next time it is filled.
		mStaticBackgroundCanvas.restoreToCount(sc);
		mRedrawNeeded = false;
	}
	
	@Override
	public synchronized void doDraw(Canvas canvas) {
		// synchronized with setPuzzle, so a puzzle switch cannot interleave with building the
		// pieces.
		if(mRedrawNeeded) {
			redraw();
		}
		canvas.drawBitmap(mStaticBackground, 0, 0, null);
		
		final int sc = canvas.save();
		// Pieces use holder units and the same delta shift, so they line up with the holder baked
		// into the background.
		canvas.scale(m_scale, m_scale);
		
		if(m_ordered) {
			// draw the order
			drawOrder(canvas, m_nextValidPieceIdx);
		}
		
		// Draw the puzzle pieces
		for(int i = 0; i < m_pieces.length; ++i) {
			m_pieces[i].draw(canvas);
		}
		
		canvas.restoreToCount(sc);
	}
	
	/**
	 * To be overwritten by the derived classes.
	 * In case of an ordered puzzle, redraw the order display
	 * @param canvas The canvas to draw on
	 * @param scale The scale factor
	 * @param nPieces The number of puzzle pieces
	 */
	protected void redrawOrderPanel(Canvas canvas, float scale, int nPieces) {
	}
	
	/**
	 * To be overwritten by the derived classes.
	 * In case of an ordered puzzle, draw the order display in its current state.
	 * @param canvas The canvas to draw on
	 * @param pieceIdx The currently valid piece index
	 */
	protected void drawOrder(Canvas canvas, int pieceIdx) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int eventaction = event.getAction();
		// Touch points are converted to holder units to match the piece coordinates.
		final int x = Math.round(event.getX() / m_scale);
		final int y = Math.round(event.getY() / m_scale);
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			if(m_movingPiece == null) {
				// look for a piece that the user wants to grab
				for(int i = m_pieces.length-1; i >= 0; --i) { // we need to start by the end
					// because we might have moved some pieces before
					if(m_pieces[i].isLocked()) {
						// Locked pieces sit at the front, so the first locked one found ends the
						// search.
						break;
					}
					int pieceX = m_pieces[i].getPositionX();
					int pieceY = m_pieces[i].getPositionY();
					if((x > pieceX)&&(y > pieceY)&&
							(x < pieceX+m_pieces[i].getWidth())&&
							(y < pieceY+m_pieces[i].getHeight())) {
						m_movingPiece = m_pieces[i];
						// Offset of the finger from the piece corner, kept while dragging so the
						// piece does not jump under the finger.
						m_movingPiecePadX = x-pieceX;
						m_movingPiecePadY = y-pieceY;
						if(i != m_pieces.length-1) {
							// Move this piece to the end, other pieces so that we
							// don't display any other unlocked piece on top of it
							for(int j = i; j < m_pieces.length-1; ++j) {
								m_pieces[j] = m_pieces[j+1];
							}
							m_pieces[m_pieces.length-1] = m_movingPiece;
						}
						// Every piece but the grabbed one, now last, is drawn at half opacity.
						for(int j=0; j < m_pieces.length-1; ++j) {
							m_pieces[j].setTransparent(true);
						}
						return true;
					}
				}
				// The back hit test runs only when no unlocked piece was under the finger.
				if((x>0)&&(y>0)&&(x<m_back.getWidth())&&(y<m_back.getHeight())) {
					if(m_listener != null) {
						m_listener.onBackPressed();
					}
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing leaves the piece where it was dropped; only opacity and the grab are
			// cleared.
			for(int i=0; i < m_pieces.length; ++i) {
				m_pieces[i].setTransparent(false);
			}
			m_movingPiece = null;
			break;

		case MotionEvent.ACTION_MOVE:
			if(m_movingPiece != null) {
				m_movingPiece.move(x-m_movingPiecePadX,y-m_movingPiecePadY);
				if(m_movingPiece.matches(PRECISION)) {
					// we got a corresponding piece, but is it the right one ?
					// find the first piece that is not locked yet
					int toLock;
					// toLock ends up equal to the number of locked pieces, which is also the slot
					// the next locked piece takes.
					for(toLock = 0; toLock < m_pieces.length; ++toLock) {
						if(!m_pieces[toLock].isLocked()) {
							break;
						}
					}
					
					// In ordered mode, a piece that is in place but out of turn is sent back home.
					if((m_ordered)&&(m_nextValidPieceIdx != m_movingPiece.getIndex())) {
						// nope, not the right order
						SoundManager.play(m_wrongPieceSnd);
						m_movingPiece.reset();
					}
					else {
						// a nice piece !
						if(toLock == m_pieces.length -1) {
							// the puzzle is complete !
							SoundManager.play(m_puzzleCompletedSnd);
							// The listeners are nested from back to front, so each one's
							// localListener belongs to the next index. Locking the dragged last
							// piece starts index 0, then 1 and so on, and each piece is swapped
							// into the last slot so its animation draws on top.
							Animation.AnimationListener listener = null;
							if(m_ordered) {
								for(int i=m_pieces.length-1; i >= 0; --i) {
									final PuzzlePiece localPiece = m_pieces[i];
									final Animation.AnimationListener localListener = listener;
									final int localIdx = i;
									listener = new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											if(m_pieces.length-1 != localIdx) {
												m_pieces[localIdx] = m_pieces[m_pieces.length-1];
												m_pieces[m_pieces.length-1] = localPiece;
											}
											else {
												m_pieces[0] = m_pieces[m_pieces.length-1];
												m_pieces[m_pieces.length-1] = localPiece;
											}
											localPiece.lock(localListener);
										}
									};
								}
								m_pieces[m_pieces.length-1].lock(listener);
							}
							else {
								// This chain skips the last slot and runs from index length-2 down
								// to 0.
								for(int i=0; i < m_pieces.length-1; ++i) {
									final PuzzlePiece localPiece = m_pieces[i];
									final Animation.AnimationListener localListener = listener;
									final int localIdx = i;
									listener = new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											m_pieces[localIdx] = m_pieces[m_pieces.length-1];
											m_pieces[m_pieces.length-1] = localPiece;
											localPiece.lock(localListener);
										}
									};
								}
								m_pieces[m_pieces.length-1].lock(listener);
							}
							++m_nextValidPieceIdx;
							if(m_listener != null) {
								// Reported at once, before any of the chained animations has
								// played.
								m_listener.onPuzzleCompleted();
							}
						}
						else {
							m_movingPiece.lock();
							SoundManager.play(m_pieceLockedSnd);
							// Example: 5 pieces with 2 locked: slots 4 and 3 take 3 and 2, and
							// then slot 2 gets the dragged piece. Slot 4 held the dragged piece,
							// so nothing is lost.
							for(int i=m_pieces.length-1; i > toLock; --i) {
								m_pieces[i] = m_pieces[i-1];
							}
							m_pieces[toLock] = m_movingPiece;
							++m_nextValidPieceIdx;
						}
					}
					for(int i=0; i < m_pieces.length; ++i) {
						m_pieces[i].setTransparent(false);
					}
					m_movingPiece = null;
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * A finished puzzle restarts from scratch; otherwise only unlocked pieces go home, and locked
	 * ones and the order index stay.
	 */
	public void reset() {
		boolean isComplete = true;
		for(int i = 0; i<m_pieces.length; ++i) {
			if(!m_pieces[i].isLocked()) {
				isComplete = false;
				break;
			}
		}
		if(isComplete) {
			for(int i=0; i<m_pieces.length; ++i) {
				m_pieces[i].reset();
			}
			m_nextValidPieceIdx = 0;
		}
		else {
			for(int i=0; i<m_pieces.length; ++i) {
				if(!m_pieces[i].isLocked()) {
					m_pieces[i].reset();
				}
			}
		}
	}
	

	public static interface PuzzleStatusListener {
		/**
		 * Callback for the parent activity when the user triggers an event
		 * that might lead to a puzzle piece to be locked.
		 * @param pieceId The piece index (0-indexed)
		 */
		public void onPieceLocked(int pieceId);
		/**
		 * Callback for the parent activity when the user triggers an event
		 * that might lead to the completion of a puzzle.
		 */
		public void onPuzzleCompleted();
		/**
		 * Callback for the parent activity when the user hits the back button.
		 */
		public void onBackPressed();
	}

	/**
	 * Each piece keeps a home position, a target position and a current one; all of them share the
	 * holder's frame.
	 */
	private final class PuzzlePiece {
		private final int m_index;
		private int mLockedX;
		private int mLockedY;
		private int mUnlockedX;
		private int mUnlockedY;
		private int mMovingX;
		private int mMovingY;
		private Bitmap m_unlocked;
		private Bitmap mLocked;
		private final Paint mUnlockedPaint;
		private boolean m_isLocked = false;
		private boolean m_reset = false;
		private Animation m_anim;
		private Transformation m_lockAnimTrans = new Transformation();
		
		public PuzzlePiece(int index, Bitmap unlocked, Bitmap locked) {
			m_index = index;
			m_unlocked = unlocked;
			mLocked = locked;
			mUnlockedPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		
		public void setLockedPosition(int x, int y) {
			mLockedX = x;
			mLockedY = y;
		}
		
		public void setUnlockedPosition(int x, int y) {
			mUnlockedX = x;
			mUnlockedY = y;
			mMovingX = x;
			mMovingY = y;
		}

		/**
		 * Index getter to get the puzzle piece index 
		 * @return the piece index
		 */
		public int getIndex() {
			return m_index;
		}
		
		public int getPositionX() {
			return mMovingX;
		}
		
		public int getPositionY() {
			return mMovingY;
		}
		
		public int getWidth() {
			return m_unlocked.getWidth();
		}
		
		public int getHeight() {
			return m_unlocked.getHeight();
		}
		
		/**
		 * Shift all the piece coordinates by the specified amount
		 * @param dx The horizontal shifting
		 * @param dy The vertical shifting
		 */
		public void shift(int dx, int dy) {
			mUnlockedX += dx;
			mUnlockedY += dy;
			mLockedX += dx;
			mLockedY += dy;
			mMovingX += dx;
			mMovingY += dy;
		}
		
		public void move(int x, int y) {
			mMovingX = x;
			mMovingY = y;
		}
		
		public boolean matches(int precision) {
			return ((Math.abs(mMovingX-mLockedX) < precision)&&
					(Math.abs(mMovingY-mLockedY) < precision));
		}
		
		public boolean isLocked() {
			return m_isLocked;
		}

		/**
		 * Reset the puzzle piece.
		 */
		public synchronized void reset() {
			m_isLocked = false;
			m_reset = true;
			// The translation is relative to the current spot. Once it ends, draw snaps the
			// position home through m_reset.
			m_anim = new TranslateAnimation(0, mUnlockedX-mMovingX, 0, mUnlockedY-mMovingY);
			m_anim.setDuration(RESET_ANIM_DURATION);
			// Prepare the transformation object (required by all animations)
			m_anim.initialize(0, 0, 0, 0);
		}
		
		/**
		 * Lock the puzzle piece.
		 */
		public synchronized void lock() {
			lock(null);
		}
		
		/**
		 * Lock the puzzle piece.
		 * @param listener An animation listener that will start when this piece locking animation ends 
		 */
		public synchronized void lock(Animation.AnimationListener listener) {
			m_isLocked = true;
			mMovingX = mLockedX;
			mMovingY = mLockedY;
			// Grows to double size around the target's centre and then reverses, for 2 x 500 ms in
			// total.
			m_anim = new ScaleAnimation(1,2,1,2, mLockedX + mLocked.getWidth()/2, mLockedY + mLocked.getHeight()/2);
			m_anim.setRepeatMode(Animation.REVERSE);
			m_anim.setRepeatCount(1);
			m_anim.setDuration(LOCK_ANIM_DURATION);
			if(listener != null) {
				m_anim.setAnimationListener(listener);
			}
			// Prepare the transformation object (required by all animations)
			m_anim.initialize(0, 0, 0, 0);
			// This fires on every lock call, so the completion chain reports each piece again.
			if(m_listener != null) {
				m_listener.onPieceLocked(m_index);
			}
		}
		
		public void setTransparent(boolean transparent) {
			if(transparent) {
				mUnlockedPaint.setAlpha(127);
			}
			else {
				mUnlockedPaint.setAlpha(255);
			}
		}
		
		public synchronized void draw(Canvas canvas) {
			// An animation that is present and not finished takes over drawing. Otherwise the
			// locked bitmap is drawn at the target, or the unlocked one at its current spot.
			if((m_anim == null)||(m_anim.hasEnded())) {
				if(m_isLocked) {
					canvas.drawBitmap(mLocked, mLockedX, mLockedY, mPaint);
				}
				else {
					if(m_reset) {
						m_reset = false;
						mMovingX = mUnlockedX;
						mMovingY = mUnlockedY;
					}
					canvas.drawBitmap(m_unlocked, mMovingX, mMovingY, mUnlockedPaint);
				}
			}
			else {
				int sc = canvas.save();
				m_anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), m_lockAnimTrans);
				canvas.concat(m_lockAnimTrans.getMatrix());
				// While animating, the unlocked bitmap is drawn at the current position through
				// the animation's matrix.
				canvas.drawBitmap(m_unlocked, mMovingX, mMovingY, mPaint);
				canvas.restoreToCount(sc);
			}
		}

		/**
		 * Recycle the bitmaps used by this instance
		 */
		public void recycle() {
			m_unlocked.recycle();
			mLocked.recycle();
		}
	}

	@Override
	public void release() {
		SoundManager.unload(m_pieceLockedSnd);
		SoundManager.unload(m_wrongPieceSnd);
		SoundManager.unload(m_puzzleCompletedSnd);
		mStaticBackground.recycle();
		// Piece bitmaps exist only after a puzzle has been set.
		if(m_puzzleId != -1) {
			// Release the bitmaps of the currently loaded puzzle manually
			for(int i = 0; i < m_pieces.length; ++i) {
				m_pieces[i].recycle();
			}
		}
	}
}
