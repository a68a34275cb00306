/*
 * Checks the static helpers in Utils. They cover conversion between the day-monthname-year text
 * used on buttons and the year-month-day database form, and the CPD year that starts on the first
 * of August. They also cover two-decimal truncation and the parsers for the web service's JSON
 * answers, which give the Message value or null.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylatec.dto.CityListDTO;
import com.sylatec.dto.UserDetailDTO;
import com.sylatec.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void datesConvertBetweenButtonAndDatabaseForms() {
		// The trailing space that button text carries is accepted. An empty string or an unknown
		// month name gives empty text rather than throwing.
		assertEquals("2024-01-05", Utils.getDBFormatDate("5-January-2024 "));
		assertEquals("5-January-2024", Utils.getUserFormatDate("2024-01-05"));
		assertEquals("", Utils.getDBFormatDate(""));
		assertEquals("", Utils.getDBFormatDate("31-Smarch-2024"));
		// Months are zero-based, so 11 is December. Hour 14, minute 5 comes out on the 12-hour
		// clock with a padded minute: 2:05 PM.
		assertEquals("December", Utils.getFullMonth(11));
		assertEquals("2:05 PM", Utils.getTime(14, 5));

		Calendar due = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, which the minute-precision parses also
		// leave at zero, so the millis compare exactly.
		due.clear();
		due.set(2024, Calendar.MARCH, 9, 14, 5);
		assertEquals(due.getTimeInMillis(), Utils.dateToMillis("9-March-2024 " + Utils.getTime(14, 5)));
		assertEquals(due.getTimeInMillis(), Utils.getDateFromString("9-March-2024 2:05 PM").getTimeInMillis());
		// Adding 5 years to the parsed calendar changes only the year.
		assertEquals("9-March-2029", Utils.addYearInCalender(Utils.getCalFromString("9-March-2024 "), 5));
	}

	@Test
	public void cpdYearRunsFromTheLatestFirstOfAugust() {
		Calendar start = Utils.getFirstDateOfYearCal();
		Calendar today = Calendar.getInstance();
		assertEquals(Calendar.AUGUST, start.get(Calendar.MONTH));
		assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
		// The start is the latest first of August not after today, and one year later is past
		// today.
		assertFalse(start.after(today));
		start.add(Calendar.YEAR, 1);
		assertTrue(start.after(today));

		int year = Utils.getFirstDateOfYearCal().get(Calendar.YEAR);
		// The range runs from that first of August to the thirty-first of July of the next year.
		assertEquals(year + "-08-01", Utils.getFirstDateOfYear());
		assertEquals((year + 1) + "-07-31", Utils.getLastDateOfYear());
		assertEquals("1-August-" + year, Utils.getFirstDateOfYear1());
	}

	@Test
	public void hoursAreCutToTwoDecimals() {
		// Truncates rather than rounds, so 2.456 gives 2.45, not 2.46. A float 2.3 comes back
		// exactly as the double 2.3, and text that is not a number gives "0".
		assertEquals(2.45, Utils.truncateTwoDecimalPlace(2.456), 0);
		assertEquals(2.3, Utils.truncateTwoDecimalPlace((float) 2.3), 0);
		assertEquals("0", Utils.getDoubleFromString("two"));
	}

	@Test
	public void parsersReadTheServiceAnswers() {
		ArrayList<CityListDTO> towns = new ArrayList<CityListDTO>();
		assertEquals("success", Utils.parseCitysList(towns,
				"{\"Message\":\"success\",\"Towns\":[{\"Town\":\"Leeds\",\"County\":\"West Yorkshire\"}]}"));
		// The parser fills the passed list with one entry per town and returns the Message text.
		assertEquals("West Yorkshire", towns.get(0).getCounty());

		UserDetailDTO user = new UserDetailDTO();
		assertEquals("success", Utils.parseUserDetails(user,
				"{\"Message\":\"success\",\"UserId\":\"3\",\"County_Name\":\"Kent\",\"City_Name\":\"Dover\","
						+ "\"Salary\":\"30000\",\"Hours_Worked\":\"37.5\",\"Hourly_Rate\":\"15.5\"}"));
		assertEquals("Dover", user.getCity_Name());
		assertEquals("15.5", user.getHourly_Rate());

		assertEquals("Registration Success", Utils.parseUserRegistration("{\"Message\":\"Registration Success\"}"));
		String[] average = Utils.parseAverageDetails("{\"Message\":\"success\",\"Average\":\"12.5\"}");
		// The average is at index 1, and it is null when there is no record.
		assertEquals("12.5", average[1]);
		assertNull(Utils.parseAverageDetails("{\"Message\":\"No record found\"}")[1]);
	}

	@Test
	public void parsersGiveNullForUnreadableText() {
		// Empty text, HTML, JSON without Message and a JSON array all give null rather than
		// throwing.
		assertNull(Utils.parseCitysList(new ArrayList<CityListDTO>(), ""));
		assertNull(Utils.parseUserDetails(new UserDetailDTO(), "<html>error</html>"));
		assertNull(Utils.parseUserRegistration("{\"Status\":1}"));
		assertNull(Utils.parseAverageDetails("[]"));
	}
}
