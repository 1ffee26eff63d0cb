/*
 * Writes each message to logcat at the chosen priority and, when a log file is set, appends the
 * same line to it; the level names are aliases, so debug and log both print at DEBUG.
 */
package com.calvero.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Platform log: every call joins its parts into one line under one tag, and the line also goes to
 * the log file that LogUploadManager sets, so that it can be uploaded on a later start.
 */
public class Logger {
    private static final String TAG = "CalveroSDK";
    /**
     * Stays null until setLogFile is called; until then, lines go to logcat only.
     */
    private static File sLogFile;

    public static void setLogFile(File logFile) {
        sLogFile = logFile;
    }

    public static void debug(String... msgs) {
        print(Log.DEBUG, msgs);
    }

    public static void log(String... msgs) {
        print(Log.DEBUG, msgs);
    }

    public static void info(String... msgs) {
        print(Log.INFO, msgs);
    }

    public static void printInfo(String msg) {
        print(Log.INFO, msg);
    }

    public static void warn(String... msgs) {
        print(Log.WARN, msgs);
    }

    public static void error(String... msgs) {
        print(Log.ERROR, msgs);
    }

    public static void e(String... msgs) {
        print(Log.ERROR, msgs);
    }

    public static void printError(String msg) {
        print(Log.ERROR, msg);
    }

    public static void exception(String msg, Throwable t) {
        // The stack trace follows msg as a second part, separated by one space.
        print(Log.ERROR, msg, Log.getStackTraceString(t));
    }

    /**
     * Synchronized so that lines from different threads do not interleave in the file; each call
     * opens the file in append mode again.
     */
    private static synchronized void print(int priority, String... msgs) {
        // Parts are joined with single spaces: ("[HttpCallback]", "onFailure 5", "x") gives
        // "[HttpCallback] onFailure 5 x".
        String line = TextUtils.join(" ", msgs);
        Log.println(priority, TAG, line);
        if (sLogFile == null) return;
        try {
            Files.asCharSink(sLogFile, StandardCharsets.UTF_8, FileWriteMode.APPEND).write(line + "\n");
        } catch (Exception ignored) {
            // A log line that cannot be written is dropped.
        }
    }
}
