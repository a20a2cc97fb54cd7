/*
 * Imports shared app data from another device or from a server backup into the local database. On
 * the local network, searchDevice broadcasts a search request over UDP, collects the devices that
 * reply and shows them in a list. Picking one starts DownLoadFileTask, which downloads the file
 * served at that device's address to temp.zip in the cache folder. startDownLoadGreeAppDataFile
 * does the same from a server backup after fetching the server time. Both downloads hand over to
 * PasreZipTask, which unzips temp.zip, rebuilds the database and application data, and clears the
 * image caches.
 */
package com.talveren.smarthome.datashare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.DownLoadAccessser;
import com.talveren.net.lib.http.DownloadParameter;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.httpserver.SearchData;
import com.talveren.net.lib.httpserver.ZipUnit;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.net.GreeDeviceSyncUnit;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.DownLoadAppBackUpDataParam;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.udp.SocketSendData;
import com.talveren.smarthome.udp.UDPAccesser;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 下载temp.zip并导入到本地数据
 */
public class PutInDataUnit {
	private Context mContext;
	/**
	 * Its disk and memory caches are cleared after every import attempt, so images are reloaded
	 * rather than served from before the import.
	 */
	private FinalBitmap mBitmapUtils;
	/**
	 * Used by PasreZipTask to rebuild the database and application data from the unzipped files.
	 */
	private JsonAndDBUnit mJsonAndDBUnit;

	public PutInDataUnit(Context context) {
		mContext = context;
		mJsonAndDBUnit = new JsonAndDBUnit(mContext);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mContext);
	}

	/**
	 * 开始搜索同一局域网内所有已经开启接收服务的设备
	 */
	public void searchDevice() {
		// The result is asynchronous: the task ends in a toast or a device list, and a pick from
		// that list chains into the download and import tasks.
		new UDProadCastThreadTask().execute();
	}

	/**
	 * 十六进制转换字符串
	 * 
	 * @param bytes
	 *            Byte字符串(Byte之间无分隔符 如:[616C6B])
	 * @return String 对应的字符串
	 */
	public static String decode(String bytes) {
		// Stays empty if the input cannot be parsed, for example an odd length whose last
		// substring runs past the end; that exception is caught below.
		String data = "";
		try {
			// First pass only counts the byte pairs before the first "00" pair, so the array is
			// sized to the text without the zero padding. For 64 hex characters whose fourth pair
			// is "00", n is 3.
			int n = 0;
			for (int i = 0; i < bytes.length(); i = i + 2) {
				String str = bytes.substring(i, i + 2);
				if (str.equals("00")) {
					break;
				} else {
					n++;
				}
			}
			String hexString = bytes;
			byte[] bytes1 = new byte[n];
			int j = 0;
			for (int i = 0; i < hexString.length(); i = i + 2) {
				String temp = hexString.substring(i, i + 2);
				if (temp.equals("00")) {
					break;
				}
				// Second pass fills the same n bytes, stopping at the same "00" pair, so j never
				// exceeds n.
				bytes1[j] = (byte) Integer.parseInt(temp, 16);
				j++;
			}
			data = new String(bytes1, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private boolean checkIsExit(List<SearchData> list, SearchData sp) {
		// Devices are matched by IP only, so several replies from one device during the search
		// give one list entry.
		boolean isExit = false;
		for (SearchData spp : list) {
			if (spp.getIp().equals(sp.getIp())) {
				isExit = true;
				break;
			}
		}
		return isExit;
	}

	/**
	 * 搜索完成后，弹出所有搜索到的设备列表
	 * 
	 * @param list
	 */
	private void showSearchDialog(final List<SearchData> list) {
		String[] elements = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			elements[i] = list.get(i).getName();
		}
		BLListAlert.showAlert(mContext,
				mContext.getString(R.string.serach_share_device), elements,
				null, new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int postion) {
						if (postion < list.size()) {
							String url = "http://" + list.get(postion).getIp()
									+ ":" + list.get(postion).getPort() + "/";
							new DownLoadFileTask().execute(url);
						}
					}
				}, null).show();
	}

	class UDProadCastThreadTask extends AsyncTask<Void, Void, Void> {

		MyProgressDialog progressDialog;
		UDPAccesser udpAccesser = new UDPAccesser(mContext);

		long startTime;

		/**
		 * Cleared by a cancel of the dialog, by the first valid reply or by the 10-second limit;
		 * any of these ends the outer loop.
		 */
		boolean inMonitor = true;
		DatagramSocket socket;
		/**
		 * Filled on the background thread and read in onPostExecute only after doInBackground
		 * returns.
		 */
		private List<SearchData> list = new ArrayList<SearchData>();

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext
					.getString(R.string.serach_devices));
			progressDialog.show();
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							inMonitor = false;
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			startTime = System.currentTimeMillis();
			// Each round uses a new socket, because the reply is sent back to this socket's own
			// port.
			while (inMonitor) {
				try {
					socket = new DatagramSocket();
					// 先发送第一条命令
					SocketSendData sendData = udpAccesser.getSendData(socket,
							"1200", "01000000");
					// Sends to the limited broadcast address on port 48815, where PutOutDataUnit's
					// listener is bound.
					InetAddress local = InetAddress
							.getByName("255.255.255.255");
					DatagramPacket sendSocket = new DatagramPacket(
							sendData.getSendDta(), sendData.getLength(), local,
							48815);
					socket.send(sendSocket);
					// Without the 500 ms timeout, receive would block for good; the timeout
					// exception is how the inner loop ends.
					socket.setSoTimeout(500);
					// 接收来着Server的数据
					byte data[] = new byte[1024];
					DatagramPacket receivePacket = new DatagramPacket(data,
							data.length);
					try {
						// Keeps reading until receive times out, so every device that replies
						// within 500 ms of the last packet is collected, not just the first.
						while (true) {
							socket.receive(receivePacket);
							byte[] receiverDate = receivePacket.getData();
							long receiverLength = receivePacket.getLength();
							String result = udpAccesser.parseData(receiverDate,
									receiverLength);
							// Only replies of exactly 160 hex characters are accepted. The name is
							// taken from character 96 onward, which is 64 hex characters, or 32
							// bytes, with trailing "00" pairs dropped by decode.
							if (result.length() == 160) {
								SearchData sp = new SearchData();
								sp.setName(decode(result.substring(96)));
								sp.setIp(receivePacket.getAddress().toString()
										.replace("/", ""));
								// The HTTP port is fixed rather than read from the reply; it
								// matches the port PutOutDataUnit puts in its reply header.
								sp.setPort(48831);
								if (!checkIsExit(list, sp))
									list.add(sp);
								// The first valid reply ends the search after the current receive
								// loop times out, instead of waiting the full 10 seconds.
								inMonitor = false;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closed after each round, whether it ended by a timeout or by an error.
					if (socket != null)
						socket.close();
				}
				// The search stops 10 seconds after it started even if no device has replied.
				if ((System.currentTimeMillis() - startTime) > 10000) {
					inMonitor = false;
				}
				try {
					// One-second pause between broadcast rounds.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (list.isEmpty()) {
				Toast.makeText(mContext, R.string.no_share_device,
						Toast.LENGTH_SHORT).show();
			} else {
				showSearchDialog(list);
			}
			super.onPostExecute(result);
		}
	}

	public void startDownLoadAppDataFile(String url) {
		new DownLoadFileTask().execute(url);
	}

	public void startDownLoadGreeAppDataFile(DownLoadAppBackUpDataParam dp) {
		new DownLoadGreeFileTask().execute(dp);
	}

	public void parseZipToDB() {
		new PasreZipTask().execute(Settings.CACHE_PATH + File.separator
				+ "temp.zip");
	}

	/**
	 * 从局域网内的设备下载共享数据
	 */
	class DownLoadFileTask extends AsyncTask<String, Integer, Boolean> {

		ProgressDialog progressDialog;
		DownLoadAccessser mDownLoadAccessser;

		@Override
		protected void onPreExecute() {
			mDownLoadAccessser = new DownLoadAccessser(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.down_data));
			progressDialog.setMax(100);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Saves to the same cache path that parseZipToDB later unzips, and uses a separate
			// temporary path while the download runs.
			DownloadParameter downloadManager = new DownloadParameter();
			downloadManager.setSaveFilePath(Settings.CACHE_PATH
					+ File.separator + "temp.zip");
			downloadManager.setTempFilePath(Settings.TEMP_PATH
					+ File.separator + "temp.zip");
			// 設置進度回調
			mDownLoadAccessser.setOnProgressListener(
					new DownLoadAccessser.OnProgressListener() {
						@Override
						public void onProgress(long now, long max) {
							// Converts bytes read to a percent, for example 1500 of 3000 gives 50.
							publishProgress((int) (now * 100 / max));
						}
					}, 300);
			Boolean isSuccess = mDownLoadAccessser.execute(params[0],
					downloadManager);
			// The bar is set to full whatever the outcome, just before the dialog is dismissed.
			publishProgress(100);
			// 删除临时文件夹
			File dataSharedPath = new File(Settings.CACHE_PATH
					+ File.separator + "SharedData");
			// The SharedData folder in the cache is removed before the import, so unzipping starts
			// without a left-over folder.
			FileUtils.deleteFile(dataSharedPath);
			// A null result from the downloader counts as failure, so onPostExecute always gets a
			// non-null value.
			return isSuccess != null && isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// The import is started only after a successful download; otherwise a toast reports
			// the failure and temp.zip is not unzipped.
			if (result) {
				parseZipToDB();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.err_get_data_fial),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Downloads a server backup into the same temp.zip as DownLoadFileTask, but first asks the
	 * server for its time and puts it in the request body.
	 */
	class DownLoadGreeFileTask extends
			AsyncTask<DownLoadAppBackUpDataParam, Integer, Boolean> {

		ProgressDialog progressDialog;
		DownLoadAccessser mDownLoadAccessser;

		@Override
		protected void onPreExecute() {
			mDownLoadAccessser = new DownLoadAccessser(mContext, 1);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.down_data));
			progressDialog.setMax(100);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(DownLoadAppBackUpDataParam... params) {
			JSONAccessor mJSONAccessor = new JSONAccessor(
					mContext, 2);
			// 获取当前时间
			GreeServerTimeResult mGreeServerTimeResult = mJSONAccessor.execute(
					ApiUrls.getUrl("/App/Time"), null,
					GreeServerTimeResult.class);
			// Without a time result with code 200, nothing is downloaded and the task reports
			// failure.
			if (mGreeServerTimeResult != null
					&& mGreeServerTimeResult.getR() == 200) {
				DownloadParameter downloadManager = new DownloadParameter();
				downloadManager.setSaveFilePath(Settings.CACHE_PATH
						+ File.separator + "temp.zip");
				downloadManager.setTempFilePath(Settings.TEMP_PATH
						+ File.separator + "temp.zip");
				// The caller's parameter object is changed in place to carry the server time
				// before being serialized into the request.
				params[0].setApi(new APIInfo(mGreeServerTimeResult.getTime()));
				// 設置進度回調
				mDownLoadAccessser.setOnProgressListener(
						new DownLoadAccessser.OnProgressListener() {
							@Override
							public void onProgress(long now, long max) {
								publishProgress((int) (now * 100 / max));
							}
						}, 300);
				// Sends the JSON body to the backup URL and saves the response to temp.zip, with
				// the same progress handling as DownLoadFileTask.
				Boolean isSuccess = mDownLoadAccessser.execute(
						ApiUrls.getUrl("/App/Backup"),
						JSON.toJSONString(params[0]), downloadManager);
				publishProgress(100);
				// 删除临时文件夹
				File dataSharedPath = new File(Settings.CACHE_PATH
						+ File.separator + "SharedData");
				FileUtils.deleteFile(dataSharedPath);
				return isSuccess != null && isSuccess;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				parseZipToDB();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.err_get_data_fial),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs the import from the zip path that parseZipToDB passes; parseSuccess tells onPostExecute
	 * which message to show.
	 */
	class PasreZipTask extends AsyncTask<String, Void, Void> {

		MyProgressDialog progressDialog;
		boolean parseSuccess = true;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.parse_data));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Unzips into the cache folder; resetDB runs only if this succeeds.
				ZipUnit.upZipFile(params[0], Settings.CACHE_PATH);
				mJsonAndDBUnit.resetDB();
			} catch (Exception e) {
				e.printStackTrace();
				// If the unzip or resetDB throws, the application data reset and device sync are
				// skipped.
				parseSuccess = false;
				return null;
			}
			// Runs only after the database has been reset from the unzipped files, and before the
			// devices are synced.
			mJsonAndDBUnit.resetApplactionData();
			// 同步device
			GreeDeviceSyncUnit.syncDevice(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The image caches are cleared even when the import failed.
			mBitmapUtils.clearCache();
			mBitmapUtils.clearMemoryCache();
			progressDialog.dismiss();
			if (parseSuccess) {
				CommonUnit.toastShow(mContext, R.string.put_in_complete);
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.err_get_data_fial),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
