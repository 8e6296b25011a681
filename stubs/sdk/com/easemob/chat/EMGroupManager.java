/*
 * Stand-in for the EaseMob chat SDK's EMGroupManager: the signed-in user's chat groups (the real SDK
 * and its chat server can't be had here). The app creates and joins no groups, so the stand-in
 * holds none.
 */
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Loads the signed-in user's groups into memory. There are none to load: no group is ever made.
	 */
	public void loadAllGroups() {
	}
}
