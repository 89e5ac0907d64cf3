/*
 * Extends Robolectric's SoundPool shadow so that every play, volume change, stop and unload adds
 * one line to calls; AudioTest compares those lines with the order it expects.
 */
package com.DalbeVel.BraveJohn;

import android.media.SoundPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool, which also records the calls that reach a stream or a sample.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
	/**
	 * Static, so every pool writes to one list, and safe to add to from any thread.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Override
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
		calls.add("play " + soundId + " loop " + loop);
		// The stream id still comes from the parent shadow.
		return super._play(soundId, left, right, priority, loop, rate);
	}

	@Implementation
	protected void _setVolume(int streamId, float left, float right) {
		// Volume changes are only recorded, not passed to the parent.
		calls.add("setVolume " + streamId + " " + left + " " + right);
	}

	@Implementation
	protected void stop(int streamId) {
		calls.add("stop " + streamId);
	}

	@Implementation
	protected boolean unload(int soundId) {
		calls.add("unload " + soundId);
		// Always reports success.
		return true;
	}
}
