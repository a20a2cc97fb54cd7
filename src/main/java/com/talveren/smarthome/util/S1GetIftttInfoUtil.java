/*
 * Fetches ifttt task details per task id from a cloud endpoint and gives them to listeners along
 * with the view holder that should show them. Successful results are kept in a map keyed by id.
 * Concurrent requests for one id share a single running download tracked in mTaskManager, and
 * every waiting listener is notified when it finishes. Both maps are changed in downLoadIftttInfo
 * and in onPostExecute, which runs on the main thread, so calls should come from that thread.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.entity.S1GetIftttInfoParamEntity;
import com.talveren.smarthome.entity.S1GetIftttInfoResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class S1GetIftttInfoUtil {
    /**
     * Holds only successful results and is never pruned, so entries last as long as this object.
     */
    private Map<String, S1GetIftttInfoResultEntity> mIftttCache = new HashMap<>();
    /**
     * Ids with a download in flight; an entry is removed when its download finishes, whether or
     * not it succeeded.
     */
    private Map<String, DownIftttInfoTask> mTaskManager = new HashMap<>();
    private ExecutorService FULL_TASK_EXECUTOR;
    private Context mContext;

    public S1GetIftttInfoUtil(Context context) {
        mContext = context;
        // A cached pool lets downloads for different ids run in parallel instead of queuing on
        // AsyncTask's serial default.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public static class S1IftttViewHolder
    {
        public GridView sensorIconGridView;
        public GridView deviceIconGridView;
        public TextView ifAllValue;
        public TextView exectueTime;
        public TextView theNextDayView;
        public TextView thenAllValue;
        public TextView exectueWeek;
        public TextView keepTime;
        public Button enableButton;
    }

    /**
     * Loads the ifttt info for a task, from the cache if present.
     *
     * @param id                       task id
     * @param s1IftttViewHolder        view holder passed back to the listener
     * @param onLoadSensorInfoListener called with the loaded info
     */
    public void downLoadIftttInfo(String id, S1IftttViewHolder s1IftttViewHolder,
                                  OnLoadIftttInfoListener onLoadSensorInfoListener) {
        // A cache hit calls the listener before this method returns; a miss calls it later from
        // onPostExecute.
        if (mIftttCache.containsKey(id)) {
            if (onLoadSensorInfoListener != null) {
                onLoadSensorInfoListener.onLoad(s1IftttViewHolder, mIftttCache.get(id));
            }
        } else {
            downLoadIftttInfoFromClud(id, s1IftttViewHolder, onLoadSensorInfoListener);
        }
    }

    private void downLoadIftttInfoFromClud(String id, S1IftttViewHolder s1IftttViewHolder,
                                           OnLoadIftttInfoListener onLoadSensorInfoListener) {
        ImageLoaderHolder holder = new ImageLoaderHolder();
        holder.onLoadListener = onLoadSensorInfoListener;
        holder.targetView = s1IftttViewHolder;
        if (mTaskManager.containsKey(id)) {
            // a download for this id is already running; wait for its result
            DownIftttInfoTask task = mTaskManager.get(id);
            task.addHolder(holder);
        } else {
            DownIftttInfoTask downIftttInfoTask = new DownIftttInfoTask();
            downIftttInfoTask.addHolder(holder);
            // executeOnExecutor exists only from API level 11, so older systems fall back to
            // execute.
            if (Build.VERSION.SDK_INT >= 11) {
                downIftttInfoTask.executeOnExecutor(FULL_TASK_EXECUTOR, id);
            } else {
                downIftttInfoTask.execute(id);
            }
            // Registering after starting is still in time, because onPostExecute runs later on
            // this same thread.
            mTaskManager.put(id, downIftttInfoTask);
        }
    }

    private class ImageLoaderHolder {
        public S1IftttViewHolder targetView;
        public OnLoadIftttInfoListener onLoadListener;
    }

    class DownIftttInfoTask extends AsyncTask<String, Void, S1GetIftttInfoResultEntity> {
        private List<ImageLoaderHolder> mHolderList = new ArrayList<>();
        private String id;

        public void addHolder(ImageLoaderHolder holder) {
            mHolderList.add(holder);
        }

        @Override
        protected S1GetIftttInfoResultEntity doInBackground(String... params) {
            // Kept so onPostExecute can clear mTaskManager and fill the cache under the same id.
            id = params[0];
            S1GetIftttInfoParamEntity headerParam = new S1GetIftttInfoParamEntity();
            headerParam.setTaskid(id);
            BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(
                    mContext);
            // getDistrictUrl receives the URL template containing the %1$s slot.
            return mBlAesHttpAccessor.execute(
                    CommonUtil.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/downapp"),
                    headerParam,
                    null,
                    S1GetIftttInfoResultEntity.class
            );
        }

        @Override
        protected void onPostExecute(S1GetIftttInfoResultEntity result) {
            super.onPostExecute(result);
            mTaskManager.remove(id);
            // failed downloads are not cached so they can be retried
            if (result != null) {
                mIftttCache.put(id, result);
            }
            for (ImageLoaderHolder holder : mHolderList) {
                if (holder.onLoadListener != null) {
                    // Listeners also receive null when the download fails, so each must handle a
                    // null result.
                    holder.onLoadListener.onLoad(holder.targetView, result);
                }
            }
            mHolderList.clear();
        }
    }

    public interface OnLoadIftttInfoListener {
        void onLoad(S1IftttViewHolder s1IftttViewHolder, S1GetIftttInfoResultEntity s1GetSensorInfoResultEntity);
    }
}
