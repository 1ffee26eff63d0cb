/*
 * Limits how many bitmap AsyncTasks are started at once. enqueue adds a task to pending and starts
 * the oldest one while fewer than MAX_ACTIVE are running. onTaskComplete, reached from
 * BitmapLoadTask's onPostExecute, removes the finished task and starts the next. The lists are not
 * synchronized.
 */
package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

public class TaskQueue {
    private static TaskQueue instance;
    private ArrayList<AsyncTask<Void, Void, Bitmap>> pending = new ArrayList<>();
    private ArrayList<AsyncTask<Void, Void, Bitmap>> running = new ArrayList<>();
    public final static int MAX_ACTIVE = 20;

    public TaskQueue() {
    }

    public static TaskQueue getInstance() {
        if(instance == null) {
            instance = new TaskQueue();
        }

        return instance;
    }

    /**
     * First in, first out: index 0 moves to running before execute, so the running count already
     * includes it.
     */
    private void runNext() {
        if(!this.pending.isEmpty()) {
            AsyncTask<Void, Void, Bitmap> task = this.pending.get(0);
            this.pending.remove(0);
            this.running.add(task);
            task.execute(new Void[0]);
        }

    }

    public void onTaskComplete(AsyncTask<Void, Void, Bitmap> task) {
        this.running.remove(task);
        this.runNext();
    }

    public void enqueue(AsyncTask<Void, Void, Bitmap> task) {
        this.pending.add(task);
        if (this.running.size() < MAX_ACTIVE) {
            this.runNext();
        }
    }
}
