package com.sylatec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatec.dto.ActivityDTO;
import com.sylatec.dto.TodoDTO;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.EventManager;
import com.sylatec.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class AddActivityActivity extends BaseFragmentActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Date the picker starts on: today, unless the activity being edited has a stored date.
	 */
	Calendar c;
	/**
	 * Today's date, used as the upper bound the picker clamps to.
	 */
	Calendar curCal;
	private int year;
	private int month;
	private int day;
	private Button btnDate;
	/**
	 * Follow-ups last loaded by setTodoList; row and checkbox tags are indexes into this list, so
	 * it must match llTodo's children.
	 */
	private ArrayList<TodoDTO> todoList;
	private DataBaseHelper myDbHelper;
	private EditText etHours, etTitle, etOrganization;
	private ActivityDTO activityDTO;
	private LinearLayout llTodo;
	/**
	 * Stores the picked date and writes it to the date button, then focuses the organiser field to
	 * continue the entry chain.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// Month is the picker's zero-based value, passed as is to Utils.getFullMonth; trim
			// drops the space appended after the year.
			setButtonText(R.id.btn_date,
					(day + "-" + Utils.getFullMonth(month) + "-" + year + " ")
							.trim());
			etOrganization.requestFocus();
			Utils.showKeyboard(AddActivityActivity.this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_activity);
		initialize();
		// The database helper is created after the views; it is first used by onResume,
		// setTodoList and addActivity.
		initiateDB();
		setLeft(R.drawable.btn_save);
		// The left button acts as save (btnLeft in onClick), so the right one is hidden.
		setViewVisibility(R.id.btnRight, View.INVISIBLE);

	}

	private void initialize() {

		btnDate = (Button) findViewById(R.id.btn_date);
		etHours = (EditText) findViewById(R.id.et_hours);
		llTodo = (LinearLayout) findViewById(R.id.ll_todo);
		setClick(R.id.iv_add);
		setTouchNClick(R.id.btn_date);
		setTouchNClick(R.id.btn_type);
		setTouchNClick(R.id.btn_subject);
		setTouchNClick(R.id.btn_follow);
		// get the current date
		c = Calendar.getInstance();
		curCal = Calendar.getInstance();
		// Any extras mean an existing activity was passed for editing; its stored date, if
		// non-empty, becomes the picker's start date.
		if (getIntent() != null && getIntent().getExtras() != null) {
			activityDTO = (ActivityDTO) getIntent().getExtras()
					.getSerializable("activityDetail");

			if (activityDTO.getDate() != null
					&& !activityDTO.getDate().equals("")) {
				c = Utils.getCalFromString(activityDTO.getDate());
			}
			initializeActivityFields();
		}

		// From here on activityDTO is non-null; an id of 0 marks an activity not yet stored.
		if (activityDTO == null) {
			activityDTO = new ActivityDTO();
		}

		if (activityDTO != null && activityDTO.getId() != 0) {
			setHeader("Update Activity");
		} else {
			setHeader("Add Activity");
		}

		// Picker start values come from c, so editing opens the picker on the stored date.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		etTitle = (EditText) findViewById(R.id.et_title);
		// Done or Next on the title jumps straight to the date picker; returning false leaves the
		// default IME handling in place.
		etTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					etTitle.setNextFocusDownId(R.id.btn_date);
					showDialog(DATE_DIALOG_ID);
				}
				return false;

			}
		});

		etOrganization = (EditText) findViewById(R.id.et_organizer);

		// Done or Next on the organiser opens the type list, the next step of the chain.
		etOrganization.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					etOrganization.setNextFocusDownId(R.id.btn_type);
					showTypeList(AddActivityActivity.this);
				}
				return false;

			}
		});
	}

	/**
	 * set list of todo
	 */
	private void setTodoList() {
		// Loads follow-ups of type 1, the type openAddFollowUp assigns, for this activity and the
		// current user.
		todoList = myDbHelper.getFollowupList(1, activityDTO.getId(), Utils
				.getStringFromPref(this, Constant.USER_ID));
		// Rows are rebuilt from scratch each time, so repeated calls do not duplicate them.
		llTodo.removeAllViews();
		for (int i = 0; i < todoList.size(); i++) {
			TodoDTO dto = todoList.get(i);
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.todo_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_todo);
			tv.setText(dto.getTodo());
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_todo);
			// Completion is stored as 1 or 0; the checked state is set before the listener is
			// attached, so showing it causes no database write.
			if (dto.getIsCompleted() == 1) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean checked) {
					int id = (Integer) arg0.getTag();
					myDbHelper.setIsTodoCompleted(todoList.get(id).getId(),
							checked);
					if (checked) {
						todoList.get(id).setIsCompleted(1);
					} else {
						todoList.get(id).setIsCompleted(0);
					}
				}
			});
			// Both tags hold position i, read back by the change, click and long-click listeners.
			cb.setTag(i);
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping a row opens that follow-up for editing in AddPDPTodoActivity.
					int id = (Integer) arg0.getTag();
					Intent i = new Intent(AddActivityActivity.this,
							AddPDPTodoActivity.class);
					TodoDTO dto = todoList.get(id);
					Bundle bundle = new Bundle();
					bundle.putSerializable("todoDTO", dto);
					i.putExtras(bundle);
					startActivity(i);
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showLongPressOptions((Integer) v.getTag());
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
			llTodo.addView(v);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_date:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_type:
			showTypeList(this);
			break;
		case R.id.btn_subject:
			showSubjectList(this);
			break;
		case R.id.iv_add:

			// Adding a follow-up needs a title, saves the activity without a popup, then opens the
			// follow-up screen; openAddFollowUp proceeds only once the activity has a nonzero id.
			if (getEditTextText(R.id.et_title).equals("")) {
				Utils.showDialog(AddActivityActivity.this, "",
						"Please enter the title first").show();

			} else {
				addActivity(false);
				openAddFollowUp();
			}
			break;

		case R.id.btn_follow:
			if (getEditTextText(R.id.et_title).equals("")) {
				Utils.showDialog(AddActivityActivity.this, "",
						"Please enter the title first").show();
			} else {
				addActivity(false);
				openAddFollowUp();
			}
			break;
		// Save runs the full field check first; a valid form is saved with a confirmation popup
		// that then closes the screen.
		case R.id.btnLeft:
			Utils.hideKeyboard(this);
			if (isFillAllFields()) {
				addActivity(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// date picker that does not go past the current date
			dialog = new DatePickerDialog(this, datePickerListener, year,
					month, day) {
				// Clamps any date later than curCal back to today, checked by year, then month in
				// the same year, then day in the same year and month. Example: if today is day 10
				// of month 2, moving to day 12 of month 2 in the same year trips the third check
				// and resets the picker to day 10.
				@Override
				public void onDateChanged(DatePicker view, int yyear,
						int monthOfYear, int dayOfMonth) {
					if (yyear > curCal.get(Calendar.YEAR)) {
						view.updateDate(curCal.get(Calendar.YEAR),
								curCal.get(Calendar.MONTH),
								curCal.get(Calendar.DAY_OF_MONTH));
					}
					if (monthOfYear > curCal.get(Calendar.MONTH)
							&& yyear == curCal.get(Calendar.YEAR)) {
						view.updateDate(curCal.get(Calendar.YEAR),
								curCal.get(Calendar.MONTH),
								curCal.get(Calendar.DAY_OF_MONTH));
					}
					if (dayOfMonth > curCal.get(Calendar.DAY_OF_MONTH)
							&& yyear == curCal.get(Calendar.YEAR)
							&& monthOfYear == curCal.get(Calendar.MONTH)) {
						view.updateDate(curCal.get(Calendar.YEAR),
								curCal.get(Calendar.MONTH),
								curCal.get(Calendar.DAY_OF_MONTH));
					}
				}
			};
			break;
		}
		return dialog;
	}

	/**
	 * Method to display Type list
	 * 
	 * @param context
	 */
	public void showTypeList(final Context context) {
		Utils.hideKeyboard(this);
		// Choosing a type sets the button and chains straight to the subject list.
		final String[] items = { "Verifiable", "General" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Type");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				dialog.dismiss();
				setButtonText(R.id.btn_type, items[item]);
				showSubjectList(AddActivityActivity.this);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Method to display Subject list
	 * 
	 * @param context
	 */
	public void showSubjectList(final Context context) {
		Utils.hideKeyboard(this);
		// Choosing a subject ends the chain by focusing hours and showing the keyboard.
		final String[] items = { "N/A", "Medical Emergencies",
				"Disinfection and Decontamination",
				"Radiography and radiation protection",
				"Complaints handling", "Legal & ethical Issues",
				"Oral cancer; improving early detection" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Subject");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				dialog.dismiss();
				setButtonText(R.id.btn_subject, items[item]);
				etHours.requestFocus();
				Utils.showKeyboard(AddActivityActivity.this);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Init Db
	private void initiateDB() {
		// A failure to create the database is turned into an Error, so the screen cannot go on
		// without it.
		myDbHelper = new DataBaseHelper(this);
		try {

			myDbHelper.createDataBase(false);

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}

	}

	/**
	 * Copies every form field into activityDTO, converting the date button text to database
	 * format, then writes both the calendar event and the database row; toshowPopup decides
	 * whether a confirmation is shown and the screen closed.
	 */
	public void addActivity(final boolean toshowPopup) {

		if (activityDTO == null) {
			activityDTO = new ActivityDTO();
		}
		activityDTO.setDate(Utils.getDBFormatDate(getButtonText(R.id.btn_date)));

		activityDTO.setHours(getEditTextText(R.id.et_hours));
		activityDTO.setIlearn(getEditTextText(R.id.et_learn));
		activityDTO.setNeedIdentify(getEditTextText(R.id.et_need));
		activityDTO.setOrganizer(getEditTextText(R.id.et_organizer));
		activityDTO.setSubject(getButtonText(R.id.btn_subject));
		activityDTO.setTitle(getEditTextText(R.id.et_title));
		activityDTO.setType(getButtonText(R.id.btn_type));
		activityDTO.setUserId(Utils.getStringFromPref(this, Constant.USER_ID));

		ContentValues contentEvent = new ContentValues();
		// Start and end are both the button's date with " 2:00 PM" appended before conversion to
		// milliseconds, e.g. "5-<month>-<year>" becomes "5-<month>-<year> 2:00 PM"; the event is
		// all-day with an alarm.
		contentEvent.put("calendar_id", Constant.CALENDAR_ID);
		contentEvent.put("title", activityDTO.getTitle());
		contentEvent.put("dtstart",
				Utils.dateToMillis(getButtonText(R.id.btn_date) + " 2:00 PM"));
		contentEvent.put("dtend",
				Utils.dateToMillis(getButtonText(R.id.btn_date) + " 2:00 PM"));
		contentEvent.put("allDay", 1);
		contentEvent.put("hasAlarm", 1);
		// A nonzero id means the activity already exists: its old calendar event is deleted and a
		// new one added, and the new event id is set before the row is updated so the row keeps
		// the current event.
		if (activityDTO.getId() != 0) {
			EventManager.delete(this, activityDTO.getEventId());
			activityDTO.setEventId(EventManager.addCalanderEvent(this,
					contentEvent));

			myDbHelper.updateActivity(activityDTO);
			// Only an explicit save shows the popup; pressing its button finishes the screen,
			// while the follow-up path stays here.
			if (toshowPopup) {
				Utils.showDialog(AddActivityActivity.this, "",
						"Activity saved successfully.",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
			}

		} else {
			// A new activity gets its calendar event first so the event id is stored with the
			// inserted row.
			activityDTO.setEventId(EventManager.addCalanderEvent(this,
					contentEvent));
			myDbHelper.addActivity(activityDTO);
			if (toshowPopup) {
				Utils.showDialog(AddActivityActivity.this, "",
						"Activity saved successfully.",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
			}
		}

	}

	/*
	 * setting activity fields
	 */
	public void initializeActivityFields() {
		// Fills the form from the passed activity; dates go onto the button as stored.
		if (activityDTO != null) {
			setEditText(R.id.et_title, activityDTO.getTitle());
			setButtonText(R.id.btn_date, activityDTO.getDate());
			setEditText(R.id.et_organizer, activityDTO.getOrganizer());
			setButtonText(R.id.btn_type, activityDTO.getType());
			setEditText(R.id.et_hours, activityDTO.getHours());
			setButtonText(R.id.btn_subject, activityDTO.getSubject());
			setEditText(R.id.et_learn, activityDTO.getIlearn());
			setEditText(R.id.et_need, activityDTO.getNeedIdentify());
		}
	}

	/**
	 * Open AddFollowUp Activty
	 */
	public void openAddFollowUp() {
		if (activityDTO != null && activityDTO.getId() != 0) {
			Intent i = new Intent(this, AddPDPTodoActivity.class);
			TodoDTO dto = new TodoDTO();
			dto.setTypeId(1);
			dto.setParentId(activityDTO.getId());
			dto.setTitle(activityDTO.getTitle());
			Bundle bundle = new Bundle();
			bundle.putSerializable("todoDTO", dto);
			i.putExtras(bundle);
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads follow-ups when returning from AddPDPTodoActivity so additions and edits appear;
		// skipped while the activity is unsaved.
		if (activityDTO != null && activityDTO.getId() != 0) {
			setTodoList();
		}
	}

	public void gotoBack() {
		Utils.hideKeyboard(this);
		
		// Yes validates and saves; if a field is missing, its message is shown and the screen
		// stays open. No discards changes and closes the screen.
		Utils.showDialog(AddActivityActivity.this, "",
				"Would you like to save the activity?", "Yes", "No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isFillAllFields()) {
							addActivity(true);
							
						} 

					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddActivityActivity.this.finish();

					}
				}).show();

	}

	@Override
	public void onBackPressed() {

		// The save prompt appears only when something was entered or changed; otherwise the screen
		// closes at once.
		if (isDataInserted()) {
			gotoBack();
		} else {
			finish();
		}
	}

	/**
	 * Checks fields in form order and shows a message for the first empty one only; true only when
	 * all eight are non-empty.
	 */
	public boolean isFillAllFields() {
		boolean flag = true;
		if (getEditTextText(R.id.et_title).equals("")) {
			Utils.showDialog(AddActivityActivity.this, "",
					"Please enter a title for the activity").show();
			flag = false;
		} else if (getButtonText(R.id.btn_date).equals("")) {
			Utils.showDialog(AddActivityActivity.this, "",
					"Please enter the activity date").show();
			flag = false;
		} else if (getEditTextText(R.id.et_organizer).equals("")) {
			Utils.showDialog(AddActivityActivity.this, "",
					"Please enter the organiser").show();
			flag = false;
		} else if (getButtonText(R.id.btn_type).equals("")) {
			Utils.showDialog(AddActivityActivity.this, "",
					"Please enter the activity type (verifiable or general)")
					.show();
			flag = false;
		} else if (getButtonText(R.id.btn_subject).equals("")) {
			Utils.showDialog(
					AddActivityActivity.this,
					"",
					"Please enter the relevant GDC highly recommended/recommended topic")
					.show();
			flag = false;
		} else if (getEditTextText(R.id.et_hours).equals("")) {
			Utils.showDialog(AddActivityActivity.this, "",
					"Please enter the time spent on the activity").show();
			flag = false;
		} else if (getEditTextText(R.id.et_learn).equals("")) {
			Utils.showDialog(AddActivityActivity.this, "",
					"Please summarise what you learnt in 'What did I learn?'")
					.show();
			flag = false;
		} else if (getEditTextText(R.id.et_need).equals("")) {
			Utils.showDialog(
					AddActivityActivity.this,
					"",
					"Summarise any activities or tasks that you wish to carry out in 'Learning needs identified' (enter 'None' if applicable). Then enter them as Actions to set them in your calendar with a reminder.")
					.show();
			flag = false;
		}
		return flag;
	}

	public boolean isDataInserted() {
		boolean flag = false;
		// For a new activity, any non-empty field counts as entered data; for a stored one, any
		// field that differs from the stored value counts as a change.
		if (activityDTO.getId() == 0) {
			if (!getEditTextText(R.id.et_title).equals("")) {
				flag = true;
			} else if (!getButtonText(R.id.btn_date).equals("")) {
				flag = true;
			} else if (!getEditTextText(R.id.et_organizer).equals("")) {
				flag = true;
			} else if (!getButtonText(R.id.btn_type).equals("")) {
				flag = true;
			} else if (!getButtonText(R.id.btn_subject).equals("")) {
				flag = true;
			} else if (!getEditTextText(R.id.et_hours).equals("")) {
				flag = true;
			} else if (!getEditTextText(R.id.et_learn).equals("")) {
				flag = true;
			} else if (!getEditTextText(R.id.et_need).equals("")) {
				flag = true;
			}
		} else {

			if (!activityDTO.getTitle().equals(getEditTextText(R.id.et_title))) {
				flag = true;
			} else if (!activityDTO.getDate()
					.equals(getButtonText(R.id.btn_date))) {
				flag = true;
			} else if (!activityDTO.getOrganizer().equals(
					getEditTextText(R.id.et_organizer))) {
				flag = true;
			} else if (!activityDTO.getType()
					.equals(getButtonText(R.id.btn_type))) {
				flag = true;
			} else if (!activityDTO.getSubject().equals(
					getButtonText(R.id.btn_subject))) {
				flag = true;
			} else if (!activityDTO.getHours().equals(
					getEditTextText(R.id.et_hours))) {
				flag = true;
			} else if (!activityDTO.getIlearn().equals(
					getEditTextText(R.id.et_learn))) {
				flag = true;
			} else if (!activityDTO.getNeedIdentify().equals(
					getEditTextText(R.id.et_need))) {
				flag = true;
			}
		}
		return flag;
	}

	public void showLongPressOptions(final int id) {
		AlertDialog.Builder builder;
		final CharSequence[] items = { "Delete" };
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Select one");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Utils.showDialog(
							AddActivityActivity.this,
							"Delete",
							"Are your sure want delete follow up?",
							"Yes",
							"No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									myDbHelper.deleteFollowUp(todoList.get(id)
											.getId());
									EventManager
											.delete(AddActivityActivity.this,
													todoList.get(id)
															.getEventId());
									setTodoList();
								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
					// The options list is dismissed once the confirmation dialog is shown.
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
