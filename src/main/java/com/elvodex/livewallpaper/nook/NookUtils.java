/*
 * Identifies e-reader tablet models by a case-insensitive exact match of Build.MODEL against fixed
 * model strings. It then picks the intent action for opening a live wallpaper chooser: the vendor
 * action on the Color and Tablet models at SDK 10 or lower, and the standard Android action
 * everywhere else.
 */
package com.elvodex.livewallpaper.nook;

import android.os.Build;

public class NookUtils {
	
	//INTENT ACTIONS
	public static final String ACTION_STANDARD_LIVE_WALLPAPER_CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
	public static final String ACTION_NOOK_LIVE_WALLPAPER_CHOOSER = "com.bn.nook.CHANGE_WALLPAPER";
	
	//BUILD TYPES
	public static final String BUILD_NOOK_COLOR_A = "BNRV200";
	public static final String BUILD_NOOK_COLOR_B = "NOOKcolor";
	public static final String BUILD_NOOK_TABLET_A = "BNTV250";
	public static final String BUILD_NOOK_TABLET_B = "BNTV250A";
	public static final String BUILD_NOOK_HD = "BNTV400";
	public static final String BUILD_NOOK_HD_PLUS = "BNTV600";
	/**
	 * The highest SDK_INT at which the vendor action is used; 10 is the Android 2.3.3 API level.
	 */
	public static final int MAX_COLOR_TABLET_VERSION = 10;
	
	public static boolean isNookColor() {
		// equalsIgnoreCase means a model reported as nookcolor also matches.
		return (Build.MODEL.equalsIgnoreCase(BUILD_NOOK_COLOR_A) || Build.MODEL.equalsIgnoreCase(BUILD_NOOK_COLOR_B));
	}
	
	public static boolean isNookTablet() {
		return (Build.MODEL.equalsIgnoreCase(BUILD_NOOK_TABLET_A) || Build.MODEL.equalsIgnoreCase(BUILD_NOOK_TABLET_B));
	}
	
	public static boolean isNookHd() {
		return Build.MODEL.equalsIgnoreCase(BUILD_NOOK_HD);
	}
	
	public static boolean isNookHdPlus() {
		return Build.MODEL.equalsIgnoreCase(BUILD_NOOK_HD_PLUS);
	}
	
	private static boolean supportsCustomLwIntent() {
		// A BNTV250 at SDK 10 gets the vendor action; the same model at SDK 15, or any HD or HD+
		// model, gets the standard one.
		return (isNookColor() || isNookTablet()) && (Build.VERSION.SDK_INT <= MAX_COLOR_TABLET_VERSION);
	}
	
	public static String getLwChooserAction() {
		return NookUtils.supportsCustomLwIntent() ? NookUtils.ACTION_NOOK_LIVE_WALLPAPER_CHOOSER : NookUtils.ACTION_STANDARD_LIVE_WALLPAPER_CHOOSER;
	}

}
