/*
 * Sends one POST per call and returns the response body as a UTF-8 string. Every public method
 * funnels into execute, and the methods differ only in the content type and in whether a
 * SOAPAction header is added. Form posts use the url-encoded type, and postSoap uses XML. Calls
 * share no state: each one opens its own connection and disconnects it.
 */
package com.dalrolia.sdk.utils;

import com.google.common.io.CharStreams;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for code that already runs on a background thread (the dialogs' and
 * GosuApiClient's AsyncTasks). Each posts its body and returns the response body, or "" when the
 * request fails.
 */
public class HttpUtils {
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String SOAP_CONTENT_TYPE = "text/xml; charset=utf-8";

    /**
     * The params string is sent exactly as given, so it must already be url-encoded to match the
     * content type.
     */
    public static String post(String url, String params) {
        return postWithContentType(url, params, FORM_CONTENT_TYPE);
    }

    public static String postWithContentType(String url, String params, String contentType) {
        return execute(url, params, contentType, null);
    }

    public static String postSoap(String url, String soapAction, String envelope) {
        return execute(url, envelope, SOAP_CONTENT_TYPE, soapAction);
    }

    /**
     * Gives the same result as postWithContentType with the same arguments.
     */
    public static String sendRequest(String url, String params, String contentType) {
        return postWithContentType(url, params, contentType);
    }

    public static String sendRequest(String url, String params) {
        return post(url, params);
    }

    /**
     * A null soapAction means no SOAPAction header is sent. Any exception yields "": a null body,
     * an unreachable host, a timeout, or an error status, since getInputStream throws for HTTP
     * status 400 and above.
     */
    private static String execute(String url, String body, String contentType, String soapAction) {
        HttpURLConnection conn = null;
        try {
            byte[] data = body.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // Content-Length counts encoded bytes, not characters: "é" is one char but two UTF-8
            // bytes, so it gives 2.
            conn.setRequestProperty("Content-Length", Integer.toString(data.length));
            if (soapAction != null) {
                conn.setRequestProperty("SOAPAction", soapAction);
            }
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The 60000 ms limit applies separately to connecting and to each read, so a slow
            // server can hold the thread for more than a minute in total.
            int timeout = 60000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            //Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            //Get Response
            try (InputStreamReader rd = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                // The whole body is read into memory, and try-with-resources closes the reader
                // even when reading fails.
                return CharStreams.toString(rd);
            }

        } catch (Exception e) {

            e.printStackTrace();
            return ""; // can not connect to server

        } finally {

            // conn is still null when the failure came before openConnection, for example with a
            // null body.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
