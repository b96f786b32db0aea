/*
 * Callback that receives the AdPrefs type code of an ad whose display is starting.
 */
package com.elvodex.ads;

public interface IAdListener
{
   void onDisplayStart(int adType);
}
