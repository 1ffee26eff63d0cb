/*
 * Performs one HTTP request on an AsyncTask background thread and delivers the text response to a
 * RequestCallback on the main thread. A queue method records the HTTP method, url, body and id,
 * then hands the task to RequestQueue. GET goes through sendGetRequest, which sends no body. Every
 * other method goes through sendRequest, which always writes the body. onPostExecute sorts the
 * response into onSuccess or onError by its content, then reports the task to RequestQueue as
 * finished. setContentType and setRequestId take effect only when called before the task runs.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<Void, Void, String> {

    private RequestCallback listener;
    private String url = "";
    private String body = "";
    private int requestId = 0;
    private int requestMethod = 0;
    private String contentType= "application/x-www-form-urlencoded";
    /**
     * A response exactly equal to REQUEST_CANCEL_MARKER, or starting with REQUEST_ERROR_PREFIX, is
     * delivered through onError instead of onSuccess.
     */
    private static final String REQUEST_CANCEL_MARKER = "REQUEST_CANCEL";
    private static final String REQUEST_ERROR_PREFIX = "REQUEST_ERROR";
    /**
     * Codes stored in requestMethod. Only METHOD_GET takes the sendGetRequest path in
     * doInBackground.
     */
    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;
    private static final int METHOD_PUT = 2;
    private static final int METHOD_DELETE = 3;
    private static final int METHOD_PATCH = 4;
    @Override
    protected String doInBackground(Void... voids) {
        String resultString = "";
        if(requestMethod ==  this.METHOD_GET){
            resultString =  sendGetRequest();
        }
        else{
            resultString =  sendRequest();
        }
        return resultString;
    }

    public HttpRequestTask(RequestCallback requestListener){
        this.listener = requestListener;
    }
    /**
     * DELETE is sent with an empty body.
     */
    public void queueDelete(int id, String newUrl){
        this.enqueueRequest(this.METHOD_DELETE,newUrl,"",id);
    }
    public void queuePatch(int id, String newUrl, String postData){
        this.enqueueRequest(this.METHOD_PATCH,newUrl,postData,id);
    }
    /**
     * postData is stored, but sendGetRequest never sends it, so any parameters must already be in
     * newUrl.
     */
    public void queueGet(int id, String newUrl,String postData){
        this.enqueueRequest(this.METHOD_GET,newUrl,postData,id);
    }
    public void queuePost(int id, String newUrl,String postData){
        this.enqueueRequest(this.METHOD_POST,newUrl,postData,id);
    }
    public void queuePut(int id, String newUrl,String postData){
        this.enqueueRequest(this.METHOD_PUT,newUrl,postData,id);
    }
    /**
     * An AsyncTask can execute only once, so each instance carries exactly one request.
     */
    private void enqueueRequest(int method,String url, String postData,int id){
        this.url = url;
        this.body = postData;
        this.requestMethod = method;
        this.requestId= id;
        RequestQueue.getInstance().addTask(this);
    }
    private String sendRequest() {
        HttpURLConnection conn=null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            switch(this.requestMethod){
                case METHOD_GET:
                    conn.setRequestMethod("GET");
                    break;
                case METHOD_POST:
                    conn.setRequestMethod("POST");
                    break;
                case METHOD_PUT:
                    conn.setRequestMethod("PUT");
                    break;
                case METHOD_DELETE:
                    conn.setRequestMethod("DELETE");
                    break;
                case METHOD_PATCH:
                    conn.setRequestMethod("PATCH");
                    break;
            }

            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Content-Length", "" + Integer.toString(this.body.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Output is always enabled, so every non-GET request writes a body, empty for
            // queueDelete.
            conn.setDoOutput(true);
            // Connect and read each time out after 60 seconds.
            int timeout = 60000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);


            //Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(this.body.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // Each line is followed by '\r', so a body "a\nb" comes back as "a\rb\r".
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {

            e.printStackTrace();
            return "-1"; // can not connect to server

        } finally {

            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    public String sendGetRequest() {
        HttpURLConnection conn=null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", contentType);

            // Any status other than 200, even another 2xx, returns "REQUEST_ERROR-1", which
            // onPostExecute delivers as onError with "-1".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return REQUEST_ERROR_PREFIX + "-1"; // can not connect to server
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            String line;
            StringBuffer output = new StringBuffer();

            // GET response lines are joined with no separator.
            while ((line = rd.readLine()) != null) {
                output.append(line);
            }
            rd.close();
            return output.toString();

        } catch (Exception e) {

            e.printStackTrace();
            return REQUEST_ERROR_PREFIX + "-1"; // can not connect to server

        } finally {

            if (conn!= null) {
                conn.disconnect();
            }
        }
    }
    @Override
    protected void onPostExecute(String response) {
        // A null or empty response gives the connection error message. replace removes every
        // occurrence of the prefix, so "REQUEST_ERROR-1" yields "-1".
        if(this.listener != null && response!= null) {
            if(response.length() > 0){
                if(response.equals(REQUEST_CANCEL_MARKER)) {
                    this.listener.onError(requestId,"Request cancel");
                }
                else if(response.startsWith(REQUEST_ERROR_PREFIX)){
                    //REQUEST_ERROR prefix.
                    String res = response.replace(REQUEST_ERROR_PREFIX, "");
                    this.listener.onError(this.requestId,res);

                } else {
                    this.listener.onSuccess(this.requestId,response);
                }
            }
            else{
                this.listener.onError(this.requestId,"Can not connect to server, please check internet on your device.");
            }
        } else if (this.listener != null) {
            this.listener.onError(this.requestId,"Can not connect to server, please check internet on your device.");
        }
        // RequestQueue is told after the listener runs, on every path, including when there is no
        // listener.
        RequestQueue.getInstance().onTaskFinished(this);
        super.onPostExecute(response);
    }
    public void setContentType(String type){
        this.contentType = type;
    }
    public void setRequestId(int id) {
        this.requestId = id;
    }
    @Override
    protected void onPreExecute() {
        if(this.listener != null){
            this.listener.onStart(this.requestId);
        }
        super.onPreExecute();
    }
}
