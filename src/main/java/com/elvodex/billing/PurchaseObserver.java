/*
 * Base class an activity extends to hear billing results. ResponseHandler calls the
 * package-private post methods, each of which wraps a result in a Runnable and posts it to
 * mHandler. The abstract callbacks therefore run on the handler's thread, not on the thread that
 * received the result.
 */
package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Hears the billing service's answers for an activity. ResponseHandler delivers them; each
 * callback runs on the handler given, so on the activity's thread.
 */
public abstract class PurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * The arguments are final so the Runnable can capture them; the call returns before the
     * callback runs.
     */
    void postBillingSupported(final boolean supported) {
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    /**
     * quantity is passed through unchanged, and ResponseHandler always sends 1.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    /**
     * The request object passed back lets the callback tell which purchase the code answers.
     */
    void postRequestPurchaseResponse(final InAppBillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final InAppBillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
