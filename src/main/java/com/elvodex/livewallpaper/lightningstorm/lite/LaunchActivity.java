/*
 * Sends the user straight to the system screen for setting this live wallpaper, then closes once
 * that screen returns. onCreate picks one of three routes. The "bn" SKU is redirected to NookMain.
 * Jelly Bean and later open the preview screen for CustomWallpaperService. Older releases open the
 * general live wallpaper chooser and show a long toast naming the service to pick. If starting the
 * system screen throws, okToFinish is cleared and an alert appears whose Ok button closes the
 * activity; otherwise onActivityResult closes it.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.elvodex.livewallpaper.nook.NookMain;
import com.elvodex.livewallpaper.tools.FlurryUtils;

/** An activity for launching the live wallpaper. */
public class LaunchActivity extends Activity {
	/**
	 * Action and extra strings for the platform's live wallpaper preview screen; the extra carries
	 * the ComponentName of the service named by MAIN_LW_CLASS.
	 */
	private static final String		MY_ACTION_CHANGE_LIVE_WALLPAPER		= "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
	private static final String		MY_EXTRA_LIVE_WALLPAPER_COMPONENT	= "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";

	private static final Class		MAIN_LW_CLASS						= CustomWallpaperService.class;

	private int						REQUEST_CODE						= 1;

	/**
	 * Cleared only when starting the wallpaper screen throws, so a later onActivityResult leaves
	 * the error alert on screen instead of finishing under it.
	 */
	private boolean					okToFinish							= true;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (Prefs.isBnSku(this)) {
			startActivity(new Intent(this, NookMain.class));
			this.finish();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Any exception while starting the preview, such as no activity handling the action,
			// ends in the alert rather than crashing onCreate.
			try {
				// Open the preview/set screen for this live wallpaper directly.
				ComponentName liveWallpaper = new ComponentName(this, MAIN_LW_CLASS);
				Intent launchDirectLWSetIntent = new Intent();
				launchDirectLWSetIntent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
				launchDirectLWSetIntent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, liveWallpaper);
				startActivityForResult(launchDirectLWSetIntent, REQUEST_CODE);
			} catch (Exception e) {
				okToFinish = false;
				printErrorAlert();
			}

		} else {
			// Assume we are on pre-JellyBean device.
			final String SERVICE_NAME = getResources().getString(R.string.service_name);

			Spanned toastMessage = Html
					.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>Choose <i>\""
							+ SERVICE_NAME + "\"</i> to start the live wallpaper.</big></big><br/><br/>");

			// Shown before the chooser starts so the hint stays visible over it; the catch below
			// cancels it if the chooser cannot open.
			Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 5, 5);
			toast.show();

			try {
				Intent launchDirectLWSetIntent = new Intent();
				launchDirectLWSetIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivityForResult(launchDirectLWSetIntent, REQUEST_CODE);
			} catch (Exception e) {
				okToFinish = false;
				toast.cancel();
				printErrorAlert();
			}
		}
	}

	/**
	 * Builds the same intent onCreate uses, the preview action on Jelly Bean and later and the
	 * chooser otherwise, but leaves starting it to the caller.
	 */
	public static Intent getLwPickerOrPreviewIntent(Context context) {
		Intent launchDirectLWSetIntent = new Intent();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ComponentName liveWallpaper = new ComponentName(context, MAIN_LW_CLASS);
			launchDirectLWSetIntent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
			launchDirectLWSetIntent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT, liveWallpaper);
		} else {
			launchDirectLWSetIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}

		return launchDirectLWSetIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for REQUEST_CODE ends the activity whatever resultCode says, so backing out
		// of the wallpaper screen also closes it.
		if (requestCode == REQUEST_CODE) {
			if (okToFinish) finish();
		}
	}

	private void printErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage("Your device might not support live wallpapers. Check to see if your device supports "
				+ "live wallpapers by doing the following:\n\n" + "Home > Menu > Wallpaper > Live Wallpapers\n");
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}

}
