// Stand-in for the Amazon in-app purchasing SDK, which no registry serves: no store is reached,
// every request is answered unpaid (a failed purchase, no past receipts) on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static int lastRequestId;

	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = nextRequestId();
		final BasePurchasingObserver target = currentObserver();
		post(new Runnable() {
			public void run() {
				if (target != null) {
					// Every purchase fails here with no receipt; the Amazon SDK asks the Appstore
					// and can answer SUCCESSFUL.
					target.onPurchaseResponse(new PurchaseResponse(requestId, null,
							PurchaseResponse.PurchaseRequestStatus.FAILED, null));
				}
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = nextRequestId();
		final BasePurchasingObserver target = currentObserver();
		post(new Runnable() {
			public void run() {
				if (target != null) {
					// Always empty here; the SDK returns past receipts.
					target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, null,
							Collections.<Receipt>emptySet()));
				}
			}
		});
		return requestId;
	}

	private static synchronized BasePurchasingObserver currentObserver() {
		return observer;
	}

	private static synchronized String nextRequestId() {
		lastRequestId++;
		return "request-" + lastRequestId;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
