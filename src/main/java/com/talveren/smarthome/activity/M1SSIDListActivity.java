/*
 * Shows the Wi-Fi networks stored on the controlled M1 device and lets the user add, edit or
 * delete them. The list comes from the INTENT_ACTION extra or, when that is absent, from a
 * get-networkinfo request; in both cases initView copies it into mApList, which backs the adapter.
 * Adding and editing open M1SSIDEditActivity with request code 1 and take the updated list back in
 * onActivityResult, while deleting sends the reduced list itself in a set-networkinfo request.
 * After each successful change mM1GetAPInfoReslut and mApList hold the same entries, so a row
 * position indexes both.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1APInfo;
import com.talveren.smarthome.net.data.M1BaseCommandParam;
import com.talveren.smarthome.net.data.M1GetAPInfoReslut;
import com.talveren.smarthome.net.data.M1SaveSSOIDParam;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * M1 SSID 列表界面
 */
public class M1SSIDListActivity extends TitleActivity {

	private TextView mCurrentInfoView;
	private ListView mWifiListView;
	private WifiAdapter mWifiAdapter;
	
	/**
	 * The device's last known network list; it is passed to the edit screen and replaced by the
	 * list that screen returns.
	 */
	private M1GetAPInfoReslut mM1GetAPInfoReslut;
	
	/**
	 * Refilled in place with clear and addAll rather than replaced, because WifiAdapter holds this
	 * same list object.
	 */
	private List<M1APInfo> mApList = new ArrayList<>();
	
	private JSONScoketAccessor mJsonScoketAccessor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_ssid_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.wifi_link);
		titleSytleWhite();
		
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		mM1GetAPInfoReslut = (M1GetAPInfoReslut) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		
		// The adapter is set before any list is loaded because initView and deleteSSID call
		// notifyDataSetChanged on it.
		mWifiAdapter = new WifiAdapter(this, mApList);
		mWifiListView.setAdapter(mWifiAdapter);
		
		if(mM1GetAPInfoReslut == null ) {
			queryLinkSSID();
		} else {
			initView();
		}
		
	}
	
	private void findView () {
		mCurrentInfoView = (TextView) findViewById(R.id.current_ssid_view);
		mWifiListView = (ListView) findViewById(R.id.wifi_listview);
	}
	
	private void setListener() {
		setRightImageButtonOnClick(R.drawable.m1_add, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// At most three networks are allowed: with two stored the add screen opens, with
				// three a toast is shown instead.
				if (mApList.size() < 3) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_LIST", mM1GetAPInfoReslut);
					intent.setClass(M1SSIDListActivity.this, M1SSIDEditActivity.class);
					startActivityForResult(intent, 1);
				} else {
					CommonUnit.toastShow(M1SSIDListActivity.this, R.string.max_three_ssid);
				}
			}
		});
		
		mWifiListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Only entries with constatus 0 can be deleted; a long press on any other entry
				// shows nothing, but true is still returned so the press is consumed.
				if (mApList.get(position).getConstatus() == 0) {
					BLAlert.showAlert(M1SSIDListActivity.this,
							R.string.delete_hint, new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// Only button 0 runs the delete; any other choice leaves the
									// list as it is.
									if (whichButton == 0) {
										deleteSSID(position);
									}
								}
							});
				}
				return true;
			}
		});
		
	}
	
	private void deleteSSID(int position) {
		final List<M1APInfo> networkinfo = new ArrayList<>();
		// Works on a copy so the shown list and the held result stay unchanged if the request
		// fails.
		networkinfo.addAll(mM1GetAPInfoReslut.getNetworkinfo());
		// Removes by index, which matches the tapped row because mApList mirrors the held list.
		networkinfo.remove(position);
		
		
		M1SaveSSOIDParam m1SaveSSOIDParam = new M1SaveSSOIDParam();
		m1SaveSSOIDParam.setCommand("set-networkinfo");
		m1SaveSSOIDParam.setNetworkinfo(networkinfo);
		
		mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
		mJsonScoketAccessor.execute((ManageDevice) GreeApplaction.mControlDevice, m1SaveSSOIDParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult baseResult = (HttpBaseResult) resultObject;
				if(baseResult != null && baseResult.getCode() == 200) {
					// On a 200 reply the shown list and the held result both take the reduced
					// list.
					mApList.clear();
					mApList.addAll(networkinfo);
					mM1GetAPInfoReslut.setNetworkinfo(networkinfo);
					mWifiAdapter.notifyDataSetChanged();
				} else {
					CommonUnit.toastShow(M1SSIDListActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	
	/**
	 * Runs only when no list came with the intent; a null reply leaves the list empty and the
	 * current SSID unset.
	 */
	private void queryLinkSSID() {
		M1BaseCommandParam m1BaseCommandParam = new M1BaseCommandParam();
		m1BaseCommandParam.setCommand("get-networkinfo");
		mJsonScoketAccessor.execute((ManageDevice) GreeApplaction.mControlDevice, m1BaseCommandParam, M1GetAPInfoReslut.class, new JSONScoketAccessor.AccessListener() {
			@Override
			public <T> void complete(T resultObject) {
				mM1GetAPInfoReslut = (M1GetAPInfoReslut) resultObject;
				if(mM1GetAPInfoReslut != null) {
					initView();
				}
			}
		});
	}
	
	private void initView() {
		mApList.clear();
		mApList.addAll(mM1GetAPInfoReslut.getNetworkinfo());
		mWifiAdapter.notifyDataSetChanged();
		
		// The first entry with constatus 1 is shown as the current network; if none has it, the
		// label keeps its previous text.
		for(M1APInfo m1apInfo : mApList) {
			if(m1apInfo.getConstatus() == 1) {
				mCurrentInfoView.setText(m1apInfo.getSsid());
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a save from the edit screen (request 1 with RESULT_OK) carries a new list; backing
		// out of that screen leaves this one unchanged.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			mM1GetAPInfoReslut = (M1GetAPInfoReslut) data.getSerializableExtra("INTENT_LIST");
			initView();
		}
	}


	class WifiAdapter extends ArrayAdapter<M1APInfo> {

		public WifiAdapter(Context context, List<M1APInfo> objects) {
			// getView inflates its own row layout, so the resource ids passed to the base class
			// are not used for rows.
			super(context, 0,0, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.m1_wifi_ssid_layout, null);
				viewHolder.ssidView = (TextView) convertView
						.findViewById(R.id.ssid_view);
				viewHolder.ssidDetailsView = (ImageView) convertView
						.findViewById(R.id.wifi_details);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.ssidView.setText(getItem(position).getSsid());
			
			// The details icon, which opens the edit screen, is shown only for constatus 0
			// entries, so the current network cannot be edited here.
			if(getItem(position).getConstatus() == 0) {
				viewHolder.ssidDetailsView.setVisibility(View.VISIBLE);
				// A new listener is set on every bind, so a recycled row opens the entry it now
				// shows, not the one it showed before.
				viewHolder.ssidDetailsView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("INTENT_LIST", mM1GetAPInfoReslut);
						intent.putExtra("INTENT_ACTION", (Serializable) getItem(position));
						// The index tells the edit screen which entry of the passed list to
						// replace.
						intent.putExtra("INTENT_INDEX", position);
						intent.setClass(M1SSIDListActivity.this, M1SSIDEditActivity.class);
						startActivityForResult(intent, 1);
					}
				});
			} else {
				viewHolder.ssidDetailsView.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView ssidView;
			ImageView ssidDetailsView;
		}
	}
}
