/*
 * Shared throttle for request tasks: addTask appends to a first-in-first-out pending list and
 * starts the oldest one while fewer than MAX_CONCURRENT are active, and onTaskFinished frees a
 * slot and starts the next. A task is executed at the moment it leaves the pending list and enters
 * the active list.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import java.util.ArrayList;

public class RequestQueue {
    /** Singleton */
    private static RequestQueue instance;
    public static final int MAX_CONCURRENT = 20;

    private ArrayList<AsyncTask<Void, Void, String>> activeTasks;
    private ArrayList<AsyncTask<Void, Void, String>> pendingTasks;

    /**
     * Get Singleton Instance.
     */
    public static RequestQueue getInstance() {
        if (RequestQueue.instance == null) {
            RequestQueue.instance = new RequestQueue();
        }

        return instance;
    }

    public RequestQueue() {
        activeTasks = new ArrayList<>();
        pendingTasks = new ArrayList<>();
    }

    private void startNext() {
        if (!pendingTasks.isEmpty()) {
            AsyncTask<Void, Void, String> task = pendingTasks.get(0);
            pendingTasks.remove(0);
            activeTasks.add(task);
            task.execute();
        }
    }

    /**
     * If the task is not in the active list, remove changes nothing, and the next pending task
     * still starts.
     */
    public void onTaskFinished(AsyncTask<Void, Void, String> task) {
        activeTasks.remove(task);
        startNext();
    }

    public void addTask(AsyncTask<Void, Void, String> task) {
        // Just add new task to pending tasks
        pendingTasks.add(task);

        // Starts at most one task per add, and it is the oldest pending one, not necessarily this
        // task; with 20 active, for example, the new task waits until some onTaskFinished call
        // frees a slot.
        if (activeTasks.size() < MAX_CONCURRENT) {
            startNext();
        }
    }
}
