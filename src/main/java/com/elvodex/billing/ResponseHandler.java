/*
 * Holds at most one PurchaseObserver in a static field and forwards each billing result to it.
 * Results that arrive while no observer is registered are dropped, except purchase states, which
 * are first written through InAppUtils.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Passes the billing service's answers to the registered PurchaseObserver. A purchase state is
 * recorded with InAppUtils before the observer hears of it, so the record stands even when no
 * observer is registered.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        // A new registration replaces any earlier observer.
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Clearing only a matching observer stops a late unregister from an old activity from
        // removing a newer one.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postBillingSupported(supported);
        }
    }

    static synchronized void responseCodeReceived(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    static synchronized void responseCodeReceived(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }

    static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
            String orderId, long purchaseTime, String developerPayload) {
        // Written before the lock is taken, so the record is updated even when no observer is
        // registered, and the lock is not held during the preferences write.
        InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
        synchronized (ResponseHandler.class) {
            if (sPurchaseObserver != null) {
                sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
            }
        }
    }
}
