/*
 * Entry screen for binding a source: it lists the top-level categories, each with a bundled icon,
 * and offers a search entry. onCreate reads the bind source name and shows it with its display
 * name in a header. It then starts GetRadioTask and keeps it in mGetRadioTask, so onDestroy can
 * cancel the task and close its dialog. Tapping search opens XiMaSearchActivity and tapping a
 * category opens XiMaCategoryTagActivity. Both screens receive the source name under INTENT_ACTION
 * so later screens can carry it to the bind step.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONAccessor;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XimaBaseParamEntity;
import com.talveren.smarthome.entity.XimaCategoriesResultEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiMaLaYaRadioListActivity extends TitleActivity {
	private View mSearchView;

	private TextView mSelectBoundView;

	private ListView mRadiolistView;

	private String mBindSourceName;

	private CategoryAdapter mCategoryAdapter;

	/**
	 * The list object handed to CategoryAdapter, changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<XimaCategoriesResultEntity.Category> mCategoryList = new ArrayList<XimaCategoriesResultEntity.Category>();

	/**
	 * Kept so onDestroy can reach both the running task and its dialog.
	 */
	private GetRadioTask mGetRadioTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ximalaya_radio_list_layout);

		setBackVisible(R.drawable.m1_back, R.color.m1_orange);

		titleSytleWhite();

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

		findView();

		setListener();

		initView();

		mCategoryAdapter = new CategoryAdapter(this, mCategoryList);

		mRadiolistView.setAdapter(mCategoryAdapter);

		mGetRadioTask = new GetRadioTask();
		mGetRadioTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (mGetRadioTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so its dialog would never be
			// dismissed unless it is closed here.
			mGetRadioTask.cancel(true);
			if (mGetRadioTask.myProgressDialog != null) {
				mGetRadioTask.myProgressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	private void findView() {
		mSearchView = findViewById(R.id.search_view);

		mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);

		mRadiolistView = (ListView) findViewById(R.id.radio_listview);
	}

	private void initView() {
		setTitle(R.string.ximalaya);
		// The format string gets the music label and the display name resolved from the source id.
		mSelectBoundView.setText(getString(R.string.format_m1_bound_source, getString(R.string.music),
				getSoureName(mBindSourceName)));
	}

	private void setListener() {

		mSearchView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();

				intent.setClass(XiMaLaYaRadioListActivity.this, XiMaSearchActivity.class);

				intent.putExtra("INTENT_ACTION", mBindSourceName);

				startActivity(intent);
			}
		});

		mRadiolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();

				intent.setClass(XiMaLaYaRadioListActivity.this, XiMaCategoryTagActivity.class);

				// The category is cast to Serializable for putExtra and read back under
				// INTENT_CONFIG.
				intent.putExtra("INTENT_CONFIG", (Serializable) mCategoryList.get(position));

				intent.putExtra("INTENT_ACTION", mBindSourceName);

				startActivity(intent);
			}
		});
	}

	/**
	 * Finds the index of the source in SOURCE_ARRAY and returns the display name at that index in
	 * the m1_source_array resource. Both arrays must list sources in the same order. If the source
	 * matches SOURCE_ARRAY[2], the third resource entry is returned. A source with no match falls
	 * back to index 0, and a null source throws in equals.
	 */
	private String getSoureName(String soucre) {
		String[] soureNameArray = getResources().getStringArray(R.array.m1_source_array);

		int postion = 0;

		for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	class GetRadioTask extends AsyncTask<Void, Void, XimaCategoriesResultEntity> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myProgressDialog = MyProgressDialog.createDialog(XiMaLaYaRadioListActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected XimaCategoriesResultEntity doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(XiMaLaYaRadioListActivity.this, JSONAccessor.METHOD_GET);
			// No page or tag here: the request sends only the device id and returns the full
			// category list.
			return jsonAccessor.execute("http://3rd.ximalaya.com/categories", new XimaBaseParamEntity(getIMEI()),
					XimaCategoriesResultEntity.class);
		}

		@Override
		protected void onPostExecute(XimaCategoriesResultEntity result) {
			super.onPostExecute(result);

			myProgressDialog.dismiss();

			// A successful response replaces the categories, while a failure leaves the list empty
			// on first load.
			if (result != null && result.getRet() == 0) {
				mCategoryList.clear();
				mCategoryList.addAll(result.getCategories());

				mCategoryAdapter.notifyDataSetChanged();
			}
		}
	}

	private class CategoryAdapter extends ArrayAdapter<XimaCategoriesResultEntity.Category> {

		public CategoryAdapter(Context context, List<XimaCategoriesResultEntity.Category> objects) {
			// Resource ids are 0 because getView is overridden and inflates its own row layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.xima_category_list_item_layout, null);

				viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);

				viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// getItem reads from mCategoryList, the list given to the constructor.
			viewHolder.categoryName.setText(getItem(position).getTitle());

			// The category id picks a bundled icon. Ids outside 0 to 18 fall to the default, which
			// uses the same icon as id 11.
			switch (getItem(position).getId()) {
			case 0:// 最火
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_hot);
				break;
			case 1:// 资讯
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_news);
				break;
			case 2:// 音乐
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_music);
				break;
			case 3:// 有声小说
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_novel);
				break;
			case 4:// 综艺
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_variety);
				break;
			case 5:// 外语
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_english);
				break;
			case 6:// 儿童
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_child);
				break;
			case 7:// 健康
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_health);
				break;
			case 8:// 财经
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_economy);
				break;
			case 9:// 历史
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_history);
				break;
			case 10:// 情感调频
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_love);
				break;
			case 11:// 其他
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
				break;
			case 12:// 相声评书
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_crosstalk);
				break;
			case 13:// 少儿
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_student);
				break;
			case 14:// 教育广播
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_teacher);
				break;
			case 15:// 广播剧
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_broadcast);
				break;
			case 16:// 戏曲广播
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_opera);
				break;
			case 17:// 本地及网络电台
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_radio);
				break;
			case 18:// 科技
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_technology);
				break;

			default:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
				break;
			}

			return convertView;
		}

		class ViewHolder {

			ImageView categoryIcon;

			TextView categoryName;
		}

	}
}
