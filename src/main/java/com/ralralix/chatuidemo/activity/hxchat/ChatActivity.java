package com.ralralix.chatuidemo.activity.hxchat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.ralralix.adapter.CommonAdapter;
import com.ralralix.adapter.ViewHolder;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ExtensibleHuanxinChatWithStoreAsyncTask;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：与一个用户（商家、采购商或客服）的单聊。
 * <p>Extras: userId (the partner's chat account), nickName (the title), and optionally inquiryInfo
 * {phone, title, price, icon, product id} or demandInfo {phone, demand id, content, image, title}
 * (ExtensibleHuanxinChatWithStoreAsyncTask): shown above the messages as what the chat is about, and
 * sent to the partner with its button. C_BaseActivity registers the screen with ActivityManage, so
 * ActivityManage.removeSpecialActivity(ChatActivity.class.getName()) closes it.</p>
 */
public class ChatActivity extends C_BaseActivity {

	// 聊天对象的环信账号
	private String toChatUsername;

	private ListView messageList;
	private EditText input;
	private View sendBt;
	private View contextSendBt;

	private CommonAdapter<EMMessage> adapter;

	/**
	 * The text the inquiry or demand card sends; null without one.
	 */
	private String contextMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hxchat_chat);

		toChatUsername = getIntent().getStringExtra("userId");
		// the lookups leave the account null when the server knows no chat user for the phone
		if (StringUtil.isEmpty(toChatUsername)) {
			MyToast.show(getApplicationContext(), "聊天对象不存在", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		((TextView) findViewById(R.id.chat_title)).setText(getIntent().getStringExtra("nickName"));
		messageList = (ListView) findViewById(R.id.chat_message_list);
		input = (EditText) findViewById(R.id.chat_input);
		sendBt = findViewById(R.id.chat_send);
		sendBt.setOnClickListener(this);
		initContextCard();

		// one row a message: the partner's on the left, one's own on the right
		adapter = new CommonAdapter<EMMessage>(this, new ArrayList<EMMessage>(), R.layout.hxchat_message_item, 0) {
			@Override
			public void convert(int position, ViewHolder helper, EMMessage message) {
				((TextView) helper.getView(R.id.chat_message_text)).setText(message.getBody().toString());
				boolean received = toChatUsername.equals(message.getFrom());
				((LinearLayout) helper.getConvertView()).setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
			}
		};
		messageList.setAdapter(adapter);
		refresh();
	}

	/**
	 * 询盘或需求的信息卡片
	 */
	private void initContextCard() {
		String[] inquiryInfo = getIntent().getStringArrayExtra(ExtensibleHuanxinChatWithStoreAsyncTask.inquiryInfo);
		String[] demandInfo = getIntent().getStringArrayExtra(ExtensibleHuanxinChatWithStoreAsyncTask.demandInfo);
		String title, desc, image;
		if (inquiryInfo != null) {
			title = inquiryInfo[1];
			desc = "价格：" + inquiryInfo[2];
			image = inquiryInfo[3];
			contextMessage = "询盘：" + inquiryInfo[1] + "，价格：" + inquiryInfo[2] + "，商品编号：" + inquiryInfo[4];
		} else if (demandInfo != null) {
			title = demandInfo[4];
			desc = demandInfo[2];
			image = demandInfo[3];
			contextMessage = "需求：" + demandInfo[4] + "，" + demandInfo[2] + "，需求编号：" + demandInfo[1];
		} else {
			return;
		}
		findViewById(R.id.chat_context).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.chat_context_title)).setText(title);
		((TextView) findViewById(R.id.chat_context_desc)).setText(desc);
		BitmapManage.getInstance(this).get(image, (ImageView) findViewById(R.id.chat_context_icon));
		contextSendBt = findViewById(R.id.chat_context_send);
		contextSendBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == sendBt) {
			String content = input.getText().toString();
			if (content.trim().length() > 0) {
				input.setText("");
				sendText(content);
			}
		} else if (v == contextSendBt) {
			sendText(contextMessage);
		}
	}

	private void sendText(String content) {
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername), new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				MyToast.show(getApplicationContext(), "消息发送失败：" + message, Toast.LENGTH_SHORT);
			}
		});
		refresh();
	}

	/**
	 * Shows the conversation's messages; what is shown here counts as read.
	 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		List<EMMessage> messages = conversation.getAllMessages();
		adapter.reflashData(messages);
		messageList.setSelection(messages.size() - 1);
	}
}
