package com.talveren.common.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder (entries named from the folder's own name down) and unzips into a folder.
 */
public class ZipUtil {

	public static void ZipFolder(String srcPath, String zipPath) throws Exception {
		File src = new File(srcPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			zip(src, src.getName(), out);
		} finally {
			out.close();
		}
	}

	private static void zip(File file, String name, ZipOutputStream out) throws Exception {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					zip(child, name + "/" + child.getName(), out);
				}
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	public static void upZipFile(String zipPath, String folderPath) throws Exception {
		File folder = new File(folderPath);
		String folderCanonical = folder.getCanonicalPath();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File target = new File(folder, entry.getName());
				String targetCanonical = target.getCanonicalPath();
				if (!targetCanonical.equals(folderCanonical)
						&& !targetCanonical.startsWith(folderCanonical + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
