/*
 * Lists the user's CPD activities, reloaded from the database on every resume in the order stored
 * in the IS_SORTED and SORTED_USING preferences. Tapping a row opens AddActivityActivity with that
 * ActivityDTO. Long-pressing offers delete, which removes the activity's calendar event, its
 * follow-ups' events and then the activity row. The left header menu picks a sort key or exports
 * every listed activity to a CSV file on a background thread, then hands the file to a mail
 * intent. The adapter, handlers, export and delete all index the shared activityList, so it must
 * be rebuilt through initializeActivityList after any change.
 */
package com.sylatec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatec.dto.ActivityDTO;
import com.sylatec.dto.TodoDTO;
import com.sylatec.utility.Constant;
import com.sylatec.utility.DataBaseHelper;
import com.sylatec.utility.EventManager;
import com.sylatec.utility.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CPDActivitiesActivity extends BaseFragmentActivity {

	private DataBaseHelper myDbHelper;
	private ListView lvActivity;
	/**
	 * Replaced on each reload. Row positions, view tags and long-press ids are all indexes into
	 * it.
	 */
	private ArrayList<ActivityDTO> activityList;
	private ActivityAdatper activityAdapter;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpd_activities);
		
		initiateDB();
		initialize();
		
		setHeader("CPD Activities");
		setLeft(R.drawable.more);
		
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(CPDActivitiesActivity.this, AddActivityActivity.class);
				Bundle bundle = new Bundle();
				// The chosen activity is handed over serialized under "activityDetail".
				bundle.putSerializable("activityDetail", activityList.get(position));
				i.putExtras(bundle);
				startActivity(i);
				
			}
		});
		
		lvActivity.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int postion, long arg3) {

				// The tag is the row position that getView stored, not a database id.
				showLongPressOptions((Integer) v.getTag());
				// The long press is consumed, so the item's normal click does not also fire.
				return true;
			}
		});
		
	}
	
	public void initialize(){
		lvActivity = (ListView)findViewById(R.id.lv_activities);
		// The plus button opens AddActivityActivity with no extras, which is the add path.
		setClick(R.id.btn_plus);
	}
	
	private void initializeActivityList() {
		
		// With no stored preferences, isSorted is false and the sort key is the empty string.
		boolean isSorted = Utils.getBooleanFromPref(CPDActivitiesActivity.this, Constant.IS_SORTED, false);
		activityList = myDbHelper.getActivityList(isSorted,Utils.getStringFromPref(CPDActivitiesActivity.this, Constant.SORTED_USING, ""));
		
		// With no rows the list loses its adapter and only the empty-state view is shown.
		if(activityList!=null && activityList.size()>0)
		{
			activityAdapter = new ActivityAdatper(CPDActivitiesActivity.this);
			lvActivity.setAdapter(activityAdapter);
			setViewVisibility(R.id.ll_norecord, View.GONE);
		}
		else
		{
			lvActivity.setAdapter(null);
			setViewVisibility(R.id.ll_norecord, View.VISIBLE);
		}
		
	}
	
	
	class ActivityAdatper extends BaseAdapter{

		private LayoutInflater inflater = null;
		
		Context context;
		public ActivityAdatper(Context c){
			context = c;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return activityList.size();
		}

		/**
		 * Row data is read from activityList by position rather than through getItem.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// a fresh row is inflated every time, recycled views are not reused
			ActivityDTO dto = activityList.get(position);
			View vi = inflater.inflate(R.layout.activity_item, null);
			
			((TextView)vi.findViewById(R.id.tv_date)).setText(dto.getDate());
			((TextView)vi.findViewById(R.id.tv_title)).setText(dto.getTitle());
			((TextView)vi.findViewById(R.id.tv_org)).setText(dto.getOrganizer());
			
			String hr = "Hour";
			// Values up to 1 read "Hour" and larger ones "Hours". For example, 1 gives "1 Hour"
			// and 1.5 gives "1.5 Hours".
			if(Double.parseDouble(Utils.getDoubleFromString(dto.getHours()))>1)
			{
				hr = "Hours";
			}
			
			((TextView)vi.findViewById(R.id.tv_hours)).setText(dto.getHours()+" "+hr+" "+dto.getType()+" ("+dto.getSubject()+")");
			System.out.println("adapter event id->"+dto.getEventId());
			// The position stored here is what the long-click listener reads back.
			vi.setTag(position);
		    return vi;
		}
	}


	@Override
	public void onClick(View view) {
		
		switch (view.getId())
		{
			case R.id.btnLeft:
				showMoreOptions(CPDActivitiesActivity.this);
				break;
			case R.id.btn_plus:
				startActivity(new Intent(CPDActivitiesActivity.this, AddActivityActivity.class));
				break;
				
			default:
				break;
		}
	}
	
	private void initiateDB() {			
		myDbHelper = new DataBaseHelper(CPDActivitiesActivity.this);
		try {
			myDbHelper.createDataBase(false);
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}
	
	@Override
	protected void onResume() {
		// Reloading here picks up rows added or edited in AddActivityActivity when the user
		// returns.
		initializeActivityList();
		super.onResume();
	}
	
	public void showMoreOptions(Context context){
		final String[] items = {"Sort","Email"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("More");
		builder.setItems(items, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){
					// IS_SORTED becomes true as soon as Sort is tapped, before any key is chosen.
					Utils.putBooleanIntoPref(CPDActivitiesActivity.this, Constant.IS_SORTED, true);
    				showSortOptions(CPDActivitiesActivity.this);
    			} else if(item == 1){
    				// Email runs the CSV export, which also triggers the mail step.
    				new CsvTask().execute();
    			}
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	public void showSortOptions(Context context){
		final String[] items = {"Date","Title","GDC 'Core' Subject"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Sort");
		builder.setItems(items, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){
    				showDateSortOptions(CPDActivitiesActivity.this);
    			} else if(item == 1){
					// The title and subject keys take effect at once. Date opens a further menu
					// for direction.
					Utils.putStringIntoPref(CPDActivitiesActivity.this, Constant.SORTED_USING, "title");
					initializeActivityList();
    			} else if(item == 2){
    				Utils.putStringIntoPref(CPDActivitiesActivity.this, Constant.SORTED_USING, "subject");
    				initializeActivityList();
    			}
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	public void showDateSortOptions(Context context){
		final String[] items = {"Date - ascending (oldest first)","Date - descending (most recent first)"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Date Wise Sort");
		builder.setItems(items, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){
					// The stored string is read back by initializeActivityList and passed to
					// getActivityList.
					Utils.putStringIntoPref(CPDActivitiesActivity.this, Constant.SORTED_USING, "date asc");
    			} else if(item == 1){
    				Utils.putStringIntoPref(CPDActivitiesActivity.this, Constant.SORTED_USING, "date desc");
    			}
				// The list is reloaded after either choice.
				initializeActivityList();
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * A non-cancellable progress dialog covers the screen while generateCSV runs off the UI
	 * thread. onPostExecute dismisses it.
	 */
	class CsvTask extends AsyncTask<Void, Void, Void>{

		private ProgressDialog dialog = new ProgressDialog(CPDActivitiesActivity.this);
		public CsvTask(){
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Generating CSV ...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The millisecond timestamp in the name gives each export its own file in the app
			// folder.
			generateCSV(Utils.getAppFolderPath()+"/cpd_"+System.currentTimeMillis()+".csv");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
	}
	
	/**
	 * Nine header columns each end with a comma, as does every data line. Each row therefore has a
	 * trailing empty field before the newline.
	 */
	public void generateCSV(String filePath) {
	     try {
	    	 File f = new File(filePath);
	         FileWriter writer = new FileWriter(f);
	         
	         
	         writer.append("Title");
			 writer.append(',');
			 writer.append("Date");
			 writer.append(',');
			 writer.append("GDC Subject");
			 writer.append(',');
			 writer.append("Organisation");
			 writer.append(',');
			 writer.append("Type");
			 writer.append(',');
			 writer.append("Hours");
			 writer.append(',');
			 writer.append("What did I learn");
			 writer.append(',');
			 writer.append("Learning needs identified");
			 writer.append(',');
			 writer.append("Follow-Ups");
			 writer.append(',');
			 writer.append('\n');
	        
	         // The follow-ups cell is always wrapped in quotes; any other field is quoted when it
	         // holds a comma, quote or line break.
	         for(ActivityDTO dto : activityList){
	        	 
	        	 writer.append(Utils.csvField(dto.getTitle()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getDate()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getSubject()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getOrganizer()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getType()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getHours()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getIlearn()));
				 writer.append(',');
				 writer.append(Utils.csvField(dto.getNeedIdentify()));
				 writer.append(',');
				 String followup = "\"";
				 for(int i =0; i < dto.getTodoList().size(); i++){
					 if(i == dto.getTodoList().size()-1)
						 followup += dto.getTodoList().get(i).getTodo().replace("\"", "\"\"") ;
					 else
						 followup += dto.getTodoList().get(i).getTodo().replace("\"", "\"\"") +", ";
				 }
				 followup += "\"";
				 writer.append(followup);
				 writer.append(',');
				 writer.append('\n');
	         }
	        
	         
	         writer.flush();
	         writer.close();
	        
	         // The mail step runs only after the file is flushed and closed, so the attachment is
	         // complete.
	         Utils.sendMailWithAttachment(CPDActivitiesActivity.this, "", "", f.getPath());
	         
	     } 
	     catch(IOException e)
	     {
	          e.printStackTrace();
	          // No mail goes out, so the user is told from the main thread.
	          runOnUiThread(new Runnable() {
	        	  @Override
	        	  public void run() {
	        		  Utils.showDialog(CPDActivitiesActivity.this, "", "Unable to create the CSV file.").show();
	        	  }
	          });
	     } 

	}
	
	
	/**
	 * id is the row's position in activityList, used to look up the activity's event id and
	 * database id.
	 */
	public void showLongPressOptions(final int  id){
		final String[] items = {"Delete"};
		AlertDialog.Builder builder = new AlertDialog.Builder(CPDActivitiesActivity.this);
		builder.setTitle("Select one");
		builder.setItems(items, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){
					Utils.showDialog(CPDActivitiesActivity.this, "Delete", "Are your sure want delete Activity?", "Yes", "No",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									EventManager.delete(CPDActivitiesActivity.this, activityList.get(id).getEventId());
									// Follow-ups are fetched with type 1, the activity's id and
									// the stored user id, so each one's calendar event can be
									// removed first.
									ArrayList<TodoDTO> followup = myDbHelper.getFollowupList(1, activityList.get(id).getId(), Utils.getStringFromPref(CPDActivitiesActivity.this, Constant.USER_ID));
									for(TodoDTO tdto : followup)
									{
										EventManager.delete(CPDActivitiesActivity.this, tdto.getEventId());
									}
									// The row is deleted last, and the reload rebuilds
									// activityList so positions match the new list.
									myDbHelper.deleteActivity(activityList.get(id).getId());
	    							initializeActivityList();
								}
							}, 
							new DialogInterface.OnClickListener() {
								
								// No does nothing further, and the confirmation simply closes.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).show();
				
					dialog.dismiss();
				}
			}
			
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
