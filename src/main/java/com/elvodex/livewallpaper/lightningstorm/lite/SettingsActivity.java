/*
 * A settings screen for the lite build that offers three buttons: upgrade to the full version,
 * open a page of more wallpapers, or close. The upgrade click takes one of three routes, chosen by
 * the store checks in Prefs: the in-app billing service (Mk), the Amazon PurchasingManager (Az),
 * or opening a store page in a browser or market app. In-app billing replies reach
 * InAppPurchaseObserver through ResponseHandler. That observer refreshes the button state and arms
 * or cancels a delayed forced restore. Amazon replies reach AmazonPurchaseObserver, whose
 * background task saves entitlements and the update offset. Both routes end in
 * handleInAppItemPurchase, which opens the upgraded settings and closes this screen.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {
	
	private static final String LOGTAG = "SettingsActivity";

    /**
     * Delay of 10 * 1000 ms, that is 10 seconds. After a purchase request returns RESULT_OK, the
     * code waits this long for a purchase state change before forcing restoreTransactions.
     */
    private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000;

	
	/**
	 * Gives the anonymous click listeners and the Amazon observer a direct reference to this
	 * activity.
	 */
	Activity thisActivity = this;	
	
	private Button buttonFullVersion, buttonMoreWallpapers, buttonClose;

    /**
     * These four billing fields are set only in Mk builds. onStart, onDestroy and the click
     * handler guard their use with the same Prefs.isMkSku check.
     */
    private Handler mHandler = null;
    private InAppPurchaseObserver mInAppPurchaseObserver = null;
    private InAppBillingService mBillingService = null;
    /**
     * Starts false and is set true only by onBillingSupported(true). Until that callback arrives,
     * an Mk upgrade click falls through to the other routes.
     */
    private boolean isBillingSupported = false;
    /**
     * Read from resources in onCreate. If it is empty, the upgrade button is hidden. Otherwise
     * openSkuMarketToPro prepends it to the full app's package name.
     */
    private String skuMarketPrefix;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// finish() only schedules the close, so the rest of onCreate still runs and builds the
		// layout.
		if (!Prefs.isLite(this)) {
			finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title bar
		setContentView(R.layout.settings_activity_layout);

		String sku = getString(R.string.sku_name);
		skuMarketPrefix = getString(R.string.sku_market_prefix);
		// The handler and observer are created before the service so that the purchase callbacks
		// have a thread to be posted on.
		if (Prefs.isMkSku(this)) {
            // This is needed to get notifications when purchase events happen.
            mHandler = new Handler();
            mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
            
            // Create the billing service
            createService();
            
            ResponseHandler.register(mInAppPurchaseObserver);
            // The return value can only set the flag to false, which is already its default. The
            // true case comes later through onBillingSupported.
            if (!mBillingService.checkBillingSupported()) {
                isBillingSupported = false;
            }
		}
		
		buttonFullVersion = (Button) findViewById(R.id.button_full_version);						
		// The upgrade button is hidden when the sku resource equals "ns" or when no market prefix
		// is configured.
		if (sku.equals("ns") || skuMarketPrefix.equals("")) {
			buttonFullVersion.setVisibility(View.GONE);
		}
		buttonMoreWallpapers = (Button) findViewById(R.id.button_more_wallpapers);
		buttonClose = (Button) findViewById(R.id.button_close);

        buttonFullVersion.setOnClickListener(new View.OnClickListener() {				
    		@Override
    		public void onClick(View v) {	
    		    FlurryUtils.logEvent("btn_get_full_version_pressed");
    		    handleButtonFullVersionClick();
    		}
    	});
        
        buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {              
            @Override
            public void onClick(View v) {
                FlurryUtils.logEvent("btn_get_more_live_wallpapers_pressed");
                String uri = getApplicationContext().getResources().getString(
                        R.string.get_more_live_wallpapers_url);
                Intent getMoreWallpapersIntent = new Intent(Intent.ACTION_VIEW);
                getMoreWallpapersIntent.setData(Uri.parse(uri));
                thisActivity.startActivity(getMoreWallpapersIntent);
                // The activity finishes right after launching the external page.
                thisActivity.finish();
            }
        });
        
        buttonClose.setOnClickListener(new View.OnClickListener() {              
            @Override
            public void onClick(View v) {
                FlurryUtils.logEvent("btn_close_lite_settings_pressed");
                thisActivity.finish();
            }
        }); 
	}

	/**
	 * Chooses the purchase route. In an Mk build with billing confirmed, requestPurchase is
	 * called, and a false return falls back to the store page. In an Az build, an Amazon purchase
	 * is started, and its result arrives in AmazonPurchaseObserver.onPurchaseResponse. Any other
	 * case opens the store page.
	 */
	private void handleButtonFullVersionClick() {
	    String itemId = Consts.INAPP_ITEM_UPGRADE;
	    if (Prefs.isMkSku(this) && isBillingSupported) {
            boolean isPurchaseRequested = mBillingService.requestPurchase(itemId, /*developerPayload*/null);
            if (!isPurchaseRequested) {
                // Maybe In-App Billing is not supported
                openSkuMarketToPro();
            }
        } else if (Prefs.isAzSku(this)) {
            PurchasingManager.initiatePurchaseRequest(itemId);
        } else {
            openSkuMarketToPro();
        }
	}
	
    private void testInAppPurchase(String sku) {
    }

    /**
     * Vz builds use a fixed redirect URL. Any other build uses the prefix followed by the full
     * app's package name, so a prefix P yields P + "com.elvodex.livewallpaper.lightningstorm".
     * Either way the page opens and this activity finishes.
     */
    private void openSkuMarketToPro() {
        String skuMarketUrl;
        if (Prefs.isVzSku(this)) {
            skuMarketUrl = "http://store.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.lightningstorm";
        }
        else {
            skuMarketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.lightningstorm";
        }
        
        Intent skuProIntent = new Intent(Intent.ACTION_VIEW);
        skuProIntent.setData(Uri.parse(skuMarketUrl));
        thisActivity.startActivity(skuProIntent);
        thisActivity.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryUtils.onStartSession(this);

        // In Mk builds the button is refreshed on every start, so it reflects an upgrade verified
        // since the last visit. In Az builds, a new Amazon observer is registered on each start.
        if (Prefs.isMkSku(this)) {
            handleFullVersionButtonState();
        } else if (Prefs.isAzSku(this)) {
            // register the purchase observer
            PurchasingManager.registerObserver(new AmazonPurchaseObserver());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (Prefs.isMkSku(this)) {
            // removeService sets mBillingService to null. The timeout runnable calls
            // mBillingService.restoreTransactions, so it is removed from the handler here to stop
            // it from firing after teardown.
            removeService();
            
            ResponseHandler.unregister(mInAppPurchaseObserver);
            
            mInAppPurchaseObserver = null;
            
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            mHandler = null;
        }
    }
    
    /**
     * Creates the service only when none exists, so a repeated call keeps the existing instance.
     */
    private void createService() {
        if (mBillingService == null) {
            mBillingService = new InAppBillingService();
            mBillingService.setContext(this);
        }
    }
    
    /**
     * Unbinds and drops the service. A second call does nothing.
     */
    private void removeService() {
        if (mBillingService != null) {
            mBillingService.unbind();
            mBillingService = null;
        }
    }
	
    
    /**
     * Receives in-app billing callbacks through the handler passed to the base class. It shares
     * isBillingSupported, mHandler and the timeout runnable with the activity.
     */
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(SettingsActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // Once billing is confirmed, earlier purchases are restored before the flag allows
            // purchase requests.
            if (supported) {
                restoreInAppPrefs();
                isBillingSupported = true;
            } else {
                isBillingSupported = false;
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // A state change has arrived, so the forced restore armed by onRequestPurchaseResponse
            // is cancelled.
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);

            handleFullVersionButtonState();
            
            // Only PURCHASED leads to the upgrade flow. Other states just refresh the button.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {                
                handleInAppItemPurchase(itemId);
            }
        }

        @Override
        public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Force a check for purchased content if the purchase state change doesn't arrive in time.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                // The runnable is removed before it is posted, so repeated OK responses leave only
                // one pending timeout, 10 seconds after the latest one.
                mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                // nothing to do when the user cancels
            } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE){
                Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {                
                // A successful restore makes the pending forced restore unnecessary.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE){
                Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Fires only when no purchase state change or restore reply cancelled it within the timeout.
     * It asks the service to restore transactions, which should bring purchase states back through
     * onPurchaseStateChange.
     */
    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(LOGTAG, "timeout waiting for purchase state change");
            Log.i(LOGTAG, "Forcing a check for purchased content...");
            mBillingService.restoreTransactions();
        }
    };
	    
    /**
     * Only Consts.INAPP_ITEM_UPGRADE acts; other item ids are ignored. A live wallpaper build
     * opens Prefs. A screensaver build looks up the ProjectPrefs class in the app's package by
     * name. All three branches then finish this activity.
     */
    private void handleInAppItemPurchase(String itemId) {
        if (itemId.equals(Consts.INAPP_ITEM_UPGRADE)) {
            Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();
            if (Prefs.IS_LW) {
                Intent intent = new Intent(SettingsActivity.this, Prefs.class);
                startActivity(intent);
            } else if (Prefs.IS_SS) {
                try {
                    Intent intent = new Intent(SettingsActivity.this, Class.forName(getPackageName()+".ProjectPrefs"));    
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
                }
            } else {
                Log.e(LOGTAG, "error finding upgraded settings");
            }
            finish();
        }
    }
    
	/**
	 * The button stays enabled only while InAppUtils cannot verify an upgrade. After a verified
	 * upgrade it is disabled.
	 */
	private void handleFullVersionButtonState() {
        boolean enable = !InAppUtils.verifiedAppUpgrade(SettingsActivity.this);
        buttonFullVersion.setEnabled(enable);
    }
	

    /**
     * Restore results come back asynchronously through onPurchaseStateChange, and the toast tells
     * the user that a check is running.
     */
    private void restoreInAppPrefs() {
        mBillingService.restoreTransactions();
        Log.i(LOGTAG, "Checking for previously purchased content...");
        Toast.makeText(this, "Checking for previously purchased content...", Toast.LENGTH_LONG).show();
    }
    
    private void printReceipt(Receipt receipt) {
    }


    /**
     * Handles Amazon purchasing callbacks. The stored offset lets each session request only the
     * purchase updates after the last one processed.
     */
    private class AmazonPurchaseObserver extends BasePurchasingObserver {
        /**
         * {@value} is used as a key in shared preferences to hold a record's offset.
         */
        private static final String OFFSET = "offset";

        public AmazonPurchaseObserver() {
            super(SettingsActivity.this.thisActivity);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.amazon.inapp.purchasing.BasePurchasingObserver#onSdkAvailable(boolean
         * )
         */
        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            // get the last offset from shared preferences so we only need to
            // process the most recent results
            Offset offset = Offset.fromString(InAppUtils.getInAppPrefs(CustomApplication.getContext()).getString(OFFSET,
                    Offset.BEGINNING.toString()));
                    
            // The offset defaults to BEGINNING, so the first run asks for the full purchase
            // history. The reply arrives in onPurchaseUpdatesResponse.
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse
         * (com.amazon.inapp.purchasing.ItemDataResponse)
         */
        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse
         * (com.amazon.inapp.purchasing.PurchaseResponse)
         */
        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            // Only SUCCESSFUL records the SKU and runs the upgrade flow. FAILED, INVALID_SKU,
            // ALREADY_ENTITLED and any other status are ignored.
            PurchaseResponse.PurchaseRequestStatus purchaseStatus = purchaseResponse.getPurchaseRequestStatus();
            
            switch (purchaseStatus){
                case SUCCESSFUL:
                    Receipt receipt = purchaseResponse.getReceipt();
                    final String sku = receipt.getSku();

                    InAppUtils.updateAzInAppPrefs(SettingsActivity.this.thisActivity, sku);
                       
                    handleInAppItemPurchase(sku);
                    break;
                case FAILED:
                case INVALID_SKU:
                case ALREADY_ENTITLED:
                    break;
                default:
                    break;
                    
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseUpdatesResponse
         * (com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
         */
        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
            // update the preferences outside of the UI thread
            new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
        }

        /**
         * Runs the preference writes off the UI thread. It then hands the entitled SKUs to
         * onPostExecute, which runs on the UI thread.
         */
        private class PurchaseUpdatesAsyncTask extends
                AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
            /**
             * Filled in doInBackground and read in onPostExecute. Each task instance has its own
             * list.
             */
            private List<String> skuList = new ArrayList<String>();

            @Override
            protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
                final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
                boolean isModified = false;
                final SharedPreferences settings = InAppUtils.getInAppPrefs(CustomApplication.getContext());
                final SharedPreferences.Editor editor = settings.edit();

                // Handle revoked skus here
                for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
                    // Revoked SKUs are removed before the status check, so this happens even when
                    // the request status is FAILED.
                    InAppUtils.removeAzInAppPrefs(SettingsActivity.this.thisActivity, sku);
                }
                
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:
                        for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                            final String sku = receipt.getSku();
                            
                            // Only ENTITLED receipts are recorded and queued for the upgrade flow.
                            switch (receipt.getItemType()) {
                                case ENTITLED:
                                    InAppUtils.updateAzInAppPrefs(SettingsActivity.this.thisActivity, sku);
                                    this.skuList.add(sku);
                                    
                                    break;
                                default:
                                    break;
                                    
                            }
                            
                           printReceipt(receipt);
                            
                        }
                        
                        
                        // record the most recently fulfilled offset
                        final Offset newOffset = purchaseUpdatesResponse.getOffset();
                        // Saving the offset lets the next onSdkAvailable resume from here.
                        // isModified is set only in this SUCCESSFUL branch.
                        editor.putString(OFFSET, newOffset.toString());
                        isModified = true;

                        // request more updates if more results exist
                        if (purchaseUpdatesResponse.isMore()) {
                            // The next page goes to onPurchaseUpdatesResponse again and starts a
                            // new task.
                            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                        }
                        
                        
                        
                        break;

                    case FAILED:
                        break;

                    default:
                        break;
                }

                // persist any changes that were made
                if (isModified) {
                    // commit() writes synchronously, which is acceptable because this runs on the
                    // background thread. Returning true lets onPostExecute handle the queued SKUs.
                    editor.commit();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    // Each entitled SKU goes through handleInAppItemPurchase, and only the upgrade
                    // SKU opens the full settings and finishes.
                    for (String sku : skuList) {
                        handleInAppItemPurchase(sku);
                    }
                }
            }

        }
    }

	
	
}
