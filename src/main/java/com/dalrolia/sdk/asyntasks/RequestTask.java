/*
 * Runs one HTTP GET or POST off the UI thread and reports the text reply through a
 * RequestCallback. requestGet or requestPost stores the URL, body, method and id and hands the
 * task to the shared RequestQueue, which calls execute. onPreExecute then fires onStart,
 * doInBackground runs sendRequest, and onPostExecute maps the result to onSuccess or onError
 * before telling the queue to start the next task. A static bearer token is shared by every task.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestTask extends AsyncTask<Void, Void, String> {
    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;

    private static final int STATE_IDLE = 2;
    private static final int STATE_RUNNING = 3;
    private static final int STATE_DONE = 4;

    private static final String ERROR_PREFIX = "REQUEST_ERROR";
    private static final String CANCEL_MARKER = "REQUEST_CANCEL";

    /**
     * Shared by all instances; when non-empty it is sent as an "Authorization: Bearer" header on
     * every request made afterwards.
     */
    public static String accessToken = "";

    private String url = "";
    private String body = "";
    private int requestId = 0;
    private int method = METHOD_GET;

    private RequestCallback callback;

    public RequestTask(final RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The fields must be set before addTask, because the queue may execute the task at once and
     * doInBackground reads them.
     */
    private void enqueue(int method, String url, String body, int requestId) {
        this.url = url;
        this.body = body;
        this.method = method;
        this.requestId = requestId;

        RequestQueue.getInstance().addTask(this);
    }

    private String sendRequest() {
        HttpURLConnection urlConnection = null;
        String result;

        try {
            final URL requestUrl = new URL(this.url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();

            switch (method) {
                case METHOD_GET: {
                    urlConnection.setRequestMethod("GET");
                }
                break;
                case METHOD_POST: {
                    urlConnection.setRequestMethod("POST");
                }
                break;
            }

            // Prepare headers
            if (accessToken != null && accessToken.length() > 0) {
                urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Language", "en-US");

            // Only a non-empty body makes the connection writable and adds a Content-Length
            // header; requestGet always passes an empty body, so a GET writes nothing.
            if (body != null && body.length() > 0) {
                urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(
                        body.getBytes().length));

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
            }

            // Send request
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);

            if (body != null && body.length() > 0) {
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(body.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            // Check code
            int code = urlConnection.getResponseCode(); //200 is ok
            // A 4xx code is turned into an exception, so the catch below returns "-1"; any other
            // code goes on to read the response stream.
            if (code >= 400 && code <= 499) {
                throw new Exception("ExampleAds status: " + code);
            }

            // Response
            final InputStream stream = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line;

            // readLine drops line breaks and each line is re-terminated with '\r', so a reply
            // "a\nb" becomes "a\rb\r".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append('\r');
            }

            reader.close();

            result = buffer.toString();
        } catch (final Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a malformed URL, a timeout or a 4xx status, yields the string
            // "-1" rather than null.
            result = "-1";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendRequest();
    }

    public void requestGet(final int requestId, final String url, final String parameters) {
        // The parameters are appended verbatim to the URL, so they must carry their own "?" or
        // "&"; for example, "/list" plus "?page=2" gives "/list?page=2".
        enqueue(METHOD_GET, url + parameters, "", requestId);
    }

    public void requestPost(final int requestId, final String url, final String parameters) {
        // The parameters become the form-encoded POST body, and the URL is used as given.
        enqueue(METHOD_POST, url, parameters, requestId);
    }

    @Override
    protected void onPostExecute(String result) {
        // With a null callback nothing is reported, but the queue is still notified below.
        if (callback == null || result == null) {
            if (callback != null) {
                callback.onError(requestId, "Can not connect to server, please check internet on your device.");
            }
        } else {
            if (result.length() > 0) {
                if (result.equals(CANCEL_MARKER)) {
                    callback.onError(requestId, "Request cancel");
                } else if (result.startsWith(ERROR_PREFIX)) {
                    // replace strips every occurrence of the prefix, so "REQUEST_ERRORbad" is
                    // reported as "bad".
                    callback.onError(requestId, result.replace(ERROR_PREFIX, ""));
                } else {
                    callback.onSuccess(requestId, result);
                }
            } else {
                callback.onError(requestId, "Can not connect to server, please check internet on your device.");
            }
        }

        // This must run after the callback and for every outcome, otherwise this task keeps
        // holding one of the MAX_CONCURRENT slots.
        RequestQueue.getInstance().onTaskFinished(this);

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart(requestId);
        }

        super.onPreExecute();
    }
}
