/*
 * Pages through ten planner questions, one QuestionFragment each, and stores the user's answers
 * through DataBaseHelper. Leaving a page, by swipe or by the next and previous buttons, saves that
 * page through its onSaveQuestion; the left button saves the current page and closes, and the
 * right button writes every question, answer and follow-up to a CSV file on a background task and
 * mails it. MyPageAdapter keeps its list pointing at the fragments the pager really shows, which
 * the save paths rely on.
 */
package com.sylatec;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylatec.dto.QuestionDTO;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDPQuestionActivity extends BaseFragmentActivity {

	private int questionId;
	MyPageAdapter pageAdapter;
	private DataBaseHelper myDbHelper;
	private ViewPager pager;
	private EditText etAnswer;
	private QuestionDTO questionDTO;

	/**
	 * Position of the page shown before the latest selection; onPageSelected saves that page, then
	 * sets this to the new position.
	 */
	private int mLastPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdp_question);
		initialize();
		initiateDB();
		setHeader("PDP");
		setLeft(R.drawable.btn_save);
		setRight(R.drawable.btn_email);
		// mLastPage starts at 0, so the first page opens with the previous button hidden.
		if (mLastPage == 0) {
			setViewVisibility(R.id.btn_prev, View.GONE);
		}
	}

	/**
	 * initialize
	 */
	private void initialize() {

		setTouchNClick(R.id.btn_next);
		setTouchNClick(R.id.btn_prev);
		List<Fragment> fragments = getFragments();
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		pager = (ViewPager) findViewById(R.id.vp_question);
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				System.out.println("Last Index->" + mLastPage);
				// Ten pages exist, so position 0 is the first question and position 9 the last;
				// the button that would leave that range is hidden.
				if (position == 0) {

					setViewVisibility(R.id.btn_prev, View.GONE);
					setViewVisibility(R.id.btn_next, View.VISIBLE);
				} else if (position == 9) {

					setViewVisibility(R.id.btn_prev, View.VISIBLE);
					setViewVisibility(R.id.btn_next, View.GONE);
				} else {
					setViewVisibility(R.id.btn_prev, View.VISIBLE);
					setViewVisibility(R.id.btn_next, View.VISIBLE);
				}
				// This saves the page being left, not the one just selected. It must run before
				// mLastPage is updated below. A turned screen selects its page again before any
				// page has a view, and then there is nothing to save.
				QuestionFragment qf = (QuestionFragment) pageAdapter
						.getItem(mLastPage);
				if (qf.getView() != null)
					qf.onSaveQuestion();
				mLastPage = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnLeft:

			// The page on screen is saved here because closing by this button does not fire
			// onPageSelected.
			simpleAddEditAnswer();
			finish();
			break;

		case R.id.btnRight:

			new CsvTask().execute();
			break;

		case R.id.btn_next:
			// Changing the current item fires onPageSelected, which saves the page being left.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		case R.id.btn_prev:
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;
		default:
			break;
		}
	}

	/**
	 * initiateDB
	 */
	private void initiateDB() {

		myDbHelper = new DataBaseHelper(PDPQuestionActivity.this);
		try {

			myDbHelper.createDataBase(false);

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}

	}

	/**
	 * simpleAddEditAnswer
	 */
	public void simpleAddEditAnswer() {

		Utils.hideKeyboard(this);
		// This uses the adapter's list, which holds the pages the pager shows (restored ones too).
		// The fragment must have a view, so this only works for pages the pager has created.
		Fragment frag = pageAdapter.getItem(pager.getCurrentItem());
		etAnswer = (EditText) frag.getView().findViewById(R.id.et_answer);
		QuestionFragment qf = (QuestionFragment) frag;
		questionDTO = qf.questionDTO;

		questionDTO.setAnswer(etAnswer.getText().toString());
		questionDTO.setUserId(Utils.getStringFromPref(this, Constant.USER_ID));
		// An answer id of 0 means the user has no stored answer for this question yet, so a row is
		// added; otherwise the stored one is updated.
		if (questionDTO.getAnswerId() == 0) {
			myDbHelper.addAnswer(questionDTO);
		} else {
			myDbHelper.updateAnswer(questionDTO);
		}
	}

	/**
	 * Runs on CsvTask's worker thread. Writes a header row, then one row per question from
	 * getQuetionList for the current user, then hands the file path to
	 * Utils.sendMailWithAttachment.
	 */
	public void generateCSV(String filePath) {
		try {

			File f = new File(filePath);
			FileWriter writer = new FileWriter(f);
			writer.append("Question");
			writer.append(',');
			writer.append("Answer");
			writer.append(',');
			writer.append("Follow-Ups");
			writer.append(',');
			writer.append('\n');
			ArrayList<QuestionDTO> qlist = myDbHelper
					.getQuetionList(Utils.getStringFromPref(this, Constant.USER_ID));
			for (QuestionDTO qdto : qlist) {
				writer.append(Utils.csvField(qdto.getQuestion()));
				writer.append(',');
				// A question with no answer gets an empty cell.
				writer.append(qdto.getAnswer() == null ? "" : Utils.csvField(qdto.getAnswer()));
				writer.append(',');
				// All follow-ups go into one quoted cell, joined by commas, with inner quotes
				// doubled: follow-ups a and say "hi" give "a,say ""hi""", and a question with none
				// gets an empty quoted cell.
				String followup = "\"";
				for (int i = 0; i < qdto.getTodoList().size(); i++) {
					if (i == qdto.getTodoList().size() - 1) {
						followup += qdto.getTodoList().get(i).getTodo().replace("\"", "\"\"");
					} else {
						followup += qdto.getTodoList().get(i).getTodo().replace("\"", "\"\"") + ",";
					}

				}
				followup += "\"";
				writer.append(followup);
				writer.append(',');
				writer.append('\n');
			}
			writer.flush();
			writer.close();
			Utils.sendMailWithAttachment(this, "", "", f.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			// No mail goes out, so the user is told from the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showDialog(PDPQuestionActivity.this, "", "Unable to create the CSV file.").show();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {

		Fragment frag = pageAdapter.getItem(pager.getCurrentItem());
		etAnswer = (EditText) frag.getView().findViewById(R.id.et_answer);
		QuestionFragment qf = (QuestionFragment) frag;
		questionDTO = qf.questionDTO;
		// A prompt appears only when the text differs from the stored answer, or when nothing is
		// stored and the text is not blank: stored yes with the text yes plus a space prompts,
		// while no stored answer and text of only spaces just finishes.
		if (questionDTO.getAnswer() != null
				&& !questionDTO.getAnswer().equals(
						etAnswer.getText().toString())) {
			gotoBack();
		} else if (questionDTO.getAnswer() == null
				&& !etAnswer.getText().toString().trim().equals("")) {
			gotoBack();
		} else {
			finish();
		}

	}

	/**
	 * The Yes button saves the current page before finishing; No finishes and drops the edit.
	 */
	public void gotoBack() {
		Utils.hideKeyboard(PDPQuestionActivity.this);
		Utils.showDialog(
				PDPQuestionActivity.this,
				"",
				"Would you like to save your answer?",
				"Yes",
				"No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						simpleAddEditAnswer();
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						finish();
					}
				}).show();
	}

	private List<Fragment> getFragments() {

		List<Fragment> fList = new ArrayList<Fragment>();
		// Question ids run 1 to 10, so page position p shows question p + 1.
		for (int i = 1; i <= 10; i++) {
			fList.add(QuestionFragment.newInstance(i));
		}
		return fList;
	}

	/**
	 * Lets the activity tell a page to save its answer when the pager moves away from it.
	 */
	interface SavePDPQusetion {

		void onSaveQuestion();
	}

	class MyPageAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the screen turns, the pager shows the restored page, which takes the new one's place.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Storing the shown fragment keeps getItem(position) equal to the page on screen,
			// which onPageSelected, simpleAddEditAnswer and onBackPressed read.
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	class CsvTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog = new ProgressDialog(
				PDPQuestionActivity.this);

		public CsvTask() {

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog.setMessage("Generating CSV ...");
			// The user cannot dismiss the dialog while the file is written; onPostExecute closes
			// it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The file name carries the current time in milliseconds, so each export gets its own
			// file.
			generateCSV(Utils.getAppFolderPath() + "/pdp_"
					+ System.currentTimeMillis() + ".csv");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			dialog.dismiss();
		}

	}
}
