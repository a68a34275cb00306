package com.sylatec;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatec.dto.TodoDTO;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.EventManager;
import com.sylatec.utility.Utils;

import java.io.IOException;
import java.util.Calendar;

public class AddPDPTodoActivity extends BaseFragmentActivity implements DateTimePickerFragment.DatePickerListner{
	private EditText etTodo;
   	private TodoDTO todoDTO;
   	private DataBaseHelper myDbHelper;
      
   	private CheckBox cbIscompleted;
   	/**
   	 * Date fields start at today in initialize and are overwritten by datePickerListener. The
   	 * month is zero-based, as Calendar.MONTH is.
   	 */
   	private int year;
	private int month;
	private int day;
	/**
	 * Request id that onCreateDialog answers with a DatePickerDialog seeded from year, month and
	 * day.
	 */
	static final int DATE_DIALOG_ID = 999;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pdp_todo);
		
		// The helper must exist before any save, because addEditTodo writes through myDbHelper.
		initiateDB();
		initialize();
		
		setHeader("Follow Up");
		// The left header button acts as Done: onClick routes R.id.btnLeft to addEditTodo.
		setLeft(R.drawable.btn_done);
		setViewVisibility(R.id.btnRight, View.INVISIBLE);
		
		cbIscompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{	
					setViewVisibility(R.id.ll_comments, View.VISIBLE);
				}
				else
				{
					setViewVisibility(R.id.ll_comments, View.GONE);
				}
			}
		});
	}
	
	public void initialize()
	{
		if(getIntent()!=null && getIntent().getExtras()!=null)
		{
			todoDTO = (TodoDTO) (getIntent().getExtras().getSerializable("todoDTO"));
		}
		
		cbIscompleted = (CheckBox) findViewById(R.id.cb_completed);
		setTextViewText(R.id.tv_title, todoDTO.getTitle());
		setEditText(R.id.et_todo, todoDTO.getTodo());
		setButtonText(R.id.btn_date, todoDTO.getDueDate());
		
		// A stored comment is loaded only for completed items, so an incomplete item opens with an
		// empty comments field.
		if(todoDTO.getIsCompleted()==1)
		{
			cbIscompleted.setChecked(true);
			setEditText(R.id.et_comments, todoDTO.getComment());
			setViewVisibility(R.id.ll_comments, View.VISIBLE);
		}
		
		setTouchNClick(R.id.btn_date);
		
		// Get Current Date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		etTodo = (EditText) findViewById(R.id.et_todo);
		etTodo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Next or Done on the keyboard moves the user straight to the date
				// picker. Returning false lets the editor's default action still run.
				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
				{
					showDateTimePicker(getButtonText(R.id.btn_date));
				}
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.btn_date:
				// The current button text is passed along so the picker can start from the date
				// already chosen.
				showDateTimePicker(getButtonText(R.id.btn_date));				
				break;
				
			case R.id.btnLeft:
				addEditTodo();
				break;
			default:
				break;	
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
	// set date picker as current date
			return new DatePickerDialog(this, datePickerListener,year, month,day);
		}
		// Any id other than DATE_DIALOG_ID gets no dialog.
		return null;
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into the date button
			setButtonText(R.id.btn_date, day+"-"+Utils.getFullMonth(month)+"-"+year+" ");
		}
	};
	
	
	
	/**
	 * The checks run in order, and only the first failing one shows its message. Nothing is stored
	 * unless all three pass.
	 */
	public void addEditTodo(){
		
		if (getEditTextText(R.id.et_todo).trim().equals("")){
			Utils.showDialog(AddPDPTodoActivity.this, "", "Please Enter the Todo").show();
		}
		else if (getButtonText(R.id.btn_date).trim().equals("")){
			Utils.showDialog(AddPDPTodoActivity.this, "", "Please select the Due Date").show();
		}
		else if (cbIscompleted.isChecked() && getEditTextText(R.id.et_comments).trim().equals(""))
		{
			Utils.showDialog(AddPDPTodoActivity.this, "", "Please Enter any comment").show();
		}
		else {
			Utils.hideKeyboard(AddPDPTodoActivity.this);
			
			todoDTO.setTodo(getEditTextText(R.id.et_todo));
			todoDTO.setDueDate(getButtonText(R.id.btn_date));
			if(cbIscompleted.isChecked())
			{
				todoDTO.setIsCompleted(1);
			}
			else
			{
				todoDTO.setIsCompleted(0);
			}
			// The comments text is saved whether or not the box is checked.
			todoDTO.setComment(getEditTextText(R.id.et_comments));
			todoDTO.setTitle(getTextViewText(R.id.tv_title));
			todoDTO.setUserId(Utils.getStringFromPref(AddPDPTodoActivity.this,Constant.USER_ID));
			
			// The keys are the CalendarContract.Events column names written as raw strings.
			ContentValues contentEvent = new ContentValues();
			contentEvent.put("calendar_id", Constant.CALENDAR_ID);
			contentEvent.put("title", todoDTO.getTodo());
			contentEvent.put("description", todoDTO.getTitle()+"\n"+todoDTO.getComment());
			contentEvent.put("dtstart", Utils.dateToMillis( getButtonText(R.id.btn_date)));
			// Each event lasts 15 * 60 * 1000 = 900000 ms, which is 15 minutes from the due time.
			contentEvent.put("dtend", Utils.dateToMillis( getButtonText(R.id.btn_date))+15 * 60 * 1000);
			contentEvent.put("hasAlarm", 1);
			
			// A nonzero id marks an existing row. Its old event is deleted and a fresh one
			// inserted. The new event id goes into the DTO before updateTodo, so the row points at
			// the live event.
			if(todoDTO.getId()!=0)
			{
				EventManager.delete(AddPDPTodoActivity.this, todoDTO.getEventId());
				todoDTO.setEventId(EventManager.addCalanderEvent(AddPDPTodoActivity.this, contentEvent));
				
				// add reminder
				ContentValues reminders = new ContentValues();
				reminders.put("event_id", todoDTO.getEventId());
				// Method 1 is CalendarContract.Reminders.METHOD_ALERT, fired 10 minutes before the
				// start.
				reminders.put("method", 1);
				reminders.put("minutes", 10);
				
				EventManager.addReminder(AddPDPTodoActivity.this, reminders);
				
				myDbHelper.updateTodo(todoDTO);
				// finish runs before the calendar opens, so leaving the calendar returns past this
				// form.
				finish();
				openCalendarView(todoDTO.getEventId());
			}
			else
			{
				// An id of 0 marks a new item, so only an insert is needed and there is no old
				// event to remove.
				todoDTO.setEventId(EventManager.addCalanderEvent(AddPDPTodoActivity.this, contentEvent));
				
				// add reminder
				ContentValues reminders = new ContentValues();
				reminders.put("event_id", todoDTO.getEventId());
				reminders.put("method", 1);
				reminders.put("minutes", 10);
				
				EventManager.addReminder(AddPDPTodoActivity.this, reminders);
				
				myDbHelper.addToto(todoDTO);
				finish();
				openCalendarView(todoDTO.getEventId());
			}
		}
	}
	
	private void initiateDB() {			
		myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase(false);
		} catch (IOException ioe) {
			// An IOException is rethrown as an Error, which ends the app rather than letting it
			// continue without a database.
			throw new Error("Unable to create database");
		}
	}
	
	/**
	 * The picker gets the current text under "datetime". Its result comes back asynchronously
	 * through onDismissDatePickerDialog.
	 */
	private void showDateTimePicker(String datetime) {
		DateTimePickerFragment datePickerDialog = new DateTimePickerFragment();
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putString("datetime", datetime);
		datePickerDialog.setArguments(fragmentArgs);
		datePickerDialog.setStyle(DateTimePickerFragment.STYLE_NO_TITLE, 0);
		datePickerDialog.show(getSupportFragmentManager(), "");
	}

	@Override
	public void onDismissDatePickerDialog(String datetime) {
		System.out.println(""+datetime);
		// The text chosen here later feeds Utils.dateToMillis for dtstart and dtend.
		setButtonText(R.id.btn_date, datetime);
	}
	
	public void gotoBack()
	{	
		Utils.hideKeyboard(AddPDPTodoActivity.this);
		Utils.showDialog(AddPDPTodoActivity.this, "", "Would you like to save the Follow-up?", "Yes", "No", 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If validation fails, addEditTodo only shows its message, so the form stays open
				// for correction.
				addEditTodo();
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// No discards the edits and leaves without saving.
				finish();
			}
		}).show();
	}
	
	@Override
	public void onBackPressed() {
		// The save prompt appears only when the form differs from the loaded DTO. Otherwise back
		// simply closes the screen.
		if (isDataInserted()) {
			gotoBack();
		}
		else
		{
			finish();
		}
	}
	
	public void openCalendarView(long eventID ) {
		Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
		// Opens the event's content URI, Events.CONTENT_URI with the id appended, in whatever app
		// handles ACTION_VIEW.
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		startActivity(intent);
	}
	
	public boolean isDataInserted()
	{
		boolean result = false;
		
		int ischecked;
		if(cbIscompleted.isChecked())
		{
			ischecked = 1;
		}
		else
		{
			ischecked = 0;
		}
				
		if(todoDTO.getId()==0)
		{
				if (getEditTextText(R.id.et_todo).equals("") &&
						getButtonText(R.id.btn_date).equals("") && 
						todoDTO.getIsCompleted()==ischecked && 
						getEditTextText(R.id.et_comments).equals("") )
				{
					result = false;
				}
				else
				{
					result = true;
				}	
		}
		else
		{
			// For an existing item, a null stored field counts as unchanged whatever the form
			// holds.
			if ( (todoDTO.getTodo()==null || todoDTO.getTodo().equals(getEditTextText(R.id.et_todo))) && 
				( todoDTO.getDueDate()==null || todoDTO.getDueDate().equals(getButtonText(R.id.btn_date))) && 
				(todoDTO.getIsCompleted()==ischecked) 
				)
			{
				if(	todoDTO.getComment()==null || todoDTO.getComment().equals(getEditTextText(R.id.et_comments)) )
				{	
					result = false;
				}
				else
				{
					result = true;
				}
			}
			else
			{
				result = true;
			}	
		}
		
		return result;
	}
	
}
