/*
 * Checks MusicPlayer and SoundPlayer as MainActivity builds them, against files written under the
 * game data folder. MediaPlayer runs on Robolectric's shadow, and each playMusic is followed by
 * idle() so that what it queued on the main looper runs before state is read. SoundPool calls are
 * logged by RecordingSoundPool, and each sound test compares that log with the exact order
 * expected.
 */
package com.DalbeVel.BraveJohn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(GameTestRunner.class)
public class AudioTest {
	/**
	 * Every MediaPlayer created during a test, in creation order, so get(0) is the first track
	 * played.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private MusicPlayer music;
	private SoundPlayer sounds;

	@Before
	public void startGame() {
		Robolectric.buildActivity(MainActivity.class).setup();
		music = MainActivity.musicPlayer;
		sounds = MainActivity.soundPlayer;
		// every track that can be opened plays for a second, and a call in the wrong state fails
		// as on a device
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		// calls is static and shared by all tests, so it is emptied before each one.
		RecordingSoundPool.calls.clear();
	}

	@Test
	public void musicPlaysLoopingAndPausesResumesStopsAndRewinds() throws Exception {
		music.playMusic(unpacked("music/theme.ogg"), true);
		idle();
		assertTrue(music.isMusicPlaying());
		assertTrue(players.get(0).isLooping());

		music.pauseMusic();
		assertFalse(music.isMusicPlaying());
		music.resumeMusic();
		assertTrue(music.isMusicPlaying());
		music.stopMusic();
		// After stopMusic a resume does nothing, while a rewind starts the track again.
		music.resumeMusic();
		assertFalse(music.isMusicPlaying());
		music.rewindMusic();
		assertTrue(music.isMusicPlaying());
	}

	@Test
	public void aPausedTrackPlaysAgain() throws Exception {
		music.playMusic(unpacked("music/jingle.ogg"), false);
		idle();
		music.pauseMusic();

		// The same track asked for again while paused is expected to play, not to be ignored as
		// already loaded.
		music.playMusic("music/jingle.ogg", false);
		idle();
		assertTrue(music.isMusicPlaying());
	}

	@Test
	public void musicVolumeIsClampedAndATrackThatIsNowhereLeavesNoPlayer() throws Exception {
		music.playMusic(unpacked("music/theme.ogg"), false);
		idle();
		// 1.5 is clamped to 1.0 on the player, and -0.2 below to 0.0.
		music.setVolume(1.5f);
		assertEquals(1.0f, shadowOf(players.get(0)).getLeftVolume(), 0);
		music.setVolume(-0.2f);
		assertEquals(0.0f, music.getBackgroundVolume(), 0);
		music.setVolume(0.8f);

		// missing.ogg was never written, so opening it fails and the player is dropped.
		music.playMusic("music/missing.ogg", false);
		idle();
		assertFalse(music.isMusicPlaying());
		// with no player the volume reads 0
		assertEquals(0.0f, music.getBackgroundVolume(), 0);
	}

	@Test
	public void aPreloadedSoundPlaysAndVolumeAndStopAllReachItsStream() throws Exception {
		String hit = unpacked("sounds/hit.ogg");
		// preloadSound returns the sample id and playSound the stream id; play is logged by
		// sample, and volume and stop by stream.
		int sample = sounds.preloadSound(hit);
		// loop true reaches SoundPool as -1, which repeats forever; false reaches it as 0.
		int stream = sounds.playSound(hit, true);
		sounds.setSoundsVolume(0.25f);
		sounds.stopAllSounds();
		// stopAllSounds leaves no stream, so this second volume change is not logged.
		sounds.setSoundsVolume(0.5f);

		assertEquals(Arrays.asList("play " + sample + " loop -1", "setVolume " + stream + " 0.25 0.25",
			"stop " + stream), RecordingSoundPool.calls);
	}

	@Test
	public void stopSoundForgetsItsStreamUnloadUnloadsAndASoundThatIsNowhereGivesMinusOne()
			throws Exception {
		String hit = unpacked("sounds/hit.ogg");
		int sample = sounds.preloadSound(hit);
		int stream = sounds.playSound(hit, false);
		// stopSound forgets the stream, so the stopAllSounds that follows logs no second stop.
		sounds.stopSound(stream);
		sounds.stopAllSounds();
		sounds.unloadSound(hit);

		assertEquals(Arrays.asList("play " + sample + " loop 0", "stop " + stream, "unload " + sample),
			RecordingSoundPool.calls);
		// A path with no file under the data folder gives -1.
		assertEquals(-1, sounds.preloadSound("sounds/missing.ogg"));
	}

	/** Puts a file where the launcher unpacks the game's data and returns its relative path. */
	private static String unpacked(String path) throws Exception {
		File file = new File(MainActivity.GetExternalFileDirectory(), path);
		file.getParentFile().mkdirs();
		// The players here only need the file to exist; its bytes are never decoded.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		return path;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
