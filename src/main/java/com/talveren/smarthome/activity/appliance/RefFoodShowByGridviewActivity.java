/*
 * Loads every stored food record through RefFoodInfoDao and splits the records by location string
 * into three grids. Each grid item gets a notice picture when its save date is today or earlier.
 * The text of delete_add acts as the mode switch: with the food_add text a grid tap opens the
 * detail screen, and with the delete_ensure text a tap selects or deselects the item. Selected
 * positions collect in flag_select_list1..3 until the listener installed by Delete_add_listener
 * removes them from the display lists and the parallel foods lists and deletes the records through
 * the DAO. onCreate must run initView, initData, initAdapter and initListener in that order,
 * because each step reads fields the one before it fills.
 */
package com.talveren.smarthome.activity.appliance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.RefFoodGridViewAdapter;
import com.talveren.smarthome.adapter.RefFoodGridViewHolder;
import com.talveren.smarthome.db.dao.RefFoodInfoDao;
import com.talveren.smarthome.entity.RefFoodGridViewbeanEntity;
import com.talveren.smarthome.entity.RefFoodInfoBeanEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All screen state lives in fields: for each grid there is one display list, one record list, one
 * save-time list and one selection list, matched by index.
 */
public class RefFoodShowByGridviewActivity extends Activity {

	/**
	 * grid01, grid02 and grid03 show the code_storage_room, freeze_room and temp_change_room
	 * items, in the order initData tests those strings.
	 */
	GridView grid01;
	GridView grid02;
	GridView grid03;
	ImageView select;
	ImageView notice;

	private List<RefFoodInfoBeanEntity> foodInfoList;
	/**
	 * mDatas1 is handed to gridAdapter1, and its element i stands for foods1 element i; after a
	 * removal the code calls notifyDataSetChanged so the grid redraws.
	 */
	private List<RefFoodGridViewbeanEntity> mDatas1;
	private List<RefFoodGridViewbeanEntity> mDatas2;
	private List<RefFoodGridViewbeanEntity> mDatas3;
	private ImageView leftBack, add;
	private TextView titleShow, deleteShow;
	/**
	 * Scratch field that initData refills for each record before adding it to one of the display
	 * lists.
	 */
	private RefFoodGridViewbeanEntity bean;

	RefFoodGridViewAdapter gridAdapter1;
	RefFoodGridViewAdapter gridAdapter2;
	RefFoodGridViewAdapter gridAdapter3;
	TextView delete_add;
	List<Integer> imageIds = new ArrayList<Integer>();
	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Positions selected in grid01 while in delete mode; a position is added on select and removed
	 * on deselect, so it holds only items whose flag_select is 1.
	 */
	private List<Integer> flag_select_list1 = new ArrayList<Integer>();
	private List<Integer> flag_select_list2 = new ArrayList<Integer>();
	private List<Integer> flag_select_list3 = new ArrayList<Integer>();
	// The foods of each room, in step with mDatas1, mDatas2 and mDatas3
	private List<RefFoodInfoBeanEntity> foods1 = new ArrayList<RefFoodInfoBeanEntity>();
	private List<RefFoodInfoBeanEntity> foods2 = new ArrayList<RefFoodInfoBeanEntity>();
	private List<RefFoodInfoBeanEntity> foods3 = new ArrayList<RefFoodInfoBeanEntity>();
	/**
	 * Holds the save time of the most recently read record for that room; the matching lists below
	 * keep one save time per grid item.
	 */
	private String coldStorageRoomSaveTime = "";
	private String freezRoomRoomSaveTime = "";
	private String tempChangeRoomSaveTime = "";
	/**
	 * Indexed like mDatas1, because isOverDate reads element i of both lists together.
	 */
	private List<String> coldStorageRoomSaveTimeList;
	private List<String> freezRoomRoomSaveTimeList;
	private List<String> tempChangeRoomSaveTimeList;
	/**
	 * Both are rebuilt on every isOverDate call.
	 */
	private Date nowDate;
	private SimpleDateFormat format;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The calls below must stay in this order: foodInfoList is loaded in initView, initData
		// turns it into mDatas1..3, initAdapter wraps those lists, and initListener needs the
		// adapters and views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_food_info_gridview);
		initView();
		initData(foodInfoList);
		initAdapter(mDatas1, mDatas2, mDatas3);
		initListener();

	}

	/**
	 * 初始化gridview的一些控件
	 */
	public void initView() {
		// Loading happens here so foodInfoList is set before onCreate passes it to initData; a
		// null result is handled there with a toast.
		foodInfoList = new RefFoodInfoDao(this).queryFoodInfo();
		delete_add = (TextView) findViewById(R.id.delete_add);
		// Starting with the food_add text puts the screen in browse mode, where grid taps open the
		// detail screen instead of selecting.
		delete_add.setText(getResources().getString(R.string.food_add));
		select = (ImageView) findViewById(R.id.select);
		notice = (ImageView) findViewById(R.id.notice);
		grid01 = (GridView) findViewById(R.id.grid01);
		grid02 = (GridView) findViewById(R.id.grid02);
		grid03 = (GridView) findViewById(R.id.grid03);
		leftBack = (ImageView) findViewById(R.id.left_back);
		titleShow = (TextView) findViewById(R.id.title_show);
		add = (ImageView) findViewById(R.id.ref_popup);
		deleteShow = (TextView) findViewById(R.id.delete_show);

	}

	/**
	 * 初始化adapter
	 * 
	 * @param mDatas1
	 * @param mDatas2
	 * @param mDatas3
	 */
	public void initAdapter(List<RefFoodGridViewbeanEntity> mDatas1,
			List<RefFoodGridViewbeanEntity> mDatas2,
			List<RefFoodGridViewbeanEntity> mDatas3) {

		// Each adapter draws one grid from one display list: the name as text and the select,
		// notice and food pictures taken from the bean, so changing a bean and calling
		// notifyDataSetChanged updates its cell.
		gridAdapter1 = new RefFoodGridViewAdapter<RefFoodGridViewbeanEntity>(
				getApplicationContext(), mDatas1,
				R.layout.ref_food_info_gridview_item) {
			@Override
			public void convert(RefFoodGridViewHolder helper,
					RefFoodGridViewbeanEntity item) {
				helper.setText(R.id.text, item.getFood_name());
				helper.setImageResource(R.id.select, item.getSelect_pic());
				helper.setImageResource(R.id.notice, item.getNotice_pic());
				helper.setImageResource(R.id.image, item.getFood_pic());
			}

		};
		gridAdapter2 = new RefFoodGridViewAdapter<RefFoodGridViewbeanEntity>(
				getApplicationContext(), mDatas2,
				R.layout.ref_food_info_gridview_item) {
			@Override
			public void convert(RefFoodGridViewHolder helper,
					RefFoodGridViewbeanEntity item) {
				helper.setText(R.id.text, item.getFood_name());
				helper.setImageResource(R.id.select, item.getSelect_pic());
				helper.setImageResource(R.id.notice, item.getNotice_pic());
				helper.setImageResource(R.id.image, item.getFood_pic());
			}

		};
		gridAdapter3 = new RefFoodGridViewAdapter<RefFoodGridViewbeanEntity>(
				getApplicationContext(), mDatas3,
				R.layout.ref_food_info_gridview_item) {
			@Override
			public void convert(RefFoodGridViewHolder helper,
					RefFoodGridViewbeanEntity item) {
				helper.setText(R.id.text, item.getFood_name());
				helper.setImageResource(R.id.select, item.getSelect_pic());
				helper.setImageResource(R.id.notice, item.getNotice_pic());
				helper.setImageResource(R.id.image, item.getFood_pic());
			}

		};
		// Attaching the adapters makes the grids show the lists filled by initData.
		grid01.setAdapter(gridAdapter1);
		grid02.setAdapter(gridAdapter2);
		grid03.setAdapter(gridAdapter3);

	}

	/**
	 * 对不同的控件进行监听
	 */
	private void initListener() {
		// 返回图标的监听
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 删除的保存功能
		titleShow.setText(getResources().getString(R.string.save_food_history));
		add.setVisibility(View.INVISIBLE);
		deleteShow.setVisibility(View.VISIBLE);
		deleteShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to delete mode only changes the text of delete_add; grid taps then
				// read that text and start selecting items.
				delete_add.setText(getResources().getString(R.string.delete_ensure));
			}
		});

		/**
		 * 对grid01的每一项添加监听器
		 */
		grid01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("qwert", "点击判断前的flag的值：" + position + "     "
						+ mDatas1.get(position).getFlag_select());
				if (mDatas1.get(position).getFlag_select() == 0
						&& delete_add.getText().equals(
								getResources().getString(R.string.delete_ensure))) {
					mDatas1.get(position).setSelect_pic(R.drawable.ref_select_flag);
					// A flag of 1 marks the item as selected; the delete listener checks it again
					// before removing the item, and it keeps a position from being added twice.
					mDatas1.get(position).setFlag_select(1);
					gridAdapter1.notifyDataSetChanged();
					Log.e("qwert", "点击判断后的flag的值：" + position + "     "
							+ mDatas1.get(position).getFlag_select());
					flag_select_list1.add(position);
					// Reinstalls the deletion listener on delete_add, replacing the one set in
					// initListener; that listener reads the selection lists when clicked, so the
					// position passed here plays no part in it.
					Delete_add_listener(position);
				} else if (mDatas1.get(position).getFlag_select() == 1
						&& delete_add.getText().equals(
								getResources().getString(R.string.delete_ensure))) {
					// Clearing select_pic and the flag undoes the selection made in the branch
					// above.
					mDatas1.get(position).setSelect_pic(0);
					mDatas1.get(position).setFlag_select(0);
					gridAdapter1.notifyDataSetChanged();
					Log.e("qwert", "点击判断后的flag的值：" + position + "     "
							+ mDatas1.get(position).getFlag_select());
					// indexOf turns the position value into its index in the list, so remove(int)
					// drops that entry; for list [5, 2] and position 2, indexOf gives 1 and the
					// list becomes [5]. Passing position directly would remove by index instead.
					flag_select_list1.remove(flag_select_list1.indexOf(position));
					Delete_add_listener(position);
				} else if (delete_add.getText().equals(
						getResources().getString(R.string.food_add))) {
					Intent intent = new Intent(RefFoodShowByGridviewActivity.this,RefFoodDetailActivity.class);
					String food_name = mDatas1.get(position).getFood_name();
					// The same resource string that initData matched to fill grid01 is sent as
					// food_locale, so the detail screen gets this grid's location.
					String food_locale = getResources().getString(R.string.code_storage_room);
					intent.putExtra("food_name", food_name);
					intent.putExtra("food_locale", food_locale);
					startActivity(intent);

				}
			}
		});
		/**
		 * 对grid02的每一项添加监听器
		 */
		grid02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("qwert", "点击判断前的flag的值：" + position + "     "
						+ mDatas2.get(position).getFlag_select());
				if (mDatas2.get(position).getFlag_select() == 0
						&& delete_add.getText().equals(
								getResources().getString(R.string.delete_ensure))) {
					mDatas2.get(position).setSelect_pic(R.drawable.ref_select_flag);
					mDatas2.get(position).setFlag_select(1);
					gridAdapter2.notifyDataSetChanged();
					Log.e("qwert", "点击判断后的flag的值：" + position + "     "
							+ mDatas2.get(position).getFlag_select());
					flag_select_list2.add(position);
					Delete_add_listener(position);
				} else if (mDatas2.get(position).getFlag_select() == 1
						&& delete_add.getText().equals(
								getResources().getString(R.string.delete_ensure))) {
					mDatas2.get(position).setSelect_pic(0);
					mDatas2.get(position).setFlag_select(0);
					gridAdapter2.notifyDataSetChanged();
					Log.e("qwert", "点击判断后的flag的值：" + position + "     "
							+ mDatas2.get(position).getFlag_select());
					flag_select_list2.remove(flag_select_list2.indexOf(position));
					Delete_add_listener(position);
				} else if (delete_add.getText().equals(
						getResources().getString(R.string.food_add))) {
					Intent intent = new Intent(RefFoodShowByGridviewActivity.this,RefFoodDetailActivity.class);
					String food_name = mDatas2.get(position).getFood_name();
					String food_locale = getResources().getString(R.string.freeze_room);
					intent.putExtra("food_name", food_name);
					intent.putExtra("food_locale", food_locale);
					startActivity(intent);

				}
			}
		});
		/**
		 * 对grid03的每一项添加监听器
		 */
		grid03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("qwert", "点击判断前的flag的值3：" + position + "     "
						+ mDatas3.get(position).getFlag_select());
				if (mDatas3.get(position).getFlag_select() == 0
						&& delete_add.getText().equals(
								getResources().getString(R.string.delete_ensure))) {
					mDatas3.get(position).setSelect_pic(R.drawable.ref_select_flag);
					mDatas3.get(position).setFlag_select(1);
					gridAdapter3.notifyDataSetChanged();
					Log.e("qwert", "点击判断后的flag的值3：" + position + "     "
							+ mDatas3.get(position).getFlag_select());
					flag_select_list3.add(position);
					Delete_add_listener(position);
				} else if (mDatas3.get(position).getFlag_select() == 1
						&& delete_add.getText().equals(
								getResources().getString(R.string.delete_ensure))) {
					mDatas3.get(position).setSelect_pic(0);
					mDatas3.get(position).setFlag_select(0);
					gridAdapter3.notifyDataSetChanged();
					Log.e("qwert", "点击判断后的flag的值3：" + position + "     "
							+ mDatas3.get(position).getFlag_select());
					flag_select_list3.remove(flag_select_list3.indexOf(position));
					Delete_add_listener(position);
				} else if (delete_add.getText().equals(
						getResources().getString(R.string.food_add))) {
					Intent intent = new Intent(RefFoodShowByGridviewActivity.this,RefFoodDetailActivity.class);
					String food_name = mDatas3.get(position).getFood_name();
					String food_locale = getResources().getString(R.string.temp_change_room);
					intent.putExtra("food_name", food_name);
					intent.putExtra("food_locale", food_locale);
					startActivity(intent);

				}
			}
		});
		/**
		 * 切换删除和添加的操作
		 */
		delete_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delete_add.getText().equals(getResources().getString(R.string.food_add))) {
					startActivity(new Intent(RefFoodShowByGridviewActivity.this, RefAddFoodActivity.class));
					finish();
					return;
				}
				delete_add.setText(getResources().getString(R.string.food_add));
			}
		});

	}

	/**
	 * 具体删除添加的具体实现
	 * 
	 * @param position
	 */
	public void Delete_add_listener(int position) {

		// Installed again after every select or deselect. In delete mode a click removes every
		// selected item from all three grids and the database, then returns to browse mode.
		delete_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In add mode the selection lists are empty, so the add screen opens here.
				if (delete_add.getText().equals(getResources().getString(R.string.food_add))) {
					startActivity(new Intent(RefFoodShowByGridviewActivity.this, RefAddFoodActivity.class));
					finish();
					return;
				}
				// Sorting and then reversing puts the positions in descending order, so each
				// removal leaves lower indexes in place. With [1, 3] the loop removes 3 and then
				// 1; in ascending order, removing 1 first would shift the item at 3 down to 2.
				Collections.sort(flag_select_list1);
				Collections.reverse(flag_select_list1);
				// Each position must still be in delete mode, the list must be non-empty, and the
				// item's flag must be 1 before it is removed; because the list holds only flagged
				// positions, these checks normally pass.
				for (int i : flag_select_list1) {
					if (delete_add.getText().equals(
							getResources()
									.getString(R.string.delete_ensure))
							&& mDatas1.size() > 0
							&& mDatas1.get(i).getFlag_select() == 1) {
						Log.e("qwert", "   进入判断1后的值      " + i);
						mDatas1.remove(i);
						// foods1.remove(i) returns the record that is handed to deleteFoodInfo,
						// and removing the same index from mDatas1 and foods1 keeps the two lists
						// matched by index.
						new RefFoodInfoDao(RefFoodShowByGridviewActivity.this).deleteFoodInfo(foods1.remove(i));
						Log.e("qwert", "                    ");
						Log.e("qwert", "                    ");
					} else if (delete_add.getText().equals(
							getResources().getString(R.string.food_add))) {
						Log.e("FoodShowByGridviewActivity1", delete_add.getText().toString());
						Intent intent = new Intent(RefFoodShowByGridviewActivity.this, RefAddFoodActivity.class);
						startActivity(intent);
						finish();
					}
				}
				// Clearing the list stops the next round from reusing positions that no longer
				// match the shrunken display list.
				flag_select_list1.clear();
				// Same descending removal for grid02, keeping mDatas2 and foods2 matched by index.
				Collections.sort(flag_select_list2);
				Collections.reverse(flag_select_list2);
				for (int i : flag_select_list2) {
					if (delete_add.getText().equals(
							getResources()
									.getString(R.string.delete_ensure))
							&& mDatas2.size() > 0
							&& mDatas2.get(i).getFlag_select() == 1) {
						Log.e("qwert", "   进入判断2后的值      " + i);
						mDatas2.remove(i);
						new RefFoodInfoDao(RefFoodShowByGridviewActivity.this).deleteFoodInfo(foods2.remove(i));
					} else if (delete_add.getText().equals(
							getResources().getString(R.string.food_add))) {
						Log.e("FoodShowByGridviewActivity2", delete_add.getText().toString());
						Intent intent = new Intent(RefFoodShowByGridviewActivity.this,RefAddFoodActivity.class);
						startActivity(intent);
						finish();
					}
				}
				flag_select_list2.clear();
				// Same descending removal for grid03, keeping mDatas3 and foods3 matched by index.
				Collections.sort(flag_select_list3);
				Collections.reverse(flag_select_list3);
				for (int i : flag_select_list3) {
					if (delete_add.getText().equals(
							getResources()
									.getString(R.string.delete_ensure))
							&& mDatas3.size() > 0
							&& mDatas3.get(i).getFlag_select() == 1) {
						Log.e("qwert", "   进入判断3后的值      " + i);
						mDatas3.remove(i);
						new RefFoodInfoDao(RefFoodShowByGridviewActivity.this).deleteFoodInfo(foods3.remove(i));
						Log.e("qwert", "                    ");
						Log.e("qwert", "                    ");
					} else if (delete_add.getText().equals(
							getResources().getString(R.string.food_add))) {
						Log.e("FoodShowByGridviewActivity3", delete_add.getText().toString());
						Intent intent = new Intent(RefFoodShowByGridviewActivity.this,RefAddFoodActivity.class);
						startActivity(intent);
						finish();
					}
				}
				flag_select_list3.clear();
				// Returns to browse mode; this listener stays attached, and its first branch
				// handles the next click in that mode.
				delete_add.setText(getResources().getString(R.string.food_add));
				// All three grids are redrawn because any of them may have lost items.
				gridAdapter1.notifyDataSetChanged();
				gridAdapter2.notifyDataSetChanged();
				gridAdapter3.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按存放位置整理食物数据，并对超期变质的食物进行标识
	 * 
	 * @param foodInfoList
	 */
	private void initData(List<RefFoodInfoBeanEntity> foodInfoList) {
		// Fresh display and save-time lists are made on each call; for every room, the display
		// list and the save-time list are appended together so their indexes line up.
		mDatas1 = new ArrayList<RefFoodGridViewbeanEntity>();
		mDatas2 = new ArrayList<RefFoodGridViewbeanEntity>();
		mDatas3 = new ArrayList<RefFoodGridViewbeanEntity>();
		coldStorageRoomSaveTimeList = new ArrayList<String>();
		freezRoomRoomSaveTimeList = new ArrayList<String>();
		tempChangeRoomSaveTimeList = new ArrayList<String>();
		// A null result shows a prompt to add food and leaves all three grids empty; an empty list
		// gives empty grids with no prompt.
		if (foodInfoList != null) {
			for (int i = 0; i < foodInfoList.size(); i++) {
				String food_name = foodInfoList.get(i).getFoodName();
				// A record whose locale matches none of the three resource strings is skipped and
				// appears in no grid.
				String food_locale = foodInfoList.get(i).getFoodLocale();
				if (food_locale.equals(getResources().getString(
						R.string.code_storage_room))) {
					// Each room uses its own food drawable, so the picture shows the item's
					// location.
					bean = new RefFoodGridViewbeanEntity(0, 0,
							R.drawable.ref_boom, food_name, 0);
					// 根据保存时间，标记超期和变质状态
					coldStorageRoomSaveTime = foodInfoList.get(i)
							.getFoodSaveTime();
					coldStorageRoomSaveTimeList.add(coldStorageRoomSaveTime);
					mDatas1.add(bean);
					foods1.add(foodInfoList.get(i));
					// The whole list is checked again after each append; marking depends only on
					// each item's own date, so the result matches a single pass at the end.
					isOverDate(mDatas1, coldStorageRoomSaveTimeList);
				} else if (food_locale.equals(getResources().getString(
						R.string.freeze_room))) {
					bean = new RefFoodGridViewbeanEntity(0, 0,
							R.drawable.food_freeze, food_name, 0);
					// 根据保存时间，标记超期和变质状态
					freezRoomRoomSaveTime = foodInfoList.get(i)
							.getFoodSaveTime();
					freezRoomRoomSaveTimeList.add(freezRoomRoomSaveTime);
					mDatas2.add(bean);
					foods2.add(foodInfoList.get(i));
					isOverDate(mDatas2, freezRoomRoomSaveTimeList);
				} else if (food_locale.equals(getResources().getString(
						R.string.temp_change_room))) {
					bean = new RefFoodGridViewbeanEntity(0, 0,
							R.drawable.food_temp_change, food_name, 0);
					// 根据保存时间，标记超期和变质状态
					tempChangeRoomSaveTime = foodInfoList.get(i)
							.getFoodSaveTime();
					tempChangeRoomSaveTimeList.add(tempChangeRoomSaveTime);
					mDatas3.add(bean);
					foods3.add(foodInfoList.get(i));
					isOverDate(mDatas3, tempChangeRoomSaveTimeList);
				}
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.please_add_food_first),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断食物是否已经过期，并对显示状态进行修改
	 * 
	 * @param mData
	 * @param dateList
	 */
	@SuppressLint("SimpleDateFormat")
	public void isOverDate(List<RefFoodGridViewbeanEntity> mData,
			List<String> dateList) {
		// Fills in notice_pic for each item whose save time string is not later than today's date
		// string.
		Log.e("hong", "mData: " + mData.size());
		nowDate = new Date();
		// The yyyy-MM-dd pattern gives zero-padded strings whose text order matches date order, so
		// compareTo acts as a date comparison when save times use the same pattern.
		format = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = format.format(nowDate);
		// Element i of dateList must describe element i of mData; initData keeps this by appending
		// to both lists together.
		if (dateList != null) {
			for (int i = 0; i < dateList.size(); i++) {
				String food_save_time = dateList.get(i);
				Log.e("hong", "保存时间" + food_save_time);
				// A save time equal to today's string compares as 0, so food saved today is
				// already marked; a later date compares greater than nowTime and is left unmarked.
				if (nowTime.compareTo(food_save_time) >= 0) {
					// Items that do not pass keep the notice picture they were built with, since
					// this method never resets it.
					mData.get(i).setNotice_pic(
							R.drawable.ref_food_stale_dated);
				}
			}
		}
	}

}
