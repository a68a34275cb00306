/*
 * Turns the contact form's fields into a plain-text email, or clears them when the other button is
 * pressed.
 */
package com.sylatec;

import android.os.Bundle;
import android.view.View;

import com.sylatec.utility.Utils;

public class ContactUsActivity extends BaseFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		initialize();
		setHeader("Contact Us");

	}
	
	public void initialize() {
		setTouchNClick(R.id.btn_resend);
		setTouchNClick(R.id.btn_send);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			// The body lists labelled lines in a fixed order, and the address and message start on
			// a new line after their label. The recipient comes from the inquiry_id string
			// resource and the subject is fixed.
			String body = "";
			body += "Name: "+getEditTextText(R.id.et_name)+"\n";
			body += "Membership Number: "+getEditTextText(R.id.et_no)+"\n";
			body += "Address:\n "+getEditTextText(R.id.et_address)+"\n";
			body += "Email Address: "+getEditTextText(R.id.et_email)+"\n";
			body += "Message:\n "+getEditTextText(R.id.et_message)+"\n";
			
			Utils.sendEmail(this, getResources().getString(R.string.inquiry_id), body , "CPD Contact Details");
			break;
		// This button only empties all five fields and sends nothing.
		case R.id.btn_resend:
			setEditText(R.id.et_name, "");
			setEditText(R.id.et_no, "");
			setEditText(R.id.et_address, "");
			setEditText(R.id.et_email, "");
			setEditText(R.id.et_message, "");
			break;
		}
		super.onClick(view);
	}
}
