/*
 * Hosts an OpenGL surface that hands drawing to a DemoRenderer and passes lifecycle and touch
 * input to native code. Each native call is wrapped in a Runnable passed to queueEvent, so it runs
 * on the render thread, the same thread that calls the renderer's native methods. Pause and resume
 * also release and acquire the wake lock through MainActivity. Touch events are split by action
 * into down, up and move calls for each pointer, keyed by pointer id.
 */
package com.DalbeVel.BraveJohn;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {
	DemoRenderer renderer;

	public DemoGLSurfaceView(Context context) {
		super(context);

		// GLSurfaceView needs its renderer set once, before the view is used, so it is set here in
		// the constructor.
		renderer = new DemoRenderer();
		setRenderer(renderer);
	}

	private static native void nativePause();
	private static native void nativeResume(); 
	private static native void nativeTouchDown(int pointer_id, float x, float y);
	private static native void nativeTouchUp(int pointer_id, float x, float y);
	private static native void nativeTouchMove(int pointer_id, float x, float y); 

	/**
	 * The size is only stored; the renderer passes it to nativeInit when the surface is created,
	 * so it must be set before that happens.
	 */
	public void SetSize(int w, int h) {
		renderer.SetSize(w, h);
	}

	@Override
	public void onPause() {
		// The wake lock release and nativePause run on the render thread with the other native
		// calls, not on the UI thread that calls onPause.
		queueEvent(new Runnable(){
			public void run() {
				MainActivity.ReleaseWakeLock();
				nativePause();
			}});
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is the counterpart of onPause: the wake lock is acquired and native code resumed on
		// the render thread after the view resumes.
		queueEvent(new Runnable(){
			public void run() {
				MainActivity.AcquireWakeLock();
				nativeResume();
			}});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerNumber = event.getPointerCount();
		// The pointer data is copied into final arrays because the queued Runnables run later and
		// must not read the MotionEvent itself.
		final int[] pointerId = new int[pointerNumber];
		final float[] x = new float[pointerNumber];
		final float[] y = new float[pointerNumber]; 

		for (int i = 0; i < pointerNumber; i++) {
			pointerId[i] = event.getPointerId(i);
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		// The mask strips the pointer index bits, so a secondary pointer going down matches
		// ACTION_POINTER_DOWN whatever its index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			// ACTION_DOWN is sent only for the first finger, so index 0 is the pointer that went
			// down.
			final int firstId = event.getPointerId(0);
			final float firstX = x[0];
			final float firstY = y[0]; 
			queueEvent(new Runnable(){
				public void run() {
					nativeTouchDown(firstId, firstX, firstY);
				}});
			break;
		}

		case MotionEvent.ACTION_UP: {
			final int firstId = event.getPointerId(0);
			final float firstX = x[0];
			final float firstY = y[0]; 
			queueEvent(new Runnable(){
				public void run() {
					nativeTouchUp(firstId, firstX, firstY);
				}});
			break;
		}

		// One move event can carry new positions for several pointers, so each one is reported.
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable(){
				public void run() {
					for (int i = 0; i < pointerNumber; i++) {
						nativeTouchMove(pointerId[i], x[i], y[i]);
					}
				}});			
			break;

		// A cancelled gesture is ended by reporting every pointer it still holds as lifted.
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable(){
				public void run() {
					for (int i = 0; i < pointerNumber; i++) {
						nativeTouchUp(pointerId[i], x[i], y[i]);
					}
				}});			
			break;

		case MotionEvent.ACTION_POINTER_DOWN: {
			// The pointer index sits in the bits above the action, so for example action 0x0105
			// shifted by 8 gives index 1.
			int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int id = event.getPointerId(pointerIndex);
			final float currX = event.getX(pointerIndex);
			final float currY = event.getY(pointerIndex); 
			queueEvent(new Runnable(){
				public void run() {
					nativeTouchDown(id, currX, currY);
				}});			
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int id = event.getPointerId(pointerIndex);
			final float currX = event.getX(pointerIndex);
			final float currY = event.getY(pointerIndex); 
			queueEvent(new Runnable(){
				public void run() {
					nativeTouchUp(id, currX, currY);
				}});
			break;
		}
		}
		// Returning true consumes every touch event, so the view keeps receiving the later events
		// of a gesture.
		return true;
	}
}
