/*
 * Drives the native game loop. onSurfaceCreated initialises native code with the stored size,
 * onSurfaceChanged passes resizes on, and onDrawFrame caps the frame rate before calling
 * nativeRender. Once the static running flag is cleared, frames stop rendering and nativeDone is
 * called a single time, guarded by doneNotified.
 */
package com.DalbeVel.BraveJohn;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	int w, h;
	long mLastTime = 0;
	long mCurrentTime = 0;
	/**
	 * These flags are static, so they are shared by every renderer instance and can be changed by
	 * other classes.
	 */
	public static boolean running = true;
	public static boolean doneNotified = false;

	private static native void nativeInit(int w, int h, String cacheDirPath);
	private static native void nativeRender();
	private static native void nativeResize(int w, int h);
	private static native void nativeDone();

	public void SetSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!running) {
			if (!doneNotified) {
				doneNotified = true;
				nativeDone();
			}
		} else {
			final int fps_target = 60;
			// Integer division gives 16 ms per frame, so the cap works out to about 62 frames per
			// second rather than exactly 60.
			final int fps_target_spf = 1000 / fps_target;

			mCurrentTime = System.currentTimeMillis();
			// The first frame has no earlier time to compare with, so it only records the start.
			if (mLastTime == 0) {
				mLastTime = mCurrentTime;
			} else {
				// Sleep off the rest of the frame time to cap the frame rate
				if (mCurrentTime - mLastTime < fps_target_spf) {
					try {
						// For example, if 10 ms have passed since the last frame, this sleeps for
						// 6 ms.
						Thread.sleep(fps_target_spf - (mCurrentTime - mLastTime));
						mCurrentTime = System.currentTimeMillis();
						mLastTime = mCurrentTime;
					} catch (InterruptedException e) {
						e.printStackTrace();						
					}
				} else {
					mLastTime = mCurrentTime;
				}
			}
			if (MainActivity.r) {
				// The flag is cleared before the native call, so each time it is set the
				// back-button call runs once.
				MainActivity.r = false;
				MainActivity.nativeOnPressBackButton();
			}			
			nativeRender();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// w and h are whatever SetSize stored, or 0 if it was never called. MainActivity.a is
		// passed as the cache directory path.
		nativeInit(w, h, MainActivity.a);
	}	
}
