package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing SDK, whose app store can't be had here. It answers the
 * registered observer on the main looper. It answers unpaid: a purchase request fails unless a
 * test has called setPurchaseSucceeds(true). Items bought through it are reported by later
 * purchase-updates requests until a test revokes them.
 */
public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static boolean purchaseSucceeds = false;
	private static final Set<String> entitledSkus = new LinkedHashSet<String>();
	private static final Set<String> revokedSkus = new LinkedHashSet<String>();
	private static int requestCount = 0;

	/** For tests only: whether the next purchase requests succeed. */
	public static synchronized void setPurchaseSucceeds(boolean succeeds) {
		purchaseSucceeds = succeeds;
	}

	/** For tests only: the store takes the item back, as after a refund. */
	public static synchronized void revoke(String sku) {
		if (entitledSkus.remove(sku)) {
			revokedSkus.add(sku);
		}
	}

	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(new Runnable() {
			public void run() {
				// Always true here, unlike the SDK, which reports true only when it runs in
				// sandbox mode.
				observer.onSdkAvailable(true);
			}
		});
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		final PurchaseResponse response;
		if (purchaseSucceeds) {
			entitledSkus.add(sku);
			revokedSkus.remove(sku);
			response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, Receipt.ItemType.ENTITLED));
		} else {
			response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		}
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return String.valueOf(++requestCount);
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> receipts = new HashSet<Receipt>();
		for (String sku : entitledSkus) {
			receipts.add(new Receipt(sku, Receipt.ItemType.ENTITLED));
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, new HashSet<String>(revokedSkus), offset);
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(response);
			}
		});
		return String.valueOf(++requestCount);
	}

	private static void answer(Runnable callback) {
		if (observer != null) {
			new Handler(Looper.getMainLooper()).post(callback);
		}
	}
}
