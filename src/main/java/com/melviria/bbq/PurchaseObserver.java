/*
 * Base class for billing listeners. Subclasses implement the four on... callbacks, and
 * ResponseHandler calls the package-private post... methods. Each post method wraps its answer in
 * a Runnable and posts it to the handler given at construction, so the callback runs later on that
 * handler's looper thread rather than on the thread that received the answer. The arguments are
 * captured as final locals for that deferred run.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers through ResponseHandler, and delivers them on the
 * Handler's thread.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime,
			String developerPayload, String signedData, String signature, String notifyId);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		// Because the callback is posted rather than called, it runs only once the handler's
		// looper processes the message. A test must idle that looper before it checks the result.
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			final long purchaseTime, final String developerPayload, final String signedData, final String signature,
			final String notifyId) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload, signedData, signature,
						notifyId);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
