package com.talveren.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app: saving and reading texts, bytes and bitmaps, copying and deleting folders.
 */
public class FileUtil {

	private static File parentMade(String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(parentMade(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBytesToFile(byte[] data, File file) {
		try (OutputStream out = new FileOutputStream(parentMade(file.getPath()))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveStringToFile(String text, String path) {
		saveBytesToFile(text.getBytes(StandardCharsets.UTF_8), new File(path));
	}

	/** Appends text to the file name in folder dir. */
	public static void writeToFile(String text, String dir, String name) {
		try (OutputStream out = new FileOutputStream(parentMade(dir + File.separator + name), true)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The file's text, or null when it can't be read. */
	public static String getStringByFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** Deletes a file or a folder with all it holds. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	public static void copyDirectiory(String src, String dst) throws IOException {
		File from = new File(src), to = new File(dst);
		to.mkdirs();
		File[] children = from.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyDirectiory(f.getPath(), target.getPath());
			} else {
				try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
			}
		}
	}
}
