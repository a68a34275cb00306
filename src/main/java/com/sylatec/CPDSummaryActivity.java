/*
 * Runs the CPD summary screen: it shows profile details from preferences, hour totals for the
 * current CPD year and for the five-year cycle, and buttons for settings, the activity list and
 * follow-up tasks. onCreate opens the database first so that initialize, called from every
 * onResume, can query it. Because initialize runs on resume, the details and totals refresh each
 * time the user comes back, for example from Settings. Each period's totals come from
 * DataBaseHelper in four kinds over a date range: verifiable or general, and total or core.
 */
package com.sylatec;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.Utils;

import java.io.IOException;

public class CPDSummaryActivity extends BaseFragmentActivity {
	private DataBaseHelper				myDbHelper;
	/**
	 * Profession labels from a resource array, indexed by the stored PROFESSION preference.
	 */
	String[]							profession;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpd_summary);
		initiateDB();
		setHeader("Summary");
	}
	
	public void initialize() {
		profession=getResources().getStringArray(R.array.profession);
		setTouchNClick(R.id.btn_setting);
		setTouchNClick(R.id.btn_viewactivity);
		setTouchNClick(R.id.btn_viewtodo);
		setClick(R.id.url);
		if (!(Utils.getStringFromPref(this, Constant.NAME, "").equals("")))
			setTextViewText(R.id.tv_name, Utils.getStringFromPref(this, Constant.NAME, ""));
		
		// -1 means no profession has been chosen. Any other stored value is used directly as an
		// index into profession, so it must be within that array's bounds.
		if (!(Utils.getIntFromPref(this, Constant.PROFESSION)==-1))
			setTextViewText(R.id.tv_profession, profession[Utils.getIntFromPref(this, Constant.PROFESSION)]);
		
		if (!(Utils.getStringFromPref(this, Constant.GDC_NO, "").equals("")))
			setTextViewText(R.id.tv_gdcno, Utils.getStringFromPref(this, Constant.GDC_NO, ""));
		
		if (!(Utils.getStringFromPref(this, Constant.FIVE_YEAR, "").equals(""))) {
			// The label runs from the saved start to five years after it, with both ends formatted
			// by getDateFiveString.
			String cycle = Utils.getDateFiveString(Utils.getStringFromPref(this, Constant.FIVE_YEAR, ""))+" - ";
			cycle += Utils.getDateFiveString(Utils.addYearInCalender(Utils.getCalFromString(Utils.getStringFromPref(this, Constant.FIVE_YEAR, "")), 5));
			
			setTextViewText(R.id.tv_cycle, cycle);
		}
		
		// Year totals are bounded by the first and last dates of the current CPD year (from 1 August).
		setTextViewText(R.id.tv_tcv, ""+myDbHelper.getVarifiableTotalHours(Utils.getFirstDateOfYear(), Utils.getLastDateOfYear()));
		setTextViewText(R.id.tv_tcg, ""+myDbHelper.getGeneralTotalHours(Utils.getFirstDateOfYear(), Utils.getLastDateOfYear()));
		setTextViewText(R.id.tv_ccv, ""+myDbHelper.getVarifiableCoreHours(Utils.getFirstDateOfYear(), Utils.getLastDateOfYear()));
		setTextViewText(R.id.tv_ccg, ""+myDbHelper.getGeneralCoreHours(Utils.getFirstDateOfYear(), Utils.getLastDateOfYear()));
		
		// Five-year totals need the start in database date format. An empty result skips the
		// block, so those four views keep whatever text they already had.
		String startYear = Utils.getDBFormatDate(Utils.getStringFromPref(this, Constant.FIVE_YEAR, ""));
		if (!startYear.equals("")) {
			// The end date is derived from the raw preference string and only then converted,
			// matching how startYear was built.
			String endYear = Utils.addYearInCalender(Utils.getCalFromString(Utils.getStringFromPref(this, Constant.FIVE_YEAR, "")), 5);
			endYear = Utils.getDBFormatDate(endYear);
			setTextViewText(R.id.tv_tfv, ""+myDbHelper.getVarifiableTotalHours(startYear, endYear));
			setTextViewText(R.id.tv_tfg, ""+myDbHelper.getGeneralTotalHours(startYear, endYear));
			setTextViewText(R.id.tv_cfv, ""+myDbHelper.getVarifiableCoreHours(startYear, endYear));
			setTextViewText(R.id.tv_cfg, ""+myDbHelper.getGeneralCoreHours(startYear, endYear));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.url:
            Utils.openWebUrl(Constant.DENTAL_WEB_URL, this);
			break;
		case R.id.btn_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.btn_viewactivity:
			// Adding activities needs both a chosen profession and a cycle start that converts to
			// database format, which is the same test that gates the five-year totals.
			if (Utils.getIntFromPref(this, Constant.PROFESSION)==-1||Utils.getDBFormatDate(Utils.getStringFromPref(this, Constant.FIVE_YEAR, "")).equals("")) {
				Utils.showDialog(this, "", "Before adding your first activity please enter your details in 'Settings'",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(CPDSummaryActivity.this, SettingActivity.class)); 
						
					}
				}).show();
				// Leaving the switch here means CPDActivitiesActivity is not started; the dialog's
				// button opens Settings instead.
				break;
			}
			startActivity(new Intent(this, CPDActivitiesActivity.class));
			break;
		case R.id.btn_viewtodo:
			startActivity(new Intent(this, FollowUpListActivity.class));
			break;
		}
		// The base class handler runs after every click, whichever case matched.
		super.onClick(view);
	}
	
	@Override
	protected void onResume() {
		// initialize runs before super.onResume, so the views are filled each time the screen
		// returns.
		initialize();		
		super.onResume();
	}
	
	/**
	 * A database IOException becomes an Error that nothing here catches, so the activity stops
	 * instead of showing empty totals.
	 */
	private void initiateDB()  {
		myDbHelper = new DataBaseHelper(this);
		try { 
			myDbHelper.createDataBase(false);  
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}
	
	
}
