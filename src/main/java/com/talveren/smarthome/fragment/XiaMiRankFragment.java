/*
 * Shows rank lists as a grid of logos and titles and binds a tapped list to the controlled device.
 * newInstance stores the entries in the arguments bundle, and onCreate copies them into
 * mRadioList. The view setup attaches RadioAdapter, which reads that list directly and loads logos
 * through FinalBitmap. A tap builds a BindSoureInfoEntity whose URL carries the entry's type
 * string and hands it to XiaMiRankActivity's bound unit, so that activity must host the fragment.
 */
package com.talveren.smarthome.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.XiaMiRankActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiaMiRankInfoEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XiaMiRankFragment extends BaseFragment {

	private static final String ARG_POSITION = "rank_list";
	private GridView mGridView;
	private RadioAdapter mRadioAdapter;
	private List<XiaMiRankInfoEntity> mRadioList = new ArrayList<XiaMiRankInfoEntity>();
	private XiaMiRankActivity mActivity;
	private FinalBitmap mBitmapUtils;

	public static XiaMiRankFragment newInstance(List<XiaMiRankInfoEntity> radio) {
		XiaMiRankFragment xiaRadioFragment = new XiaMiRankFragment();
		Bundle bundle = new Bundle();
		// The list is cast to ArrayList for the parcelable bundle, so callers must pass an
		// ArrayList or the cast throws ClassCastException.
		bundle.putParcelableArrayList(ARG_POSITION, (ArrayList<? extends Parcelable>) radio);
		xiaRadioFragment.setArguments(bundle);
		return xiaRadioFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing first keeps the list equal to the arguments; getArguments() is not
		// null-checked, so the fragment must come from newInstance.
		mRadioList.clear();
		List<XiaMiRankInfoEntity> list = getArguments().getParcelableArrayList(ARG_POSITION);
		mRadioList.addAll(list);
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xiami_collect_layout, container,false);
		mActivity = (XiaMiRankActivity) getActivity();
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(getActivity());
		findView(view);
		setListener();
		mRadioAdapter = new RadioAdapter();
		// No column count is set here, unlike the radio grid, so the grid keeps whatever its
		// layout declares, while RadioAdapter sizes icons to half the screen width.
		mGridView.setAdapter(mRadioAdapter);

		return view;
	}

	private void findView(View view) {
		mGridView = (GridView) view.findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfoEntity bindSoureInfo = new BindSoureInfoEntity();
				// The display name is the source label, a hyphen and the rank list's title.
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-" + mRadioList.get(position).getTitle());
				bindSoureInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mActivity.mBindSourceName);
				// Unlike the numeric ids used elsewhere, the type goes in as a quoted string: a
				// type of abc gives XIAMI:{"feature":4,"str":"abc"}.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":4,\"str\":\"%1$s\"}",mRadioList.get(position).getType()));
				mActivity.mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}

	class RadioAdapter extends BaseAdapter {
		/**
		 * Square icon side is half of SettingsEntity.P_WIDTH minus 15; a width of 1080 gives 540 -
		 * 15 = 525.
		 */
		int mWitd = SettingsEntity.P_WIDTH / 2 - 15;
		@Override
		public int getCount() {
			return mRadioList.size();
		}
		@Override
		public XiaMiRankInfoEntity getItem(int position) {
			return mRadioList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Item ids come from getObject_id, not from the position.
			return getItem(position).getObject_id();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vieHolder;
			// A cell is inflated only when no recycled view is offered, and its icon and title
			// views are cached in a ViewHolder tag for reuse.
			if (convertView == null) {
				vieHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.xiami_collect_item_layout, null);
				vieHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				vieHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(vieHolder);
			} else {
				vieHolder = (ViewHolder) convertView.getTag();
			}
			// FinalBitmap loads the entry's logo into the icon.
			mBitmapUtils.display(vieHolder.icon, getItem(position).getLogo());
			vieHolder.name.setText(getItem(position).getTitle());
			vieHolder.name.setGravity(Gravity.CENTER);
			// Set on every bind so recycled cells keep the fixed square size.
			vieHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(mWitd, mWitd));
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

}
