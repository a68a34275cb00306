/*
 * Drives the settings, summary, activity list, activity editor and follow-up screens through
 * Robolectric. It checks their effects in the SQLite database, the preferences and a calendar
 * content provider registered under the com.android.calendar authority. setUp stores user id 7 and
 * opens the database before any screen is built. The helpers insert activities and follow-ups
 * straight through DataBaseHelper, each with its own calendar event, and read results back with
 * value and calendar. pick and clickYes act on whichever dialog opened last, and each step idles
 * the main looper so posted work has run before the next assertion.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sylatec.TestSupport.message;
import static com.sylatec.TestSupport.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylatec.dto.ActivityDTO;
import com.sylatec.dto.TodoDTO;
import com.sylatec.stubs.CalendarProvider;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.EventManager;
import com.sylatec.utility.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The CPD record from the summary screen on (a user id stored, as after a login), with the
 * calendar stand-in registered.
 */
@RunWith(RobolectricTestRunner.class)
public class CpdRecordTest {
	/**
	 * Base of every calendar URI the helpers query; table names such as events and reminders are
	 * appended to it.
	 */
	private static final Uri CALENDAR = Uri.parse("content://com.android.calendar/");
	private Application app;
	private DataBaseHelper db;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registered before any screen is built, so event inserts from screens and helpers reach
		// this provider.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Utils.putStringIntoPref(app, "user_id", "7");
		db = new DataBaseHelper(app);
		db.createDataBase(false);
	}

	@Test
	public void settingsRefuseNoProfessionSaveAndAskOnBack() {
		CPDSummaryActivity summary = Robolectric.buildActivity(CPDSummaryActivity.class).setup().get();
		summary.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = open(summary, SettingActivity.class);
		settings.findViewById(R.id.btnLeft).performClick();
		// With no profession chosen, leaving through the header's left button is refused and the
		// screen stays open.
		assertEquals("Please select your profession", message());
		assertFalse(settings.isFinishing());

		type(settings, R.id.et_name, "Ann Lee");
		type(settings, R.id.et_gdcno, "12345");
		settings.findViewById(R.id.btn_profession).performClick();
		// Item 1 of the profession list, which the reopened screen later shows as Dental Nurse.
		pick(1);
		// picking the profession opens the cycle date picker, which starts at the CPD year
		clickYes();
		settings.findViewById(R.id.btnLeft).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("Ann Lee", Utils.getStringFromPref(app, "name"));
		assertEquals("12345", Utils.getStringFromPref(app, "gdc_no"));
		assertEquals(1, Utils.getIntFromPref(app, "profession"));
		assertEquals(Utils.getFirstDateOfYear1(), Utils.getStringFromPref(app, "five_year").trim());

		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Dental Nurse", ((Button) settings.findViewById(R.id.btn_profession)).getText().toString());
		type(settings, R.id.et_name, "Ann Smith");
		// An edited field makes back ask to save; confirming stores the new name and closes the
		// screen.
		settings.onBackPressed();
		assertEquals("Would you like to save changes?", message());
		clickYes();
		assertTrue(settings.isFinishing());
		assertEquals("Ann Smith", Utils.getStringFromPref(app, "name"));
	}

	@Test
	public void summaryNeedsDetailsThenTotalsYearAndCycle() {
		ActivityController<CPDSummaryActivity> controller = Robolectric.buildActivity(CPDSummaryActivity.class).setup();
		CPDSummaryActivity summary = controller.get();
		summary.findViewById(R.id.btn_viewactivity).performClick();
		assertEquals("Before adding your first activity please enter your details in 'Settings'", message());
		// Confirming the prompt opens Settings instead of the activity list.
		clickYes();
		assertEquals(SettingActivity.class.getName(), next(summary).getComponent().getClassName());
		// A stored profession alone still brings the prompt; once five_year is also stored below,
		// the same button opens the activity list.
		Utils.putIntIntoPref(app, "profession", 0);
		summary.findViewById(R.id.btn_viewactivity).performClick();
		clickYes();
		assertEquals(SettingActivity.class.getName(), next(summary).getComponent().getClassName());

		// The cycle starts two years before the current CPD year's 1 August.
		Calendar start = Utils.getFirstDateOfYearCal();
		start.add(Calendar.YEAR, -2);
		Utils.putStringIntoPref(app, "five_year", Utils.addYearInCalender(start, 0));
		// A, B and C fall inside the CPD year, D is the day before it and E is the next year's
		// first day. F is the day before the cycle start and G is three years and a day on, so F
		// and G fall outside both ranges.
		activity("A", "Verifiable", "Medical Emergencies", "2.5", day(0, 0));
		activity("B", "Verifiable", "N/A", "1", Utils.getLastDateOfYear());
		activity("C", "General", "N/A", "0.75", day(0, 30));
		activity("D", "General", "Complaints handling", "2", day(0, -1));
		activity("E", "General", "Complaints handling", "16", day(1, 0));
		activity("F", "Verifiable", "Medical Emergencies", "8", day(-2, -1));
		activity("G", "Verifiable", "Medical Emergencies", "32", day(3, 1));
		// Pausing and resuming makes the screen show totals that include the direct inserts.
		controller.pause().resume();
		assertEquals("Dentist", text(summary, R.id.tv_profession));
		// tv_tcv 3.5 is A + B, the verifiable hours in the year, and tv_ccv 2.5 keeps A alone,
		// dropping B whose subject is N/A. tv_tcg 0.75 is C, and tv_ccg is 0.0 since C is N/A.
		// Over the cycle the verifiable pair is again 3.5 and 2.5, because F and G fall outside.
		// tv_tfg 18.75 is C + D + E and tv_cfg 18.0 is D + E.
		String[] expected = { "3.5", "2.5", "0.75", "0.0", "3.5", "2.5", "18.75", "18.0" };
		int[] ids = { R.id.tv_tcv, R.id.tv_ccv, R.id.tv_tcg, R.id.tv_ccg, R.id.tv_tfv, R.id.tv_cfv, R.id.tv_tfg, R.id.tv_cfg };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(summary, ids[i]));
		}
		summary.findViewById(R.id.btn_viewactivity).performClick();
		assertEquals(CPDActivitiesActivity.class.getName(), next(summary).getComponent().getClassName());
	}

	@Test
	public void activitiesSortMailAndDeleteWithFollowUps() throws Exception {
		ActivityDTO audit = activity("Audit day", "General", "Legal & ethical Issues", "2", "2024-03-05");
		activity("BLS course", "Verifiable", "Medical Emergencies", "1", "2023-11-20");
		activity("Complaints workshop", "General", "Complaints handling", "3", "2024-01-10");
		followUp(audit.getId(), "Book refresher", 0, null);
		followUp(audit.getId(), "Share \"notes\"", 0, null);
		// i_learn is overwritten in SQL to hold a comma and quotes, which the CSV row must escape.
		db.getWritableDatabase().execSQL("UPDATE activity SET i_learn = ? WHERE id = ?", new Object[] { "Learnt: risk, \"consent\"", audit.getId() });
		CPDActivitiesActivity list = Robolectric.buildActivity(CPDActivitiesActivity.class).setup().get();

		// More menu items 0, 0, 0 list by date ascending (2023-11-20, 2024-01-10, 2024-03-05), and
		// a last 1 reverses that; items 0, 1 list by title.
		assertEquals("BLS course,Complaints workshop,Audit day", sort(list, 0, 0, 0));
		assertEquals("Audit day,Complaints workshop,BLS course", sort(list, 0, 0, 1));
		assertEquals("Audit day,BLS course,Complaints workshop", sort(list, 0, 1));
		assertEquals("Complaints workshop,Audit day,BLS course", sort(list, 0, 2));

		list.findViewById(R.id.btnLeft).performClick();
		// More menu item 1 writes the CSV and opens a mail chooser; finishTasks lets that work end
		// before the chooser is read.
		pick(1);
		TestSupport.finishTasks();
		Intent chooser = next(list);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(csv.getPath()));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lines.add(line);
		}
		in.close();
		assertEquals(4, lines.size());
		// The date comes out as 5-March-2024, and i_learn is quoted with its quotes doubled. Both
		// follow-ups are joined with a comma and space into one quoted field.
		assertEquals("Audit day,5-March-2024,Legal & ethical Issues,Org,General,2,\"Learnt: risk, \"\"consent\"\"\",None,\"Book refresher, Share \"\"notes\"\"\",", lines.get(2));
		// An activity without follow-ups ends with an empty quoted field.
		assertTrue(lines.get(1).endsWith(",\"\","));

		ListView lv = (ListView) list.findViewById(R.id.lv_activities);
		View row = lv.getChildAt(1);
		TestSupport.longPress(lv, row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
		pick(0);
		assertEquals("Are your sure want delete Activity?", message());
		clickYes();
		assertEquals("Complaints workshop,BLS course", titles(list));
		assertEquals("0", value("SELECT count(*) FROM to_do"));
		// Five events existed, three for activities and two for follow-ups. The two left belong to
		// the other activities, so deleting removed the activity's event and both follow-up
		// events.
		assertEquals("2", calendar("events", "count(*)", null));
		assertEquals("0", calendar("events", "count(*)", "_id = " + audit.getEventId()));
		// the long press opens no edit screen behind the dialog
		assertNull(next(list));
	}

	@Test
	public void addRefusesNoTitleSavesAndEditReplacesEvent() {
		ActivityController<CPDActivitiesActivity> listController = Robolectric.buildActivity(CPDActivitiesActivity.class).setup();
		CPDActivitiesActivity list = listController.get();
		list.findViewById(R.id.btn_plus).performClick();
		AddActivityActivity add = open(list, AddActivityActivity.class);
		// Saving with an empty title is refused with a message.
		add.findViewById(R.id.btnLeft).performClick();
		assertEquals("Please enter a title for the activity", message());

		type(add, R.id.et_title, "Sedation course");
		add.findViewById(R.id.btn_date).performClick();
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(2024, Calendar.MARCH, 5);
		clickYes();
		type(add, R.id.et_organizer, "Deanery");
		add.findViewById(R.id.btn_type).performClick();
		pick(0);
		pick(1);
		type(add, R.id.et_hours, "3");
		type(add, R.id.et_learn, "Safe practice");
		type(add, R.id.et_need, "None");
		add.findViewById(R.id.btnLeft).performClick();
		assertEquals("Activity saved successfully.", message());
		clickYes();
		assertTrue(add.isFinishing());
		assertEquals("2024-03-05|Verifiable|Medical Emergencies", value("SELECT date || '|' || type || '|' || subject FROM activity"));
		String event = calendar("events", "_id", null);
		assertEquals(event, value("SELECT event_id FROM activity"));
		assertEquals("" + Utils.dateToMillis("5-March-2024 2:00 PM"), calendar("events", "dtstart", null));

		listController.pause().resume();
		// Clicking row 0 reopens the saved activity in the editor, under its update header.
		shadowOf((ListView) list.findViewById(R.id.lv_activities)).performItemClick(0);
		AddActivityActivity edit = open(list, AddActivityActivity.class);
		assertEquals("Update Activity", text(edit, R.id.txtHeader));
		type(edit, R.id.et_title, "Sedation update");
		edit.findViewById(R.id.btnLeft).performClick();
		clickYes();
		// There is still one event after the edit, but with a new id: the old event is replaced,
		// not updated, and the row holds the new id.
		assertEquals("1", calendar("events", "count(*)", null));
		String replaced = calendar("events", "_id", "title = 'Sedation update'");
		assertNotEquals(event, replaced);
		assertEquals(replaced + "|Sedation update", value("SELECT event_id || '|' || title FROM activity"));
	}

	@Test
	public void refusedCalendarInsertGivesNoEventId() {
		Robolectric.setupContentProvider(RefusingCalendar.class, "com.android.calendar");
		// The provider takes this insert before refusal is switched on, so the 0 below comes from
		// the refusal.
		event("Dentist appointment");
		RefusingCalendar.refuse = true;
		CPDActivitiesActivity screen = Robolectric.buildActivity(CPDActivitiesActivity.class).setup().get();
		// A SecurityException from the provider gives event id 0 rather than an exception.
		assertEquals(0, EventManager.addCalanderEvent(screen, new ContentValues()));
	}

	/** The calendar once it refuses new events, as without the calendar permission. */
	public static class RefusingCalendar extends CalendarProvider {
		/**
		 * Static, so the test can switch it on without a handle on the registered provider
		 * instance.
		 */
		static boolean refuse;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (refuse) {
				throw new SecurityException("No calendar permission");
			}
			return super.insert(uri, values);
		}
	}

	@Test
	public void followUpRefusesEmptySavesWithEventAndReminderThenTicks() {
		activity("Sedation course", "Verifiable", "Medical Emergencies", "3", "2024-03-05");
		CPDActivitiesActivity list = Robolectric.buildActivity(CPDActivitiesActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.lv_activities)).performItemClick(0);
		Intent intent = next(list);
		ActivityController<AddActivityActivity> addController = Robolectric.buildActivity(AddActivityActivity.class, intent).setup();
		AddActivityActivity add = addController.get();
		add.findViewById(R.id.btn_follow).performClick();
		AddPDPTodoActivity todo = open(add, AddPDPTodoActivity.class);
		assertEquals("Sedation course", text(todo, R.id.tv_title));
		todo.findViewById(R.id.btnLeft).performClick();
		assertEquals("Please Enter the Todo", message());

		type(todo, R.id.et_todo, "Book ILS refresher");
		todo.findViewById(R.id.btn_date).performClick();
		TestSupport.idle();
		View picker = todo.getSupportFragmentManager().findFragmentByTag("").getView();
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2030, Calendar.JANUARY, 15);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setCurrentHour(9);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setCurrentMinute(30);
		picker.findViewById(R.id.btn_ok).performClick();
		TestSupport.idle();
		assertEquals("15-January-2030 9:30 AM", text(todo, R.id.btn_date));
		todo.findViewById(R.id.btnLeft).performClick();

		assertTrue(todo.isFinishing());
		String event = calendar("events", "_id", "title = 'Book ILS refresher'");
		long start = Utils.dateToMillis("15-January-2030 9:30 AM");
		// The event lasts 15 minutes: 15 * 60 * 1000 is 900000 ms after the start.
		assertEquals(start + "|" + (start + 15 * 60 * 1000), calendar("events", "dtstart || '|' || dtend", "_id = " + event));
		// One reminder on that event, with method 1 and minutes 10.
		assertEquals(event + "|1|10", calendar("reminders", "event_id || '|' || method || '|' || minutes", null));
		// After saving, the screen opens the new event through ACTION_VIEW on its events URI.
		Intent view = next(todo);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), Long.parseLong(event)), view.getData());
		// The row stores the due date in display form, type 1, not completed, and the event id.
		assertEquals("Book ILS refresher|15-January-2030 9:30 AM|1|0|" + event,
				value("SELECT todo || '|' || date || '|' || todo_type || '|' || is_completed || '|' || event_id FROM to_do"));

		addController.pause().resume();
		LinearLayout todos = (LinearLayout) add.findViewById(R.id.ll_todo);
		assertEquals("Book ILS refresher", ((TextView) todos.getChildAt(0).findViewById(R.id.tv_todo)).getText().toString());
		todos.getChildAt(0).findViewById(R.id.cb_todo).performClick();
		// Ticking the checkbox writes is_completed at once, without any save step.
		assertEquals("1", value("SELECT is_completed FROM to_do"));

		TestSupport.longPress(todos.getChildAt(0), 1, 1);
		assertNull(next(add));
		pick(0);
		assertEquals("Are your sure want delete follow up?", message());
		clickYes();
		assertEquals("0", value("SELECT count(*) FROM to_do"));
		assertEquals("0", calendar("events", "count(*)", "_id = " + event));
		assertEquals(0, todos.getChildCount());
	}

	@Test
	public void followUpTasksSaveTickWithCommentAndUntickClearsIt() {
		// Seeded straight in the database: one open follow-up and one completed with a comment,
		// both on parent id 1.
		followUp(1, "Book refresher", 0, null);
		followUp(1, "Share notes", 1, "Shared at meeting");
		CPDSummaryActivity summary = Robolectric.buildActivity(CPDSummaryActivity.class).setup().get();
		summary.findViewById(R.id.btn_viewtodo).performClick();
		FollowUpListActivity tasks = open(summary, FollowUpListActivity.class);
		LinearLayout rows = (LinearLayout) tasks.findViewById(R.id.ll_flowup);
		View first = rows.getChildAt(0);
		View second = rows.getChildAt(1);
		// A completed follow-up shows its comment box from the start.
		assertEquals(View.VISIBLE, second.findViewById(R.id.ll_comments).getVisibility());

		first.findViewById(R.id.cb_completed).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_comments).getVisibility());
		((EditText) first.findViewById(R.id.et_comments)).setText("Booked for May");
		second.findViewById(R.id.cb_completed).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.ll_comments).getVisibility());
		tasks.findViewById(R.id.btnLeft).performClick();
		assertTrue(tasks.isFinishing());
		// Nothing is written until the left button is pressed, which saves all rows and closes the
		// list.
		assertEquals("Book refresher|1|Booked for May", value("SELECT todo || '|' || is_completed || '|' || comments FROM to_do WHERE todo = 'Book refresher'"));
		// SQLite's || gives NULL when any part is NULL, so this text shows the comment was saved
		// as an empty string when the row was unticked.
		assertEquals("Share notes|0|", value("SELECT todo || '|' || is_completed || '|' || comments FROM to_do WHERE todo = 'Share notes'"));
	}

	private static Intent next(Activity from) {
		// Robolectric removes the intent it returns, so each call gives the next started screen,
		// or null when none is left.
		return shadowOf(from).getNextStartedActivity();
	}

	private static void pick(int item) {
		// Clicks a list item in the newest dialog and idles so the work its handler posts has run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestSupport.idle();
	}

	private static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A DB date the given years and days from the start of this CPD year. */
	private static String day(int years, int days) {
		// For example, in a CPD year from 2023-08-01, day(0, -1) gives 2023-07-31 and day(1, 0)
		// gives 2024-08-01.
		Calendar cal = Utils.getFirstDateOfYearCal();
		cal.add(Calendar.YEAR, years);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
	}

	/** Stores an activity with its own calendar event. */
	private ActivityDTO activity(String title, String type, String subject, String hours, String date) {
		ActivityDTO dto = new ActivityDTO();
		dto.setTitle(title);
		dto.setType(type);
		dto.setSubject(subject);
		dto.setHours(hours);
		dto.setDate(date);
		dto.setOrganizer("Org");
		dto.setIlearn("Learnt");
		dto.setNeedIdentify("None");
		dto.setUserId("7");
		dto.setEventId(event(title));
		db.addActivity(dto);
		return dto;
	}

	private void followUp(int activityId, String todo, int completed, String comment) {
		TodoDTO dto = new TodoDTO();
		dto.setTodo(todo);
		dto.setTitle("Activity " + activityId);
		dto.setDueDate("15-January-2030 9:30 AM");
		dto.setIsCompleted(completed);
		dto.setComment(comment);
		dto.setTypeId(1);
		dto.setParentId(activityId);
		dto.setUserId("7");
		dto.setEventId(event(todo));
		db.addToto(dto);
	}

	private long event(String title) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", 1);
		values.put("title", title);
		return ContentUris.parseId(app.getContentResolver().insert(Uri.withAppendedPath(CALENDAR, "events"), values));
	}

	private String value(String sql) {
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		// First column of the first row as text, or null when the query returns no rows.
		String result = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return result;
	}

	private String calendar(String table, String column, String where) {
		// column may be an SQL expression such as count(*) or a || join, passed to the provider as
		// the projection.
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(CALENDAR, table), new String[] { column }, where, null, null);
		String result = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return result;
	}

	/** Picks the given items from the More menu on, and gives the titles as listed. */
	private static String sort(CPDActivitiesActivity list, int... items) {
		list.findViewById(R.id.btnLeft).performClick();
		for (int item : items) {
			pick(item);
		}
		return titles(list);
	}

	private static String titles(CPDActivitiesActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_activities);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (i > 0) {
				titles.append(',');
			}
			// Each row view is built from the adapter with no recycled view, so the titles follow
			// the adapter's current order rather than what is on screen.
			titles.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getText());
		}
		return titles.toString();
	}
}
