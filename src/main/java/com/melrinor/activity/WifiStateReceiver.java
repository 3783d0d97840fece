/*
 * Shows Wi-Fi signal strength as an image level from 0 to 4 and offers static helpers that inspect
 * the current connection. register builds the receiver and registers it for RSSI, network-state
 * and Wi-Fi-state broadcasts. onReceive then reads the strength through WifiManager on RSSI
 * changes, and sets level 0 on a disconnect or when Wi-Fi is disabled. The other helpers read the
 * address or SSID of the current connection on demand.
 */
package com.melrinor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiStateReceiver extends BroadcastReceiver {

    private ImageView wifiStateImage;
    /**
     * Static, so every instance reads Wi-Fi data through the context given to the most recently
     * constructed receiver.
     */
    static Context context;
    /**
     * Last raw RSSI seen on an RSSI broadcast, or 0 when there is no IP address.
     */
    public int rssi;

    public WifiStateReceiver(Context context, ImageView wifiStateImage) {
        this.wifiStateImage = wifiStateImage;
        WifiStateReceiver.context = context;
    }


    /**
     * Registers a receiver for RSSI, network state and Wi-Fi state changes that shows the strength
     * on wifiStateImage; unregister it with context.unregisterReceiver.
     */
    public static WifiStateReceiver register(Context context, ImageView wifiStateImage) {
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        WifiStateReceiver receiver = new WifiStateReceiver(context, wifiStateImage);
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context content, Intent intent) {
        System.out.println(intent.getAction());
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {//信号强度变化
            // Reads the strength through the stored context, not the broadcast's context argument.
            int strength = getStrength(context);
            wifiStateImage.setImageLevel(strength);
            rssi = getRssi(context);
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//网络状态变化
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only DISCONNECTED changes the image; other states wait for the next RSSI broadcast.
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                wifiStateImage.setImageLevel(0);
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {//wifi打开与否
            // A missing extra counts as disabled, which clears the level.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                wifiStateImage.setImageLevel(0);
            }
        }
    }
    /**
     * 获取信号强度
     */
    public int getRssi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int wifi;
        // An IP address of 0 is taken as not connected and yields 0 instead of a dBm reading.
        if (info.getIpAddress() != 0) {
            wifi = info.getRssi();
        } else {
            wifi = 0;
        }
        return wifi;
    }

    /**
     * 获取信号强度，用于显示不同图片
     */
    public int getStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int wifi;
        if (info.getIpAddress() != 0) {
            // Maps RSSI into 5 buckets, 0 to 4, which are the image levels used here.
            wifi = WifiManager.calculateSignalLevel(info.getRssi(), 5);//计算出一个范围在0到num - 1的一个数
            if (Build.MANUFACTURER.equalsIgnoreCase("huawei")//如果手机厂商为华为，将等级3显示为4
                    && wifi == 3) {
                wifi = 4;
            }
        } else {
            wifi = 0;
        }
        return wifi;
    }

    /**
     * 判断WIFI ip是否在192.168.199网段，是返回1，否则返回2
     */
    public static int getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Only the first three bytes of the address are compared, so 1 means the address falls
        // under 192.168.199 and 2 covers every other case, including no address, which gives
        // 0.0.0.
        int ipAddress = wifiInfo.getIpAddress();
        Log.e("Wifi ip", "---->" + ipAddress);
        String ip = intToIp(ipAddress);
        System.out.println("ip地址：" + ip);

        String ijkIp = "192.168.199";
        int ipId = 1;
        if (ijkIp.equals(ip)) {
            ipId = 1;
            Log.d("ijkIp", "getIpAddress: ijkIp");
        } else {
            ipId = 2;
        }
        return ipId;
    }

    /**
     * 这个也是用来获取WIFIip的。
     */
    public static String getLocalHostIp() {
        // Returns the first non-loopback IPv4 address in interface order, or the empty string when
        // none exists or listing the interfaces fails.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("feige", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 将设备ip地址的前三段由int类型转换成String类型
     */
    public static String intToIp(int i) {

        // Takes the three low bytes, lowest first, and drops the fourth: 0x04030201 gives 1.2.3.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);
    }

    /**
     * 获取SSID判断FPV
     */
    public static boolean isFpvWifi(Context con) {
        WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        // Surrounding quotes are stripped from the SSID before the prefix check.
        String wifiname = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        String[] ssid={"FPV_"};
        for(int i=0;i<ssid.length;i++){
            String wifipre=null;
            // The name must be longer than the prefix and match it case-sensitively, so an SSID of
            // exactly FPV_ is rejected while FPV_1 matches.
            if(wifiname.length()>ssid[i].length()){
                wifipre=wifiname.substring(0,ssid[i].length());
                if(ssid[i].equals(wifipre)){
                    return true;
                }
            }
        }
        return false;
    }
}
