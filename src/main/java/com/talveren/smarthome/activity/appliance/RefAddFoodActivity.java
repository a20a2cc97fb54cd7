/*
 * Collects a food item's name, production date, storage date, count and room, then saves it
 * through RefFoodInfoDao. Each input keeps its value in a String field. Text watchers fill the
 * name and count, the two date-picker listeners fill the dates, and the three room buttons fill
 * the room. A scan result can fill everything except the room. The confirm button checks these
 * fields and writes one record. findView must run before the listeners and dialogs, because it
 * looks up the views and sets the starting year, month and day that both date dialogs share.
 */
package com.talveren.smarthome.activity.appliance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.smarthome.R;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.RefFoodInfoDao;
import com.talveren.smarthome.entity.RefFoodInfoBeanEntity;

import java.util.Calendar;
import java.util.Locale;

public class RefAddFoodActivity extends Activity {

	private static final int PHOTOHRAPH = 1;
	private ImageView leftBack;
	private ImageView add;
	private TextView titleShow;
	private TextView addShow;
	private TextView foodPicture;
	private EditText foodName;
	private TextView foodCreateTime;
	private TextView foodSaveTime;
	private EditText foodCount;
	private ImageView coldStorageRoom;
	private ImageView freezRoom;
	private ImageView tempChangeRoom;
	private ImageView configAddFood;
	private String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/GreeSmart/picture/";

	public final int TAKE_PHOTO_CODE = 0;
	public final int CROP_PHOTO_CODE = 1;
	public int nItemWidth = 0;
	private String mTempImage = "temp_image.png";

	/**
	 * Date shown when a picker opens, with a zero-based month as in Calendar. Both date listeners
	 * write here, so after either date is picked, both dialogs open on that date.
	 */
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
    /**
     * Form values read by the confirm button; each is null until its input is first set.
     */
    private String foodNameS;
    private String foodCreateTimeS;
    private String foodSaveTimeS;
    private String foodCountS;
    private String foodLocaleS;
	private volatile DatabaseHelper mHelper;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_add_food);
		findView();
		initListener();
	}

	public void findView() {
		leftBack = (ImageView) findViewById(R.id.left_back);
		add = (ImageView) findViewById(R.id.ref_popup);
		titleShow = (TextView) findViewById(R.id.title_show);
		addShow = (TextView) findViewById(R.id.delete_show);
		foodPicture = (TextView) findViewById(R.id.food_picture);
		foodName = (EditText) findViewById(R.id.food_name_edit);
		foodCreateTime = (TextView) findViewById(R.id.product_data_date);
		foodSaveTime= (TextView) findViewById(R.id.save_time);
		foodCount = (EditText) findViewById(R.id.food_count);
		coldStorageRoom = (ImageView) findViewById(R.id.cold_storage_room);
		freezRoom = (ImageView) findViewById(R.id.freeze_room);
		tempChangeRoom = (ImageView) findViewById(R.id.temp_change_room);
		configAddFood = (ImageView) findViewById(R.id.config_add_foodinfo);
		//得到当前的年月日
		calendar = Calendar.getInstance(Locale.CHINA);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void initListener() {
		// 返回当前页面
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefAddFoodActivity.this.finish();
			}
		});
		titleShow.setText(this.getResources().getString(R.string.add_food));
		// INVISIBLE keeps the hidden button's space in the title bar, and the right-hand text
		// becomes the scan entry.
		add.setVisibility(View.INVISIBLE);
		addShow.setVisibility(View.VISIBLE);

		addShow.setText(this.getResources().getString(R.string.scan));
		addShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent(RefAddFoodActivity.this,
                        RefFoodScanActivity.class);
                openCameraIntent.setClass(RefAddFoodActivity.this,RefFoodScanActivity.class);
                // CLEAR_TOP reuses a scan activity already in the task by finishing whatever sits
                // above it. The scan result comes back to onActivityResult under
                // SCANNIN_GREQUEST_CODE.
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
            }
        });
		// 添加食物名获取食物名字
		foodName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the field stores an empty string, which the
				// confirm check rejects.
				foodNameS = foodName.getText().toString().trim();
			}
		});
		// 日期选择器
		foodCreateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateDateDialog();
			}
		});

		// 保存时间选择器
        foodSaveTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSaveDateDialog();
			}
		});
		// 获取食物数量信息
		foodCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is kept as trimmed text and is never parsed as a number here.
				foodCountS = foodCount.getText().toString().trim();
			}
		});
		// 选择冷藏室
		coldStorageRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The room name is set on every tap, and a tap that deselects clears it again.
				// Selecting a room greys the other rooms and clears their selected flags.
				foodLocaleS = getResources().getString(R.string.code_storage_room);
				if (coldStorageRoom.isSelected()) {
					coldStorageRoom.setSelected(false);
					coldStorageRoom.setImageResource(R.drawable.ref_cold_storage_gray);
					foodLocaleS = null;
				} else {
					coldStorageRoom.setSelected(true);
					freezRoom.setSelected(false);
					tempChangeRoom.setSelected(false);
					coldStorageRoom.setImageResource(R.drawable.ref_cold_storage_blue);
					freezRoom.setImageResource(R.drawable.ref_freez_gray);
					tempChangeRoom.setImageResource(R.drawable.ref_temp_change_gray);
				}
			}

		});

		// 选择冷冻室
		freezRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same selection rules as the cold storage room, with the freeze room as the
				// chosen one.
				foodLocaleS = getResources().getString(R.string.freeze_room);
				if (freezRoom.isSelected()) {
					freezRoom.setSelected(false);
					freezRoom.setImageResource(R.drawable.ref_freez_gray);
					foodLocaleS = null;
				} else {
					freezRoom.setSelected(true);
					coldStorageRoom.setSelected(false);
					tempChangeRoom.setSelected(false);
					freezRoom.setImageResource(R.drawable.ref_freez_blue);
					coldStorageRoom.setImageResource(R.drawable.ref_cold_storage_gray);
					tempChangeRoom.setImageResource(R.drawable.ref_temp_change_gray);
				}
			}
		});
		// 选择变温室
		tempChangeRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same selection rules again, with the temperature-change room as the chosen one.
				foodLocaleS = getResources().getString(R.string.temp_change_room);
				if (tempChangeRoom.isSelected()) {
					tempChangeRoom.setSelected(false);
					tempChangeRoom.setImageResource(R.drawable.ref_temp_change_gray);
					foodLocaleS = null;
				} else {
					tempChangeRoom.setSelected(true);
					coldStorageRoom.setSelected(false);
					freezRoom.setSelected(false);
					tempChangeRoom.setImageResource(R.drawable.ref_temp_change_blue);
					freezRoom.setImageResource(R.drawable.ref_freez_gray);
					coldStorageRoom.setImageResource(R.drawable.ref_cold_storage_gray);
				}
			}
		});
		// 确认数据填写信息
		configAddFood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null and, for name and count, empty text are rejected here. Scanning fills name
				// and count through setText, which fires their TextWatchers, so those two count as set.
				if (foodNameS==null || foodNameS.isEmpty() || foodCreateTimeS==null || foodSaveTimeS==null || foodCountS==null || foodCountS.isEmpty() || foodLocaleS==null) {
					Toast.makeText(RefAddFoodActivity.this, RefAddFoodActivity.this.getResources().getString(R.string.info_cant_null), Toast.LENGTH_SHORT).show();
				} else {
					RefFoodInfoBeanEntity fib = new RefFoodInfoBeanEntity(
							foodNameS,
							foodCreateTimeS,
							foodSaveTimeS,
							foodCountS,
							foodLocaleS);
					// The boolean result only picks the toast. The form stays filled after a save,
					// so confirming again calls addFoodInfo with the same values.
					boolean added = new RefFoodInfoDao(RefAddFoodActivity.this).addFoodInfo(fib);
					Toast.makeText(RefAddFoodActivity.this, RefAddFoodActivity.this.getResources().getString(added ? R.string.add_data_success : R.string.save_fail), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	/**
	 * Writes the picked date into the shared year, month and day before formatting, so the next
	 * dialog of either kind opens on it.
	 */
	private DatePickerDialog.OnDateSetListener CreateDateListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int myear, int mMonth, int mDay) {
			year = myear;
			month = mMonth;
			day = mDay;
		    updateDate();
		}
		//当DatePickerDialog关闭时，更新日期显示
		private void updateDate(){
			String mMonths = "";
			// Pads the zero-based month and the day to two digits: mMonth 2 gives "03" and mMonth 10
			// gives "11", day 5 gives "05", so dates compare as strings in date order.
			if(month+1 < 10 ){
				mMonths = "0" + (month+1);
			}else{
				mMonths = "" + (month+1);
			}
			foodCreateTime.setText(year+"-"+mMonths+"-"+(day < 10 ? "0" + day : day));
			// The stored value is the shown text, so a picked date and its saved string always
			// match.
			foodCreateTimeS = foodCreateTime.getText().toString().trim();
		}
	};

	/**
	 * 显示产生日期对话框
	 */
	protected  void showCreateDateDialog(){
		DatePickerDialog dpd = new DatePickerDialog(this,CreateDateListener,year,month,day);
		dpd.show();
	}
	/**
	 * Same formatting as the production date, written to the storage date view and foodSaveTimeS
	 * instead.
	 */
	private DatePickerDialog.OnDateSetListener SaveDateListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int myear, int mMonth, int mDay) {
			year = myear;
			month = mMonth;
			day = mDay;
			updateDate();
		}
		//当DatePickerDialog关闭时，更新日期显示
		private void updateDate(){
			String mMonths = "";
			if(month+1 < 10 ){
				mMonths = "0" + (month+1);
			}else{
				mMonths = "" + (month+1);
			}
			foodSaveTime.setText(year+"-"+mMonths+"-"+(day < 10 ? "0" + day : day));
			foodSaveTimeS = foodSaveTime.getText().toString().trim();
		}
	};

	/**
	 * 显示日期对话框
	 */
	protected  void showSaveDateDialog(){
		// Opens on the last date picked in either dialog, or on today before any pick.
		DatePickerDialog dpd = new DatePickerDialog(this,SaveDateListener,year,month,day);
		dpd.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the form unchanged.
			if(resultCode == RESULT_OK){
				String result = intent.getExtras().getString("result");
				// Expects four lines: name, production date, storage date and count. String.split
				// drops trailing empty strings, so a result ending in one newline still gives four
				// parts, while three or five lines lead to the error toast.
				String[] foodInfo = result.split("\n");
				// 扫描结果按行分为四个字段
				if(foodInfo.length == 4){
					String food_name=foodInfo[0];
					String food_create_time=foodInfo[1];
					String food_save_time=foodInfo[2];
					String food_count=foodInfo[3];
					// 获取数据，显示在界面上
					foodName.setText(food_name);
					foodCreateTime.setText(food_create_time);
					foodSaveTime.setText(food_save_time);
					foodCount.setText(food_count);
					// The date views have no watchers, so their strings are copied here by hand.
					// Scanned dates are kept exactly as scanned rather than reformatted like
					// picked ones, and the room still has to be chosen by tapping.
					foodCreateTimeS = foodCreateTime.getText().toString().trim();
					foodSaveTimeS = foodSaveTime.getText().toString().trim();
				}else{
					Toast.makeText(RefAddFoodActivity.this, RefAddFoodActivity.this.getResources().getString(R.string.scan_content_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
