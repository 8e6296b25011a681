package com.ralralix.frame.log.encryption;

/**
 * 日志加密
 * 
 */
public interface IEncryption {

	/**
	 * 加密
	 * 
	 * @param content
	 * @return
	 */
	public String encrypt(String content) throws Exception;

	/**
	 * 加密
	 * 
	 * @param content
	 * @return
	 */
	public String encrypt(String content, String charset) throws Exception;

	/**
	 * 解密
	 * 
	 * @param content
	 * @return
	 */
	public String decrypt(String content) throws Exception;

	/**
	 * 解密
	 * 
	 * @param content
	 * @return
	 */
	public String decrypt(String content, String charset) throws Exception;

}
