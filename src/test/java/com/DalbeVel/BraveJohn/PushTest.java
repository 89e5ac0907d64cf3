/*
 * Checks push registration, push notifications, the install referrer and OpenURL by feeding the
 * app intents as the store and the GCM server would send them. reply() builds GCMIntentService
 * with an intent, waits until the service stops itself, then runs the main looper. GCMManager is a
 * singleton shared by every test, so a listener that records each status is added before each test
 * and removed after it.
 */
package com.DalbeVel.BraveJohn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.DalbeVel.BraveJohn.push.GCMIntentService;
import com.DalbeVel.BraveJohn.push.GCMManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class PushTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Boolean> statuses = new CopyOnWriteArrayList<Boolean>();
	/**
	 * Records each status in order: true for a registration, false for an unregistration.
	 */
	private final GCMManager.IStatusListener listener = statuses::add;

	@Before
	public void listen() {
		GCMManager.getInstance().addListener(listener);
	}

	@After
	public void stopListening() {
		GCMManager.getInstance().removeListener(listener);
	}

	@Test
	public void installReferrerGivesItsSourceToTheEngine() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// A broadcast without the referrer extra stores nothing, so GetReferrer gives the empty
		// string.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", MainActivity.GetReferrer());

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
			.putExtra("referrer", "utm_source=abc&utm_medium=x"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the utm_source value is kept, abc for utm_source=abc&utm_medium=x.
		assertEquals("abc", MainActivity.GetReferrer());
	}

	@Test
	public void gameStartRegistersAndTheServersIdReachesTheEngineAndListeners() throws Exception {
		EngineLog log = new EngineLog();
		Robolectric.buildActivity(MainActivity.class).setup();
		// No id is stored yet, so starting the game sends a REGISTER intent.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());

		// The server's answer: the id is stored, passed to the native side, and the listener gets
		// true.
		reply(new Intent(REGISTRATION).putExtra("registration_id", "token-1"));
		log.await("nativeOnReceivePushToken token-1");
		assertEquals(Arrays.asList(true), statuses);
	}

	@Test
	public void aStoredIdGoesStraightToTheEngineAndUnregisteringTellsListenersFalse() throws Exception {
		// Stores an id as if an earlier launch had registered; this also gives the listener its
		// first true.
		reply(new Intent(REGISTRATION).putExtra("registration_id", "token-2"));
		GCMRegistrar.setRegisteredOnServer(app, false);
		// Drops the intents started so far, so the check below sees only what the game start does.
		shadowOf(app).clearStartedServices();

		EngineLog log = new EngineLog();
		Robolectric.buildActivity(MainActivity.class).setup();
		// With an id stored, no service is started and the id goes to the native side directly.
		assertNull(shadowOf(app).getNextStartedService());
		log.await("nativeOnReceivePushToken token-2");

		GCMManager.getInstance().unregister(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER",
			shadowOf(app).getNextStartedService().getAction());
		reply(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		// true from the seeding reply, true from the start with a stored id, then false from the
		// unregister reply.
		assertEquals(Arrays.asList(true, true, false), statuses);
	}

	@Test
	public void onlyAMessageWithTextPostsANotificationThatOpensTheGame() throws Exception {
		NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message without the message extra posts no notification.
		reply(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("other", "x"));
		assertEquals(0, shadowOf(notifications).size());

		reply(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Come back"));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("Come back", shadowOf(notification).getContentText());
		// The notification's intent opens MainActivity.
		assertEquals(MainActivity.class.getName(),
			shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void openUrlShowsThePageInAWebViewUnderItsTitle() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// OpenURL starts the page from b, so a MainActivity must have been created first.
		MainActivity.OpenURL("http://localhost/news", "News");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(URLActivity.class.getName(), intent.getComponent().getClassName());

		URLActivity page = Robolectric.buildActivity(URLActivity.class, intent).setup().get();
		assertEquals("News", page.getTitle());
		// URLActivity.webView is static; the page's content is expected to be that same instance.
		assertSame(URLActivity.webView, ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("http://localhost/news", shadowOf(URLActivity.webView).getLastLoadedUrl());
	}

	/** Sends intent to GCMIntentService as the GCM server would and waits until it is handled. */
	private static void reply(Intent intent) throws Exception {
		GCMIntentService service =
			Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		EngineLog.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
