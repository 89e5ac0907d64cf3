/*
 * Hosts the game screen and keeps the state that its static helpers read. onCreate stores the
 * activity in b and the external cache path in a, installs a DemoGLSurfaceView sized to the
 * display, builds the wake lock and both audio players, and starts push registration, so it must
 * run before any helper below. Each HTTP helper hands its request id to a new requester, and the
 * outcome comes back through the native callbacks declared here, tagged with that id.
 */
package com.DalbeVel.BraveJohn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Display;

import com.DalbeVel.BraveJohn.push.GCMManager;

/**
 * The game screen. It hosts the engine's view and is the engine's way back into Java: the engine
 * reaches the static members.
 */
public class MainActivity extends Activity {
	// the external cache folder, handed to nativeInit
	static String a;
	// the running activity
	static MainActivity b;
	// set by a back press; the next frame tells the engine
	static boolean r = false;
	// the players through which the engine plays music and sounds
	static MusicPlayer musicPlayer;
	static SoundPlayer soundPlayer;

	/**
	 * Static, so each new activity's onCreate replaces it and the helpers below always use the
	 * newest lock.
	 */
	private static PowerManager.WakeLock wakeLock;
	private DemoGLSurfaceView view;

	static {
		// Runs when the class is initialised, so the library is loaded before any native method
		// can be called.
		System.loadLibrary("game");
	}

	static native void nativeOnPressBackButton();
	static native void nativeOnReceivedHttpRequest(int requestId, String body, int length);
	static native void nativeOnFailedToReceiveHttpRequest(int requestId);
	static native void nativeOnEndHttpRequest(int requestId);
	public static native void nativeOnReceivePushToken(String token);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b = this;
		a = getExternalCacheDir().getAbsolutePath();

		view = new DemoGLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		// The full display size in pixels; GameTest expects these two numbers as nativeInit's
		// first arguments.
		view.SetSize(display.getWidth(), display.getHeight());
		setContentView(view);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BraveJohn");
		// Not reference counted, so one ReleaseWakeLock frees the lock however many times
		// AcquireWakeLock ran before it.
		wakeLock.setReferenceCounted(false);

		musicPlayer = new MusicPlayer(this);
		soundPlayer = new SoundPlayer(this);
		// Runs on every creation; PushTest expects a register request only while no registration
		// id is stored.
		GCMManager.getInstance().register(this, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	/**
	 * The activity does not finish: the engine decides what a back press does.
	 */
	@Override
	public void onBackPressed() {
		r = true;
	}

	// The screen stays on while the game runs: the view takes the lock on resume and releases it
	// on pause.
	static void AcquireWakeLock() {
		wakeLock.acquire();
	}

	static void ReleaseWakeLock() {
		wakeLock.release();
	}

	/**
	 * The folder that the launcher unpacks the game's data into.
	 */
	static String GetExternalFileDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.DalbeVel.BraveJohn";
	}

	/**
	 * HttpTest expects every request, failed ones included, to end with nativeOnEndHttpRequest for
	 * its id.
	 */
	static void HttpGET(int requestId, String url) {
		HttpRequester requester = new HttpRequester();
		requester.SetGET(requestId, url);
		requester.execute();
	}

	static void HttpPOST(int requestId, String url, String body) {
		HttpRequester requester = new HttpRequester();
		requester.SetPOST(requestId, url, body);
		requester.execute();
	}

	static void HttpDownload(int requestId, String url, String fileName) {
		HttpRequester requester = new HttpRequester();
		requester.SetDownload(requestId, url, fileName);
		requester.execute();
	}

	/**
	 * No request id is taken, so no callback reports how the post went.
	 */
	static void HttpPOSTLite(String url, String body) {
		HttpRequesterLite requester = new HttpRequesterLite();
		requester.SetPOST(url, body);
		requester.execute();
	}

	/**
	 * The intent carries no extras; the URL and title go through URLActivity's static fields,
	 * which are set before the start.
	 */
	static void OpenURL(String url, String title) {
		URLActivity.url = url;
		URLActivity.title = title;
		b.startActivity(new Intent(b, URLActivity.class));
	}

	/**
	 * The install referrer that ReferrerReceiver stored, or "" when none is stored.
	 */
	static String GetReferrer() {
		return b.getSharedPreferences("pref", MODE_PRIVATE).getString("referrer", "");
	}
}
