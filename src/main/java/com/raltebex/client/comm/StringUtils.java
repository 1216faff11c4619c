package com.raltebex.client.comm;

import android.content.Context;
import android.text.InputFilter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、时间与价格格式化、输入过滤
 */
public class StringUtils {

	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
	/** Emoji and other symbols outside the basic plane, and the other pictographs. */
	private static final Pattern EMOJI = Pattern.compile("[\\ud800-\\udfff\\x{10000}-\\x{10ffff}\\u2600-\\u27bf]");
	private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*+=|{}':;\\[\\]<>/?！@#￥%…&*——+|{}【】‘；：”“’、？\\\\]");
	private static final Pattern WHITESPACE = Pattern.compile("\\s");

	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static String trim(String input) {
		return input == null ? "" : input.trim();
	}

	public static String[] split(String text, String delimiter) {
		return text.split(Pattern.quote(delimiter));
	}

	/** Shows server dates with dots: 2016-01-31 becomes 2016.01.31. */
	public static String format(String text) {
		return text == null ? "" : text.replace('-', '.');
	}

	private static Date parse(String time) {
		try {
			return new SimpleDateFormat(SERVER_TIME.substring(0, Math.min(time.trim().length(), SERVER_TIME.length())),
					Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** A server time as "MM-dd HH:mm", or "今天 HH:mm" / "昨天 HH:mm" when recent. */
	public static String formatTime(String time) {
		return formatTime(time, false);
	}

	/** As formatTime(String); withYear keeps the year ("yyyy-MM-dd HH:mm"). */
	public static String formatTime(String time, boolean withYear) {
		Date date = isEmpty(time) ? null : parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		if (withYear) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		long now = System.currentTimeMillis();
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (day.format(date).equals(day.format(new Date(now)))) {
			return "今天 " + hm;
		} else if (day.format(date).equals(day.format(new Date(now - 24L * 3600 * 1000)))) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** The date part of a notice time. */
	public static String formatNoticeDate(String time) {
		Date date = isEmpty(time) ? null : parse(time);
		return date == null ? (time == null ? "" : time) : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String sDefaultCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	public static void setTimeText(String time, Context context, TextView textView) {
		textView.setText(time);
	}

	/** Whole seconds between two timestamps in milliseconds, as text. */
	public static String getDuration(long start, long end) {
		return String.valueOf((end - start) / 1000);
	}

	public static String formatDuration(long start, long end) {
		return getDuration(start, end);
	}

	public static String getTimeStampDifference(long start, long end) {
		return getDuration(start, end);
	}

	/** Two decimals: 12.5 becomes "12.50". */
	public static String formatPrice(double price) {
		return new DecimalFormat("0.00").format(price);
	}

	/** At most two decimals, without trailing zeros: 12.50 becomes "12.5", 12.00 becomes "12". */
	public static String roundNoZero(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	/** A list view's state tag as a number; 0 when there is none. */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int parseTagState(Object obj) {
		return toInt(obj);
	}

	private static InputFilter rejecting(final Pattern... patterns) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
				for (Pattern p : patterns) {
					if (p.matcher(source.subSequence(start, end)).find()) {
						return "";
					}
				}
				return null;
			}
		};
	}

	/** Rejects spaces and emoji (phone numbers, codes, names, passwords). */
	public static InputFilter getInputFilter() {
		return rejecting(WHITESPACE, EMOJI);
	}

	public static InputFilter createInputFilter() {
		return getInputFilter();
	}

	/** Rejects emoji and special characters (free text such as remarks and addresses). */
	public static InputFilter illegalCharFilter() {
		return rejecting(EMOJI, SPECIAL);
	}

	public static InputFilter createInvoiceFilter() {
		return illegalCharFilter();
	}
}
