package com.talveren.smarthome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.db.DatabaseHelper;

/**
 * Base of the app's fragments: a subclass builds its view in setContentView, and doing() is the
 * hook its activity's action runs.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setContentView(inflater, container, savedInstanceState);
	}

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public void doing() {
	}

	public DatabaseHelper getHelper() {
		return DBUtil.getHelper();
	}
}
