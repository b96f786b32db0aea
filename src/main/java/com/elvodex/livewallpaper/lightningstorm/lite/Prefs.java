/*
 * Holds the app's settings: a settings screen plus static getters through which code such as
 * Lightning reads preferences. Each getter reads the default SharedPreferences as a string and
 * parses it with Integer.valueOf. Whenever isLite reports the lite package without a verified
 * in-app upgrade, the getter returns a fixed value instead, so lite users get defaults. The *Name
 * getters map a current value back to its display label through parallel array resources, and
 * onSharedPreferenceChanged uses them to log each change as a FlurryUtils event. SKU checks
 * compare the sku_name string resource with the SKU_* codes and decide which screens and items
 * appear.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**	Prefs implements onSharedPreferenceChangeListener and contains methods for SKU determination, preference lookup,
 * 	and a public static reference to PACKAGE_NAME.
 */
public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Prefix shared by every tag built by createLogtag.
	 */
	public static final String								PROJECT_LOGCAT_PREFIX 		= "LightStrm";	
	public static final String 								PACKAGE_NAME 				= Prefs.class.getPackage().getName();
	
	public static final boolean 							MASTER_DEBUG 				= false;
	public static final boolean 							ENABLE_TESTING_FEATURES 	= false;
	public static final boolean 							SHOW_DRAW_CALLS 			= false;
	
	public static final String 								PRO_PACKAGE_NAME 			= "com.elvodex.livewallpaper.lightningstorm";
	/**
	 * With ENABLE_TESTING_FEATURES false this gives
	 * "com.elvodex.livewallpaper.lightningstorm.lite".
	 */
	public static final String 								LITE_PACKAGE_NAME 			= PRO_PACKAGE_NAME
																								+ ((ENABLE_TESTING_FEATURES) ? ".pro" :
																																".lite");
	/**
	 * Both flags follow from PRO_PACKAGE_NAME alone; with its value here IS_LW is true and IS_SS
	 * is false.
	 */
	public static final boolean 							IS_SS						= PRO_PACKAGE_NAME.contains(".screensaver.");
	public static final boolean 							IS_LW						= PRO_PACKAGE_NAME.contains(".livewallpaper.");
	
	public static final int 								CLOUD_COUNT_HIGH_VALUE 		= 30;
	public static final int									RAIN_TYPE_NONE				= 0;
	public static final int									RAIN_TYPE_LIGHT_DRIZZLE		= 1;
	public static final int									RAIN_TYPE_MODERATE_RAIN		= 2;
	public static final int									RAIN_TYPE_DOWNPOUR			= 3;
	public static final int									RAIN_TYPE_HEAVY_DOWNPOUR	= 4;

	public static final String 								SKU_MK					= "mk";
	public static final String 								SKU_VZ					= "vz";
	public static final String 								SKU_SE					= "se";
	public static final String 								SKU_AZ					= "az";
	/**	SKU bn = Barnes and Noble (Nook) device */
	public static final String 								SKU_BN					= "bn";
	public static final String								SKU_NS					= "ns";

	/**
	 * "Prefs" gives "LightStrm-Prefs", 15 characters, so no trimming happens.
	 */
	private static final String 							LOGTAG						= Prefs.createLogtag("Prefs");

	/*
	 * Builds a logtag of the form PROJECT_LOGCAT_PREFIX-tag, trimmed to at most 23 characters.
	 */
	public static String createLogtag(String tag) {
		return (createLogtag(tag, false));
	}
	public static String createLogtag(String tag, boolean logConcat) {
		String fullTag = String.format("%s-%s", PROJECT_LOGCAT_PREFIX, tag);
		 
		// 23 characters is the tag length limit of android.util.Log. The prefix and hyphen take 10
		// characters, so any tag past 13 is cut: "SceneRendererThread" becomes
		// "LightStrm-SceneRenderer".
		if(fullTag.length() > 23) {
			fullTag = fullTag.substring(0, 23);
		}
		return (fullTag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lite users are handed to SettingsActivity instead, and this activity is marked to
		// finish.
		if(Prefs.isLite(this)) {
			// Lite version, Edit preferences not allowed.
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			finish();
		}
		
		// settings_title is a format string that receives the app name.
		setTitle(String.format(getString(R.string.settings_title), getString(R.string.app_name)));
		addPreferencesFromResource(R.xml.settings);

		// Registered here and unregistered in onDestroy, so the listener lives as long as this
		// activity does.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		// Remove the "other" category with the "Get More Live Wallpapers" button for the SE and BN SKUs.
		if (Prefs.isSeSku(this) || Prefs.isBnSku(this)) {			
			// Both lookups depend on these keys existing in R.xml.settings; findPreference returns
			// null for an unknown key, and the removal calls would then throw.
			PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings_root");
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("other_category");
			prefCategory.removePreference(findPreference("get_more_live_wallpapers_button"));
			prefScreen.removePreference(prefCategory);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryUtils.onStartSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final String prefKey = preference.getKey();
        
        boolean recordEvent = false;
        String eventNameToLog = null;
        boolean isEnabledValue = false;
        

        // The button press is logged as its own event; the click is still passed to the superclass
        // below for normal handling.
        if(prefKey.equals("get_more_live_wallpapers_button")) {
        	FlurryUtils.logEvent("get_more_live_wallpapers_pressed");
        }
        
        if (recordEvent) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
	        mappedInfo.put("value", (isEnabledValue? "enabled" : "disabled"));
	        FlurryUtils.logEvent(eventNameToLog, mappedInfo);
        } else {
        	return(super.onPreferenceTreeClick(preferenceScreen, preference));
        }
        return (true);
    }
    
	/**
	 * Each branch logs an event named after the preference key, with the new setting's display
	 * name under "value". The cloud count, stored as "amount", is logged as "cloud_amount". Keys
	 * not listed here, such as rain_style or enable_black_out, are not logged. The name getters
	 * read through CustomApplication's context, and in the lite package they report the fixed
	 * defaults rather than the stored value.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        if(key.equals("cloud_speed")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getCloudSpeedName());
			FlurryUtils.logEvent(key, mappedInfo);
        } else if(key.equals("rain_speed")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getRainSpeedName());
			FlurryUtils.logEvent(key, mappedInfo);
        } else if(key.equals("strike_frequency")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getLightningStrikeFrequencyName());
			FlurryUtils.logEvent(key, mappedInfo);
        } else if(key.equals("amount")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getCloudCountName());
			FlurryUtils.logEvent("cloud_amount", mappedInfo);
        } else if(key.equals("rain_amount")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getRainAmountName());
			FlurryUtils.logEvent(key, mappedInfo);
        } else if(key.equals("all_cloud_color")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getAllCloudColorName());
			FlurryUtils.logEvent(key, mappedInfo);
        } else if(key.equals("cloud_lightup_color")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getCloudLightupColorName());
			FlurryUtils.logEvent(key, mappedInfo);
        } else if(key.equals("lightning_color")) {
        	Map<String, String> mappedInfo = new HashMap<String, String>();
			mappedInfo.put("value", Prefs.getLightningColorName());
			FlurryUtils.logEvent(key, mappedInfo);
        }
	}
	
	
	
	/** Statically determines from assuming the app is packaged as Lite or Pro packagename.
	 * @return true if running on Lite SKU; false for Pro.
	 */
	static boolean isLitePackagename(){
		// True whenever this class's package contains ".lite", as it does here; purchases are not
		// considered, see isLite.
		return( Prefs.class.getName().indexOf(".lite")>=0);
	}
	
	/** Is current version Lite and not the InApp verified upgraded app?
	 * @param context
	 * @return (isLitePackagename() && not InApp Upgraded)
	 */
	public static boolean isLite(Context context) {
		// Lite behaviour ends once InAppUtils verifies an upgrade, so every getter below switches
		// from fixed defaults to stored values within the same package.
		return (isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context));
	}

	public static String getSkuName(Context context) {
		// The is*Sku methods compare this resource with the SKU_* constants by exact,
		// case-sensitive equality.
		return (context.getString(R.string.sku_name));
	}
	public static boolean isMkSku(Context context) {
		return (getSkuName(context).equals(SKU_MK));
	}
	public static boolean isVzSku(Context context) {
		return (getSkuName(context).equals(SKU_VZ));
	}
	
	public static boolean isSeSku(Context context) {
		return (getSkuName(context).equals(SKU_SE));
	}
	
	public static boolean isAzSku(Context context) {
		return (getSkuName(context).equals(SKU_AZ));
	}
	public static boolean isBnSku(Context context) {
		return (getSkuName(context).equals(SKU_BN));
	}
	
	/**
	 * Looks up the display name for a stored value using parallel name/value array resources.
	 * @param namesArrayResId
	 * @param valuesArrayResId
	 * @param valueToFindInMap
	 * @return the matching name, or an empty string if none matches
	 */
	public static String getNameFromArrayValues(int namesArrayResId, int valuesArrayResId, String valueToFindInMap) {
		// Both arrays are read with the application context, so the lookup works from static code
		// with no Activity at hand. Names and values pair by index, so values must hold at least
		// as many entries as names.
		String names[] = CustomApplication.getContext().getResources().getStringArray(namesArrayResId);
		String values[] = CustomApplication.getContext().getResources().getStringArray(valuesArrayResId);
		Map<String, String> hashMappedEntries = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			// A value listed twice keeps the later name. Example: names {"Few","Many"} with values
			// {"3","10"} turn a lookup of "10" into "Many".
			hashMappedEntries.put(values[i], names[i]);
		}
		String valueSearchedFor = hashMappedEntries.get(valueToFindInMap);
		
		// Null if the value has no entry in the values array.
		if(valueSearchedFor==null) valueSearchedFor="";
				
		return(valueSearchedFor);
	}
	
	
	
	/** For the cloud count given the default or a provided prefs file.
	 * 
	 * @param context
	 */
	public static int getCloudCount(Context context) {
		return (getCloudCount(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	public static int getCloudCount(Context context, SharedPreferences prefs) {
		// Values are stored as strings, so a non-numeric entry makes Integer.valueOf throw
		// NumberFormatException. Lite always gets 3, the same as the stored default.
		return (isLite(context) ? 3 : Integer.valueOf(prefs.getString("amount", "3")));
	}
	public static String getCloudCountName() {
		return (getNameFromArrayValues(R.array.count_names, R.array.count_values, String.valueOf(getCloudCount(CustomApplication.getContext()))));
	}
	
	
	/** For the rain style given the default or a provided prefs file.
	 * 
	 * @param context
	 */
	public static int getRainStyle(Context context) {
		return (getRainStyle(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	public static int getRainStyle(Context context, SharedPreferences prefs) {
		return (isLite(context) ? 1 : Integer.valueOf(prefs.getString("rain_style", "1")));
	}
	public static String getRainStyleName() {
		return (getNameFromArrayValues(R.array.rain_style_names, R.array.rain_style_values, String.valueOf(getRainStyle(CustomApplication.getContext()))));
	}
	
	
	/** Gets the rain amount type (one of the RAIN_TYPE_* values).
	 */
	private static int getRainAmount(Context context) {
		return (getRainAmount(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	private static int getRainAmount(Context context, SharedPreferences prefs) {
		// Lite and an unset key both give RAIN_TYPE_MODERATE_RAIN, which is 2.
		return (isLite(context) ? RAIN_TYPE_MODERATE_RAIN : Integer.valueOf(prefs.getString("rain_amount",
				String.valueOf(RAIN_TYPE_MODERATE_RAIN))));
	}
	public static int getRainAmountValue() {
		int rainAmount = getRainAmount(CustomApplication.getContext());
		// 175 is the moderate amount, and it is also what any value outside the four listed cases
		// returns. Example: stored "3" (RAIN_TYPE_DOWNPOUR) gives 250.
		int value = 175;
		
		switch (rainAmount) {
			case RAIN_TYPE_NONE:
				value = 0;
				break;
			case RAIN_TYPE_LIGHT_DRIZZLE : 
				value = 50;
				break;
			case RAIN_TYPE_DOWNPOUR:
				value = 250;
				break;
			case RAIN_TYPE_HEAVY_DOWNPOUR:
				value = 500;
				break;
		}
		
		return (value);
	}
	public static String getRainAmountName() {
		// Looks the name up in rain_amount_values_v2; a stored code missing from that array yields
		// an empty name.
		return (getNameFromArrayValues(R.array.rain_amount_names, R.array.rain_amount_values_v2, String.valueOf(getRainAmount(CustomApplication.getContext()))));
	}
	
	
	
	/** For the cloud speed given the default or a provided prefs file.
	 * 
	 * @param context
	 */
	public static int getCloudSpeed(Context context) {
		return (getCloudSpeed(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	public static int getCloudSpeed(Context context, SharedPreferences prefs) {
		// Milliseconds; lite gets 20000, the same as the stored default.
		return (isLite(context) ? 20*1000/*_in_millis*/ : Integer.valueOf(prefs.getString("cloud_speed", "20000")));
	}
	public static String getCloudSpeedName() {
		return (getNameFromArrayValues(R.array.cloud_speed_names, R.array.cloud_speed_values, String.valueOf(getCloudSpeed(CustomApplication.getContext()))));
	}
	
	
	/** For the rain speed given the default or a provided prefs file.
	 * 
	 * @param context
	 */
	public static int getRainSpeed(Context context) {
		return (getRainSpeed(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	public static int getRainSpeed(Context context, SharedPreferences prefs) {
		return (isLite(context) ? 10 : Integer.valueOf(prefs.getString("rain_speed", "10")));
	}
	public static String getRainSpeedName() {
		return (getNameFromArrayValues(R.array.rain_speed_names, R.array.rain_speed_values, String.valueOf(getRainSpeed(CustomApplication.getContext()))));
	}
	
	
	/** Gets the lightning strike frequency (base delay in ms between strikes).
	 */
	public static int getLightningStrikeFrequency(Context context) {
		return (getLightningStrikeFrequency(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	public static int getLightningStrikeFrequency(Context context, SharedPreferences prefs) {
		// Lightning reads this as BASE_ANIMATION_DELAY, the fixed part of the wait between
		// strikes. With 5000 plus its random part below 5000, strikes start 5000 to 9999 ms apart.
		return (isLite(context) ? 5000: Integer.valueOf(prefs.getString("strike_frequency", "5000")));
	}
	public static String getLightningStrikeFrequencyName() {
		return (getNameFromArrayValues(R.array.strike_frequency_names, R.array.strike_frequency_values, String.valueOf(getLightningStrikeFrequency(CustomApplication.getContext()))));
	}
	
	
	public static int getAllCloudColorValue() {
		// The stored default "-1" parses to the same int as 0xFFFFFFFF, so lite and an unset key
		// yield the same colour value.
		return (isLite(CustomApplication.getContext()) ? 0xFFFFFFFF : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getString("all_cloud_color", "-1")));
	}
	public static float[] getAllCloudColorRGBA(Context context) {
		return (Utils.colorToRGBA(getAllCloudColorValue()));
	}
	public static String getAllCloudColorName() {
		return (getNameFromArrayValues(R.array.color_entries, R.array.color_values, String.valueOf(getAllCloudColorValue())));
	}
	
	
	public static int getCloudLightupColorValue() {
		// Same defaults and parsing as getAllCloudColorValue; only the key differs.
		return (isLite(CustomApplication.getContext()) ? 0xFFFFFFFF : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getString("cloud_lightup_color", "-1")));
	}
	public static float[] getCloudLightupColorRGBA(Context context) {
		return (Utils.colorToRGBA(getCloudLightupColorValue()));
	}
	public static String getCloudLightupColorName() {
		return (getNameFromArrayValues(R.array.color_entries, R.array.color_values, String.valueOf(getCloudLightupColorValue())));
	}
	
	
	public static int getLightningColorValue() {
		// Same rule again, for the lightning colour that Lightning scales by each frame's alpha.
		return (isLite(CustomApplication.getContext()) ? 0xFFFFFFFF : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getString("lightning_color", "-1")));
	}
	public static float[] getLightningColorRGBA(Context context) {
		return (Utils.colorToRGBA(getLightningColorValue()));
	}
	public static String getLightningColorName() {
		return (getNameFromArrayValues(R.array.color_entries, R.array.color_values, String.valueOf(getLightningColorValue())));
	}
	
	
	/** Is blackout enabled, given the default or a provided prefs file.
	 * @param context
	 */
	public static boolean getBlackoutEnabled(Context context) {
		return (getBlackoutEnabled(context, PreferenceManager.getDefaultSharedPreferences(context)));
	}
	public static boolean getBlackoutEnabled(Context context, SharedPreferences prefs) {
		// Lite always reports false, whatever is stored, until an upgrade is verified.
		return (isLite(context) ? false : prefs.getBoolean("enable_black_out", false));
	}
}
