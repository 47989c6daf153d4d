// Stand-in for the AdWhirl ad SDK, which no registry serves: only stores the test mode flag.
package com.adwhirl;

public class AdWhirlTargeting {

	private static boolean testMode;

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static boolean getTestMode() {
		return testMode;
	}
}
