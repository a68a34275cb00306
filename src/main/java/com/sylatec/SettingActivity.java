/*
 * Lets the user edit and save four settings: name, GDC number, a profession picked from a resource
 * list, and a five-year cycle date shown on a button. onCreate loads the profession array and then
 * fills the views from preferences. Confirming the GDC number opens the profession list, which
 * then opens a date dialog where only the year can change. The header's Save button and the
 * back-key prompt both run validateFields before saveSettingData writes each value back to
 * preferences under the Constant keys. The year, month, day, professionId and curCal fields are
 * shared by the dialogs and by the save and change checks.
 */
package com.sylatec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatec.utility.Constant;
import com.sylatec.utility.Utils;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SettingActivity extends BaseFragmentActivity {
    /**
     * Runs when the date dialog is confirmed. It copies the chosen values into year, month and day
     * and rebuilds the button label, which is the text saveSettingData later stores.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // The label is the day, Utils.getFullMonth of the zero-based month index, and the
            // year, ending in a space. For day 1 and year 2020 it is "1-" + getFullMonth(month) +
            // "-2020 ".
            setButtonText(R.id.btn_date, day + "-" + Utils.getFullMonth(month) +
                    "-" + year + " ");
        }
    };
    /**
     * professionId is an index into this array, and that index is what gets stored in preferences.
     */
    String[] profession;
    /**
     * The date the picker snaps back to. initializeSettingData sets it from
     * Utils.getFirstDateOfYearCal, and onDateChanged reads it.
     */
    private Calendar curCal;
    private int year, month, day;
    static final int DATE_DIALOG_ID = 999;
    /**
     * -1 means no profession is chosen; validateFields rejects it, and the choice list then shows
     * no row checked.
     */
    int professionId = -1;

    private EditText etNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initialize must run first, because initializeSettingData indexes the profession array
        // that initialize loads.
        initialize();
        initializeSettingData();
        setHeader("Settings");
        setLeft(R.drawable.btn_save);
        setViewVisibility(R.id.btnRight, View.INVISIBLE);
    }

    public void initialize() {
        profession = getResources().getStringArray(R.array.profession);
        setTouchNClick(R.id.btn_profession);
        setTouchNClick(R.id.btn_date);
        etNo = (EditText) findViewById(R.id.et_gdcno);
        etNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    showProfessionalList();
                }
                // Returning false leaves the event unconsumed, so the keyboard's own Done or Next
                // action also runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_date:
                // showDialog builds the dialog through onCreateDialog only on first use and reuses
                // it afterwards, so the picker keeps the year, month and day it was created with.
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.btnLeft:
                Utils.hideKeyboard(this);
                // If validation fails, nothing is saved and the screen stays open; validateFields
                // has already shown the reason.
                if (validateFields()) {
                    saveSettingData();
                    finish();
                }
                break;
            case R.id.btn_profession:
                showProfessionalList();
                break;
        }
    }

    private void showProfessionalList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Profession");
        builder.setSingleChoiceItems(profession, professionId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                setButtonText(R.id.btn_profession, profession[item]);
                professionId = item;
                dialog.dismiss();
                // Picking a profession leads straight into the date dialog, continuing the GDC
                // number, profession and date sequence.
                showDialog(DATE_DIALOG_ID);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void saveSettingData() {
        Utils.putStringIntoPref(SettingActivity.this, Constant.NAME, getEditTextText(R.id.et_name));
        Utils.putStringIntoPref(SettingActivity.this, Constant.GDC_NO, getEditTextText(R.id.et_gdcno));
        Utils.putIntIntoPref(SettingActivity.this, Constant.PROFESSION, professionId);
        // The date is saved as the button's displayed text, not as numbers, so the label format
        // must stay readable by Utils.getCalFromString on the next load.
        Utils.putStringIntoPref(SettingActivity.this, Constant.FIVE_YEAR, getButtonText(R.id.btn_date));
    }

    public void initializeSettingData() {
        setEditText(R.id.et_name, Utils.getStringFromPref(SettingActivity.this, Constant.NAME, ""));
        setEditText(R.id.et_gdcno, Utils.getStringFromPref(SettingActivity.this, Constant.GDC_NO, ""));
        professionId = Utils.getIntFromPref(SettingActivity.this, Constant.PROFESSION);
        if (professionId != -1) {
            setButtonText(R.id.btn_profession, profession[professionId]);
        }
        String date = Utils.getStringFromPref(SettingActivity.this, Constant.FIVE_YEAR, "");
        curCal = Utils.getFirstDateOfYearCal();
        Calendar cal;
        // An empty stored date means no cycle was saved. The button then shows
        // Utils.getFirstDateOfYear1, and the calendar comes from Utils.getFirstDateOfYearCal.
        if (!date.equals("")) {
            cal = Utils.getCalFromString(date);
            setButtonText(R.id.btn_date, date);
        } else {
            setButtonText(R.id.btn_date, Utils.getFirstDateOfYear1());
            cal = Utils.getFirstDateOfYearCal();
        }
        // Only the year comes from the stored or default calendar; month and day are always reset
        // to 7 and 1.
        year = cal.get(Calendar.YEAR);
        month = 7;
        day = 1;
    }

    public void gotoBack() {
        Utils.hideKeyboard(SettingActivity.this);
        // Yes saves and closes only if validateFields passes; No closes without saving.
        Utils.showDialog(this, "", "Would you like to save changes?", "Yes", "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (validateFields()) {
                    saveSettingData();
                    dialog.dismiss();
                    finish();
                }
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // The save prompt appears only when isDataChanged finds a difference from preferences;
        // otherwise back closes at once.
        if (isDataChanged()) {
            gotoBack();
        } else {
            finish();
        }
    }

    private DatePickerDialog customDatePicker() {
        DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener,
                year, month, day) {
            public void onDateChanged(DatePicker view, int yyear, int monthOfYear, int dayOfMonth) {
                // Moving the day or month away from curCal's, or the year past curCal's, resets
                // the picker to curCal's full date. If curCal is in year Y, choosing Y+1 jumps
                // back to curCal, while an earlier year stays as long as the day and month match
                // curCal's.
                if (dayOfMonth != curCal.get(Calendar.DAY_OF_MONTH))
                    view.updateDate(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
                if (monthOfYear != curCal.get(Calendar.MONTH))
                    view.updateDate(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
                if (yyear > curCal.get(Calendar.YEAR))
                    view.updateDate(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
            }
        };
        // The DatePicker is reached through the dialog's private mDatePicker field, and its day
        // and month views through their own private fields, looked up by name.
        try {
            // Disable the day and month spinners so only the year can be picked
            Field[] datePickerDialogFields = DatePickerDialog.class.getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField
                            .get(dpd);
                    Field[] datePickerFields = datePickerDialogField.getType()
                            .getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        // Either day field name is accepted, and the month branch does the same,
                        // so whichever name the DatePicker class declares gets disabled.
                        if ("mDayPicker".equals(datePickerField.getName())
                                || "mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            ((View) datePickerField.get(datePicker)).setEnabled(false);
                        } else {
                            if ("mMonthPicker".equals(datePickerField.getName())
                                    || "mMonthSpinner".equals(datePickerField
                                    .getName())) {
                                datePickerField.setAccessible(true);
                                ((View) datePickerField.get(datePicker)).setEnabled(false);
                            }
                        }

                    }
                }
            }
        } catch (Exception ex) {
        }
        // If any reflective lookup or cast throws, the exception is dropped and the dialog is
        // returned as built, with only the views disabled before the failure.
        return dpd;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = customDatePicker();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    public boolean validateFields() {
        // Profession is checked before the date, and only the first failure is reported; name and
        // GDC number are not checked.
        boolean isValid = true;
        if (professionId == -1) {
            Utils.showDialog(this, "", "Please select your profession").show();
            isValid = false;
        } else if (getButtonText(R.id.btn_date).equals("")) {
            Utils.showDialog(this, "", "Please select your five year cycle").show();
            isValid = false;
        }
        return isValid;
    }

    public boolean isDataChanged() {
        // Each saved value is compared with the screen in turn, and the first difference ends the
        // check.
        boolean isDataChanged = false;
        if (!Utils.getStringFromPref(SettingActivity.this, Constant.NAME, "").equals(getEditTextText(R.id.et_name))) {
            isDataChanged = true;
        } else if (!Utils.getStringFromPref(SettingActivity.this, Constant.GDC_NO, "").equals(getEditTextText(R.id.et_gdcno))) {
            isDataChanged = true;
        } else if (professionId != -1 && Utils.getIntFromPref(SettingActivity.this, Constant.PROFESSION) != professionId) {
            isDataChanged = true;
        } else if (!Utils.getStringFromPref(SettingActivity.this, Constant.FIVE_YEAR, "").equals("")
                && !Utils.getStringFromPref(SettingActivity.this, Constant.FIVE_YEAR, "").equals(getButtonText(R.id.btn_date))) {
            isDataChanged = true;
        }
        return isDataChanged;
    }
}
