/*
 * A lazily created process-wide singleton, guarded by the class lock in getInstance; its network
 * tool accessor always answers null.
 */
package com.calvero.client.api;

/**
 * The platform's shared parts.
 */
public class CALVERO {
    private static CALVERO sInstance;

    public static synchronized CALVERO getInstance() {
        if (sInstance == null) {
            sInstance = new CALVERO();
        }
        return sInstance;
    }

    /** No network diagnosis tool is part of this build, so there is none to tell. */
    public INetTool getNetToolManager() {
        return null;
    }
}
