package com.talveren.smarthome.timers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.CheckSameTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLTimeInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;

/** A plug's new timer may not switch at the very second another of its timers switches the other way. */
@RunWith(RobolectricTestRunner.class)
public class ClashTest {
	static void set(BLTimeInfo t, int day, int hour, int min) {
		t.year = 2026;
		t.month = 12;
		t.day = day;
		t.hour = hour;
		t.minute = min;
	}

	@Test
	public void refusesATimerSwitchingWhenAnotherSwitchesBack() {
		ManageDeviceEntity plug = new ManageDeviceEntity();
		plug.setSpminiInfo(new SpminiInfo());
		BLSP2TimerTaskInfo old = new BLSP2TimerTaskInfo();
		old.offEnable = 1;
		set(old.offTime, 20, 7, 30);
		plug.getSpminiInfo().timerTaskList.add(old);

		BLSP2TimerTaskInfo task = new BLSP2TimerTaskInfo();
		task.onEnable = 1;
		set(task.onTime, 20, 7, 30);
		assertTrue(CheckSameTimeUtil.checkExistSameTime(task, plug));
		set(task.onTime, 21, 7, 30);
		assertFalse(CheckSameTimeUtil.checkExistSameTime(task, plug));

		// an off time at the start of today's cycle
		SpminiCycleTimer cycle = new SpminiCycleTimer();
		cycle.weeks[CommonUtil.getWeekByDate()] = 1;
		cycle.startHour = 22;
		plug.getSpMiniCycleTaskList().add(cycle);
		task.offEnable = 1;
		set(task.offTime, 21, 22, 0);
		assertTrue(CheckSameTimeUtil.checkExistSameTime(task, plug));
	}
}
