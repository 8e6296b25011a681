package com.ralralix.origin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Works the trade screens as a user does: logs in, reads and taps the rows of the demand lists. */
public final class Screens {
	private Screens() {
	}

	/** The fragment of this class that the screen holds (a page of its pager). */
	public static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + host);
	}

	/** Lets the list's delayed first load run and waits until a row shows this text. */
	public static ListView waitForRow(Fragment page, String text) {
		return waitForRow(page.getView(), text);
	}

	/** Lets the list's delayed first load run and waits until a row shows this text. */
	public static ListView waitForRow(View screen, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		AppTest.waitUntil("a row \"" + text + "\"", () -> list.getAdapter() != null && rowOf(list, text) >= 0);
		return list;
	}

	/** The texts shown as row titles (R.id.demandTitle, or R.id.title in my demands). */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.demandTitle);
			titles.add((title != null ? title : (TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	public static View row(ListView list, String text) {
		return list.getAdapter().getView(rowOf(list, text), null, list);
	}

	private static int rowOf(ListView list, String text) {
		int i = titles(list).indexOf(text);
		return i < 0 ? -1 : i + list.getHeaderViewsCount();
	}

	/** A finger put on the list and moved up, as a user scrolls it. */
	public static void drag(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 70, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Taps the row and returns the screen it started. */
	public static Intent tap(ListView list, String text) {
		int position = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		return started(null);
	}

	/** Waits until a screen of this class is started (by background work) and returns its intent. */
	public static Intent waitForStart(Class<?> screen) {
		final Intent[] found = new Intent[1];
		AppTest.waitUntil(screen.getSimpleName() + " started", () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The last screen started (of this class, if given). */
	public static Intent started(Class<?> screen) {
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (screen == null || i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				last = i;
			}
		}
		if (last == null) {
			throw new AssertionError("nothing started" + (screen == null ? "" : ": " + screen.getSimpleName()));
		}
		return last;
	}
}
