/*
 * Each instance is one request: the constructor fixes the method, body, action, optional reply
 * class and listener, and reads the base URL from AppPreferences at that moment. doInBackground
 * writes the body and reads the reply text whatever the HTTP status; when a class is set, it also
 * parses that text with Gson. onPostExecute then always calls the listener, even when the request
 * failed.
 */
package com.selnero.doctor.sixhundredthirtytwo.network;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.selnero.doctor.sixhundredthirtytwo.utilities.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one action's JSON to the clinic's web service (base URL + action) off the main thread and
 * hands the reply to the listener on the main thread; given a class, the reply is also parsed into
 * it as NetworkResponse.data.
 */
public class WSInteraction extends AsyncTask<Void, Void, NetworkResponse> {

    private final String method;
    private final String jsonData;
    private final String action;
    private final Class<?> type;
    private final WSEventListener listener;
    private final String baseUrl;

    private WSInteraction(String method, String jsonData, String action, Class<?> type, WSEventListener listener) {
        this.method = method;
        this.jsonData = jsonData;
        this.action = action;
        this.type = type;
        this.listener = listener;
        // The listener is the screen that sent the request: an activity or a fragment.
        Context context = listener instanceof Fragment ? ((Fragment) listener).getActivity() : (Context) listener;
        // Read once here, so a base URL changed later does not affect a request already built.
        this.baseUrl = AppPreferences.getInstance(context).getBaseUrl();
    }

    public static WSInteraction getInstance(String method, String jsonData, String action, Class<?> type,
                                            WSEventListener listener) {
        return new WSInteraction(method, jsonData, action, type, listener);
    }

    @Override
    protected NetworkResponse doInBackground(Void... voids) {
        String respStr = null;
        Object data = null;
        try {
            // The action is appended directly, so the base URL must end with its own separator.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + action).openConnection();
            connection.setRequestMethod(method.toUpperCase());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonData.getBytes("UTF-8"));
            }
            // Codes of 400 and above are read from the error stream so that the service's JSON
            // error text still reaches the listener; that stream can be null, which the loop below
            // checks.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            respStr = body.toString("UTF-8");
            // A parse failure here keeps respStr but leaves data null.
            if (type != null) {
                data = new Gson().fromJson(respStr, type);
            }
        } catch (Exception e) {
            // Any failure before the body is read leaves respStr null, so NetworkResponse reports
            // no success and gives its fixed could-not-reach message.
            e.printStackTrace();
        }
        return new NetworkResponse(action, respStr, data);
    }

    @Override
    protected void onPostExecute(NetworkResponse response) {
        // Runs on the main thread with a response even after a failure, so every listener must
        // cope with a null respStr and null data.
        listener.onWSResultEvent(response);
    }
}
