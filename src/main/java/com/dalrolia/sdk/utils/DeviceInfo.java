package com.dalrolia.sdk.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Device information utility class.
 */
public class DeviceInfo {

    /**
     * Get current OSVersion
     *
     * @return android version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get device's available storage
     *
     * @return available storage size in byte
     */
    public static String getAvailableStorage() {

        String strAvailableStorage = "";
        // Measures the primary external storage volume and returns the size in bytes as decimal
        // text. The block values are stored in long variables before multiplying. For example,
        // 1,000,000 blocks × 4096 = 4,096,000,000, which would overflow an int.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long nAvailableBlock = statFs.getAvailableBlocks();
        long nBlockSize = statFs.getBlockSize();
        strAvailableStorage += nAvailableBlock * nBlockSize;

        return strAvailableStorage;
    }

    /**
     * Get device's available memory
     *
     * @param context application's context
     * @return available memory size in byte
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Available RAM in bytes, returned as text.
        return mi.availMem + "";
    }

    /**
     * Get Brand
     *
     * @return Brand
     */
    public static String getBrand() {
        String strBrand = Build.BRAND;

        return strBrand;
    }

    /**
     * Get MAC address
     *
     * @param context application's context
     * @return MAC address
     */
    public static String getMacAddress(Context context){
        // Newer Android versions return a fixed placeholder here instead of the real hardware
        // address.
        WifiManager wim= (WifiManager) context.getSystemService(context.WIFI_SERVICE);
        String macAddr = wim.getConnectionInfo().getMacAddress();
        return macAddr;
    }


    /**
     * Get Device
     *
     * @return Device
     */
    public static String getDevice() {
        String strDevice = Build.DEVICE;

        return strDevice;
    }

    /**
     * Get Product
     *
     * @return Product
     */
    public static String getProduct() {
        String strProduct = Build.PRODUCT;

        return strProduct;
    }

    /**
     * Get the value of Device's screen resolution
     *
     * @param context application's context
     * @return current screen resolution
     */
    public static String getScreenResolution(Context context) {
        // Returns width by height in pixels for the current orientation, such as "1080x1920".
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        int nWidth = dm.widthPixels;
        int nHeight = dm.heightPixels;

        return nWidth + "x" + nHeight;
    }

    /**
     * Get Device's screen density
     *
     * @param context application's context
     * @return current screen density
     */
    public static String getScreenDensity(Context context) {
        WindowManager window = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(dm);
        // This is the scale factor, not the dpi. For example, a 480dpi screen gives "3.0".
        String strDensity = dm.density + "";

        return strDensity;
    }

    /**
     * Get device's total storage
     *
     * @return total storage size in byte
     */
    public static String getTotalStorage() {

        String strTotalStorage = "";

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // The block count is stored in a long for the same reason as in getAvailableStorage.
        // Without it the multiplication would overflow on large volumes.
        long nBlockCount = statFs.getBlockCount();
        long nBlockSize = statFs.getBlockSize();
        strTotalStorage += nBlockCount * nBlockSize;

        return strTotalStorage;
    }

    /**
     * Get device's total memory
     *
     * @param context application's context
     * @return total memory size in byte
     */
    @SuppressLint("NewApi")
    public static String getTotalMemory(Context context) {

        // totalMem exists only from API 16 on. Older devices get an empty string, which callers
        // must handle. The lint suppression relies on this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            return mi.totalMem + "";
        }

        return "";
    }

}
