package com.melviria.bbq;

/**
 * Hands the billing service's answers to the registered PurchaseObserver, if any.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Only the observer that is registered is dropped, so a screen that restarts itself keeps the
	 * new screen's observer.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	/**
	 * signedData is the store's JSON, {"orders":[{"productId":...}]}.
	 */
	public static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload, String signedData, String signature, String notifyId) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload,
					signedData, signature, notifyId);
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
