package com.ralralix.origin.activity.correcting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The ways into and through the buyer's and supplier's tool screens, as a user takes them. */
public final class MineTools {
	private MineTools() {
	}

	/**
	 * Opens the tab group on the mine tab, checks it shows the logged-in user's page (4_my_cgd or
	 * 5_my_sfd) and taps its link to a page: returns the screen that link starts.
	 */
	public static Intent followMineLink(String minePage, String link) {
		ActivityController<MainActivityGroup> group = Robolectric.buildActivity(MainActivityGroup.class).setup();
		View decor = ((ViewGroup) group.get().findViewById(R.id.content_layout)).getChildAt(0);
		decor.findViewById(R.id.tabMine5Bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		decor = ((ViewGroup) group.get().findViewById(R.id.content_layout)).getChildAt(0);
		WebView page = (WebView) decor.findViewById(R.id.ralraLix_mine_webview);
		assertEquals("file:///android_asset/ralralix/" + minePage, shadowOf(page).getLastLoadedUrl());
		((JavascriptInterfaceFunction) shadowOf(page).getJavascriptInterface("androidNative")).o2oopen(link, null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the group's tabs listen to process-wide broadcasts: close it before the next test
		group.pause().stop().destroy();
		return started;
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

	/** A device with its SD card in, as the screens that take photos need. */
	public static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

	/**
	 * The camera's answer to the screen's last ACTION_IMAGE_CAPTURE: a photo written into the
	 * MediaStore row the screen made for it. The device has an SD card (see sdCard).
	 */
	public static void cameraAnswers(Activity screen) {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(screen.getCacheDir(), "photo" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		final String path = photo.getPath();
		shadowOf(screen.getContentResolver()).setCursor(new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return path;
			}
		});
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}
}
