// Stand-in for the Amazon game services SDK, which no registry serves: holds an answer that is
// already known and hands it to the callback as soon as one is set.
package com.amazon.ags.api;

public class AGResponseHandle<T> {

	private final T result;

	public AGResponseHandle(T result) {
		this.result = result;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		if (callback != null) {
			callback.onComplete(result);
		}
	}
}
