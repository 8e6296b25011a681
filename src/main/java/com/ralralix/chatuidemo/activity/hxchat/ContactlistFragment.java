/*
 * Shows the nick names of the chat contacts stored in the local database, read once when the view
 * is created, so a later save shows only after the view is made again.
 */
package com.ralralix.chatuidemo.activity.hxchat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.db.UserDao;
import com.ralralix.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：the chat contacts the sign-in stored with UserDao, by nick name.
 */
public class ContactlistFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the ListView itself, and it is returned as the fragment's view.
		ListView listView = (ListView) inflater.inflate(R.layout.hxchat_contact_fragment, container, false);
		List<String> nicks = new ArrayList<String>();
		for (User user : new UserDao(getActivity()).query()) {
			nicks.add(user.getNick());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nicks));
		return listView;
	}
}
