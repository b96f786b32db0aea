package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Part of the Google Play billing stand-in (see MarketBillingService): the interface the client
 * binds to, with the keys of its requests, answers and broadcasts. A request is a Bundle naming
 * BILLING_REQUEST; the answer carries RESPONSE_CODE and, for requests answered later, REQUEST_ID.
 * The later answers are broadcast to the requesting package: ACTION_RESPONSE_CODE with
 * REQUEST_ID and RESPONSE_CODE, and ACTION_PURCHASE_STATE_CHANGED with SIGNED_DATA, a JSON object
 * whose "orders" each hold orderId, productId, purchaseTime, purchaseState and developerPayload.
 */
public interface IMarketBillingService extends IInterface {
	String ACTION_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	String MARKET_PACKAGE = "com.android.vending";
	String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	String BILLING_REQUEST = "BILLING_REQUEST";
	String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	String PACKAGE_NAME = "PACKAGE_NAME";
	String ITEM_ID = "ITEM_ID";
	String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	String RESPONSE_CODE = "RESPONSE_CODE";
	String REQUEST_ID = "REQUEST_ID";
	String SIGNED_DATA = "inapp_signed_data";

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/** The service side: a Binder that is its own interface within the process. */
	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			// Local binders only: a remote binder gives null here, where AIDL's generated
			// asInterface wraps it in a proxy.
			return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
