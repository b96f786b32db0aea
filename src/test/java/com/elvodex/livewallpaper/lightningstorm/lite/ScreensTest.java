/*
 * Drives LaunchActivity, NookMain, Prefs and SettingsActivity through Robolectric and checks which
 * activity each one starts, when it finishes, and what analytics lines it logs. The logged helper
 * scans the log lines written under one tag and matches on a start string plus required parts.
 * OtherBuild subclasses let the same screens run as other store builds.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.lightningstorm.lite.OtherBuild.OtherStoreLaunchActivity;
import com.elvodex.livewallpaper.lightningstorm.lite.OtherBuild.OtherStorePrefs;
import com.elvodex.livewallpaper.nook.NookMain;
import com.elvodex.livewallpaper.nook.NookUtils;
import com.elvodex.livewallpaper.tools.Installation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Whether the analytics stand-in logged a line that starts so and holds each of the parts. */
	private boolean logged(String start, String... parts) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			// A line matches only if it begins with start and contains every part. With no parts,
			// the prefix alone decides.
			boolean all = item.msg.startsWith(start);
			for (String part : parts) {
				all &= item.msg.contains(part);
			}
			if (all) return true;
		}
		return false;
	}

	private void click(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
	}

	@Test
	public void launcherOpensThisWallpapersPreviewAndClosesWhenItReturns() {
		// setup runs create, start, postCreate, resume and visible, so the preview request is
		// already sent when this returns.
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		LaunchActivity activity = controller.get();
		Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
		assertEquals(new ComponentName(app, CustomWallpaperService.class),
				preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		// filterEquals compares action, data, type, class and categories but not extras, so the
		// component extra is checked separately above.
		assertTrue(preview.filterEquals(LaunchActivity.getLwPickerOrPreviewIntent(activity)));
		// The session line carries the installation id and the version name and code.
		assertTrue(logged("session start: LaunchActivity", "user " + Installation.id(), "version 1.0 (1)"));

		assertFalse(activity.isFinishing());
		// Delivering any result for the preview request makes the launcher finish.
		shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		// The session end is logged when the activity stops, not when it finishes.
		controller.pause().stop();
		assertTrue(logged("session end: LaunchActivity"));
	}

	@Test
	public void launcherExplainsWhenThePreviewCannotStart() {
		// With this set, starting an activity that no manifest entry resolves throws, so the
		// preview cannot start and the launcher falls back to its dialog.
		shadowOf(app).checkActivities(true);
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Problem Loading Live Wallpaper", shadowOf(dialog).getTitle());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button posts work to the main looper; the finish only happens once the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nookBuildsLaunchTheInfoScreenWhoseButtonsDoWhatItSays() {
		// Only the subclasses read this setting; NookMain below runs on the app's own resources.
		OtherBuild.set(Prefs.SKU_BN, "");
		OtherStoreLaunchActivity launcher = Robolectric.buildActivity(OtherStoreLaunchActivity.class).setup().get();
		assertEquals(NookMain.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		NookMain nook = Robolectric.buildActivity(NookMain.class).setup().get();
		assertEquals("Lightning Storm Live Wallpaper", ((TextView) nook.findViewById(R.id.nook_main_description_title)).getText().toString());
		String instructions = ((TextView) nook.findViewById(R.id.nook_main_instructions_text)).getText().toString();
		for (int button : new int[] { R.id.nook_main_open_wallpaper_menu_button, R.id.nook_main_open_this_lw_settings_button }) {
			// Every button's label must appear in the instruction text, so the instructions name
			// the real buttons.
			assertTrue(instructions.contains(((TextView) nook.findViewById(button)).getText()));
		}
		click(nook, R.id.nook_main_open_wallpaper_menu_button);
		assertEquals(NookUtils.ACTION_STANDARD_LIVE_WALLPAPER_CHOOSER, shadowOf(nook).getNextStartedActivity().getAction());
		assertTrue(nook.isFinishing());
		// sku=mk because NookMain is built without the wrapped resources.
		assertTrue(logged("event: nook_btn_open_wallpaper_menu", "upgrade_pro=NO", "sku=mk"));

		// Switching on strict resolution here proves that Prefs is a declared, startable
		// component.
		shadowOf(app).checkActivities(true);
		nook = Robolectric.buildActivity(NookMain.class).setup().get();
		click(nook, R.id.nook_main_open_this_lw_settings_button);
		assertEquals(new ComponentName(app, Prefs.class), shadowOf(nook).getNextStartedActivity().getComponent());

		nook = Robolectric.buildActivity(NookMain.class).setup().get();
		click(nook, R.id.nook_main_close_button);
		// Close finishes without starting anything.
		assertNull(shadowOf(nook).getNextStartedActivity());
		assertTrue(nook.isFinishing());
	}

	@Test
	public void liteSettingsSendOnToTheLiteScreenWhoseButtonsOpenTheLinkOrClose() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		// Without the upgrade, Prefs forwards straight to SettingsActivity and finishes.
		assertEquals(SettingsActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.isFinishing());

		SettingsActivity lite = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(lite, R.id.button_more_wallpapers);
		Intent link = shadowOf(lite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The get-more link is a store search URI, opened as ACTION_VIEW.
		assertEquals("market://search?q=pub:Elvodex", link.getDataString());
		assertTrue(lite.isFinishing());
		assertTrue(logged("event: btn_get_more_live_wallpapers_pressed", "upgrade_pro=NO", "sku=mk"));

		lite = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(lite, R.id.button_close);
		assertTrue(lite.isFinishing());
	}

	@Test
	public void upgradedSettingsLogEachChangeAndOpenTheGetMoreLink() {
		// Granting the upgrade makes Prefs show its own settings instead of forwarding.
		InAppUtils.updateAzInAppPrefs(app, Consts.INAPP_ITEM_UPGRADE);
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertFalse(prefs.isFinishing());
		assertEquals("Lightning Storm Lite Settings", prefs.getTitle().toString());

		((ListPreference) prefs.findPreference("cloud_speed")).setValue("10000");
		// The event logs the entry name for the new value ("Fast"), not the stored "10000".
		assertTrue(logged("event: cloud_speed", "upgrade_pro=YES", "value=Fast", "sku=mk"));
		((ListPreference) prefs.findPreference("amount")).setValue("30");
		assertTrue(logged("event: cloud_amount", "upgrade_pro=YES", "value=Thirty (storm front)", "sku=mk"));

		ListView list = prefs.getListView();
		// The button is found by key, so the test does not depend on its position in the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("get_more_live_wallpapers_button".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(logged("event: get_more_live_wallpapers_pressed", "upgrade_pro=YES", "sku=mk"));
		assertEquals("market://search?q=pub:Elvodex", shadowOf(prefs).getNextStartedActivity().getDataString());

		// In the upgraded SE and BN builds the settings stay, but the other_category group is
		// removed.
		for (String sku : new String[] { Prefs.SKU_SE, Prefs.SKU_BN }) {
			OtherBuild.set(sku, "");
			prefs = Robolectric.buildActivity(OtherStorePrefs.class).setup().get();
			assertNotNull(prefs.findPreference("cloud_speed"));
			assertNull(prefs.findPreference("other_category"));
		}
	}
}
