package com.ralralix.origin.activity.correcting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the goods and shop screens as their callers do, and reads them as a user sees them. */
public final class GoodsScreens {
	private GoodsScreens() {
	}

	/** Starts the screen with the caller's intent and runs it to the resumed state. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The intent a list row, an ad or a QR result builds for a goods detail. */
	public static Intent goods(String fdProdId) {
		return new Intent().putExtra("per_data", "{\"fdProdId\":\"" + fdProdId + "\"}");
	}

	/** The screen next started by this one (fails if none). */
	public static Intent next(Activity from) {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null) {
			throw new AssertionError("no screen started by " + from.getClass().getSimpleName());
		}
		return it;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows this text (the screen's requests run on background threads). */
	public static void waitText(final Activity a, final int id, final String text) {
		AppTest.waitUntil(text, () -> text.equals(text(a, id)));
	}

	/** Lets the screens' delayed starts (500 ms handlers) run. */
	public static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}
}
