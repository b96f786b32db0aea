/*
 * Talks to the Google Play billing service through IMarketBillingService. Each public request
 * builds a BillingRequest whose runRequest sends it at once if the service is connected. Otherwise
 * it binds, queues the request in mPendingRequests and lets onServiceConnected send the queue. The
 * service's immediate answer goes to answered; if it is RESULT_OK with a request id, the request
 * waits in mSentRequests until the receiver gets an ACTION_RESPONSE_CODE broadcast carrying that
 * id. Purchase-state broadcasts are parsed into orders and handed to ResponseHandler one at a
 * time.
 */
package com.elvodex.billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's client of the Google Play billing service. It binds to the service, sends it the
 * requests (queued until the service is connected) and passes the answers on to ResponseHandler:
 * the answer to a request as it is sent, the later response codes and purchase states as the
 * service broadcasts them.
 */
public class InAppBillingService implements ServiceConnection {
    private static final String LOGTAG = "InAppBillingService";

    private Context mContext;
    /**
     * Null until onServiceConnected, and null again after a disconnect, a RemoteException or
     * unbind; runRequest checks it to choose between sending and queueing.
     */
    private IMarketBillingService mService;
    /**
     * True from a successful bindService until unbind, so the receiver is registered and
     * unregistered exactly once per binding.
     */
    private boolean mBound = false;
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Keyed by the request id the service returned; an entry leaves when its response-code
     * broadcast arrives.
     */
    private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (IMarketBillingService.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
                // Removing the entry means each request hears at most one response code. The
                // default of -1 for a missing id never matches, because only ids of 0 or more are
                // stored.
                BillingRequest request = mSentRequests.remove(intent.getLongExtra(IMarketBillingService.REQUEST_ID, -1));
                if (request != null) {
                    // A missing code reads as RESULT_ERROR, and Consts maps unknown numbers to
                    // RESULT_ERROR too.
                    request.responseCodeReceived(Consts.ResponseCode.valueOf(
                            intent.getIntExtra(IMarketBillingService.RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
                }
            } else if (IMarketBillingService.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
                purchaseStateChanged(intent.getStringExtra(IMarketBillingService.SIGNED_DATA));
            }
        }
    };

    /** One request to the billing service. */
    abstract class BillingRequest {
        private final String mType;

        BillingRequest(String type) {
            mType = type;
        }

        /** Sends the request now, or once the service is bound; false if it can't be bound. */
        boolean runRequest() {
            if (mService != null) {
                return run();
            }
            // Once binding starts, the request waits for onServiceConnected; true here means
            // queued, not yet sent.
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        boolean run() {
            Bundle request = new Bundle();
            request.putString(IMarketBillingService.BILLING_REQUEST, mType);
            request.putString(IMarketBillingService.PACKAGE_NAME, mContext.getPackageName());
            // Subclasses add their own keys after the request type and package name.
            addParams(request);
            try {
                Bundle response = mService.sendBillingRequest(request);
                Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(
                        response.getInt(IMarketBillingService.RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal()));
                long requestId = response.getLong(IMarketBillingService.REQUEST_ID, -1);
                // Only an accepted request with a real id waits for a later broadcast; a failed
                // one is settled at once by answered.
                if (responseCode == Consts.ResponseCode.RESULT_OK && requestId >= 0) {
                    mSentRequests.put(requestId, this);
                }
                answered(responseCode);
                return true;
            } catch (RemoteException e) {
                Log.w(LOGTAG, "billing service went away", e);
                // Dropping the binder makes the next runRequest bind again rather than call a dead
                // service, and it also ends the drain loop in onServiceConnected.
                mService = null;
                responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
                return false;
            }
        }

        void addParams(Bundle request) {
        }

        /** The answer given as the request is sent; a failure is its final response. */
        void answered(Consts.ResponseCode responseCode) {
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
                responseCodeReceived(responseCode);
            }
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(IMarketBillingService.CHECK_BILLING_SUPPORTED);
        }

        /**
         * Billing support gets no later broadcast, so the immediate answer settles it: RESULT_OK
         * means supported.
         */
        @Override
        void answered(Consts.ResponseCode responseCode) {
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Reached only through a failed send, so it reports that billing is not supported.
            ResponseHandler.checkBillingSupportedResponse(false);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String itemId, String developerPayload) {
            super(IMarketBillingService.REQUEST_PURCHASE);
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(IMarketBillingService.ITEM_ID, mProductId);
            // The payload key is left out when there is no payload.
            if (mDeveloperPayload != null) {
                request.putString(IMarketBillingService.DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(IMarketBillingService.RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String itemId, String developerPayload) {
        return new RequestPurchase(itemId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    public void unbind() {
        // Only a bound client has a receiver to unregister and a connection to release.
        if (mBound) {
            mContext.unregisterReceiver(mReceiver);
            mContext.unbindService(this);
            mBound = false;
        }
        mService = null;
    }

    private boolean bindToMarketBillingService() {
        // Already bound: the request is queued, and the pending connection will send it.
        if (mBound) {
            return true;
        }
        try {
            Intent intent = new Intent(IMarketBillingService.ACTION_BIND).setPackage(IMarketBillingService.MARKET_PACKAGE);
            if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                IntentFilter filter = new IntentFilter(IMarketBillingService.ACTION_RESPONSE_CODE);
                filter.addAction(IMarketBillingService.ACTION_PURCHASE_STATE_CHANGED);
                // From API 33 a receiver registered at runtime must say whether other apps may
                // reach it; it is exported because the broadcasts come from the billing app.
                if (Build.VERSION.SDK_INT >= 33) {
                    mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(mReceiver, filter);
                }
                mBound = true;
            }
        } catch (SecurityException e) {
            Log.e(LOGTAG, "no permission to bind to the billing service", e);
        }
        return mBound;
    }

    private void purchaseStateChanged(String signedData) {
        try {
            // A payload with no orders produces no callbacks. Bad JSON ends the loop, so any later
            // orders in the same payload are skipped.
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // An out-of-range purchaseState reads as CANCELED; orderId defaults to an empty
                // string and developerPayload to null.
                ResponseHandler.purchaseResponse(mContext,
                        Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", ""),
                        order.optLong("purchaseTime"), order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
            Log.e(LOGTAG, "unreadable purchase state", e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // Requests run in queue order. If one hits a RemoteException, mService becomes null and
        // the rest stay queued for the next connection.
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }
}
