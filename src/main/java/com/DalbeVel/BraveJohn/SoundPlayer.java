/*
 * Wraps an Android SoundPool that maps file paths to loaded sample IDs and tracks the streams
 * played from each path. playSound and preloadSound load each path once through
 * createSoundIdFromAsset, which tries an absolute path, then the external files directory, then
 * the APK assets. A cached sample is played at once, while a first-time path is started by the
 * load listener once loading finishes. The streams recorded in playingStreams are what
 * setSoundsVolume, stopAllSounds, stopSound and unloadSound act on. Volume and load state are
 * static, so every instance shares them, and end() releases the pool and rebuilds empty state.
 */
package com.DalbeVel.BraveJohn;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SoundPlayer {
	private SoundPool soundPool;
	/**
	 * Static, so a volume set through one instance applies to later plays from every instance;
	 * initData resets both channels to 0.5.
	 */
	private static float volumeLeft;
	private static float volumeRight;
	private static int loadState = 0; // 0: idle, 1: loading, 2: loaded(or failed)
	/**
	 * Set by the load listener to the stream ID that play returned, or to -1 when loading failed;
	 * playSound reads it for first-time paths.
	 */
	private static int lastSoundId = -1;
	
	private HashMap<String, Integer> soundIds;
	private HashMap<String, ArrayList<Integer>> playingStreams;
	
	/**
	 * Plays each newly loaded sample once, with no loop and priority 1, at the current volume; a
	 * status of 0 means the load succeeded.
	 */
	SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			if (status == 0) {
				lastSoundId = soundPool.play(sampleId, volumeLeft, volumeRight, 1, 0, 1.0f);
			} else {
				lastSoundId = -1;
			}
			loadState = 2;
		}
	};
	
	private Context context;
	
	public SoundPlayer(Context context) {
		this.context = context;
		initData();
	}
	
	private void initData() {
		playingStreams = new HashMap<String, ArrayList<Integer>>();
		soundIds = new HashMap<String, Integer>();
		// Allows at most 10 simultaneous streams on the music stream; end() calls this again after
		// release, so the pool is rebuilt.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		volumeLeft = 0.5f;
		volumeRight = 0.5f;
	}
	
	/**
	 * Returns the SoundPool sample ID, or -1 when any step throws; for example, a missing asset
	 * makes openFd throw, so -1 is returned.
	 */
	public int createSoundIdFromAsset(String path) {
		int soundId = -1;
		try {
			// load from an absolute path
			if (path.startsWith("/")) {
				soundId = soundPool.load(path, 0);
				Log.i("Moderato", "SoundPool Load Success " + path + " Sound ID : " + soundId);
			}
			else { // load from external storage, falling back to assets
				// A file in the external files directory takes precedence over an asset with the
				// same relative path.
				String output = MainActivity.GetExternalFileDirectory() + "/" + path;
				File file = new File(output);
				boolean isThere = file.exists();
				if (isThere) {
			        FileInputStream fs = new FileInputStream(file);
			        soundId = soundPool.load(fs.getFD(), 0, file.length(), 0);
			        Log.i("Moderato","SoundPool Load Success " + path + " Sound ID : " + soundId);
			        fs.close();
				}
				else {
					AssetManager am = context.getAssets();
					AssetFileDescriptor afd = am.openFd(path);
					soundId = soundPool.load(afd, 0);
					afd.close();
					Log.i("Moderato","SoundPool Cache hit " + path + " Sound ID : " + soundId);
				}
			}
		} catch (Exception e) {
			soundId = -1;
			Log.i("Moderato", "SoundPool Load Fail " + path + " Sound ID : " + soundId);
			System.out.println("error: " + e.getMessage());
		}
		return soundId;
	}
	
	public void end() {
		soundPool.release();
		playingStreams.clear();
		soundIds.clear();
		initData();
	}

	public float getSoundsVolume() {
		// Both channels are always set together, so this returns the last clamped volume, which is
		// 0.5 after initData.
		return (volumeLeft + volumeRight) / 2.0f;
	}
	
	public void pauseAllSounds() {
		soundPool.autoPause();
	}
	
	public void pauseSound(int id) {
		soundPool.pause(id);
	}
	
	public int playSound(String path, boolean isLoop) {
		int streamId = -1;
		Integer soundId = soundIds.get(path);
		// Loading is asynchronous, so the listener starts playback and the value returned is
		// lastSoundId as it stands at return, which is reset to -1 just above; that stream is not
		// added to playingStreams.
		if (soundId == null) {
			loadState = 1;
			lastSoundId = -1;
			soundId = preloadSound(path);
			if (soundId != -1) {
				// Once set, the listener stays on the pool, so every later load, including
				// preloadSound calls, also plays its sample when ready.
				soundPool.setOnLoadCompleteListener(loadCompleteListener);
				streamId = lastSoundId;
			}
		} else {
			// A loop value of -1 repeats forever and 0 plays once; the stream is recorded under
			// its path so that volume and stop calls reach it.
			streamId = soundPool.play(soundId, volumeLeft, volumeRight, 1, isLoop ? -1 : 0, 1.0f);
			ArrayList<Integer> playingStreamIds = playingStreams.get(path);
			if (playingStreamIds == null) {
				playingStreamIds = new ArrayList<Integer>();
				playingStreams.put(path, playingStreamIds);
			}
			playingStreamIds.add(streamId);
		}
		return streamId;
	}
	
	/**
	 * Failed loads are cached as -1 too, so a path is not retried until unloadSound removes it.
	 */
	public int preloadSound(String path) {
		Integer soundId = soundIds.get(path);
		if (soundId == null) {
			soundId = createSoundIdFromAsset(path);
			soundIds.put(path, soundId);
		}
		return soundId;
	}
	
	public void resumeAllSounds() {
		soundPool.autoResume();
	}
	
	public void resumeSound(int id) {
		soundPool.resume(id);
	}
	
	public void setSoundsVolume(float volume) {
		// Clamps the volume to the range 0 to 1 (1.5 becomes 1.0 and -0.2 becomes 0), then applies
		// it to every recorded stream.
		if (volume < 0) {
			volume = 0;
		}
		
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		
		volumeLeft = volume;
		volumeRight = volume;
		if (!playingStreams.isEmpty()) {
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = playingStreams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();
				ArrayList<Integer> streamIds = entry.getValue();
				for (int id : streamIds) {
					soundPool.setVolume(id, volumeLeft, volumeRight);
				}
			}
		}
	}
	
	public void stopAllSounds() {
		if (!playingStreams.isEmpty()) {
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = playingStreams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();
				ArrayList<Integer> streamIds = entry.getValue();
				for (int id : streamIds) {
					soundPool.stop(id);
				}
			}
		}
		// Cleared after stopping, so later volume changes do not touch the stopped IDs.
		playingStreams.clear();
	}
	
	public int stopSound(int id) {
		soundPool.stop(id);
		Iterator<String> iter = playingStreams.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<Integer> streamIds = playingStreams.get(key);
			if (streamIds.contains(id)) {
				// Removal goes by the index from indexOf, because remove(id) with an int would be
				// read as an index; only the first list holding the ID changes, and 1 is always
				// returned.
				streamIds.remove(streamIds.indexOf(id));
				break;
			}
		}
		return 1;
	}
	
	public void unloadSound(String path) {
		ArrayList<Integer> streamIds = playingStreams.get(path);
	    if (streamIds != null) {
			for (int id : streamIds) {
				soundPool.stop(id);
			}
	    }
	    playingStreams.remove(path);
		// The path must be in soundIds; otherwise, unboxing the null lookup for unload throws
		// NullPointerException.
		Integer soundId = soundIds.get(path);
		soundPool.unload(soundId);
		soundIds.remove(path);
	}
}
