/*
 * Reacts to two broadcasts: a connectivity change makes the Ezviz SDK refresh its network state,
 * and the Ezviz OAuth success action starts GetCameraListTask. The task shows a progress dialog
 * and asks the gateway device for the camera serial number. It then fetches the account's camera
 * list and picks the camera whose device ID contains that serial. The outcome decides whether to
 * open the camera home screen, open the camera capture screen, send the user to log in again or
 * show a toast.
 */
package com.talveren.smarthome.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.WindowManager;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.IPCCaptureActivity;
import com.talveren.smarthome.activity.thirdpart.IPCHomeActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.SerialNumberInfoEntity;
import com.talveren.smarthome.util.CameraIFTTTDataTranserUtil;
import com.talveren.smarthome.view.MyProgressDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.ConnectionDetector;

import java.util.List;

public class EzvizBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
        	//监听网络连接的变化
            EzvizAPI.getInstance().refreshNetwork();
        	
        } else if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")) {
        	//在萤石云OAUTH认证成功后，获取一次用户摄像头列表
            new GetCameraListTask(context).execute();
        } 
    }
    
    
    
    /**
     * Results travel on two channels. mErrorCode, set by the network check and by SDK exceptions,
     * takes precedence in onPostExecute and goes to onError. The returned Integer covers every
     * other case, with the two negative constants as local codes for no matching camera and no
     * serial number.
     */
    class GetCameraListTask extends AsyncTask<Void, Void, Integer>{
        private final int NO_CAMERA_LIST = -10000;
        private final int NO_SERIAL_NUM = -10001;
        private MyProgressDialog myProgressDialog;
        private Context mContext;
        private int mErrorCode = 0;
        private EzvizAPI mEzvizAPI = null;
        private SendDataResultInfo resultInfo;
        private CameraInfo cameraInfo;
        
        public GetCameraListTask(Context context) {
            mContext = context;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog =  MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.querying);
            // The dialog is shown as a system-alert window, since the context handed over from
            // onReceive is not an activity.
            myProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(final Void... params) {
            //通过网关设备获取摄像头的序列号
            resultInfo = GreeApplaction.mBlNetworkUnit.sendData(((ManageDeviceEntity)GreeApplaction.mControlDevice).getMac(), CameraIFTTTDataTranserUtil.getSerialNum(), 2, 3, 2);
            if (resultInfo == null) {
                return NO_SERIAL_NUM;
            }
            
            if (resultInfo.resultCode != 0) {
                return resultInfo.resultCode;
            }
            
            SerialNumberInfoEntity serialNumberInfo = CameraIFTTTDataTranserUtil.getSerialNum(resultInfo.data);
            
            if (serialNumberInfo == null || serialNumberInfo.getCode() != 0) {
                return NO_SERIAL_NUM;
            }
            
            // Storing the code in mErrorCode, not only returning it, routes this case to onError.
            // That method's default branch shows the code after the ipc_error_code prefix.
            if (!ConnectionDetector.isNetworkAvailable(mContext)) {
                // 网络不可用
                mErrorCode = 20006;
                return mErrorCode;
            }
            
            try {
                mEzvizAPI = EzvizAPI.getInstance();
                
                GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
                // Only the first page of 30 cameras is requested, so a matching camera beyond that
                // page ends as NO_CAMERA_LIST.
                getCameraInfoList.setPageSize(30);
                getCameraInfoList.setPageStart(0);
                List<CameraInfo> result = mEzvizAPI.getCameraInfoList(getCameraInfoList);
                // A null list returns null, which onPostExecute shows as the network error toast.
                if (result == null) {
                    return null;
                }
                
                /* check whether the consumer has device */
                if(result.isEmpty()){
                    return NO_CAMERA_LIST;
                }  
                 
                /* query list of devices successfully */
                for(CameraInfo cameraInfo : result) {
                	// Matching is a substring test, so device ID "AB123" matches serial "123". The
                	// first match in list order wins and is kept in the cameraInfo field for
                	// onPostExecute.
                	if(cameraInfo.getDeviceId().contains(serialNumberInfo.getSerial_number())) {
                		this.cameraInfo = cameraInfo;
                		return 0;
                	}
                }
                
                return NO_CAMERA_LIST;
    
            } catch (BaseException e) {
                mErrorCode = e.getErrorCode();
                e.printStackTrace();
            }
            // Reached only after a BaseException, so the return value equals mErrorCode and
            // onPostExecute takes the onError path.
            return mErrorCode;
        }
        
        @Override
        protected void onPostExecute(Integer errCode) {
            super.onPostExecute(errCode);
            // The dialog is dismissed before branching, so every outcome closes it.
            myProgressDialog.dismiss();
            
            // A stored mErrorCode overrides the return value. With a gateway code of 5, mErrorCode
            // stays 0, so 5 falls through to the last else and is parsed into a toast.
            if (mErrorCode != 0) {
                onError(mErrorCode);
            } else {
                if (errCode == null) {
                    CommonUtil.toastShow(mContext, R.string.err_network);
                } else if (errCode == 0 && cameraInfo != null) {
                    GreeApplaction.mUserInfoUnit.setIPCLoginState(true);
                    Intent toIntent = new Intent(mContext, IPCHomeActivity.class);
                    toIntent.putExtra("INTENT_DEVICE", cameraInfo);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // non-activity context.
                    toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(toIntent);
                } else if (errCode == NO_CAMERA_LIST) {
                    Intent toIntent = new Intent(mContext, IPCCaptureActivity.class);
                    toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(toIntent);
                } else if (errCode == NO_SERIAL_NUM) {
                    CommonUtil.toastShow(mContext, R.string.get_serial_nul_fail);
                } else {
                    CommonUtil.toastShow(mContext, ErrCodeParseUtil.parser(mContext, errCode));
                }
            }
        }
        
        /**
         * The only non-exception value stored in mErrorCode is 20006, which falls to the default
         * case. So the re-login cases can only be reached through a code taken from a caught
         * BaseException.
         */
        protected void onError(int errorCode) {
            switch (errorCode) {
            // 需要重新登录的错误码
            case 10002:
            case 10003:
            case 20004:
                mEzvizAPI.gotoLoginPage();
                break;
            default:
            	CommonUtil.toastShow(mContext, mContext.getString(R.string.ipc_error_code) + String.valueOf(errorCode));
                break;
            }
        }
    }
}
