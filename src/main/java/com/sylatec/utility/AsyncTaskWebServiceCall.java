/*
 * Runs one web service POST off the main thread and hands the response string back to a listener.
 * onPreExecute can show a blocking progress dialog, and doInBackground posts the stored name-value
 * pairs to the stored URL through GetDataFromWebService.callPostService. onPostExecute then closes
 * the dialog and passes the result, along with the fromCalling code, to the callback. The execute
 * arguments are ignored.
 */
package com.sylatec.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AsyncTaskWebServiceCall extends AsyncTask<Object,Void,String> {
    private Context context;
    private String url;
    private ProgressDialog pdialog;
    private AsyncTaskCompleteListener<String> callback;
    private int fromCalling;
    private ArrayList<NameValuePair> nameValuePairs;
    private boolean showLoading;
    private String msg;

    public AsyncTaskWebServiceCall(Context context, AsyncTaskCompleteListener<String> callback,String url,int fromCalling) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.fromCalling=fromCalling;
        // Both shorter constructors show the loading dialog with the default message and leave
        // nameValuePairs null.
        showLoading=true;
    }

    public AsyncTaskWebServiceCall(Context context, AsyncTaskCompleteListener<String> callback,String url,int fromCalling,boolean showLoading) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.fromCalling=fromCalling;
        this.showLoading=showLoading;
    }

    public AsyncTaskWebServiceCall(Context context, AsyncTaskCompleteListener<String> callback, String url, int fromCalling, boolean showLoading, String msg, ArrayList<NameValuePair> nameValuePairs) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.fromCalling = fromCalling;
        this.showLoading = showLoading;
        this.msg = msg;
        this.nameValuePairs = nameValuePairs;
    }

    @Override
    protected void onPreExecute() {
        if(showLoading) {
            pdialog = new ProgressDialog(context);
            if(msg==null)
                pdialog.setMessage("Loading....");
            else
                pdialog.setMessage(msg);
            pdialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pdialog.setCancelable(false);
            pdialog.show();
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        return GetDataFromWebService.callPostService(nameValuePairs, url);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // A failed dismiss is only logged, so the callback below always runs with the result.
            if(showLoading)
                pdialog.dismiss();
        }catch (Exception ex){ex.printStackTrace();}
        callback.onTaskComplete(result,fromCalling);
    }

}
