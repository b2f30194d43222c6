/*
 * Tracks each item's download state by id in one process-wide map, so download threads and the UI
 * read and write the same states. DownloadTask polls and updates these values from worker threads.
 */
package com.quanonix.ticket.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明：各下载项（按Id）的下载状态，未设定时为停止
 */
public class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();
	/**
	 * Values are DownloadStatusEnum numbers; ConcurrentHashMap rejects null keys, so every id
	 * passed in must be non-null.
	 */
	private final Map<String, Integer> statusMap = new ConcurrentHashMap<String, Integer>();

	public enum DownloadStatusEnum {
		stoping(0), downloading(1), downloaded(2);

		private final int value;

		DownloadStatusEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public int getDownloadStatus(String id) {
		Integer status = statusMap.get(id);
		return status == null ? DownloadStatusEnum.stoping.getValue() : status;
	}

	public void setDownloadStatus(String id, int status) {
		statusMap.put(id, status);
	}
}
