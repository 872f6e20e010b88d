/*
 * Wraps an output stream and, after each array write, passes the running byte total to a progress
 * callback.
 */
package com.dorlelin.model.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends FilterOutputStream {

	private long transferred;
	QHttpClient.ProgressCbExe CbExe;

	public CountingOutputStream(final OutputStream out, QHttpClient.ProgressCbExe CbExe) {
		super(out);
		this.transferred = 0;
		this.CbExe = CbExe;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// The count is cumulative: writes of 4096 and then 100 bytes report 4096 and then 4196.
		transferred += len;
		super.write(b, off, len);
		CbExe.countCallBack(transferred);
	}

	public void write(int b) throws IOException {
		super.write(b);
	}

	public void flush() throws IOException {
		super.flush();
	}

	public void close() throws IOException {
		super.close();
	}
}
