/*
 * Adds and updates events and reminders in the device calendar through its content provider, using
 * static methods that take an Activity for its ContentResolver. Each static method except
 * getNewEventId builds its URI from getCalendarUriBase, which finds the provider's CONTENT_URI by
 * reflection, and then appends "/events" or "/reminders". Before sending the caller's
 * ContentValues, the add and update calls fill in the time zone, or visibility and rrule on older
 * SDKs. They print and swallow any exception.
 */
package com.sylatec.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.TimeZone;

public class EventManager {
	public EventManager() {

	}
	public static long addCalanderEvent(Activity act , ContentValues values){
		 Uri EVENTS_URI = Uri.parse(getCalendarUriBase(act) + "/events");
		 ContentResolver cr = act.getContentResolver();
		 try {										
			 // SDK is the API level as a string. From level 8 on, the event carries the default
			 // time zone id; below that, visibility and rrule are set instead. The caller's
			 // ContentValues are changed in place.
			 if(Integer.parseInt(Build.VERSION.SDK) >= 8 ){
				 values.put("eventTimezone", TimeZone.getDefault().getID());
			 }else{
				 values.put("visibility",1);
				 values.put("rrule", "NONE");
			 }
			 // The new event id is the one the provider gives back for this insert.
			 return ContentUris.parseId(cr.insert(EVENTS_URI, values));
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
		 // No event was added, so no event id is given.
		 return 0;
	}
	public static void updateEventIntoCalendar(Activity act , ContentValues values, long eventId){
		System.out.println("my event id "+eventId);
		 Uri EVENTS_URI = Uri.parse(getCalendarUriBase(act) + "/events");
		 ContentResolver cr = act.getContentResolver();
		 try {										
			 if(Integer.parseInt(Build.VERSION.SDK) >= 8 ){
				 values.put("eventTimezone", TimeZone.getDefault().getID());
			 }else{
				 values.put("visibility",1);
				 values.put("rrule", "NONE");
			 }
			 // The event id and Constant.CALENDAR_ID must both match, so an id from another
			 // calendar updates nothing. Both are written into the where text, and no selection
			 // args are passed.
			 String where = "_id =" + eventId + " and CALENDAR_ID =" + Constant.CALENDAR_ID;
			 int count=cr.update(EVENTS_URI, values,where,null);
			 System.out.println("row update "+count);
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
		
	}
	public static long getNewEventId(ContentResolver cr,Uri cal_uri){ 			 
		 cal_uri=cal_uri!=null?cal_uri:Uri.parse(cal_uri + "events");
		 
		 // Asks the given URI for its largest _id, under the alias max_id that is read below.
		 Cursor cursor=cr.query(cal_uri, new String[] {"MAX(_id) as max_id"}, null, null, "_id");				
		 long maxId=0;
				if (cursor != null) {
				     cursor.moveToFirst();
				     // An empty table gives NULL for MAX, which reads as 0.
				     maxId = cursor.getLong(cursor.getColumnIndex("max_id"));
				     cursor.close();
				}
		 
		 return maxId;
	}
	private static String getCalendarUriBase(Activity act) {
 
	    String calendarUriBase = null;
	    Uri calendars = null;
	    try {
	    	Class<?> calendarUriClass = null;
	        // Before SDK 14 the provider is kept in android.provider.Calendar; from 14 on, in
	        // CalendarContract. The CONTENT_URI field is read by reflection so both resolve.
	        if(Integer.parseInt(Build.VERSION.SDK) < 14 ){
	        	 calendarUriClass = Class.forName("android.provider.Calendar");
	        }else{
	        	calendarUriClass = Class.forName("android.provider.CalendarContract");
	        }
	        Field calendarsUriField = calendarUriClass.getField("CONTENT_URI");
	        // get(null) reads the static field. Any exception, such as a missing class, is
	        // printed, and the method returns null.
	        calendars = (Uri) calendarsUriField.get(null);
	        calendarUriBase = calendars.toString();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
 
	    return calendarUriBase;
	}
	public static void delete(Activity context, long id) {
	    Uri EVENTS_URI = Uri.parse(getCalendarUriBase(context) + "/events");
	 
	    ContentResolver cr = context.getContentResolver();
	 
	    // Deletes by id alone, with no calendar filter, by appending the id to the events URI.
	    cr.delete(ContentUris.withAppendedId(EVENTS_URI, id), null, null);
	}
	public static void  deleteAll(Activity context) {
	    Uri EVENTS_URI = Uri.parse(getCalendarUriBase(context) + "/events");
	    ContentResolver cr = context.getContentResolver();
	    Cursor cur = cr.query(EVENTS_URI, new String[] { "_id", "title" }, "calendar_id = " + Constant.CALENDAR_ID, null, null);
	    // Only walks the rows of calendar 1. Nothing is deleted.
	    while (cur.moveToNext()) {
	        long id = cur.getLong(cur.getColumnIndex("_id"));
	    }
	    cur.close();
	}
	public static void  addReminder(Activity context,ContentValues values) {
	   
		Uri REMINDERS_URI = Uri.parse(getCalendarUriBase(context) + "/reminders");
		
	    ContentResolver cr = context.getContentResolver();
		try{
			
			// Provider exceptions are printed and dropped, so the caller gets no sign of failure.
			cr.insert(REMINDERS_URI, values);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	   
	}
}
