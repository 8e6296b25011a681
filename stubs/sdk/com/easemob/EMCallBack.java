/*
 * Stand-in for the EaseMob chat SDK's EMCallBack: the answer to an asynchronous call such as
 * EMChatManager.login (the real SDK can't be had here).
 */
package com.easemob;

public interface EMCallBack {

	/**
	 * The call succeeded.
	 */
	void onSuccess();

	/**
	 * The call failed; message says why.
	 */
	void onError(int code, String message);

	/**
	 * Progress of a long call, 0 to 100.
	 */
	void onProgress(int progress, String status);
}
