/*
 * Static helpers used across the screens. Date work goes through one private path: format builds a
 * strict English SimpleDateFormat, and parse turns text into a Calendar or null. The public
 * converters then map null to an empty string, to today, or to 0. The CPD year helpers all start
 * from getFirstDateOfYearCal, so the first date, the last date and the user-format first date
 * describe the same August-to-July span. Preferences are the default SharedPreferences, written
 * with commit, and each parse method reads the web service's JSON and gives its Message, or null
 * when the text is not JSON of that form.
 */
package com.sylatec.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import com.sylatec.dto.CityListDTO;
import com.sylatec.dto.UserDetailDTO;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: dates, preferences, dialogs, keyboard, mail and the web service parsers.
 * Dates on buttons are d-MMMM-yyyy (follow-up due dates add h:mm a); the database holds yyyy-MM-dd.
 */
public class Utils {
    private static final String USER_FORMAT = "d-MMMM-yyyy";
    private static final String DATE_TIME_FORMAT = "d-MMMM-yyyy h:mm a";
    private static final String DB_FORMAT = "yyyy-MM-dd";

    private static SimpleDateFormat format(String pattern) {
        // Locale.ENGLISH keeps month names and AM/PM in English on any device, so text written by
        // one formatter reads back through another. Lenient parsing is off, so 31-February-2024
        // gives null instead of rolling into March.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setLenient(false);
        return sdf;
    }

    /**
     * Parses text in the given pattern, with runs of spaces taken as one; null when unreadable.
     */
    private static Calendar parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            Calendar cal = Calendar.getInstance();
            // Whitespace is trimmed and collapsed first, so a due date with two spaces before its
            // time still parses. DateFormat.parse also ignores text after the pattern, so a due
            // date with its time reads through USER_FORMAT as its date alone.
            cal.setTime(format(pattern).parse(text.trim().replaceAll("\\s+", " ")));
            return cal;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getFullMonth(int month) {
        // month is 0-based: 0 gives January and 11 gives December; 12 gives the empty thirteenth
        // entry, and anything past it throws.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
    }

    public static String getTime(int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are set, and h:mm a drops the rest, so 13, 5 gives 1:05 PM and 0, 0
        // gives 12:00 AM.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        return format("h:mm a").format(cal.getTime());
    }

    public static String getDBFormatDate(String userDate) {
        // For example 5-March-2024 gives 2024-03-05; unreadable or null text gives an empty string
        // rather than a date.
        Calendar cal = parse(userDate, USER_FORMAT);
        return cal == null ? "" : format(DB_FORMAT).format(cal.getTime());
    }

    public static String getUserFormatDate(String dbDate) {
        Calendar cal = parse(dbDate, DB_FORMAT);
        return cal == null ? "" : format(USER_FORMAT).format(cal.getTime());
    }

    /**
     * The calendar of a button date; today when the text is unreadable.
     */
    public static Calendar getCalFromString(String userDate) {
        Calendar cal = parse(userDate, USER_FORMAT);
        return cal == null ? Calendar.getInstance() : cal;
    }

    /**
     * The calendar of a due date with its time; now when the text is unreadable.
     */
    public static Calendar getDateFromString(String dateTime) {
        Calendar cal = parse(dateTime, DATE_TIME_FORMAT);
        return cal == null ? Calendar.getInstance() : cal;
    }

    public static long dateToMillis(String dateTime) {
        Calendar cal = parse(dateTime, DATE_TIME_FORMAT);
        return cal == null ? 0 : cal.getTimeInMillis();
    }

    /**
     * Moves cal on by the given years and gives the result as a button date.
     */
    public static String addYearInCalender(Calendar cal, int years) {
        // add changes the caller's calendar in place; a call with 0 years only formats it.
        cal.add(Calendar.YEAR, years);
        return format(USER_FORMAT).format(cal.getTime());
    }

    /**
     * A button date as the cycle line shows it, such as "1 Aug 2024".
     */
    public static String getDateFiveString(String userDate) {
        // Unreadable text falls back to today through getCalFromString.
        return format("d MMM yyyy").format(getCalFromString(userDate).getTime());
    }

    /**
     * The CPD year starts on 1 August: this is the latest 1 August on or before today.
     */
    public static Calendar getFirstDateOfYearCal() {
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // clear zeroes the time fields, so on 1 August itself the start is not after now and that
        // day is kept.
        cal.clear();
        cal.set(today.get(Calendar.YEAR), Calendar.AUGUST, 1);
        // For example on 10 March 2024, 1 August 2024 is still ahead, so the year steps back to 1
        // August 2023.
        if (cal.after(today)) {
            cal.add(Calendar.YEAR, -1);
        }
        return cal;
    }

    public static String getFirstDateOfYear() {
        return format(DB_FORMAT).format(getFirstDateOfYearCal().getTime());
    }

    public static String getLastDateOfYear() {
        Calendar cal = getFirstDateOfYearCal();
        cal.add(Calendar.YEAR, 1);
        // From 2023-08-01, one year on and one day back gives 2024-07-31, the last day of that CPD
        // year.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return format(DB_FORMAT).format(cal.getTime());
    }

    public static String getFirstDateOfYear1() {
        return format(USER_FORMAT).format(getFirstDateOfYearCal().getTime());
    }

    /**
     * The number in the text, or "0" when it holds none.
     */
    public static String getDoubleFromString(String text) {
        try {
            // Double.parseDouble trims the text, so "2.50" comes back as "2.5" and "3" as "3.0".
            // Null, or text without a number, lands in the catch and gives "0", not "0.0".
            return String.valueOf(Double.parseDouble(text));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Cuts to two decimals (2.456 gives 2.45). The value is first rounded to four places, since
     * sums read back as float carry an error in the last digits (2.3 reads as 2.2999999).
     */
    public static double truncateTwoDecimalPlace(double value) {
        // For 2.2999999, rounding to four places gives 2.3000 and cutting then gives 2.3; cutting
        // straight away would give 2.29. NaN or infinity makes BigDecimal.valueOf throw.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP)
                .setScale(2, RoundingMode.DOWN).doubleValue();
    }

    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringFromPref(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static String getStringFromPref(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void putStringIntoPref(Context context, String key, String value) {
        // commit writes before it returns, so a read straight after sees the value.
        getPref(context).edit().putString(key, value).commit();
    }

    /**
     * -1 when nothing is stored under the key.
     */
    public static int getIntFromPref(Context context, String key) {
        // -1 is the only sign of a missing key, so callers must not store -1 as a real value.
        return getPref(context).getInt(key, -1);
    }

    public static void putIntIntoPref(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).commit();
    }

    public static boolean getBooleanFromPref(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void putBooleanIntoPref(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).commit();
    }

    public static AlertDialog showDialog(Context context, String title, String message) {
        return showDialog(context, title, message, "OK", null, null, null);
    }

    public static AlertDialog showDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener) {
        return showDialog(context, title, message, "OK", null, okListener, null);
    }

    public static AlertDialog showDialog(Context context, String title, String message,
            String positive, String negative, DialogInterface.OnClickListener positiveListener) {
        return showDialog(context, title, message, positive, negative, positiveListener, null);
    }

    /**
     * Builds the dialog without showing it; a null negative text leaves out that button.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
            String positive, String negative, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty or null title leaves the dialog without a title bar.
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Not cancelable, so back or an outside tap does not dismiss it; only a button does.
        builder.setCancelable(false);
        builder.setPositiveButton(positive, positiveListener);
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        // Callers must call show() on the result, as showNoNetworkDialog does.
        return builder.create();
    }

    public static void showNoNetworkDialog(Context context) {
        showDialog(context, "No Network", "Please check your internet connection and try again.").show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers the whole window, so the keyboard closes whichever field
        // has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so a call while the keyboard is already up can
        // hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }

    public static void openWebUrl(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String to, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, "Send mail"));
    }

    public static void sendMailWithAttachment(Context context, String to, String subject, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The file goes as a file URI, so the path must point to a file that still exists when the
        // mail app reads it.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        context.startActivity(Intent.createChooser(intent, "Send mail"));
    }

    /**
     * A CSV field: quoted, with its quotes doubled, when it holds a comma, quote or line break.
     */
    public static String csvField(String value) {
        // (?s) lets the dot match line breaks, so a value holding a newline is still found. For
        // example, Learnt: risk, "consent" becomes "Learnt: risk, ""consent""". Null and plain
        // text come back unchanged.
        if (value == null || !value.matches("(?s).*[,\"\r\n].*")) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * The app's folder on external storage, made when missing.
     */
    public static String getAppFolderPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), Constant.FOLDER_NAME);
        // mkdirs gives false when the folder already exists; the result is ignored, so the path
        // comes back either way.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Fills list from {"Message":..,"Towns":[{"Town":..,"County":..}]} and gives the Message;
     * null when the text is not such JSON.
     */
    public static String parseCitysList(ArrayList<CityListDTO> list, String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray towns = json.optJSONArray("Towns");
            // A missing Towns array adds no rows but the Message is still returned.
            for (int i = 0; towns != null && i < towns.length(); i++) {
                CityListDTO dto = new CityListDTO();
                dto.setTown(towns.getJSONObject(i).getString("Town"));
                dto.setCounty(towns.getJSONObject(i).getString("County"));
                list.add(dto);
            }
            // Rows are added before Message is read. So if an entry lacks Town or County, or
            // Message is missing, the method returns null with any earlier rows already in list.
            return json.getString("Message");
        } catch (JSONException e) {
            return null;
        }
    }

    public static String parseUserDetails(UserDetailDTO dto, String text) {
        try {
            JSONObject json = new JSONObject(text);
            // optString gives an empty string for a missing key, so only a missing Message makes
            // this return null.
            dto.setUserId(json.optString("UserId"));
            dto.setCounty_Name(json.optString("County_Name"));
            dto.setCity_Name(json.optString("City_Name"));
            dto.setSalary(json.optString("Salary"));
            dto.setHours_Worked(json.optString("Hours_Worked"));
            dto.setHourly_Rate(json.optString("Hourly_Rate"));
            return json.getString("Message");
        } catch (JSONException e) {
            return null;
        }
    }

    public static String parseUserRegistration(String text) {
        try {
            return new JSONObject(text).getString("Message");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * {Message, Average}; Average is null when the answer has none.
     */
    public static String[] parseAverageDetails(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // has is checked so that a missing Average gives null instead of a JSONException.
            return new String[] { json.getString("Message"),
                    json.has("Average") ? json.getString("Average") : null };
        } catch (JSONException e) {
            return null;
        }
    }
}
