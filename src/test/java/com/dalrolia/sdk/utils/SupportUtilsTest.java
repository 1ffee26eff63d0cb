/*
 * Checks DeviceInfo's screen, storage and memory readings against values Robolectric is told to
 * report. It also checks that MyWebView forwards scroll changes to its callback. Finally it checks
 * that AssetsPropertyReader reads a properties file from assets and returns an empty set when the
 * file is missing. Each reading comes back as a string.
 */
package com.dalrolia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SupportUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceInfoReportsScreenStorageAndMemory() {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments are the block count, free blocks and available blocks. ShadowStatFs
        // reports 4096-byte blocks, hence the products below. The free count of 1000000 is not
        // expected anywhere.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000000, 1000000, 600000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 multiplies by 1024 * 1024: 512 MiB available out of 4096 MiB.
        memory.availMem = 512L << 20;
        memory.totalMem = 4096L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals("720x1280", DeviceInfo.getScreenResolution(app));
        assertEquals("2.0", DeviceInfo.getScreenDensity(app));
        // Total storage uses the block count; available storage uses the available blocks, not the
        // free ones.
        assertEquals(String.valueOf(3000000L * 4096), DeviceInfo.getTotalStorage());
        assertEquals(String.valueOf(600000L * 4096), DeviceInfo.getAvailableStorage());
        assertEquals(String.valueOf(512L << 20), DeviceInfo.getAvailableMemory(app));
        assertEquals(String.valueOf(4096L << 20), DeviceInfo.getTotalMemory(app));
    }

    @Test
    public void webViewForwardsScrollsToItsCallback() {
        final int[] seen = new int[4];
        MyWebView webView = new MyWebView(RuntimeEnvironment.getApplication());
        webView.setOnScrollChangedCallback((l, t, oldl, oldt) -> {
            seen[0] = l;
            seen[1] = t;
            seen[2] = oldl;
            seen[3] = oldt;
        });
        // The view starts at 0,0, so the old position handed on is 0,0.
        webView.scrollTo(5, 40);
        assertEquals("5,40,0,0", seen[0] + "," + seen[1] + "," + seen[2] + "," + seen[3]);
    }

    @Test
    public void propertiesAssetIsReadAndAMissingOneReadsEmpty() throws Exception {
        // Nothing in the SDK ships a properties asset: the test reads one from its own apk.
        File apk = folder.newFile("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/sdk.properties"));
            zip.write("app_key=game-42\n".getBytes(StandardCharsets.UTF_8));
        }
        final AssetManager assets = new AssetManager.Builder()
                .addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // getAssets is overridden so the reader sees only the test apk's assets, not the
        // application's.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // A missing file gives an empty Properties instead of an exception.
        assertTrue(new AssetsPropertyReader(context).loadProperties("missing.properties").isEmpty());
        assertEquals("game-42", new AssetsPropertyReader(context).loadProperties("sdk.properties").getProperty("app_key"));
    }
}
