package com.ralralix.chatuidemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.ralralix.origin.activity.correcting.C_Login;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Logs in as a user does: the real C_Login screen, a seed account of the stand-in server
 * (stubs/server/resources/standin/standin-data.json), then waits for the stored session and the chat login.
 */
public final class TestLogin {
	public static final String BUYER = "13800000001";
	public static final String SUPPLIER = "13900000001";
	public static final String PASSWORD = "123456";

	private TestLogin() {
	}

	public static void as(String mobile) {
		as(mobile, PASSWORD);
	}

	public static void as(String mobile, String password) {
		C_Login login = Robolectric.buildActivity(C_Login.class).setup().get();
		((EditText) login.findViewById(R.id.phone_num)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_INFO", 0);
		AppTest.waitUntil("login of " + mobile, () -> mobile.equals(prefs.getString("loginPGGAccount", null))
				&& prefs.getString("loginHuanxinAccount", "").equals(EMChatManager.getInstance().getCurrentUser()));
		// the login screen's own last step (300 ms later: the tab broadcast, and it closes)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
