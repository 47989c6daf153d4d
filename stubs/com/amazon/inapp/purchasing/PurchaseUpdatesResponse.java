// Stand-in for the Amazon in-app purchasing SDK, which no registry serves: the receipts of past
// purchases.
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {

	private final String userId;
	private final Set<Receipt> receipts;

	public PurchaseUpdatesResponse(String requestId, String userId, Set<Receipt> receipts) {
		this.userId = userId;
		this.receipts = receipts;
	}

	public String getUserId() {
		return userId;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}
}
