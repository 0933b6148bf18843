package com.bravalio.platform.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XinydFileUtils {

	/**
	 * Writes content as UTF-8, creating the parent folders; append adds to the end of the file.
	 */
	public static void writeContentToFile(File file, String content, boolean append) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readContentFromFile(File file) throws IOException {
		return readContent(new FileInputStream(file));
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String readContent(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				content.write(buffer, 0, len);
			}
			return content.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
