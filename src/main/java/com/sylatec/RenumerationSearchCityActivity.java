/*
 * Shows a town and county together with the average hours for them, which are fetched from a web
 * service. The starting town comes from the "CityList" extra. Tapping the town field opens
 * RenumerationCityListActivity, and onActivityResult fills both fields from the DTO it returns.
 * getUserAverage URL-encodes both fields into a query, and its response reaches onTaskComplete
 * with call id 1, which formats the hours to two decimals.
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

import com.sylatec.dto.CityListDTO;
import com.sylatec.utility.AsyncTaskCompleteListener;
import com.sylatec.utility.AsyncTaskWebServiceCall;
import com.sylatec.utility.TextUtils;
import com.sylatec.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class RenumerationSearchCityActivity extends BaseFragmentActivity implements AsyncTaskCompleteListener<String> {
	private EditText etTown,etCountry; 
	private TextView avgHours; 
	/**
	 * Used here as the request code, and set as the result code by the city list when it is opened
	 * with a "from" value other than 1.
	 */
	public static final int PICK_SEARCH_CITY=2000;
	CityListDTO cityListDTO=null;
	Context context;
	/**
	 * onStart fetches the average on its own only when this is 1 and the town text passes
	 * TextUtils.checkStringData.
	 */
	int from=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renumeration_search_layout);
		this.context=this;
		initialize();
		Intent intent=getIntent();
		if(intent!=null){ 
			Bundle bundle=intent.getExtras();
			cityListDTO=(CityListDTO)bundle.getSerializable("CityList");
			etTown.setText(cityListDTO.getTown());
			etCountry.setText(cityListDTO.getCounty());  
			from=bundle.getInt("from");
		}
	}
	
	@Override
	public void onStart() {
		if(TextUtils.checkStringData(etTown.getText().toString())&&from==1)
			getUserAverage();
		super.onStart();
	}

	private void initialize(){
		setHeader("Search");
		etTown=(EditText) findViewById(R.id.et_city_town);
		etCountry=(EditText) findViewById(R.id.et_country);
		avgHours=(TextView) findViewById(R.id.avgHours);
		setClick(R.id.btn_search);
		setClick(R.id.et_city_town);
		setLeft();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {  
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btn_search:
			if(TextUtils.checkStringData(etTown.getText().toString())&&TextUtils.checkStringData(etCountry.getText().toString()))
				getUserAverage();
			else{
				AlertDialog alert=Utils.showDialog(context, "Search", "Please select the city to find average hours.");
				alert.show();
				((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
			break;
		case R.id.et_city_town:
			Intent mainIntent2 = new Intent(context,RenumerationCityListActivity.class);
			Bundle bundle=new Bundle();
			// from=2 makes the list return PICK_SEARCH_CITY, and the current town is passed so
			// that its row is ticked.
			bundle.putInt("from", 2); 
			bundle.putString("city",etTown.getText().toString());
			mainIntent2.putExtras(bundle);
			startActivityForResult(mainIntent2,PICK_SEARCH_CITY);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskComplete(String result,int fromCalling) {
		Log.e("res", "" + result);
		if(fromCalling==1)
		{ 
			// Element 0 is the status and element 1 the hours; for example "7.5" is shown as
			// "7.50" after the prefix character.
			String msg[]=Utils.parseAverageDetails(result);
			if(msg!=null){
				if(msg[0]!=null&&msg[0].equalsIgnoreCase("success")){ 
					String hoursRate=msg[1];
					if(TextUtils.checkStringData(hoursRate)){
						DecimalFormat form=new DecimalFormat("0.00");
						avgHours.setText("\uFFFD "+form.format(Double.parseDouble(hoursRate)));
					}
				}else
					avgHours.setText("\uFFFD 00.00");
			}else{
				avgHours.setText("\uFFFD 00.00");
			}
		}
	}

	public void getUserAverage(){
		if(Utils.isOnline(this)){
			String encodedString=null;
			try {
				String countyName=URLEncoder.encode(etCountry.getText().toString(), "UTF-8");
				String cityName=URLEncoder.encode(etTown.getText().toString(), "UTF-8");
				// URLEncoder turns spaces into "+", so a county of "West Sussex" is sent as
				// "County_Name=West+Sussex".
				encodedString="County_Name="+countyName+"&City_Name="+cityName;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new AsyncTaskWebServiceCall(this, this,"https://service.example/webservice/api/SearchByCounty?"+encodedString, 1, true, "Fetching Average...", null).execute();
		}else
			Utils.showNoNetworkDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Both codes must equal PICK_SEARCH_CITY, so leaving the list without picking a town,
		// which gives a cancelled result, leaves the fields unchanged.
		if(requestCode==PICK_SEARCH_CITY&&resultCode==PICK_SEARCH_CITY&&data!=null){ 
			cityListDTO=(CityListDTO)data.getExtras().getSerializable("CityList");
			etTown.setText(cityListDTO.getTown());
			etCountry.setText(cityListDTO.getCounty()); 
		}
	}
}
