/*
 * Shows a three-column grid of the tags under one category, which comes from the launching intent,
 * and opens the album screen for a tapped tag. onCreate reads the intent extras, attaches the
 * adapter to the grid and then starts GetTagTask. The task shows a progress dialog and requests
 * the category's tags, passing the device id as a parameter. On success it refills mTagList and
 * refreshes the grid. The adapter and the click handler read the same mTagList, so a grid position
 * always indexes the tag that was drawn there.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.net.data.XimaBaseParam;
import com.talveren.smarthome.net.data.XimaCategoriesResult;
import com.talveren.smarthome.net.data.XimaCategoriesResult.Category;
import com.talveren.smarthome.net.data.XimaCategoryTagResult;
import com.talveren.smarthome.net.data.XimaCategoryTagResult.CategoryTagInfo;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XimaCategoryTagActivity extends TitleActivity {

	private String mBindSourceName;
	/**
	 * Backing list shared by the adapter and the click handler; it is only refilled in place
	 * (clear, then addAll), so the adapter never needs a new reference.
	 */
	private List<CategoryTagInfo> mTagList = new ArrayList<CategoryTagInfo>();
	private GridView mGridView;
	private RadioAdapter mRadioAdapter;
	private XimaCategoriesResult.Category mCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		// mCategory must be present: setTitle below and the background request both dereference it
		// without a null check.
		mCategory = (Category) getIntent().getSerializableExtra("INTENT_CONFIG");
		findView();
		setListener();
		// Three columns, which matches the one-third width the adapter gives each icon.
		mGridView.setNumColumns(3);
		mRadioAdapter = new RadioAdapter();
		mGridView.setAdapter(mRadioAdapter);
		setTitle(mCategory.getTitle());
		// The request starts only after the adapter is attached, so notifyDataSetChanged in
		// onPostExecute has something to refresh.
		new GetTagTask().execute();
	}

	private void findView() {
		mGridView = (GridView) findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(XimaCategoryTagActivity.this, XimaAlbumsActivity.class);
				intent.putExtra("INTENT_CONFIG", mCategory);
				// The position indexes mTagList directly; the category, the chosen tag and the
				// source name are forwarded under the same extra keys this screen reads.
				intent.putExtra("INTENT_EDIT_TYPE", mTagList.get(position));
				intent.putExtra("INTENT_ACTION", mBindSourceName);
				startActivity(intent);
			}
		});
	}

	private class RadioAdapter extends BaseAdapter {
		private FinalBitmap mBitmapUtils;
		private int mWitd;

		public RadioAdapter() {
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(XimaCategoryTagActivity.this);
			// Square icon size is a third of Settings.P_WIDTH minus 15, with integer division; for
			// example 1080 gives 360 - 15 = 345 and 1000 gives 333 - 15 = 318.
			mWitd = Settings.P_WIDTH / 3 - 15;
		}

		@Override
		public int getCount() {
			return mTagList.size();
		}

		@Override
		public CategoryTagInfo getItem(int position) {
			return mTagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new layout and holder are made only when no view is passed in,
			// and otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xiami_collect_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mBitmapUtils.display(viewHolder.icon, getItem(position).getCover_url_small());
			viewHolder.name.setText(getItem(position).getName());
			viewHolder.name.setGravity(Gravity.CENTER);
			// Layout params are set on every bind, so recycled icons keep the same square size.
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(mWitd, mWitd));
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView icon;
		}
	}

	class GetTagTask extends AsyncTask<Void, Void, XimaCategoryTagResult> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(XimaCategoryTagActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected XimaCategoryTagResult doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(XimaCategoryTagActivity.this, 2);
			// The category id is formatted into the request path; the parsed result, or whatever
			// the accessor returns on failure, goes to onPostExecute.
			return jsonAccessor.execute(String.format(
					"http://3rd.ximalaya.com/categories/%1$s/tags", mCategory.getId()), new XimaBaseParam(getIMEI()),
					XimaCategoryTagResult.class);
		}

		@Override
		protected void onPostExecute(XimaCategoryTagResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result check, so it closes even when the request
			// fails.
			myProgressDialog.dismiss();
			// A null result or a non-zero ret leaves the current list and grid unchanged.
			if (result != null && result.getRet() == 0) {
				mTagList.clear();
				mTagList.addAll(result.getTags());
				mRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads the device id from TelephonyManager; it is used only to build the request parameter.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		return IMEI;
	}
}
