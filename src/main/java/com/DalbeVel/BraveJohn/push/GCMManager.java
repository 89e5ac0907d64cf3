/*
 * A lazily created singleton that drives GCM registration through GCMRegistrar and relays status
 * changes to listeners. register checks the device and manifest, then either requests a new
 * registration ID or, when a stored ID is not yet marked on the server, hands it straight to
 * registerKakaoPush. GCMIntentService also calls registerKakaoPush, which passes the ID to native
 * code, marks it registered and notifies listeners with true. Unregistration ends in
 * unregisterKakaoPush, which clears the flag and notifies listeners with false.
 */
package com.DalbeVel.BraveJohn.push;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.DalbeVel.BraveJohn.MainActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Iterator;

public class GCMManager {

	private ArrayList<IStatusListener> listeners;
	private static GCMManager instance = null;
	/**
	 * This is checked only for null in register, so any non-null string passes.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	private GCMManager() {
	}
	
	private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " is null!!");
        }
    }
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static GCMManager getInstance() {
		if (instance == null) {
			synchronized (GCMManager.class) {
				if (instance == null) {
					instance = new GCMManager();
				}
			}
		}
		
		return instance;
	}
	
	private void notifyAllListeners(final boolean isRegistered) {
        // new Handler() needs a looper on the calling thread, so callers must run on one, such as
        // the main thread or the GCMIntentService handler thread; listeners run there after the
        // post.
        Handler handler = new Handler();
        handler.post(new Runnable() { 
            public void run() {   
            	// The listener list is read when the post runs, so listeners added or removed
            	// before then are included or skipped.
            	if (listeners != null) {
            		Iterator<IStatusListener> iter = listeners.iterator();
            		while (iter.hasNext()) {
            			IStatusListener listener = iter.next();
            			listener.onStatusChanged(isRegistered);
            		}
            	}
            }
        });
	}
	
	public void addListener(IStatusListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<IStatusListener>();
		}
		listeners.add(listener);
	}
	
	public void register(Context context, boolean isReregister) {
		checkNotNull(SENDER_ID, "SENDER_ID");
		
		// Make sure the device supports GCM and the manifest is properly set.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		
	    final String regId = GCMRegistrar.getRegistrationId(context);
	    
	    // Registers anew when no ID is stored or re-registration is forced; the result arrives
	    // asynchronously through GCMIntentService.onRegistered.
	    if (regId.equals("") || isReregister == true) {
	      GCMRegistrar.register(context, SENDER_ID);
	    } else {
	      // With a stored ID, the ID is handed on only when it is not already marked as registered
	      // on the server.
	      if (GCMRegistrar.isRegisteredOnServer(context)) {
	    	  Log.i("Moderato", "gcm already registerd.");
	      } else {
	        registerKakaoPush(context, regId);
	      }
	    }
	}
	
	void registerKakaoPush(Context context, String registrationId) {
        // An empty or null ID is ignored, with no native call, no flag change and no notification.
        if (!TextUtils.isEmpty(registrationId)) {
        	MainActivity.nativeOnReceivePushToken(registrationId);
        	
        	GCMRegistrar.setRegisteredOnServer(context, true);
        	notifyAllListeners(true);
        }
    }
	
	public void removeListener(IStatusListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	public void unregister(Context context) {
		// Only asks GCM to unregister; listeners hear of it when onUnregistered leads to
		// unregisterKakaoPush.
		GCMRegistrar.unregister(context);
	}
	
	void unregisterKakaoPush(Context context, String registrationId) {
        // Both branches do the same thing: the flag is cleared and listeners hear false, whatever
        // the ID.
        if (TextUtils.isEmpty(registrationId)) {
        	GCMRegistrar.setRegisteredOnServer(context, false);
        	notifyAllListeners(false);
        } else {
        	GCMRegistrar.setRegisteredOnServer(context, false);
        	notifyAllListeners(false);
        }
    }
	
	public interface IStatusListener {
		public void onStatusChanged(boolean isRegistered);
	}
}
