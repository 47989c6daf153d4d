// Stand-in for the Amazon mobile ads SDK, which no registry serves: shows a plain placeholder ad.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView {

	public enum AdSize { AD_SIZE_600x90 }

	public AdLayout(Activity activity, AdSize adSize) {
		super(activity);
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
	}

	/** Shows the placeholder; nothing is fetched. */
	public boolean loadAd(AdTargetingOptions options) {
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
		return true;
	}

	public void destroy() {
		setText("");
		setBackgroundColor(Color.TRANSPARENT);
	}
}
