/*
 * Builds a text message for Unity from a target, a method name and a JSON params object.
 */
package com.dalrolia.sdk.unity;

import org.json.JSONObject;

public class UnityMessage {
    private String target;
    private String method;
    private JSONObject params;

    public UnityMessage(final String target, final String method) {
        this.target = target;
        this.method = method;

        this.params = new JSONObject();
    }

    /**
     * Keeps the given JSONObject itself, so later putParam calls also change the caller's object.
     */
    public UnityMessage(final String target, final String method, final JSONObject params) {
        this.target = target;
        this.method = method;
        this.params = params;
    }

    public boolean hasParam(String key) {
        return this.params.has(key);
    }

    public void putParam(String key, String value) {
        try {
            this.params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The format is "target:method;OnMsg:params;", so target "Main", method "Run" and params
     * {"a":"1"} give Main:Run;OnMsg:{"a":"1"};.
     */
    @Override
    public String toString() {
        return String.format("%s:%s;", this.target, this.method) + String.format("%s:%s;", "OnMsg",
                this.params.toString());
    }
}
