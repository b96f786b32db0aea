/*
 * Checks that the stored upgrade record verifies only while it is unaltered, was written under the
 * same device id, and has not been followed by a refund or cancel. Each test writes the record
 * through ResponseHandler.purchaseResponse and then reads the result back with
 * InAppUtils.verifiedAppUpgrade. The cached record key is dropped after every test, so each test
 * derives its key afresh.
 */
package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {
	/**
	 * Preference key that holds the upgrade item's check string; the first test rewrites this
	 * value directly in the shared preferences.
	 */
	private static final String CHECK_KEY = "check_com.elvodex.livewallpaper.lightningstorm." + Consts.INAPP_ITEM_UPGRADE;

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void forgetTheKey() {
		// Without this reset, a key derived in one test would carry over into the next test
		// through static state.
		AESObfuscator.reset();
	}

	private void purchaseState(Consts.PurchaseState state) {
		ResponseHandler.purchaseResponse(context, state, Consts.INAPP_ITEM_UPGRADE, "order-1", 0L, null);
	}

	private void setAndroidId(String id) {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
		// The reset must come after the id change, or the next verification would reuse a key
		// derived from the previous id.
		AESObfuscator.reset();
	}

	@Test
	public void anEditedRecordFailsVerification() {
		purchaseState(Consts.PurchaseState.PURCHASED);
		assertTrue(InAppUtils.verifiedAppUpgrade(context));

		SharedPreferences prefs = InAppUtils.getInAppPrefs(context);
		String check = prefs.getString(CHECK_KEY, "");
		// Changes the character three places from the end and keeps the last two. 'A' becomes 'B'
		// and anything else becomes 'A', so the value always differs. For example, "abcXYZ"
		// becomes "abcAYZ".
		char last = check.charAt(check.length() - 3);
		prefs.edit().putString(CHECK_KEY, check.substring(0, check.length() - 3) + (last == 'A' ? 'B' : 'A') + check.substring(check.length() - 2)).commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		// A value that does not parse as a record at all must give false, not throw.
		prefs.edit().putString(CHECK_KEY, "not a record").commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
	}

	@Test
	public void anotherDevicesRecordFailsVerification() {
		setAndroidId("device-one");
		purchaseState(Consts.PurchaseState.PURCHASED);
		assertTrue(InAppUtils.verifiedAppUpgrade(context));

		setAndroidId("device-two");
		// Switching back afterwards still verifies, so a failed check leaves the stored record in
		// place.
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		setAndroidId("device-one");
		assertTrue(InAppUtils.verifiedAppUpgrade(context));
	}

	@Test
	public void aRefundOrACancelRemovesTheUpgrade() {
		purchaseState(Consts.PurchaseState.PURCHASED);
		// A refund arriving after the purchase is enough to withdraw the upgrade.
		purchaseState(Consts.PurchaseState.REFUNDED);
		assertFalse(InAppUtils.verifiedAppUpgrade(context));

		// Grants the upgrade directly without a purchase response, so that the cancel below has an
		// upgrade to remove.
		InAppUtils.updateAzInAppPrefs(context, Consts.INAPP_ITEM_UPGRADE);
		assertTrue(InAppUtils.verifiedAppUpgrade(context));
		purchaseState(Consts.PurchaseState.CANCELED);
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
	}
}
