/*
 * Sends form-encoded POSTs over HttpURLConnection and returns the reply as UTF-8 text. Any failure
 * comes back as an empty string, whether it is encoding, a non-200 status or a timeout. Callers
 * therefore cannot tell an empty reply from an error.
 */
package com.sylatec.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls to the web service; run them off the main thread.
 */
public class GetDataFromWebService {

    /**
     * POSTs pairs as form fields (none when pairs is null) and gives the body without its trailing
     * newline, or "" when the call fails.
     */
    public static String callPostService(ArrayList<NameValuePair> pairs, String url) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (pairs != null) {
                for (NameValuePair pair : pairs) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Both name and value are URL-encoded, so an & or = inside a value stays part
                    // of it; a null name or value makes encode throw and the call returns "".
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read have their own 30-second limit, so a slow server blocks the
            // calling thread for at least that long.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                text.write(buffer, 0, length);
            }
            in.close();
            // Strips every trailing CR and LF, so a JSON body followed by a CR LF pair comes back
            // as the JSON alone.
            return text.toString("UTF-8").replaceAll("[\r\n]+$", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
