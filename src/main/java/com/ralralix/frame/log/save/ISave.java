package com.ralralix.frame.log.save;

import com.ralralix.frame.log.encryption.IEncryption;

/**
 * 日志保存控制
 * 
 */
public interface ISave {

	/**
	 * 写日志
	 * 
	 * @param className
	 *            类名
	 * @param msg
	 *            打印信息 内容
	 */
	public void writeLog(String className, String msg);

	/**
	 * 写入崩溃日志
	 * 
	 * @param t
	 * @param ex
	 * @param className
	 * @param logInfo
	 */
	public void writeCrash(Thread t, Throwable ex, String className,
			String logInfo);

	/**
	 * 
	 * 设置加密方式
	 * 
	 */
	public void setEncodeType(IEncryption encryption);
}
