/*
 * Shows the stored records for one food at one storage location, chosen by the "food_name" and
 * "food_locale" intent extras. onCreate must call initView before initListener, because
 * initListener uses the views and the query result that initView fills in. setFoodDetailList turns
 * each record into one row of the list, and tapping any row opens RefAddFoodActivity and closes
 * this screen.
 */
package com.talveren.smarthome.activity.appliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.db.dao.RefFoodInfoDao;
import com.talveren.smarthome.entity.RefFoodInfoBeanEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 冰箱管理   食物详细信息
 */
public class RefFoodDetailActivity extends Activity {
	/**
	 * The "" defaults are replaced in initView by getStringExtra, which returns null when the
	 * extra is absent.
	 */
	private String food_name = "", food_locale = "";
	private Intent intent;
	private List<RefFoodInfoBeanEntity> foodDetailList;
	private ImageView leftBack, add;
	private TextView titleShow, foodName;
	private ListView foodDetailListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ref_food_detail);
		initView();
		initListener();
	}

	public void initView() {
		leftBack = (ImageView) findViewById(R.id.left_back);
		titleShow = (TextView) findViewById(R.id.title_show);
		add = (ImageView) findViewById(R.id.ref_popup);
		intent = getIntent();
		food_name = intent.getStringExtra("food_name");
		food_locale = intent.getStringExtra("food_locale");
		titleShow.setText(food_name);
		add.setVisibility(View.INVISIBLE);
		// Passes two column/value pairs, name and locale, so the list holds only records that
		// carry both extras.
		foodDetailList = new RefFoodInfoDao(this).queryByTwoRow("foodName", food_name, "foodLocale", food_locale);
		foodDetailListView = (ListView) findViewById(R.id.food_detail_list);
	}

	public void initListener() {
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleShow.setText(food_name);
		add.setVisibility(View.INVISIBLE);
		foodDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The new intent has no extras, so the tapped position and its record are not
				// passed on.
				Intent intent = new Intent(
						RefFoodDetailActivity.this,
						RefAddFoodActivity.class);
				startActivity(intent);
				// Finishing here means pressing Back in the add screen does not return to this
				// list.
				finish();
			}
		});
		setFoodDetailList(foodDetailList);
	}

	/**
	 * 冰箱食物详情列表
	 */
	public void setFoodDetailList(final List<RefFoodInfoBeanEntity> foodDetailList) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// An empty result still reaches setAdapter below, giving a list with no rows.
		for (int i = 0; i < foodDetailList.size(); i++) {
			String message = foodDetailList.get(i).getFoodName()+"   "+foodDetailList.get(i).getFoodCreateTime()+"   "+foodDetailList.get(i).getFoodSaveTime()+
			"   "+foodDetailList.get(i).getFoodCount()+"   "+foodDetailList.get(i).getFoodLocale()+"   ";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("food_info", foodDetailList.get(i).getFoodName());
			map.put("food_create_time", foodDetailList.get(i).getFoodCreateTime());
			map.put("food_save_time", foodDetailList.get(i).getFoodSaveTime());
			map.put("food_count", foodDetailList.get(i).getFoodCount());
			map.put("food_locale", foodDetailList.get(i).getFoodLocale());
			listItem.add(map);
		}
			// The key array and the view id array pair by index, so "food_info" goes to foodinfo,
			// "food_count" to food_count and so on; both arrays must keep the same length and
			// order.
			SimpleAdapter adapter = new SimpleAdapter(this, listItem,
					R.layout.ref_food_info_show_item, new String[] { "food_info","food_create_time","food_save_time","food_count","food_locale" },
					new int[] { R.id.foodinfo,R.id.food_create_time,R.id.food_save_time,R.id.food_count,R.id.food_locale });
			foodDetailListView.setAdapter(adapter);
		}
	}
