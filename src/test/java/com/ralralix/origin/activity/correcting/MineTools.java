package com.ralralix.origin.activity.correcting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.Screens;
import com.ralralix.origin.activity.Tabs;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ways into and through the screens of the mine pages, goods and shops, as a user takes them. */
public final class MineTools {
	private MineTools() {
	}

	/**
	 * Opens the tab group on the mine tab, checks it shows the user's page (8_Login, 4_my_cgd or 5_my_sfd) and taps
	 * its link to a page: returns the screen that link starts.
	 */
	public static Intent followMineLink(String minePage, String link) {
		return followMineLink(Tabs.open(null), minePage, link);
	}

	/** The same on a tab group that is open. */
	public static Intent followMineLink(MainActivityGroup group, String minePage, String link) {
		Tabs.tap(group, R.id.tabMine5Bt);
		WebView page = (WebView) Tabs.shown(group).findViewById(R.id.ralraLix_mine_webview);
		assertEquals("file:///android_asset/ralralix/" + minePage, shadowOf(page).getLastLoadedUrl());
		((JavascriptInterfaceFunction) shadowOf(page).getJavascriptInterface("androidNative")).o2oopen(link, null);
		return Screens.started(null);
	}

	/** Starts the screen an intent names, and lets its delayed first load (500 ms) go. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
			later();
			return c;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets delayed work of the screens (their 500 ms first loads) run. */
	public static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The next screen an activity started. */
	public static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Taps the view of a screen that shows this text (buttons without an id). */
	public static void tapText(Activity screen, String text) {
		View v = withText(screen.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The rows of a list (without the pull-to-refresh header and footer). */
	public static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps a row of a list. */
	public static void tapRow(ListView list, int row) {
		list.performItemClick(null, list.getHeaderViewsCount() + row, row);
	}

	/** Starts the screen with the caller's intent and runs it to the resumed state. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The intent a list row, an ad or a QR result builds for a goods detail. */
	public static Intent goods(String fdProdId) {
		return new Intent().putExtra("per_data", "{\"fdProdId\":\"" + fdProdId + "\"}");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows this text (the screen's requests run on background threads). */
	public static void waitText(final Activity a, final int id, final String text) {
		AppTest.waitUntil(text, () -> text.equals(text(a, id)));
	}
}
