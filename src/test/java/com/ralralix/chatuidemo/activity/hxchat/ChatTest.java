package com.ralralix.chatuidemo.activity.hxchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralralix.applib.controller.HXSDKHelper;
import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.origin.activity.MainActivityGroup;
import com.ralralix.origin.activity.Screens;
import com.ralralix.origin.activity.Tabs;
import com.ralralix.origin.activity.correcting.C_FoundingUserInfoActivity;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting.C_Login;
import com.ralralix.origin.activity.correcting.C_My1Service;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat with customer service (the msg tab), the product inquiry chat and the demand publisher's chat, with the
 * seed data of the stand-in server: buyer 13800000001, service phone 13000000000 (chat account
 * kefu13000000000, 客服小皮), product 1001 of shop 1 (phone 13900000001, chat account pgg13900000001,
 * 示例皮革行).
 */
public class ChatTest extends AppTest {

	private static final String BUYER = "13800000001";
	private static final String SERVICE = "13000000000";

	/** Chat state lives as long as the JVM: start each test signed out, as a fresh app is. */
	@Before
	public void signedOut() {
		DemoApplication.getInstance().logout(null);
	}

	@Test
	public void serviceChatShowsTheSentTextInTheChatAndTheMsgTab() {
		logIn(new Intent(RuntimeEnvironment.getApplication(), C_Login.class), BUYER);
		C_My1Service service = Robolectric.buildActivity(C_My1Service.class).setup().get();
		service.findViewById(R.id.contact_service).performClick();
		Intent intent = Screens.waitForStart(ChatActivity.class);
		assertEquals("kefu13000000000", intent.getStringExtra("userId"));
		assertEquals("客服小皮", intent.getStringExtra("nickName"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("客服小皮", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_input)).setText("请问怎么拿样？");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("请问怎么拿样？", rowText(chat.findViewById(R.id.chat_message_list), 0, R.id.chat_message_text));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

		// one's own message is read: the row and the tab show no unread count
		Activity msgTab = openMsgTab();
		ListView history = msgTab.findViewById(R.id.chat_history_list);
		assertEquals("kefu13000000000", rowText(history, 0, R.id.chat_history_name));
		assertEquals("请问怎么拿样？", rowText(history, 0, R.id.chat_history_message));
		assertEquals(View.INVISIBLE, row(history, 0).findViewById(R.id.chat_history_unread).getVisibility());
		assertEquals(View.GONE, msgTab.findViewById(R.id.unread_msg_number).getVisibility());
	}

	@Test
	public void msgTabWithoutChatSignInFallsBackToTheMineTab() {
		assertEquals(false, HXSDKHelper.getInstance().isLogined());
		Activity msgTab = openMsgTab();
		assertNull(msgTab.findViewById(R.id.chat_history_list));
		assertNotNull(msgTab.findViewById(R.id.ralraLix_mine_webview));
		// and the group, closed after the test as when the app is left, does not start the failed tab again
	}

	@Test
	public void inquiryFromTheGoodsPageOpensTheShopChatWithTheProduct() {
		logIn(new Intent(RuntimeEnvironment.getApplication(), C_Login.class), BUYER);
		Activity goods = openGoods1001();
		goods.findViewById(R.id.inquiryPricePr).performClick();
		Intent intent = Screens.waitForStart(ChatActivity.class);
		assertEquals("pgg13900000001", intent.getStringExtra("userId"));
		assertEquals("示例皮革行", intent.getStringExtra("nickName"));
		String[] inquiryInfo = intent.getStringArrayExtra("inquiryInfo");
		assertEquals("13900000001", inquiryInfo[0]);
		assertEquals("头层黄牛皮 1.2mm", inquiryInfo[1]);
		assertEquals("1001", inquiryInfo[4]);

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_context).getVisibility());
		assertEquals("头层黄牛皮 1.2mm", ((TextView) chat.findViewById(R.id.chat_context_title)).getText().toString());
		chat.findViewById(R.id.chat_context_send).performClick();
		assertEquals("询盘：头层黄牛皮 1.2mm，价格：" + inquiryInfo[2] + "，商品编号：1001",
				rowText(chat.findViewById(R.id.chat_message_list), 0, R.id.chat_message_text));
	}

	@Test
	public void inquiryWhenLoggedOutLogsInFirstThenOpensTheChat() {
		Activity goods = openGoods1001();
		goods.findViewById(R.id.inquiryPricePr).performClick();
		Intent login = Screens.waitForStart(C_Login.class);
		String[] params = login.getStringArrayExtra("XUN_PAN_PARAMS");
		assertEquals("13900000001", params[0]);

		logIn(login, BUYER);
		Intent intent = Screens.waitForStart(ChatActivity.class);
		assertEquals("pgg13900000001", intent.getStringExtra("userId"));
		assertArrayEquals(params, intent.getStringArrayExtra("inquiryInfo"));
	}

	@Test
	public void thePublishersCardClosesTheOpenChatBeforeOpeningItsOwn() {
		logIn(new Intent(RuntimeEnvironment.getApplication(), C_Login.class), BUYER);
		// screens register with ActivityManage under the tab the group shows
		Tabs.open(null);
		Intent toService = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", "kefu13000000000").putExtra("nickName", "客服小皮");
		ChatActivity open = Robolectric.buildActivity(ChatActivity.class, toService).setup().get();

		Intent card = new Intent(RuntimeEnvironment.getApplication(), C_FoundingUserInfoActivity.class)
				.putExtra("phone_num", "13900000001");
		Robolectric.buildActivity(C_FoundingUserInfoActivity.class, card).setup().get().connService(null);
		assertTrue(open.isFinishing());
		assertEquals("pgg13900000001", Screens.waitForStart(ChatActivity.class).getStringExtra("userId"));
	}

	/** Logs in on the real login screen (started with intent) with a seed account (password 123456). */
	private static void logIn(Intent intent, String mobile) {
		C_Login login = Robolectric.buildActivity(C_Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.phone_num)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		String account = (mobile.equals(SERVICE) ? "kefu" : "pgg") + mobile;
		waitUntil("chat sign-in as " + account, () -> account.equals(EMChatManager.getInstance().getCurrentUser()));
		// the login screen closes itself 300 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Goods detail of product 1001, once its shop has loaded (inquiry needs the shop's phone). */
	private static Activity openGoods1001() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), C_GoodsDetailActivity_.class)
				.putExtra("per_data", "{\"fdProdId\":\"1001\"}");
		Activity goods = Robolectric.buildActivity(C_GoodsDetailActivity_.class, intent).setup().get();
		TextView shopName = goods.findViewById(R.id.shop_name);
		waitUntil("the shop of product 1001", () -> shopName.getText().length() > 0);
		return goods;
	}

	/** The tab group, switched to the msg tab with its bottom bar; answers the tab's screen. */
	private static Activity openMsgTab() {
		MainActivityGroup group = Tabs.open(null);
		Tabs.tap(group, R.id.tabInfo4Bt);
		return Tabs.shown(group);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}
}
