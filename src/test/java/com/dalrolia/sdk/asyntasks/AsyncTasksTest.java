/*
 * Exercises the SDK's background request and image tasks against StubServer, whose /echo route on
 * localhost answers with the method, the parsed query and the body. Each callback adds one line to
 * results, and awaitResults pumps the main looper until that many lines are in. Requests in a test
 * are therefore queued and awaited one at a time, and the list reads in call order. Errors are
 * recorded as "error " followed by the message, so one equality check covers a whole run.
 */
package com.dalrolia.sdk.asyntasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dalrolia.sdk.SdkScreens;
import com.dalrolia.sdk.utils.APIGateway;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncTasksTest {
    private final List<String> results = new ArrayList<>();
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(int requestId, String message) {
            results.add(message);
        }

        @Override
        public void onError(int requestId, String message) {
            results.add("error " + message);
        }
    };

    @Before
    public void startServer() {
        StubServer.start();
        // The reply joins method, query map and body with spaces; a GET with query type=view and
        // no body echoes "GET {type=view} ".
        StubServer.route("localhost", "/echo", request -> StubServer.Response.text(200, "text/plain",
                request.method + " " + request.query + " " + request.body));
    }

    private void awaitResults(int count) {
        SdkScreens.await(() -> results.size() >= count);
        // Checks the exact count after the wait, so an extra callback for one request fails the
        // test; the list is printed on failure.
        assertEquals(results.toString(), count, results.size());
    }

    private BitmapLoadTask bitmapTask() {
        return new BitmapLoadTask(new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(int requestId, int requestType, Bitmap bitmap, String tag) {
                // Records id, tag and decoded size, so the test sees whether the bitmap was
                // downsampled.
                results.add(requestId + " " + tag + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onBitmapError(int requestId, int requestType, String error) {
                results.add(requestId + " " + error);
            }

            @Override
            public void onBitmapStart(int requestId, int requestType) {
            }
        });
    }

    @Test
    public void bitmapComesFromTheServerWholeOrDownsampled() throws Exception {
        // With no required size set, the image comes back whole, here 40 by 30.
        bitmapTask().enqueue(1, 0, "http://ads.publisher.example/img/40x30.png", "", "thumb");
        awaitResults(1);
        BitmapLoadTask sampled = bitmapTask();
        // A required size of 10 by 10 makes the 40 by 40 image decode at 10 by 10, a quarter on
        // each side.
        sampled.setRequiredSize(10, 10);
        sampled.enqueue(2, 0, "http://localhost/img/40x40.png", "", "icon");
        awaitResults(2);
        // A missing image goes to onBitmapError with the text "Get bitmap error".
        bitmapTask().enqueue(3, 0, "http://localhost/img/none.png", "", "");
        awaitResults(3);
        assertEquals("[1 thumb 40x30, 2 icon 10x10, 3 Get bitmap error]", results.toString());
    }

    @Test
    public void bitmapWithPostDataIsPosted() throws Exception {
        // The post data is not empty here, and the image still decodes at its full 8 by 6.
        bitmapTask().enqueue(1, 0, "http://localhost/img/8x6.png", "id=7", "posted");
        awaitResults(1);
        assertEquals("[1 posted 8x6]", results.toString());
    }

    @Test
    public void requestTaskPostsItsBodyAndTurnsA4xxIntoMinusOne() throws Exception {
        new RequestTask(callback).requestPost(1, APIGateway.checkInitUrl, "client_id=game-9&version_code=3");
        awaitResults(1);
        new RequestTask(callback).requestGet(2, "http://ads.publisher.example/no-such-path", "");
        awaitResults(2);
        // The body comes back ending in \r, so it is trimmed before it is parsed.
        assertTrue(results.get(0), results.get(0).endsWith("\r"));
        // AndroidVersion holds its JSON as a string, so it is parsed a second time.
        JSONObject version = new JSONObject(new JSONObject(results.get(0).trim()).getString("AndroidVersion"));
        assertEquals("game-9", version.getString("client_id"));
        // A 4xx from an unknown path arrives through onSuccess as the text "-1", not through
        // onError.
        assertEquals("-1", results.get(1));
    }

    @Test
    public void requestTaskSendsGetParametersAsTheQueryAndUtf8Bodies() throws Exception {
        // The URL already ends in ?, and the parameters are sent as its query; the body is empty,
        // so only \r follows the echoed query.
        new RequestTask(callback).requestGet(1, "http://localhost/echo?", "type=view&interstitial_id=4");
        awaitResults(1);
        // POST sends the parameters as the body with an empty query {}; the non-ASCII character
        // checks that the body is sent as UTF-8.
        new RequestTask(callback).requestPost(2, "http://localhost/echo", "name=Nguy\u1ec5n");
        awaitResults(2);
        assertEquals("[GET {type=view, interstitial_id=4} \r, POST {} name=Nguy\u1ec5n\r]", results.toString());
    }

    @Test
    public void httpRequestTaskSendsItsMethodAndUtf8BodyAndAFailedGetIsAnError() throws Exception {
        new HttpRequestTask(callback).queuePut(1, "http://localhost/echo", "name=Nguy\u1ec5n");
        awaitResults(1);
        new HttpRequestTask(callback).queueDelete(2, "http://localhost/echo");
        awaitResults(2);
        // Unlike RequestTask, a failed GET here goes to onError and is recorded as "error -1".
        new HttpRequestTask(callback).queueGet(3, "http://ads.publisher.example/no-such-path", "");
        awaitResults(3);
        assertEquals("[PUT {} name=Nguy\u1ec5n\r, DELETE {} \r, error -1]", results.toString());
    }
}
