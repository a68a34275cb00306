/*
 * Lets the user pick a town from the shared HomeActivity.townList, filtering it as they type, and
 * hands the chosen CityListDTO back to the calling activity. If that list is empty at onStart, it
 * fetches every town from a web service. onTaskComplete passes the response to getCityListInfo,
 * which parses it on a background thread into the shared list. That thread then posts back through
 * mHandler to the main thread, which rebuilds the adapter or shows an alert. Each text change runs
 * searchCitys on a new thread and posts a fresh adapter over cityList, and CustomAdapter ticks the
 * row whose town matches the "city" extra.
 */
package com.sylatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatec.dto.CityListDTO;
import com.sylatec.utility.AsyncTaskCompleteListener;
import com.sylatec.utility.AsyncTaskWebServiceCall;
import com.sylatec.utility.TextUtils;
import com.sylatec.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * City picker for a town list held in HomeActivity.townList. Returns the tapped CityListDTO under
 * "CityList" with result code 1000 when "from" is 1, or 2000 otherwise.
 */
public class RenumerationCityListActivity extends BaseFragmentActivity
		implements AsyncTaskCompleteListener<String>, AdapterView.OnItemClickListener {
	private ListView listView;
	private EditText editTextSearch;
	TextView textViewCancle;
	private View view;
	SearchTextWatcher searchTextWatcher;
	CustomAdapter adapter;
	/**
	 * Filtered search results, shown once the search that built them posts them.
	 */
	ArrayList<CityListDTO> cityList;
	private Handler mHandler;
	Thread t;
	ProgressDialog dialog;
	/**
	 * Defaults to 1 until onCreate reads the "from" extra; onItemClick uses it to choose the
	 * result code.
	 */
	int from=1;
	InputMethodManager imm;
	/**
	 * Status string written by the parse thread in getCityListInfo and read in the Runnable it
	 * posts. If parsing throws, it keeps its previous value, which is null on the first load and
	 * leads to the "no data" alert.
	 */
	String response=null;
	Context context;
	/**
	 * Town name from the "city" extra; CustomAdapter shows the tick image on the row whose town
	 * equals it, ignoring case.
	 */
	String selectedCity=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renumeration_citylist_layout);
		this.context=this;

		initialize();
		Intent intent=getIntent();
		if(intent!=null){
			Bundle bundle=intent.getExtras();
			// A missing "from" key reads as 0, which onItemClick treats like any value other than
			// 1.
			from=bundle.getInt("from");
			selectedCity=bundle.getString("city");
		}
	}

	@Override
	public void onStart() {
		// The town list is static and shared, so once filled it is reused here without another
		// network call.
		if (HomeActivity.townList.size() > 0) {
			try{
				showSearchKeyboard(); 
				adapter = new CustomAdapter(context, HomeActivity.townList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged(); 
				showSearchKeyboard();
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			showKeyboard();
			getCityList();
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		showKeyboard();
		super.onResume();
	}

	private void initialize() {
		setHeader("City List");
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		textViewCancle = (TextView) findViewById(R.id.textViewCancle);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		setClick(R.id.textViewCancle);
		setLeft();
		mHandler = new Handler();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		searchTextWatcher = new SearchTextWatcher();
		editTextSearch.addTextChangedListener(searchTextWatcher);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnLeft:
			finish();
			break;
		// Clearing the text fires onTextChanged, which starts a search with an empty prefix that
		// matches every town; the full list is also set directly below so it shows at once.
		case R.id.textViewCancle: 
			editTextSearch.clearComposingText();
			editTextSearch.setText("");
			editTextSearch.findFocus(); 
			showKeyboard();
			adapter = new CustomAdapter(context, HomeActivity.townList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged(); 
			break;

		default:
			break;
		}
	}

	/** get all CityList webservice call */
	public void getCityList() {
		if (Utils.isOnline(context)) {
			// Call id 1 is what onTaskComplete checks to route the response to getCityListInfo.
			new AsyncTaskWebServiceCall(context, this,"https://service.example/webservice/api/GetAllTowns", 1, true,
					"Fetching CityList...", null).execute();
		} else {
			Utils.showNoNetworkDialog(context);
		}
	}

	@Override
	public void onTaskComplete(String result,int fromCalling) {

		Log.e("res", "" + result);
		if (fromCalling == 1) {
			getCityListInfo(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picks the town from the list the shown rows were built from, even while a new search
		// is rebuilding cityList.
		CityListDTO dto=(CityListDTO) parent.getItemAtPosition(position);
		
		// A value of 1 returns PICK_PROFILE_CITY; anything else returns PICK_SEARCH_CITY (2000),
		// which RenumerationSearchCityActivity expects as both the request and the result code.
		if(from==1){
			Intent output = new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("CityList", dto);
			output.putExtras(bundle);
			setResult(MembershipProfileActivity.PICK_PROFILE_CITY, output);
			System.gc();
			finish();
		}else{
			Intent output = new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("CityList", dto);
			output.putExtras(bundle);
			setResult(RenumerationSearchCityActivity.PICK_SEARCH_CITY, output);
			System.gc();
			finish();
		}
	}



	public void getCityListInfo(final String result){
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading city list...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false); 
		dialog.show(); 
		// Parsing clears and refills the shared townList off the main thread. Views are touched
		// only inside the Runnable posted to mHandler, which runs on the thread that created it in
		// initialize. The sleep keeps the dialog up for at least a second after parsing.
		t=new Thread(){
			public void run(){
				try { 
					HomeActivity.townList.clear();
					response=Utils.parseCitysList(HomeActivity.townList,result);
					sleep(1000);
				} catch (Exception e) { 
				}
				// Posted even when parsing threw, so the progress dialog is always dismissed.
				mHandler.post(new Runnable() {

					@Override
					public void run() { 
						try{
							if(dialog!=null){
								dialog.dismiss();
								dialog=null;
							}  
							t=null;
							// "success" in any case shows the list. Any other non-null status is
							// shown as the alert message, and null gets a fixed message.
							if(response!=null&&response.equalsIgnoreCase("success")){ 
								showKeyboard();
								adapter=new CustomAdapter(context, HomeActivity.townList);
								listView.setAdapter(adapter); 
								adapter.notifyDataSetChanged();
							}else if(response!=null){
								AlertDialog alert=Utils.showDialog(context, "City List's", response);
								alert.show();
								((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
							}else{
								AlertDialog alert=Utils.showDialog(context, "City List's", "Sorry no data found.");
								alert.show(); 
								((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
							}
						}catch(Exception e){ 
							e.printStackTrace();
						}
					}
				});
			}
		};
		t.start();
	}

	public class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) { 
			// Each keystroke starts a new search thread. A thread that finishes later replaces
			// cityList, so the last one to finish decides what the list shows. The shown rows keep
			// their list until then.
			if(cityList!=null)
				cityList = new ArrayList<CityListDTO>(); 
			getSearchCityList(s);  
		}
	}

	public void getSearchCityList(final CharSequence chars){
		// Each call starts a separate thread and overwrites t, while earlier threads keep running
		// to completion.
		t=new Thread(){
			public void run(){
				try {  
					cityList=searchCitys(chars);
					sleep(1000);
				} catch (Exception e) { 
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() { 
						try{ 
							t=null; 
							// Builds the adapter from whatever cityList holds when this Runnable
							// runs, which can have been set by a later search thread.
							adapter=new CustomAdapter(context,cityList); 
							listView.setAdapter(adapter); 
							adapter.notifyDataSetChanged();
						}catch(Exception e){ 
							e.printStackTrace();
						}
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Both sides are upper-cased and only the start is compared, so "lo" matches "London" and
	 * "LONGFORD" but not "Harlow". An empty text matches every town. The result is stored in
	 * cityList as well as returned.
	 */
	public ArrayList<CityListDTO> searchCitys(CharSequence text) {
		cityList = new ArrayList<CityListDTO>();
		for (Iterator<CityListDTO> iterator = HomeActivity.townList.iterator(); iterator
				.hasNext();) {
			CityListDTO city = iterator.next();

			if (city.getTown().toUpperCase().startsWith(text.toString().toUpperCase())) {
				cityList.add(city);
			}
		}
		return cityList;
	}

	class CustomAdapter extends BaseAdapter {

		final LayoutInflater inflater;
		ArrayList<CityListDTO> cListDto;
		ViewHolder holder;
		public CustomAdapter(Context context, List<CityListDTO> objects) {  
			inflater = LayoutInflater.from(context);
			// The cast requires the caller to pass an ArrayList, and the adapter reads that list
			// directly rather than copying it.
			cListDto = (ArrayList<CityListDTO>) objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is filled for a newly inflated row, but is replaced by the stored one
			// when convertView is recycled.
			holder = new ViewHolder(); 
			CityListDTO dto = cListDto.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_text, null);
				holder.cityName = (TextView) convertView.findViewById(R.id.textCity);
				holder.imageRightMark = (ImageView) convertView.findViewById(R.id.imageRightMark);
				// The tag carries the position so that findViewWithTag below finds this row's tick
				// image.
				holder.imageRightMark.setTag("RIGHT_MARK"+position);
				convertView.setHorizontalFadingEdgeEnabled(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is re-tagged with its new position so that the lookup by tag
				// still matches.
				holder.imageRightMark.setTag("RIGHT_MARK"+position);
			}
			
			holder.cityName.setText(dto.getTown());
			ImageView imageViewRightMark=(ImageView) convertView.findViewWithTag("RIGHT_MARK"+position);
			// The tick is hidden in every other case, which also clears one left visible on a
			// recycled row.
			if(TextUtils.checkStringData(selectedCity))
			{
				if (dto.getTown().equalsIgnoreCase(selectedCity)) {
					imageViewRightMark.setVisibility(View.VISIBLE);
				}else {
					imageViewRightMark.setVisibility(View.INVISIBLE);
				}
			}
			else
				imageViewRightMark.setVisibility(View.INVISIBLE);
			
			return convertView;
		}

		@Override
		public int getCount() { 
			return cListDto.size();
		}

		@Override
		public Object getItem(int position) {
			return cListDto.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list behind the adapter is
			// filtered.
			return position;
		}
		class ViewHolder {
			TextView cityName;
			ImageView imageRightMark;
		}
	}

	/**
	 * Focuses the search field and restarts its input connection without asking for the keyboard
	 * to be shown.
	 */
	private void showSearchKeyboard() {
		editTextSearch.requestFocus();
		InputMethodManager inputManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.restartInput(editTextSearch);
	}

	private void showKeyboard() { 
		InputMethodManager inputManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only shows the keyboard, so calling this from both onStart and onResume keeps it open.
		editTextSearch.requestFocus();
		inputManager.showSoftInput(editTextSearch, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Moves focus to the given field when the current focus is not an EditText, then hides the
	 * soft keyboard using that field's window token.
	 */
	public static void forceHide(Activity activity,EditText editText) {
		// first trick to just move away focus (you can do that through
		// xml or Java)
		if ((activity.getCurrentFocus()==null)
				|| !(activity.getCurrentFocus() instanceof EditText)) {
			editText.requestFocus();
		}

		// second and main trick, hide the keyboard
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}


	@Override
	public void onDestroy() {
		// The watcher is removed before the text is cleared, so clearing does not start another
		// search thread.
		editTextSearch.removeTextChangedListener(searchTextWatcher);
		editTextSearch.getText().clear();
		forceHide(this, editTextSearch);
		super.onDestroy();
	}  


}
