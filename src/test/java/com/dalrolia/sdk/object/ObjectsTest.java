/*
 * Checks the SDK's plain data objects: Category's JSON parsing and its round trip through a
 * Parcel, AppAd's reading of its JSON keys with defaults for the fields it does not read, and
 * DebouncedClickListener's one-second tap window measured on Robolectric's clock.
 */
package com.dalrolia.sdk.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {
    @Test
    public void categoryParsesJsonAndSurvivesParcel() throws Exception {
        Category parsed = new Category(new JSONObject(
                "{\"id\":7,\"name\":\"Events\",\"key\":\"event\",\"description\":null,\"status\":1}"));
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        // Rewinds before reading, or createFromParcel would start at the end of what was written.
        parcel.setDataPosition(0);
        Category copy = Category.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, copy.id);
        assertEquals("Events", copy.toString());
        assertEquals("event", copy.key);
        // A JSON null description comes through the parcel as null, not as the text "null".
        assertNull(copy.description);
        assertEquals(1, copy.status);
    }

    @Test
    public void adParsesItsJsonKeysAndResetsTheRest() throws Exception {
        // id arrives as a string, and a null img_link gives a null imageUrl.
        AppAd ad = new AppAd(new JSONObject("{\"id\":\"12\",\"type\":\"video\",\"screen\":\"home\","
                + "\"vid_link\":\"http://ads.publisher.example/v.mp4\",\"img_link\":null}"));
        assertEquals("12", ad.toString());
        assertEquals("video", ad.type);
        assertEquals("http://ads.publisher.example/v.mp4", ad.videoUrl);
        assertNull(ad.imageUrl);
        // Keys absent from the JSON fall back to an empty title and a rating of 5.0.
        assertEquals("", ad.title);
        assertEquals(5.0, ad.rating, 0);
    }

    @Test
    public void debouncedListenerIgnoresADoubleTap() {
        final int[] clicks = new int[1];
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks[0]++;
            }
        };
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(listener);
        // 5000 ms takes the clock well past its start, so the first tap is counted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        button.performClick();
        // 300 ms after the counted tap is inside the window, so this tap is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        button.performClick();
        assertEquals(1, clicks[0]);
        // 1301 ms after the counted tap, so this click counts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
