/*
 * Runnable that streams one URL into a local file and polls DownloadManager between chunks, so
 * another thread can stop it by changing the item's status. An I/O failure is logged and sets the
 * status to stoping, with any bytes already written kept in the file.
 */
package com.quanonix.ticket.downloader;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类说明：下载线程：把url下载到path，已有size字节时向服务器请求其余部分；
 * 状态不再是下载中时停止（已下载的部分保留），完成时状态为已下载
 */
public class DownloadTask implements Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger("DownloadTask");
	private final String id, url, path;
	private final Long size;

	public DownloadTask(Context context, String id, String url, String path, Long size) {
		this.id = id;
		this.url = url;
		this.path = path;
		this.size = size;
	}

	@Override
	public void run() {
		DownloadManager manager = DownloadManager.getInstance();
		int downloading = DownloadManager.DownloadStatusEnum.downloading.getValue();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// size is the byte count already on disk; e.g. 1000 sends "bytes=1000-", asking for
			// everything from byte 1000 on. A size of 0 sends no Range header.
			if (size > 0) {
				conn.setRequestProperty("Range", "bytes=" + size + "-");
			}
			InputStream in = conn.getInputStream();
			// 服务器不支持续传时从头写
			FileOutputStream out = new FileOutputStream(path, conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked before each write, so a stop takes effect after at most one more
					// read of up to 4096 bytes, which is discarded. Returning still runs the
					// finally block, closing both streams, and leaves the status as the stopping
					// thread set it.
					if (manager.getDownloadStatus(id) != downloading) {
						return;
					}
					out.write(buffer, 0, n);
				}
				manager.setDownloadStatus(id, DownloadManager.DownloadStatusEnum.downloaded.getValue());
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			LOGGER.warn("download failed: " + url, e);
			manager.setDownloadStatus(id, DownloadManager.DownloadStatusEnum.stoping.getValue());
		}
	}
}
