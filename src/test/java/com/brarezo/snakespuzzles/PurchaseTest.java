/*
 * Tests the unlock purchase behind the locked tail item, using a stub billing service bound in
 * place of the store's. With no service, or one that reports 3 for support, a cannot-connect
 * dialog appears, and its negative button opens a locale-specific help page. Otherwise a parental
 * question guards the purchase: a wrong answer shows a toast and leaves billing alone, while the
 * right answer asks for a buy intent. Activity results under request 648 unlock on code 0 or 7 and
 * lock on the others. The unlock is kept in ContentDB preferences across restarts.
 */
package com.brarezo.snakespuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import com.android.vending.billing.IInAppBillingService;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Colour of the lock drawn at LOCK_AT, next to the tail item.
	 */
	private static final int LOCK = 0xff444444;
	private static final int[] LOCK_AT = { 160, 130 };

	/** The billing service a test binds: it answers with what the test sets. */
	static class Billing extends IInAppBillingService.Stub {
		/**
		 * Value returned by isBillingSupported; it is 0 unless a test sets it.
		 */
		int supported;
		/**
		 * Put into the buy bundle as RESPONSE_CODE with its own type, Integer or Long. Any other
		 * value, null included, leaves the key out.
		 */
		Object response;
		/**
		 * Last sku asked for. It stays null until getBuyIntent is called, which lets a test see
		 * whether a purchase was started.
		 */
		String sku;

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return supported;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			this.sku = sku;
			final Bundle bundle = new Bundle();
			if (response instanceof Integer) {
				bundle.putInt("RESPONSE_CODE", (Integer) response);
			} else if (response instanceof Long) {
				bundle.putLong("RESPONSE_CODE", (Long) response);
			}
			// Every bundle carries an immutable pending intent that the activity can launch.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}
	}

	/** The menu at easy, with this billing service bound (none for null). */
	static Game menu(Billing billing) {
		// With null, nothing is registered for the bind intent, so binding finds no service.
		if (billing != null) {
			// Robolectric routes a bind with this action and package to the stub.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "Billing"), billing);
		}
		return new Game().menu(0);
	}

	private static boolean unlocked(Game game) {
		// Reads the unlock flag straight from the ContentDB preferences, defaulting to false.
		return game.activity.getSharedPreferences("ContentDB", 0).getBoolean("ContentUnlocked", false);
	}

	/** Taps the locked tail item and answers the parental question. */
	private static void answer(Game game, String answer) {
		game.tap(Game.ITEM[3][0], Game.ITEM[3][1]);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(answer);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's work, including any billing call, run on the looper.
		game.after(100);
	}

	@Test
	public void withNoBillingALockedItemShowsCannotConnectWhoseLearnMoreOpensTheHelpPage() {
		// With a French Canadian locale, the help address must carry the fr-ca path.
		Locale.setDefault(new Locale("fr", "CA"));
		final Game game = menu(null);
		// The item is locked before any purchase.
		assertTrue(game.shows(LOCK, LOCK_AT[0], LOCK_AT[1]));
		game.tap(Game.ITEM[3][0], Game.ITEM[3][1]);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.activity.getString(R.string.cannot_connect_title), shadowOf(dialog).getTitle());

		// The negative button is the learn-more one.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		game.after(100);
		final Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://games.example.com/help/fr-ca/purchases.html", intent.getDataString());
		assertFalse(unlocked(game));
	}

	@Test
	public void theRightParentalAnswerBuysTheUnlockWhichIsKept() {
		final Billing billing = new Billing();
		// A bundle code of 7 makes the right answer unlock at once.
		billing.response = 7;
		Game game = menu(billing);
		// "3" is a wrong answer: a toast is shown, no buy intent is asked for, and the item stays
		// locked.
		answer(game, "3");
		assertEquals(game.activity.getString(R.string.parental_control_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(billing.sku);
		assertFalse(unlocked(game));

		answer(game, game.activity.getString(R.string.parental_control_answer));
		assertEquals("lvlunlock", billing.sku);
		assertTrue(unlocked(game));
		assertFalse(game.shows(LOCK, LOCK_AT[0], LOCK_AT[1]));
		game.controller.pause().stop().destroy();

		// A fresh start with no billing still shows the item unlocked, from the stored flag alone.
		game = menu(null);
		assertFalse(game.shows(LOCK, LOCK_AT[0], LOCK_AT[1]));
		game.tap(Game.ITEM[3][0], Game.ITEM[3][1]);
		// Passes both when no dialog was ever shown and when the last one is closed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void thePurchaseResultUnlocksOnZeroOrSevenAndLocksOtherwise() {
		final Billing billing = new Billing();
		billing.response = 0;
		final Game game = menu(billing);
		answer(game, "12");
		// "12" gets past the question. With code 0 the buy intent is launched for a result under
		// 648, and nothing unlocks until that result arrives.
		assertEquals(648, shadowOf(game.activity).getLastIntentSenderRequest().requestCode);
		assertFalse(unlocked(game));
		// Results are applied in the order 0, 1, 7, 6, giving unlocked, locked, unlocked, locked,
		// so each result overwrites the flag.
		for (int code : new int[] { 0, 1, 7, 6 }) {
			shadowOf(game.activity).callOnActivityResult(648, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", code));
			assertEquals(code == 0 || code == 7, unlocked(game));
		}
		// A result under any other request code is ignored, and the flag stays false from code 6.
		shadowOf(game.activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertFalse(unlocked(game));
	}

	@Test
	public void theBundleResponseCodeIsReadAsIntegerOrLongAndMissingMeansOk() {
		final Billing billing = new Billing();
		final Game game = menu(billing);
		// No response set means no RESPONSE_CODE key, which is read as 0, so the buy intent is
		// launched.
		answer(game, "12");
		assertEquals(648, shadowOf(game.activity).getLastIntentSenderRequest().requestCode);
		assertFalse(unlocked(game));

		// A Long 7 counts the same as an Integer 7.
		billing.response = 7L;
		answer(game, "12");
		assertTrue(unlocked(game));
	}

	@Test
	public void billingThatSupportsNoPurchasesShowsCannotConnect() {
		final Billing billing = new Billing();
		// A support answer of 3 is treated like having no service.
		billing.supported = 3;
		final Game game = menu(billing);
		game.tap(Game.ITEM[3][0], Game.ITEM[3][1]);
		assertEquals(game.activity.getString(R.string.cannot_connect_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

}
