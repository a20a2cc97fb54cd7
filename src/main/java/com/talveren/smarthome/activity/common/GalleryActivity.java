package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

public class GalleryActivity extends TitleActivity {

    private GridView mWhiteIconGridView;

    private LinearLayout mMoreLayout;

    private FinalBitmap mBitmapUtils;

    private Button mFlatButton;

    private Button mZoosemyButton;

    private final String ZOOSEMY_FILE = "zoosemy";

    private final String FLAT_FILE = "gallery";

    /**
     * Empty until AddDataTask finishes, so an adapter built earlier shows no items instead of
     * failing.
     */
    private String[] mWhiteIcons = new String[] {};

    private String[] mZoosemyIcons = new String[] {};

    /**
     * True while the zoosemy folder is shown; onPostExecute reads it so a switch made before
     * loading finished is kept.
     */
    private boolean mZoosemy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gallery);
        setBackVisible();
        setContentView(R.layout.custom_button_gridview_layout);
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        findView();
        // Columns are P_WIDTH divided by 70dp in pixels, using integer division. With P_WIDTH 1080
        // and 70dp at 210 pixels, that gives 5 columns.
        int maxColumn = SettingsEntity.P_WIDTH / CommonUtil.dip2px(this, 70);
        mWhiteIconGridView.setNumColumns(maxColumn);
        setListener();
        new AddDataTask().execute();
    }

    private void findView() {
        mWhiteIconGridView = (GridView) findViewById(R.id.icon_list_view);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
        mFlatButton = (Button) findViewById(R.id.btn_gallery0);
        mZoosemyButton = (Button) findViewById(R.id.btn_gallery1);
    }

    private void setListener() {
        mWhiteIconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_IMAGE_PATH", ((IconAdapter) parent.getAdapter()).getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setRightImageButtonOnClick(R.drawable.more_blue, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mMoreLayout.getVisibility() == View.GONE) {
                    mMoreLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        mFlatButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The adapter is rebuilt only when the folder actually changes; either way the
                // panel closes.
                if (mZoosemy) {
                    mWhiteIconGridView.setAdapter(new IconAdapter(FLAT_FILE, mWhiteIcons));
                    mZoosemy = false;
                }
                mMoreLayout.setVisibility(View.GONE);
            }
        });
        mZoosemyButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (!mZoosemy) {
                    mWhiteIconGridView.setAdapter(new IconAdapter(ZOOSEMY_FILE, mZoosemyIcons));
                    mZoosemy = true;
                }
                mMoreLayout.setVisibility(View.GONE);
            }
        });

    }

    class AddDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Both listings replace the empty arrays. If listing throws, any array not yet
            // assigned stays empty and the grid shows fewer or no icons.
            try {
                AssetManager mAssetManager = getAssets();
                mWhiteIcons = mAssetManager.list(FLAT_FILE);
                mZoosemyIcons = mAssetManager.list(ZOOSEMY_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after loading and builds the adapter for whichever folder is
            // selected at that moment.
            if (mZoosemy) {
                mWhiteIconGridView.setAdapter(new IconAdapter(ZOOSEMY_FILE, mZoosemyIcons));
            } else {
                mWhiteIconGridView.setAdapter(new IconAdapter(FLAT_FILE, mWhiteIcons));
            }
        }

    }

    class IconAdapter extends BaseAdapter {

        String[] iconList;

        String folder;

        public IconAdapter(String folder, String[] iconList) {
            this.folder = folder;
            this.iconList = iconList;
        }

        @Override
        public int getCount() {
            return iconList.length;
        }

        @Override
        public String getItem(int position) {
            return "assets://" + folder + File.separator + iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when no view is recycled. A recycled row keeps its ViewHolder
            // in its tag, and its image is reloaded for the new position every time.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            mBitmapUtils.display(viewHolder.icon, "assets://" + folder + File.separator + iconList[position]);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the panel is open, a touch outside it only closes the panel and is consumed, so it
        // never reaches the grid; touches inside are dispatched as usual.
        if (mMoreLayout.getVisibility() == View.VISIBLE) {
            if (!inRangeOfView(mMoreLayout, ev)) {
                mMoreLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        // Compares the event's raw screen coordinates with the view's on-screen bounds, edges
        // included. A view at (100, 200) sized 300 by 150 accepts x from 100 to 400 and y from 200
        // to 350.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

}
