package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talveren.smarthome.R;

/**
 * A grid of the built-in device icons; the listener gets the drawable id of the tapped one.
 */
public class GreeIconSelectedAlert {

	public interface OnAlertSelectId {
		void onClick(int resId);
	}

	private static final int[] ICONS = { R.drawable.icon_default, R.drawable.icon_spmini, R.drawable.icon_sp2, R.drawable.icon_rm,
			R.drawable.icon_a1, R.drawable.icon_s1, R.drawable.icon_m1, R.drawable.icon_camera, R.drawable.icon_curtain,
			R.drawable.icon_dna };

	public static Dialog showAlert(final Context context, final OnAlertSelectId listener) {
		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return ICONS.length;
			}

			@Override
			public Object getItem(int position) {
				return ICONS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
				view.setImageResource(ICONS[position]);
				return view;
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(grid).create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (listener != null) listener.onClick(ICONS[position]);
			}
		});
		dialog.show();
		return dialog;
	}
}
