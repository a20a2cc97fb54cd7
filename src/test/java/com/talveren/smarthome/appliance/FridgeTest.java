package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.RefAddFoodActivity;
import com.talveren.smarthome.activity.appliance.RefCommonMainActivity;
import com.talveren.smarthome.activity.appliance.RefPowerManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FridgeTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void compartmentsAndFunctions() throws Exception {
		Activity home = open("123456", "CldRmSG", 2, "FrzRmSG", 3, "ChgRmSG", 9);
		assertTrue(home instanceof RefCommonMainActivity);
		assertEquals("4", ((TextView) home.findViewById(R.id.code_storage_temp_num)).getText().toString());
		assertEquals("-22", ((TextView) home.findViewById(R.id.ice_room_temp)).getText().toString());
		home.findViewById(R.id.cold_storage_temp_add).performClick();
		assertTrue(reached("CldRmSG", 3));
		home.findViewById(R.id.freeze_temp_reduce).performClick();
		assertTrue(reached("FrzRmSG", 2));
		home.findViewById(R.id.temp_change_fruit).performClick();
		assertTrue(reached("ChgRmSG", 0));
		home.findViewById(R.id.temp_change_zero).performClick();
		assertTrue(reached("ChgRmSG", 7));
		home.findViewById(R.id.holiday_text).performClick();
		assertTrue(reached("Holiday", 1));
		home.findViewById(R.id.freeze_show).performClick();
		assertTrue(reached("FastFrz", 1));
		home.findViewById(R.id.pean_switch).performClick();
		assertTrue(reached("Deodz", 1));
		home.findViewById(R.id.intelligent_switch).performClick();
		assertTrue(reached("Intel", 1));

		home.findViewById(R.id.cold_storage_close_switch).performClick();
		assertTrue(reached("CldOff", 1));
		home.findViewById(R.id.electrical_manager_rl).performClick();
		assertTrue(next(home) instanceof RefPowerManagerActivity);
	}

	@Test
	public void foodListMenuAndShopping() throws Exception {
		Activity home = open("123456");
		View menu = popup(home);
		menu.findViewById(R.id.add_food).performClick();
		Activity add = next(home);
		((EditText) add.findViewById(R.id.food_name_edit)).setText("Milk");
		((EditText) add.findViewById(R.id.food_count)).setText("2");
		add.findViewById(R.id.product_data_date).performClick();
		pickDate(2026, 11, 1);
		add.findViewById(R.id.save_time).performClick();
		// a day of this month, up to today, that is stale: one digit of day unless padded
		Calendar now = Calendar.getInstance();
		pickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), Math.min(now.get(Calendar.DAY_OF_MONTH), 9));
		add.findViewById(R.id.freeze_room).performClick();
		add.findViewById(R.id.config_add_foodinfo).performClick();
		add.findViewById(R.id.cold_storage_room).performClick();
		add.findViewById(R.id.config_add_foodinfo).performClick();

		popup(home).findViewById(R.id.food_history).performClick();
		Activity history = next(home);
		GridView cold = history.findViewById(R.id.grid01);
		assertEquals(1, cold.getAdapter().getCount());
		View item = cold.getAdapter().getView(0, null, cold);
		assertEquals("Milk", ((TextView) item.findViewById(R.id.text)).getText().toString());
		assertEquals(R.drawable.ref_food_stale_dated, shadowOf(((ImageView) item.findViewById(R.id.notice)).getDrawable()).getCreatedFromResId());
		history.findViewById(R.id.delete_show).performClick();
		cold.performItemClick(item, 0, 0);
		history.findViewById(R.id.delete_add).performClick();
		assertFalse(history.isFinishing());
		// back in add mode, the entry opens the add screen, as it does on a fresh screen
		history.findViewById(R.id.delete_add).performClick();
		assertTrue(next(history) instanceof RefAddFoodActivity);
		popup(home).findViewById(R.id.food_history).performClick();
		Activity fresh = next(home);
		assertEquals(0, ((GridView) fresh.findViewById(R.id.grid01)).getAdapter().getCount());
		fresh.findViewById(R.id.delete_add).performClick();
		assertTrue(next(fresh) instanceof RefAddFoodActivity);

		home.findViewById(R.id.menu_rl).performClick();
		assertNotNull(shadowOf((WebView) next(home).findViewById(R.id.menu_webview)).getLastLoadedUrl());
		popup(home).findViewById(R.id.shopping).performClick();
		assertNotNull(shadowOf((WebView) next(home).findViewById(R.id.food_shopping_webview)).getLastLoadedUrl());
	}

	/** Opens the fridge's menu of food entries; returns its view. */
	private static View popup(Activity home) {
		home.findViewById(R.id.ref_popup).performClick();
		return shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
