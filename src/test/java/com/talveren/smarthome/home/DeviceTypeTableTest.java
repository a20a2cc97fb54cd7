package com.talveren.smarthome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.application.GreeApplicationInitUtil;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.talveren.smarthome.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The home page opens a device through its row: the named login method and screen must exist. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeTableTest {

	@Test
	public void everyRowNamesALoginMethodAndAScreen() throws Exception {
		GreeApplicationInitUtil.getDBUtil().initDataBaseDao();
		List<DeviceTypeTableEntity> rows = GreeApplaction.deviceTypeDao.queryForAll();
		assertFalse(rows.isEmpty());
		for (DeviceTypeTableEntity row : rows) {
			boolean found = false;
			for (Method m : LoginUtil.class.getDeclaredMethods()) {
				found |= m.getName().equals(row.getLoginDeviceUtilId()) && m.getParameterTypes().length == 2
						&& m.getParameterTypes()[1] == LoginUtil.LoginCallBack.class;
			}
			assertTrue(row.getLoginDeviceUtilId(), found);
			Class.forName(row.getActivityId());
		}
	}

	@Test
	public void aMidTakesTheTypeOfTheLongestCodeItStartsWith() {
		assertEquals(10201, DeviceClassfiyUtil.getGreeDeviceType("60"));
		assertEquals(10202, DeviceClassfiyUtil.getGreeDeviceType("605d01"));
		assertEquals(10302, DeviceClassfiyUtil.getGreeDeviceType("828500"));
		assertEquals(0, DeviceClassfiyUtil.getGreeDeviceType("8200"));
	}
}
