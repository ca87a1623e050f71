/*
 * Converts dates to and from fixed display strings with Locale.GERMAN patterns, returning dash
 * placeholders when a date is null. It also groups dated models into buckets keyed by a Danish
 * month name and year. listMonths builds its keys through getMonthAndYear, which translates the
 * English month name via getMonthInDanish. In both grouping methods a null date counts as the
 * current moment.
 */
package dk.pridenex.mitforloeb.util;

import dk.pridenex.model.IDateArrangeable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * This class is responsible for translation between date-strings and DateTimes etc.
 */
public class DateUtil {
	
	public static String formatTime(Date time) {
		if (time == null) {
			return "kl: --:--";
		} else {
			return new SimpleDateFormat("'kl:' HH:mm", Locale.GERMAN).format(time);
		}
	}
	
	public static String formatDateTime(Date dateTime) {
		if (dateTime == null) {
			return "-/- - ---- kl: --:--";
		} else {
			// Day is two digits and month has no leading zero: day 5, month 3, 14:07 gives "05/3 -
			// " followed by the four-digit year and " kl: 14:07".
			return new SimpleDateFormat("dd/M - yyyy 'kl:' HH:mm", Locale.GERMAN).format(dateTime);
		}
	}
	
	/**
	 * The caller chooses both the pattern and the null text; an invalid pattern makes the
	 * SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String formatDateCustom(Date date, String dateFormat, String empty) {
		if (date == null) {
			return empty;
		} else {
			return new SimpleDateFormat(dateFormat, Locale.GERMAN).format(date);
		}
	}

	public static String formatDate(Date date) {
		if (date == null) {
			return "-/- - ----";
		} else {
			return new SimpleDateFormat("dd/M - yyyy", Locale.GERMAN).format(date);
		}
	}
	
	/**
	 * Reads the same "dd/M - yyyy" shape that formatDate writes; on ParseException it returns
	 * null.
	 */
	public static Date parseDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/M - yyyy", Locale.GERMAN);
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String dateAsString(Date date) {
		// Both sides are cut to the start of the day in the default time zone, so only the
		// calendar day is compared. A null date is read by Joda-Time as the current instant and
		// yields the today string.
		DateTime dateTime = new DateTime(date).withTimeAtStartOfDay();
		if (dateTime.isEqual(DateTime.now().withTimeAtStartOfDay())) {
			return "i dag";
		} else if (dateTime.isEqual(DateTime.now().withTimeAtStartOfDay().minusDays(1))) {
			return "i går";			
		} else {
			return formatDate(date);
		}
	}

	/**
	 * Expects the full English month name produced by the Locale.US "MMMM" format; any other input
	 * gives an empty string.
	 */
	public static String getMonthInDanish(String month) {
		switch (month) {
			case "January": return "Januar";
			case "February": return "Februar";
			case "March": return "Marts";
			case "April": return "April";
			case "May": return "Maj";
			case "June": return "Juni";
			case "July": return "Juli";
			case "August": return "August";
			case "September": return "September";
			case "October": return "Oktober";
			case "November": return "November";
			case "December": return "December";
		}
		return "";
	}

	/**
	 * Buckets come out in the order in which their months first appear in the input; no sorting
	 * happens here.
	 */
	public static LinkedHashMap<String, List<dk.pridenex.model.IDateArrangeable>> listMonths(List<IDateArrangeable> modelsWithDateToSort) {
		LinkedHashMap<String, List<IDateArrangeable>> months = new LinkedHashMap<>();
		List<Integer> addedDates = new ArrayList<>();
		for(IDateArrangeable model : modelsWithDateToSort) {
			Calendar cal = Calendar.getInstance();
			if (model.getDateToSort() != null) {
				cal.setTime(model.getDateToSort());
			}  else {
				cal.setTime(new Date());
			}

			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			// Calendar months start at 0, so March is 2. Its key is the digit "2" followed by the
			// year's four digits, parsed as one integer, so each month-and-year pair gets a
			// distinct number.
			int monthAndYear = Integer.parseInt(String.valueOf(month) + String.valueOf(year));

			if(!addedDates.contains(monthAndYear)) {
				addedDates.add(monthAndYear);
				List<IDateArrangeable> list = new ArrayList<>();
				list.add(model);
				// The key is built from the same date as the integer above, with null also mapped
				// to now, so the get in the else branch finds the bucket created here.
				months.put(getMonthAndYear(model.getDateToSort()), list);
			} else {
				months.get(getMonthAndYear(model.getDateToSort())).add(model);
			}
		}
		return months;
	}

	public static String getMonthAndYear(Date date) {
		// Month names are formatted in Locale.US so that getMonthInDanish's English cases match.
		SimpleDateFormat monthSDF = new SimpleDateFormat("MMMM", Locale.US);
		SimpleDateFormat yearSDF = new SimpleDateFormat("yyyy", Locale.GERMAN);

		if (date == null) {
			date = new Date();
		}

		String month = getMonthInDanish(monthSDF.format(date));
		String year = yearSDF.format(date);
		return month + " " + year;
	}
}
