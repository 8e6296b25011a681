package com.ralralix.chatuidemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralralix.chatuidemo.standin.StandIn;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, with Robolectric as the device and the stand-in server as the
 * back end: the manifest's MAIN/LAUNCHER activity (the splash), then each screen it moves on to
 * (first-run page, main tab group on home), then each tab through the bottom bar. Every step prints
 * the view tree and writes a PNG into the folder given by -Dlauncher.png. Not a test (its name does
 * not match surefire's patterns); AppLauncher runs it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	private static final int[] TABS = { R.id.tabFirst1Bt, R.id.tabCate2Bt, R.id.tabPurch3Bt, R.id.tabInfo4Bt, R.id.tabMine5Bt };
	private static final String[] TAB_NAMES = { "home", "cate", "purch", "msg", "mine" };

	private File dir;
	private int step;

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		StandIn.ensureRunning();
		dir = new File(System.getProperty("launcher.png", "target/screens"));
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
		}
		String name = found.get(0).activityInfo.name;
		main.setClassName(app.getPackageName(), name);
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup().get();
		show("splash", activity);

		// The splash moves on from its own thread after 2 s; each next screen starts from the intent it sends
		while (true) {
			Intent next = nextStarted(activity, 10000);
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			show(activity.getClass().getSimpleName(), activity);
			if (activity.getClass().getSimpleName().equals("MainActivityGroup")) {
				break;
			}
			View enter = activity.findViewById(R.id.splashAdEnter);
			if (enter != null) {
				System.out.println("Tapping \"" + ((android.widget.TextView) enter).getText() + "\"");
				enter.performClick();
			}
		}
		if (!activity.getClass().getSimpleName().equals("MainActivityGroup")) {
			throw new IllegalStateException("the app did not reach MainActivityGroup");
		}

		// Each tab through the bottom bar of the tab on show
		for (int i = 1; i <= TABS.length; i++) {
			int tab = i % TABS.length;
			ViewGroup content = activity.findViewById(R.id.content_layout);
			View button = content.getChildAt(0).findViewById(TABS[tab]);
			System.out.println("Tapping \"" + ((android.widget.TextView) button).getText() + "\" in the bottom bar");
			button.performClick();
			show("tab-" + TAB_NAMES[tab], activity);
		}
	}

	/** Lets the screen settle (background loads, delayed messages), then prints and draws it. */
	private void show(String what, Activity activity) throws Exception {
		settle(2500);
		View decor = activity.getWindow().getDecorView();
		step++;
		System.out.println();
		System.out.println("== " + step + ". " + what + " (" + activity.getClass().getName() + ")");
		System.out.print(ViewTree.dump(decor));
		Bitmap bmp = ViewTree.render(decor);
		File png = ViewTree.writePng(bmp, new File(dir, step + "-" + what + ".png"));
		System.out.println("Screen " + bmp.getWidth() + "x" + bmp.getHeight() + " written to " + png.getAbsolutePath());
	}

	/** Runs the main looper for about ms of app time, letting background threads work in real time too. */
	private static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The next activity the app starts, waiting up to ms of real time for it. */
	private static Intent nextStarted(Activity activity, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
