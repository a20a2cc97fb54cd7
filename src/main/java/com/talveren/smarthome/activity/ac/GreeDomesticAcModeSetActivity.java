/*
 * Shows a list of air-conditioner modes and passes each tap to a GreeDomesticAcPresenter, which
 * prepares the mode data and owns the list adapter. onCreate builds the presenter, has it set up
 * the modes, then wires the list and attaches the presenter's adapter. Most IDomesticAcView
 * callbacks do nothing on this screen, and backActivity closes it.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcPresenter;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

public class GreeDomesticAcModeSetActivity extends GreeAcBottomActivity implements IDomesticAcView {
	
	private GreeDomesticAcPresenter mGreeDomesticAcPresenter;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private GreeNewProtocolPackControlUtil mControlUnit;	
	
	private ListView mModeListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);
		// The activity is passed as both the context and the view the presenter calls back into.
		mGreeDomesticAcPresenter = new GreeDomesticAcPresenter(this,this);
		initMode();
		findView();
		setListener();
		
		// The adapter is fetched only after initMode, so the presenter's mode setup has already
		// run when the list receives it.
		mModeListView.setAdapter(mGreeDomesticAcPresenter.getmAdapter());
	}
	
	private void initMode(){
		mGreeDomesticAcPresenter.setAcMode();
	}

	private void findView(){		
		mModeListView = (ListView)findViewById(R.id.mode_listview);
	}
	private void setListener(){
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the row index is passed on; what each row means is decided in the
				// presenter.
				mGreeDomesticAcPresenter.mModeListViewClick(position);
			}});	
	}
	@Override
	public void setViewVisibility(int id, int visiblity) {
	}

	@Override
	public void setViewText(int id, int strID) {
	}

	@Override
	public void setCompoundDrawablesWith(int id, int left, int top, int right) {
		
	}
	
	@Override
	public void backActivity() {
		back();
	}

	@Override
	public void startAnimation(Animation aim, int id) {
		
		
	}

	@Override
	public void setAddView(View view) {
		
	}

	@Override
	public int getWheelValue(int futureid) {
		return 0;
		
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initTempUnitView() {
		
	}

	@Override
	public Boolean setViewCheck() {
		
		return null;
	}

	@Override
	public void upateCheck(String check) {
		
	}

	@Override
	public void toActivity() {
		
	}
	
}
