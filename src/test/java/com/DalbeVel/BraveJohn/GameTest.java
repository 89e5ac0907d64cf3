/*
 * Drives MainActivity's view and renderer directly and compares what reached the native side with
 * the calls expected. setup waits for nativeResume before it makes the EngineLog each test reads,
 * so startup lines never appear in a test's expectations. DemoRenderer.running and doneNotified
 * are static and shared by all tests, so a test that stops the renderer must restore both.
 */
package com.DalbeVel.BraveJohn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(GameTestRunner.class)
public class GameTest {
	private ActivityController<MainActivity> controller;
	private DemoGLSurfaceView view;
	private EngineLog log;

	@Before
	public void startGame() throws Exception {
		EngineLog started = new EngineLog();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The view is the content's only child, put there by setContentView in onCreate.
		view = (DemoGLSurfaceView) content.getChildAt(0);
		started.await("nativeResume");
		log = new EngineLog();
	}

	@Test
	public void rendererDrivesTheEngineAtAboutSixtyFramesASecondUntilItStops() throws Exception {
		Display display = controller.get().getWindowManager().getDefaultDisplay();
		DemoRenderer renderer = view.renderer;
		// Robolectric runs no GL thread: the test calls the renderer as that thread would.
		renderer.onSurfaceCreated(null, null);
		// 480 by 800 is expected to pass through unchanged as nativeResize's arguments, apart from
		// the display size given to nativeInit.
		renderer.onSurfaceChanged(null, 480, 800);
		long start = System.currentTimeMillis();
		// Three frames give three nativeRender lines and two waits of about 16 ms each, so about
		// 32 ms; the check allows 30.
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		long elapsed = System.currentTimeMillis() - start;
		// With running false a frame logs nativeDone instead of rendering, and doneNotified keeps
		// the second stopped frame from logging it again.
		DemoRenderer.running = false;
		try {
			renderer.onDrawFrame(null);
			renderer.onDrawFrame(null);
		} finally {
			// Restored in finally because later tests need a running renderer.
			DemoRenderer.running = true;
			DemoRenderer.doneNotified = false;
		}

		assertEquals(Arrays.asList(
			"nativeInit " + display.getWidth() + " " + display.getHeight() + " " + MainActivity.a,
			"nativeResize 480 800", "nativeRender", "nativeRender", "nativeRender", "nativeDone"),
			log.lines());
		// each frame after the first waits out its 16 ms
		assertTrue(elapsed >= 30);
	}

	@Test
	public void touchesReachTheEngineWithPointerIdsAndCoordinates() throws Exception {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// the second pointer is at index 1 and has id 5
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));

		// Touch lines may arrive after dispatch returns, so the test waits for the last one before
		// comparing.
		log.await("nativeTouchUp 0 15 25");
		assertEquals(Arrays.asList("nativeTouchDown 0 10 20", "nativeTouchDown 5 30 40",
			"nativeTouchUp 5 30 40", "nativeTouchMove 0 15 25", "nativeTouchUp 0 15 25"), log.lines());
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTheWakeLock() throws Exception {
		// The lock MainActivity built in onCreate, which the resume during setup has already
		// taken.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		controller.pause();
		log.await("nativePause");
		assertFalse(wakeLock.isHeld());

		controller.resume();
		log.await("nativeResume");
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void backPressReachesTheEngineOnTheNextFrameOnce() throws Exception {
		controller.get().onBackPressed();
		// onBackPressed only sets the flag, so the activity keeps running.
		assertFalse(controller.get().isFinishing());

		// The first frame passes the back press on before rendering and the second finds the flag
		// cleared, giving one nativeOnPressBackButton ahead of two renders.
		view.renderer.onDrawFrame(null);
		view.renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeOnPressBackButton", "nativeRender", "nativeRender"), log.lines());
	}

	/** A touch event whose pointers have ids 0 and 5, given as x, y pairs. */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids step by 5 (0, then 5) so that an id can't be mistaken for its index.
			properties[i].id = i * 5;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments are meta state, button state, x and y precision of 1, then device
		// id, edge flags, source and flags, all 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
