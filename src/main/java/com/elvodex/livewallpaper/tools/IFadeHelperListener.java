package com.elvodex.livewallpaper.tools;

/**
 * implement this interface if you want to be told when the object fades in / out.
 */
public interface IFadeHelperListener {
	/**
	 * listener informs parent that an action occurred with the fade (such as fading in).
	 * @param fadeActionIn see FadeHelper constants for options
	 */
	public void onFadeAction(int fadeActionIn);
}
