/*
 * Sends each menu button to its screen or to an external page. For the CPD, PDP and profile
 * entries, signed-out users are sent to a login screen first; signed in means the stored USER_ID
 * preference is a non-empty number other than 0. When online, onStart requests the town list. The
 * reply arrives in onTaskComplete, and getCityListInfo parses it into townList on a background
 * thread. townList is created in onCreate and cleared and set to null in onDestroy.
 */
package com.sylatec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.sylatec.dto.CityListDTO;
import com.sylatec.utility.AsyncTaskCompleteListener;
import com.sylatec.utility.AsyncTaskWebServiceCall;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.Utils;

import java.util.ArrayList;

/**
 * Main menu; also loads the town list into the static townList on every start.
 */
public class HomeActivity extends BaseFragmentActivity implements AsyncTaskCompleteListener<String>{
	
	/**
	 * Holds the parsing thread. It is set back to null on the main thread once parsing has
	 * finished.
	 */
	Thread  t;

	private Handler mHandler;
	/**
	 * Static and shared. It is null before onCreate and after onDestroy, so readers elsewhere must
	 * allow for null.
	 */
	public static ArrayList<CityListDTO> townList = null;
	Context context;
	
	MembershipProfileActivity memProfileFragment;
	RenumationLoginScreen renumerationLoginFragment ;
	
	private DataBaseHelper				myDbHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		townList = new ArrayList<CityListDTO>();
		
		mHandler = new Handler();
		
		initialize();
		initiateDB();
	}
	
	public void initialize() {
		setHeader("Menu");
		setTouchNClick(R.id.btn_news);
		setTouchNClick(R.id.btn_about);
		setTouchNClick(R.id.btn_mycpd);
		setTouchNClick(R.id.btn_mypdp);
		setTouchNClick(R.id.btn_facebook);
		setTouchNClick(R.id.btn_twitter);
		setTouchNClick(R.id.btn_website);
		setTouchNClick(R.id.btn_contact_us);
		setTouchNClick(R.id.btn_profile);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_about:
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.btn_website:
			Intent i1 = new Intent(this, NewsDetailActivity.class);
			i1.putExtra("url", "http://www.northwind.example");
			i1.putExtra("header", "Northwind Website");
			startActivity(i1);
			break;
		case R.id.btn_mypdp:
			// No type extra is sent, so LoginActivity's type defaults to 0 and it opens
			// PDPActivity after a successful login.
			Intent i2 = new Intent(this, isLoggedIn() ? PDPActivity.class : LoginActivity.class);
			startActivity(i2);
			break;
		case R.id.btn_mycpd:
			Intent i3 = new Intent(this, isLoggedIn() ? CPDSummaryActivity.class : LoginActivity.class);
			// type 1 tells LoginActivity to continue to CPDSummaryActivity after a successful
			// login.
			i3.putExtra("type", 1);
			startActivity(i3);
			break;
		case R.id.btn_facebook:
			Utils.openWebUrl("https://www.facebook.com/NorthwindSociety", this);
			break;
		case R.id.btn_twitter:
			Utils.openWebUrl("https://twitter.com/NorthwindSociety", this);
			break;
		case R.id.btn_news:
			startActivity(new Intent(this, NewsListActivity.class));
			break;
		case R.id.btn_contact_us:
			Intent i4 = new Intent(this, ContactUsActivity.class);
			startActivity(i4);
			break;
		case R.id.btn_profile:
			String result = Utils.getStringFromPref(this, Constant.USER_ID);
			Log.e("What is the user id...",  "=================  "+result);
			if (isLoggedIn()) {
				Intent i6 = new Intent(this, MembershipProfileActivity.class);
				startActivity(i6);
			}else{
				// The profile entry uses a different login screen from the CPD and PDP entries.
				Intent i7 = new Intent(this, RenumationLoginScreen.class);
				startActivity(i7);
			}
			break;
		}
	}
	
	private boolean isLoggedIn() {
		String result = Utils.getStringFromPref(this, Constant.USER_ID);
		// parseInt throws NumberFormatException on non-digit text. LoginActivity stores only
		// replies that consist of digits.
		return result!=null&&(!result.equals(""))&&!(Integer.parseInt(result)==0);
	}
	
	/**
	 * Unlike the other screens, this one prints a database failure and carries on.
	 */
	private void initiateDB()  {
		myDbHelper = new DataBaseHelper(this);
		try { 
			myDbHelper.createDataBase(false);  
		} catch (Exception ioe) {ioe.printStackTrace();}
	}
	
	@Override
	public void onStart() {
		// Runs on every start, including returns from other screens, so the list is fetched again
		// each time.
		getCityList();
		super.onStart();
	}
	
	public void getCityList() {
		if(Utils.isOnline(this)){
			// Uses request code 1. When offline nothing happens and townList keeps its current
			// contents.
			AsyncTaskWebServiceCall asyncobj = new AsyncTaskWebServiceCall(this, this, "https://towns.example/webservice/api/GetAllTowns", 1, false, "Fetching CityList...", null);
			asyncobj.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(townList!=null){
			townList.clear();
			townList = null;
		}
		super.onDestroy();
	}

	@Override
	public void onTaskComplete(String result, int fromCalling) {
		getCityListInfo(result);
	}
	
	public void getCityListInfo(final String result) {
		// The list is cleared before parsing so new entries replace the old ones. When the list is
		// null, as after onDestroy, nothing is parsed.
		if(townList!=null)
			townList.clear();

		if(townList!=null){
			t = new Thread() {
				@Override
				public void run() {

					try {
						Utils.parseCitysList(townList, result);
						// Parse errors and interruptions are swallowed, so the list may be only
						// partly filled. The thread waits 1000 ms after parsing before posting.
						sleep(1000);
					} catch (Exception e) {
					}
					// mHandler was created on the main thread in onCreate, so clearing t runs on
					// the main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								t = null;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			};
			t.start();
		}
	
	}
}
