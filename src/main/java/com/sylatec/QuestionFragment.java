/*
 * Shows one planner question with the user's answer and the follow-ups attached to it, and saves
 * the answer when asked. onCreateView reads the question number from the arguments, loads the
 * question and answer from DataBaseHelper and fills the views; setTodoList rebuilds the follow-up
 * rows from the database on every resume and after a delete. Follow-ups can be checked off, opened
 * in AddPDPTodoActivity, added through the add icon or deleted by long press. PDPQuestionActivity
 * saves the page through onSaveQuestion and reads the public questionDTO field.
 */
package com.sylatec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatec.dto.QuestionDTO;
import com.sylatec.dto.TodoDTO;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.EventManager;
import com.sylatec.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class QuestionFragment extends BaseFragment implements
		PDPQuestionActivity.SavePDPQusetion {

	/**
	 * Question number from the arguments, 1 to 10 when created by PDPQuestionActivity's
	 * getFragments.
	 */
	private int questionId;
	private EditText etAnswer;
	public QuestionDTO questionDTO;
	private DataBaseHelper myDbHelper;
	private LinearLayout llTodo;
	private ArrayList<TodoDTO> todoList;

	/**
	 * The number goes into the fragment's arguments, so it is still there when the framework
	 * recreates the fragment.
	 */
	public static final QuestionFragment newInstance(int questionId) {

		QuestionFragment f = new QuestionFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("questionIndex", questionId);
		f.setArguments(bundle);
		return f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		questionId = getArguments().getInt("questionIndex");
		View v = inflater.inflate(R.layout.question_fragment, container, false);
		// initialize must run before initializeQuestion, which writes into etAnswer, and
		// initiateDB must run before the helper is queried.
		initialize(v);
		initiateDB();
		questionDTO = myDbHelper.getQuestion(
				Utils.getStringFromPref(getActivity(), Constant.USER_ID), questionId);
		initializeQuestion(v);
		setTodoList();
		return v;
	}

	/**
	 * Initialize variables
	 * 
	 * @param view
	 */
	private void initialize(View view) {

		llTodo = (LinearLayout) view.findViewById(R.id.ll_todo);
		setClick(R.id.iv_add, view);
		etAnswer = (EditText) view.findViewById(R.id.et_answer);
	}

	private void setTodoList() {
		// Type 2 is the follow-up type this screen works with; new follow-ups made from the add
		// icon get the same type and this question as parent.
		todoList = myDbHelper.getFollowupList(2,
				questionId,
				Utils.getStringFromPref(getActivity(), Constant.USER_ID));
		llTodo.removeAllViews();
		for (int i = 0; i < todoList.size(); i++) {
			TodoDTO dto = todoList.get(i);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.todo_item, null);
			((TextView) v.findViewById(R.id.tv_todo)).setText(dto.getTodo());
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_todo);
			// The box is set before its listener is attached, so showing the stored state writes
			// nothing to the database.
			if (dto.getIsCompleted() == 1) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int id = (Integer) buttonView.getTag();
					myDbHelper.setIsTodoCompleted(todoList.get(id).getId(),
							isChecked);
					if (isChecked) {
						todoList.get(id).setIsCompleted(1);
					} else {
						todoList.get(id).setIsCompleted(0);
					}
				}
			});
			cb.setTag(i);
			v.setTag(i);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int id = (Integer) view.getTag();
					Intent i = new Intent(getActivity(), AddPDPTodoActivity.class);
					TodoDTO dto = todoList.get(id);
					Bundle b = new Bundle();
					b.putSerializable("todoDTO", dto);
					i.putExtras(b);
					startActivity(i);
				}
			});

			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {

					showLongPressOptions((Integer) view.getTag());
					// The long press is consumed, so the normal click does not also fire.
					return true;
				}
			});

			llTodo.addView(v);
		}
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_add:

			Intent i = new Intent(getActivity(), AddPDPTodoActivity.class);
			TodoDTO dto = new TodoDTO();
			dto.setTypeId(2);
			dto.setParentId(questionId);
			dto.setTitle(questionDTO.getQuestion());
			Bundle b = new Bundle();
			b.putSerializable("todoDTO", dto);
			i.putExtras(b);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	private void initiateDB() {

		myDbHelper = new DataBaseHelper(getActivity());
		try {

			myDbHelper.createDataBase(false);

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}

	}

	/**
	 * initializeQuestion
	 */
	private void initializeQuestion(View view) {

		// Shows the question's id as its number, for example Question 3.
		setTextViewText(view, R.id.tv_questionno, "Question "
				+ questionDTO.getId());
		setTextViewText(view, R.id.tv_question, questionDTO.getQuestion());
		etAnswer.setText(questionDTO.getAnswer());
	}

	@Override
	public void onResume() {
		super.onResume();
		setTodoList();
	}

	public void addEditAnswer(boolean isBack) {

		questionDTO.setAnswer(etAnswer.getText().toString());
		questionDTO.setUserId(Utils.getStringFromPref(getActivity(), Constant.USER_ID));
		if (questionDTO.getAnswerId() == 0) {
			myDbHelper.addAnswer(questionDTO);
		} else {
			myDbHelper.updateAnswer(questionDTO);
		}

		// Unless leaving, moves on by opening a new PDPQuestionActivity for the next number:
		// question 4 leads to index 5, and question 10 opens nothing.
		if (!isBack && questionDTO.getId() < 10) {
			Intent i = new Intent(getActivity(), PDPQuestionActivity.class);
			i.putExtra("questionIndex", questionId + 1);
			startActivity(i);

		}
	}

	public void simpleAddEditAnswer() {

		questionDTO.setAnswer(etAnswer.getText().toString());
		questionDTO.setUserId(Utils.getStringFromPref(getActivity(), Constant.USER_ID));
		// Answer id 0 means nothing is stored yet, so the answer is added; otherwise it is
		// updated.
		if (questionDTO.getAnswerId() == 0) {
			myDbHelper.addAnswer(questionDTO);
		} else {
			myDbHelper.updateAnswer(questionDTO);
		}

	}

	public void showLongPressOptions(final int id) {

		final CharSequence[] items = { "Delete" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select one");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					Utils.showDialog(getActivity(), "Delete",
							"Are your sure want delete follow up?",
							"Yes",
							"No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// id is the row index captured at the long press; the
									// follow-up row is deleted, the event stored with it is
									// removed through EventManager, and then the list is rebuilt.
									myDbHelper.deleteFollowUp(todoList.get(id)
											.getId());
									EventManager.delete(getActivity(),todoList.get(id)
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

					// Closes the options list; the confirmation dialog stays up on its own.
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Called by PDPQuestionActivity when the pager leaves this page.
	 */
	@Override
	public void onSaveQuestion() {
		simpleAddEditAnswer();
	}
}
