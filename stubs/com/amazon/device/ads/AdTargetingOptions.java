// Stand-in for the Amazon mobile ads SDK, which no registry serves: carries no options.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
