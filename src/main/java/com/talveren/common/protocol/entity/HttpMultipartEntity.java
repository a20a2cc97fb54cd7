package com.talveren.common.protocol.entity;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body of text and file parts that reports the bytes written.
 */
public class HttpMultipartEntity extends AbstractHttpEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final List<Object[]> mParts = new ArrayList<Object[]>();
	private final ProgressListener mListener;

	public HttpMultipartEntity(ProgressListener listener) {
		mListener = listener;
		setContentType("multipart/form-data; boundary=" + mBoundary);
	}

	/** value is a File or anything written as its text. */
	public void addPart(String name, Object value) {
		mParts.add(new Object[] { name, value });
	}

	private byte[] head(String name, Object value) {
		String h = "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (value instanceof File) {
			h += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
		}
		return (h + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] tail() {
		return ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public long getContentLength() {
		long length = tail().length;
		for (Object[] part : mParts) {
			length += head((String) part[0], part[1]).length + 2;
			length += part[1] instanceof File ? ((File) part[1]).length() : String.valueOf(part[1]).getBytes(StandardCharsets.UTF_8).length;
		}
		return length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		final long[] count = { 0 };
		OutputStream counting = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				count[0] += len;
				if (mListener != null) {
					mListener.transferred(count[0]);
				}
			}
		};
		for (Object[] part : mParts) {
			counting.write(head((String) part[0], part[1]));
			if (part[1] instanceof File) {
				InputStream in = new FileInputStream((File) part[1]);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						counting.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				counting.write(String.valueOf(part[1]).getBytes(StandardCharsets.UTF_8));
			}
			counting.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		counting.write(tail());
		out.flush();
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new java.io.ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
