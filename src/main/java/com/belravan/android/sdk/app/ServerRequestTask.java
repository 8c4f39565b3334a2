/*
 * Posts a form body to a URL on a background thread and scans the reply for a success token.
 * execute takes the URL, then the body; doInBackground passes both to postRequest, which always
 * yields the text "true" or "false". Back on the UI thread, handleResult moves the owning activity
 * to activation state 3 only for "true".
 */
package com.belravan.android.sdk.app;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * An AsyncTask that posts a form request and reports a successful registration to the owner.
 */
public class ServerRequestTask extends AsyncTask {

    private PenHomeActivity owner;
    private String logTag = ServerRequestTask.class.getName();

    public ServerRequestTask(PenHomeActivity owner) {
        this.owner = owner;
    }

    protected String runRequest(String... requestParams) {
        return postRequest(requestParams[0], requestParams[1]);
    }

    protected void handleProgress(Integer... progressParams) {
        // progress is not reported
    }

    protected void handleResult(String result) {
        // Any other result, including "false", leaves the activation state untouched.
        if (result.equals("true"))
            owner.setPenActivationState(3);
    }

    // ==============================
    //           Overrides
    // ==============================

    @Override
    protected Object doInBackground(Object[] objects) {
        // Needs at least two arguments, URL then body; with fewer, indexing throws before any
        // request is made.
        return runRequest((String) objects[0], (String) objects[1]);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        handleProgress((Integer[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    // ==============================
    //        Support Methods
    // ==============================

    public String postRequest(String url, String parms) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        String success = "false";

        try {
            URL link = new URL(url);
            conn = (HttpURLConnection) link.openConnection();

            if (conn == null) {
                Log.e(logTag, "Connection fail!");
                return success;
            }

            // Connecting and reading each give up after 3000 ms, which lands in the catch and
            // yields "false".
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //send the request
            os = conn.getOutputStream();
            // The body is sent as given, UTF-8 encoded, so the caller must already have
            // form-encoded it.
            os.write(parms.getBytes("UTF-8"));

            //read response data
            is = conn.getInputStream();

            // Scanner splits the reply on whitespace and each token is matched by substring, so a
            // token such as "STATUS=SUCCESS" counts.
            Scanner in = new Scanner(is);
            while (in.hasNext()) {
                String msg = in.next();
                if ((msg.contains("SUCCESS")) || (msg.contains("DUPLICATE_REGISTRATION_FOUND"))) {
                    success = "true";
                    // Returning here still runs the finally block, which closes both streams and
                    // disconnects.
                    return success;
                }
            }

        } catch (Exception excp) {
            excp.printStackTrace();
            success = "Connection fail! " + excp.getMessage();
            Log.e(logTag, "NetworkUtil exception: " + success);
            // The failure text is only logged; callers always receive plain "false".
            success = "false";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // intentionally left blank
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                // intentionally left blank
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached when the reply holds no matching token, or after an exception.
        return success;
    }
}
