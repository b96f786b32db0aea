/*
 * Shows an intro screen with this wallpaper's description, setup steps and three buttons, with the
 * service_name string inserted into the title and steps. onCreate binds the views and routes all
 * three buttons to onClick. onClick logs an event and then opens the live wallpaper chooser, with
 * the action picked by NookUtils, or opens Prefs, or only closes; each choice finishes the
 * activity. onStart and onStop open and close a FlurryUtils session while the screen is visible.
 */
package com.elvodex.livewallpaper.nook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.lightningstorm.lite.R;
import com.elvodex.livewallpaper.tools.FlurryUtils;

public class NookMain extends Activity implements View.OnClickListener {
	/**
	 * %1$s is replaced with the service_name string in onCreate.
	 */
	private static final String LW_DESCRIPTION_TITLE = "%1$s Live Wallpaper";
	/**
	 * HTML source for Html.fromHtml, which turns the entities and the br tag into a trademark
	 * sign, an ampersand and a line break.
	 */
	private static final String LW_DESCRIPTION_TEXT = "Create the perfect lightning storm for your NOOK Color&trade; by Barnes &amp; Noble with this live wallpaper. Watch the lightning strike, clouds roll by and rain drench your screen.<br/>";
	private static final String INSTRUCTIONS_TITLE = "How to select this Live Wallpaper";
	/**
	 * The %1$s in step 3 is filled in before the HTML is parsed, so the wallpaper name shows in
	 * italics.
	 */
	private static final String INSTRUCTIONS_TEXT = "1. Press the <i>Open " +
			"Live Wallpapers</i> button below." +
			"<br /><br />" +
			"2. Select the <i>Live Wallpapers</i> tab." +
			"<br /><br />" +
			"3. Select the <i>%1$s</i> live wallpaper icon." +
			"<br /><br />" +
			"4. Select <i>Set Wallpaper</i> to use it as your background." +
			"<br /><br /><br />" +
			"To change settings, select the <i>Configure Wallpaper</i> button on " +
			"the preview screen or press the <i>Go to Settings</i> button below.<br /><br />" +
			"Enjoy the live wallpaper!<br />";
	
	private Button openWallpaperMenuButton;
	private Button openThisWallpaperSettingsButton;
	private Button closeButton;
	private TextView descriptionTitleTv;
	private TextView descriptionBodyTv;
	private TextView instructionTitleTv;
	private TextView instructionBodyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nook_main);
		
		this.openWallpaperMenuButton = (Button) findViewById(R.id.nook_main_open_wallpaper_menu_button);
		this.openThisWallpaperSettingsButton = (Button) findViewById(R.id.nook_main_open_this_lw_settings_button);
		this.closeButton = (Button) findViewById(R.id.nook_main_close_button);
		
		this.descriptionTitleTv = (TextView) findViewById(R.id.nook_main_description_title);
		this.descriptionBodyTv = (TextView) findViewById(R.id.nook_main_description_text);
		this.instructionTitleTv = (TextView) findViewById(R.id.nook_main_instructions_title);
		this.instructionBodyTv = (TextView) findViewById(R.id.nook_main_instructions_text);
		
		// All three buttons share onClick, which branches on the view id.
		openWallpaperMenuButton.setOnClickListener(this);
		openThisWallpaperSettingsButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		descriptionTitleTv.setText(String.format(LW_DESCRIPTION_TITLE, getString(R.string.service_name)));
		descriptionBodyTv.setText(Html.fromHtml(LW_DESCRIPTION_TEXT));
		instructionTitleTv.setText(INSTRUCTIONS_TITLE);
		// Formatting comes first so the inserted name is parsed together with the rest of the
		// HTML.
		instructionBodyTv.setText(Html.fromHtml(String.format(INSTRUCTIONS_TEXT, getString(R.string.service_name))));
		
	}
	
	private void openNookWallpaperMenu() {
		Intent i = new Intent();
		// NookUtils picks the action from the device model and SDK level.
		i.setAction(NookUtils.getLwChooserAction());
		startActivity(i);
	}
	
	private void openThisWallpaperSettings() {
		Intent i = new Intent();
		// This app's own settings activity, whichever build is installed.
		i.setClass(this, Prefs.class);
	        startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Any other id does nothing and leaves the screen open; only these three views register
		// this listener.
		switch (v.getId()) {
			case R.id.nook_main_open_wallpaper_menu_button:
				FlurryUtils.logEvent("nook_btn_open_wallpaper_menu");
				openNookWallpaperMenu();
				// Finishing after startActivity takes this screen off the back stack, so Back from
				// the chooser does not return here.
				this.finish();
				break;
			case R.id.nook_main_open_this_lw_settings_button:
				FlurryUtils.logEvent("nook_btn_open_wallpaper_settings");
				openThisWallpaperSettings();
				this.finish();
				break;
			case R.id.nook_main_close_button:
				FlurryUtils.logEvent("nook_btn_close");
				this.finish();
				break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each start call is matched by an end call for
		// this activity.
		FlurryUtils.onStartSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
}
