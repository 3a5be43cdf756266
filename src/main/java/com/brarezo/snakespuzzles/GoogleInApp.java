package com.brarezo.snakespuzzles;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

public abstract class GoogleInApp {

// Create a service connection object and get the IInAppBillingService
	private IInAppBillingService mService;

	// Debug tag, for logging
	static private String TAG = "BillingTransactions";

	private final Activity mParentActivity;

	public GoogleInApp(Activity pParent) {
		mParentActivity = pParent;
		
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mParentActivity.bindService(serviceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		// Destroy the service connection
		// when the Activity is destroyed
		if (mService != null) {
			mParentActivity.unbindService(mServiceConnection);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public void requestPurchase(String productID) {

		// Create a try-catch block for the service call
		// in case there's a DeadObjectException
		try {
			// Define a Bundle object and call getBuyIntent() to get the
			// PendingIntent
			Bundle buyIntentBundle = mService.getBuyIntent(3,
					mParentActivity.getPackageName(), productID, "inapp", "");

			/*
			 * Check the return code: If it's 0, continue. If it's 7, the
			 * product has already been purchased and the entitlement is
			 * granted. Any other code is ignored.
			 */

			int response = getResponseCodeFromBundle(buyIntentBundle);

			if (response == 0) {

				// Get the PendingIntent object from the Bundle
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");

				// Call the startIntentSenderForResult method for the
				// PendingIntent

				mParentActivity.startIntentSenderForResult(
						pendingIntent.getIntentSender(), 648, new Intent(),
						Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));

			} else if (response == 7) {

				// Start the premium features of the app
				onEntitlementChanged(true);

			}

		} catch (RemoteException e) {
			Log.w(TAG, e);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}

	}

	public boolean isPurchaseSupported() {
		try {

			// Call isBillingSupported() and check the returned integer:
			// If the return code is 0, purchases are supported
			if (mService
					.isBillingSupported(3, mParentActivity.getPackageName(),
							"inapp") == 0) {
				return true;

			}
		} catch (RemoteException e) {
			Log.w(TAG, e);
		}
		return false;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Compare requestCode with the purchase request code
		if (requestCode == 648) {

			// Get the response code from the intent and handle it
			// like the return code from a Bundle. The INAPP_PURCHASE_DATA string
			// in the intent contains the transaction data for the user
			int response = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// If the response code is 0, or 7 (item already purchased),
			// the entitlement is granted; any other code revokes it
			if (response == 0 || response == 7) {
				onEntitlementChanged(true);
			} else {
				onEntitlementChanged(false);
			}

		} 
	}

	private int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		if (code == null) {
			Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
			return 0;
		}
		else if (code instanceof Integer) return ((Integer) code).intValue();
		else if (code instanceof Long) return (int)((Long) code).longValue();
		else {
			Log.w(TAG, "Unexpected type for bundle response code.");
			Log.w(TAG, code.getClass().getName());
			return -1;
		}
	}
	protected abstract void onEntitlementChanged(boolean hasIt);
}
