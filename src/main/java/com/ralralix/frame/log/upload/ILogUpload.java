package com.ralralix.frame.log.upload;

import java.io.File;

/**
 * 日志上传
 * 
 */
 public interface ILogUpload {

	/**
	 * 上传日志文件
	 * 
	 * @param file
	 *            日志文件
	 * @param param
	 *            参数
	 * @param mOnUploadFinishedListener
	 *            上传完成监听
	 */
	  void sendFile(File file, String param,
			final OnUploadFinishedListener mOnUploadFinishedListener);

	/**
	 * 日志上传完成监听
	 * 
	 * 
	 */
	 interface OnUploadFinishedListener {
		/**
		 * Runs once the upload finishes; a failed upload calls onError with a message instead.
		 */
		void onSuceess();

		void onError(String msg);
	}
}
