/*
 * Shows and controls a refrigerator with three compartments: a cold-storage room, a freezer room
 * and a variable-temperature room, each with a temperature index, plus toggles for holiday, fast
 * freeze, deodorize, intelligent mode and switching rooms off. The live state sits in
 * mGreeElecTriInfo, taken from the globally selected device in onCreate. Views are bound once,
 * then initView paints the summary page and wires every control. Each control click changes the
 * screen and mGreeElecTriInfo at once and sends just that field through mGreeControlUnit.accesser;
 * on failure it restores the old value and repaints with initView. While the activity is resumed,
 * a background thread polls the device every five seconds and repaints on the UI thread. Tapping a
 * compartment panel animates it open and the other two closed.
 */
package com.talveren.smarthome.activity.appliance;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.BinaryResultEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.entity.RefConditionerEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil.ControlLister;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Must only be started after GreeApplaction.mControlDevice holds a ManageDeviceEntity, because
 * onCreate casts and dereferences it before any view is bound.
 */
public class RefCommonMainActivity extends Activity{
 
	/**
	 * Sends single-field control commands for mSubDevice; the polling thread also reads its
	 * mInControl flag to decide whether a poll reply may overwrite the state.
	 */
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	
    private ImageView leftBack;
    /**
     * Loop condition for the polling thread. It is volatile so that a clear made by onPause on the
     * UI thread is seen by the running thread.
     */
    private volatile boolean mShouldRefresh;
	/**
	 * The current polling thread, or null when stopped. A thread keeps looping only while this
	 * still refers to it, so a stopped thread exits even if a new one is started straight away.
	 */
	private volatile RefreshGreeFridgeInfoThread mRefreshGreeFridgeInfoThread;
	
    //数据对象设置
    private RefConditionerEntity ref = null;
    private RefConditionerEntity sendRef = null;
    
    private int myPX;
    private int screenDpi;
    
    /**
     * 
     * 第一页的控件
     */
    private TextView first_page_holiday;
    private TextView first_page_fast_frz;
    private TextView first_page_mode;
    
    private Button temp_change_fruit;
    private Button temp_change_soft_ice;
    private Button temp_change_ice;
    private Button temp_change_zero;
    private Typeface customFont;
    private ImageView degerming_img;
    private ImageView holiday_img;
    private TextView holiday_text;
    private ImageView fast_freeze_img;
    private TextView freeze_show;

    private TextView cold_storage_temp;
    private ImageView cold_storage_temp_add;
    private ImageView cold_storage_temp_reduce;

    private TextView freez_temp;
    private ImageView freeze_temp_add;
    private ImageView freeze_temp_reduce;
    private ImageView pean_switch;
    private ImageView intelligent_switch;
   
    private RelativeLayout electrical_manager_rl;
    private RelativeLayout menu_rl;
    private RelativeLayout independent_rl;
    private RelativeLayout handle_rl;

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;

    private FrameLayout code_storage_fl;
    private FrameLayout freeze_fl;
    private FrameLayout temp_change_fl;
    private TextView code_storage_temp_num;
    private TextView ice_room_temp;
    private TextView temp_change_temp;
    private ViewHapper wrapper1;
    private ViewHapper wrapper2;
    private ViewHapper wrapper3;
    private ViewHapper wrapper4;
    private ViewHapper wrapper5;
    private RelativeLayout code_storage_rl;
    private RelativeLayout freeze_rl;
    private RelativeLayout temp_change_room;
    private LinearLayout cold_storage_in;
    private LinearLayout freeze_in;
    private LinearLayout temp_change_in;
    private TextView cold_storage_gray;
    private TextView ice_show_gray;
    private TextView temp_change_gray;


    private ImageView temp_change_add;
    private ImageView temp_change_reduce;
    private TextView temp_change_in_temp;
    private SlidingDrawer myDrawer;
    private RelativeLayout slidingUp;
    /**
     * True after the drawer opens and false after it closes; only the drawer listeners write it.
     */
    private boolean flag=true;
    private ImageView handle_img;


    /**
     * Selects the cold-storage panel layout in the setAnim switches: -1 the gray label (setCSRV3),
     * 0 the summary (setCSRV1), 1 the expanded detail (setCSRV2), 2 the closed layout (setCSRV4).
     */
    private int flagColdStorageRoom=0;
    /**
     * Same selector for the freezer panel, which has only -1, 0 and 1 because it has no closed
     * layout.
     */
    private int flagFrzRoom=0;
    /**
     * Same selector for the variable-temperature panel, with 2 choosing its closed layout through
     * setChgTempV4.
     */
    private int flagChgTempRoom=0;
    
    private ImageView cold_storage_close_switch;
    private ImageView change_room_switch;
    private RelativeLayout cold_storage_close;
    private RelativeLayout chg_temp_close; 
    private RelativeLayout ref_error_layout;
    private Button error_config_btn;

    /**
     * Each map turns the index the device reports for a room into the text shown. Keys run in
     * order from 0, and plus and minus step that index by one, so the array order in setTempMap is
     * also the order of the temperatures.
     */
    private Map<Integer, String> CldRmSGMap;
    private Map<Integer, String> FrzRmSGMap;
    private Map<Integer, String> ChgRmSGMap;


    private ImageView ref_popup;


    private View popupView;
    private PopupWindow popup;
    private TextView shopping_food;
    private TextView add_food;
    private TextView food_history;

    private Intent shopping_intent;
    private String shopping_url="http://sale.jd.com/m/act/ysrEnGBzJC7.html";
    private Intent add_food_intent;
    private Intent food_history_intent;
    private String currentUuid;
    private Intent menu_intent;
    private String  menuUrl="http://m.xiachufang.com/category";
    private TextView code_storage_txt;
    private Uri uri;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Shared state of the fridge. Click handlers, control failure callbacks and the polling thread
     * write it, and every painting method reads it.
     */
    private GreeElectricalLifeDoAcInfoEntity mGreeElecTriInfo;
    /**
     * The device being controlled. It supplies the MAC, server, public key and cid for every
     * request in this class.
     */
    private ManageDeviceEntity mSubDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_common_main);
		// Created before any listener can fire, because every click handler sends through it.
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		// The global must already hold a ManageDeviceEntity: another type throws
		// ClassCastException here, and null fails on the next line.
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		// If this is null, initView only shows a toast and leaves every control without a
		// listener.
		mGreeElecTriInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();

		// The order matters: findView binds the views and setTempMap fills the maps, and initView
		// reads both.
		findView();
		setTempMap();
        initView();

	}
	
	/**
	 * Builds the three index-to-text tables. The key is the array position, so for the freezer,
	 * index 0 shows "-26" and index 9 shows "-16". Within each table the texts must stay unique,
	 * because getKeyFromValue finds a key by its text.
	 */
	public void setTempMap() {
		CldRmSGMap = new HashMap<Integer, String>();
		// Eight entries, keys 0–7. Example: a reported index of 3 shows "5".
		String[] coldStr = new String[] { "2", "3", "4", "5", "6", "7", "8", "14" };
		for (int i = 0; i < coldStr.length; i++) {
			CldRmSGMap.put(i, coldStr[i]);
		}
		FrzRmSGMap = new HashMap<Integer, String>();
		String[] frzStr = new String[] { "-26", "-24", "-23", "-22", "-21", "-20", "-19", "-18", "-17", "-16" };
		for (int i = 0; i < frzStr.length; i++) {
			FrzRmSGMap.put(i, frzStr[i]);
		}
		ChgRmSGMap = new HashMap<Integer, String>();
		// The index groups drive the mode buttons: 0–2 hold the freeze group (-18 to -12), 3–6
		// soft freeze (-9 to -3), 7 the single "0", and 8–12 the fruit group (2 to 8).
		String[] chgStr = new String[] { "-18", "-16", "-12", "-9", "-7", "-5", "-3", "0", "2", "4", "5", "6", "8" };
		for (int i = 0; i < chgStr.length; i++) {
			ChgRmSGMap.put(i, chgStr[i]);
		}
	}
	
	private void findView() {
        this.ref_error_layout=(RelativeLayout)findViewById(R.id.ref_error_layout);
        this.error_config_btn=(Button)findViewById(R.id.error_ensure);
        // Shared by the text views below; createFromAsset throws at runtime if the asset file is
        // not present.
        this.customFont = Typeface.createFromAsset(getAssets(),"fonts/Droid_Sans_Fallback.ttf");
        
        this.leftBack=(ImageView)findViewById(R.id.left_back);

        //第一页控件
        this.first_page_holiday = (TextView) findViewById(R.id.cold_storage_room_holiday);
        this.first_page_holiday.setTypeface(customFont);
        this.first_page_fast_frz = (TextView) findViewById(R.id.fast_frz);
        this.first_page_fast_frz.setTypeface(customFont);
        this.first_page_mode  = (TextView)findViewById(R.id.chg_temp_room_mode);
        this.first_page_mode.setTypeface(customFont);
        this.degerming_img=(ImageView)findViewById(R.id.degerming_img4);
        this.holiday_img=(ImageView)findViewById(R.id.holiday_img);
        this.holiday_text=(TextView)findViewById(R.id.holiday_text);
        this.holiday_text.setTypeface(customFont);
        this.fast_freeze_img=(ImageView)findViewById(R.id.fast_freeze_img);
        this.freeze_show=(TextView)findViewById(R.id.freeze_show);
        this.freeze_show.setTypeface(customFont);

        
        this.cold_storage_temp=(TextView)findViewById(R.id.cold_storage_temp);
        this.cold_storage_temp.setTypeface(customFont);

        this.cold_storage_temp_add=(ImageView)findViewById(R.id.cold_storage_temp_add);
        this.cold_storage_temp_reduce=(ImageView)findViewById(R.id.cold_storage_temp_reduce);
        
        this.freez_temp=(TextView)findViewById(R.id.freez_temp);
        this.freez_temp.setTypeface(customFont);

        this.freeze_temp_add=(ImageView)findViewById(R.id.freeze_temp_add);
        this.freeze_temp_reduce=(ImageView)findViewById(R.id.freeze_temp_reduce);

        
        this.pean_switch=(ImageView)findViewById(R.id.pean_switch);
        this.intelligent_switch=(ImageView)findViewById(R.id.intelligent_switch);
        this.electrical_manager_rl=(RelativeLayout)findViewById(R.id.electrical_manager_rl);
        this.menu_rl=(RelativeLayout)findViewById(R.id.menu_rl);


        this.code_storage_fl=(FrameLayout)findViewById(R.id.code_storage_fl);
        this.freeze_fl=(FrameLayout)findViewById(R.id.freeze_fl);
        this.temp_change_fl=(FrameLayout)findViewById(R.id.temp_change_fl);
        
        this.code_storage_temp_num=(TextView)findViewById(R.id.code_storage_temp_num);
        this.code_storage_temp_num.setTypeface(customFont);

        this.ice_room_temp=(TextView)findViewById(R.id.ice_room_temp);
        this.ice_room_temp.setTypeface(customFont);

        this.temp_change_temp=(TextView)findViewById(R.id.temp_change_temp);
        this.temp_change_temp.setTypeface(customFont);

        
        // Each wrapper gives ObjectAnimator a settable "height" property on one collapsible panel
        // for setAnim.
        this.wrapper1=new  ViewHapper(code_storage_fl);
        this.wrapper4=new  ViewHapper(freeze_fl);
        this.wrapper5=new  ViewHapper(temp_change_fl);

        this.code_storage_rl=(RelativeLayout)findViewById(R.id.code_storage_rl);
        this.freeze_rl=(RelativeLayout)findViewById(R.id.freeze_rl);
        this.temp_change_room=(RelativeLayout)findViewById(R.id.temp_change_room);
        this.cold_storage_in=(LinearLayout)findViewById(R.id.cold_storage_in);
        this.freeze_in=(LinearLayout)findViewById(R.id.freeze_in);

        this.temp_change_in=(LinearLayout)findViewById(R.id.temp_change_in);

        this.cold_storage_gray=(TextView)findViewById(R.id.cold_storage_gray);
        this.cold_storage_gray.setTypeface(customFont);

        this.ice_show_gray=(TextView)findViewById(R.id.ice_show_gray);
        this.ice_show_gray.setTypeface(customFont);

        this.temp_change_gray=(TextView)findViewById(R.id.temp_change_gray);
        this.temp_change_gray.setTypeface(customFont);

        this.temp_change_fruit=(Button)findViewById(R.id.temp_change_fruit);
        this.temp_change_soft_ice=(Button)findViewById(R.id.temp_change_soft_ice);
        this.temp_change_ice=(Button)findViewById(R.id.temp_change_ice);
        this.temp_change_zero=(Button)findViewById(R.id.temp_change_zero);

        this.temp_change_add=(ImageView)findViewById(R.id.temp_change_add);
        this.temp_change_reduce=(ImageView)findViewById(R.id.temp_change_reduce);
        this.temp_change_in_temp=(TextView)findViewById(R.id.temp_change_in_temp);
        this.temp_change_in_temp.setTypeface(customFont);


        this.myDrawer=(SlidingDrawer)findViewById(R.id.sliding_up);
        this.slidingUp=(RelativeLayout)findViewById(R.id.handle);
        this.handle_img=(ImageView)findViewById(R.id.handle_img);

        this.cold_storage_close_switch=(ImageView)findViewById(R.id.cold_storage_close_switch);
        this.change_room_switch=(ImageView)findViewById(R.id.change_room_switch);

        this.cold_storage_close=(RelativeLayout)findViewById(R.id.code_storage_close);
        this.chg_temp_close=(RelativeLayout)findViewById(R.id.chg_temp_close);

        //获得PopUpWindow视图
        popupView=getLayoutInflater().inflate(R.layout.ref_popupwindow,null);
        ref_popup=(ImageView)findViewById(R.id.ref_popup);
        // The size is 280 by 300 pixels, not dp, so the popup looks smaller on denser screens.
        popup = new PopupWindow(popupView,280,300);
        // A background, outside touches and focus together let a tap outside the popup or the back
        // key dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true); 

        shopping_food=(TextView)popupView.findViewById(R.id.shopping);
        add_food=(TextView)popupView.findViewById(R.id.add_food);
        food_history=(TextView)popupView.findViewById(R.id.food_history);
        // The intents are built once and reused on every tap of the matching popup entry.
        add_food_intent=new Intent(RefCommonMainActivity.this,RefAddFoodActivity.class);
        food_history_intent=new Intent(RefCommonMainActivity.this,RefFoodShowByGridviewActivity.class);


    }
    /**
     * Paints the summary page and, when the state is known, sets every control's look and rebinds
     * all listeners and panel animations. It is called from onCreate, from each control failure
     * callback and from the polling thread through runOnUiThread. Calling it again replaces the
     * earlier listeners rather than stacking them, because each setOnClickListener call overwrites
     * the previous one.
     */
    public void initView() {
    	// With no state object, only the toast appears and no control gets a listener.
    	if (mGreeElecTriInfo != null ) {
            initFirstPageData();
    		if (mGreeElecTriInfo.getEr() == 1) {
                this.ref_error_layout.setVisibility(View.INVISIBLE);
                Log.e("RefCommonMainActivity", "getEr: " + mGreeElecTriInfo.getEr());
    			//设备故障
    			initListener();
    	        setAnim();
    		}else{
    			//设备没有故障
                this.ref_error_layout.setVisibility(View.INVISIBLE);
                Log.e("RefCommonMainActivity", "getEr: " + mGreeElecTriInfo.getEr());
    			initListener();
    	        setAnim();
    		}
    	}else{
            Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.cant_query_data), Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Fills the three summary panels from mGreeElecTriInfo and hooks the popup entries. It must
     * run after setTempMap, because the temperature texts come from the maps. An index outside a
     * map's keys makes get return null, which the TextView shows as empty text.
     */
    public void initFirstPageData() {
        shopping_food.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toActivity(RefShoppingActivity.class);
            }
        });
        add_food.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RefCommonMainActivity.this.startActivity(add_food_intent);
            }
        });
        food_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RefCommonMainActivity.this.startActivity(food_history_intent);
            }
        });
        // The popup drops down anchored below the icon.
        ref_popup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) { 
                popup.showAsDropDown(ref_popup);
            }
        });
        // Example: a reported CldRmSG of 6 shows "8".
        code_storage_temp_num.setText(CldRmSGMap.get(mGreeElecTriInfo.getCldRmSG()));
        // The holiday label shows only when the holiday value is exactly 1; any other value hides
        // it.
        if(mGreeElecTriInfo.getHoliday() == 1){
        	first_page_holiday.setVisibility(View.VISIBLE);
        }else{
        	first_page_holiday.setVisibility(View.INVISIBLE);
        }
        ice_room_temp.setText(FrzRmSGMap.get(mGreeElecTriInfo.getFrzRmSG()));
        if(mGreeElecTriInfo.getFastFrz() == 1){
        	first_page_fast_frz.setVisibility(View.VISIBLE);
        }else{
        	first_page_fast_frz.setVisibility(View.INVISIBLE);
        }
        
        //首页变温设置
        temp_change_temp.setText(ChgRmSGMap.get(mGreeElecTriInfo.getChgRmSG()));
        // These nested ranges pick the mode label: index 0–2 gives the freeze text, 3–6 soft
        // freeze, 7 "0℃", 8 up to the last key the fruit text, and anything else hides the label.
        // Trace with 4: the first test is true because 4 > 2, and the second is false because 4
        // lies in 3–6, so the soft-freeze text shows.
        if (mGreeElecTriInfo.getChgRmSG() < 0 || mGreeElecTriInfo.getChgRmSG() > 2) {
            if (mGreeElecTriInfo.getChgRmSG() < 3 || mGreeElecTriInfo.getChgRmSG() > 6) {
                if (mGreeElecTriInfo.getChgRmSG() == 7) {
                    first_page_mode.setVisibility(View.VISIBLE);
                    first_page_mode.setText("0℃");
                } else if (mGreeElecTriInfo.getChgRmSG() < 8 || mGreeElecTriInfo.getChgRmSG() > (ChgRmSGMap.size() - 1)) {
                    first_page_mode.setVisibility(View.INVISIBLE);
                    Log.e("RefCommonActivity", "收到温度超出温度值范围");
                } else {
                    first_page_mode.setVisibility(View.VISIBLE);
                    first_page_mode.setText("果蔬");
                    // 果蔬保鲜
                }

            } else {
                first_page_mode.setVisibility(View.VISIBLE);
                first_page_mode.setText("软冷冻");
            }

        } else {
            first_page_mode.setVisibility(View.VISIBLE);
            first_page_mode.setText("冷冻");
        }
    }
    /**
     * 
     * 控件绑定事件监听
     */
	public void initListener() {
        // Back only finishes the activity; onPause then stops the poller.
        this.leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // holiday
        if (mGreeElecTriInfo.getHoliday() == 0) {
            this.holiday_img.setVisibility(View.INVISIBLE);
            this.holiday_text.setBackgroundResource(R.drawable.holiday_gray);
            cold_storage_temp_add.setEnabled(true);
            cold_storage_temp_reduce.setEnabled(true);
        } else {
            this.holiday_img.setVisibility(View.VISIBLE);
            this.holiday_text.setBackgroundResource(R.drawable.holiday_green);
            cold_storage_temp_add.setEnabled(false);
            cold_storage_temp_reduce.setEnabled(false);
        }

        this.holiday_text.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Captured before the toggle so the fail callback can restore it. It is final
        		// because the anonymous callback reads it.
        		final int oldHoliday = mGreeElecTriInfo.getHoliday();
        		if (mGreeElecTriInfo.getHoliday() == 0) {
        			holiday_text.setSelected(true);
        			holiday_text.setBackgroundResource(R.drawable.holiday_green);
        			holiday_img.setVisibility(View.VISIBLE);
        			mGreeElecTriInfo.setHoliday(1);
        			cold_storage_temp_add.setEnabled(false);
        			cold_storage_temp_reduce.setEnabled(false);
        		} else {
        			holiday_text.setSelected(false);
        			holiday_text.setBackgroundResource(R.drawable.holiday_gray);
        			holiday_img.setVisibility(View.INVISIBLE);
        			mGreeElecTriInfo.setHoliday(0);
        			cold_storage_temp_add.setEnabled(true);
        			cold_storage_temp_reduce.setEnabled(true);
        		}
        		// One field per request: getOpt holds the field name and getP its new value at the
        		// same position.
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Holiday);
        		param.getP().add(mGreeElecTriInfo.getHoliday());
        		// The screen already shows the new value before the reply arrives. Success keeps
        		// it, and fail rolls the state back.
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
        				//设置假日模式成功
        				mGreeElecTriInfo.setHoliday(mGreeElecTriInfo.getHoliday());
        			}
        			@Override
        			public void fail() {
        				//设置假日模式失败，还原状态
        				mGreeElecTriInfo.setHoliday(oldHoliday);
        				// Repaints every control from the restored state, including the button
        				// enables that the toggle above changed.
        				initView();
        			}
        		});
        	}
        });   
        //冷藏温度
        this.cold_storage_temp.setText(CldRmSGMap.get(mGreeElecTriInfo.getCldRmSG()));
        this.cold_storage_temp_add.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldCldRmSG = mGreeElecTriInfo.getCldRmSG();
        		// Plus accepts indexes 0 to size-2, that is 0–6. From 6 the new index 7 fails the
        		// check and only the toast appears, so key 7 ("14") is shown when the device
        		// reports it but is never set from here.
        		int temp_int = mGreeElecTriInfo.getCldRmSG() + 1;
        		if (temp_int >= 0 && temp_int <= (CldRmSGMap.size()-2)) {
        			cold_storage_temp.setText(CldRmSGMap.get(temp_int));
        			mGreeElecTriInfo.setCldRmSG(temp_int);
        			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.CldRmSG);
        			param.getP().add(mGreeElecTriInfo.getCldRmSG());
        			mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        				@Override
        				public <T> void success(T t) {
                            //冷藏温度成功
        					mGreeElecTriInfo.setCldRmSG(mGreeElecTriInfo.getCldRmSG());
        				}
        				@Override
        				public void fail() {
        					//还原状态
        					mGreeElecTriInfo.setCldRmSG(oldCldRmSG);
        					initView();
        				}
        			});
        		} else {
                    Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.beyond_able_setting_area), Toast.LENGTH_SHORT).show();
        		}
        	}
        });

        this.cold_storage_temp_reduce.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldCldRmSG = mGreeElecTriInfo.getCldRmSG();
        		// Minus from index 0 gives -1, which fails the lower bound, so only the toast
        		// appears and nothing is sent.
        		int temp_int = mGreeElecTriInfo.getCldRmSG() - 1;
                if (temp_int >= 0 && temp_int <= (CldRmSGMap.size() - 2)) {
        			cold_storage_temp.setText(CldRmSGMap.get(temp_int));
        			mGreeElecTriInfo.setCldRmSG(temp_int);
        			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        			param.getOpt().add(GreeElectricalLifeFieldInfoEntity.CldRmSG);
        			param.getP().add(mGreeElecTriInfo.getCldRmSG());
        			mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        				@Override
        				public <T> void success(T t) {
                            //冷藏温度成功
        					mGreeElecTriInfo.setCldRmSG(mGreeElecTriInfo.getCldRmSG());
        				}
        				@Override
        				public void fail() {
                            //还原状态
        					mGreeElecTriInfo.setCldRmSG(oldCldRmSG);
        					initView();
        				}
        			});
        		} else {
                    Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.beyond_able_setting_area), Toast.LENGTH_SHORT).show();
        		}
        	}
        });  
        //冷冻温度
        this.freez_temp.setText(FrzRmSGMap.get(mGreeElecTriInfo.getFrzRmSG()));
        this.freeze_temp_add.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (mGreeElecTriInfo != null) {
        			final int oldFrzRmSG = mGreeElecTriInfo.getFrzRmSG();
        			int temp_int = mGreeElecTriInfo.getFrzRmSG() + 1;
        			// Freezer steps accept index 1 to size-1 = 9. From 9, plus shows the toast.
        			// From 1, minus shows the toast. Index 0 ("-26") is shown when reported but
        			// cannot be reached with these buttons.
        			if (temp_int >= 1 && temp_int <= (FrzRmSGMap.size() - 1)) {
        				freez_temp.setText(FrzRmSGMap.get(temp_int));
        				mGreeElecTriInfo.setFrzRmSG(temp_int);
        				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.FrzRmSG);
        				param.getP().add(mGreeElecTriInfo.getFrzRmSG());
        				mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        					@Override
        					public <T> void success(T t) {
                                //冷冻室成功
        						mGreeElecTriInfo.setFrzRmSG(mGreeElecTriInfo.getFrzRmSG());
        					}
        					@Override
        					public void fail() {
                                //还原状态
        						mGreeElecTriInfo.setFrzRmSG(oldFrzRmSG);
        						initView();
        					}
        				});
        			} else {
                        Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.beyond_able_setting_area), Toast.LENGTH_SHORT).show();
        			}
        		}
        	}
        });

        this.freeze_temp_reduce.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (mGreeElecTriInfo != null) {
        			final int oldFrzRmSG = mGreeElecTriInfo.getFrzRmSG();
        			// Example: from index 5 ("-20"), minus gives 4, which shows "-21" and sends 4.
        			int temp_int = mGreeElecTriInfo.getFrzRmSG() - 1;
        			if (temp_int >= 1 && temp_int <= (FrzRmSGMap.size()-1)) {
        				freez_temp.setText(FrzRmSGMap.get(temp_int));
        				mGreeElecTriInfo.setFrzRmSG(temp_int);
        				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        				param.getOpt().add(GreeElectricalLifeFieldInfoEntity.FrzRmSG);
        				param.getP().add(mGreeElecTriInfo.getFrzRmSG());
        				mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        					@Override
        					public <T> void success(T t) {
                                //冷冻室成功
        						mGreeElecTriInfo.setFrzRmSG(mGreeElecTriInfo.getFrzRmSG());
        					}
        					@Override
        					public void fail() {
                                //还原状态
        						mGreeElecTriInfo.setFrzRmSG(oldFrzRmSG);
        						initView();
        					}
        				});
        			} else {
                        Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.beyond_able_setting_area), Toast.LENGTH_SHORT).show();
        			}
        		}
        	}
        });
        
        // FastFrz
        if (mGreeElecTriInfo.getFastFrz() == 0) {
            this.fast_freeze_img.setVisibility(View.INVISIBLE);
            this.freeze_show.setBackgroundResource(R.drawable.holiday_gray);
            freeze_temp_add.setEnabled(true);
            freeze_temp_reduce.setEnabled(true);
        } else {
            this.fast_freeze_img.setVisibility(View.VISIBLE);
            this.freeze_show.setBackgroundResource(R.drawable.holiday_green);
            freeze_temp_add.setEnabled(false);
            freeze_temp_reduce.setEnabled(false);
        }

        this.freeze_show.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldFastFrz = mGreeElecTriInfo.getFastFrz();
        		if (mGreeElecTriInfo.getFastFrz() == 0) {
        			freeze_show.setSelected(true);
        			freeze_show.setBackgroundResource(R.drawable.holiday_green);
        			fast_freeze_img.setVisibility(View.VISIBLE);
        			mGreeElecTriInfo.setFastFrz(1);
        			freeze_temp_add.setEnabled(false);
        			freeze_temp_reduce.setEnabled(false);
        		} else {
        			freeze_show.setSelected(false);
        			fast_freeze_img.setVisibility(View.INVISIBLE);
        			freeze_show.setBackgroundResource(R.drawable.holiday_gray);
        			mGreeElecTriInfo.setFastFrz(0);
        			freeze_temp_add.setEnabled(true);
        			freeze_temp_reduce.setEnabled(true);
        		}
        		// Sends the flipped value: 1 when fast freeze has just been turned on, 0 when it
        		// has been turned off.
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.FastFrz);
        		param.getP().add(mGreeElecTriInfo.getFastFrz());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
        				//设置冲冻成功
        				mGreeElecTriInfo.setFastFrz(mGreeElecTriInfo.getFastFrz());
        			}
        			@Override
        			public void fail() {
        				//设置冲冻失败，还原状态
        				mGreeElecTriInfo.setFastFrz(oldFastFrz);
        				initView();
        			}
        		});
        	}
        });
        
        // 变温温度
        this.temp_change_in_temp.setText(ChgRmSGMap.get(mGreeElecTriInfo.getChgRmSG()));
        // Highlights one of the four mode buttons using the same index groups as the summary
        // label: 0–2 ice, 3–6 soft ice, 7 zero, 8–12 fruit. An index outside 0–12 leaves the
        // backgrounds as they are and is only logged.
        if (mGreeElecTriInfo.getChgRmSG() >= 0 && mGreeElecTriInfo.getChgRmSG() <= 2) {
        	temp_change_ice.setBackgroundResource(R.drawable.greenbtn_shape);
        	temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        } else if (mGreeElecTriInfo.getChgRmSG() >= 3 && mGreeElecTriInfo.getChgRmSG() <= 6) {
        	temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_soft_ice.setBackgroundResource(R.drawable.greenbtn_shape);
        	temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        } else if (mGreeElecTriInfo.getChgRmSG() == 7) {
        	temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_zero.setBackgroundResource(R.drawable.greenbtn_shape);
        } else if (mGreeElecTriInfo.getChgRmSG() >= 8 && mGreeElecTriInfo.getChgRmSG() <= (ChgRmSGMap.size() - 1)) {
        	temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        	temp_change_fruit.setBackgroundResource(R.drawable.greenbtn_shape);
        	temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        } else {
            Log.e("RefCommonMainActivity", "收到无法解析的变温室温度");
        }

        this.temp_change_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	final int oldChgRmSG = mGreeElecTriInfo.getChgRmSG();
            	int temp_int = mGreeElecTriInfo.getChgRmSG() + 1;
                // The bound is 0 to size-1 = 12. Example: from index 7 ("0"), plus gives 8, which
                // shows "2" and moves the highlight from the zero button to fruit.
                if (temp_int >= 0 && temp_int <= (ChgRmSGMap.size() - 1)) {
            		//更新界面
            		mGreeElecTriInfo.setChgRmSG(temp_int);
            		temp_change_in_temp.setText(ChgRmSGMap.get(temp_int));
            		if (temp_int >= 0 && temp_int <= 2) {
            			temp_change_ice.setBackgroundResource(R.drawable.greenbtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
            		} else if (temp_int >= 3 && temp_int <= 6) {
            			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.greenbtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
            		} else if (temp_int == 7) {
            			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.greenbtn_shape);
            		} else if (temp_int >= 8 && temp_int <= (ChgRmSGMap.size() - 1)) {
            			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.greenbtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
            		}
            		//更新服务端
            		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
            		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
            		param.getP().add(mGreeElecTriInfo.getChgRmSG());
            		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
            			@Override
            			public <T> void success(T t) {
                            //变温室成功
            				mGreeElecTriInfo.setChgRmSG(mGreeElecTriInfo.getChgRmSG());
            			}
            			@Override
            			public void fail() {
                            //还原状态
            				mGreeElecTriInfo.setChgRmSG(oldChgRmSG);
            				initView();
            			}
            		});
                } else {
                    Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.beyond_able_setting_area), Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.temp_change_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	final int oldChgRmSG = mGreeElecTriInfo.getChgRmSG();
            	// Example: from index 3 ("-9"), minus gives 2 ("-12") and moves the highlight from
            	// soft ice to ice.
            	int temp_int = mGreeElecTriInfo.getChgRmSG() - 1;
                if (temp_int >= 0 && temp_int <= (ChgRmSGMap.size() -1 )) {
                	temp_change_in_temp.setText(ChgRmSGMap.get(temp_int));
                	mGreeElecTriInfo.setChgRmSG(temp_int);
                	if (temp_int >= 0 && temp_int <= 2) {
            			temp_change_ice.setBackgroundResource(R.drawable.greenbtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
            		} else if (temp_int >= 3 && temp_int <= 6) {
            			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.greenbtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
            		} else if (temp_int == 7) {
            			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.greenbtn_shape);
            		} else if (temp_int >= 8 && temp_int <= (ChgRmSGMap.size() - 1)) {
            			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
            			temp_change_fruit.setBackgroundResource(R.drawable.greenbtn_shape);
            			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
            		}
                	DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
            		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
            		param.getP().add(mGreeElecTriInfo.getChgRmSG());
            		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
            			@Override
            			public <T> void success(T t) {
                            //变温室成功
            				mGreeElecTriInfo.setChgRmSG(mGreeElecTriInfo.getChgRmSG());
            			}
            			@Override
            			public void fail() {
                            //还原状态
            				mGreeElecTriInfo.setChgRmSG(oldChgRmSG);
            				initView();
            			}
            		});
                } else {
                    Toast.makeText(RefCommonMainActivity.this, getResources().getString(R.string.beyond_able_setting_area), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the fruit preset. If the index is already in the fruit group, it falls back to
        // the text of key 0, "-18", so getKeyFromValue returns 0. Otherwise it picks "4", which
        // maps back to key 9.
        this.temp_change_fruit.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		final int oldChgRmSG = mGreeElecTriInfo.getChgRmSG();
        		// On or off follows the device's setting: fruit is the 8–12 group.
        		if (mGreeElecTriInfo.getChgRmSG() >= 8) {
        			temp_change_fruit.setSelected(false);
        			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(ChgRmSGMap.get(0));
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		} else {
        			temp_change_fruit.setSelected(true);
        			temp_change_fruit.setBackgroundResource(R.drawable.greenbtn_shape);
        			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(4);
        			temp_change_in_temp.setText(temp_str);
        			// The text shown and the index sent come from the same string, so the screen
        			// and the device get matching values.
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		}
        		//更新服务端
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
        		param.getP().add(mGreeElecTriInfo.getChgRmSG());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
                        //变温室成功
        				mGreeElecTriInfo.setChgRmSG(mGreeElecTriInfo.getChgRmSG());
        			}
        			@Override
        			public void fail() {
                        //还原状态
        				mGreeElecTriInfo.setChgRmSG(oldChgRmSG);
        				initView();
        			}
        		});
        	}
        });

        // Toggles the soft-ice preset. Inside 3–6 it falls back to "-18" (key 0); otherwise it
        // picks "-5" (key 5). Example: from index 9, the press shows "-5" and sends 5.
        this.temp_change_soft_ice.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldChgRmSG = mGreeElecTriInfo.getChgRmSG();
        		if (mGreeElecTriInfo.getChgRmSG() >= 3 && mGreeElecTriInfo.getChgRmSG() <= 6) {
        			temp_change_soft_ice.setSelected(false);
        			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(ChgRmSGMap.get(0));
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		} else {
        			temp_change_soft_ice.setSelected(true);
        			temp_change_soft_ice.setBackgroundResource(R.drawable.greenbtn_shape);
        			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(-5);
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		}
        		//更新服务端
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
        		param.getP().add(mGreeElecTriInfo.getChgRmSG());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
                        //变温室成功
        				mGreeElecTriInfo.setChgRmSG(mGreeElecTriInfo.getChgRmSG());
        			}
        			@Override
        			public void fail() {
                        //还原状态
        				mGreeElecTriInfo.setChgRmSG(oldChgRmSG);
        				initView();
        			}
        		});
        	}
        });

        // Toggles the ice preset. At index 2 or below it picks "0" (key 7); otherwise it picks
        // "-16" (key 1). Example: from index 10, the press shows "-16" and sends 1.
        this.temp_change_ice.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldChgRmSG = mGreeElecTriInfo.getChgRmSG();
        		if (mGreeElecTriInfo.getChgRmSG() <= 2) {
        			temp_change_ice.setSelected(false);
        			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(0);
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		} else {
        			temp_change_ice.setSelected(true);
        			temp_change_ice.setBackgroundResource(R.drawable.greenbtn_shape);
        			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(-16);
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		}
        		//更新服务端
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
        		param.getP().add(mGreeElecTriInfo.getChgRmSG());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
                        //变温室成功
        				mGreeElecTriInfo.setChgRmSG(mGreeElecTriInfo.getChgRmSG());
        			}
        			@Override
        			public void fail() {
                        //还原状态
        				mGreeElecTriInfo.setChgRmSG(oldChgRmSG);
        				initView();
        			}
        		});
        	}
        });

        // This branches on the button's own selected state rather than the device index. Either
        // branch picks the text "0", which getKeyFromValue maps to key 7, so each press sends 7;
        // the branch only decides the button's selected state and background.
        this.temp_change_zero.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldChgRmSG = mGreeElecTriInfo.getChgRmSG();
        		if (temp_change_zero.isSelected()) {
        			temp_change_zero.setSelected(false);
        			temp_change_zero.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(0);
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		}else{
        			temp_change_zero.setSelected(true);
        			temp_change_zero.setBackgroundResource(R.drawable.greenbtn_shape);
        			temp_change_fruit.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_soft_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			temp_change_ice.setBackgroundResource(R.drawable.graybtn_shape);
        			String temp_str = String.valueOf(0);
        			temp_change_in_temp.setText(temp_str);
        			mGreeElecTriInfo.setChgRmSG(getKeyFromValue(ChgRmSGMap, temp_str));
        		}
        		//更新服务端
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
        		param.getP().add(mGreeElecTriInfo.getChgRmSG());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
                        //变温室成功
        				mGreeElecTriInfo.setChgRmSG(mGreeElecTriInfo.getChgRmSG());
        			}
        			@Override
        			public void fail() {
                        //还原状态
        				mGreeElecTriInfo.setChgRmSG(oldChgRmSG);
        				initView();
        			}
        		});
        	}
        });

        // The deodorize state drives both the switch's selected look and the indicator image; any
        // non-zero value counts as on.
        if (mGreeElecTriInfo.getDeodz() == 0) {
            this.pean_switch.setSelected(false);
            degerming_img.setVisibility(View.INVISIBLE);
        } else {
            this.pean_switch.setSelected(true);
            degerming_img.setVisibility(View.VISIBLE);
        }

        this.pean_switch.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldDeodz = mGreeElecTriInfo.getDeodz();
        		// Toggling writes 1 or 0 to the state, so a non-zero value other than 1 read from
        		// the device becomes 0 on the next press.
        		if (mGreeElecTriInfo.getDeodz() == 0) {
        			pean_switch.setSelected(true);
        			mGreeElecTriInfo.setDeodz(1);
        			degerming_img.setVisibility(View.VISIBLE);
        		} else {
        			pean_switch.setSelected(false);
        			mGreeElecTriInfo.setDeodz(0);
        			degerming_img.setVisibility(View.INVISIBLE);
        		}
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Deodz);
        		param.getP().add(mGreeElecTriInfo.getDeodz());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
                        //除臭设置成功
        				mGreeElecTriInfo.setDeodz(mGreeElecTriInfo.getDeodz());
        			}
        			@Override
        			public void fail() {
                        //还原状态
        				mGreeElecTriInfo.setDeodz(oldDeodz);
        				initView();
        			}
        		});
        	}
        });

        // Intel only sets the switch's selected look; no other control depends on it.
        if (mGreeElecTriInfo.getIntel() == 0) {
            this.intelligent_switch.setSelected(false);
        } else {
            this.intelligent_switch.setSelected(true);
        }

        this.intelligent_switch.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final int oldIntel = mGreeElecTriInfo.getIntel();
        		if (mGreeElecTriInfo.getIntel() == 0) {
        			intelligent_switch.setSelected(true);
        			mGreeElecTriInfo.setIntel(1);
        		} else {
        			intelligent_switch.setSelected(false);
        			mGreeElecTriInfo.setIntel(0);
        		}
        		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        		param.getOpt().add(GreeElectricalLifeFieldInfoEntity.Intel);
        		param.getP().add(mGreeElecTriInfo.getIntel());
        		mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
        			@Override
        			public <T> void success(T t) {
                        //智能模式设置成功
        				mGreeElecTriInfo.setIntel(mGreeElecTriInfo.getIntel());
        			}
        			@Override
        			public void fail() {
                        //还原状态
        				mGreeElecTriInfo.setIntel(oldIntel);
        				initView();
        			}
        		});
        	}
        });

        // CldOff other than 0 disables cold-storage plus and minus, the deodorize switch and the
        // holiday toggle. CldOff 0 enables plus and minus only while holiday is 0, so holiday
        // keeps them locked. flagColdStorageRoom 0 selects setCSRV1 in the
        // setAnim switches, and 2 selects setCSRV4.
        if (mGreeElecTriInfo.getCldOff() == 0) {
            cold_storage_close_switch.setSelected(false);
            cold_storage_temp_add.setEnabled(mGreeElecTriInfo.getHoliday() == 0);
            cold_storage_temp_reduce.setEnabled(mGreeElecTriInfo.getHoliday() == 0);
            pean_switch.setEnabled(true);
            holiday_text.setEnabled(true);
            flagColdStorageRoom=0;
        } else {
        	cold_storage_close_switch.setSelected(true);
        	cold_storage_temp_add.setEnabled(false);
        	cold_storage_temp_reduce.setEnabled(false);
        	pean_switch.setEnabled(false);
        	holiday_text.setEnabled(false);
            flagColdStorageRoom=2;
        }

        
        // Flips CldOff together with the enable state of the cold-storage plus, minus, deodorize
        // switch and holiday text, then sends the new CldOff value.
        this.cold_storage_close_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int oldCldOff = mGreeElecTriInfo.getCldOff();
                if (mGreeElecTriInfo.getCldOff() == 0) {
                    cold_storage_close_switch.setSelected(true);
                    mGreeElecTriInfo.setCldOff(1);
                    cold_storage_temp_add.setEnabled(false);
                    cold_storage_temp_reduce.setEnabled(false);
                    pean_switch.setEnabled(false);
                    holiday_text.setEnabled(false);
                    flagColdStorageRoom=0;
                } else {
                    cold_storage_close_switch.setSelected(false);
                    mGreeElecTriInfo.setCldOff(0);
                    cold_storage_temp_add.setEnabled(true);
                    cold_storage_temp_reduce.setEnabled(true);
                    pean_switch.setEnabled(true);
                    holiday_text.setEnabled(true);
                    flagColdStorageRoom=2;
                }
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeElectricalLifeFieldInfoEntity.CldOff);
                param.getP().add(mGreeElecTriInfo.getCldOff());               
                mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
                    @Override
                    public <T> void success(T t) {
                        //设置冷藏室关闭成功
                        mGreeElecTriInfo.setCldOff(mGreeElecTriInfo.getCldOff());
                    }
                    @Override
                    public void fail() {
                        //设置冷藏室关闭失败，还原状态
                        mGreeElecTriInfo.setCldOff(oldCldOff);
                        initView();
                    }
                });
            }
        });

        // Turning the variable room off disables its plus, minus and all four preset buttons.
        // Because this block runs after the preset highlighting, the buttons keep their colours
        // but stop taking taps.
        if (mGreeElecTriInfo.getChgOff() == 0) {
            change_room_switch.setSelected(false);
            temp_change_add.setEnabled(true);
            temp_change_reduce.setEnabled(true);
            temp_change_fruit.setEnabled(true);
            temp_change_soft_ice.setEnabled(true);
            temp_change_ice.setEnabled(true);
            temp_change_zero.setEnabled(true);
            flagChgTempRoom =0;
        } else {
        	change_room_switch.setSelected(true);
        	temp_change_add.setEnabled(false);
        	temp_change_reduce.setEnabled(false);
        	temp_change_fruit.setEnabled(false);
        	temp_change_soft_ice.setEnabled(false);
        	temp_change_ice.setEnabled(false);
        	temp_change_zero.setEnabled(false);
            flagChgTempRoom =2;
        }
        
        // Flips ChgOff with the same six enables as the block above and sends the new ChgOff
        // value.
        this.change_room_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int oldChgOff = mGreeElecTriInfo.getChgOff();
                if (mGreeElecTriInfo.getChgOff() == 0) {
                    change_room_switch.setSelected(true);
                    mGreeElecTriInfo.setChgOff(1);
                    temp_change_add.setEnabled(false);
                    temp_change_reduce.setEnabled(false);
                    temp_change_fruit.setEnabled(false);
                    temp_change_soft_ice.setEnabled(false);
                    temp_change_ice.setEnabled(false);
                    temp_change_zero.setEnabled(false);
                    flagChgTempRoom =0;
                } else {
                    change_room_switch.setSelected(false);
                    mGreeElecTriInfo.setChgOff(0);
                    temp_change_add.setEnabled(true);
                    temp_change_reduce.setEnabled(true);
                    temp_change_fruit.setEnabled(true);
                    temp_change_soft_ice.setEnabled(true);
                    temp_change_ice.setEnabled(true);
                    temp_change_zero.setEnabled(true);
                    flagChgTempRoom =2;
                }
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeElectricalLifeFieldInfoEntity.ChgOff);
                param.getP().add(mGreeElecTriInfo.getChgOff());
                mGreeControlUnit.accesser(mSubDevice,param,null,new ControlLister() {
                    @Override
                    public <T> void success(T t) {
                        //设置变温室关闭成功
                        mGreeElecTriInfo.setChgOff(mGreeElecTriInfo.getChgOff());
                    }
                    @Override
                    public void fail() {
                        //设置变温室关闭失败，还原状态
                        mGreeElecTriInfo.setChgOff(oldChgOff);
                        initView();
                    }
                });
            }
        });

        // Fetches the electricity data first in ToPowerActivityTask, stores it on the device
        // entity and only then opens the power page.
        this.electrical_manager_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new ToPowerActivityTask().execute();
            }
        });
        this.menu_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toActivity(RefMenuActivity.class);
            }
        });

        // The drawer listeners only restyle the handle. Opening shows the down arrow, the close
        // text and an opaque light-gray background.
        this.myDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                flag=true;
                handle_img.setImageResource(R.drawable.sliding_down);
                ((TextView) findViewById(R.id.handle_word)).setText(R.string.close);
                slidingUp.setBackgroundColor(Color.parseColor("#f2f2f3"));
            }
        });
        // During a drag the handle background is fully transparent, because "#00ffffff" has an
        // alpha of 00.
        this.myDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                slidingUp.setBackgroundColor(Color.parseColor("#00ffffff"));
            }

            @Override
            public void onScrollEnded() {
                slidingUp.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
        });
        // Closing restores the up arrow and the more text, and keeps the background transparent.
        this.myDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                flag=false;
                handle_img.setImageResource(R.drawable.sliding_up);
                ((TextView) findViewById(R.id.handle_word)).setText(R.string.label_more);
                slidingUp.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
        });    
	}
    /**
     * Finds a table key from its display text by checking every key. It returns the first match,
     * or 0 when none matches; because 0 is also a real key, a text that is not found gives the
     * same result as key 0. Example: "-5" in ChgRmSGMap returns 5.
     */
    public int getKeyFromValue(Map<Integer, String> map, String value) {
        int key;
        // HashMap key order is not fixed, so the result is well defined only because the texts in
        // each table are unique.
        Set<Integer> allKey = map.keySet();
        for (Integer s : allKey) {
            if (value.equals(map.get(s))) {
                key = s;
                return key;
            }
        }
        return 0;
    }

    /**
     * Makes each of the three compartment panels a tap target. The tapped panel grows to 320 dp
     * while the other two shrink to 50 dp at the same time, then each panel's flag picks which
     * inner layout shows. Because the flags are assigned just before the switches, the tapped
     * panel gets its detail layout (V2) and the others get their gray layout (V3).
     */
    public void setAnim() {
        code_storage_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start heights come from the views' current pixel height, so a tap during an
                // animation continues from where the panel is. dip2px converts the dp target into
                // pixels.
                ObjectAnimator anim1 = ObjectAnimator.ofInt(wrapper1, "height",
                        code_storage_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 320)).setDuration(200);
                ObjectAnimator anim4 = ObjectAnimator.ofInt(wrapper4, "height",
                        freeze_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 50)).setDuration(200);
                ObjectAnimator anim5 = ObjectAnimator.ofInt(wrapper5, "height",
                        temp_change_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 50)).setDuration(200);
                // Each animator keeps its 200 ms, because this set, unlike the other two handlers,
                // sets no duration of its own.
                AnimatorSet mySet = new AnimatorSet();
                mySet.playTogether(anim1, anim4, anim5);
                mySet.start();
                flagColdStorageRoom=1;
                flagFrzRoom=-1;
                flagChgTempRoom=-1;

                // The layout switches run straight away while the heights are still animating, so
                // the inner content changes before the resize ends.
                switch (flagColdStorageRoom){
                    case -1:
                        setCSRV3();
                        break;
                    case 0:
                        setCSRV1();
                        break;
                    case 1:
                        setCSRV2();
                        break;
                    case 2:
                        setCSRV4();
                        break;
                    default:
                        break;
                }

                switch (flagFrzRoom){
                    case -1:
                        setFrzV3();
                        break;
                    case 0:
                        setFrzV1();
                        break;
                    case 1:
                        setFrzV2();
                        break;
                    default:
                        break;
                }

                switch (flagChgTempRoom){
                    case -1:
                        setChgTempV3();
                        break;
                    case 0:
                        setChgTempV1();
                        break;
                    case 1:
                        setChgTempV2();
                        break;
                    case 2:
                        setChgTempV4();
                        break;
                    default:
                        break;
                }

            }
        });
        freeze_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator anim1 = ObjectAnimator.ofInt(wrapper1, "height",
                        code_storage_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 50)).setDuration(200);
                ObjectAnimator anim4 = ObjectAnimator.ofInt(wrapper4, "height",
                        freeze_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 320)).setDuration(200);
                ObjectAnimator anim5 = ObjectAnimator.ofInt(wrapper5, "height",
                        temp_change_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 50)).setDuration(200);
                AnimatorSet mySet = new AnimatorSet();
                mySet.playTogether(anim1, anim4, anim5);
                // setDuration on the set overrides the children's 200 ms, so this animation runs
                // for 400 ms.
                mySet.setDuration(400);
                mySet.start();

                flagColdStorageRoom=-1;
                flagFrzRoom=1;
                flagChgTempRoom=-1;

                switch (flagColdStorageRoom){
                    case -1:
                        setCSRV3();
                        break;
                    case 0:
                        setCSRV1();
                        break;
                    case 1:
                        setCSRV2();
                        break;
                    case 2:
                        setCSRV4();
                        break;
                    default:
                        break;
                }

                switch (flagFrzRoom){
                    case -1:
                        setFrzV3();
                        break;
                    case 0:
                        setFrzV1();
                        break;
                    case 1:
                        setFrzV2();
                        break;
                }
                switch (flagChgTempRoom){
                    case -1:
                        setChgTempV3();
                        break;
                    case 0:
                        setChgTempV1();
                        break;
                    case 1:
                        setChgTempV2();
                        break;
                    case 2:
                        setChgTempV4();
                        break;
                    default:
                        break;
                }
            }
        });
        temp_change_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator anim1 = ObjectAnimator.ofInt(wrapper1, "height",
                        code_storage_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 50)).setDuration(200);
                ObjectAnimator anim4 = ObjectAnimator.ofInt(wrapper4, "height",
                        freeze_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 50)).setDuration(200);
                ObjectAnimator anim5 = ObjectAnimator.ofInt(wrapper5, "height",
                        temp_change_fl.getHeight(), CommonUtil.dip2px(RefCommonMainActivity.this, 320)).setDuration(200);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(anim1, anim4, anim5);
                // As in the freezer handler, the set's 400 ms replaces each child's 200 ms.
                set.setDuration(400);
                set.start();

                flagColdStorageRoom=-1;
                flagFrzRoom=-1;
                flagChgTempRoom=1;

                switch (flagColdStorageRoom){
                    case -1:
                        setCSRV3();
                        break;
                    case 0:
                        setCSRV1();
                        break;
                    case 1:
                        setCSRV2();
                        break;
                    case 2:
                        setCSRV4();
                        break;
                    default:
                        break;
                }

                switch (flagFrzRoom){
                    case -1:
                        setFrzV3();
                        break;
                    case 0:
                        setFrzV1();
                        break;
                    case 1:
                        setFrzV2();
                        break;
                }
                switch (flagChgTempRoom){
                    case -1:
                        setChgTempV3();
                        break;
                    case 0:
                        setChgTempV1();
                        break;
                    case 1:
                        setChgTempV2();
                        break;
                    case 2:
                        setChgTempV4();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each panel setter leaves exactly one of its inner layouts visible and hides the others with
     * INVISIBLE, which keeps their space in the layout. V1 shows the summary layout.
     */
    public void setCSRV1(){

        code_storage_rl.setVisibility(View.VISIBLE);
        cold_storage_in.setVisibility(View.INVISIBLE);
        cold_storage_gray.setVisibility(View.INVISIBLE);
        cold_storage_close.setVisibility(View.INVISIBLE);
    }

    /**
     * V1 for the variable room: the summary layout is visible.
     */
    public void setChgTempV1(){

        temp_change_room.setVisibility(View.VISIBLE);
        temp_change_in.setVisibility(View.INVISIBLE);
        temp_change_gray.setVisibility(View.INVISIBLE);
        chg_temp_close.setVisibility(View.INVISIBLE);
    }

    /**
     * V1 for the freezer: the summary layout is visible; it has no closed layout to hide.
     */
    public void setFrzV1(){
        freeze_rl.setVisibility(View.VISIBLE);
        freeze_in.setVisibility(View.INVISIBLE);
        ice_show_gray.setVisibility(View.INVISIBLE);
    }


    /**
     * V2 shows the expanded cold-storage controls, used when this panel is the tapped one.
     */
    public void setCSRV2(){

        code_storage_rl.setVisibility(View.INVISIBLE);
        cold_storage_in.setVisibility(View.VISIBLE);
        cold_storage_gray.setVisibility(View.INVISIBLE);
        cold_storage_close.setVisibility(View.INVISIBLE);
    }

    /**
     * V2 shows the expanded variable-room controls.
     */
    public void setChgTempV2(){

        temp_change_room.setVisibility(View.INVISIBLE);
        temp_change_in.setVisibility(View.VISIBLE);
        temp_change_gray.setVisibility(View.INVISIBLE);
        chg_temp_close.setVisibility(View.INVISIBLE);
    }

    /**
     * V2 shows the expanded freezer controls.
     */
    public void setFrzV2(){
        freeze_rl.setVisibility(View.INVISIBLE);
        freeze_in.setVisibility(View.VISIBLE);
        ice_show_gray.setVisibility(View.INVISIBLE);

    }


    /**
     * V3 shows only the gray label, used while another panel is expanded.
     */
    public void setCSRV3(){
        code_storage_rl.setVisibility(View.INVISIBLE);
        cold_storage_in.setVisibility(View.INVISIBLE);
        cold_storage_gray.setVisibility(View.VISIBLE);
        cold_storage_close.setVisibility(View.INVISIBLE);
    }
    /**
     * V3 for the variable room: only the gray label is visible.
     */
    public void setChgTempV3(){
        temp_change_room.setVisibility(View.INVISIBLE);
        temp_change_in.setVisibility(View.INVISIBLE);
        temp_change_gray.setVisibility(View.VISIBLE);
        chg_temp_close.setVisibility(View.INVISIBLE);
    }

    /**
     * V3 for the freezer: only the gray label is visible.
     */
    public void setFrzV3(){
        freeze_rl.setVisibility(View.INVISIBLE);
        freeze_in.setVisibility(View.INVISIBLE);
        ice_show_gray.setVisibility(View.VISIBLE);
    }

    /**
     * V4 shows the closed-room layout instead of the temperatures.
     */
    public void setCSRV4(){
        code_storage_rl.setVisibility(View.INVISIBLE);
        cold_storage_in.setVisibility(View.INVISIBLE);
        cold_storage_gray.setVisibility(View.INVISIBLE);
        cold_storage_close.setVisibility(View.VISIBLE);
    }

    /**
     * V4 for the variable room: only the closed layout is visible.
     */
    public void setChgTempV4(){
        temp_change_room.setVisibility(View.INVISIBLE);
        temp_change_in.setVisibility(View.INVISIBLE);
        temp_change_gray.setVisibility(View.INVISIBLE);
        chg_temp_close.setVisibility(View.VISIBLE);
    }

	/**
	 * 获取分辨率对应的宽高
	 */
    public Map<String,Integer> getScreenWH(){
    	 // Reads the default display's size in pixels into a two-key map, "screenWidth" and
    	 // "screenHeight".
    	 DisplayMetrics dm=new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(dm);
         int mScreenWidth=dm.widthPixels;
         int mScreenHeight=dm.heightPixels;
         Map<String,Integer> swMap=new HashMap<String,Integer>(); 
         swMap.put("screenWidth", mScreenWidth);
         swMap.put("screenHeight", mScreenHeight);
         return swMap;
    }
    
	/**
	 * Starts polling only when no thread exists, so a repeated onResume does not create a second
	 * poller. The flag is set before start so that the new thread's loop condition holds from its
	 * first check.
	 */
	private void startRefreshGreeFridgeInfoTimer() {
		if (mRefreshGreeFridgeInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeFridgeInfoThread = new RefreshGreeFridgeInfoThread();
			mRefreshGreeFridgeInfoThread.start();
		}
	}
	
	/**
	 * Clears the flag, interrupts to cut a sleep short, then drops the reference. The thread's
	 * loop also compares that reference, so the old thread stops even if a later start sets the
	 * flag again.
	 */
	private void stopRefreshGreeFridgeInfoTimer() {
		if (mRefreshGreeFridgeInfoThread != null) {
			mShouldRefresh = false;
			mRefreshGreeFridgeInfoThread.interrupt();
			mRefreshGreeFridgeInfoThread = null;
		}
	}
    
    
	@Override
	protected void onPause() {
		super.onPause();
		// Polling is tied to the visible lifetime: it stops on pause and restarts on resume.
		stopRefreshGreeFridgeInfoTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch onResume follows onCreate, so polling starts only after the views and
		// listeners are set up.
		startRefreshGreeFridgeInfoTimer();
	}
	/**
	 * 查询用电数据后跳转到电量管理页面
	 */
	private class ToPowerActivityTask extends AsyncTask<Void, Void, BinaryResultEntity> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
		 * thread.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RefCommonMainActivity.this);
            myProgressDialog.setMessage(getResources().getString(R.string.querying));
			myProgressDialog.show();
		}

		@Override
		protected BinaryResultEntity doInBackground(Void... params) {
			// Asks only for the hourly, daily and monthly electricity columns.
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ElcDatHor);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ElcDatDte);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ElcDatMth);

			// The query JSON is encrypted with the device's public key and wrapped in a
			// PackInfoParamEntity with i set to 0, the device cid as target, and the user's id and
			// cid.
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			// Runs on the background thread; a null result is passed to onPostExecute, which then
			// shows the network error toast.
			BinaryResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, null);
			Log.e("Tarn",String.valueOf(result));
			return result == null ? null : result;
		}

		@Override
		protected void onPostExecute(BinaryResultEntity result) {
			super.onPostExecute(result);
			// Dismissed before either outcome, so the dialog does not stay up after the request
			// ends.
			myProgressDialog.dismiss();
			if (result != null) {
				LogUtil.v("kvd", result.toString());
				mGreeElecTriInfo.setElcDatHor(result.hourdata);
				mGreeElecTriInfo.setElcDatDte(result.daydata);
				mGreeElecTriInfo.setElcDatMth(result.monthdata);
				// The three data sets are stored back on the device entity before the power page
				// opens.
				mSubDevice.setGreeElectricalLifeDoAcInfo(mGreeElecTriInfo);
				toActivity(RefPowerManagerActivity.class);
			} else {
				CommonUtil.toastShow(RefCommonMainActivity.this, getResources().getString(R.string.err_network));
			}
		}
	}
	
	/**
	 * 定时查询设备状态并刷新界面
	 */
	private class RefreshGreeFridgeInfoThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The request is built once and reused every round. It asks for the ten state columns
			// that initView paints.
			QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Intel);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Holiday);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.FastFrz);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.CldOff);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ChgOff);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Deodz);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.CldRmSG);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.FrzRmSG);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.ChgRmSG);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfoEntity.Er);
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			try {
				// A 300 ms pause comes before the first query. An interrupt here is caught, and
				// the loop condition then decides whether the thread runs at all.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Runs while polling is on and this is still the current thread. A stopped thread sees
			// the cleared reference and exits after its current round.
			while (mShouldRefresh && mRefreshGreeFridgeInfoThread == this) {
				try {
					PackInfoResultEntity result = GreeApplaction.mGreeNetWorkUtil.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
					if (result != null) {
						String data = null;
						// i selects the decryption key: 0 means the device's own key, and any
						// other value means a fixed key string.
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result.getPack(), mSubDevice.getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result.getPack(), "<DEFAULT_DEVICE_KEY>");
						}
						LogUtil.i("查询设备状态结果", data + "");
						if (data != null) {
							QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
							// Replies are dropped while mGreeControlUnit.mInControl is true. The
							// flag is read again before posting the repaint, because a control may
							// have started while the reply was being merged.
							if (stateResult != null && !mGreeControlUnit.mInControl) {
								// Merges the returned columns and values into the state, and the
								// next line stores the result on the device entity as well.
								mGreeElecTriInfo = GreeElectricalLifeFieldInfoEntity.parseDataToElectricalLifeInfo(stateResult.getCols(), stateResult.getDat(), mGreeElecTriInfo);
		                        mSubDevice.setGreeElectricalLifeDoAcInfo(mGreeElecTriInfo);
								if (!mGreeControlUnit.mInControl) {
									// Views may only be changed on the UI thread, so the repaint
									// is posted there.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											initView();
										}
									});
								}
							}
						}
					}
					// A five-second gap between rounds. Stop's interrupt ends this sleep early;
					// the exception is caught and the loop check then ends the thread.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 页面跳转
	 * 
	 * @param clazz
	 */
	private <T> void toActivity(Class<T> clazz) {
		// Opens clazz with an explicit intent that carries no extras.
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	
	/**
	 * 用于动态改变控件高度
	 */
    public class ViewHapper {

        /**
         * The panel whose LayoutParams the animators change.
         */
        private View mTarget;

        public ViewHapper(View target) {
            mTarget = target;
        }

        /**
         * Returns the layout-param height, which can be a negative constant such as MATCH_PARENT
         * rather than a pixel size. The animators in setAnim pass explicit start values, so
         * ObjectAnimator does not need this getter for them.
         */
        public float getHeight() {
            return mTarget.getLayoutParams().height;
        }

        /**
         * ObjectAnimator calls this on each frame for the "height" property. Changing the params
         * alone has no effect until requestLayout asks for a new measure and layout.
         */
        public void setHeight(int height) {
            mTarget.getLayoutParams().height = height;
            mTarget.requestLayout();
        }

        /**
         * Width counterpart of getHeight, with the same possible negative constants.
         */
        public float getWidth() {
            return mTarget.getLayoutParams().width;
        }

        /**
         * Width counterpart of setHeight; requestLayout is needed here for the same reason.
         */
        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }

    }
}
