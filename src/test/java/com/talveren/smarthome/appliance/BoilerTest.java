package com.talveren.smarthome.appliance;

import static com.talveren.smarthome.appliance.Appliances.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.common.util.CommonUtil;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeBglHomeActivity;
import com.talveren.smarthome.view.TemTextView;
import com.talveren.smarthome.view.WheelView;
import com.talveren.standin.TimerRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoilerTest {
	@After
	public void stop() {
		close();
	}

	@Test
	public void temperatureQueryChartModeAndPower() throws Exception {
		List<Integer> line = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			line.add(40 + i % 5);
		}
		Activity home = open("8600", "Pow", 1, "Wmod", 1, "WsetTmpC", 45, "WsetTmp", 50, "SenTmpC", 141,
				"SvLine", line, "SvLineType", 2);
		assertTrue(home instanceof GreeBglHomeActivity);
		TemTextView heating = home.findViewById(R.id.bgl_win_tem);
		assertEquals(45, heating.getValue());
		home.findViewById(R.id.btn_tem_add).performClick();
		assertTrue(reached("WsetTmpC", 46));
		heating.performClick();
		Activity set = next(home);
		((WheelView) set.findViewById(R.id.wheel_temp)).setCurrentItem(25);
		set.findViewById(R.id.layout_base).performClick();
		assertTrue(reached("WsetTmpC", 55));

		home.findViewById(R.id.bgl_tem_layout).performClick();
		Activity query = next(home);
		assertEquals("41", ((TextView) query.findViewById(R.id.current_heating_temp_tv)).getText().toString());

		home.findViewById(R.id.bgl_energy_layout).performClick();
		Activity chart = next(home);
		chart.findViewById(R.id.ensv_switch).performClick();
		chart.findViewById(R.id.btn_save).performClick();
		assertTrue(reached("SvSt", 1));
		assertEquals(line, appliance.state.get("SvLine"));

		home.findViewById(R.id.bgl_outside_btn).performClick();
		confirm();
		assertTrue(reached("Wout", 1));
		home.findViewById(R.id.bgl_mode_btn).performClick();
		assertTrue(reached("Wmod", 0));
		home.findViewById(R.id.btn_image_right).performClick();
		assertTrue(reached("Pow", 0));
	}

	@Test
	public void timerListAndNewTimer() throws Exception {
		JSONObject morning = JSON.parseObject("{id:1,hr:7,min:0,enable:0,week:[1,1,1,1,1,1,1],cmd:[{opt:['Pow','WsetTmpC'],p:[1,50]}]}");
		morning.put("name", CommonUtil.parseData("Morning".getBytes()));
		Activity home = open("8600", "Pow", 1, "Wmod", 1);
		Map<Integer, JSONObject> onDevice = TimerRoutes.items(appliance, "timers");
		onDevice.put(1, morning);
		home.findViewById(R.id.btn_timer2).performClick();
		Activity list = next(home);
		ListView timers = list.findViewById(R.id.timer_listview);
		assertTrue(waitFor(() -> timers.getAdapter().getCount() == 1));
		View item = timers.getAdapter().getView(0, null, timers);
		assertTrue(((TextView) item.findViewById(R.id.task_name)).getText().toString().startsWith("Morning"));

		list.findViewById(R.id.btn_image_right).performClick();
		Activity set = next(list);
		((TextView) set.findViewById(R.id.timer_name)).setText("Night");
		((WheelView) set.findViewById(R.id.wheel_hour)).setCurrentItem(22);
		set.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(() -> onDevice.size() == 2));
		JSONObject night = onDevice.get(0);
		assertEquals(22, night.getIntValue("hr"));
		assertEquals(0, night.getIntValue("id"));
	}

	/** A timer whose command holds only the power value is listed without a temperature. */
	@Test
	public void timerWithOnlyPowerIsListed() throws Exception {
		JSONObject off = JSON.parseObject("{id:1,hr:22,min:0,enable:0,week:[1,1,1,1,1,1,1],cmd:[{opt:['Pow'],p:[0]}]}");
		off.put("name", CommonUtil.parseData("Off".getBytes()));
		Activity home = open("8600", "Pow", 1, "Wmod", 1);
		TimerRoutes.items(appliance, "timers").put(1, off);
		home.findViewById(R.id.btn_timer2).performClick();
		ListView timers = next(home).findViewById(R.id.timer_listview);
		assertTrue(waitFor(() -> timers.getAdapter().getCount() == 1));
		View item = timers.getAdapter().getView(0, null, timers);
		assertEquals(View.INVISIBLE, item.findViewById(R.id.task_set_temp).getVisibility());
	}
}
