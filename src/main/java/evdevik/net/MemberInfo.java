/*
 * Keeps the logged-in account's identity in static fields shared by the whole process: SetMemberID
 * writes the AppID, SimID and login type together, SetNickName writes the nickname, and the
 * getters return the latest values, starting from empty strings and ESNSType.NONE. GetUniqueID
 * builds a device fingerprint by joining telephony, network, settings and build values, each
 * passed through FixNull. It then hashes the result with ConvertToMD5Str into an uppercase hex
 * string.
 */
package evdevik.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 封裝登入帳號或是設備的一些資訊<br>
 * 1.註冊時的暱稱和產生的 simid<br>
 * 2.登入 APP 的暱稱和 AppID<br>
 * 3.取得登入方式<br>
 * 4.取得設備獨一無二的 ID<br>
 */ 
public class MemberInfo 
{
    /**
     * 登入的方式<BR>
     */
    public   enum ESNSType
    {
        NONE,
        MOLO, 
    }
    /**
     *  app 登入的帳號 ID
     */ 
    private static String m_szAppID = "";
    /**
     * SIM ID
     */
    private static String m_szSimID = "";
    /* 
     * 用來給 logic 層看的暱稱
    */
    private static String m_szNickName = "";
    /**
     * Stays NONE until SetMemberID supplies another value.
     */
    private static ESNSType m_eSNSType = ESNSType.NONE;
    
    /**
     * 用來識別設備獨一無二的 ID
     * @param pkContext
     * @return
     */
    public static String GetUniqueID(Context pkContext)
    {  
        // 取得 IMEI
        TelephonyManager pkTelephonyMgr = (TelephonyManager)pkContext.getSystemService(Context.TELEPHONY_SERVICE);  
        // FixNull turns each null into "", so a missing IMEI, MAC or Android ID drops out of the
        // joined string instead of adding the text "null".
        String szIMEI = FixNull(pkTelephonyMgr.getDeviceId()); 
        // 取得設備資訊
        String szDeviceInfo = FixNull(Build.BOARD) + FixNull(Build.BRAND)   + 
                FixNull(Build.CPU_ABI) + FixNull(Build.DEVICE)  + FixNull(Build.DISPLAY)   
                + FixNull(Build.ID) + FixNull(Build.MANUFACTURER) +  FixNull(Build.MODEL) + 
                FixNull(Build.PRODUCT) + FixNull(Build.TAGS) + FixNull(Build.SERIAL) + FixNull(Build.USER);
        // 取得 AndroidID
        String szAndroidID = FixNull(Settings.Secure.getString(
                pkContext.getContentResolver(), Settings.Secure.ANDROID_ID));

        // add mac id, wifi, blue tooth 
        WifiManager pkWifiManager = (WifiManager)pkContext.getSystemService(Context.WIFI_SERVICE);   
        String szWifiMacAddr = FixNull(pkWifiManager.getConnectionInfo().getMacAddress());
        String szBTMAC = "";
        BluetoothAdapter pkBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the Bluetooth part stays "".
        if (pkBluetoothAdapter != null) 
        {  
              szBTMAC = FixNull(pkBluetoothAdapter.getAddress()); 
        }

        // The order is fixed: prefix, Wi-Fi MAC, Bluetooth MAC, Android ID, IMEI, build values;
        // changing the order or any part changes the resulting ID.
        String szMacID = "rewre" + szWifiMacAddr + szBTMAC + 
                szAndroidID + szIMEI + szDeviceInfo;
        Log.e("[MemberInfo]", "GetUniqueID");
        szMacID = ConvertToMD5Str(szMacID);
        Log.e("[MemberInfo]", "GetUniqueID_MD5");
        return  szMacID;
    }
            
    /**
     * 設定暱稱
     * @param szNickName
     */
    public static void SetNickName(String szNickName)
    {
        m_szNickName = szNickName;
    }
    /**
     * 取得暱稱
     * @return
     */
    public static String GetNickName()
    {
        return m_szNickName;
    }
            
    /**
     * 設定帳號的資訊
     * @param eSNSType SNS 類型
     * @param szAppID 登入的APPID
     * @param szSimID  simID 
     */
    public static void SetMemberID(
            ESNSType eSNSType, String szAppID, String szSimID)
    {
            // The three values are stored as given, with no checks, so a null AppID or SimID is
            // kept as null.
            m_szAppID = szAppID;
            m_szSimID = szSimID;
            m_eSNSType = eSNSType;
    }
    
    /**
     * 取得 AppID
     * @return
     */
    public static String GetAppID()
    {
        return m_szAppID;
    }

    /**
     * 取得 SimID
     * @return
     */
    public static String GetSimID()
    {
        return m_szSimID;
    }
    
    /**
     * 取得 SNSType
     * @return
     */
    public static ESNSType GetSNSType()
    {
        return m_eSNSType;
    }
       
    /**
     * 主要給 Null pointer 問題，給空字串替代
     * @param szStr 內容
     * @return  內容的字串，不會是 null
     */
    private static String FixNull(String szStr)
    {
            String szEmpty = 
                "";
            return  szStr != null? szStr:szEmpty;
    }
       
    /**
     * 轉成 md5 的字串
     * @param szMacID 要變 md5 的字串
     * @return
     */
    private  static String ConvertToMD5Str(String szMacID)
    {
        MessageDigest pkDigest;
        try
        {
            pkDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            // If MD5 is not available, the joined text is returned unhashed, so callers get the
            // raw string instead of hex.
            return  szMacID;
        }
        pkDigest.update(szMacID.getBytes(), 0, szMacID.length());
        byte[] arbtMD5 = pkDigest.digest();  
        szMacID = new String();
        for (int i = 0; i < arbtMD5.length; i++) 
        {  
            int iDigit = arbtMD5[i] & 0x0FF; // 首先取无符号数  
            // Single-digit values get a leading zero, so each byte becomes exactly two characters:
            // 10 becomes "0a", 255 becomes "ff", and the 16-byte digest becomes 32 characters.
            if (iDigit <= 0x000F) 
            {  
                szMacID += "0";  
            }  
            szMacID += Integer.toHexString(iDigit);
        }  
        // Uppercasing turns "0a" into "0A".
        szMacID = szMacID.toUpperCase();
        return  szMacID;
    }
}
