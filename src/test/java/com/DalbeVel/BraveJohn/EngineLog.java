/*
 * Reads the log file that the native side appends to, counting only what was written after this
 * object was made. It polls the log while running the main looper, so callbacks posted there can
 * happen meanwhile.
 */
package com.DalbeVel.BraveJohn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The lines that reached the engine stand-in, read from GAME_ENGINE_LOG, since this was made.
 */
final class EngineLog {
	private static final File FILE = new File(System.getenv("GAME_ENGINE_LOG"));
	/**
	 * The file length at construction marks where this log starts, so earlier lines are excluded.
	 */
	private final long start = FILE.length();

	List<String> lines() throws Exception {
		if (!FILE.exists()) {
			return new ArrayList<String>();
		}
		byte[] bytes = Files.readAllBytes(FILE.toPath());
		// Only the bytes past start are decoded: with start 40 and a 58-byte file, 18 bytes from
		// offset 40.
		String text = new String(bytes, (int) start, bytes.length - (int) start, StandardCharsets.UTF_8);
		// An empty tail gives an empty list rather than the single empty string that split would
		// return.
		return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
	}

	/** Waits until line has reached the engine. */
	void await(String line) throws Exception {
		waitUntil(() -> lines().contains(line));
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Without idling, work posted to the main looper would never run and a condition
			// waiting on it would never hold.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
