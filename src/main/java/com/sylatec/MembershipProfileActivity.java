/*
 * Lets a signed-in member view and edit a pay profile (town, county, hourly rate, yearly salary
 * and weekly hours) and save it through a web service. On start it fetches the stored profile
 * (request 1) and fills the fields. The update button checks the fields, then saves them (request
 * 2). Both replies arrive in onTaskComplete, which sets the button look, the search link and the
 * IS_UPDATED preference. uDto holds the last fetched or saved values, and gotoBack compares the
 * fields against it to decide whether to offer saving before closing.
 */
package com.sylatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatec.dto.CityListDTO;
import com.sylatec.dto.UserDetailDTO;
import com.sylatec.utility.AsyncTaskCompleteListener;
import com.sylatec.utility.AsyncTaskWebServiceCall;
import com.sylatec.utility.Constant;
import com.sylatec.utility.TextUtils;
import com.sylatec.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MembershipProfileActivity extends BaseFragmentActivity implements AsyncTaskCompleteListener<String>{

	Context context;
	private EditText etTown, etCountry, etHourlyRate, etSalary, etHoursPerWeek;
	Button registerationBttn;
	TextView textViewSearch;
	/**
	 * Set only by a city picked in the list screen; while it stays null, every onStart fetches the
	 * profile again.
	 */
	CityListDTO cityListDTO = null;
	public static final int PICK_PROFILE_CITY = 1000;
	UserDetailDTO uDto ;
	InputMethodManager imm;
	static boolean flag;
	String TEMP = "", INPUT = "";
	/**
	 * Set to true only when the user agrees to save from the back-press dialog, so the dialog
	 * shown after the save reply closes the screen.
	 */
	boolean isExit = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_profile_fragment);
		isExit = false;
		context = this;
		initialize();
	}

	private void initialize() {

		etTown = (EditText) findViewById(R.id.et_city_town);
		etCountry = (EditText) findViewById(R.id.et_country);
		etHourlyRate = (EditText) findViewById(R.id.et_hour_rate);
		etSalary = (EditText) findViewById(R.id.et_salary);
		etHoursPerWeek = (EditText) findViewById(R.id.et_hour_worked);
		registerationBttn = (Button) findViewById(R.id.btn_update);
		textViewSearch = (TextView) findViewById(R.id.textViewSearch);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  

		setClick(R.id.btn_update);
		setClick(R.id.textViewSearch);
		setClick(R.id.et_city_town);
		setLeft();
		// The same two-decimal filter is applied to all three numeric fields, so none of them can
		// hold more than two digits after the point.
		etHourlyRate.setFilters(new InputFilter[] { new DecimalDigitsInputFilter()});
		etSalary.setFilters(new InputFilter[] { new DecimalDigitsInputFilter()});
		etHoursPerWeek.setFilters(new InputFilter[] { new DecimalDigitsInputFilter()});
		etSalary.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				
				// Runs after every change, so typing "100001" is cleared as soon as the last digit
				// lands; the setText("") below calls this watcher again with empty text, which
				// passes the check, so it does not loop.
				if(!inputValidationSalary(s)){
					showDailog("You have entered a salary of over \ufffd100,000. Please check and try again.");
					etSalary.setText("");			}
			}
		});

		etHoursPerWeek.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				
				if(!inputValidationHourPerWeek(s)){
					showDailog("Hours worked per week cannot be more than 60");
					etHoursPerWeek.setText("");			}
			}
		});

		// Touching the salary field rewrites the hourly rate with exactly two decimals, e.g. "7.5"
		// becomes "7.50"; returning false lets the touch go on to the field as usual.
		etSalary.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String hRate = etHourlyRate.getText().toString();
				if(TextUtils.checkStringData(hRate)){
					DecimalFormat decim = new DecimalFormat("0.00");
					etHourlyRate.setText(decim.format(Double.parseDouble(Utils.getDoubleFromString(hRate))));
				}
				return false;
			}
		});

		// Touching the hours field rewrites both salary and hourly rate with two decimals, e.g.
		// salary "25000" becomes "25000.00".
		etHoursPerWeek.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String salary = etSalary.getText().toString();
				String hRate = etHourlyRate.getText().toString();
				if(TextUtils.checkStringData(salary)){
					DecimalFormat decim = new DecimalFormat("0.00");
					etSalary.setText(decim.format(Double.parseDouble(Utils.getDoubleFromString(salary))));
				}
				if(TextUtils.checkStringData(hRate)){
					DecimalFormat decim = new DecimalFormat("0.00");
					etHourlyRate.setText(decim.format(Double.parseDouble(Utils.getDoubleFromString(hRate))));
				}
				
				return false;
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard closed each time the screen comes to the front.
		forceHide(this,etHourlyRate);
	}

	@Override
	public void onStart() {
		// Once a city has been picked, later starts skip the fetch, so the server values do not
		// overwrite what the user has entered.
		if (cityListDTO == null) {
			getUserDetails();
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			gotoBack();
			break;
		case R.id.textViewSearch:
			// The search screen gets the town and county only when a town is filled in; otherwise
			// it opens with no extras.
			Intent i = new Intent(context, RenumerationSearchCityActivity.class);
			// Send the object to other screen.
			if(TextUtils.checkStringData(etTown.getText().toString())){
				CityListDTO cDto1 = new CityListDTO();
				cDto1.setTown(etTown.getText().toString());
				cDto1.setCounty(etCountry.getText().toString());
				Bundle bundle = new Bundle();
				bundle.putInt("from", 1);
				bundle.putSerializable("CityList", cDto1);

				i.putExtras(bundle);
			}

			startActivity(i);
			break;
		case R.id.et_city_town:
			// Opens the city list for a result, passing the current town text; the pick comes back
			// in onActivityResult under PICK_PROFILE_CITY.
			Intent intent = new Intent(context, RenumerationCityListActivity.class);
			Bundle b = new Bundle();
			b.putInt("from", 1);
			b.putString("city", etTown.getText().toString());
			intent.putExtras(b);
			startActivityForResult(intent, PICK_PROFILE_CITY);
			break;
		case R.id.btn_update:
			// Checks run in a fixed order (town, county, hourly rate, hours) and only the first
			// missing field is reported; salary is optional.
			if(!TextUtils.checkStringData(etTown.getText().toString())){
				AlertDialog alert = Utils.showDialog(this, "Renumeration Profile",
						"Please select city/town.");
				alert.show();
				TextView messageView = (TextView) alert.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
			}else if(!TextUtils.checkStringData(etCountry.getText().toString())){
				AlertDialog alert = Utils.showDialog(this, "Renumeration Profile",
						"Please select county.");
				alert.show();
				TextView messageView = (TextView) alert.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
			}else if(!TextUtils.checkStringData(etHourlyRate.getText().toString())){
				AlertDialog alert = Utils.showDialog(this, "Renumeration Profile",
						"Please enter your hourly rate.");
				alert.show();
				TextView messageView = (TextView) alert.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
			}else if(!TextUtils.checkStringData(etHoursPerWeek.getText().toString())){
				AlertDialog alert = Utils.showDialog(this, "Renumeration Profile",
						"Please enter the hours worked per week (provide an average figure if you have a flexible work pattern).");
				alert.show();
				TextView messageView = (TextView) alert.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
			}else {
				String etSalaryData =  etSalary.getText().toString();
				// An empty salary is sent as "0.00" rather than as a blank value.
				if(!TextUtils.checkStringData(etSalaryData)){
					etSalary.setText("0.00");
				}
				String hRate = etHourlyRate.getText().toString();
				// Only the hourly rate is checked for range here, because salary and hours are
				// already checked while typing; a failing rate is cleared and refocused and
				// nothing is sent.
				if(!inputValidationHourlyRate100(hRate)){
					showDailog("Hourly rate should be in between \ufffd6.70 & \ufffd100.");
					etHourlyRate.setText("");
					etHourlyRate.requestFocus();
				}else{
					forceHide(this,etHourlyRate);
					SaveProfile();
				}
			}
			break;
		default:
			break;
		}

	}

	public void getUserDetails() {
		if (Utils.isOnline(this)) {
			// A fresh DTO is made before each request so onTaskComplete parses the reply into
			// empty fields; when offline uDto keeps whatever it held before.
			uDto = new UserDetailDTO();
			String url = "https://members.example/webservice/api/UserDetailById?UserId=" + Utils.getStringFromPref(this, Constant.USER_ID);
			new AsyncTaskWebServiceCall(
					this,
					this,
					url,
					1,
					true,
					"Fetching Details...",
					null).execute();
		} else {
			Utils.showNoNetworkDialog(this);
		}
	}

	public void SaveProfile() {
		if (Utils.isOnline(this)) {

			String params = null;
			try{
				// Each value is URL-encoded because it is placed in the query string; a county
				// with a space, for example, has the space encoded rather than sent raw.
				String County_Name = URLEncoder.encode(etCountry.getText().toString(), "UTF-8");
				String City_Name = URLEncoder.encode(etTown.getText().toString(), "UTF-8");
				String Salary = URLEncoder.encode(etSalary.getText().toString(), "UTF-8");
				String Hours_Worked = URLEncoder.encode(etHoursPerWeek.getText().toString(), "UTF-8");
				String Hourly_Rate = URLEncoder.encode(etHourlyRate.getText().toString(), "UTF-8");

				params = "UserId="+Utils.getStringFromPref(this, Constant.USER_ID) +"&County_Name="+County_Name+"&City_Name="+City_Name+"&Salary="+Salary+"&Hours_Worked="+Hours_Worked+"&Hourly_Rate="+Hourly_Rate;
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			String url = "https://members.example/webservice/api/UserRegistration?";

			// Request code 2 sends the reply to the save branch of onTaskComplete.
			AsyncTaskWebServiceCall obj = new AsyncTaskWebServiceCall(this, this,
					url + params,
					2,
					true, "Saving Details...",
					null);
			obj.execute();
		} else {
			Utils.showNoNetworkDialog(this);
		}
	}

	// fromCalling: 1 = user details request, 2 = profile save request
	@Override
	public void onTaskComplete(String result, int fromCalling) {
		Log.e("res", ""+result);
		if (fromCalling == 1) {
			String message = Utils.parseUserDetails(uDto, result);
			if (message != null && message.equalsIgnoreCase("success")) {
				etTown.setText(uDto.getCity_Name());
				etCountry.setText(uDto.getCounty_Name());
				etHourlyRate.setText(uDto.getHourly_Rate());
				etSalary.setText(uDto.getSalary());
				etHoursPerWeek.setText(uDto.getHours_Worked());

				// Salary is one of the four fields required here, unlike isValueExist, so a
				// fetched profile with no salary is still shown with the save-profile look.
				if ( (TextUtils.checkStringData(etTown.getText().toString())) &&
						(TextUtils.checkStringData(etHourlyRate.getText().toString())) && 
						(TextUtils.checkStringData(etSalary.getText().toString())) && 
						(TextUtils.checkStringData(etHoursPerWeek.getText().toString()))) {
					textViewSearch.setVisibility(View.VISIBLE);
					registerationBttn.setBackgroundResource(R.drawable.btn_update);
					Utils.putBooleanIntoPref(this, Constant.IS_UPDATED, true);

				} else {
					registerationBttn.setBackgroundResource(R.drawable.btn_save_profile);
					Utils.putBooleanIntoPref(this, Constant.IS_UPDATED, false);
					textViewSearch.setVisibility(View.INVISIBLE);
				}
				forceHide(this,etHourlyRate);
			} else {
				// A failed or empty fetch marks the profile as not updated and removes the search
				// link from the layout with GONE; the incomplete-profile branch above only hides
				// it.
				Utils.putBooleanIntoPref(this, Constant.IS_UPDATED, false);
				textViewSearch.setVisibility(View.GONE);
				registerationBttn.setBackgroundResource(R.drawable.btn_save_profile);
				if (message == null) {
					AlertDialog alert = Utils.showDialog(MembershipProfileActivity.this, "Renumeration Profile",
							"Sorry no data found.");
					alert.show();
					TextView messageView = (TextView) alert.findViewById(android.R.id.message);
					messageView.setGravity(Gravity.CENTER);
				}
			}
		} else if (fromCalling == 2) {
			String message = Utils.parseUserRegistration(result);
			// Either of two success texts, matched without regard to case, counts as a saved
			// profile.
			if (message != null && (message.equalsIgnoreCase("success") || message.equalsIgnoreCase("Registration Success"))) {
				
				// The saved values are copied into uDto so that a later back press compares
				// against what was saved. uDto is missing when the details were never fetched.
				if (uDto == null)
					uDto = new UserDetailDTO();
				// After a save the fields become the new baseline, so pressing back with no
				// further edits closes the screen without asking.
				uDto.setCity_Name(etTown.getText().toString());
				uDto.setCounty_Name(etCountry.getText().toString());
				uDto.setHourly_Rate(etHourlyRate.getText().toString());
				uDto.setSalary(etSalary.getText().toString());
				uDto.setHours_Worked(etHoursPerWeek.getText().toString());
				
				textViewSearch.setVisibility(View.VISIBLE);
				registerationBttn.setBackgroundResource(R.drawable.btn_update);
				Utils.putBooleanIntoPref(this, Constant.IS_UPDATED, true);
				Utils.showDialog(MembershipProfileActivity.this,
						"Renumeration Profile",
						"Your profile has been saved successfully. You can now view the average hourly rate for members in your area or countrywide by using the Search button at the top right of the menu bar.",
						"OK!", null,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The screen closes only when this save was started from the
								// back-press dialog; a save from the update button leaves it open.
								if(isExit){
									finish();
								}
							}
						}).show();
			} else {
				Utils.showDialog(MembershipProfileActivity.this,
						"Renumeration Profile",
						"Profile not updated.",
						"OK!", null,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if(isExit){
									finish();
								}
							}
						}).show();
			}
		}
	}

	/**
	 * Focuses the given field only when no EditText holds focus, hides the keyboard for that
	 * field's window, and sets the window so the keyboard stays hidden when focus changes.
	 */
	public static void forceHide(Activity activity,EditText editText) {
		if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText))
		{
			editText.requestFocus();
		}
		InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_PROFILE_CITY) {
			// The city list is expected to answer with PICK_PROFILE_CITY as its result code too;
			// any other code, or no data, leaves the fields as they were.
			if (resultCode == PICK_PROFILE_CITY) {
				if (data != null) {
					cityListDTO = (CityListDTO) data.getExtras().getSerializable("CityList");
					etTown.setText(cityListDTO.getTown());
					etCountry.setText(cityListDTO.getCounty());
				}
			}
		}
	}

	public class InputFilterMinMax implements InputFilter {

		private int min, max;

		public InputFilterMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public InputFilterMinMax(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				int input = Integer.parseInt(dest.toString() + source.toString());
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) { }
			return "";
		}

		private boolean isInRange(int bound1, int bound2, int value) {
			return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
		}
	}

	// validation for hourly rate
	public boolean inputValidationHourlyRate100(String inputText){
		// Empty input stays invalid here, unlike the salary and hours checks.
		boolean isValid = false;
		if(TextUtils.checkStringData(inputText.toString())) {
			float rate = Float.parseFloat(Utils.getDoubleFromString(inputText.toString()));
			// The rate is rounded to two places before the lower-bound test because 6.7 as a float
			// is slightly below 6.70; rounding 669.99998 gives 670, then 6.7, which passes. The
			// upper bound uses the raw value, so 100.00 passes and 100.01 fails.
			double roundedRate = Math.round(rate * 100.0) / 100.0;
			if((rate>100) || (roundedRate <6.70)){
				isValid = false;
			}else {
				isValid = true;
			}
		}
		return isValid;
	}
	// validation for salary
	public boolean inputValidationSalary(Editable inputText){
		boolean isValid = true;
		// Empty input, or a lone ".", counts as valid; only a value above 100000 fails.
		if(TextUtils.checkStringData(inputText.toString())) {
			float f = Float.parseFloat(Utils.getDoubleFromString(inputText.toString()));
			if(f>100000){
				isValid = false;
			}
		}
		return isValid;
	}
	// validation for hours worked per week
	public boolean inputValidationHourPerWeek(Editable inputText){
		boolean isValid = true;
		// Empty input, or a lone ".", counts as valid; only a value above 60 fails.
		if(TextUtils.checkStringData(inputText.toString())) {
			float f = Float.parseFloat(Utils.getDoubleFromString(inputText.toString()));
			if(f>60){
				isValid = false;
			}
		}
		return isValid;
	}
	
	public void showDailog(String str){
		// Shows the message under the profile title with no button handling of its own.
		AlertDialog alert = Utils.showDialog(MembershipProfileActivity.this, "Renumeration Profile", str);
		alert.show();
	}
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		public DecimalDigitsInputFilter() {
			// Accepts digits with at most two decimal digits, an empty string, or a lone ".";
			// "12.55" matches, "12.555" does not.
			mPattern = Pattern.compile("[0-9]*+((\\.[0-9]{0,2})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The check runs on the text this edit would leave, so an edit that breaks the pattern
			// is rejected.
			Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
			// Returning "" drops the typed or pasted text, so the field keeps its old value;
			// returning null accepts the edit as typed.
			if (!matcher.matches()) {
				return "";
			}
			return null;
		}
	}
	
	public void gotoBack(){
		Utils.hideKeyboard(this);
		// Four cases: no fetched profile and the required fields not all filled closes at once; no
		// fetched profile with them filled asks to save; a fetched profile asks only when
		// isValuesMatch reports a difference; any other case closes.
		if(uDto == null && !isValueExist()){
			finish();
		}else if(uDto == null && isValueExist()){
			Utils.showDialog(MembershipProfileActivity.this, "", "Would you like to save the changes?", "Yes", "No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Marks the exit so the dialog after the save reply closes the screen; the
					// save itself still runs the input checks only in the button handler, not
					// here.
					isExit = true;
					SaveProfile();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
			
		}
		else if(uDto != null && isValueExist()){
			if(isValuesMatch(uDto)){
				Utils.showDialog(MembershipProfileActivity.this, "", "Would you like to save the changes?", "Yes", "No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isExit = true;
						SaveProfile();
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
				
			}else{
				finish();
			}
			
		}else{
			finish();
		}
	}

	private boolean isValueExist() {
		// True only when town, county, hourly rate and hours all have text; salary is left out.
		if((TextUtils.checkStringData(etTown.getText().toString())) &&
		(TextUtils.checkStringData(etCountry.getText().toString())) && 
		(TextUtils.checkStringData(etHourlyRate.getText().toString())) && 
		(TextUtils.checkStringData(etHoursPerWeek.getText().toString()))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns true when any field differs from the stored values, not when they all match.
	 */
	public boolean isValuesMatch(UserDetailDTO dto){
		boolean flag = false;
		// Every stored number must parse; a blank or non-numeric entered value counts as 0.
		float apiHrRate = Float.parseFloat(dto.getHourly_Rate());
		float apiSalary = Float.parseFloat(dto.getSalary());
		float apiHrWorked = Float.parseFloat(dto.getHours_Worked());
		
		float currHrRate = Float.parseFloat(Utils.getDoubleFromString(etHourlyRate.getText().toString().trim()));
		float currSalary = Float.parseFloat(Utils.getDoubleFromString(etSalary.getText().toString().trim()));
		float currHrWorked = Float.parseFloat(Utils.getDoubleFromString(etHoursPerWeek.getText().toString().trim()));
		
		// Town and county are compared trimmed and without regard to case, and numbers as floats,
		// so "7.5" against a stored "7.50" is not a change.
		if((!dto.getCity_Name().equalsIgnoreCase(etTown.getText().toString().trim())) || 
				(!dto.getCounty_Name().equalsIgnoreCase(etCountry.getText().toString().trim())) ||
				(apiHrRate != currHrRate) ||
				(apiHrWorked != currHrWorked) ||
				(apiSalary != currSalary) ){
			flag = true;
		}
		return flag;
	}
	// gotoBack() decides whether to finish or to ask about saving first
	@Override
	public void onBackPressed() {
		gotoBack();
	}
}
