/*
 * Stand-in for the app's link to Google Play in-app billing, which can't be had here. It answers
 * unpaid: billing is supported, a purchase comes back cancelled and a restore finds no orders.
 */
package com.melviria.bbq;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	public static class RequestPurchase {
	}

	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(), Consts.ResponseCode.RESULT_USER_CANCELED);
		ResponseHandler.purchaseResponse(Consts.PurchaseState.CANCELED, productId, System.currentTimeMillis(),
				developerPayload, null, null, null);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Confirms a notification: there is nothing to confirm to, so the service just stops. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
