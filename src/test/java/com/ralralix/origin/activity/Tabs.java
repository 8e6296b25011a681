package com.ralralix.origin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralralix.chatuidemo.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Reads and works the tab group's screen as a user sees it. */
public final class Tabs {
	private Tabs() {
	}

	private static final List<ActivityController<MainActivityGroup>> OPENED = new ArrayList<ActivityController<MainActivityGroup>>();

	/** Starts the tab group (intent may be null). */
	public static MainActivityGroup open(Intent intent) {
		ActivityController<MainActivityGroup> group = Robolectric.buildActivity(MainActivityGroup.class, intent).setup();
		OPENED.add(group);
		return group.get();
	}

	/** Closes the groups a test opened (AppTest does it after each test). */
	public static void closeAll() {
		for (ActivityController<MainActivityGroup> group : OPENED) {
			group.pause().stop().destroy();
		}
		OPENED.clear();
	}

	/** The tab activity whose screen the group shows. */
	public static Activity shown(MainActivityGroup group) {
		View decor = ((ViewGroup) group.findViewById(R.id.content_layout)).getChildAt(0);
		return (Activity) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0).getContext();
	}

	/** Taps a bottom-bar button of the tab on show. */
	public static void tap(MainActivityGroup group, int button) {
		View decor = ((ViewGroup) group.findViewById(R.id.content_layout)).getChildAt(0);
		decor.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page a tab's WebView was last told to load. */
	public static String page(Activity tab) {
		return shadowOf((WebView) tab.findViewById(R.id.ralraLix_mine_webview)).getLastLoadedUrl();
	}
}
