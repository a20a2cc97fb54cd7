package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * A grid of icon items; a tap closes the dialog and gives the listener the item's index.
 */
public class BLGrildAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static class BLGrildItem {
		private int iconResId;
		private int nameResId;

		public int getIconResId() {
			return iconResId;
		}

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}

		public int getNameResId() {
			return nameResId;
		}

		public void setNameResId(int nameResId) {
			this.nameResId = nameResId;
		}
	}

	public static Dialog showAlert(final Context context, String title, final List<BLGrildItem> items, final OnAlertSelectId listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// the items take the dialog's theme, so their words read on its background
		GridView grid = new GridView(builder.getContext());
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				view.setGravity(Gravity.CENTER);
				view.setText(items.get(position).getNameResId());
				view.setCompoundDrawablesWithIntrinsicBounds(0, items.get(position).getIconResId(), 0, 0);
				return view;
			}
		});
		builder.setView(grid);
		if (title != null && title.length() > 0) builder.setTitle(title);
		final AlertDialog dialog = builder.create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (listener != null) listener.onClick(position);
			}
		});
		dialog.show();
		return dialog;
	}
}
