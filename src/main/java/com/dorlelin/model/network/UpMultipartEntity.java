/*
 * A multipart request body whose output goes through a CountingOutputStream, so the progress
 * callback sees the running byte count while the parts are written.
 */
package com.dorlelin.model.network;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class UpMultipartEntity extends MultipartRequestEntity {

	QHttpClient.ProgressCbExe CbExe = null;

	/***
	 * 构造重新封装过
	 * 
	 * @param parts
	 *            参数以及文件信息
	 * @param params
	 *            参数设置
	 * @param CbExe
	 *            callback
	 */
	public UpMultipartEntity(final Part[] parts, final HttpMethodParams params, QHttpClient.ProgressCbExe CbExe) {
		super(parts, params);
		this.CbExe = CbExe;
	}

	public void writeRequest(final OutputStream out) throws IOException {
		// Only the target stream changes; the superclass still writes the parts and boundaries.
		super.writeRequest(new CountingOutputStream(out, CbExe));
	}
}
