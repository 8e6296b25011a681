/*
 * Unpacks a zip archive onto disk by walking its entries and copying each entry's bytes through
 * one shared 8 KB buffer.
 */
package com.ralralix.origin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip extraction.
 */
public class ZipUtil {

	/**
	 * Extracts every entry of the zip file into destDir, keeping the directory structure and
	 * overwriting files that exist.
	 */
	public static void unZipFile(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		String destPath = dest.getCanonicalPath();
		ZipFile zip = new ZipFile(zipPath);
		try {
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dest, entry.getName());
				// Canonical paths resolve "..", so an entry named "../x" resolves outside destPath
				// and is refused with an IOException; entries already extracted stay on disk.
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Zip entry outside destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created even when the archive has no directory entry for
				// them.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			// Closing in finally releases the archive even when an entry fails partway.
			zip.close();
		}
	}
}
