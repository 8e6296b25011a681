package com.ralralix.chatuidemo.activity.baseactivity;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. ActivityManage keeps these, but each screen adds itself there and takes
 * itself out on finish (C_BaseActivity, ModifyBaseActivity and the others): addActivity finishes a
 * screen of the same class already listed, so adding here as well would close the screen being
 * opened.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Where the camera writes the photo being taken.
	 */
	protected Uri photoUri;

	/**
	 * Asks the tab host to show tab key (0 home to 4 mine); the screens inside the tab host send it.
	 */
	public void sendBraodCast(int key) {
	}

	/**
	 * Sets up the chat contacts after a chat sign-in; the sign-in screens do it.
	 */
	public void initializeContacts() {
	}
}
