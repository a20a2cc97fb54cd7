/*
 * Lets the user pick which water purifier filter elements to reset, then sends one reset command
 * for them to the device held in GreeApplaction.mControlDevice. Tapping a row toggles its check
 * image and copies the result into a 0/1 flag. The confirm button requires at least one flag and
 * asks for confirmation, and ResetControl then turns the flags into a control packet. findView
 * must run before setListener, since every listener uses the views it looks up.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;

public class GreeWaterPurifierSrstSelectActivity extends TitleActivity{	
	
	private GreeElectricalLifeDoAcInfoEntity mGreeWaterPurifierInfo;
	private GreeNewProtocolPackControlUtil mGreeAcControlUnit;
	/**
	 * Target of ResetControl, taken in onCreate from the application-wide control device; the cast
	 * fails if that field holds anything other than a ManageDeviceEntity.
	 */
	private ManageDeviceEntity mSubDevice;
		
    private ImageView img_pp;    
    private ImageView img_pf;    
    private ImageView img_cf;   
    private ImageView img_rf;   
    private ImageView img_af;     
    private TextView confirm_Button; 
    
    private RelativeLayout pp_layout;
    private RelativeLayout pf_layout;
    private RelativeLayout cf_layout;
    private RelativeLayout rf_layout;
    private RelativeLayout af_layout;  
    
    /**
     * Selection flags: 1 when the matching check image is visible after a tap, 0 otherwise. They
     * start at 0 and change only on taps, whatever the layout first shows.
     */
    private int id_pp = 0;
    private int id_pf = 0;
    private int id_cf = 0;
    private int id_rf = 0;
    private int id_af = 0;
 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.gree_waterpurifier_srst_layout);
		mSubDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;  
		mGreeWaterPurifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo(); 
		   
		mGreeAcControlUnit = new GreeNewProtocolPackControlUtil(this);
		setTitle(R.string.srst_title);		
		setBackVisible();	
		findView();	
		initView();	
		setListener();
	}	
	
	private void initView(){
	
	}
	
	private void findView(){
		pp_layout = (RelativeLayout)findViewById(R.id.pp_layout);
		img_pp = (ImageView)findViewById(R.id.img_pp);
		
		pf_layout = (RelativeLayout)findViewById(R.id.pf_layout);
		img_pf = (ImageView)findViewById(R.id.img_pf);

		cf_layout = (RelativeLayout)findViewById(R.id.cf_layout);
		img_cf = (ImageView)findViewById(R.id.img_cf);
		
		rf_layout = (RelativeLayout)findViewById(R.id.rf_layout);
		img_rf = (ImageView)findViewById(R.id.img_rf);

		af_layout = (RelativeLayout)findViewById(R.id.af_layout);
		img_af = (ImageView)findViewById(R.id.img_af);
		
		confirm_Button = (TextView)findViewById(R.id.tv_confirm);
	}
	
	private void setListener(){
		pp_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The image is flipped first and the flag is read from its new visibility, so both
				// agree after every tap: VISIBLE becomes GONE with flag 0, and GONE becomes
				// VISIBLE with flag 1.
				img_pp.setVisibility((img_pp.getVisibility()==View.VISIBLE)?View.GONE:View.VISIBLE);
				id_pp = img_pp.getVisibility()==View.VISIBLE ?1:0;
			}
		});	
		// The PF, CF, RF and AF rows repeat the PP toggle, each with its own image and flag.
		pf_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img_pf.setVisibility((img_pf.getVisibility()==View.VISIBLE)?View.GONE:View.VISIBLE);
				id_pf = img_pf.getVisibility()==View.VISIBLE ?1:0;
			}
		});	
		cf_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img_cf.setVisibility((img_cf.getVisibility()==View.VISIBLE)?View.GONE:View.VISIBLE);
				id_cf = img_cf.getVisibility()==View.VISIBLE ?1:0;
			}
		});	
		
		rf_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img_rf.setVisibility((img_rf.getVisibility()==View.VISIBLE)?View.GONE:View.VISIBLE);
				id_rf = img_rf.getVisibility()==View.VISIBLE ?1:0;
			}
		});	
		
		
		af_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				img_af.setVisibility((img_af.getVisibility()==View.VISIBLE)?View.GONE:View.VISIBLE);
				id_af = img_af.getVisibility()==View.VISIBLE ?1:0;
			}
		});	
		

		confirm_Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no element selected nothing is sent and only a hint toast appears.
				if(id_pp == 0 && id_pf == 0 && id_cf == 0 && id_rf == 0 && id_af == 0){
				    CommonUtil.toastShow(GreeWaterPurifierSrstSelectActivity.this, 
					getApplicationContext().getString(R.string.select_filter_ele));
				}else{
	        	    BLAlert.showAlert(GreeWaterPurifierSrstSelectActivity.this,
			        	getApplicationContext().getString(R.string.confirm),
			        	new BLAlert.OnAlertSelectId() {				
			            @Override
			            public void onClick(int whichButton) {
				        // Only button index 0 sends the reset; any other index does nothing.
				        switch (whichButton) {
		    		    case 0:
	    				     ResetControl();
						     break;					
				        default:
					    break;
				        }					
			            }
		            }).setCancelable(false);
				}
			}
		});
	}	
	
	private void ResetControl(){	
		// getOpt and getP stay the same length because a value of 1 is added beside each field
		// code.
		final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		// The general Srst field always comes first and each selected element follows in PP, PF,
		// CF, RF, AF order. For example, with PP and CF selected, opt is [Srst, SrstPP, SrstCF]
		// and p is [1, 1, 1].
		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Srst);
		param.getP().add(1);
		
		if(id_pp == 1){
		    param.getOpt().add(GreeElectricalLifeFieldInfoEntity.SrstPP);
		    param.getP().add(1);
		}
		
		if(id_pf == 1){
		    param.getOpt().add(GreeElectricalLifeFieldInfoEntity.SrstPF);
		    param.getP().add(1);
		}
		
		if(id_cf == 1){
		    param.getOpt().add(GreeElectricalLifeFieldInfoEntity.SrstCF);
		    param.getP().add(1);
		}
		
		if(id_rf == 1){
		    param.getOpt().add(GreeElectricalLifeFieldInfoEntity.SrstRF);
		    param.getP().add(1);
		}
		
		if(id_af == 1){
		    param.getOpt().add(GreeElectricalLifeFieldInfoEntity.SrstAF);
		    param.getP().add(1);
		}		
		// On success back() closes the screen. The fail callback is empty, so the selection stays
		// and the user can confirm again.
		mGreeAcControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
			@Override
			public <T> void success(T tag) {
				back();
			}
			
			@Override
			public void fail() {
			}
		});		
	}
	
	/*跳转到所选定的页面*/
	private <T> void toActivity(Class<T> activity) {
		Intent i = new Intent();
		i.setClass(this, activity);
		startActivity(i);
	}
}
