/*
 * Wraps WifiManager and ConnectivityManager for one Context to switch Wi-Fi on or off, read its
 * state, and check whether Wi-Fi or mobile data is connected. The managers and the WifiInfo are
 * fetched once in the constructor, and later calls reuse that WifiInfo snapshot.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkSupport {
    private Context context=null;
    private WifiManager mWifiManager =null;
    private WifiInfo mWifiInfo=null;
    private ConnectivityManager mConnectivityManager=null;

    public NetworkSupport(Context context){
        this.context=context;
        initNetworkSupport();
    }

    private void initNetworkSupport(){
        // The null check makes this a one-time setup; later calls, such as the one from
        // isNetworkEnabled, change nothing, so mWifiInfo is never refreshed.
        if(mWifiManager == null){
            mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = mWifiManager.getConnectionInfo();
            mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * 如果wifi未开启，则开启wifi
     */
    public void openWifi(){
        if(!mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi(){
        if(mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(false);
        }
    }

    public int checkWifiState(){
        // Returns one of WifiManager's WIFI_STATE_* constants.
        return mWifiManager.getWifiState();
    }
    /**
     * 检测wifi或移动网络是否可用
     */
    @SuppressWarnings("deprecation")
    public boolean isNetworkEnabled(){
        boolean bRetVal=true;
        initNetworkSupport();

        NetworkInfo wifiNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean wifi = wifiNetwork != null && wifiNetwork.isConnectedOrConnecting();
        boolean mobile = mobileNetwork != null && mobileNetwork.isConnectedOrConnecting();
        // True when either network is connected or connecting; the logged address and network id
        // come from the construction-time WifiInfo, even when only mobile data is up.
        if(wifi|mobile){
            Log.d("Test","Wifi is Enable");
            Log.d("Test","ip: "+mWifiInfo.getIpAddress() + "NetwordId: "+ mWifiInfo.getNetworkId());
        }else{
            bRetVal=false;
            Log.d("Test","Wifi is Disenable");
        }
       return bRetVal;
    }

    public String getMacAddress(){
        // Null only if no WifiInfo was obtained at construction.
        return mWifiInfo == null ? null : mWifiInfo.getMacAddress();
    }

}
