package com.braderio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.NetworkInterface;

/**
 * 设备工具类
 */
public class DeviceUtils {

    /**
     * 获取 PackageInfo 对象
     * @param context the context is the interface to global environment information
     * @param pck the name of packge
     * @return the object of PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context, String pck) {
        // Returns null when the package is not installed, so callers must check.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pck, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 获取设备的mac地址,拿不到的时候再从系统中获取
     * @param context the context is the interface to global environment information
     * @return the mac of the device
     */
    public static String getMacAddress(Context context) {
        String macAddress;
        try {
            // getByName returns null when there is no wlan0, and getHardwareAddress may return
            // null. Either way the NullPointerException lands in the catch below and triggers the
            // fallback.
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            byte[] addr = networkInterface.getHardwareAddress();
            StringBuilder buf = new StringBuilder();

            for (byte b : addr) {
                // %02X on a byte prints two unsigned hex digits. For example, {0x0A, -1} builds
                // "0A:FF:" before the trailing colon is removed.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            try {
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                // Used when the Wi-Fi service or its connection info is null.
                macAddress = "02:00:00:00:00:00";
            }
        }
        return macAddress;
    }

    /**
     * 获取设备标识: the ANDROID_ID, or an empty string when the device gives none.
     * @param context the context is the interface to global environment information
     * @return the id of the device
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
