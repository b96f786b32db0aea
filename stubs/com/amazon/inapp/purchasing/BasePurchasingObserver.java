package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Part of the stand-in for Amazon's in-app purchasing SDK (see PurchasingManager): the observer
 * that PurchasingManager answers, with methods that do nothing until overridden.
 */
public class BasePurchasingObserver {
	private final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
