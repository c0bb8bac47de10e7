/*
 * Runs five NumberPicker wheels taken from a given view to pick a date and, optionally, a time.
 * initDateTimePicker must be called first to set each wheel's range and starting value. After
 * that, changes to the year or month wheel call fitDays, which caps the day wheel at that month's
 * length. getTime formats whatever the wheels show. Without time selection, the hour and minute
 * wheels are hidden and left out of the result.
 */
package com.dorlerex.wmh.views.timewheel;

import android.view.View;
import android.widget.NumberPicker;

import com.dorlerex.xjykdx.activity.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * @description 日期时间选择：R.layout.timepicker里的年、月、日、时、分五个滚轮，
 * 日的上限随年月变化；getTime()给出"yyyy-MM-dd HH:mm"（只选日期时为"yyyy-MM-dd"）
 */
public class WheelMain {
	/** 屏幕高度，由调用方设置 */
	public int screenheight;
	private final NumberPicker year, month, day, hour, min;
	private final boolean hasSelectTime;

	/** hasSelectTime为false时只选日期，不显示时、分 */
	public WheelMain(View view, boolean hasSelectTime) {
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		hour = (NumberPicker) view.findViewById(R.id.hour);
		min = (NumberPicker) view.findViewById(R.id.min);
		this.hasSelectTime = hasSelectTime;
		if (!hasSelectTime) {
			hour.setVisibility(View.GONE);
			min.setVisibility(View.GONE);
		}
		// Only the year and month decide how long a month is, so the day wheel needs no listener
		// of its own.
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		year.setOnValueChangedListener(fitDays);
		month.setOnValueChangedListener(fitDays);
	}

	/** month从0开始（Calendar.MONTH） */
	public void initDateTimePicker(int year, int month, int day, int hour, int min) {
		// The year range runs from the given year to ten years later, so earlier years cannot be
		// chosen. The month wheel shows 1 to 12, which is why 1 is added to the zero-based month.
		range(this.year, year, year + 10, year);
		range(this.month, 1, 12, month + 1);
		// Days up to 31 are allowed at first. The fitDays call at the end then lowers the maximum,
		// for example to 29 for February in a leap year.
		range(this.day, 1, 31, day);
		range(this.hour, 0, 23, hour);
		range(this.min, 0, 59, min);
		fitDays();
	}

	public String getTime() {
		// Locale.US keeps the digits ASCII, and the month wheel is already 1-based. Example: month
		// 3, day 5, hour 9 and minute 7 give "-03-05 09:07" after the year.
		String date = String.format(Locale.US, "%d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
		return hasSelectTime ? date + String.format(Locale.US, " %02d:%02d", hour.getValue(), min.getValue()) : date;
	}

	private static void range(NumberPicker picker, int from, int to, int value) {
		picker.setMinValue(from);
		picker.setMaxValue(to);
		picker.setValue(value);
	}

	private void fitDays() {
		Calendar calendar = Calendar.getInstance();
		// Clearing removes the current time fields, so only the chosen year, month and day 1
		// define the date. getActualMaximum then returns a value from 28 to 31.
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
