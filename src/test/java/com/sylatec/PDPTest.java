/*
 * Tests the planner and its question pager against the app's local database. setUp stores user_id
 * 7 as the current member and creates the database. Helpers open the pager at questionIndex 1,
 * reach each page's view through pageAdapter, and read answers and to-dos back with raw SQL. The
 * tests cover the planner button art, when answers are saved (on paging, on back and on the left
 * button), the CSV export that is mailed, and editing to-dos. Rows for user 8 are seeded to show
 * that other members' data is ignored.
 */
package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatec.dto.QuestionDTO;
import com.sylatec.dto.TodoDTO;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PDPTest {

	private Context app;
	private DataBaseHelper db;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Answers and to-dos added by this test for user 7 belong to the current member. Those for
		// user 8 must not count.
		Utils.putStringIntoPref(app, "user_id", "7");
		db = new DataBaseHelper(app);
		// The helper is closed right after creation, and again after every read in rows(), so the
		// activities under test open the database themselves.
		db.createDataBase(false);
		db.close();
	}

	@Test
	public void menuOpensPlannerShowingConstructUntilAnAnswerIsStored() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.finishTasks();
		home.findViewById(R.id.btn_mypdp).performClick();
		ActivityController<PDPActivity> pdp = Robolectric.buildActivity(PDPActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// btn_construct is the art shown while the current member has no counted answer.
		assertEquals(R.drawable.btn_construct, art(pdp.get()));

		// A blank answer, or another user's answer, does not count.
		db.addAnswer(answer(3, "   ", "7"));
		db.addAnswer(answer(2, "Theirs", "8"));
		// The planner goes through pause and resume so that it checks again against rows added
		// after it was built.
		pdp.pause().resume();
		assertEquals(R.drawable.btn_construct, art(pdp.get()));

		pdp.get().findViewById(R.id.btn_review).performClick();
		Intent toQuestions = shadowOf(pdp.get()).getNextStartedActivity();
		// The review button starts the pager at question 1.
		assertEquals(1, toQuestions.getIntExtra("questionIndex", 0));
		PDPQuestionActivity q = open(toQuestions);
		answerBox(q, 0).setText("Good hygiene teaching");
		// The left button saves the shown answer for user 7. After resuming, the planner switches
		// to btn_review art.
		q.findViewById(R.id.btnLeft).performClick();
		pdp.pause().resume();
		assertEquals(R.drawable.btn_review, art(pdp.get()));
	}

	@Test
	public void pagingSavesTheLeftPageOnceAndSaveStoresTheCurrentOne() throws Exception {
		PDPQuestionActivity q = open(null);
		// On the first page the previous button is hidden.
		assertEquals(View.GONE, q.findViewById(R.id.btn_prev).getVisibility());
		answerBox(q, 0).setText("A1");
		q.findViewById(R.id.btn_next).performClick();
		TestSupport.idle();
		assertEquals(1, ((ViewPager) q.findViewById(R.id.vp_question)).getCurrentItem());
		assertEquals(View.VISIBLE, q.findViewById(R.id.btn_prev).getVisibility());
		// Moving to the next page stored the answer of the page that was left, under question id
		// 1.
		assertEquals(Arrays.asList("1=A1"), answers());

		q.findViewById(R.id.btn_prev).performClick();
		TestSupport.idle();
		answerBox(q, 0).setText("A1 revised");
		q.findViewById(R.id.btn_next).performClick();
		TestSupport.idle();
		answerBox(q, 1).setText("A2");
		q.findViewById(R.id.btnLeft).performClick();
		// Revising page 0 and paging again updated question 1's row instead of adding a second
		// one. The left button then stored page 1 as question 2 and closed the screen.
		assertEquals(Arrays.asList("1=A1 revised", "2=A2"), answers());
		assertTrue(q.isFinishing());
	}

	@Test
	public void turnedScreenSavesAndPagesTheShownQuestions() throws Exception {
		Intent intent = new Intent(app, PDPQuestionActivity.class).putExtra("questionIndex", 1);
		ActivityController<PDPQuestionActivity> controller = Robolectric.buildActivity(PDPQuestionActivity.class, intent).setup();
		TestSupport.idle();
		for (int i = 0; i < 3; i++) {
			controller.get().findViewById(R.id.btn_next).performClick();
			TestSupport.idle();
		}
		// After three next clicks the pager sits on page 3. recreate() rebuilds the activity as a
		// turned screen would, and the pager must come back on that page.
		controller.recreate();
		TestSupport.idle();
		PDPQuestionActivity q = controller.get();
		assertEquals(3, ((ViewPager) q.findViewById(R.id.vp_question)).getCurrentItem());
		answerBox(q, 3).setText("A4");
		q.findViewById(R.id.btn_next).performClick();
		TestSupport.idle();
		answerBox(q, 4).setText("A5");
		q.findViewById(R.id.btnLeft).performClick();
		// Pages passed over untouched are still saved, with empty answers, for questions 1 to 3.
		assertEquals(Arrays.asList("1=", "2=", "3=", "4=A4", "5=A5"), answers());
	}

	@Test
	public void backAsksToSaveOnlyWhenTheAnswerChanged() throws Exception {
		PDPQuestionActivity q = open(null);
		// With the answer unchanged, back closes the screen without asking.
		q.onBackPressed();
		assertTrue(q.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		q = open(null);
		answerBox(q, 0).setText("Plan");
		q.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to save your answer?", shadowOf(ask).getMessage());
		// The changed answer keeps the screen open until the dialog is answered.
		assertFalse(q.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(q.isFinishing());
		assertEquals(Arrays.asList("1=Plan"), answers());

		q = open(null);
		q.onBackPressed();
		assertTrue(q.isFinishing());
		// The latest dialog is still the earlier one, so no new dialog was shown. An answer equal
		// to the stored "Plan" counts as unchanged.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());

		q = open(null);
		answerBox(q, 0).setText("Plan B");
		q.onBackPressed();
		AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, askAgain);
		// Choosing no closes the screen without saving, so the stored answer stays "Plan".
		askAgain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertTrue(q.isFinishing());
		assertEquals(Arrays.asList("1=Plan"), answers());
	}

	@Test
	public void emailMailsCsvWithOneRowPerQuestion() throws Exception {
		addTodo("Book a course");
		addTodo("Ask a \"mentor\"");
		db.addAnswer(answer(1, "Theirs", "8"));
		PDPQuestionActivity q = open(null);
		String question1 = ((TextView) page(q, 0).findViewById(R.id.tv_question)).getText()
				.toString();
		// another member's answer to the same question is neither shown nor replaced
		assertEquals("", answerBox(q, 0).getText().toString());
		// The comma and quotes in this answer test CSV quoting.
		answerBox(q, 0).setText("A1, \"first\"");
		q.findViewById(R.id.btn_next).performClick();
		TestSupport.idle();

		// The right button exports the data. Draining tasks lets the file be written before the
		// chooser, which wraps an ACTION_SEND intent with the file as EXTRA_STREAM, is read.
		q.findViewById(R.id.btnRight).performClick();
		TestSupport.finishTasks();
		Intent chooser = shadowOf(q).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(new File(file.getPath())));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lines.add(line);
		}
		in.close();
		// One header line plus one line per question gives 11 lines, so the file must contain 10
		// rows with no line breaks inside any field.
		assertEquals(11, lines.size());
		assertEquals("Question,Answer,Follow-Ups,", lines.get(0));
		// Row 1 shows how fields are written. The answer is quoted with its inner quotes doubled.
		// Both to-dos are joined by a comma inside one quoted field. Every row ends with a comma.
		assertEquals(question1 + ",\"A1, \"\"first\"\"\",\"Book a course,Ask a \"\"mentor\"\"\",", lines.get(1));
		// This question text contains a comma, so the whole field is quoted.
		assertTrue(lines.get(3).startsWith("\"What feedback have you received from patients or colleagues, and"));
		// The last question has an empty answer written bare and an empty follow-up field written
		// as a pair of quotes.
		assertTrue(lines.get(10).endsWith(",,\"\","));
		// User 7 has a single answer row. User 8's answer to question 1 was neither shown nor
		// overwritten.
		assertEquals(Arrays.asList("1=A1, \"first\""), answers());
	}

	@Test
	public void questionToDosAddTickAndDelete() throws Exception {
		addTodo("Book a course");
		addTodo("Ask a mentor");
		PDPQuestionActivity q = open(null);
		LinearLayout list = (LinearLayout) page(q, 0).findViewById(R.id.ll_todo);
		// The list holds one row per to-do whose type id is 2 and parent id is 1, which are the
		// two added above.
		assertEquals(2, list.getChildCount());

		page(q, 0).findViewById(R.id.iv_add).performClick();
		Intent add = shadowOf(q).getNextStartedActivity();
		assertEquals(AddPDPTodoActivity.class.getName(), add.getComponent().getClassName());
		TodoDTO dto = (TodoDTO) add.getSerializableExtra("todoDTO");
		assertEquals(2, dto.getTypeId());
		// The add screen receives a to-do already tied to this question: type id 2, parent id 1.
		assertEquals(1, dto.getParentId());

		list.getChildAt(0).findViewById(R.id.cb_todo).performClick();
		// Ticking the box writes is_completed 1 to the database straight away, without a save
		// step.
		assertEquals(Arrays.asList("Book a course:1", "Ask a mentor:0"), todos());

		TestSupport.longPress(list.getChildAt(1), 1, 1);
		// A long press starts no activity. It opens a list dialog, where item 0 followed by
		// confirming deletes the to-do from both the database and the list view.
		assertNull(shadowOf(q).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		TestSupport.idle();
		assertEquals(Arrays.asList("Book a course:1"), todos());
		assertEquals(1, list.getChildCount());
	}

	private PDPQuestionActivity open(Intent intent) {
		// With no intent given, the pager opens at questionIndex 1. Idling after setup lets the
		// pager build its pages before they are read.
		if (intent == null) {
			intent = new Intent(app, PDPQuestionActivity.class).putExtra("questionIndex", 1);
		}
		PDPQuestionActivity q = Robolectric.buildActivity(PDPQuestionActivity.class, intent)
				.setup().get();
		TestSupport.idle();
		return q;
	}

	private View page(PDPQuestionActivity q, int position) {
		// Positions count pages from 0. When the pager opens at questionIndex 1, page 0 is
		// question 1, which is why answerBox(q, 0) is stored as "1=...".
		return q.pageAdapter.getItem(position).getView();
	}

	private EditText answerBox(PDPQuestionActivity q, int position) {
		return (EditText) page(q, position).findViewById(R.id.et_answer);
	}

	private int art(PDPActivity pdp) {
		// Returns the drawable resource id that the review button's background was created from,
		// for comparison with R.drawable values.
		return shadowOf(pdp.findViewById(R.id.btn_review).getBackground()).getCreatedFromResId();
	}

	private QuestionDTO answer(int questionId, String text, String userId) {
		QuestionDTO dto = new QuestionDTO();
		dto.setId(questionId);
		dto.setAnswer(text);
		dto.setUserId(userId);
		return dto;
	}

	private void addTodo(String text) {
		TodoDTO t = new TodoDTO();
		t.setTodo(text);
		t.setTypeId(2);
		t.setParentId(1);
		t.setUserId("7");
		db.addToto(t);
	}

	private List<String> answers() {
		// SQLite's || operator joins question id and answer, for example "1=A1". Only user 7's
		// rows are returned, in insertion order.
		return rows("SELECT question_id || '=' || answer FROM answer WHERE user_id = '7' ORDER BY id");
	}

	private List<String> todos() {
		// Returns to-dos for every user, each as its text and completion flag, for example "Book a
		// course:1".
		return rows("SELECT todo || ':' || is_completed FROM to_do ORDER BY id");
	}

	private List<String> rows(String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			rows.add(c.getString(0));
		}
		c.close();
		// Closing after each read leaves no open connection held across the app's next write.
		db.close();
		return rows;
	}
}
