/*
 * Lists the loaded chat conversations that hold a message, newest first, and opens ChatActivity
 * for a tapped row. The adapter starts with no list, so it shows no rows until refresh runs.
 * onResume runs refresh each time the fragment comes back, and MainActivity runs it when the
 * history tab is shown again. refresh filters and sorts the SDK's conversations, hands them to the
 * adapter and shows the empty view when none are left.
 */
package com.ralralix.chatuidemo.activity.hxchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.ralralix.adapter.CommonAdapter;
import com.ralralix.adapter.ViewHolder;
import com.ralralix.chatuidemo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天记录：the loaded conversations that hold a message, newest first, each with its partner, last
 * message and unread count; a row opens the chat.
 */
public class ChatAllHistoryFragment extends Fragment {

	private ListView listView;
	private View emptyView;
	private CommonAdapter<EMConversation> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hxchat_history_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.chat_history_list);
		emptyView = view.findViewById(R.id.chat_history_empty);
		// A null list is allowed here, because getCount answers 0 until refresh supplies the
		// conversations.
		adapter = new CommonAdapter<EMConversation>(getActivity(), null, R.layout.hxchat_history_item, 0) {
			@Override
			public void convert(int position, ViewHolder helper, EMConversation conversation) {
				((TextView) helper.getView(R.id.chat_history_name)).setText(conversation.getUserName());
				((TextView) helper.getView(R.id.chat_history_message)).setText(conversation.getLastMessage().getBody().toString());
				TextView unread = helper.getView(R.id.chat_history_unread);
				unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
				// INVISIBLE keeps the badge's space in the row when the count is 0.
				unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The nickName extra is the account name too, so ChatActivity titles the chat with
				// it.
				String username = adapter.getItem(position).getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", username);
				intent.putExtra("nickName", username);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Reads the conversations again.
	 */
	public void refresh() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without a message are left out, because convert reads
			// getLastMessage().getBody() and the comparator reads its time, both without a null
			// check.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b to a sorts in descending order, so a conversation last active at 200
				// comes before one at 100.
				return Long.valueOf(b.getLastMessage().getMsgTime()).compareTo(Long.valueOf(a.getLastMessage().getMsgTime()));
			}
		});
		adapter.reflashData(conversations);
		emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
