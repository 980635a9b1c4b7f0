package com.telvinia.snapmerchant.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Price rounding and the deal date checks of the product details screen. Dates are dd-MM-yyyy.
 */
public class Utility {

	/** The value rounded to two decimals, e.g. 12.345 gives 12.35. */
	public static double convertRoundValue(Double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** The time in milliseconds of {@code date} read with {@code pattern}; now if it does not parse. */
	public static long convertStringIntoLongDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return new Date().getTime();
		}
	}

	/** Whether the deal starts today or later. */
	public static boolean currentDateValidation(String today, String dealStart) {
		Date from = parse(today), start = parse(dealStart);
		return from != null && start != null && !start.before(from);
	}

	/** Whether the deal ends after the day it starts. */
	public static boolean salesStartAndEndDateValidation(String start, String end) {
		Date from = parse(start), to = parse(end);
		return from != null && to != null && to.after(from);
	}

	private static Date parse(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			format.setLenient(false);
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
