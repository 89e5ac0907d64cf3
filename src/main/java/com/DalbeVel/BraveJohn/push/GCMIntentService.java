/*
 * Receives Google Cloud Messaging callbacks through GCMBaseIntentService and turns them into app
 * actions. An incoming message with a "message" extra is logged key by key and shown as a
 * notification that opens MainActivity. Registration and unregistration callbacks are posted to a
 * Handler and forwarded to the GCMManager singleton, which passes the token to native code and
 * updates the registered-on-server flag.
 */
package com.DalbeVel.BraveJohn.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.DalbeVel.BraveJohn.MainActivity;
import com.DalbeVel.BraveJohn.R;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Set;

/**
 * Service that receives GCM messages and registration callbacks.
 * 
 */
public class GCMIntentService extends GCMBaseIntentService{

	/**
	 * Assigned in onMessage to the instance that handled the latest message carrying a "message"
	 * extra.
	 */
	static private GCMIntentService instance;
    /**
     * Bound to the looper of the thread that constructs the service; the registration callbacks
     * post through it, so GCMManager runs there rather than on the intent worker thread.
     */
    private Handler handler = new Handler(); 
    
	public GCMIntentService() {
		// Passes the same sender ID that GCMManager uses when it requests registration.
		super(GCMManager.SENDER_ID);
		
	}
	
	/**
	 * Shows the message under the app's name and icon. Tapping it opens the game.
	 */
    private static void generateNotification(Context context, String message) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(message)
			.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0))
			.setAutoCancel(true)
			.build();
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the ID is fixed at 0, each new message replaces the previous notification
		// instead of adding another.
		notificationManager.notify(0, notification);
    }

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("Moderato", "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// Messages without a "message" extra produce no log lines and no notification.
		if (message != null)
		{
	        Bundle extras = intent.getExtras();

	        Set<String> keys = extras.keySet();
	        
			Log.i("Moderato", "==========================================================");
	        for(String key : keys)
	        {
	        	// Values are read with getString, so extras that are not strings are logged as
	        	// null.
	        	Log.i("Moderato", key + " : " + extras.getString(key));
	        }
	        Log.i("Moderato", "==========================================================");
			
			instance = this;
	        generateNotification(context, message);
		}
	}
	
	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		// The Runnable captures the final context and registrationId, and it runs later on the
		// handler's thread.
		handler.post(new Runnable() { 
            public void run() {   
            	 GCMManager.getInstance().registerKakaoPush(context, registrationId);
            }
        });
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
		handler.post(new Runnable() { 
            public void run() {   
            	 GCMManager.getInstance().unregisterKakaoPush(context, registrationId);
            }
        });
	}
}
