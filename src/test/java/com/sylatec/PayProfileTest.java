/*
 * Drives the member pay-profile screens under Robolectric, starting each test from the menu screen
 * built in setUp. The expected values match the data WebServiceStub holds: members 101 and 102
 * saved in Leeds, nothing saved for 103 or 104, and seven towns. The helpers chain a click, the
 * start of the screen it launched and a wait for that screen's background work, so each next
 * assertion sees filled fields. Town picking goes through RenumerationCityListActivity, and
 * receiveResult hands its result back to the screen that opened it.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static com.sylatec.TestSupport.message;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatec.dto.CityListDTO;
import com.sylatec.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayProfileTest {

	/**
	 * Resource ids of the five profile fields in the order the tests' expected-value arrays use:
	 * town, county, hourly rate, salary, hours worked.
	 */
	private static final int[] FIELDS = { R.id.et_city_town, R.id.et_country, R.id.et_hour_rate, R.id.et_salary, R.id.et_hour_worked };
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = MenuLinksTest.openMenu();
	}

	/** Opens the profile from the menu as member userId and waits for its details. */
	private MembershipProfileActivity profile(String userId) throws Exception {
		// Stores the member id before the click, so the profile screen opened next loads that
		// member's details.
		Utils.putStringIntoPref(home, "user_id", userId);
		return follow(home, R.id.btn_profile, MembershipProfileActivity.class);
	}

	/** Clicks view id on screen and starts the screen it opens, waiting for its web calls. */
	private <T extends Activity> T follow(Activity screen, int id, Class<T> type) throws Exception {
		// Under Robolectric the click only records the intent to start the screen. open then
		// checks and builds that screen, and finishTasks waits for its AsyncTasks and delivers
		// their results.
		screen.findViewById(id).performClick();
		T opened = TestSupport.open(screen, type);
		TestSupport.finishTasks();
		return opened;
	}

	/** Types text into the town picker's search and gives the narrowed list. */
	private static ListView type(RenumerationCityListActivity picker, String text) throws Exception {
		picker.setEditText(R.id.editTextSearch, text);
		// The picker narrows its list on its own thread t. Joining that thread and idling the main
		// looper lets the narrowed adapter reach the ListView before it is read.
		TestSupport.join(picker.t);
		return (ListView) picker.findViewById(R.id.listView);
	}

	/** Taps a town in the picker and hands the picker's result back to the screen that opened it. */
	private static void tap(Activity screen, RenumerationCityListActivity picker, ListView list, int position) {
		// Builds the row view from the adapter and clicks it, which runs the picker's item
		// listener and sets its result.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Passes the picker's result code and data to the opener's onActivityResult, which is how
		// the chosen town reaches the form.
		shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static int art(Activity screen) {
		// Gives the drawable resource the button's background was loaded from, which tells the
		// update art apart from the save-profile art.
		return shadowOf(screen.findViewById(R.id.btn_update).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void savedProfileFillsTheFormWithTheUpdateArt() throws Exception {
		MembershipProfileActivity saved = profile("101");
		// The stub's saved values for member 101, reordered to match FIELDS.
		String[] values = { "Leeds", "West Yorkshire", "15.00", "31200.00", "40.0" };
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(values[i], saved.getEditTextText(FIELDS[i]));
		}
		assertEquals(R.drawable.btn_update, art(saved));
		assertEquals(View.VISIBLE, saved.findViewById(R.id.textViewSearch).getVisibility());

		// the salary is optional, so a blank one is a change to save on back
		saved.setEditText(R.id.et_salary, "");
		// Leaving with a changed field asks whether to save, rather than closing at once.
		saved.onBackPressed();
		assertEquals("Would you like to save the changes?", message());
	}

	@Test
	public void newProfileIsCheckedThenSaved() throws Exception {
		// Member 103 has nothing saved, so the form starts blank with the save-profile art, and
		// saving with no town stops at the town check.
		MembershipProfileActivity form = profile("103");
		for (int field : FIELDS) {
			assertEquals("", form.getEditTextText(field));
		}
		assertEquals(R.drawable.btn_save_profile, art(form));
		form.findViewById(R.id.btn_update).performClick();
		assertEquals("Please select city/town.", message());

		form.setEditText(R.id.et_city_town, "York");
		form.setEditText(R.id.et_country, "North Yorkshire");
		form.setEditText(R.id.et_hour_worked, "37.5");
		// 6.6 is below the 6.70 lower bound, so the save is refused and the rate field is emptied.
		form.setEditText(R.id.et_hour_rate, "6.6");
		form.findViewById(R.id.btn_update).performClick();
		assertEquals("Hourly rate should be in between \ufffd6.70 & \ufffd100.", message());
		assertEquals("", form.getEditTextText(R.id.et_hour_rate));
		// The salary and hours checks run as the text is entered, with no button press. 100000.5
		// is over 100,000 and 60.5 is over 60, and each field is emptied after its message.
		form.setEditText(R.id.et_salary, "100000.5");
		assertEquals("You have entered a salary of over \ufffd100,000. Please check and try again.", message());
		assertEquals("", form.getEditTextText(R.id.et_salary));
		form.setEditText(R.id.et_hour_worked, "60.5");
		assertEquals("Hours worked per week cannot be more than 60", message());
		assertEquals("", form.getEditTextText(R.id.et_hour_worked));

		// a lone point passes the field checks; a third decimal digit is refused
		form.setEditText(R.id.et_salary, ".");
		form.setEditText(R.id.et_hour_worked, ".");
		EditText rate = (EditText) form.findViewById(R.id.et_hour_rate);
		rate.setText("12.5");
		// Appending 55 would give 12.555, and the whole append is dropped, so the text stays 12.5
		// rather than becoming 12.55.
		rate.append("55");
		assertEquals("12.5", form.getEditTextText(R.id.et_hour_rate));
		// Leaves the salary blank for the save; the reopened profile reads it back as 0.00.
		form.setEditText(R.id.et_salary, "");

		form.setEditText(R.id.et_hour_worked, "37.5");
		form.setEditText(R.id.et_hour_rate, "12.5");
		// The stub answers a member's first save with Registration Success and later saves with
		// success. Both give the same dialog here, and after the first save the button turns to
		// the update art.
		form.findViewById(R.id.btn_update).performClick();
		TestSupport.finishTasks();
		String saved = "Your profile has been saved successfully. You can now view the average hourly rate for members in your area or countrywide by using the Search button at the top right of the menu bar.";
		assertEquals(saved, message());
		assertEquals(View.VISIBLE, form.findViewById(R.id.textViewSearch).getVisibility());
		assertEquals(R.drawable.btn_update, art(form));
		form.setEditText(R.id.et_hour_rate, "20");
		form.findViewById(R.id.btn_update).performClick();
		TestSupport.finishTasks();
		assertEquals(saved, message());

		MembershipProfileActivity again = profile("103");
		// Values come back as sent: the rate stays 20 with no decimals added, while the blank
		// salary reads as 0.00.
		String[] values = { "York", "North Yorkshire", "20", "0.00", "37.5" };
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(values[i], again.getEditTextText(FIELDS[i]));
		}
	}

	@Test
	public void profileOpenedOfflineSavesOnceOnline() throws Exception {
		// Keeps the live network info so it can be restored after the offline open.
		ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the profile screen shows the connection message instead of
		// loading.
		shadowOf(network).setActiveNetworkInfo(null);
		MembershipProfileActivity form = profile("104");
		assertEquals("Please check your internet connection and try again.", message());

		// Back online, the same screen can save member 104's first profile, and the button then
		// shows the update art.
		shadowOf(network).setActiveNetworkInfo(online);
		form.setEditText(R.id.et_city_town, "York");
		form.setEditText(R.id.et_country, "North Yorkshire");
		form.setEditText(R.id.et_hour_worked, "20");
		form.setEditText(R.id.et_hour_rate, "11");
		form.findViewById(R.id.btn_update).performClick();
		TestSupport.finishTasks();
		assertEquals(R.drawable.btn_update, art(form));
	}

	@Test
	public void townPickerListsNarrowsAndReturnsTheTownToTheProfile() throws Exception {
		MembershipProfileActivity form = profile("101");
		// Clicking the town field opens the picker, which lists all seven towns the stub returns.
		RenumerationCityListActivity picker = follow(form, R.id.et_city_town, RenumerationCityListActivity.class);
		assertEquals(7, ((ListView) picker.findViewById(R.id.listView)).getAdapter().getCount());
		// Typing b leaves Bradford, Bath and Bristol in the stub's order, so position 2 is
		// Bristol.
		ListView list = type(picker, "b");
		assertEquals(3, list.getAdapter().getCount());
		// a tap while the next search runs picks the row shown
		picker.setEditText(R.id.editTextSearch, "bR");
		tap(form, picker, list, 2);
		// The picker answers 1000 when opened from the profile and 2000 from the search. Bristol's
		// county is also Bristol, so both fields read the same.
		assertEquals(1000, shadowOf(picker).getResultCode());
		assertEquals("Bristol", form.getEditTextText(R.id.et_city_town));
		assertEquals("Bristol", form.getEditTextText(R.id.et_country));
		// Once the bR search has finished, only Bradford and Bristol are left.
		TestSupport.join(picker.t);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bristol", ((CityListDTO) list.getAdapter().getItem(1)).getTown());

		// With the shared static town list emptied, the next picker fetches the towns again on its
		// thread instead of reusing them.
		HomeActivity.townList.clear();
		RenumerationCityListActivity fetching = follow(form, R.id.et_city_town, RenumerationCityListActivity.class);
		TestSupport.join(fetching.t);
		assertEquals(7, ((ListView) fetching.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void searchShowsTheAverageOfTheTownsSavedRates() throws Exception {
		// Search opened from member 101's profile shows the average for that town. Members 101 and
		// 102 have rates of 15.00 and 10.00, so (15.00 + 10.00) / 2 = 12.50.
		RenumerationSearchCityActivity search = follow(profile("101"), R.id.textViewSearch, RenumerationSearchCityActivity.class);
		assertEquals("\uFFFD 12.50", text(search, R.id.avgHours));

		RenumerationCityListActivity picker = follow(search, R.id.et_city_town, RenumerationCityListActivity.class);
		tap(search, picker, type(picker, "bath"), 0);
		assertEquals(2000, shadowOf(picker).getResultCode());
		// After the pick, the county field holds Bath's county.
		assertEquals("Somerset", search.getEditTextText(R.id.et_country));
		search.findViewById(R.id.btn_search).performClick();
		TestSupport.finishTasks();
		// No saved profile is in Bath, so the stub finds no record and the average shows as zero.
		assertEquals("\uFFFD 00.00", text(search, R.id.avgHours));

		search.setEditText(R.id.et_city_town, "");
		search.findViewById(R.id.btn_search).performClick();
		// With the town blank, the message is read straight after the click, with no wait for
		// tasks.
		assertEquals("Please select the city to find average hours.", message());
	}
}
