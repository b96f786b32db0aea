package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Play billing service, which can't be had here. Billing is supported; a
 * restore answers RESULT_OK with the items bought through it (none, unpaid). It answers unpaid: a
 * purchase request answers RESULT_USER_CANCELED, unless a test has called
 * setPurchaseSucceeds(true); then RESULT_OK and the item PURCHASED. The host registers it as the
 * service that binding answers.
 */
public class MarketBillingService extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int STATE_PURCHASED = 0;

	private static boolean purchaseSucceeds = false;

	private final Context context;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private long nextRequestId = 1;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	/** For tests only: whether the next purchase requests succeed. */
	public static synchronized void setPurchaseSucceeds(boolean succeeds) {
		purchaseSucceeds = succeeds;
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		final String type = request.getString(BILLING_REQUEST);
		final String packageName = request.getString(PACKAGE_NAME);
		final long requestId = nextRequestId++;
		Bundle response = new Bundle();
		response.putInt(RESPONSE_CODE, RESULT_OK);
		// Answers with no PURCHASE_INTENT to launch and no checkout screen, unlike Google Play.
		if (REQUEST_PURCHASE.equals(type)) {
			final JSONObject order = purchaseSucceeds ? newOrder(request, requestId) : null;
			later(new Runnable() {
				public void run() {
					sendResponseCode(packageName, requestId, order != null ? RESULT_OK : RESULT_USER_CANCELED);
					if (order != null) {
						orders.add(order);
						// Sent straight as PURCHASE_STATE_CHANGED with no signature, where Google
						// Play first broadcasts IN_APP_NOTIFY.
						sendOrders(packageName, Collections.singletonList(order));
					}
				}
			});
		} else if (RESTORE_TRANSACTIONS.equals(type)) {
			later(new Runnable() {
				public void run() {
					sendResponseCode(packageName, requestId, RESULT_OK);
					if (!orders.isEmpty()) {
						sendOrders(packageName, orders);
					}
				}
			});
		} else if (!CHECK_BILLING_SUPPORTED.equals(type)) {
			response.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putLong(REQUEST_ID, requestId);
		return response;
	}

	private JSONObject newOrder(Bundle request, long requestId) {
		try {
			return new JSONObject()
					.put("orderId", "order-" + requestId)
					.put("productId", request.getString(ITEM_ID))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", STATE_PURCHASED)
					.put("developerPayload", request.getString(DEVELOPER_PAYLOAD));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent(ACTION_RESPONSE_CODE).setPackage(packageName);
		intent.putExtra(REQUEST_ID, requestId);
		intent.putExtra(RESPONSE_CODE, responseCode);
		context.sendBroadcast(intent);
	}

	private void sendOrders(String packageName, List<JSONObject> ordersToSend) {
		try {
			String data = new JSONObject().put("orders", new JSONArray(ordersToSend)).toString();
			context.sendBroadcast(new Intent(ACTION_PURCHASE_STATE_CHANGED).setPackage(packageName).putExtra(SIGNED_DATA, data));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
