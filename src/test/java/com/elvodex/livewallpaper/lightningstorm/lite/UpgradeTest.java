/*
 * Checks what the Full Version button does in each store build. Upgrades happen only when the
 * bound purchase service or PurchasingManager is told the purchase succeeds; otherwise the button
 * opens a store page or is hidden. AsyncTasks run inline, and each helper idles the main looper,
 * so purchase results are in place when it returns. The static purchase flags are reset after each
 * test.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;
import com.elvodex.billing.AESObfuscator;
import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.elvodex.livewallpaper.lightningstorm.lite.OtherBuild.OtherStoreSettingsActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * The full app's package follows the default market prefix from OtherBuild.
	 */
	private static final String STORE_PAGE = "market://details?id=com.elvodex.livewallpaper.lightningstorm";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void bindTheStoreStandIn() {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(IMarketBillingService.MARKET_PACKAGE, "MarketBillingService"), new MarketBillingService(app));
		// Runs each AsyncTask on the calling thread, so work started by a click finishes before
		// the click returns.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void leaveTheStoresUnpaid() {
		// Both flags are static and would otherwise leave the next test paid.
		MarketBillingService.setPurchaseSucceeds(false);
		PurchasingManager.setPurchaseSucceeds(false);
	}

	private <T extends SettingsActivity> T open(Class<T> activityClass) {
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		// The main looper is idled to run work posted during setup, such as the check for earlier
		// purchases and its toast.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void pressFullVersion(SettingsActivity activity) {
		activity.findViewById(R.id.button_full_version).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextViewedUri(SettingsActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void googlePlayUpgradeOnlyWhenThePurchaseGoesThrough() {
		SettingsActivity activity = open(SettingsActivity.class);
		assertEquals("Checking for previously purchased content...", ShadowToast.getTextOfLatestToast());

		// With the flag still false, the purchase does not go through: no upgrade, no finish and
		// no next screen.
		pressFullVersion(activity);
		assertFalse(InAppUtils.verifiedAppUpgrade(app));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		MarketBillingService.setPurchaseSucceeds(true);
		pressFullVersion(activity);
		assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
		assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// After the upgrade, the button is disabled and the activity forwards to Prefs.
		assertFalse(activity.findViewById(R.id.button_full_version).isEnabled());

		// A new process derives the record's key again, and the upgrade stands.
		AESObfuscator.reset();
		assertFalse(Prefs.isLite(app));
		// An upgraded SettingsActivity finishes at once.
		assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().isFinishing());
	}

	@Test
	public void withoutBillingTheButtonOpensTheFullAppsStorePage() {
		// When the billing action cannot be bound, the button falls back to the store page.
		shadowOf(app).declareActionUnbindable(IMarketBillingService.ACTION_BIND);
		SettingsActivity activity = open(SettingsActivity.class);
		pressFullVersion(activity);
		assertEquals(STORE_PAGE, nextViewedUri(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void amazonUpgradeOnlyWhenThePurchaseGoesThroughUntilRevoked() {
		OtherBuild.set(Prefs.SKU_AZ, "amzn://apps/android?p=");
		SettingsActivity activity = open(OtherStoreSettingsActivity.class);
		pressFullVersion(activity);
		assertFalse(InAppUtils.verifiedAppUpgrade(app));

		PurchasingManager.setPurchaseSucceeds(true);
		pressFullVersion(activity);
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());

		// The store takes it back: the next screen's purchase updates remove the upgrade.
		PurchasingManager.revoke(Consts.INAPP_ITEM_UPGRADE);
		ActivityController<OtherStoreSettingsActivity> next = Robolectric.buildActivity(OtherStoreSettingsActivity.class);
		// Only create and start run; the idle then delivers the purchase updates that remove the
		// revoked upgrade.
		next.create().start();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(InAppUtils.verifiedAppUpgrade(app));
	}

	@Test
	public void otherBuildsOpenTheStorePageOrHideTheButton() {
		OtherBuild.set(Prefs.SKU_SE, "samsungapps://ProductDetail/");
		SettingsActivity activity = open(OtherStoreSettingsActivity.class);
		pressFullVersion(activity);
		// The page URI is the build's market prefix followed directly by the package name.
		assertEquals("samsungapps://ProductDetail/com.elvodex.livewallpaper.lightningstorm", nextViewedUri(activity));

		// Only the sku changes here; the prefix set above stays in place.
		OtherBuild.sku = Prefs.SKU_VZ;
		activity = open(OtherStoreSettingsActivity.class);
		pressFullVersion(activity);
		assertTrue(nextViewedUri(activity).endsWith("package_name=com.elvodex.livewallpaper.lightningstorm"));

		// The NS build hides the button.
		OtherBuild.sku = Prefs.SKU_NS;
		assertEquals(View.GONE, open(OtherStoreSettingsActivity.class).findViewById(R.id.button_full_version).getVisibility());
		// An SE build with an empty market prefix also hides the button.
		OtherBuild.set(Prefs.SKU_SE, "");
		assertEquals(View.GONE, open(OtherStoreSettingsActivity.class).findViewById(R.id.button_full_version).getVisibility());
	}
}
