/*
 * Ad placement ids; when USE_DEFAULT_APIDS is true, callers pass null instead.
 */
package com.elvodex.ads;

public class MyMillenialMediaManager {

	public static final boolean USE_DEFAULT_APIDS = false;

	public static final String BANNER_BOTTOM_APID = "YOUR_BANNER_APID";
	public static final String INTERSTITIAL_APID = "YOUR_INTERSTITIAL_APID";

}
