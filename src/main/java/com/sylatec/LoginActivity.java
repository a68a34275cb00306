/*
 * Collects a username and password, checks that neither is blank, and posts them as form fields to
 * a web service whose reply is the user id. A numeric reply other than 0 is saved as the USER_ID
 * preference, which other screens test to decide whether the user is signed in. The screen then
 * opens the CPD summary or PDP depending on the type extra. Any other reply shows an error dialog
 * and leaves the screen open.
 */
package com.sylatec;

import android.app.AlertDialog;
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

public class LoginActivity extends BaseFragmentActivity implements AsyncTaskCompleteListener<String> {
	
	private EditText etUsername, etPassword;
	/**
	 * 1 means open the CPD summary after login, and any other value means PDP. HomeActivity passes
	 * 1 only from its CPD button.
	 */
	private int type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initialize();
		setHeader("Login");
		setLeft();
		setViewVisibility(R.id.btnRight, View.INVISIBLE);
	}

	public void initialize() {
		setTouchNClick(R.id.btn_login);
		if(getIntent()!=null) {
			type = getIntent().getIntExtra("type",0);
		}
		
		etUsername = (EditText)findViewById(R.id.et_username);
		etPassword = (EditText)findViewById(R.id.et_password);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			Utils.hideKeyboard(this);
			// Because of trim, whitespace-only input counts as empty. The username is checked
			// first, so only one message shows at a time.
			if (etUsername.getText().toString().trim().equals("")) {
				Utils.showDialog(this, "", "Please enter your Northwind username").show();
				break;
			}  
			else if (etPassword.getText().toString().trim().equals("")) {
				Utils.showDialog(this, "", "Please enter your Northwind password").show();
				break;
			} 
			
			doLogin();
			// falls through to the base handler after a login attempt
		default:
			super.onClick(view);
			break;
		}
	}
	
	public void doLogin() {
		// setting nameValuePairs to send
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Three form fields are sent, with the username and password exactly as typed and not
		// trimmed.
		nameValuePairs.add(new BasicNameValuePair("extmode", "UserAuth"));
		nameValuePairs.add(new BasicNameValuePair("username", etUsername.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("password", etPassword.getText().toString()));
		
		if(Utils.isOnline(this)){
			// Request code 1 is the value onTaskComplete checks before reading the reply.
			AsyncTaskWebServiceCall asyncobj = new AsyncTaskWebServiceCall(this, this, "https://www.northwind.example/c2/admin/showpage.fcg", 1, true, "Validating...", nameValuePairs);
			asyncobj.execute();
		} else {
			Utils.showNoNetworkDialog(this);
		}
	}
	
	@Override
	public void onTaskComplete(String result, int fromCalling) {
		// Logs the raw reply before it is checked.
		Log.d("res",""+result);
		if (fromCalling == 1) {
			// An empty, non-numeric or 0 reply is a refused login.
			if(result.equals("")||!result.matches("[0-9]+")||Integer.parseInt(result)==0) {
				AlertDialog dialog = Utils.showDialog(this, "Sorry", "The username and/or password combination you entered was incorrect. Please try again.");
				dialog.show();
				// The message view exists only after show, which is why centering comes after it.
				TextView msgTxt = (TextView)dialog.findViewById(android.R.id.message);
				msgTxt.setGravity(Gravity.CENTER);
			} else {              
				Utils.putStringIntoPref(this, Constant.USER_ID, result);
				if(type==1)
					startActivity(new Intent(this, CPDSummaryActivity.class));
				else
					startActivity(new Intent(this, PDPActivity.class));
				// finish takes the login screen off the back stack, so pressing back from the next
				// screen skips it.
				finish();
			}
		}
	}

}
