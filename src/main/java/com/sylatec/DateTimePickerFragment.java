/*
 * Lets the user pick a date and a time in a dialog, shows the choice as text in tv_datetime, and
 * passes the final text to the hosting AddPDPTodoActivity when OK is pressed. initialize seeds the
 * pickers either from the current time or from a "datetime" argument parsed by
 * Utils.getDateFromString. Every change in either picker rebuilds the text through
 * getDateFromPicker, which also stores it in datetime, so OK always sends the latest selection.
 * Cancel dismisses the dialog without calling back.
 */
package com.sylatec;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylatec.utility.Utils;

import java.util.Calendar;

public class DateTimePickerFragment extends DialogFragment implements View.OnClickListener {

	Calendar cal;
	int currentDay;
	int currentMonth;
	int currentYear;
	
	private TextView tvDateTime;
	/**
	 * Stays empty only while there is no argument and neither picker has changed.
	 */
	private String datetime="";
	 
	DatePicker dp;
	TimePicker tp;
	// Callback
	public interface DatePickerListner {
		void onDismissDatePickerDialog(String datetime);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_date_timepicker, container, false);
		initialize(view);
		return view;
	}
	
	private void initialize(View view) {
		cal = Calendar.getInstance();
		
		tvDateTime = (TextView)view.findViewById(R.id.tv_datetime);
		dp = (DatePicker)view.findViewById(R.id.datePicker1);
		tp = (TimePicker)view.findViewById(R.id.timePicker1);
		
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		// The argument text must be parseable by Utils.getDateFromString. The time picker is set
		// here, and the date picker is set from the same cal by init below.
		if(getArguments()!=null){
			Bundle b=getArguments();
			tvDateTime.setText(b.getString("datetime"));
			datetime = tvDateTime.getText().toString();
			cal = Utils.getDateFromString(tvDateTime.getText().toString());
			tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			tp.setCurrentMinute(cal.get(Calendar.MINUTE));
		}
		
		
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		currentDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// init sets the starting date and the change listener in a single call.
		dp.init(currentYear, currentMonth, currentDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				tvDateTime.setText(getDateFromPicker());
			}
		});
		tp.setOnTimeChangedListener(mStartTimeChangedListener);
	}
	 
	private TimePicker.OnTimeChangedListener mStartTimeChangedListener =
            new TimePicker.OnTimeChangedListener() 
    {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
      	   tvDateTime.setText(getDateFromPicker());
        }
    };
	    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// For an untouched dialog opened without an argument, the text is built from the
			// pickers' initial values, which are the current date and time.
			if(datetime.equals(""))
				datetime = getDateFromPicker();
			// The host must be AddPDPTodoActivity; any other host makes this cast throw
			// ClassCastException.
			AddPDPTodoActivity activity = (AddPDPTodoActivity) getActivity();
			activity.onDismissDatePickerDialog(datetime);
			dismiss();			
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public String getDateFromPicker() {
		// Builds day-month-year followed by the time. DatePicker's zero-based month goes to
		// Utils.getFullMonth, and the 0–23 hour and the minute go to Utils.getTime. The text is
		// also stored in datetime as a side effect.
		datetime = dp.getDayOfMonth()+"-"+Utils.getFullMonth(dp.getMonth())+"-"+dp.getYear()+" "; 
		datetime +=  Utils.getTime(tp.getCurrentHour(), tp.getCurrentMinute());
		return datetime;
	}
}
