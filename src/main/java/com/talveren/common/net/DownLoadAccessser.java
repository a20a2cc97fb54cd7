package com.talveren.common.net;

import android.content.Context;

import com.talveren.common.protocol.entity.DownloadParameterEntity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * Downloads a file (GET, or POST of a JSON string) to the temp path, then moves it to the save
 * path; progress is reported at most once per interval.
 */
public class DownLoadAccessser extends HttpAccessor {

	public interface OnProgressListener {
		void onProgress(long current, long total);
	}

	private OnProgressListener mOnProgressListener;
	private int mInterval;

	public DownLoadAccessser(Context context) {
		this(context, METHOD_GET);
	}

	public DownLoadAccessser(Context context, int method) {
		super(context, method);
	}

	public void setOnProgressListener(OnProgressListener listener, int interval) {
		mOnProgressListener = listener;
		mInterval = interval;
	}

	public Boolean execute(String url, DownloadParameterEntity parameter) {
		return execute(url, null, parameter);
	}

	/** True once the file is saved; false on a stop or a failure. */
	public Boolean execute(String url, String param, DownloadParameterEntity parameter) {
		mStoped = false;
		try {
			if (mMethod == METHOD_POST) {
				HttpPost post = new HttpPost(url);
				if (param != null) {
					post.setEntity(new StringEntity(param, ContentType.APPLICATION_JSON));
				}
				mHttpRequest = post;
			} else {
				mHttpRequest = new HttpGet(url);
			}
			HttpResponse response = getHttpClient().execute(mHttpRequest);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new SocketException("Status Code : " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			File temp = new File(parameter.getTempFilePath());
			if (temp.getParentFile() != null) {
				temp.getParentFile().mkdirs();
			}
			long current = 0;
			long lastReport = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				for (int n; !mStoped && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					current += n;
					if (mOnProgressListener != null && System.currentTimeMillis() - lastReport >= mInterval) {
						lastReport = System.currentTimeMillis();
						mOnProgressListener.onProgress(current, total > 0 ? total : current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mStoped) {
				temp.delete();
				return false;
			}
			File save = new File(parameter.getSaveFilePath());
			if (save.getParentFile() != null) {
				save.getParentFile().mkdirs();
			}
			save.delete();
			return temp.renameTo(save);
		} catch (Exception e) {
			onException(e);
			return false;
		} finally {
			if (mHttpRequest != null) {
				mHttpRequest.abort();
			}
		}
	}
}
