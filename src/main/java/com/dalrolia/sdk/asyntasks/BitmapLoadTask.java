/*
 * Downloads one image over HTTP on an AsyncTask background thread and reports start, result or
 * error to a BitmapLoadCallback on the main thread, optionally downsampling the image to a
 * required size. Callers pass the callback to the constructor, may call setRequiredSize, then call
 * enqueue with id, type, url, body and tag. enqueue hands the task to TaskQueue, which executes it
 * when a slot is free. onPostExecute tells TaskQueue the task is done so the next pending one can
 * start.
 */
package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    HttpURLConnection conn = null;
    private BitmapLoadCallback callback;
    private String url = "";
    private String postData ="";
    private String tag = "";
    private int requestId = 0;
    private int requestType = 0;
    /**
     * -1 means no size limit. Downsampling runs only when both reqWidth and reqHeight have been
     * set.
     */
    private int reqWidth = -1;
    private int reqHeight = -1;

    public BitmapLoadTask(BitmapLoadCallback listener){
        callback = listener;
    }
    /*
    Reads the image bounds from the first stream, then decodes the second stream
    downsampled by the larger of the width and height ratios to the required size.
    */
    private Bitmap decodeSampledBitmap(InputStream in,InputStream in2) {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        int scale = 1;
        // Ratios use integer division. For a 400x250 image with a required 100x100, widthRatio is
        // 4 and heightRatio is 2, so scale is 4 and the image decodes at about 100x62. A required
        // size of 0 throws ArithmeticException, which downloadBitmap catches as a failed load.
        final int widthRatio = (int)Math.ceil(options.outWidth/reqWidth);
        final int heightRatio = (int)Math.ceil(options.outHeight/reqHeight);
        // Scale stays 1 unless a ratio exceeds 1. The larger ratio wins so both dimensions end up
        // within the required size.
        if(heightRatio>1 || widthRatio>1) {
            if (heightRatio > widthRatio) {
                scale = heightRatio;
            } else {
                scale =  widthRatio;
            }
        }
        // Decode with inSampleSize
        options.inJustDecodeBounds = false;
        options.inSampleSize  = scale;
        return BitmapFactory.decodeStream(in2, null, options);
    }
    private Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = null;
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Only a non-empty postData adds Content-Length and enables output. The body itself is
            // written after the timeouts are set.
            if (postData != null && postData.length()>0) {
                conn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
                conn.setDoOutput(true);
            }

            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Connect and read each time out after 6 seconds.
            int timeout = 6000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            if (postData != null && postData.length()>0) {
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            int statusCode = conn.getResponseCode();
            // A 4xx status throws into the catch below, giving a null bitmap.
            if(statusCode >= 400 && statusCode <= 499) {
                throw  new Exception(("Acme status: " + statusCode));
            }
            inputStream = conn.getInputStream();
            if(reqWidth != -1 && reqHeight!= -1) {
                // The connection has one stream: read the image once, then decode it twice (in and in2) from memory.
                byte[] image = ByteStreams.toByteArray(inputStream);
                InputStream in = new ByteArrayInputStream(image);
                bitmap = decodeSampledBitmap(new ByteArrayInputStream(image), in);
                in.close();
            }
            else {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            inputStream.close();
        }
        catch (Exception e) {
            // Any failure leaves bitmap null, which onPostExecute reports as an error.
            e.printStackTrace();
        }
        finally {
            if(conn != null) {
                conn.disconnect();
            }
        }
        // A task cancelled during the download discards its bitmap.
        if (isCancelled()) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return downloadBitmap();
    }


    /**
     * Fields must be set before TaskQueue runs the task, because doInBackground reads them.
     * setRequiredSize must also be called before this. data may be null or empty, and then no body
     * is sent.
     */
    public void enqueue(int requestId, int requestType,String url, String data,String tag){
        this.url = url;
        this.requestId = requestId;
        this.requestType = requestType;
        this.postData = data;
        this.tag= tag;
        TaskQueue.getInstance().enqueue(this);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The callback runs first, then TaskQueue frees the slot. The slot is freed even when
        // there is no callback.
        if(callback != null) {
            if(bitmap != null) {
                callback.onBitmapLoaded(requestId,  requestType,bitmap, tag);
            } else {
                String text = "";
                if (isCancelled()){
                    text = "Request cancel";
                }
                else {
                    text = "Get bitmap error";
                }
                callback.onBitmapError(requestId,  requestType,text);
            }
        }
        TaskQueue.getInstance().onTaskComplete(this);
        super.onPostExecute(bitmap);
    }

    public void setRequiredSize(int width, int height){
        reqWidth = width ;
        reqHeight = height ;
    }

    @Override
    protected void onPreExecute() {
        if(callback != null) {
            callback.onBitmapStart(requestId,  requestType);
        }
        super.onPreExecute();
    }

}
