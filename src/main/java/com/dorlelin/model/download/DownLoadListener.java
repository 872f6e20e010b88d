package com.dorlelin.model.download;

/**
 * Receives download progress as a percent, then either a done result with a success flag or a
 * cancel.
 */
public interface DownLoadListener {
	/**
	 * 下载完成后的回调
	 *
	 * @param isSuccess
	 *            是否下载成功
	 */
	void onDone(boolean  isSuccess,int flag);

	/**
	 * 下载过程中每个进度
	 *
	 * @param percent
	 *            下载进度
	 */
	void onPercentUpdate(int percent);


	/**
	 * 取消下载
	 */
	void onCancel();
}
