package com.ralralix.chatuidemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralralix.chatuidemo.standin.StandInRule;
import com.ralralix.origin.activity.Tabs;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the app's tests: the project's Robolectric runner, and the back-end stand-in server running for the
 * JVM (the app's own fixed URLs reach it through the hosts file and trust store the build sets up).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	@ClassRule
	public static final StandInRule STAND_IN = new StandInRule();

	/**
	 * A fresh start as on a device, where each run is a new process: the support library's one-per-process
	 * LocalBroadcastManager forgets the receivers of screens earlier tests left open; the SD card is mounted; and
	 * what the launcher's SplashActivity sets up first (afterInit), for tests that open a screen directly.
	 */
	@Before
	public void initLikeSplash() throws ReflectiveOperationException {
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		DemoApplication.afterInit(app);
		DemoApplication.hxSDKHelper.onInit(app);
	}

	/**
	 * Closes the tab groups a test opened with Tabs: LocalBroadcastManager is one per process, so a group left open
	 * would still switch tabs on the next test's broadcasts.
	 */
	@After
	public void closeTabGroups() {
		Tabs.closeAll();
	}

	/** Runs the main looper until the condition holds (background work runs on real threads), or fails after 10 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
