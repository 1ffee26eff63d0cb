/*
 * Exercises HttpClient against the local StubServer: signed form posts, a GET with a query, a JSON
 * post, a multipart log upload, failure codes and a file download. Every request answers through a
 * callback into an AtomicReference, and await polls SdkScreens.await until that reference is
 * non-null, so each step sends one call and then blocks on its own reference before asserting. Two
 * callback shapes are used. into builds an HttpCallback that hands over a parsed JSONObject or an
 * int code. handle builds a DisposeHandle, wrapped in CommonResultCallback, that hands over the
 * raw body string or the OkHttpException code.
 */
package com.calvero.common.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.sdk.SdkScreens;
import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import params.RequestParams;
import stubserver.PlatformRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Gives each test a fresh directory for the files it uploads or downloads, and JUnit deletes
     * it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() {
        // Runs before each test, so the server is up before any request below is sent to an
        // HttpClient.url address.
        StubServer.start();
    }

    /** Waits for the answer, running what the callbacks post to the main thread. */
    private static Object await(AtomicReference<Object> result) {
        // A reference that is still null keeps the wait going, which is why every callback here
        // stores a non-null value, even when there is no data.
        SdkScreens.await(() -> result.get() != null);
        return result.get();
    }

    private static HttpCallback into(AtomicReference<Object> result) {
        // Both outcomes map to a non-null value. onSuccess stores the JSON object, or the text "no
        // data" when there is none, since null would leave await waiting. onFailure stores the
        // boxed int code, which assertEquals(-2, ...) style checks compare against.
        return new HttpCallback(RuntimeEnvironment.getApplication(), false) {
            @Override
            protected void onSuccess(JSONObject data) {
                result.set(data == null ? "no data" : data);
            }

            @Override
            public void onFailure(int stateCode, String message) {
                result.set(stateCode);
            }
        };
    }

    /** The one answer; a second one turns it into "twice". */
    private static DisposeHandle handle(AtomicReference<Object> result) {
        // compareAndSet succeeds only for the first answer. Any later onSuccess or onFailure
        // overwrites the value with "twice", so an assertion on the value also proves the listener
        // fired exactly once.
        return new DisposeHandle(new DisposeListener() {
            @Override
            public void onFailure(OkHttpException e) {
                if (!result.compareAndSet(null, e.getCode())) result.set("twice");
            }

            @Override
            public void onSuccess(String responseObj) {
                if (!result.compareAndSet(null, responseObj)) result.set("twice");
            }
        });
    }

    /**
     * Starts from the fixed appId and adds the varargs as alternating key/value pairs, so
     * signed("features", "15,18") gives {appId, features} before signing. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key. Signing runs after every pair is in; the
     * first test shows that a change made after signing is refused.
     */
    private static Map<String, Object> signed(String... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "calvero-demo");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        RequestParams.sign(params);
        return params;
    }

    @Test
    public void requestsReachThePlatformServer() throws Exception {
        // Seeds a price for gem_100 so the channel-goods route has the goods to look up. The
        // expected channelGoodsId is what that route answers for this id.
        PlatformRoutes.store.goodsPrices.put("gem_100", "0.99");
        HashMap<String, Object> params = new HashMap<>();
        // Base parameters go in first, then goodsId, and sign runs last so that it sees the
        // finished map.
        RequestParams.addBaseParams(params);
        RequestParams.put(params, "goodsId", "gem_100");
        RequestParams.sign(params);
        AtomicReference<Object> form = new AtomicReference<>();
        new HttpClient().post("pout/info/getChannelGoodsInfo", params, into(form));
        assertEquals("gosu.gem_100", ((JSONObject) await(form)).getString("channelGoodsId"));

        // Changing goodsId after signing leaves the old signature in the map. The server refuses
        // the request, and the code -2 reaches onFailure.
        params.put("goodsId", "gem_200");
        AtomicReference<Object> unsigned = new AtomicReference<>();
        new HttpClient().post("pout/info/getChannelGoodsInfo", params, into(unsigned));
        assertEquals(-2, await(unsigned));

        AtomicReference<Object> query = new AtomicReference<>();
        // The signed map travels in the URL query. The raw body comes back as a string through the
        // DisposeHandle, so it is parsed here, and features 15 and 18 must both appear as keys of
        // data.switchInfoList.
        new HttpClient().send(CommonRequest.getWithQuery(HttpClient.url("switch/getSwitchInfo"), null,
                new CommonRequestParams(signed("features", "15,18"))), new CommonResultCallback(handle(query)));
        JSONObject switches = new JSONObject((String) await(query)).getJSONObject("data").getJSONObject("switchInfoList");
        assertTrue(switches.has("15") && switches.has("18"));

        AtomicReference<Object> json = new AtomicReference<>();
        // The same kind of signed map is sent as a JSON body, and asking for language vi-VN must
        // give currencyName VND in the returned config.
        new HttpClient().send(CommonRequest.postJson(HttpClient.url("config/getSdkConfig"), null,
                new CommonRequestParams(signed("language", "vi-VN"))), new CommonResultCallback(handle(json)));
        assertEquals("VND", new JSONObject((String) await(json)).getJSONObject("data").getString("currencyName"));

        // The upload map runs field name, then version, then files: here logs, then 1.0, then
        // [run1.log]. The server stores the content under the base name plus the version,
        // run1_1.0.log, and answers with a files count of 1.
        File log = folder.newFile("run1.log");
        Files.asCharSink(log, StandardCharsets.UTF_8).write("line one\n");
        AtomicReference<Object> upload = new AtomicReference<>();
        new HttpClient().upload("log/upload", signed("versionName", "1.0"),
                Collections.singletonMap("logs", Collections.singletonMap("1.0", Collections.singletonList(log))), into(upload));
        assertEquals(1, ((JSONObject) await(upload)).getInt("files"));
        assertEquals("line one\n", PlatformRoutes.store.logs.get("run1_1.0.log"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // an upload whose file is gone fails, and leaves no half-sent request for the next call
        AtomicReference<Object> gone = new AtomicReference<>();
        // gone.log is never created, so reading it fails with -300. The request that follows must
        // get its own -301 for a path the server does not serve.
        new HttpClient().upload("log/upload", signed(), Collections.singletonMap("logs",
                Collections.singletonMap("1.0", Collections.singletonList(new File(folder.getRoot(), "gone.log")))), into(gone));
        assertEquals(-300, await(gone));
        AtomicReference<Object> notFound = new AtomicReference<>();
        new HttpClient().send(CommonRequest.get(HttpClient.url("no/such/path"), null), new CommonResultCallback(handle(notFound)));
        assertEquals(-301, await(notFound));

        AtomicReference<Object> refused = new AtomicReference<>();
        // Nothing listens on port 1 of localhost, so the connection itself fails. That must map to
        // the same -300 as the missing file, not to -301.
        new HttpClient().send(CommonRequest.get("http://localhost:1/", null), new CommonResultCallback(handle(refused)));
        assertEquals(-300, await(refused));
    }

    @Test
    public void downloadLandsInItsFolder() throws Exception {
        File dir = folder.newFolder("pages");
        AtomicReference<Object> saved = new AtomicReference<>();
        AtomicReference<Object> response = new AtomicReference<>();
        // The listener reports the raw okhttp3 Response through onResponse, and the saved path or
        // the failure code separately. The test awaits only saved and then reads response, so
        // onResponse must have run by the time onSuccess does.
        ResponseDisposeHandle handle = new ResponseDisposeHandle(new ResponseListener() {
            @Override
            public void onResponse(okhttp3.Response r) {
                response.set(r.code());
            }

            @Override
            public void onFailure(OkHttpException e) {
                saved.set(e.getCode());
            }

            @Override
            public void onSuccess(String path) {
                saved.set(path);
            }
        });
        // CommonDownloadCallback writes the body into dir under the last segment of the URL, so
        // cs/faq lands as pages/faq, and onSuccess reports that path.
        new HttpClient().send(CommonRequest.get(HttpClient.url("cs/faq"), null), new CommonDownloadCallback(handle, dir.getPath()));
        File page = new File(dir, "faq");
        assertEquals(page.getPath(), await(saved));
        assertEquals(200, response.get());
        assertTrue(Files.asCharSource(page, StandardCharsets.UTF_8).read().contains("<h1>faq</h1>"));
    }
}
