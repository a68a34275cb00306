package com.sylatec.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylatec.dto.ActivityDTO;
import com.sylatec.dto.QuestionDTO;
import com.sylatec.dto.TodoDTO;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Folder that holds the working copy of the database. It is static, so the constructor's
     * dataDir-based value replaces this default for every instance, and checkDataBase,
     * copyDataBase and openDataBase all build their file path from it.
     */
    private static String DB_PATH = "/data/data/com.sylatec/databases/";

    /**
     * Separate read-only handle, set only by openDataBase and released by close. The data methods
     * use the helper's own handle from getReadableDatabase or getWritableDatabase instead.
     */
    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Set by onUpgrade during the version check inside getReadableDatabase and read straight after
     * by createDataBase. It carries the upgrade signal out of the helper callback.
     */
    private boolean upgradeNeeded;

    public DataBaseHelper(Context context) {
        // The helper compares the version stored in the file with Constant.DB_VERSION_NO when the
        // database is first opened, and that comparison is what calls onUpgrade for an older copy.
        super(context, Constant.DB_NAME, null, Constant.DB_VERSION_NO);
        this.myContext = context;
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase(boolean fromDeleted) throws IOException {

        // If the copy already exists, it is only opened. This way the helper can run its version
        // check, which may call onUpgrade; the outdated file is replaced once that handle is closed.
        boolean dbExist = checkDataBase();
        System.out.println("is db exist ->" + dbExist);
        if (dbExist) {
            this.getReadableDatabase();
            if (upgradeNeeded) {
                // Cleared first, so a later createDataBase call on this instance does not delete
                // the fresh copy again.
                upgradeNeeded = false;
                close();
                // deleteDatabase removes the file by name from the app's database folder, so
                // checkDataBase in the recursive call finds nothing and takes the copy branch.
                myContext.deleteDatabase(Constant.DB_NAME);
                System.out.println("db deleted");
                // Recursion goes only one level: with the file gone, this call copies the asset
                // and returns.
                createDataBase(true);
            }
        } else {
            // On a first install, getReadableDatabase creates the empty file and folder for the
            // copy to overwrite. After an upgrade's delete (fromDeleted true), the folder is
            // already there, so that step is skipped.
            if (!fromDeleted)
                this.getReadableDatabase();
            try {
                copyDataBase();
                System.out.println("db created");

            } catch (IOException e) {
                // A failed copy surfaces as an unchecked Error rather than the declared
                // IOException.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Opens the helper's database for writing, which also runs the version check, and leaves it
     * open.
     */
    public void callGetWritableDatabase() {
        this.getWritableDatabase();
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + Constant.DB_NAME;
            // Opening read-only is the existence test. Any SQLiteException, such as a missing
            // file, leaves checkDB null, and the method returns false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            // The probe handle is closed at once; only the yes or no result is kept.
            checkDB.close();
            System.out.println("db aleardy exist");
        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(Constant.DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + Constant.DB_NAME;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which ends the loop. Each pass writes only the
        // bytes actually read, so a last partial chunk of, say, 300 of the 1024 bytes is copied
        // without padding.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDataBase() throws SQLException {

        // Open the database
        String myPath = DB_PATH + Constant.DB_NAME;
        // Opens the same file by path, apart from the helper and in read-only mode; close releases
        // this handle.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {

        // Closes the path-opened handle first, then the helper's own handle in super.close(). The
        // null and isOpen checks let close run when openDataBase was never called or the handle is
        // already closed.
        if (myDataBase != null && myDataBase.isOpen())
            myDataBase.close();

        super.close();

    }

    /**
     * Creates no tables; the schema that the queries below expect comes with the copied asset
     * file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * A version bump throws away all local rows and restores the bundled database (in
     * createDataBase, after the helper lets go of the open file). User-entered activities, answers
     * and to-dos do not survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("db upgrade");
        upgradeNeeded = true;
    }

    /**
     * Table names used by the insert, update and delete calls. Several raw SQL strings below name
     * the same tables directly.
     */
    private static String TABLE_ACTIVITY = "activity";
    private static String TABLE_QUESTION = "question";
    private static String TABLE_ANSWER = "answer";
    private static String TABLE_TODO = "to_do";
    private static String TABLE_PDP_PLAN = "pdp_plan";

    /*
     * Getting all activities, optionally sorted by sort key word:
     * date asc, date desc, title, subject
     */
    public ArrayList<ActivityDTO> getActivityList(boolean isSorted,
    		String sortKeyword) {
        ArrayList<ActivityDTO> lst = new ArrayList<ActivityDTO>();
        String selectQuery = "SELECT  * FROM " + TABLE_ACTIVITY;
        // Sorting applies only when isSorted is true, and then sortKeyword must be non-null. A
        // keyword that matches none of the four choices leaves the query without an ORDER BY.
        if (isSorted) {
            if (sortKeyword.equalsIgnoreCase("date asc")) {
                // date() parses the stored text, so the rows are ordered by calendar date rather
                // than by string order. A value that date() cannot parse becomes NULL, and NULL
                // sorts first in ascending order.
                selectQuery = selectQuery + " order by date(date) asc";
            } else if (sortKeyword.equalsIgnoreCase("date desc")) {
                selectQuery = selectQuery + " order by date(date) desc";
            } else if (sortKeyword.equalsIgnoreCase("title")) {
                selectQuery = selectQuery + " order by title asc";
            } else if (sortKeyword.equalsIgnoreCase("subject")) {
                selectQuery = selectQuery + " order by subject asc";
            }
        }

        // Each activity read in the loop below adds one more query, through getFollowupList, for
        // its follow-ups.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                ActivityDTO dto = new ActivityDTO();
                dto.setDate(Utils.getUserFormatDate(c.getString(c
                        .getColumnIndex("date"))));
                dto.setHours(c.getString(c.getColumnIndex("hours")));
                dto.setId(c.getInt(c.getColumnIndex("id")));
                dto.setIlearn((c.getString(c.getColumnIndex("i_learn"))));
                dto.setNeedIdentify(c.getString(c
                        .getColumnIndex("learning_needs")));
                dto.setOrganizer(c.getString(c.getColumnIndex("organizer")));
                dto.setSubject(c.getString(c.getColumnIndex("subject")));
                dto.setTitle(c.getString(c.getColumnIndex("title")));
                dto.setType(c.getString(c.getColumnIndex("type")));

                dto.setUserId(c.getString(c.getColumnIndex("user_id")));
                dto.setEventId(c.getLong(c.getColumnIndex("event_id")));
                // follow-ups of an activity are stored with todo_type 1
                dto.setTodoList(getFollowupList(1,
                		dto.getId(), dto.getUserId()));
                lst.add(dto);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return lst;
    }

    public QuestionDTO getQuestion(String userid, int questionid) {

        // Columns are read by position, so the order of question columns followed by answer
        // columns must stay as 0 id, 1 question, 2 answer id, 4 answer, 5 user id. A question with
        // no answer from this user gives null answer fields; getInt then reads 0.
        String selectQuery = "SELECT * FROM question Q left join answer A on Q.id=A.question_id and A.user_id=? where Q.id=?";

        SQLiteDatabase db = this.getWritableDatabase();
        // Only this user's answer rows are joined; if there are several, the last one wins.
        Cursor c = db.rawQuery(selectQuery, new String[] { userid, questionid+"" });
        // If no question has this id, the loop never runs and a DTO with default fields is
        // returned, never null.
        QuestionDTO dto = new QuestionDTO();

        if (c.moveToFirst()) {
            do {
                dto.setId(c.getInt(0));
                dto.setQuestion((c.getString(1)));
                dto.setAnswerId((c.getInt(2)));
                dto.setAnswer((c.getString(4)));
                dto.setUserId((c.getString(5)));

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return dto;
    }

    public ArrayList<QuestionDTO> getQuetionList(String userId) {
        ArrayList<QuestionDTO> lst = new ArrayList<QuestionDTO>();

        // Returns every question joined with this user's answers. A question with several of
        // them appears once per answer.
        String selectQuery = "SELECT * FROM question Q left join answer A on Q.id=A.question_id and A.user_id=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { userId });

        if (c.moveToFirst()) {
            do {
                // A fresh DTO is built per row, and its to-dos are looked up by question id.
                // Duplicate rows of one question therefore carry the same to-do list.
                QuestionDTO dto = new QuestionDTO();
                dto.setId(c.getInt(0));
                dto.setQuestion((c.getString(1)));
                dto.setAnswerId((c.getInt(2)));
                dto.setAnswer((c.getString(4)));
                dto.setUserId((c.getString(5)));
                // to-dos of a question are stored with todo_type 2
                dto.setTodoList(getFollowupList(2,
                		dto.getId(), userId));
                lst.add(dto);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return lst;
    }

    public boolean isAnyAnswerGiven(String userid) {
    	boolean found=false;
        ArrayList<String> lst = new ArrayList<String>();

        String selectQuery = "SELECT answer from answer where user_id=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(userid) });

        if (c.moveToFirst()) {
            do {
               lst.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        // Only an answer with some non-whitespace text counts. For stored answers "", "  " and
        // "yes" the result is true; for just the first two it is false. With no rows at all the
        // result is also false.
        for(String str : lst){
        	if(!str.trim().equals("")){
        		found=true;
        		break;
        	}
        }
        return found;
    }

    /**
     * Inserts a new activity into the activity table and stores the new row id
     * in the given dto.
     */
    public void addActivity(ActivityDTO dto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", dto.getTitle());
        values.put("organizer", dto.getOrganizer());
        values.put("type", dto.getType());
        values.put("hours", dto.getHours());
        values.put("date", dto.getDate());
        values.put("subject", dto.getSubject());
        values.put("i_learn", dto.getIlearn());
        values.put("learning_needs", dto.getNeedIdentify());
        values.put("user_id", dto.getUserId());
        values.put("event_id", dto.getEventId());
        // insert returns the new row id, or -1 if the row could not be added. That value is
        // narrowed to int before it is stored.
        int id = (int) db.insert(TABLE_ACTIVITY, null, values);
        db.close();
        dto.setId(id);
    }
    /**
     * Updates an existing activity in the activity table.
     */
    public void updateActivity(ActivityDTO dto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", dto.getTitle());
        values.put("organizer", dto.getOrganizer());
        values.put("type", dto.getType());
        values.put("hours", dto.getHours());
        values.put("date", dto.getDate());
        values.put("subject", dto.getSubject());
        values.put("i_learn", dto.getIlearn());
        values.put("event_id", dto.getEventId());
        values.put("learning_needs", dto.getNeedIdentify());
        // Matched by id only. user_id is not among the updated columns, so an activity keeps the
        // owner it was inserted with.
        db.update(TABLE_ACTIVITY, values, "id = ?",
                new String[] { String.valueOf(dto.getId()) });
        db.close();
        
    }
    public void updatePDPPlan(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_construct",true);
        int row=db.update(TABLE_PDP_PLAN, values, "user_id = ?",
                new String[] { userId });
        // Update first, and insert only when no row matched. A user with no pdp_plan row gets one
        // with is_construct set, and a user who already has one just has it set again, so this
        // method keeps one row per user.
        if(row==0){
        	values.put("user_id", userId);
        	db.insert(TABLE_PDP_PLAN, null, values);
        }
        db.close();
        
    }

    public void setIsTodoCompleted(int id, boolean isCompleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, the same integer form that getFollowupList reads back
        // with getInt.
        values.put("is_completed", isCompleted);
        db.update(TABLE_TODO, values, "id = ?", new String[] { "" + id });
        db.close();
    }
    public int isPDPConstructed(String userId) {
    	int flag=0;
    	String sql="SELECT is_construct FROM pdp_plan where user_id=?";
    	SQLiteDatabase db=getReadableDatabase();
    	Cursor cursor=db.rawQuery(sql, new String[] { String.valueOf(userId) });
    	// Returns the first matching row's is_construct as an integer: 1 after updatePDPPlan, and
    	// 0 when the user has no row.
    	if(cursor.getCount()>0){
    		cursor.moveToFirst();
    		flag=cursor.getInt(0);
    	}
		cursor.close();
		return flag;
    	
    }
    public void addAnswer(QuestionDTO dto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_id", dto.getId());
        values.put("answer", dto.getAnswer());
        values.put("user_id", dto.getUserId());
        // The new row id becomes the answer id, so a later save of this question updates the row.
        int id = (int) db.insert(TABLE_ANSWER, null, values);
        db.close();
        dto.setAnswerId(id);
    }

    public void updateAnswer(QuestionDTO dto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("answer", dto.getAnswer());
        // Keyed by answer id, so a DTO whose answer id matches no row changes nothing.
        db.update(TABLE_ANSWER, values, "id = ?",
                new String[] { String.valueOf(dto.getAnswerId()) });
        db.close();
    }
    public void addToto(TodoDTO dto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("todo", dto.getTodo());
        values.put("title", dto.getTitle());
        values.put("date", dto.getDueDate());
        values.put("is_completed", dto.getIsCompleted());
        values.put("comments", dto.getComment());
        values.put("todo_type", dto.getTypeId());
        values.put("parent_id", dto.getParentId());
        values.put("user_id", dto.getUserId());
        values.put("event_id", dto.getEventId());
        
        // As in addActivity, the row id from insert (-1 on failure) is cast to int and stored in
        // the DTO.
        int id = (int) db.insert(TABLE_TODO, null, values);
        db.close();
        dto.setId(id);
    }
    public void updateTodo(TodoDTO dto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("todo", dto.getTodo());
        values.put("title", dto.getTitle());
        values.put("date", dto.getDueDate());
        values.put("is_completed", dto.getIsCompleted());
        values.put("comments", dto.getComment());
        
        db.update(TABLE_TODO, values, "id = ?",
                new String[] { String.valueOf(dto.getId()) });
        db.close();
    }
    public void updateTodo(ArrayList<TodoDTO> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        // One ContentValues is reused, and every pass puts the same five keys, so each row gets
        // only its own DTO's values. All the updates run on one open handle that is closed after
        // the loop; an empty list opens and closes it without writing.
        ContentValues values = new ContentValues();
        for (TodoDTO dto : list) {
            values.put("todo", dto.getTodo());
            values.put("title", dto.getTitle());
            values.put("date", dto.getDueDate());
            values.put("is_completed", dto.getIsCompleted());
            values.put("comments", dto.getComment());

            db.update(TABLE_TODO, values, "id = ?",
                    new String[] { String.valueOf(dto.getId()) });
        }
        db.close();

    }

    /*
     * Getting all to-dos of the given type and parent
     */
    public ArrayList<TodoDTO> getFollowupList(int typeId, int paraentId,
            String userId) {
        ArrayList<TodoDTO> lst = new ArrayList<TodoDTO>();
        String selectQuery = "SELECT  * FROM to_do where todo_type=? and parent_id=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { typeId + "",
                paraentId + "" });

        if (c.moveToFirst()) {
            do {
                TodoDTO t = new TodoDTO();
                t.setTitle(c.getString(c.getColumnIndex("title")));
                t.setTodo(c.getString(c.getColumnIndex("todo")));
                t.setDueDate((c.getString(c.getColumnIndex("date"))));
                t.setIsCompleted(c.getInt(c.getColumnIndex("is_completed")));
                t.setComment(c.getString(c.getColumnIndex("comments")));
                t.setTypeId(c.getInt(c.getColumnIndex("todo_type")));
                t.setParentId(c.getInt(c.getColumnIndex("parent_id")));
                t.setUserId(c.getString(c.getColumnIndex("user_id")));
                t.setId(c.getInt(c.getColumnIndex("id")));
                t.setEventId(c.getLong(c.getColumnIndex("event_id")));
                lst.add(t);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return lst;
    }

    /*
     * Getting all to-dos
     */
    public ArrayList<TodoDTO> getFollowupList(String userId) {

        ArrayList<TodoDTO> lst = new ArrayList<TodoDTO>();
        String selectQuery = "SELECT  * FROM to_do";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] {});

        if (c.moveToFirst()) {
            do {
                TodoDTO t = new TodoDTO();
                t.setTitle(c.getString(c.getColumnIndex("title")));
                t.setTodo(c.getString(c.getColumnIndex("todo")));
                t.setDueDate((c.getString(c.getColumnIndex("date"))));
                t.setIsCompleted(c.getInt(c.getColumnIndex("is_completed")));
                t.setComment(c.getString(c.getColumnIndex("comments")));
                t.setTypeId(c.getInt(c.getColumnIndex("todo_type")));
                t.setParentId(c.getInt(c.getColumnIndex("parent_id")));
                t.setUserId(c.getString(c.getColumnIndex("user_id")));
                t.setId(c.getInt(c.getColumnIndex("id")));
                t.setEventId(c.getLong(c.getColumnIndex("event_id")));
                lst.add(t);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return lst;
    }
    public double getVarifiableTotalHours(String fromDate, String toDate) {
        double total = 0f;
        // Both bounds are inclusive and compared through date(), so an activity dated on toDate
        // itself is counted.
        String sql = "SELECT sum(hours) FROM activity where date(date)>=date(?) and date(date)<=date(?)  and type='Verifiable'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(fromDate), String.valueOf(toDate) });
        // SUM returns one row even when nothing matches, so this check passes in that case too.
        // The NULL sum is then read as 0.
        if (c.getCount() > 0) {
            c.moveToFirst();
            total = c.getFloat(0);
        }
        c.close();
        return Utils.truncateTwoDecimalPlace(total);
    }
    public double getGeneralTotalHours(String fromDate, String toDate) {
    	double total=0f;
    	// Uses the same range rule as getVarifiableTotalHours, but sums 'General' activities
    	// instead.
    	String sql="SELECT sum(hours) FROM activity where date(date)>=date(?) and date(date)<=date(?)  and type='General'";
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor c=db.rawQuery(sql, new String[] { String.valueOf(fromDate), String.valueOf(toDate) });
    	if(c.getCount()>0){
    		c.moveToFirst();
    		total=c.getFloat(0);
    	}
		c.close();
		return Utils.truncateTwoDecimalPlace(total);
    }
    public double getVarifiableCoreHours(String fromDate, String toDate) {
    	
    	double total=0f;
    	// Core hours also leave out rows whose subject is 'N/A'. A NULL subject is left out as
    	// well, since NULL != 'N/A' is not true in SQL.
    	String sql="SELECT sum(hours) FROM activity where date(date)>=date(?) and date(date)<=date(?)  and type='Verifiable' and subject!='N/A'";
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor c=db.rawQuery(sql, new String[] { String.valueOf(fromDate), String.valueOf(toDate) });
    	if(c.getCount()>0){
    		c.moveToFirst();
    		total=c.getFloat(0);
    	}
		c.close();
		return Utils.truncateTwoDecimalPlace(total);
    }
    public double getGeneralCoreHours(String fromDate, String toDate) {
    	
    	double total=0f;
    	// General counterpart of getVarifiableCoreHours, with the same date and subject filters.
    	String sql="SELECT sum(hours) FROM activity where date(date)>=date(?) and date(date)<=date(?)  and type='General' and subject!='N/A'";
    	SQLiteDatabase db=this.getReadableDatabase();
    	Cursor c=db.rawQuery(sql, new String[] { String.valueOf(fromDate), String.valueOf(toDate) });
    	if(c.getCount()>0){
    		c.moveToFirst();
    		total=c.getFloat(0);
    	}
		c.close();
		return Utils.truncateTwoDecimalPlace(total);
    }
    public void deleteFollowUp(int parentid,int typeid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every to-do of the given type under one parent. For example, parent 7 with type
        // 1 removes all follow-ups of activity 7.
        String sql = "delete from to_do where parent_id=" + parentid + " and todo_type="
                + typeid;
        db.execSQL(sql);
        db.close();
    }
    public void deleteFollowUp(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TODO, "id = ?", new String[] { String.valueOf(id) });
        db.close();
    }
    public void deleteActivity(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ACTIVITY, "id = ?", new String[] { String.valueOf(id) });
        // The activity row is deleted first, then its type 1 follow-ups. Type 2 to-dos with the
        // same parent id are not touched.
        deleteFollowUp(id,1);
        db.close();
    }

}
