/*
 * Collects a Society username and password, checks that neither is blank, and posts them with an
 * "extmode" of "UserAuth" through AsyncTaskWebServiceCall, but only when the device is online. The
 * reply comes back to onTaskComplete tagged with request code 1. An empty, zero or non-numeric
 * reply shows a centred "Sorry" dialog. Any other digit string is saved under Constant.USER_ID,
 * then this screen closes and MembershipProfileActivity opens.
 */
package com.sylatec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatec.utility.AsyncTaskCompleteListener;
import com.sylatec.utility.AsyncTaskWebServiceCall;
import com.sylatec.utility.Constant;
import com.sylatec.utility.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RenumationLoginScreen extends BaseFragmentActivity implements
		AsyncTaskCompleteListener<String> {
	Context context;
	private EditText etUsername;
	private EditText etPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renumeration_login_layout);
		context = this;
		// initialize calls findViewById, so it must run after setContentView has inflated the
		// layout, or both fields would be null.
		initialize();
	}

	private void initialize() {
		setHeader("Login");
		etUsername = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		setClick(R.id.btn_login);
		setLeft();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btn_login:
			Utils.hideKeyboard(this);
			// The username is checked before the password, so only the first blank field is
			// reported. Trimming makes whitespace-only input such as "  " count as blank.
			if (etUsername.getText().toString().trim().equals("")) {
				AlertDialog dialog = Utils.showDialog(this, "",
						"Please enter your Society username");
				dialog.show();
			} else if (etPassword.getText().toString().trim().equals("")) {
				AlertDialog dialog = Utils.showDialog(this, "",
						"Please enter your Society password");
				dialog.show();
			} else {
				doLogin();
			}
			break;
		}
	}

	/**
	 * The values are sent untrimmed, so " alice" keeps its leading space even though validation
	 * trimmed it.
	 */
	public void doLogin() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("extmode", "UserAuth"));
		params.add(new BasicNameValuePair("username", etUsername.getText()
				.toString()));
		params.add(new BasicNameValuePair("password", etPassword.getText()
				.toString()));
		if (Utils.isOnline(this)) {
			// The request code 1 passed here is the value onTaskComplete matches in fromCalling,
			// so the two must change together.
			new AsyncTaskWebServiceCall(this, this,
					"https://www.members-portal.example/c2/admin/showpage.fcg", 1, true, "Validating...",
					params).execute();

		} else {
			Utils.showNoNetworkDialog(this);
		}
	}

	@Override
	public void onTaskComplete(String result, int fromCalling) {
		Log.e("res", "" + result);
		if (fromCalling == 1) {
			if (result.equals("")) {
				AlertDialog dialog = Utils
						.showDialog(
								this,
								"Sorry",
								"The username and/or password combination you entered was incorrect. Please try again.");
				dialog.show();
				TextView messageText = (TextView) dialog
						.findViewById(android.R.id.message);
				// The message view exists only after show() has built the dialog, so centring it
				// has to come after show().
				messageText.setGravity(Gravity.CENTER);

			} else {
				// A non-empty reply is read as an integer; "0" or a non-numeric reply means
				// rejected, any other value is kept as the user id.
				if (!result.matches("[0-9]+") || Integer.parseInt(result) == 0) {
					AlertDialog dialog = Utils
							.showDialog(
									this,
									"Sorry",
									"The username and/or password combination you entered was incorrect. Please try again.");
					dialog.show();
					TextView messageText = (TextView) dialog
							.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);

				} else {
					Utils.putStringIntoPref(RenumationLoginScreen.this,
							Constant.USER_ID, result);
					// finish() does not end this method, so the profile activity still starts, and
					// the login screen is no longer on the back stack.
					finish();
					Intent intent_login = new Intent(RenumationLoginScreen.this,
							MembershipProfileActivity.class);
					startActivity(intent_login);
				}
			}
		}
	}
}
