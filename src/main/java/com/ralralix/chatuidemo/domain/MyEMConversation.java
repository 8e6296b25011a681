/*
 * A chat conversation that also carries a username string. Each constructor passes its arguments
 * straight to the superclass, and username stays null until setUsername is called.
 */
package com.ralralix.chatuidemo.domain;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

public class MyEMConversation extends EMConversation {

	private String username;
	
	public MyEMConversation(String paramString, List<EMMessage> paramList,
			EMConversationType paramEMConversationType, Long paramLong) {
		super(paramString, paramList, paramEMConversationType, paramLong);
	}

	public MyEMConversation(String paramString, boolean paramBoolean) {
		super(paramString, paramBoolean);
	}
	
	public MyEMConversation(String paramString){
		super(paramString);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
