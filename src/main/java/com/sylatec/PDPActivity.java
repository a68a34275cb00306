/*
 * Shows the planner's start screen, whose review button opens PDPQuestionActivity. The database
 * helper is created in onCreate, and onResume uses it each time the screen returns to pick the
 * button's image: btn_review when the current user has any stored answer, btn_construct when not.
 */
package com.sylatec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.Utils;

import java.io.IOException;

/**
 * PDPActivity
 * 
 */
public class PDPActivity extends BaseFragmentActivity {

	private Button btnReview;
	private DataBaseHelper myDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdp);
		initiateDB();
		initialize();
		setViewVisibility(R.id.btnRight, View.GONE);
		setHeader("Professional Development Planner");
	}

	/**
	 * initialize
	 */
	public void initialize() {

		setTouchNClick(R.id.btn_review);
		btnReview = (Button) findViewById(R.id.btn_review);

	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_review:

			Intent i = new Intent(this, PDPQuestionActivity.class);
			i.putExtra("questionIndex", 1);
			startActivity(i);
			break;

		default:
			break;
		}

		super.onClick(v);
	}

	private void initiateDB() {

		myDbHelper = new DataBaseHelper(PDPActivity.this);
		try {

			myDbHelper.createDataBase(false);

		} catch (IOException ioe) {

			// An IOException from creating the database is rethrown as an Error, so onResume never
			// runs with a helper whose setup failed.
			throw new Error("Unable to create database");

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myDbHelper.isAnyAnswerGiven(Utils.getStringFromPref(
				PDPActivity.this, Constant.USER_ID))) {
			btnReview.setBackgroundResource(R.drawable.btn_review);
		} else {
			btnReview.setBackgroundResource(R.drawable.btn_construct);
		}
	}
}
