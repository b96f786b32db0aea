package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
    private static final String LOGTAG = "InAppUtils";
    
    /**
     * A PURCHASED state writes a fresh pair, and REFUNDED or CANCELED removes it. Any other state
     * creates an editor but never commits it, so the stored prefs stay as they were.
     */
    static void updateInAppPrefs(Context context,
            Consts.PurchaseState purchaseState, String productId,
            String orderId, long purchaseTime, String developerPayload) {
        
        SharedPreferences sharedPref = getInAppPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (purchaseState == Consts.PurchaseState.REFUNDED || purchaseState == Consts.PurchaseState.CANCELED) {
            editor.remove("key_com.elvodex.livewallpaper.lightningstorm."+productId);
            editor.remove("check_com.elvodex.livewallpaper.lightningstorm."+productId);
            editor.commit();
        } else if (purchaseState == Consts.PurchaseState.PURCHASED) {
            AESObfuscator obfuscator = getObfuscator(context);
            // A new random UUID is generated on every purchase update, so re-recording the same
            // product replaces both entries together and the pair stays consistent.
            String keyTemp = UUID.randomUUID().toString();
            editor.putString("key_com.elvodex.livewallpaper.lightningstorm."+productId, keyTemp);
            String valueTemp = obfuscator.obfuscate(keyTemp);
            editor.putString("check_com.elvodex.livewallpaper.lightningstorm."+productId, valueTemp);
            editor.commit();
        }
        
    }
    
    public static void saveTestPurchase(Context context, String productId) {
    }
    
    public static SharedPreferences getInAppPrefs(Context context) {
        return context.getSharedPreferences("in_app_purchases",
                Context.MODE_PRIVATE);
    }
    
    /**
     * Returns true only when both entries for Consts.INAPP_ITEM_UPGRADE exist and the "check_"
     * value decodes to the "key_" value.
     */
    public static boolean verifiedAppUpgrade(Context context) {
        return verifyPref(context, Consts.INAPP_ITEM_UPGRADE);   
    }
    
    /**
     * Verify that a match of item in SharedPreferences is present and has not been hacked.
     */
    private static boolean verifyPref(Context context, String item) {
        boolean verified = false;
        SharedPreferences sharedPref = getInAppPrefs(context);
        // A missing entry comes back as the empty-string default, which the test below treats as
        // "not purchased" without attempting to decode anything.
        String key = sharedPref.getString("key_com.elvodex.livewallpaper.lightningstorm." + item, "");
        String value = sharedPref.getString("check_com.elvodex.livewallpaper.lightningstorm." + item, "");
        
        if (!(key.equals("") || value.equals(""))) {
            try {
                String oldValue = getObfuscator(context).unobfuscate(value);
                verified = key.equals(oldValue);
            } catch (ValidationException e) {
                // reset the obfuscator and try once more
                try {
                    AESObfuscator.reset();
                    String oldValue = getObfuscator(context).unobfuscate(value);
                    verified = key.equals(oldValue);
                    return verified;
                } catch (Exception e2) {
                    return verified;
                }
            } catch (Exception e) {
            }
        }
        return verified;
    }
    
    
    /**
     * Performs the same write as the PURCHASED branch of updateInAppPrefs, keyed by the given SKU,
     * with no purchase-state check.
     */
    public static void updateAzInAppPrefs(Context context, String sku) {
        
        SharedPreferences sharedPref = getInAppPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        AESObfuscator obfuscator = getObfuscator(context);
        String keyTemp = UUID.randomUUID().toString();
        editor.putString("key_com.elvodex.livewallpaper.lightningstorm."+sku, keyTemp);
        String valueTemp = obfuscator.obfuscate(keyTemp);
        editor.putString("check_com.elvodex.livewallpaper.lightningstorm."+sku, valueTemp);
        editor.commit();
    }
    
    /**
     * Deletes both entries of the SKU's pair in one commit, so verifyPref reports it as not owned
     * afterwards.
     */
    public static void removeAzInAppPrefs(Context context, String sku) {
        
        SharedPreferences sharedPref = getInAppPrefs(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("key_com.elvodex.livewallpaper.lightningstorm."+sku);
        editor.remove("check_com.elvodex.livewallpaper.lightningstorm."+sku);
        editor.commit();
    }
    
    
    private static AESObfuscator getObfuscator(Context context) {
        if (AESObfuscator.isReady()) {
            final String ad = "";
            final String is = "";
            return new AESObfuscator(ad, is);
        } else {
            String pn = context.getPackageName();
            String deviceId;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = "nodeviceid758gab70as14h8sd8f9sf";
            }
            
            String android_id = Settings.Secure.getString(
                    context.getContentResolver(), 
                    Settings.Secure.ANDROID_ID);
            
            if (android_id == null) {
                android_id = "noandroidid0239547sbqeif12357a";
            }
            
            // Device id and Android ID are concatenated in this order, so changing either value or
            // the order makes previously stored "check_" entries fail to verify.
            String is = deviceId + android_id;
            return new AESObfuscator(pn, is);
        }
    }
}
