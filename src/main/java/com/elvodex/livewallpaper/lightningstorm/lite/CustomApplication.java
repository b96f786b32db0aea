/*
 * An Application subclass that keeps static references to itself and a shared Random, so other
 * code can reach a Context and the generator without being passed one. Both statics are null until
 * onCreate runs. onCreate also calls AcraUtils.init, since crash reporting is configured through
 * the ReportsCrashes annotation. It then registers the app as a listener on the default
 * SharedPreferences, and onTerminate unregisters it.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.elvodex.livewallpaper.tools.AcraUtils;

import org.acra.annotation.ReportsCrashes;

import java.util.Random;

@ReportsCrashes(formKey = AcraUtils.ACRA_FORM_KEY)
public class CustomApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "CustomApplication";
    
    /**
     * One generator shared across the app; getGenerator returns null if called before onCreate.
     */
    private static Random generator;
    
    private static CustomApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the static getters work for anything run later in onCreate.
        instance = this;
        generator = new Random();
        AcraUtils.init();
        
        // The default SharedPreferences holds this listener until unloadApp removes it.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }
    
    public static CustomApplication getApplication() {
        return instance;
    }
    
    public static Random getGenerator() {
        return generator;
    }
    
    public static Context getContext() {
        return instance;
    }
    
    public void unloadApp() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
            
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregistering here pairs with the registration made in onCreate.
        unloadApp();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        
    }

    public static boolean isDebuggable() {
        // Requires onCreate to have run, since instance is read directly; it tests the
        // FLAG_DEBUGGABLE bit of the application's flags.
        return ( 0 != ( instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }


      
}
