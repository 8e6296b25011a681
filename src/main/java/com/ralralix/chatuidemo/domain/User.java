package com.ralralix.chatuidemo.domain;

import com.ralralix.frame.models.AbsModel;

/**
 * A chat contact: user name, nick name and the header the contact list groups it under.
 */
public class User extends AbsModel {

	private String username;
	private String nick;
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
