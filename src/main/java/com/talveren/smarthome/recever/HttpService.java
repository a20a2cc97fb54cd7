package com.talveren.smarthome.recever;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the shared data file (WEBROOT) over HTTP on port 48831 to the phone that fetches it,
 * while the service runs.
 */
public class HttpService extends Service {
	public static String WEBROOT = "";
	public static final int PORT = 48831;
	private ServerSocket mServerSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mServerSocket == null) {
			try {
				mServerSocket = new ServerSocket(PORT);
				new Thread() {
					@Override
					public void run() {
						ServerSocket server = mServerSocket;
						while (server != null && !server.isClosed()) {
							try {
								Socket client = server.accept();
								serve(client);
							} catch (Exception e) {
								if (!server.isClosed()) e.printStackTrace();
							}
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return START_NOT_STICKY;
	}

	private void serve(Socket client) throws Exception {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
			for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
			}
			OutputStream out = client.getOutputStream();
			File file = new File(WEBROOT);
			if (!file.isFile()) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
			} else {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + file.length()
						+ "\r\n\r\n").getBytes());
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				in.close();
			}
			out.flush();
		} finally {
			client.close();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (mServerSocket != null) mServerSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mServerSocket = null;
		super.onDestroy();
	}
}
