/*
 * Shared static values: preference key names, fragment tags, web addresses, web service method
 * names and database settings.
 */
package com.sylatec.utility;

public class Constant {
    /**
     * These first five fields are not final, so the compiler does not inline them and other code
     * can change them at runtime.
     */
    public static String CRASH_DIALOG_MSG="Unfortunately ,ExampleSociety application has stopped";
    public static String CRASH_MAIL_SUBJECT="ExampleSociety Application crashed! Fix it!";
    public static String DB_VERSION="db_version";
    public static int DB_VERSION_NO=7;
    public static String DB_NAME="sylatec.sqlite";
    public static final String FOLDER_NAME = "sylatec";
    public static final String FRAGMENT_RENUMERATION_LOGIN = "fragment_renumeration_login";
    public static final String FRAGMENT_RENUMERATION_PROFILE = "fragment_renumeration_profile";
    public static final String FRAGMENT_RENUMERATION_SEARCH = "fragment_renumeration_search";
    public static final String NEWS_RSS_FEED_URL = "http://www.society.example/c2/rss/latest_news_rss_feed.xml";
    public static final String LOGIN_URL = "http://www.society.example/c2/admin/showpage.fcg";
    public static final String WEBSITE_URL = "http://www.society.example";
    public static final String RENUMERATION_URL = "https://pay-survey.example/webservice/api/";
    public static final String GET_ALL_TOWNS = "GetAllTowns";
    public static final String FRAGMENT_RENUMERATION_CITYLIST = "fragment_renumeration_citylist";
    /**
     * The value differs from the constant's name, so look the value up before matching it against
     * service traffic.
     */
    public static final String GET_AVERAGE = "SearchByCounty";
    public static final String USER_REGISTRATION = "UserRegistration";
    public static final String GET_USER_DETAIL = "UserDetailById";
    public static final String FACEBOOK_URL = "https://www.facebook.com/ExampleSociety";
    public static final String TWITTER_URL = "https://twitter.com/ExampleSociety";
    /**
     * NAME, GDC_NO, PROFESSION and FIVE_YEAR are the preference keys that SettingActivity reads
     * and writes; PROFESSION holds an int index and the others hold strings.
     */
    public static final String NAME = "name";
    public static final String GDC_NO = "gdc_no";
    public static final String PROFESSION = "profession";
    public static final String FIVE_YEAR = "five_year";
    public static final String SAVE_DATA_MSG = "Do you want to save data ?";
    public static final String TO_UPDATE_DB = "toUpdateDB";
    public static final String USER_ID = "user_id";
    public static final String DENTAL_WEB_URL = "http://dentalcare.com/";
    public static final String PREF_FILE = "";
    public static final String IS_UPDATED="is_updated";
    /**
     * The device calendar that events are added to and looked up in.
     */
    public static final int CALENDAR_ID=1;
    public static final String IS_SORTED = "is_sorted";
    public static final String SORTED_USING = "sorted_using";
}
