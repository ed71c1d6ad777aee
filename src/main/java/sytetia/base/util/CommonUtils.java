/*
 * Static helpers: one strips a file extension, one builds random uppercase letter strings, and one
 * derives a device identifier. The identifier is built by joining telephony, build, settings,
 * Wi-Fi and Bluetooth values, with FixNull turning each null into an empty string, and hashing the
 * result with ConvertToMD5Str.
 */
package sytetia.base.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * @note 共用函數處理
 * 
 */
public class CommonUtils {

	/**
	 * @note 取得去除副檔名檔案名稱
	 * @param sz檔名
	 */
	public static String 移除副檔名(String sz檔名) {
		// The cut is at the last dot, so "report.final.txt" gives "report.final". A name with no
		// dot makes lastIndexOf return -1, and substring then throws.
		return sz檔名.substring(0, sz檔名.lastIndexOf('.'));
	}

	/**
	 * @note Get唯一裝置資訊
	 * @param kActivity
	 */
	public static String 取得裝置唯一碼(Context kActivity) {

		TelephonyManager TelephonyMgr = (TelephonyManager) kActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// FixNull lets a missing IMEI add nothing, so the concatenation below never contains the
		// text "null".
		String szIMEI = FixNull(TelephonyMgr.getDeviceId());

		String szDeviceInfo = new StringBuilder().append(FixNull(Build.BOARD)).append(FixNull(Build.BRAND))
				.append(FixNull(Build.CPU_ABI)).append(FixNull(Build.DEVICE))
				.append(FixNull(Build.DISPLAY)).append(FixNull(Build.ID)).append(FixNull(Build.MANUFACTURER))
				.append(FixNull(Build.MODEL)).append(FixNull(Build.PRODUCT))
				.append(FixNull(Build.TAGS)).append(FixNull(Build.SERIAL))
				.append(FixNull(Build.USER))
				.toString();

		// 取得ANDROID ID
		String szAndroidID = FixNull(Settings.Secure.getString(kActivity.getContentResolver(), Settings.Secure.ANDROID_ID));

		// 取得WIFI MAC 地址
		WifiManager pkWifiManager = (WifiManager) kActivity.getSystemService(Context.WIFI_SERVICE);
		// The address comes from the current Wi-Fi connection info, and a null address becomes an
		// empty string.
		String szWifiMacAddr = FixNull(pkWifiManager.getConnectionInfo().getMacAddress());

		// 取得藍芽地址
		String szBTMAC = "";
		BluetoothAdapter pkBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on hardware without Bluetooth, so in that case szBTMAC
		// stays empty.
		if (pkBluetoothAdapter != null) {
			szBTMAC = FixNull(pkBluetoothAdapter.getAddress());
		}

		// The pieces are joined in a fixed order after a constant prefix, so the same device
		// values always hash to the same ID.
		String szMacID = "rewre" + szWifiMacAddr + szBTMAC + szAndroidID + szIMEI + szDeviceInfo;
		Log.e("[MemberInfo]", "GetUniqueID");
		// Replaces the raw concatenation with 32 uppercase hex digits, or leaves it unchanged if
		// MD5 is unavailable.
		szMacID = ConvertToMD5Str(szMacID);
		Log.e("[MemberInfo]", "GetUniqueID_MD5");
		return szMacID;
	}

	/**
	 * @note 取得指定長度的亂數字元
	 * @param iLength
	 */
	public static String GetRandomString(int iLength) {
		Random kRandom = new Random();
		StringBuilder kStringBuilder = new StringBuilder();
		for (int i = 0; i < iLength; i++) {
			// nextInt(26) gives 0 to 25, so adding 'A' maps 2 to 'C'. A length of zero or less
			// returns an empty string.
			char cChar = (char) (kRandom.nextInt(26) + 'A');
			kStringBuilder.append(cChar);
		}
		return kStringBuilder.toString();
	}

	/**
	 * @note 轉為MD5十六進位字串(無法取得MD5時回傳原字串)
	 * @param szMacID
	 */
	private static String ConvertToMD5Str(String szMacID) {
		MessageDigest pkDigest = null;
		try {
			pkDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Falls back to the unhashed input rather than failing.
			return szMacID;
		}

		pkDigest.update(szMacID.getBytes(), 0, szMacID.length());
		byte[] arbtMD5 = pkDigest.digest();
		String szMD5 = new String();

		for (int i = 0; i < arbtMD5.length; i++) {
			// Masking turns the signed byte into 0 to 255, so byte -1 becomes 255, which is "ff".
			int iDigit = arbtMD5[i] & 0xff;
			// Pads single-digit values so each byte gives two characters, for example 0x0a gives
			// "0a".
			if (iDigit <= 0x0f) {
				szMD5 += "0";
			}
			szMD5 += Integer.toHexString(iDigit);
		}

		szMD5 = szMD5.toUpperCase();
		return szMD5;
	}

	/**
	 * @note 將null字串轉為空字串
	 */
	private static String FixNull(String szStr) {
		return (szStr == null) ? "" : szStr;
	}

}
