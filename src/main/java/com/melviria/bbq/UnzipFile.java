/*
 * Extracts a zip archive into a target folder entry by entry. Deleting the archive is a separate
 * call, so a caller must unzip before deleting.
 */
package com.melviria.bbq;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a downloaded pack archive.
 */
public class UnzipFile {
	private final File archive;
	private final File targetDir;

	public UnzipFile(File archive, File targetDir) {
		this.archive = archive;
		this.targetDir = targetDir;
	}

	/**
	 * Extracts the archive's folders and files under targetDir. An entry that would land outside
	 * targetDir is skipped.
	 */
	public void unzip() {
		try {
			// The trailing separator keeps a sibling folder whose name only starts with the
			// target's name, such as files2 beside files, from passing the prefix check.
			String root = targetDir.getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(archive));
			byte[] buffer = new byte[1024];
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File file = new File(targetDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				for (int length = zis.read(buffer); length > 0; length = zis.read(buffer)) {
					out.write(buffer, 0, length);
				}
				out.close();
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteArchive() {
		archive.delete();
	}
}
