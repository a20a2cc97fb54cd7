/*
 * Lists the tags of one category in a three-column grid of icons and names, and opens the album
 * list for a tapped tag. onCreate takes the bind source name and category from the intent, then
 * runs GetTagTask once to fetch the tags behind a progress dialog. On success the task replaces
 * mTagList, which both RadioAdapter and the click listener read directly. A tap forwards the same
 * category and source name, plus the chosen tag, under the extra keys that XiMaAlbumsActivity
 * reads.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.XimaBaseParamEntity;
import com.talveren.smarthome.entity.XimaCategoriesResultEntity;
import com.talveren.smarthome.entity.XimaCategoryTagResultEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XiMaCategoryTagActivity extends TitleActivity {

	private GridView mGridView;

	private RadioAdapter mRadioAdapter;

	private String mBindSourceName;

	private XimaCategoriesResultEntity.Category mCategory;

	/**
	 * Shared by the adapter and the click listener, so a grid position is also an index into this
	 * list.
	 */
	private List<XimaCategoryTagResultEntity.CategoryTagInfo> mTagList = new ArrayList<XimaCategoryTagResultEntity.CategoryTagInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xiami_collect_layout);

		setBackVisible(R.drawable.m1_back, R.color.m1_orange);

		titleSytleWhite();

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

		mCategory = (XimaCategoriesResultEntity.Category) getIntent().getSerializableExtra("INTENT_CONFIG");

		findView();

		setListener();

		// Three columns matches the one-third width that RadioAdapter uses to size each icon.
		mGridView.setNumColumns(3);

		mRadioAdapter = new RadioAdapter();

		mGridView.setAdapter(mRadioAdapter);

		// The category extra must be present, otherwise getTitle throws here.
		setTitle(mCategory.getTitle());

		new GetTagTask().execute();
	}

	private void findView() {
		mGridView = (GridView) findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();

				intent.setClass(XiMaCategoryTagActivity.this, XiMaAlbumsActivity.class);

				// The three keys match what XiMaAlbumsActivity reads: INTENT_CONFIG holds the
				// category, INTENT_EDIT_TYPE the tag and INTENT_ACTION the source name.
				intent.putExtra("INTENT_CONFIG", mCategory);

				intent.putExtra("INTENT_EDIT_TYPE", (Serializable) mTagList.get(position));

				intent.putExtra("INTENT_ACTION", mBindSourceName);

				startActivity(intent);
			}
		});
	}

	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	class GetTagTask extends AsyncTask<Void, Void, XimaCategoryTagResultEntity> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myProgressDialog = MyProgressDialog.createDialog(XiMaCategoryTagActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected XimaCategoryTagResultEntity doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(XiMaCategoryTagActivity.this, JSONAccessor.METHOD_GET);
			// The category id fills the path, and the base parameters carry only the device id.
			return jsonAccessor.execute(String.format("http://3rd.ximalaya.com/categories/%1$s/tags", mCategory
					.getId()), new XimaBaseParamEntity(getIMEI()), XimaCategoryTagResultEntity.class);
		}

		@Override
		protected void onPostExecute(XimaCategoryTagResultEntity result) {
			super.onPostExecute(result);

			// The dialog is closed before the result is checked, so it also closes when the
			// request fails.
			myProgressDialog.dismiss();

			if (result != null && result.getRet() == 0) {
				// A successful fetch replaces the list, while a failed one leaves it as it was,
				// which is empty on the first load.
				mTagList.clear();
				mTagList.addAll(result.getTags());

				mRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	private class RadioAdapter extends BaseAdapter {
		private FinalBitmap mBitmapUtils;

		private int mWitd;

		public RadioAdapter() {
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(XiMaCategoryTagActivity.this);

			// Integer division: with P_WIDTH 1080 each icon is 1080 / 3 - 15 = 345 pixels square.
			mWitd = SettingsEntity.P_WIDTH / 3 - 15;
		}

		@Override
		public int getCount() {
			return mTagList.size();
		}

		@Override
		public XimaCategoryTagResultEntity.CategoryTagInfo getItem(int position) {
			return mTagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are inflated once and reused through the ViewHolder kept in the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.xiami_collect_item_layout, null);

				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

				viewHolder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A reused cell is given the new tag's small cover, so it does not keep the image of
			// its previous tag.
			mBitmapUtils.display(viewHolder.icon, getItem(position).getCover_url_small());

			viewHolder.name.setText(getItem(position).getName());

			viewHolder.name.setGravity(Gravity.CENTER);

			// Layout params are set on every bind, which keeps recycled cells at the same square
			// size.
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(mWitd, mWitd));

			return convertView;
		}

		class ViewHolder {

			ImageView icon;

			TextView name;
		}

	}
}
