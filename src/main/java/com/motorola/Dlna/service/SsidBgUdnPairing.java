/*
 * Keeps up to MAX_NW pairs of network id and UDN in SharedPreferences, one key pair per slot,
 * separately for device type 2 (prefix "ms_") and type 3 ("mr_"). For other types, reads return
 * null and saves do nothing. getSIDUDNPairs reads the slots into an array, getSIDUDNMap turns the
 * leading filled slots into a map, and saveUDN writes the current network's pair to slot 0 and
 * moves the older ones down.
 */
package com.motorola.Dlna.service;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Map;

public class SsidBgUdnPairing {

    private static final boolean DEBUG = false;
    private static final String TAG = "SsidUdnPairing";
    /**
     * Slot i is stored under prefix + key + i, for example ms_Dlna_SID_nw0 and ms_Dlna_UDN_nw0.
     */
    private static final String PREF_KEY_SSID = "Dlna_SID_nw";
    private static final String PREF_KEY_UDN = "Dlna_UDN_nw";

    private static final int MAX_NW = 3;
    
    SharedPreferences sp;
    int deviceType;
    
    SsidBgUdnPairing(SharedPreferences p, int type) {
        sp = p;
        deviceType = type;
    }

    /**
     * Returns the first index of udn in the array, or -1 when it is absent or either argument is
     * null.
     */
    public int isAt(String udn, String[] udn_array) {
        if(udn == null || udn_array == null)
            return -1;
        for(int i=0; i<udn_array.length; i++)
            if(udn.equals(udn_array[i]))
                return i;
        return -1;
    }
    

    /**
     * Returns the BSSID of the current Wi-Fi connection, or null when there is no WifiManager or
     * no connection info.
     */
    public String getMySsid(Service service) {
        WifiManager wm = (WifiManager) service
        .getSystemService(Context.WIFI_SERVICE);
        String bssid = null;
        if(wm != null) {
            WifiInfo wfinfo = wm.getConnectionInfo();
            if(wfinfo != null)
                bssid = wfinfo.getBSSID();
        }
        return bssid;
    }
    
    public String[][] getSIDUDNPairs() {
        String prex;
        if(deviceType == 2)
            prex = "ms_";
        else if(deviceType == 3)
            prex = "mr_";
        else
            return null;
        
        String[][] sid_udn_pairs = null;
        // Scans from slot 2 down, so the highest filled slot sizes the array, and lower slots
        // missing either value stay {null, null}. For example, slots 0 and 2 filled give length 3
        // with row 1 empty.
        for (int i=MAX_NW; --i>=0;) {
            String ssid = sp.getString(prex+PREF_KEY_SSID+i, null);
            String udn = sp.getString(prex+PREF_KEY_UDN+i, null);
            if (ssid != null && udn != null) {
                if (sid_udn_pairs == null) {
                    sid_udn_pairs = new String[i + 1][2];
                }
                sid_udn_pairs[i][0] = ssid;
                sid_udn_pairs[i][1] = udn;
            }
        }
        return sid_udn_pairs;
    }
    
    public Map<String, String> getSIDUDNMap() {
        Map<String, String> sid_udn_pairs = new HashMap<String, String>();
        String sid_udn_array[][] = this.getSIDUDNPairs();
        if (sid_udn_array == null)
            return null;

        // Stops at the first row with no SSID, so in that example only slot 0 enters the map.
        for (int i = 0; i < sid_udn_array.length; i++) {
            if (sid_udn_array[i][0] == null)
                break;
            sid_udn_pairs.put(sid_udn_array[i][0], sid_udn_array[i][1]);
        }
        return sid_udn_pairs;
    }
    
    public void saveUDN(Service service, String udn) {
        String[][] sid_udn_pairs = getSIDUDNPairs();
        getSIDUDNMap();
        String ssid = getMySsid(service);
        if(udn == null || ssid == null)
            return;

        String prex;
        if(deviceType == 2)
            prex = "ms_";
        else if(deviceType == 3)
            prex = "mr_";
        else
            return ;
        
        SharedPreferences.Editor editor = sp.edit();
        // The current pair always goes into slot 0, whatever was stored there before.
        editor.putString(prex+PREF_KEY_SSID+0, ssid);
        editor.putString(prex+PREF_KEY_UDN+0, udn);
        
        if(sid_udn_pairs == null) {
            editor.commit();
            return;
        }

        // shift older entries down one slot, dropping the current network's old entry
        int shift = 0;
        // Example: stored A,B,C with current B gives B,A,C, because the old B is dropped and C
        // keeps slot 2. A new network D gives D,A,B, and C falls off because slot 3 is not below
        // MAX_NW.
        for(int i=0; i<sid_udn_pairs.length; i++) {
            String issid = sid_udn_pairs[i][0];
            if(issid.equals(ssid)) 
                shift = 1;
            else {
                if ((i + 1 - shift) < MAX_NW) {
                    editor.putString(prex + PREF_KEY_SSID + "" + (i + 1 - shift), sid_udn_pairs[i][0]);
                    editor.putString(prex + PREF_KEY_UDN + "" + (i + 1 - shift), sid_udn_pairs[i][1]);
                }
            }
        }
        editor.commit();
    }
}
