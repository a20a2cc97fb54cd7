/*
 * Shows, in a grid, the .jpg files saved on external storage under VideoGo for one chosen day, and
 * lets a tap open or close a large view of a picture. onCreate fixes the base path, starts on
 * today's date and runs QueryPicTask. The date alert behind the more button changes the selected
 * year, month and day and runs the task again. Each task collects matches into its own list, and
 * only onPostExecute replaces fileList, which the adapter shares, and sets the empty-state layout.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.adapter.IPCLocalPicListAdapter;
import com.talveren.smarthome.view.BLTimerAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IPCLocalPicActivity extends BaseIntentFrameActivity {

    private FrameLayout mNoPicLayout;
    private TextView mTitleView;
    private ImageButton mBtnMore;
    private Button mBtnReturn;

    private GridView mLocalPicGridView;
    private IPCLocalPicListAdapter mAdapter;
    /**
     * Shared with IPCLocalPicListAdapter; replaced in place by QueryPicTask and indexed by
     * position in the grid click handler.
     */
    private List<File> fileList = new ArrayList<File>();
    /**
     * Selected day, starting at today; selectMonth is passed to the date alert minus one but used
     * unchanged in the folder name.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    private LinearLayout mLargePicLayout;
    private ImageView mLargePic;

    private String mLocalPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_local_pic_layout);

        // Base folder holding one sub-folder of saved pictures per day.
        mLocalPicPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + "VideoGo";

        selectYear = CommonUtil.getYearByMill(System.currentTimeMillis());
        selectMonth = CommonUtil.getMonthByMill(System.currentTimeMillis());
        selectDay = CommonUtil.getDayByMill(System.currentTimeMillis());

        findView();
        setListener();

        mTitleView.setText(R.string.ipc_local_pic);

        mAdapter = new IPCLocalPicListAdapter(this, fileList);
        mLocalPicGridView.setAdapter(mAdapter);
        new QueryPicTask().execute();
    }

    private void findView() {
        mBtnReturn = (Button) findViewById(R.id.btn_return);
        mTitleView = (TextView) findViewById(R.id.title);
        mBtnMore = (ImageButton) findViewById(R.id.btn_more);

        mLocalPicGridView = (GridView) findViewById(R.id.local_pic_grid_view);
        mNoPicLayout = (FrameLayout) findViewById(R.id.no_pic_layout);
        mLargePicLayout = (LinearLayout) findViewById(R.id.large_pic_layout);
        mLargePic = (ImageView) findViewById(R.id.large_pic);
    }

    private void setListener() {
        mBtnReturn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });

        mBtnMore.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The alert gets selectMonth - 1, and the values it returns are stored as they are
                // before the pictures are queried again for that day.
                BLTimerAlert.showDateAlert(IPCLocalPicActivity.this, selectYear, selectMonth - 1,
                        selectDay, new BLTimerAlert.OnDateAlertClick() {

                            @Override
                            public void onClick(int year, int month, int day) {
                                selectYear = year;
                                selectMonth = month;
                                selectDay = day;
                                new QueryPicTask().execute();
                            }
                        });
            }
        });

        mLargePic.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mLargePicLayout.setVisibility(View.GONE);
            }
        });

        mLocalPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // While the large view is showing, a tap on any cell only hides it; while it is
                // hidden, the tapped file is loaded into the large image.
                if (mLargePicLayout.getVisibility() == View.GONE) {
                    mLargePicLayout.setVisibility(View.VISIBLE);
                    FinalBitmap mBitmapUtils = BitMapHelpUtil.getBitmapUtils(IPCLocalPicActivity.this);
                    mBitmapUtils.display(mLargePic, fileList.get(position).getAbsolutePath());
                } else {
                    mLargePicLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    class QueryPicTask extends AsyncTask<Void, Void, String> {

        /**
         * Each task instance starts with an empty list, so an early return for a missing folder
         * leaves the grid empty and shows the no-picture layout.
         */
        private final List<File> mFound = new ArrayList<File>();

        @Override
        protected String doInBackground(Void... params) {
            File file = new File(mLocalPicPath);

            if (!file.exists() || !file.isDirectory()) {
                return null;
            }

            // Pictures are stored per day in a yyyyMMdd sub-folder
            String dateString = mLocalPicPath
                    + File.separator
                    + String.format("%04d%02d%02d", selectYear, selectMonth, selectDay);
            // Month 3 and day 7 become 03 and 07 in the folder name, because the fields are
            // zero-padded.
            File dateFile = new File(dateString);
            if (!dateFile.exists() || !dateFile.isDirectory()) {
                return null;
            }

            String[] filelist = dateFile.list();

            for (int i = 0; i < filelist.length; i++) {

                File readfile = new File(dateString + File.separator + filelist[i]);
                // Sub-folders are skipped, and so is any name that does not end in lower-case
                // .jpg, since the match is case-sensitive.
                if (readfile.isDirectory() || !readfile.getName().endsWith(".jpg")) {
                    continue;
                }
                mFound.add(readfile);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Runs on the UI thread, so the adapter's list changes only there; an empty result
            // shows the no-picture layout and any other result hides it.
            fileList.clear();
            fileList.addAll(mFound);
            mAdapter.notifyDataSetChanged();

            if (fileList.isEmpty()) {
                mNoPicLayout.setVisibility(View.VISIBLE);
            } else {
                mNoPicLayout.setVisibility(View.GONE);
            }
        }
    }
}
