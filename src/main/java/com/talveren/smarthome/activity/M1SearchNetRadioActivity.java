/*
 * Searches stored net radio stations by keyword and offers to bind a chosen one as a source on the
 * controlled M1 device. Each text change schedules a database query through a Handler and
 * Runnable, which refill mRadioList and refresh the adapter. A click on a result builds a
 * BindSoureInfo from that station and the source name passed in INTENT_ACTION, then hands it to
 * M1BoundUnit to show the bind dialog.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.dao.M1NetRadioInfoDao;
import com.talveren.smarthome.db.data.M1NetRadioInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * M1 网络电台搜索界面
 */
public class M1SearchNetRadioActivity extends BaseActivity {

	private EditText mKeyView;
	private Button mCancelButton;
	private ListView mSearchListView;

	private List<M1NetRadioInfo> mRadioList = new ArrayList<>();

	private M1NetSourceAdapter mM1NetSourceAdapter;

	private M1NetRadioInfoDao mNetRadioInfoDao;
	
	/**
	 * The source name from INTENT_ACTION, copied into every BindSoureInfo built here.
	 */
	private String mBindSourceName;
	
	private M1BoundUnit mM1BoundUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_search_net_radio_layout);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mM1BoundUnit = new M1BoundUnit(this);
		
		findView();
		setListener();
		// The DAO is used only by the delayed query, which is posted to the main thread and so
		// cannot run before onCreate returns.
		initDao();

		mM1NetSourceAdapter = new M1NetSourceAdapter(this, mRadioList);
		mSearchListView.setAdapter(mM1NetSourceAdapter);
	}

	private void findView() {

		mKeyView = (EditText) findViewById(R.id.search_view);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mSearchListView = (ListView) findViewById(R.id.temp_list);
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
				// 输入停止 500ms 后再查询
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
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				bindSoureInfo.setName(mRadioList.get(position).getChannelName());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// The channel address fills %1$s, so an address x is sent as IR:x:-:-.
				bindSoureInfo.setUrl(String.format("IR:%1$s:-:-", mRadioList.get(position).getChannelAddress()));
				
				
				mM1BoundUnit.showBoundSourceAlert((ManageDevice) GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
		
	}

	private void initDao() {
		try {
			mNetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during construction on the main thread, so the query Runnable and its list updates
	 * run there too.
	 */
	Handler mCheckOutHandler = new Handler();
	Runnable mCheckOutRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				mRadioList.clear();
				// The field is read when the wait ends, so the query uses the latest text. The
				// list is cleared first so results from earlier searches do not pile up.
				mRadioList.addAll(mNetRadioInfoDao.queryRadioLike(mKeyView.getText().toString()));
				mM1NetSourceAdapter.notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	};

	private class M1NetSourceAdapter extends ArrayAdapter<M1NetRadioInfo> {

		public M1NetSourceAdapter(Context context, List<M1NetRadioInfo> objects) {
			// getView builds every row itself, so the layout id passed here is not used for rows.
			super(context, 1, 0, objects);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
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
