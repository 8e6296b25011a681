/*
 * Checks the app's first start: the splash leads to the welcome page, and tapping enter starts
 * MainActivityGroup, finishes the welcome page and stores "firstStart" in the LOGIN_INFO
 * preferences. A second splash in the same test then goes straight to the tabs, which depends on
 * the preference written in the first part, so the order of steps matters.
 */
package com.ralralix.origin.activity.huanyinye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.SplashActivity;
import com.ralralix.origin.activity.MainActivityGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash leads to the welcome page on the first start, straight to the tabs afterwards. */
public class FirstStartTest extends AppTest {

	@Test
	public void firstStartShowsTheWelcomePageThenTheTabsNextStartGoesStraightThere() {
		Intent next = splashMovesOn();
		assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());
		SplashAdActivity welcome = Robolectric.buildActivity(SplashAdActivity.class, next).setup().get();
		ViewGroup pages = (ViewGroup) welcome.findViewById(R.id.splashAdPager);
		// The first page of the welcome pager must show the splash_ad drawable.
		assertEquals(R.drawable.splash_ad, shadowOf(((ImageView) pages.getChildAt(0)).getDrawable()).getCreatedFromResId());
		welcome.findViewById(R.id.splashAdEnter).performClick();
		assertEquals(MainActivityGroup.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// This stored value is what sends the next splash past the welcome page.
		assertEquals("firstStart", RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_INFO", 0).getString("firstStart", null));

		assertEquals(MainActivityGroup.class.getName(), splashMovesOn().getComponent().getClassName());
	}

	/** Starts the app's launcher screen and returns the screen it starts once its 2 s are over. */
	private static Intent splashMovesOn() {
		// A launcher intent, as the home screen would send it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash starts its next screen only after a delay, so the test waits for it instead
		// of checking at once.
		waitUntil("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the queue, so each call checks a fresh
		// start.
		return shadowOf(splash).getNextStartedActivity();
	}
}
