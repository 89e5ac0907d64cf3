/*
 * Handles the Play Store install referrer broadcast. It splits the referrer extra on '&' and
 * stores the value of the first utm_source parameter under "referrer" in the private "pref"
 * preferences.
 */
package com.DalbeVel.BraveJohn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {          
        /* Check for INSTALL_REFERRER */
    	String action = intent.getAction();
    	if (action != null &&
    		TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
            try {
                /* Get the referrer */
                	String referrer = intent.getStringExtra("referrer");
                	// For example "utm_source=abc&utm_medium=x" splits into two parts, and "abc"
                	// is stored.
                	String[] getDataArray = referrer.split("&");
                	for(String getdata : getDataArray) {
                		if(getdata.startsWith("utm_source=")) {
                    		String utmSource = getdata.substring("utm_source=".length());

    						SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    						SharedPreferences.Editor prefEditor = sharedPref.edit();

    						prefEditor.putString("referrer", utmSource);
    						// commit writes the value synchronously before the method returns, so
    						// it is saved before the receiver finishes.
    						prefEditor.commit();
                            Log.i("Moderato", utmSource);
                			return;
                		}
                	}
            } catch (Exception e) {
                // A missing referrer extra makes split throw a NullPointerException, which is
                // caught and printed here.
                e.printStackTrace();
            }
        }
    }
}
