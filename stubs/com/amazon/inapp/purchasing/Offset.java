// Stand-in for the Amazon in-app purchasing SDK, which no registry serves: where a purchase
// updates request starts.
package com.amazon.inapp.purchasing;

public final class Offset {

	public static final Offset BEGINNING = new Offset();

	private Offset() {
	}
}
