package com.ralralix.frame.log.util;

import java.io.File;

/**
 * File helpers of the log package.
 */
public class FileUtil {

	/**
	 * Deletes dir with everything beneath it. True when dir is gone afterwards.
	 */
	public static boolean deleteDir(File dir) {
		com.ralralix.frame.utils.FileUtil.delAllFile(dir);
		dir.delete();
		return !dir.exists();
	}
}
