package com.talveren.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.NumericWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Wheel pickers for a value, a date, or a time; confirming hands the chosen values to the listener.
 */
public class BLTimerAlert {

	public interface OnAlertClick {
		void onClick(String value);
	}

	public interface OnDateAlertClick {
		void onClick(int year, int month, int day);
	}

	public interface OnYearAlertClick {
		void onClick(int year, int month, int day, int hour, int min);
	}

	public interface OnHourAlertClick {
		void onClick(int hour, int min);
	}

	public interface OnMinAlertClick {
		void onClick(int min, int second);
	}

	public interface OnSecondAlertClick {
		void onClick(int hour, int min, int second);
	}

	private static final int MIN_YEAR = 2000, MAX_YEAR = 2099;

	/** Values min, min + step ... max; the chosen one as text, e.g. "2.5". */
	public static Dialog showAlert(Context context, float value, float min, float max, float step, final OnAlertClick listener) {
		final String[] items = new String[(int) ((max - min) / step) + 1];
		for (int i = 0; i < items.length; i++) items[i] = String.valueOf(min + i * step);
		final WheelView wheel = wheel(context, new ArrayAdapter(items), Math.round((value - min) / step), null);
		return show(context, null, new Runnable() {
			public void run() {
				listener.onClick(items[wheel.getCurrentItem()]);
			}
		}, wheel);
	}

	/** The items array[min] ... array[max], starting at array[position]. */
	public static Dialog showAlert(Context context, int position, int min, int max, String[] array, final OnAlertClick listener) {
		final String[] items = new String[max - min + 1];
		System.arraycopy(array, min, items, 0, items.length);
		final WheelView wheel = wheel(context, new ArrayAdapter(items), position - min, null);
		return show(context, null, new Runnable() {
			public void run() {
				listener.onClick(items[wheel.getCurrentItem()]);
			}
		}, wheel);
	}

	/** month is 0-based on the way in, 1-based on the way out; day is 1-based. */
	public static Dialog showDateAlert(Context context, int year, int month, int day, final OnDateAlertClick listener) {
		final WheelView[] w = dateWheels(context, year, month, day - 1);
		return show(context, null, new Runnable() {
			public void run() {
				listener.onClick(MIN_YEAR + w[0].getCurrentItem(), w[1].getCurrentItem() + 1, w[2].getCurrentItem() + 1);
			}
		}, w);
	}

	/** month and day are indexes (0-based) both ways. */
	public static Dialog showYearAlert(Context context, int year, int month, int day, int hour, int min, final OnYearAlertClick listener) {
		final WheelView[] d = dateWheels(context, year, month, day);
		final WheelView h = wheel(context, new NumericWheelAdapter(0, 23, "%02d"), hour, context.getString(R.string.alert_hour));
		final WheelView m = wheel(context, new NumericWheelAdapter(0, 59, "%02d"), min, context.getString(R.string.alert_min));
		return show(context, null, new Runnable() {
			public void run() {
				listener.onClick(MIN_YEAR + d[0].getCurrentItem(), d[1].getCurrentItem(), d[2].getCurrentItem(), h.getCurrentItem(),
						m.getCurrentItem());
			}
		}, d[0], d[1], d[2], h, m);
	}

	public static Dialog showHourAlert(Context context, int hour, int min, final OnHourAlertClick listener) {
		final WheelView h = wheel(context, new NumericWheelAdapter(0, 23, "%02d"), hour, context.getString(R.string.alert_hour));
		final WheelView m = wheel(context, new NumericWheelAdapter(0, 59, "%02d"), min, context.getString(R.string.alert_min));
		return show(context, null, new Runnable() {
			public void run() {
				listener.onClick(h.getCurrentItem(), m.getCurrentItem());
			}
		}, h, m);
	}

	public static Dialog showMinAlert(Context context, int min, int second, OnMinAlertClick listener) {
		return showMinAlert(context, null, min, second, listener);
	}

	public static Dialog showMinAlert(Context context, String title, int min, int second, final OnMinAlertClick listener) {
		final WheelView m = wheel(context, new NumericWheelAdapter(0, 59, "%02d"), min, context.getString(R.string.alert_min));
		final WheelView s = wheel(context, new NumericWheelAdapter(0, 59, "%02d"), second, context.getString(R.string.alert_second));
		return show(context, title, new Runnable() {
			public void run() {
				listener.onClick(m.getCurrentItem(), s.getCurrentItem());
			}
		}, m, s);
	}

	public static Dialog showSecondAlert(Context context, int hour, int min, int second, final OnSecondAlertClick listener) {
		final WheelView h = wheel(context, new NumericWheelAdapter(0, 23, "%02d"), hour, context.getString(R.string.alert_hour));
		final WheelView m = wheel(context, new NumericWheelAdapter(0, 59, "%02d"), min, context.getString(R.string.alert_min));
		final WheelView s = wheel(context, new NumericWheelAdapter(0, 59, "%02d"), second, context.getString(R.string.alert_second));
		return show(context, null, new Runnable() {
			public void run() {
				listener.onClick(h.getCurrentItem(), m.getCurrentItem(), s.getCurrentItem());
			}
		}, h, m, s);
	}

	/** Year, month and day wheels; the day wheel follows the length of the chosen month. */
	private static WheelView[] dateWheels(Context context, int year, int month, int day) {
		final WheelView y = wheel(context, new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, null), year - MIN_YEAR, context.getString(R.string.alert_year));
		final WheelView m = wheel(context, new NumericWheelAdapter(1, 12, "%02d"), month, context.getString(R.string.alert_month));
		final WheelView d = wheel(context, new NumericWheelAdapter(1, 31, "%02d"), 0, context.getString(R.string.alert_day));
		OnWheelChangedListener days = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int n = new GregorianCalendar(MIN_YEAR + y.getCurrentItem(), m.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
				int cur = d.getCurrentItem();
				d.setAdapter(new NumericWheelAdapter(1, n, "%02d"));
				d.setCurrentItem(Math.min(cur, n - 1));
			}
		};
		days.onChanged(null, 0, 0);
		d.setCurrentItem(day);
		y.addChangingListener(days);
		m.addChangingListener(days);
		return new WheelView[] { y, m, d };
	}

	private static WheelView wheel(Context context, WheelAdapter adapter, int current, String label) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(adapter);
		wheel.setCyclic(true);
		wheel.setCurrentItem(current);
		if (label != null) wheel.setLabel(label);
		return wheel;
	}

	private static Dialog show(Context context, String title, final Runnable onConfirm, WheelView... wheels) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// the wheels draw dark text: a light ground under them, whatever the dialog's theme
		layout.setBackgroundColor(0xffffffff);
		for (WheelView wheel : wheels) layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onConfirm.run();
					}
				}).setNegativeButton(R.string.cancel, null);
		if (title != null) builder.setTitle(title);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	private static class ArrayAdapter implements WheelAdapter {
		private final String[] mItems;

		ArrayAdapter(String[] items) {
			mItems = items;
		}

		@Override
		public int getMaximumLength() {
			return 0;
		}

		@Override
		public int getItemsCount() {
			return mItems.length;
		}

		@Override
		public String getItem(int index) {
			return mItems[index];
		}
	}
}
