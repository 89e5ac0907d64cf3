/*
 * Starts the launcher, com.example.unzip.MainActivity, as Android would and checks the intent it
 * leaves behind. The first launch is expected to unpack the game data into
 * GetExternalFileDirectory, set isUnzip in sp_demo and start the game; a later launch is expected
 * to skip the unpacking and still start the game. A failed unpack is expected to show a toast,
 * start nothing and leave the flag unset.
 */
package com.DalbeVel.BraveJohn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameTestRunner.class)
public class LaunchTest {
	@Test
	public void firstLaunchUnpacksTheDataOnceAndEveryLaunchStartsTheGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File image = new File(MainActivity.GetExternalFileDirectory(), "images/title.png");

		Intent game = launch(context);
		assertTrue(image.isFile());
		assertTrue(context.getSharedPreferences("sp_demo", 0).getBoolean("isUnzip", false));
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());

		// With the file deleted, a second launch that leaves it missing shows that no unpacking
		// ran again.
		image.delete();
		game = launch(context);
		assertFalse(image.exists());
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());

		EngineLog log = new EngineLog();
		// The game is started from the launcher's own intent, to check that the intent opens a
		// working game.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, game).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof DemoGLSurfaceView);
		log.await("nativeResume");
	}

	@Test
	public void aFailedUnpackIsShownAndDoesNotStartTheGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// a file where the data folder should be, so nothing can be written into it
		File folder = new File(MainActivity.GetExternalFileDirectory());
		folder.getParentFile().mkdirs();
		// mkdirs can't turn a plain file into a folder, so writing the first entry under it fails.
		assertTrue(folder.createNewFile());

		assertNull(launch(context));
		// Lets whatever the launcher posted to the main looper run, the toast included.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// The flag stays false, so the next launch tries the unpacking again.
		assertFalse(context.getSharedPreferences("sp_demo", 0).getBoolean("isUnzip", false));
	}

	/** Starts the launcher as Android would and returns the intent it starts the game with. */
	private static Intent launch(Context context) throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The manifest's launch entry must be the unpacker, not the game.
		assertEquals(com.example.unzip.MainActivity.class.getName(), intent.getComponent().getClassName());
		com.example.unzip.MainActivity launcher =
			Robolectric.buildActivity(com.example.unzip.MainActivity.class, intent).setup().get();
		// The launcher may finish only after background work, so the test polls until it has.
		EngineLog.waitUntil(launcher::isFinishing);
		// null when the launcher started nothing.
		return shadowOf(launcher).getNextStartedActivity();
	}
}
