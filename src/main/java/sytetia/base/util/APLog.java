package sytetia.base.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 此類別提供了記錄LOG檔的功能
 * 
 */
public class APLog
{
	/**若指定為TRUE, 則不論 FORCE_DUMP_ERROR 和 FORCE_DUMP_DEBUG 為何, 皆會輸出訊息
	 */
	public final static boolean DEBUG = true;
	
	/** 若此變數設定為TRUE, 則強制進行除錯訊息DUMP
	 */
	public final static boolean FORCE_DUMP_DEBUG = true;
	
	/** 若此變數設定為TRUE, 則強制進行錯誤訊息DUMP
	 */
	public final static boolean FORCE_DUMP_ERROR = true;	
	//--------------------------------------------------------------
	private static final String LOG_APP_NAME = "syteTiaStub";
	private static final String LOG_FILE = "sdcard/molosportlog.txt";
	
	
	/** 清空Log檔案
	 */
	public static void 清除()
	{
		File k檔案物件 = new File(LOG_FILE);
		if(k檔案物件.exists())
		{
			k檔案物件.delete();
		}
	}//end 清除()
	
	
	/**Debug型訊息Log
	 * @param sz類別名稱
	 * @param sz函式名稱
	 * @param sz訊息
	 */
	public static void d(String sz類別名稱, String sz函式名稱, String sz訊息)
	{
		if(DEBUG || FORCE_DUMP_DEBUG)
		{
			String sz合成訊息 = 
					sz類別名稱 + 
					"::"+
					sz函式名稱+
					"(): "+sz訊息;
			
			Log.d(LOG_APP_NAME, sz合成訊息);
			添加Log訊息(sz合成訊息);
		}
	}//end d(...)
	
	
	/**Debug型訊息Log
	 * @param sz類別名稱
	 * @param sz函式名稱
	 * @param e
	 */
	public static void d(String sz類別名稱, String sz函式名稱, Exception e)
	{
		if(DEBUG || FORCE_DUMP_DEBUG)
		{
			String sz合成訊息 = 
					sz類別名稱 + 
					"::"+
					sz函式名稱+
					"(): "+解析例外訊息(e);
			
			Log.d(LOG_APP_NAME, sz合成訊息);
			添加Log訊息(sz合成訊息);
		}
	}//end d(...)	
	
	
	/** Error型訊息Log
	 * @param sz類別名稱
	 * @param sz函式名稱
	 * @param sz訊息
	 */
	public static void e(String sz類別名稱, String sz函式名稱, String sz訊息)
	{
		if(DEBUG || FORCE_DUMP_ERROR)
		{
			String sz合成訊息 = 
					sz類別名稱 + 
					"::"+
					sz函式名稱+
					"(): "+sz訊息;
			
			Log.e(LOG_APP_NAME, sz合成訊息);
			添加Log訊息(sz合成訊息);
		}
	}//end e(...)
	
	
	/** Error型訊息Log
	 * @param sz類別名稱
	 * @param sz函式名稱
	 * @param e
	 */
	public static void e(String sz類別名稱, String sz函式名稱, Exception e)
	{
		if(DEBUG || FORCE_DUMP_ERROR)
		{
			String sz合成訊息 = 
					sz類別名稱 + 
					"::"+
					sz函式名稱+
					"(): "+解析例外訊息(e);
			
			Log.e(LOG_APP_NAME, sz合成訊息);
			添加Log訊息(sz合成訊息);
		}
	}//end e(...)
	
	
	/**解析一個Exception來解析出一個字串
	 * @param e
	 * @return
	 */
	private static String 解析例外訊息(Exception e)
	{
		Writer kWriter = new StringWriter();
		PrintWriter kPrintWriter = new PrintWriter(kWriter);
		e.printStackTrace(kPrintWriter);
		
		return kWriter.toString();
	}//end 解析例外訊息(...)
	
	
	/**添加Log訊息
	 * @param sz訊息
	 */
	public static void 添加Log訊息(String sz訊息)
	{
		//產生時間標籤
		SimpleDateFormat k日期格式 = new SimpleDateFormat("yyyyMMdd_HHmmss");
		
		String sz時間 = k日期格式.format(new Date());
		
		//檢查是否存在Log檔案
		File k檔案物件 = new File(LOG_FILE);
		if(k檔案物件.exists() == false)
		{
			try
			{
				k檔案物件.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		//開啟檔案進行訊息寫入
		try
		{
		    //BufferedWriter for performance, true for append
		    BufferedWriter buf = new BufferedWriter(
		    		new FileWriter(k檔案物件, true));
		    buf.append("["+sz時間+"]"+sz訊息);
		    buf.newLine();
		    buf.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		
	}//end 添加Log訊息(...)
	
	
}//end class APLog
