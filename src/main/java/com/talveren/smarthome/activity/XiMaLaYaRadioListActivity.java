/*
 * Lists audio categories fetched from a remote categories endpoint and lets the user open one or
 * start a search. The bind source name arrives in the "INTENT_ACTION" extra. onCreate shows the
 * name's display label, attaches an adapter over mCategoryList and starts GetRadioTask. When the
 * response's ret is zero, the task replaces the list contents and notifies the adapter. Item taps
 * forward the chosen Category and the source name to XimaCategoryTagActivity; the search view
 * forwards only the source name to XimaSearchActivity.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.net.data.XimaBaseParam;
import com.talveren.smarthome.net.data.XimaCategoriesResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XiMaLaYaRadioListActivity extends TitleActivity {
	private TextView mSelectBoundView;
	private ListView mRadiolistView;
	private View mSearchView;

	private CategoryAdapter mCategoryAdapter;

	/**
	 * Read from the "INTENT_ACTION" extra. It is passed on unchanged to both child screens and
	 * resolved to a label by getSoureName.
	 */
	private String mBindSourceName;

	/**
	 * The same list instance is handed to CategoryAdapter, so clearing and refilling it, then
	 * calling notifyDataSetChanged, updates the rows. It stays empty until a successful response
	 * arrives.
	 */
	private List<XimaCategoriesResult.Category> mCategoryList=new ArrayList<XimaCategoriesResult.Category>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ximalaya_radio_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();

		// The adapter is attached before the task starts, so the list shows empty while the
		// progress dialog is up.
		mCategoryAdapter = new CategoryAdapter(this, mCategoryList);
		mRadiolistView.setAdapter(mCategoryAdapter);

		new GetRadioTask().execute();
	}

	private void findView() {
		mSearchView = findViewById(R.id.search_view);
		mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
		mRadiolistView = (ListView) findViewById(R.id.radio_listview);
	}

	private void initView() {
		setTitle(R.string.ximalaya);
		mSelectBoundView.setText(getString(R.string.format_m1_bound_source,
				getString(R.string.music), getSoureName(mBindSourceName)));
	}

	private void setListener() {
		mSearchView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View view) {
				Intent mIntent=new Intent();
				mIntent.setClass(XiMaLaYaRadioListActivity.this, XimaSearchActivity.class);
				mIntent.putExtra("INTENT_ACTION", mBindSourceName);
				startActivity(mIntent);

			}
		});

		mRadiolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent teltalkIntent = new Intent();
				teltalkIntent.setClass(XiMaLaYaRadioListActivity.this,
						XimaCategoryTagActivity.class);
				// The cast requires Category to implement Serializable. The position indexes
				// mCategoryList directly, which matches the adapter's rows because both share one
				// list.
				teltalkIntent.putExtra("INTENT_CONFIG",
						(Serializable) mCategoryList.get(position));
				teltalkIntent.putExtra("INTENT_ACTION", mBindSourceName);
				startActivity(teltalkIntent);
			}
		});
	}

	/**
	 * Finds the index of soucre in M1Constat.SOURCE_ARRAY and returns the entry at that index in
	 * the m1_source_array resource. For example, a match at index 2 returns the third label. With
	 * no match, postion stays 0 and the first label is returned. The two arrays must be kept in
	 * the same order.
	 */
	private String getSoureName(String soucre) {
		String[] soureNameArray = getResources().getStringArray(
				R.array.m1_source_array);
		int postion = 0;
		for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	private String getIMEI() {
		// 获取设备名称imei号
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId returns the device identifier. XimaBaseParam sends it as a
		// request parameter.
		String IMEI = tm.getDeviceId();
		return IMEI;
	}
	
	class GetRadioTask extends AsyncTask<Void, Void, XimaCategoriesResult> {
		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(XiMaLaYaRadioListActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected XimaCategoriesResult doInBackground(Void... arg0) {
			JSONAccessor jsonAccessor = new JSONAccessor(XiMaLaYaRadioListActivity.this, 2);
			// The result is cast to XimaCategoriesResult and may be null; onPostExecute checks for
			// that.
			XimaCategoriesResult getResponse = (XimaCategoriesResult) jsonAccessor.execute("https://3rd.ximalaya.com/categories",new XimaBaseParam(getIMEI()), XimaCategoriesResult.class);
			return getResponse;
		}
		
		@Override
		protected void onPostExecute(XimaCategoriesResult result) {
			super.onPostExecute(result);
			// Dismissed before any check, so the dialog closes on a null or failed response as
			// well. In those cases the list is left unchanged and no message is shown.
			myProgressDialog.dismiss();
			if(null != result) {
				// Only a ret of 0 replaces the categories; any other value leaves the current list
				// as it is.
				if(0 == result.getRet()) {
					mCategoryList.clear();
					mCategoryList.addAll(result.getCategories());
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private class CategoryAdapter extends ArrayAdapter<XimaCategoriesResult.Category> {

		public CategoryAdapter(Context context,
				List<XimaCategoriesResult.Category> objects) {
			// Passes 0 for the resource and text-view ids because getView below inflates its own
			// row layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses a recycled row and its cached ViewHolder when one is given, and inflates a
			// new row only when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xima_category_list_item_layout, null);
				viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
				viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.categoryName.setText(getItem(position).getTitle());
			// Picks the icon by category id. For example, id 5 shows xima_english. Ids 0 to 18
			// each have a case, with 11 using xima_other, and any other id falls to the default,
			// which also uses xima_other.
			switch (getItem(position).getId()) {
			case 0:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_hot);
				break;
			case 1:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_news);
				break;
			case 2:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_music);
				break;
			case 3:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_novel);
				break;
			case 4:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_variety);
				break;
			case 5:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_english);
				break;
			case 6:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_child);
				break;
			case 7:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_health);
				break;
			case 8:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_economy);
				break;
			case 9:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_history);
				break;
			case 10:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_love);
				break;
			case 11:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
				break;
			case 12:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_crosstalk);
				break;
			case 13:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_student);
				break;
			case 14:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_teacher);
				break;
			case 15:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_broadcast);
				break;
			case 16:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_opera);
				break;
			case 17:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_radio);
				break;
			case 18:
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
