/*
 * Fills the year, month, day and optional hour and minute wheels with labels, keeps the length of
 * the day wheel matched to the chosen year and month, and reads the selection back as text. The
 * constructor fills the fixed wheels, setTime positions them, and getTime formats them. The day
 * wheel gets its items only from updateDays, which runs on every year or month change through one
 * shared changing listener and once more inside setTime. Until setTime or a date change has run,
 * the day wheel is empty, its index stays 0, and getTime reads day 01.
 */
package com.raltebex.client.view;

import com.lordebex.raltebex.R;

import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the year, month and day wheels of a time picker layout, plus its hour and minute wheels
 * (ids hour and mins) when showTime is set. Months are 0-based in and 1-based in the text, which
 * is "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time.
 */
public class TimePickerHelper {

	/** Screen height in pixels; when set before setTime, the wheel text is sized from it. */
	public int screenHeight;

	private final boolean showTime;
	private final int startYear;
	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final WheelView hourWheel;
	private final WheelView minuteWheel;

	/**
	 * startYear is index 0 of the year wheel; an endYear below startYear leaves the year wheel
	 * empty.
	 */
	public TimePickerHelper(View view, boolean showTime, int startYear, int endYear) {
		this.showTime = showTime;
		this.startYear = startYear;
		yearWheel = (WheelView) view.findViewById(R.id.year);
		monthWheel = (WheelView) view.findViewById(R.id.month);
		dayWheel = (WheelView) view.findViewById(R.id.day);
		hourWheel = (WheelView) view.findViewById(R.id.hour);
		minuteWheel = (WheelView) view.findViewById(R.id.mins);
		yearWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(startYear, endYear, "%d")));
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(1, 12, "%02d")));
		// One listener on both the year and month wheels rebuilds the day list, so a shorter month
		// clamps the day: index 30 (day 31) moved to a 30-day month becomes index 29 through
		// WheelView.setAdapter.
		WheelView.OnChangedListener dateChanged = new WheelView.OnChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		yearWheel.addChangingListener(dateChanged);
		monthWheel.addChangingListener(dateChanged);
		// The hour and minute wheels may be absent from the layout, so each is checked before use;
		// when showTime is false they are GONE but still filled.
		if (hourWheel != null) {
			hourWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(0, 23, "%02d")));
			hourWheel.setVisibility(showTime ? View.VISIBLE : View.GONE);
		}
		if (minuteWheel != null) {
			minuteWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(0, 59, "%02d")));
			minuteWheel.setVisibility(showTime ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Formats each integer from from to to, inclusive: numbers(1, 12, "%02d") gives "01" to "12",
	 * and to below from gives an empty array.
	 */
	private static String[] numbers(int from, int to, String format) {
		String[] items = new String[Math.max(0, to - from + 1)];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format(Locale.CHINA, format, from + i);
		}
		return items;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() resets every field, so the calendar holds only this year, month and day 1;
		// getActualMaximum then gives the month's length, e.g. 29 labels for February of a leap
		// year.
		c.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d")));
	}

	/** month is 0-based (Calendar.MONTH). */
	public void setTime(int year, int month, int day, int hour, int minute) {
		if (screenHeight > 0) {
			// The text is 3% of the screen height: 1920 px gives 57.6 px text, and WheelView makes
			// each row twice that height.
			float size = screenHeight / 100f * 3;
			for (WheelView w : new WheelView[] { yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel }) {
				if (w != null) {
					w.setTextSize(size);
				}
			}
		}
		yearWheel.setCurrentItem(year - startYear);
		monthWheel.setCurrentItem(month);
		// If the month index changed, the listener has already rebuilt the days; this call covers
		// the case where it did not, so the day wheel has items before it is positioned.
		updateDays();
		// day is 1-based, so it is moved to an index; an index past the month's end is clamped to
		// the last day.
		dayWheel.setCurrentItem(day - 1);
		if (hourWheel != null) {
			hourWheel.setCurrentItem(hour);
		}
		if (minuteWheel != null) {
			minuteWheel.setCurrentItem(minute);
		}
	}

	public void setDateTime(int year, int month, int day, int hour, int minute) {
		setTime(year, month, day, hour, minute);
	}

	public String getTime() {
		// Turns indexes back into numbers: year index 0 is startYear, and month and day add 1, so
		// indexes 2, 0, 4 give startYear+2, month 01, day 05.
		String date = String.format(Locale.CHINA, "%d-%02d-%02d", startYear + yearWheel.getCurrentItem(),
				monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
		if (showTime) {
			// A wheel missing from the layout is written as 00.
			int hour = hourWheel == null ? 0 : hourWheel.getCurrentItem();
			int minute = minuteWheel == null ? 0 : minuteWheel.getCurrentItem();
			date += String.format(Locale.CHINA, " %02d:%02d", hour, minute);
		}
		return date;
	}

	public String getSelectedTime() {
		return getTime();
	}
}
