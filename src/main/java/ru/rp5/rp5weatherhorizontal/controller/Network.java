package ru.rp5.rp5weatherhorizontal.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Network {

    /**
     * Reports only whether the device has an active connected network. Any exception counts as
     * offline.
     */
    public static boolean getNetworkState(Context context) {
        boolean netState = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                netState = true;
            }
        } catch (Exception e) {
        }
        return netState;
    }

    /**
     * Waits at most 1.5 s for the ping thread. A thread still running after that is left going,
     * and the current result, normally false, is returned.
     */
    public static boolean ping() {
        boolean connected = false;

        PingPong pp = new PingPong("rp5.ru");
        Thread th = new Thread(pp);
        try {
            th.start();
            th.join(1500);
            connected = pp.isConnected();
        } catch (InterruptedException e) {
            // Restores the interrupt state on the thread so it can stop.
            th.interrupt();
        }

        return connected;
    }

    /**
     * Checks the cheap local state first, and pings only when a network is present.
     */
    public static boolean checkConnection(Context context) {
        return getNetworkState(context) && ping();
    }

    /**
     * Returns a display label for the link type, or "unknown" when there is no connected network.
     */
    public static String getConnectionSpeed(Context context) {
        String connectionSpeed = "unknown";
        NetworkInfo netInfo = getNetworkInfo(context);
        if (netInfo != null && netInfo.isConnected()) {
            int netType = netInfo.getType();
            int netSubtype = netInfo.getSubtype();
            connectionSpeed = getConnectionSpeed(netType, netSubtype);
        }

        return connectionSpeed;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Wi-Fi and each known mobile subtype map to a fixed label with a rough throughput range;
     * anything else is "unknown".
     */
    private static String getConnectionSpeed(int netType, int netSubtype) {
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "wi -fi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            switch (netSubtype) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT:~50-100 kbps"; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "CDMA:~14-64 kbps"; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "EDGE:~50-100 kbps"; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "EVDO_0:~400-1000 kbps"; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "EVDO_A:~600-1400 kbps"; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "GPRS:~100 kbps"; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "HSDPA:~2-14 Mbps"; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA:~700-1700 kbps"; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "HSUPA:~1-23 Mbps"; // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "UMTS:~400-7000 kbps"; // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD:~1-2 Mbps"; // ~ 1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "EVDO_B:~5 Mbps"; // ~ 5 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPAP:~10-20 Mbps"; // ~ 10-20 Mbps
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN:~25 kbps"; // ~ 25 kbps
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE:~10+ Mbps"; // ~ 10+ Mbps
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return "unknown";
            }
        } else {
            return "unknown";
        }
    }
}
