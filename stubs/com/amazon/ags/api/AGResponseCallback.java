// Stand-in for the Amazon game services SDK, which no registry serves: callback for a request.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
