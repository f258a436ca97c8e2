/*
 * Answers connectivity questions for the device: whether Wi-Fi or mobile data is up, and whether
 * the active network is a mobile one. The WifiManager, ConnectivityManager and a WifiInfo snapshot
 * are fetched lazily by initManagers, which every query calls first, and after construction only
 * refresh renews the WifiInfo. An application-wide skipNetworkCheck flag makes isNetworkAvailable
 * report true without asking the system.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyvenor.insta360player.Insta360PlayerApplication;

public final class NetworkUtils {
    /**
     * Kept so initManagers can look up system services.
     */
    private Context context = null;

    private WifiManager wifiManager = null;
    /**
     * Snapshot from the first initManagers call that goes stale when the Wi-Fi connection changes
     * until refresh runs; here it feeds only log output.
     */
    private WifiInfo wifiInfo = null;
    public ConnectivityManager connectivityManager = null;

    public NetworkUtils(Context context) {
        this.context = context;
        this.initManagers();
    }

    public final void initManagers() {
        // The null check makes later calls no-ops, so the managers are fetched once per instance.
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            this.wifiInfo = this.wifiManager.getConnectionInfo();
            this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

    }

    /** Reads the WiFi connection info anew. */
    public final void refresh() {
        initManagers();
        // initManagers skips the lookup once managers exist, so the snapshot is re-read explicitly
        // here.
        this.wifiInfo = this.wifiManager.getConnectionInfo();
    }

    public final boolean isNetworkAvailable() {
        // With the flag set, the system is not consulted at all.
        if (Insta360PlayerApplication.skipNetworkCheck) {
            return true;
        }
        initManagers();
        NetworkInfo wifiNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean wifi = false;
        boolean mobile = false;
        if (wifiNetworkInfo != null) {
            // isConnectedOrConnecting counts a link that is still coming up, so true can be
            // returned before traffic can flow.
            wifi = wifiNetworkInfo.isConnectedOrConnecting();
        }
        if (mobileNetworkInfo != null) {
            mobile = mobileNetworkInfo.isConnectedOrConnecting();
        }
        if (!(wifi || mobile)) {
            Log.d("Test", "Network is disabled");
            return false;
        } else {
            Log.d("Test", "Wifi is Enable");
            Log.d("Test", "ip: " + this.wifiInfo.getIpAddress() + "NetwordId: " + this.wifiInfo.getNetworkId());
            return true;
        }
    }

    //判断wifi是否可用
    public final boolean isWifiConnected() {
        initManagers();
        NetworkInfo wifiNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiOk = false;
        if (wifiNetworkInfo != null) {
            isWifiOk = wifiNetworkInfo.isConnectedOrConnecting();
        }
        if (!isWifiOk) {
            Log.d("Test", "Wifi is disabled");
            return false;
        } else {
            Log.d("Test", "Wifi is Enable");
            Log.d("Test", "ip: " + this.wifiInfo.getIpAddress() + "NetwordId: " + this.wifiInfo.getNetworkId());
            return true;
        }
    }

    //判断移动网络是否可用
    public final boolean isMobileConnected() {
        initManagers();
        NetworkInfo mobileNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileOk = false;
        if (mobileNetworkInfo != null) {
            isMobileOk = mobileNetworkInfo.isConnectedOrConnecting();
        }
        if (isMobileOk) {
            Log.d("Test", "Mobile is Enable");
            Log.d("Test", "ip: " + this.wifiInfo.getIpAddress() + "NetwordId: " + this.wifiInfo.getNetworkId());
            return true;
        } else {
            Log.d("Test", "Mobile is disabled");
            return false;
        }
    }

    //判断当前网络是否为移动网络
    public final boolean isActiveNetworkMobile() {

        initManagers();

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network means false; otherwise only the five mobile types listed return true,
        // so Wi-Fi, Ethernet and any other type return false.
        if (activeNetworkInfo == null) return false;
        else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
                || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)
            return true;
        else return false;

    }
}
