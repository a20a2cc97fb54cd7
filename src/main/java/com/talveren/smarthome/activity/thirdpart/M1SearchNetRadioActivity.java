/*
 * Searches the stored network radio list as the user types and lets the user bind a chosen station
 * to a play source. onCreate reads the source key from the intent, wires the views and listeners,
 * opens the DAO, and attaches an adapter that displays mRadioList. Each edit to a non-empty search
 * box restarts a 500 ms delay, after which mCheckOutRunnable refills mRadioList from the DAO and
 * redraws the list. Tapping a row builds a BindSoureInfoEntity from that station and hands it to
 * M1BoundUtil's bind alert for the current control device.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.entity.M1NetRadioInfoEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.util.M1BoundUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索网络电台
 *
 */
public class M1SearchNetRadioActivity extends BaseIntentFrameActivity {

	private EditText mKeyView;
	private Button mCancelButton;
	private ListView mSearchListView;
	private M1NetRadioInfoDao mNetRadioInfoDao;
	/**
	 * Shared with the adapter, which holds this same list, so results are swapped in place with
	 * clear and addAll rather than by assigning a new list.
	 */
	private List<M1NetRadioInfoEntity> mRadioList = new ArrayList<M1NetRadioInfoEntity>();
	private M1NetSourceAdapter mM1NetSourceAdapter;
	private M1BoundUtil mM1BoundUnit;
	/**
	 * Source key received under INTENT_ACTION; it is copied into every binding built when a row is
	 * tapped.
	 */
	private String mBindSourceName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_search_net_radio_layout);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mM1BoundUnit = new M1BoundUtil(this, M1HomeActivity.class);
		findView();
		setListener();
		initDao();
		// The adapter wraps mRadioList itself, which stays empty until the first search runs.
		mM1NetSourceAdapter = new M1NetSourceAdapter(this, mRadioList);
		mSearchListView.setAdapter(mM1NetSourceAdapter);
	}

	private void findView() {
		mKeyView = (EditText)findViewById(R.id.search_view);
		mCancelButton = (Button)findViewById(R.id.btn_cancel);
		mSearchListView = (ListView)findViewById(R.id.temp_list);
	}
	
	private void setListener() {
		mCancelButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		
		
		mKeyView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Removing the pending runnable before posting debounces typing: typing "a", "b",
				// "c" within 500 ms runs one query, 500 ms after "c". Clearing the box posts
				// nothing, so the last results stay on screen.
				if (mKeyView.getText().toString().length() > 0) {
					mCheckOutHandler.removeCallbacks(mCheckOutRunnable);
					mCheckOutHandler.postDelayed(mCheckOutRunnable, 500);
				}	
			}
		});
		
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BindSoureInfoEntity bindSoureInfo = new BindSoureInfoEntity();
				// position indexes mRadioList directly, and it matches the displayed rows because
				// the adapter shows the same list.
				bindSoureInfo.setName(mRadioList.get(position).getChannelName());
				bindSoureInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// Wraps the channel address in a fixed pattern, so an address "abc" becomes
				// "IR:abc:-:-".
				bindSoureInfo.setUrl(String.format("IR:%1$s:-:-", mRadioList.get(position).getChannelAddress()));
				mM1BoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}
	
	/**
	 * Created during activity construction on the main thread, so the search runnable also runs on
	 * the main thread.
	 */
	Handler mCheckOutHandler = new Handler();
	Runnable mCheckOutRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				mRadioList.clear();
				// The box is read when the runnable runs, not at the keystroke, so a query posted
				// just before the box was emptied searches with the empty text.
				mRadioList.addAll(mNetRadioInfoDao.queryRadioLike(mKeyView.getText().toString()));
				mM1NetSourceAdapter.notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	private void initDao() {
		try {
			mNetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private class M1NetSourceAdapter extends ArrayAdapter<M1NetRadioInfoEntity> {
	
		public M1NetSourceAdapter(Context context,
				List<M1NetRadioInfoEntity> objects) {
			// The resource ids given here are not used by getView, which inflates its own row
			// layout.
			super(context, 1, 0, objects);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_search_radio_item_layout, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.source_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.name.setText(getItem(position).getChannelName());
			
			return convertView;
			
		}
		
		class ViewHolder {
			TextView name;
		}
		
	}
	
	
	
	
	
}
