package com.ralralix.chatuidemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralralix.chatuidemo.standin.StandIn;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a launcher would, with Robolectric as the device and the stand-in server as the
 * back end: the manifest's MAIN/LAUNCHER activity (the splash), then each screen it moves on to
 * (first-run page, main tab group on home), then each tab through the bottom bar (logging in on the
 * way, as the msg tab needs the chat sign-in). Every step prints
 * the view tree and writes a PNG into the folder given by -Dlauncher.png. Not a test (its name does
 * not match surefire's patterns); AppLauncher runs it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	private File dir;
	private int step;

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		StandIn.ensureRunning();
		// the device's SD card is in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
				System.out.println("Tapping \"" + ((TextView) enter).getText() + "\"");
				enter.performClick();
			}
		}
		if (!activity.getClass().getSimpleName().equals("MainActivityGroup")) {
			throw new IllegalStateException("the app did not reach MainActivityGroup");
		}

		// Each tab through the bottom bar of the tab on show; the msg tab needs the chat sign-in, so
		// first log in as a user does, from the mine tab's page
		tap(activity, R.id.tabCate2Bt, "tab-cate");
		tap(activity, R.id.tabPurch3Bt, "tab-purch");
		tap(activity, R.id.tabMine5Bt, "tab-mine");
		JavascriptInterfaceFunction page = (JavascriptInterfaceFunction) shadowOf(
				(WebView) tabOnShow(activity).findViewById(R.id.ralraLix_mine_webview)).getJavascriptInterface("androidNative");
		System.out.println("The page's 登录 button: androidNative.o2oopen('8_Login.html', null)");
		page.o2oopen("8_Login.html", null);
		Intent next = nextStarted(activity, 1000);
		Activity login = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
		((TextView) login.findViewById(R.id.phone_num)).setText(TestLogin.BUYER);
		((TextView) login.findViewById(R.id.password)).setText(TestLogin.PASSWORD);
		show("login", login);
		System.out.println("Tapping \"" + ((TextView) login.findViewById(R.id.login_bt)).getText() + "\" as the stand-in's buyer " + TestLogin.BUYER);
		login.findViewById(R.id.login_bt).performClick();
		for (int i = 0; i < 200 && EMChatManager.getInstance().getCurrentUser() == null; i++) {
			settle(50);
		}
		show("after-login", activity);
		tap(activity, R.id.tabInfo4Bt, "tab-msg");
		tap(activity, R.id.tabFirst1Bt, "tab-home");
	}

	/** The tab activity whose screen the group shows. */
	private static Activity tabOnShow(Activity group) {
		View decor = ((ViewGroup) group.findViewById(R.id.content_layout)).getChildAt(0);
		return (Activity) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0).getContext();
	}

	/** Taps a button of the bottom bar of the tab on show, then shows the screen. */
	private void tap(Activity group, int button, String what) throws Exception {
		View b = tabOnShow(group).findViewById(button);
		System.out.println("Tapping \"" + ((TextView) b).getText() + "\" in the bottom bar");
		b.performClick();
		show(what, group);
	}

	/** Lets the screen settle (background loads, delayed messages), then prints and draws it. */
	private void show(String what, Activity activity) throws Exception {
		settle(2500);
		View decor = activity.getWindow().getDecorView();
		step++;
		System.out.println();
		System.out.println("== " + step + ". " + what + " (" + activity.getClass().getName() + ")");
		System.out.print(ViewTree.dump(decor));
		printPages(decor);
		Bitmap bmp = ViewTree.render(decor);
		File png = ViewTree.writePng(bmp, new File(dir, step + "-" + what + ".png"));
		System.out.println("Screen " + bmp.getWidth() + "x" + bmp.getHeight() + " written to " + png.getAbsolutePath());
	}

	/** Robolectric draws no HTML: says which page each WebView shows. */
	private static void printPages(View v) {
		if (v instanceof WebView) {
			System.out.println("WebView page: " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printPages(((ViewGroup) v).getChildAt(i));
			}
		}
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
