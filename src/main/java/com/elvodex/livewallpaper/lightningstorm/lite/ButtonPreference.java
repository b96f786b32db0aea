/*
 * A preference row that, when tapped, opens the URL from the get_more_live_wallpapers_url string
 * resource through an ACTION_VIEW intent. All three constructors pass through to Preference and
 * keep the context, which onClick uses to read the resource and start the activity.
 */
package com.elvodex.livewallpaper.lightningstorm.lite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class ButtonPreference extends Preference {

    Context mContext;
    

    public ButtonPreference(Context context) {
        super(context);
        mContext = context;
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    
    @Override
    public void onClick() {
        String launchUrl = mContext.getString(R.string.get_more_live_wallpapers_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(launchUrl));
        mContext.startActivity(intent);
    }

}
