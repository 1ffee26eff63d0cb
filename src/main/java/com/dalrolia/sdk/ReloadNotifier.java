/*
 * Only a holder for the callback type; onReload receives a single string.
 */
package com.dalrolia.sdk;

/**
 * Holds the listener type that LoginDialog2 keeps for a reload of the session.
 */
public class ReloadNotifier {
    public interface ReloadListener {
        void onReload(String s);
    }
}
