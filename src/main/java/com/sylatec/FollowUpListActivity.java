/*
 * Lists the current user's follow-up tasks as editable rows, lets the user tick each task as
 * completed with a comment, and writes the states back to the database. setFollowupList loads the
 * tasks once in onCreate and inflates one row per task in the same order. Every later step relies
 * on row i of llFollowup matching index i of followupList. The checkbox and comment field are
 * reached by fixed child positions inside each row, so the follow_up_item layout must keep that
 * nesting. Saving happens from the left button, or from the back-press prompt that appears only
 * when isDataChanged finds a difference.
 */
package com.sylatec;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylatec.dto.TodoDTO;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class FollowUpListActivity extends BaseFragmentActivity {
	
	private ArrayList<TodoDTO> 		 	followupList;
	private DataBaseHelper				myDbHelper;
	private LinearLayout			 	llFollowup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followup_list);
		initiateDB();
		initialize();
		setHeader("Follow-Up Tasks");
		setLeft(R.drawable.btn_save);
		// The right button is hidden, and the left button acts as Save.
		setViewVisibility(R.id.btnRight, View.INVISIBLE);
		setFollowupList();
	}
	
	public void initialize() {
		llFollowup = (LinearLayout)findViewById(R.id.ll_flowup);
	}
	
	private void setFollowupList() {
		followupList = myDbHelper.getFollowupList(Utils.getStringFromPref(this, Constant.USER_ID));
		
		llFollowup.removeAllViews();
		for(int i=0; i<followupList.size(); i++)
		{
			final TodoDTO dto = followupList.get(i);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are inflated without a parent and only attached by addView at the end of the
			// loop.
			View v = inflater.inflate(R.layout.follow_up_item, null);
			
			CheckBox cbCompleted = (CheckBox)v.findViewById(R.id.cb_completed);
			// The row index is stored as the tag so the listener can find its own row in
			// llFollowup.
			cbCompleted.setTag(i);

			LinearLayout llComments = (LinearLayout)v.findViewById(R.id.ll_comments);
			// Incomplete tasks keep the layout's default visibility for the comment area.
			if(dto.getIsCompleted() == 1) {
				cbCompleted.setChecked(true);
				llComments.setVisibility(View.VISIBLE);
			}
			
			((EditText)v.findViewById(R.id.et_title)).setText(dto.getTitle());
			((EditText)v.findViewById(R.id.et_todo)).setText(dto.getTodo());
			((EditText)v.findViewById(R.id.et_date)).setText(dto.getDueDate());
			((EditText)v.findViewById(R.id.et_comments)).setText(dto.getComment());
			
			cbCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int id = (Integer)buttonView.getTag();
					// The path row → child 0 → child 4 reaches the comment container, the same
					// path saveFollowupList uses.
					LinearLayout rll = (LinearLayout)llFollowup.getChildAt(id);
					LinearLayout ll = (LinearLayout)rll.getChildAt(0);
					LinearLayout llComments = (LinearLayout)ll.getChildAt(4);
					if (isChecked){
						llComments.setVisibility(View.VISIBLE);
					}else{
						llComments.setVisibility(View.GONE);
					}
				}							
			});
			
			llFollowup.addView(v);
		}
	}

	private void initiateDB()  {
		myDbHelper = new DataBaseHelper(this);
		try { 
			myDbHelper.createDataBase(false);  
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Saves and closes. Other ids are ignored, and the base onClick is not called from here.
		case R.id.btnLeft:
			saveFollowupList();
			finish();
			break;
		default:
			break;		
		}
	}
	
	public void saveFollowupList() {
		int i=0;
		// i advances with each iteration, so each dto pairs with the row at the same position.
		for (TodoDTO dto : followupList) {
			// for checkbox 
			LinearLayout rll1 = (LinearLayout)llFollowup.getChildAt(i);
			LinearLayout ll1 = (LinearLayout)rll1.getChildAt(0);
			LinearLayout ll1a = (LinearLayout)ll1.getChildAt(3);
			// The checkbox sits at child 3 of the row's inner layout, then at child 1 of that
			// container.
			CheckBox cb = (CheckBox)ll1a.getChildAt(1);
			
			// for comment
			LinearLayout rll2 = (LinearLayout)llFollowup.getChildAt(i);
			LinearLayout ll2 = (LinearLayout)rll2.getChildAt(0);
			LinearLayout ll2a = (LinearLayout)ll2.getChildAt(4);
			EditText et = (EditText)ll2a.getChildAt(1);
			
			// Unchecking a task discards its comment, saving it as empty with isCompleted 0.
			if (cb.isChecked()){
				dto.setIsCompleted(1);
				dto.setComment(et.getText().toString());
			}else{
				dto.setIsCompleted(0);
				dto.setComment("");
			}
			++i;
		}
		
		// The whole list is written in one call, including rows that did not change.
		myDbHelper.updateTodo(followupList);
	}
	
	public void gotoBack() {
		Utils.hideKeyboard(this);
		// The prompt appears only when tasks exist. Yes saves and then finishes, while No finishes
		// without saving.
		if(followupList!=null && followupList.size()>0) {
			Utils.showDialog(this, "", "Would you like to save the changes?", "Yes", "No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveFollowupList();
					finish(); 
					
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();					
				}
			}).show();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isDataChanged())
			gotoBack();
		else
			finish();
	}
	
	/**
	 * Compares each row with its dto and stops at the first difference.
	 */
	public boolean isDataChanged() {
		boolean isDataChanged=false;
		
		for (int i=0; i<followupList.size(); i++) {
			TodoDTO dto = followupList.get(i);
			// for checkbox 
			LinearLayout rll1 = (LinearLayout)llFollowup.getChildAt(i);
			LinearLayout ll1 = (LinearLayout)rll1.getChildAt(0);
			LinearLayout ll1a = (LinearLayout)ll1.getChildAt(3);
			CheckBox cb = (CheckBox)ll1a.getChildAt(1);
			
			// for comment
			LinearLayout rll2 = (LinearLayout)llFollowup.getChildAt(i);
			LinearLayout ll2 = (LinearLayout)rll2.getChildAt(0);
			LinearLayout ll2a = (LinearLayout)ll2.getChildAt(4);
			EditText et = (EditText)ll2a.getChildAt(1);
			
			int ischecked;
			if (cb.isChecked())
				ischecked=1;
			else
				ischecked=0;
			
			// Example: a dto with isCompleted 1 and comment "done" against a checked row holding
			// "done" counts as unchanged, but the same row unchecked counts as changed. A null
			// stored comment counts as unchanged whatever the field holds.
			if(dto.getIsCompleted()==ischecked) {
				if((dto.getComment()==null||dto.getComment().equals(et.getText().toString())))
					isDataChanged=false;
				else
					isDataChanged=true;
			} else
				isDataChanged=true;
			
			if(isDataChanged)
				break;
		}
		
		return isDataChanged;
	}
}
