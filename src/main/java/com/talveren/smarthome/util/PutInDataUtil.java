/*
 * Imports shared data into the app. It either finds a sharing device on the local network by UDP
 * broadcast or asks the REST backup endpoint, downloads a zip archive to a fixed cache file, then
 * unpacks it and rebuilds the database from it. Each step is an AsyncTask whose onPostExecute
 * starts the next one. A device picked from the search list starts DownLoadFileTask, and a
 * successful download in either download task calls parseZipToDB. That runs PasreZipTask on the
 * same temp.zip path the downloads write to.
 */
package com.talveren.smarthome.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.entity.APIInfoEntity;
import com.talveren.common.api.entity.ApiUrlsEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.entity.SocketSendDataEntity;
import com.talveren.common.net.DownLoadAccessser;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.net.UDPAccesser;
import com.talveren.common.protocol.entity.DownloadParameterEntity;
import com.talveren.common.protocol.entity.SearchDataEntity;
import com.talveren.common.protocol.util.ZipUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.DownLoadAppBackUpDataParamEntity;
import com.talveren.smarthome.util.device.GreeDeviceSyncApi;
import com.talveren.smarthome.view.BLListAlert;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PutInDataUtil {
	/**
	 * Context used for dialogs, toasts, strings and the helpers below; every inner task reads it.
	 */
	private Context mContext;
	/**
	 * Performs the unzip-to-database work: resetDB after unpacking, then resetApplactionData after
	 * a clean reset.
	 */
	private JsonAndDBUtil mJsonAndDBUtil;
	/**
	 * Bitmap loader whose disk and memory caches are cleared once an import finishes.
	 */
	private FinalBitmap mBitmapUtils;
	
	public PutInDataUtil(Context context){
		mContext = context;
		mJsonAndDBUtil = new JsonAndDBUtil(mContext);
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(mContext);
	}
	/***************************搜索设备区域*****************************************************/
	public void searchDevice(){
		// Runs the UDP search off the main thread; when it ends, the result appears as a list
		// dialog or a toast.
		new UDProadCastThreadTask().execute();
	}

	// Decodes a hex string as UTF-8, stopping at the first "00" byte
	public static String decode(String bytes){  
		   String data = "";
	       try {
	    	   String hex = "";
			   int size = 0;
			   // The first pass only counts the byte pairs before the terminator so the array gets
			   // the exact size, e.g. "414200FF" gives size 2 and the pair after 00 is ignored.
			   for (int i = 0; i < bytes.length(); i+=2) {
				   hex = bytes.substring(i, i+2);
				   if(hex.equals("00")){
					   break;
				   }else{
					   size ++;
				   }
			   }
			   byte[] dataByte = new byte[size];
			   int index = 0;
			   for (int i = 0; i < bytes.length(); i+=2) {
				   hex = bytes.substring(i, i+2);
				   if(hex.equals("00")){
					   break;
				   }else{
					   // Each pair is read in base 16; values above 7F become negative bytes
					   // through byteValue, which is what UTF-8 decoding needs for multi-byte
					   // characters.
					   Integer value = Integer.parseInt(hex,16);
					   dataByte[index++] = value.byteValue();
				   }   
			   }
			   data = new String(dataByte,"UTF-8");
	        } catch (Exception e) {
	        	// Any parse failure, such as an odd-length string whose last substring runs past
	        	// the end, returns the empty string because data is assigned only at the end.
	        	e.printStackTrace(); 
	        }
	          return data;
	   }
	/**
	 * Broadcasts a search request about once a second and collects replies until a round gets an
	 * accepted answer, the user cancels the dialog, or 10 seconds pass.
	 */
	class UDProadCastThreadTask extends AsyncTask<Void, Void, Void>{
		MyProgressDialog progressDialog;
		DatagramSocket socket;
		private List<SearchDataEntity> list = new ArrayList<SearchDataEntity>();
		 boolean inMonitor = true;
		 long startTime ;
		 UDPAccesser udpAccesser = new UDPAccesser(mContext);
			@Override
			protected void onPreExecute() {
				progressDialog = MyProgressDialog.createDialog(mContext);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(mContext.getString(R.string.serach_devices));
				progressDialog.show();
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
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
				while (inMonitor) {
					try {
						// A new socket is opened each round and closed in finally, so every round
						// sends from its own port.
						socket = new DatagramSocket();
						SocketSendDataEntity sendData = udpAccesser.getSendData(socket, "1200","01000000");
						// gree.udp.host (system property) points the search elsewhere, as for the device scan
						InetAddress local = InetAddress.getByName(System.getProperty("gree.udp.host", "255.255.255.255"));
						// 发送
						DatagramPacket sendPacket = new DatagramPacket(
								sendData.getSendDta(), sendData.getLength(), local,
								48815);
						socket.send(sendPacket);
					
						// The 500 ms timeout is what ends the receive loop below: when no reply
						// arrives in time, receive throws SocketTimeoutException, an IOException,
						// which the catch right after the loop handles.
						socket.setSoTimeout(500);
						byte[] buff = new byte[1024];
	                    DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
	                    try {
	                        while (true)
	                        {
	                            socket.receive(receivePacket);
	                            byte[] receiverDate = receivePacket.getData();
								long receiverLength = receivePacket.getLength();
								String result = udpAccesser.parseData(receiverDate, receiverLength);
								// Replies of any other length are skipped; an accepted reply's
								// device name is decoded from character 96 onward.
								if(result.length() != 160){
									continue;
								}
								SearchDataEntity searchData = new SearchDataEntity();
								searchData.setName(decode(result.substring(96)));
								searchData.setIp(receivePacket.getAddress().toString().replace("/", ""));
								// The port is fixed rather than read from the reply; it is the
								// same 48831 that PutOutDataUtil puts in its reply header.
								searchData.setPort(48831);
								if(!checkIsExit(list, searchData)){
			                            	list.add(searchData);
			                     }
								// An accepted reply ends the search after this round, but the
								// receive loop keeps reading until the timeout, so other devices
								// answering in the same round are still listed.
								inMonitor = false;
	                        }
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }

					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (socket != null) {
							socket.close();
						}
					}
					// Checked after each round, so the search lasts at most about 10 s plus one
					// round and its one-second pause.
					if(System.currentTimeMillis() - startTime > 10000){
						inMonitor = false;
					}
					try {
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
				if(list.isEmpty()){
					Toast.makeText(mContext, R.string.no_share_device, Toast.LENGTH_SHORT).show();
				}else{
					showSearchDialog(list);
				}
				super.onPostExecute(result);
			}
	}
	
	/**
	 * Two entries count as the same device when their IP strings are equal, whatever their names;
	 * an empty list gives false.
	 */
	private boolean checkIsExit(List<SearchDataEntity> list,SearchDataEntity data){
		boolean result = false;
		for (SearchDataEntity searchData : list) {
			if(searchData.getIp().equals(data.getIp())){
				result =  true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The alert items are the device names in list order, so a clicked index maps straight back to
	 * its list entry.
	 */
	private void showSearchDialog(final List<SearchDataEntity> list) {
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).getName();
		}
		
		BLListAlert.OnAlertSelectId listener = new BLListAlert.OnAlertSelectId() {

			@Override
			public void onClick(int postion) {
				if (postion < list.size()) {
					new DownLoadFileTask().execute("http://" + list.get(postion).getIp() +":"+ list.get(postion).getPort() + "/");
				}
			}
		};
		BLListAlert.showAlert(mContext, mContext.getString(R.string.serach_share_device), items, null, listener, null).show();
	}
	/***************************下载文件区域*****************************************************/
	public void startDownLoadAppDataFile(String url){
		new DownLoadFileTask().execute(url);
	}
	/**
	 * Downloads a backup from the REST server with the given parameters, to which the server time
	 * is added before sending.
	 */
	public void startDownLoadGreeAppDataFile(DownLoadAppBackUpDataParamEntity mapParam){
		new DownLoadGreeFileTask().execute(mapParam);
	}
	/***************************解压文件到数据库区域*****************************************************/
	public void parseZipToDB(){
		// This path must match the save path used by both download tasks.
		new PasreZipTask().execute(SettingsEntity.CACHE_PATH + File.separator + "temp.zip");
	}
	/***************************分享类区域*****************************************************/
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
			DownloadParameterEntity downloadManager = new DownloadParameterEntity();
			downloadManager.setSaveFilePath(SettingsEntity.CACHE_PATH	+ File.separator + "temp.zip");
			downloadManager.setTempFilePath(SettingsEntity.TEMP_PATH	+ File.separator + "temp.zip");
			mDownLoadAccessser.setOnProgressListener(
					new DownLoadAccessser.OnProgressListener() {
						
						@Override
						public void onProgress(long cur, long total) {
							// Scales to a percentage, e.g. 150 of 600 bytes gives 100 * 150 / 600
							// = 25; the multiplication is done in long before the division, so
							// small fractions don't round down to 0.
							publishProgress((int)(100 * cur / total));
						}
					}
					,300);
			Boolean result = mDownLoadAccessser.execute(params[0], downloadManager);
			// Sets the bar to full whether or not the download succeeded.
			publishProgress(100);
			File file = new File(SettingsEntity.CACHE_PATH+File.separator+"SharedData");
			// Removes any SharedData folder left in the cache before the new archive is unpacked
			// into the same directory.
			FileUtil.deleteFile(file);
			// A null result from the accessor counts as failure.
			return result != null && result == true ;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if(result){
				parseZipToDB();
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.err_get_data_fial), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Unpacks params[0] into CACHE_PATH and reloads the database and app data from it; parseFailed
	 * carries the outcome from the background thread to onPostExecute.
	 */
	class PasreZipTask extends AsyncTask<String, Void, Void>{
		MyProgressDialog progressDialog;
		boolean parseFailed = false;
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
				// The unzip and the database reset share one try, so if either throws, the task
				// stops before resetApplactionData and the device sync, and the failure toast is
				// shown.
				ZipUtil.upZipFile(params[0], SettingsEntity.CACHE_PATH);
				mJsonAndDBUtil.resetDB();
			} catch (Exception e) {
				e.printStackTrace();
				parseFailed = true;
				return null;
			}
			// Reached only after a clean unpack and reset; devices are then synced against the
			// newly loaded data.
			mJsonAndDBUtil.resetApplactionData();
			GreeDeviceSyncApi.syncDevice(mContext);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(parseFailed){
				progressDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.err_get_data_fial), Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
				return;
			}
			// Both bitmap caches are cleared so images held from before the import are not reused.
			mBitmapUtils.clearCache();
			mBitmapUtils.clearMemoryCache();
			progressDialog.dismiss();
			CommonUtil.toastShow(mContext, R.string.put_in_complete);
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Same download-and-import flow against the REST server: it first fetches the server time,
	 * puts it into the request parameters, then POSTs them as JSON to the backup endpoint.
	 */
	class DownLoadGreeFileTask extends AsyncTask<DownLoadAppBackUpDataParamEntity, Integer, Boolean> {
		ProgressDialog progressDialog;
		DownLoadAccessser mDownLoadAccessser;
		@Override
		protected void onPreExecute() {
			mDownLoadAccessser = new DownLoadAccessser(mContext,DownLoadAccessser.METHOD_POST);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.down_data));
			progressDialog.setMax(100);
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(DownLoadAppBackUpDataParamEntity... params) {
			//gettime
			JSONAccessor jsonAccessor = new JSONAccessor(mContext,JSONAccessor.METHOD_GET);
			GreeServerTimeResultEntity greeServerTimeResult = jsonAccessor.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/Time"),
										null,
										GreeServerTimeResultEntity.class);
			// No response or a code other than 200 stops the task before any download, and
			// onPostExecute then shows the failure toast.
			if(greeServerTimeResult == null || greeServerTimeResult.getR() != 200){
				
				return false;
			}
			DownloadParameterEntity downloadManager = new DownloadParameterEntity();
			downloadManager.setSaveFilePath(SettingsEntity.CACHE_PATH	+ File.separator + "temp.zip");
			downloadManager.setTempFilePath(SettingsEntity.TEMP_PATH	+ File.separator + "temp.zip");
			// Changes the caller's entity, so the time is part of the JSON body serialized below.
			params[0].setApi(new APIInfoEntity(greeServerTimeResult.getTime()));
			mDownLoadAccessser.setOnProgressListener(
					new DownLoadAccessser.OnProgressListener() {
						
						@Override
						public void onProgress(long cur, long total) {
							publishProgress((int)(100 * cur / total));
						}
					}
					,300);
			// The body is the whole parameter entity as fastjson output, sent by POST because of
			// the accessor built in onPreExecute.
			Boolean result = mDownLoadAccessser.execute(ApiUrlsEntity.getUrl(GreeApplaction.mSettingUnit.getRestApiHost(), "/App/Backup")
					, JSON.toJSONString(params[0]), downloadManager);
			publishProgress(100);
			File file = new File(SettingsEntity.CACHE_PATH+File.separator+"SharedData");
			FileUtil.deleteFile(file);
			return result != null && result == true ;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if(result){
				parseZipToDB();
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.err_get_data_fial), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
}
