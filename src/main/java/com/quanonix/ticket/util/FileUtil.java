/*
 * Small helpers for UTF-8 text files. readString drains any stream into a string and closes it,
 * and getFileString wraps that for files and turns every IOException into "". getSavePath makes a
 * folder under external storage.
 */
package com.quanonix.ticket.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类说明：文件读写
 */
public class FileUtil {

	/**
	 * 外部存储下的目录，不存在时创建
	 */
	public static String getSavePath(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// The result of mkdirs is not checked; the path is returned either way.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * 读取文件内容，读取失败时返回""
	 */
	public static String getFileString(File file) {
		try {
			return readString(new FileInputStream(file));
		} catch (IOException e) {
			return "";
		}
	}

	public static void saveFileString(File file, String content) throws IOException {
		// Opening without append truncates any existing content.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
