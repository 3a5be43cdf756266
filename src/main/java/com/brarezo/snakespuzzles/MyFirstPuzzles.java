/*
 * Hosts the puzzle game as one Android activity: onCreate builds four screens inside a
 * ScreenSwitcher, loads sounds, and wires each screen's listener so taps move between the intro,
 * difficulty, menu and puzzle screens by index. Locked content is bought through a GoogleInApp
 * handler behind a numeric parental question. The unlocked flag is kept in the "ContentDB"
 * preferences, while menu progress goes to the activity's own preferences. Lifecycle methods pause
 * and resume shake detection and sound, register a user-present receiver between onStart and
 * onStop, and release sounds and screens in onDestroy. A "more games" page is shown either in an
 * embedded WebView through a Handler message or by an external viewer.
 */
package com.brarezo.snakespuzzles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class MyFirstPuzzles extends Activity {
    
	private static final String AMAZON_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";
	
	private static final boolean FUHU = false;
	
	private static final boolean AMAZON = false;
	
	/**
	 * Both flags are false as declared, so this is false and showMoreGames opens the website with
	 * an ACTION_VIEW intent instead of the embedded WebView.
	 */
	private static final boolean INTERNAL_MORE_GAMES = FUHU | AMAZON;
		
	
    private ScreenSwitcher m_switcher;
    private MenuScreen m_menu;
    private IntroScreen m_intro;
    private PuzzleScreen m_puzzle;
    private DifficultyScreen m_difficulty;
    
    private ShakeHandler m_shakeHandler;
    
    private int m_buttonClickedSnd;
    /**
     * Sound ids for the spoken numbers one to twelve, filled in onCreate from n1 to n12;
     * onPieceLocked indexes it by piece, so only pieces 0 to 11 are valid.
     */
    private final int[] m_pieceNumberSnd = new int[12];
    
    private WebView mMore;
    private ProgressBar mLoading;
    /**
     * Carries visibility changes for the more-games WebView in a message whose data bundle holds a
     * View visibility constant under the key "viz".
     */
    private Handler mMoreHandler;
    
    /**
     * Mirrors the purchase entitlement; it is restored from "ContentDB" at the end of onCreate and
     * updated by onEntitlementChanged.
     */
    private boolean m_unlocked;
    
    private static String TAG = "MyFirstPuzzlesTransactions";       
    private static final String PRODUCTID = "lvlunlock";
    private BroadcastReceiver mUnlockedReceiver;
    
    private GoogleInApp mInAppHandler;
    
    /**
     * These indices must match the order of the array assigned to m_switcher.mScreens in onCreate,
     * where the intro sits at 0.
     */
    private static final int DIFFICULTY_IDX = 1;
    private static final int MENU_IDX = 2;
    private static final int PUZZLE_IDX = 3;
    
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // When the user gets past the keyguard (ACTION_USER_PRESENT), onResume runs again, so its
        // lock check can now unmute sound that was left muted while the screen was locked.
        mUnlockedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				MyFirstPuzzles.this.onResume();
			}
		};
        
        SoundManager.init(this);
                
        if (!FUHU) {
            mInAppHandler = new GoogleInApp(this) {
				
				@Override
				protected void onEntitlementChanged(boolean unlocked) {
				    // Keeps the field, the menu's lock state and the stored "ContentUnlocked"
				    // value in step; the same key is read back at the end of onCreate, so the
				    // entitlement survives restarts.
				    final MyFirstPuzzles activity = MyFirstPuzzles.this;
				    
					activity.m_unlocked = unlocked;
					activity.m_menu.setLocked(!activity.m_unlocked);
					
					final SharedPreferences.Editor prefs = activity.getSharedPreferences("ContentDB", 0).edit();					
					prefs.putBoolean("ContentUnlocked", unlocked);
					prefs.commit();
				}
			};           		          	
        }
        
        m_buttonClickedSnd = SoundManager.load(getApplicationContext(), R.raw.button);
        
        m_switcher = findViewById(R.id.switcher);
        
        mMore = findViewById(R.id.more);
        mLoading = findViewById(R.id.loading);  
        
        final WebViewClient webClient = new WebViewClient() {
        	@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		final Uri u = Uri.parse(url);
        		final boolean handled;
        		
        		if (u.getHost().equals("market.android.com")) {
        			final String app = u.getQueryParameter("id");        			
        			final Intent market = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + app));        			
        			
        			final PackageManager packManager = getPackageManager();
        			// Checks that some activity can handle the market intent before starting it,
        			// so a device without a store shows the marketNotFound toast instead of
        			// hitting an ActivityNotFoundException.
        			final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(market, PackageManager.MATCH_DEFAULT_ONLY);
        			
        			if(resolvedInfoList.size()>0){
        				startActivity(market);
        			} else {
    					Toast.makeText(MyFirstPuzzles.this, R.string.marketNotFound, 1000).show();
        			}
        			
        			handled = true;
        		} else {
        			handled = false;
        		}
        		
        		return handled;        		
        	};
        	
        	// The loading spinner stays visible from page start until page finish.
        	@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		mLoading.setVisibility(View.VISIBLE);
        	}
        	
        	@Override public void onPageFinished(WebView view, String url) {
        		mLoading.setVisibility(View.INVISIBLE);
        	}
        };
                
        mMore.setInitialScale(1);        
        mMore.setWebViewClient(webClient);
                
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage changes the WebView on the UI thread.
        mMoreHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				final int visibility = msg.getData().getInt("viz");				
				
				if (visibility == View.VISIBLE) {
					// The site is loaded only when showing; hiding changes visibility alone and
					// leaves the loaded page in place.
					mMore.loadUrl(getString(R.string.website_uri));
				}
				
				mMore.setVisibility(visibility);
			}
		};
        
        // If any constructor throws, the array is never assigned, and the screen fields after the
        // failing one stay null.
        try {
        	
        	 //create screens anew
            m_switcher.mScreens = new Screen[] {
            		m_intro = createIntro(m_switcher),  	//0           		
                    m_difficulty = createDifficulty(m_switcher), //1
                    m_menu = createMenu(m_switcher), 	//2
                    m_puzzle = createPuzzle(m_switcher)	//3
            };
        } catch (Exception e) {
        	Log.e(getClass().getName(), "Could not load screen", e);
        }     
        
        m_pieceNumberSnd[0] = SoundManager.load(getApplicationContext(), R.raw.n1);
        m_pieceNumberSnd[1] = SoundManager.load(getApplicationContext(), R.raw.n2);
        m_pieceNumberSnd[2] = SoundManager.load(getApplicationContext(), R.raw.n3);
        m_pieceNumberSnd[3] = SoundManager.load(getApplicationContext(), R.raw.n4);
        m_pieceNumberSnd[4] = SoundManager.load(getApplicationContext(), R.raw.n5);
        m_pieceNumberSnd[5] = SoundManager.load(getApplicationContext(), R.raw.n6);
        m_pieceNumberSnd[6] = SoundManager.load(getApplicationContext(), R.raw.n7);
        m_pieceNumberSnd[7] = SoundManager.load(getApplicationContext(), R.raw.n8);
        m_pieceNumberSnd[8] = SoundManager.load(getApplicationContext(), R.raw.n9);
        m_pieceNumberSnd[9] = SoundManager.load(getApplicationContext(), R.raw.n10);
        m_pieceNumberSnd[10] = SoundManager.load(getApplicationContext(), R.raw.n11);
        m_pieceNumberSnd[11] = SoundManager.load(getApplicationContext(), R.raw.n12);
        
        // Setup shake listener
        m_shakeHandler = new ShakeHandler() {
            @Override
            protected void onShake() {
                final Screen s = m_switcher.getCurrentScreen();
                
                if (s == m_puzzle) {
                    m_puzzle.reset();
                } else if (s == m_menu) {
                    m_menu.reset();
                }
            }
        };
        
        m_intro.setListener(new IntroScreen.ButtonClickedListener() {
            
            @Override public void onButtonClicked() {   			
                SoundManager.play(m_buttonClickedSnd);
                changeScreen(DIFFICULTY_IDX, 1);
            }
        });
        
        m_difficulty.setListener(new DifficultyScreen.DifficultyListener() {
            
            @Override public void onDifficultyChanged(int whichPressed) {
                SoundManager.play(m_buttonClickedSnd);
                
                // -1 is the more-games button; any other value is a difficulty level that is
                // handed to the menu before the menu is shown.
                if (whichPressed == -1) {
                    showMoreGames();
                } else {
                    m_menu.setDifficulty(whichPressed);
                    changeScreen(MENU_IDX, 1);
                }
            }
        });
        
        m_menu.setListener(new MenuScreen.MenuListener() {
            
            @Override public void onMenuItemActivated(int item) {
                SoundManager.play(m_buttonClickedSnd);
                // -1 opens more games; any other item is a puzzle id, which is loaded before the
                // start music plays and the puzzle screen is switched in.
                if (item == -1) {            	
                	showMoreGames();
                } else {
                	selectPuzzle(item);
                	SoundManager.playMusic(getApplicationContext(), R.raw.startlevel);
                	changeScreen(PUZZLE_IDX, 1);
                }
            }
            
            @Override
            public void onBackPressed() {
                SoundManager.play(m_buttonClickedSnd);
                changeScreen(DIFFICULTY_IDX, 0);
            }
            
            @Override
            public void onLockedContentPressed() {
            	// A Throwable from the purchase-support check is treated like no support and shows
            	// the cannot-connect dialog; when purchases are supported, the parental question
            	// is asked before any purchase request.
            	try {	            	
	            	if (mInAppHandler.isPurchaseSupported()) {
	                    showDialog(PARENTAL_CONTROL);
	                } else {
	                    showDialog(DIALOG_CANNOT_CONNECT_ID);
	                }
	            } catch (Throwable t) {
	                showDialog(DIALOG_CANNOT_CONNECT_ID);
	            }
            }
        });
        
        m_puzzle.setListener(new PuzzleScreen.PuzzleStatusListener() {
            
            @Override public void onPuzzleCompleted() {
                // Progress is saved as soon as a puzzle is completed rather than waiting for
                // onStop.
                m_menu.setCompleted(m_puzzle.getPuzzleId());
                m_menu.saveState(getPreferences(MODE_PRIVATE));            
            }
            
            @Override public void onBackPressed() {
                SoundManager.play(m_buttonClickedSnd);
                changeScreen(MENU_IDX, 0);
            }
            
            @Override
            public void onPieceLocked(int piece) {
                // Piece numbers are only spoken above the easy level.
                if (m_menu.getDifficulty() > Constants.EASY_LEVEL) {
                    SoundManager.play(m_pieceNumberSnd[piece]);
                }
            }
        });
        
		// Restore unlocked and puzzle status from file
		final SharedPreferences settings = getSharedPreferences("ContentDB", MODE_PRIVATE);
		// Defaults to locked when no value has ever been stored.
		m_unlocked = settings.getBoolean("ContentUnlocked", false);
		m_menu.setLocked(!m_unlocked);
		m_menu.restoreState(getPreferences(MODE_PRIVATE));
    }
    
    /**
     * Forwards to the switcher; callers in this class pass 1 when moving deeper (intro to
     * difficulty to menu to puzzle) and 0 when going back.
     */
    private void changeScreen(int screen, int pushPop) {        
        m_switcher.switchScreen(screen, pushPop);        
    }
    
    private IntroScreen createIntro(ScreenSwitcher switcher) throws Exception {
    	return new IntroScreen(switcher);
    }
    
    private MenuScreen createMenu(ScreenSwitcher switcher) throws Exception {
    	return new MenuScreen(switcher);
    }
        
    private PuzzleScreen createPuzzle(ScreenSwitcher switcher) throws Exception {
    	// Extends PuzzleScreen with the order strip: redrawOrderPanel lays out the panel and text
    	// metrics for nPieces, and drawOrder then draws the numbers 1 to nPieces with the current
    	// one in white. redrawOrderPanel must therefore run before drawOrder, which reads the
    	// paint and positions it sets.
    	return new PuzzleScreen(switcher) {
            private Bitmap m_order;			    
    	    private Paint mOrderTextPaint;
    	    private float mOrderTextSpaceX;
    	    private int m_nPieces;
    	    private float mOrderTextPosX;
    	    private float mOrderTextPosY;
    	    
    	    @Override
    	    protected void redrawOrderPanel(Canvas canvas, float scaleFactor,	int nPieces) {    	    	
    			m_nPieces = nPieces;
    	    	
    	    	// The panel bitmap is decoded on each call and recycled right after drawing, so
    	    	// m_order cannot be drawn again after this method.
    	    	m_order = BitmapFactory.decodeResource(m_switcher.getResources(), R.drawable.order_panel);
    	    	
    	    	// draw background panel
    	    	final int yPanel = Math.round(m_switcher.getActualHeight() / scaleFactor) - m_order.getHeight();
    	    	canvas.drawBitmap(m_order, 0, yPanel, null);
    	    	m_order.recycle();
    	    	    	    	
    	    	//prepare text rendering stuff
    	    	mOrderTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	    	mOrderTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	    	mOrderTextPaint.setTextSize(35);
    	    	    	    	    	
    	    	mOrderTextPosX = 15;
    	    	// ascent() is negative, so subtracting it puts the baseline one text ascent below
    	    	// a point 13 units under the panel top.
    	    	mOrderTextPosY = (yPanel+13) - mOrderTextPaint.ascent();
    	    	
    	    	// Spreads the labels over 386 units after the 15-unit left margin, and labels from
    	    	// index 10 onward take two slots each; integer division truncates, so 12 pieces
    	    	// give 386/(9+2*2) = 29 and 6 pieces give 386/5 = 77. With nine or fewer pieces
    	    	// the divisor is nPieces-1, so at least two pieces are expected.
    	    	if (m_nPieces > 9) {
    	    		mOrderTextSpaceX = 386/(9 + 2*(m_nPieces-10));    	    		    	    		
    	    	} else {
    	    		mOrderTextSpaceX = 386/(m_nPieces-1);
    	    	}
    	    }

    	    
    	    @Override
    	    protected void drawOrder(Canvas canvas, int idx) {
    	    	for (int i = 0; i < m_nPieces; i++) {
    	    		if (i == idx) {
    	    			mOrderTextPaint.setColor(Color.WHITE);
    	    		} else {
    	    			mOrderTextPaint.setColor(Color.BLACK);
    	    		}
    	    		    	    		    	    		
    	    		// Indices above 9 sit after nine single steps plus two steps each; with 12
    	    		// pieces and a spacing of 29, index 9 lands at x=276, index 10 at
    	    		// 15+261+58=334 and index 11 at 392.
    	    		if (i > 9) {
    	    			canvas.drawText(Integer.toString(i+1), mOrderTextPosX + 9*mOrderTextSpaceX + 2*(i-9)*mOrderTextSpaceX, mOrderTextPosY, mOrderTextPaint);
    	    		} else {
    	    			canvas.drawText(Integer.toString(i+1), mOrderTextPosX + i*mOrderTextSpaceX, mOrderTextPosY, mOrderTextPaint);
    	    		}
    	    	}
    	    }    	    
    	};    	
    }
    
    private DifficultyScreen createDifficulty(ScreenSwitcher switcher) {
    	return new DifficultyScreen(switcher); 
    }                    
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        try {
            // Throws UnsupportedOperationException when shake detection is unavailable; the
            // exception is logged and the resume continues.
            m_shakeHandler.resume(this);
        } catch (UnsupportedOperationException e) {
            Log.w(getClass().getName(), "Shake not supported", e);
        }
        
        super.onResume();
        
        //Para que no suene la música recibiendo un mensaje bloqueado
        if (SoundManager.isMuted()) {
            boolean isScreenLocked = false;
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            
            // Sound stays muted while the keyguard restricts input, and unmute is called only when
            // the screen is unlocked.
            if (keyguardManager.inKeyguardRestrictedInputMode()){
                isScreenLocked = true;
            } else {
              isScreenLocked = false;
            }
            
            if (!isScreenLocked) {
                SoundManager.unmute();
            }
        }
    }
    
    @Override
    protected void onPause() {
    	// Muting here pairs with the conditional unmute in onResume.
    	SoundManager.mute();
    	
        m_shakeHandler.pause(this);
        
        super.onPause();
    }
    
    @Override
    protected void onStart() {
        if (!FUHU) {
        	// Registered in onStart, unregistered in onStop.
        	registerReceiver(mUnlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
        
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	// Menu progress goes to the activity's own preferences, which are separate from the
    	// "ContentDB" file that holds the unlock flag.
    	m_menu.saveState(getPreferences(MODE_PRIVATE));
    	
        if (!FUHU) {
        	unregisterReceiver(mUnlockedReceiver);        	
        }
        
    	super.onStop();  
    }
    
    @Override
    protected void onDestroy() {                
    	
        if (!FUHU) {
        	mInAppHandler.destroy();
        	
        }
    	
    	super.onDestroy();
    	
    	// Any Throwable during sound and switcher teardown is printed rather than propagated, so
    	// the activity still finishes being destroyed.
    	try {
            SoundManager.stopMusic();   
            SoundManager.unload(m_buttonClickedSnd);
            for (int i = 0; i < m_pieceNumberSnd.length; i++) {
                SoundManager.unload(m_pieceNumberSnd[i]);
            }
            
            m_switcher.release();
        } catch (Throwable t) {
        	t.printStackTrace();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // try to ignore events during animation
    	final boolean handled;
    	
    	// While the switcher animates, keys return false unhandled and play no click.
    	if (m_switcher.isAnimating()) {
    		handled = false;
    	} else {
	        SoundManager.play(m_buttonClickedSnd);
	        
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            final Screen currentScreen = m_switcher.getCurrentScreen();
	            
	            // Back closes the more-games view first, then steps from puzzle to menu and from
	            // menu to difficulty; other screens fall through to the default handling. Repeated
	            // back events, with a repeat count above zero, are not intercepted.
	            if (mMore.getVisibility() == View.VISIBLE) {
	            	hideMoreGames();
	            	
	            	handled = true;
	            } else if (currentScreen == m_puzzle) {
	                changeScreen(MENU_IDX, 0);
	                
	                handled = true;
	            } else if (currentScreen == m_menu) {
	            	m_menu.m_showHelp = false;
	            	
	            	changeScreen(DIFFICULTY_IDX, 0);
	                
	                handled = true;
	            } else {
	            	handled = super.onKeyDown(keyCode, event);
	            }
	        } else {
	        	handled = super.onKeyDown(keyCode, event);
	        }
    	}
        
        return handled;
    }
    
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int PARENTAL_CONTROL  = 3;
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	final Dialog dialog;
    	
        // Reached through the deprecated showDialog, which creates each id's dialog once and
        // reuses it after that; unknown ids return null.
        switch(id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
            break;
        case PARENTAL_CONTROL:
        	final EditText input = new EditText(this);
        	input.setInputType(InputType.TYPE_CLASS_NUMBER);
        	
        	// The expected answer is a string resource, and the typed text must equal it exactly.
        	final String answer = getResources().getText(R.string.parental_control_answer).toString();
        	
        	final AlertDialog.Builder parentalDialog = new AlertDialog.Builder(this);        	
        	parentalDialog
	        	.setTitle(R.string.parental_control)
	        	.setIcon(android.R.drawable.stat_sys_warning)
	        	.setMessage(R.string.parental_control_question)
	        	.setView(input)
	        	.setCancelable(true)
	        	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (input.getText().toString().equals(answer)) {
							// Only a correct answer starts the purchase of the lvlunlock product;
							// a wrong one shows a toast and leaves the content locked.
							mInAppHandler.requestPurchase(PRODUCTID);
						} else {
							Toast.makeText(MyFirstPuzzles.this, R.string.parental_control_wrong, Toast.LENGTH_SHORT).show();
						}
					}
				});
        	
        	dialog = parentalDialog.create();
        	
        	break;
        default:
            dialog = null;
        }
        
        return dialog;
    }
    
    private Dialog createDialog(int titleRes, int messageRes) {
    	// The help URL is built when the dialog is created, so it uses the locale in effect at
    	// that moment.
    	final String urlStr = replaceLanguageAndRegion(getString(R.string.help_url));
    	final Uri url = Uri.parse(urlStr);
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder
	        .setTitle(titleRes)
	        .setIcon(android.R.drawable.stat_sys_warning)
	        .setMessage(messageRes)
	        .setCancelable(false)
	        .setPositiveButton(android.R.string.ok, null)
	        .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {                    
	            @Override public void onClick(DialogInterface dialog, int which) {
	            	final Intent viewDialog = new Intent(Intent.ACTION_VIEW, url);
	            	
	                startActivity(viewDialog);
	            }
	        });
        
        return builder.create();
    }
    
    private String replaceLanguageAndRegion(String str) {
    	// Replaces every occurrence of %lang% and %region% with the default locale's lowercase
    	// language and country; for example, "%lang%-%region%" under en_US becomes "en-us". A
    	// locale without a country yields an empty region.
    	if (str.contains("%lang%") || str.contains("%region%")) {
    		final Locale loc = Locale.getDefault();
    		str = str.replace("%lang%", loc.getLanguage().toLowerCase());
    		str = str.replace("%region%", loc.getCountry().toLowerCase());
    	}
    	
        return str;
    }
    
    private void selectPuzzle(int id) { 
    	try {
	    	
	        // The intro is released on the first puzzle selection and nulled, so later selections
	        // skip this step.
	        if (m_intro != null) {
	        	m_intro.release();
	        	m_intro = null;
	        }
	        
	        final int difficulty = m_menu.getDifficulty();
	        // Easy passes neither flag, medium only the first, hard both.
	        m_puzzle.setPuzzle(id, difficulty > Constants.EASY_LEVEL, difficulty == Constants.HARD_LEVEL);
    	} catch (Exception e) {
    		Log.e(getClass().getName(), "Could not select puzzle", e);
    	}
    }
    
    private void hideMoreGames() {
    	setMoreGamesVisibility(View.GONE);
    }
    
    private void showMoreGames() {    	
    	if (INTERNAL_MORE_GAMES) {
    		setMoreGamesVisibility(View.VISIBLE);
    	} else {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_uri))));
    	}
    }    
    
    private void setMoreGamesVisibility(int visibility) {
    	// Visibility changes all go through mMoreHandler, so the WebView is touched on the
    	// handler's thread whichever thread calls this.
    	final Message msg = mMoreHandler.obtainMessage();
    	msg.getData().putInt("viz", visibility);
    	mMoreHandler.sendMessage(msg);
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Every result is passed on, whatever its requestCode.
        mInAppHandler.handleActivityResult(requestCode, resultCode, data);                
    }
}
