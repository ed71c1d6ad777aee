/*
 * Keeps the list of server endpoints (分流) the client may use, along with the sockets and flags of
 * one connection session. The constructor loads the list from a private file holding a timestamp
 * followed by 6-byte entries. If that file is missing, unreadable or at least 12 hours old, it
 * falls back to a forced endpoint kept in the "IPConfig" SharedPreferences, or else to a fixed
 * default list. 暫時移除分流 pauses entries through a flag array indexed like the list, and 取出可用分流
 * returns the unpaused ones. 記錄分流至IO writes the list back with a fresh timestamp, and the static
 * forced endpoint and Context are shared by every instance.
 */
package evdevik.wclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分流維護類別
 *
 */
class 連線狀態
{
	/** 設定檔的位置 */
    public static final String       設定檔位置 				= "pt.dll";

    /**
     * The forced endpoint is set by 強制使用分流 or loaded by 讀取強制分流; an empty IP means none has been
     * set in this process.
     */
    private static String			m_sz強制分流IP			= ""; 	private static int				m_i強制分流Port			= 0;

    public		boolean				m_b是否有UDP閘道			= false;
    public		int					m_i執行旗標				= 0;
    public		boolean				m_b是否收尾				= true;
    public		WClient.WorkingThread m_pk執行緒				= null;
    /** MOLO連至伺服器的TCP Socket */
    public			WTCPSocket 			m_pkSoc					= null;
	/** 要用TCP連線的玩家所建的連線 */
    public			WTCPSocket[]	    m_arpk連線用Soc			= null;

	/** 可用的分流列表 */
	public		ArrayList<分流類別> m_list可用分流;
	public		Date				m_pk時間旗標				= new Date();
	/** 是否需要詢問分流 */
	public			 byte				m_bt是否問分流			= 1; 	/** 分流暫停使用旗標 */
	/**
	 * Flag i pauses list entry i; while null, no entry is paused.
	 */
	private 		byte[]			m_arbt分流暫停使用旗標	= null;
	/** 儲存檔案的文本資訊類別 */
	private static		Context 			m_pkContext;


    /**
     * The list must exist before 從IO讀取分流 fills it, and the static Context lets the static 強制使用分流
     * persist its endpoint later.
     */
    public 連線狀態(Context pkContext)
    {
    	m_list可用分流 = new ArrayList<分流類別>();
    	m_pkContext = pkContext;
    	從IO讀取分流();
    }


	
	/**
	 * 釋放連線
	 */
	public void 釋放連線()
	{
		// Each close sits in its own try, so a null entry or a failing close does not stop the
		// remaining sockets from being closed.
		if (m_arpk連線用Soc != null)
		{
			int iSoc數量 = m_arpk連線用Soc.length;
			for (int i = 0; i < iSoc數量; i++)
			{
				try
				{
					m_arpk連線用Soc[i].Close();
					m_arpk連線用Soc[i] = null;
				}
				catch (Exception ex)
				{}
			}
			m_arpk連線用Soc = null;
		}
		
		if (m_pkSoc != null)
		{
			m_pkSoc.Close();
			m_pkSoc = null;
		}
	}


	/**
	 * 暫時移除分流
	 * @param szIP
	 */
	public void 暫時移除分流(String szIP)
	{
		// Matches on IP only, ignoring the port, and takes the first match; an unknown IP changes
		// nothing.
		int i分流Index = -1;
		int i分流數量 = this.m_list可用分流.size();
		int i;
		for (i = 0; i < i分流數量; i++)
		{
			分流類別 pk分流位置 = this.m_list可用分流.get(i);
			if (szIP.equals(pk分流位置.m_pkIP.m_szIP))
			{
				i分流Index = i;
				break;
			}
		}
		if (-1 != i分流Index)
		{
			// Flag i belongs to list entry i, so the flags are made anew when the list has changed.
			if (m_arbt分流暫停使用旗標 == null || m_arbt分流暫停使用旗標.length != i分流數量)
				m_arbt分流暫停使用旗標 = new byte[i分流數量];
			// Looks for any entry still unpaused; if all are paused, every flag is cleared before
			// this one is set, so pausing entry 1 of 3 fully paused entries leaves flags 0,1,0.
			int j, j數量 = i分流數量;
			for (j = 0; j < j數量; j++)
			{
				if (this.m_arbt分流暫停使用旗標[j] == 0)
				{
					break;
				}
			}
			// 全部都暫停時，重新開放所有分流
			if (j == j數量)
			{
				for (j = 0; j < j數量; j++)
				{
					this.m_arbt分流暫停使用旗標[j] = 0x00;
				}
			}
			m_arbt分流暫停使用旗標[i分流Index] = 0x01;
		}
	}



	/**
	 * 取出可用分流
	 * @return
	 */
	public 分流類別[] 取出可用分流()
	{
		// With more than 10 entries the result is shuffled; otherwise it keeps the list order.
		if (this.m_list可用分流.size() > 10)
		{
			ArrayList<分流類別> list此次判斷 = new ArrayList<分流類別>();
			分流類別[] ar目前可用的分流 = null;
			int i分流數 = this.m_list可用分流.size();
			int i;
			for (i = 0; i < i分流數; i++)
			{
				// While no flags exist, every entry is included.
				if (m_arbt分流暫停使用旗標 == null)
				{
					list此次判斷.add(this.m_list可用分流.get(i));
				}
				else if (m_arbt分流暫停使用旗標[i] == 0)
				{
					list此次判斷.add(this.m_list可用分流.get(i));
				}
			}

			// 隨機打亂順序
			int i可用分流總數 = list此次判斷.size();
			ar目前可用的分流 = new 分流類別[i可用分流總數];
			for (i = 0; i < i可用分流總數; i++)
			{
				int i亂數 = Mo.取亂數(list此次判斷.size());
				ar目前可用的分流[i] = list此次判斷.get(i亂數);
				// Removing the picked entry from the working list means no entry is placed twice,
				// and the array ends up holding every unpaused entry once.
				list此次判斷.remove(i亂數);
			}
			list此次判斷.clear();
			return ar目前可用的分流;
		}
		else
		{
			ArrayList<分流類別> list分流 = new ArrayList<分流類別>();
			for (int i = 0; i < this.m_list可用分流.size(); i++)
			{
				if (m_arbt分流暫停使用旗標 == null)
				{
					list分流.add(this.m_list可用分流.get(i));
				}
				else if (m_arbt分流暫停使用旗標[i] == 0)
				{
					list分流.add(this.m_list可用分流.get(i));
				}
			}

			int iAvailableCount = list分流.size();
			分流類別[] arr可用分流 = new 分流類別[iAvailableCount];
			for (int i = 0; i < iAvailableCount; i++)
			{
				arr可用分流[i] = list分流.get(i);
			}
			return arr可用分流;
		}
	}



	/**
	 * 將分流記錄至IO。
	 * 先寫入8個位元的時間戳記，再依序寫入每個分流6個位元的IP資料
	 */
	public void 記錄分流至IO()
	{
		// 從IO讀取分流 measures the 12-hour window from this timestamp.
		long lTimestamp = System.currentTimeMillis();
		
		byte[] arbtData = Mo.長整數轉陣列(lTimestamp);
        int i分流數量 = m_list可用分流.size();
        for (int i = 0; i < i分流數量; i++)
        {
            分流類別 pk分流 = m_list可用分流.get(i);
        	// The reader slices entries 6 bytes at a time starting at offset 8, so each m_arbtIP
        	// must be 6 bytes long for the file to read back correctly.
        	arbtData = Mo.陣列_合併(arbtData, pk分流.m_arbtIP);
        }
        
        // MODE_PRIVATE replaces any earlier file, and a write failure is only printed, leaving the
        // in-memory list unchanged.
        try (FileOutputStream fos = m_pkContext.openFileOutput (設定檔位置, Context.MODE_PRIVATE))
        {
    		fos.write(arbtData);
        }
        catch (IOException e)
        {
			e.printStackTrace();
		}
	}	

	
	/**
	 * 加入新分流
	 * @param k分流
	 */
	private void 加入新分流(分流類別 k分流)
	{
		boolean b重複 = false;
		int iCount = this.m_list可用分流.size();
        for (int i = 0; i < iCount; i++)
        {
        	分流類別 k舊分流 =  this.m_list可用分流.get(i);
        	// A duplicate needs both the same IP and the same port; the same IP on another port is
        	// added as a new entry.
        	if (k舊分流.m_pkIP.m_szIP.equals(k分流.m_pkIP.m_szIP) && k舊分流.m_pkIP.m_iPort==k分流.m_pkIP.m_iPort)
        	{
        		b重複 = true;
        		break;
        	}
        }
        if (b重複)
        {}
        else
        {
        	m_list可用分流.add(k分流);
        }
	}

	
	 /**
     * 從IO讀取分流
     */
    private void 從IO讀取分流()
    {
		//讀檔進來
		this.m_list可用分流.clear();			
    	// Any failure, such as a missing file or one shorter than the 8 timestamp bytes, ends up
    	// in the empty catch with the flag still 1, so the fallback below runs.
    	try (FileInputStream fis = m_pkContext.openFileInput (設定檔位置))
		{
			byte[] arbtData = new byte[(int)fis.getChannel ().size ()];
	        fis.read (arbtData);
	        //12小時內有詢問過了，所以不用再詢問了
	        long lTimeStamp = Mo.Byte轉數值(arbtData[0], arbtData[1], arbtData[2], arbtData[3], arbtData[4], arbtData[5], arbtData[6], arbtData[7]);
			Date pkDate = new Date(lTimeStamp);
	        Date pkNowDate = new Date();
	        long lMSec = pkNowDate.getTime() - pkDate.getTime();
	        // Integer division truncates, so an age of 11 h 59 min counts as 11 and the cache is
	        // used, while 13 hours skips it.
	        long lHour = lMSec / (1000 * 60 * 60);
	        if (lHour < 12)
	        {
	        	int iLen = arbtData.length;
				for (int i = 8; i < iLen; i += 6)
		    	{
		    		分流類別 pk分流 = new 分流類別(Mo.陣列_取出(arbtData, i, 6));
		            加入新分流(pk分流);
		    	}
	        	// A fresh file holding only the timestamp still reaches this line, leaving the
	        	// list empty and skipping the fallback.
	        	m_bt是否問分流 = 0;
	        }
		}
		catch (Exception e)
		{
		}

    	//還是沒有
    	if (1 == m_bt是否問分流)
    	{
        	// Discards any entries read before an exception stopped the loop.
        	this.m_list可用分流.clear();
        	// 讀取強制分流 already adds the endpoint to the list, so the add below is dropped as a
        	// duplicate of the same IP and port.
        	if (讀取強制分流())
        	{
        		分流類別 pk分流 = new 分流類別(m_sz強制分流IP, m_i強制分流Port);
                加入新分流(pk分流);
        	}
        	else
        	{
        		//預設的分流名單
        		分流類別 pk分流;
        		// These are added directly, without the duplicate check.
        		pk分流 = new 分流類別("203.0.113.1", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.2", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.3", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.4", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.5", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.6", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.7", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.8", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.9", 9580); this.m_list可用分流.add(pk分流);
        		pk分流 = new 分流類別("203.0.113.10", 9580); this.m_list可用分流.add(pk分流);
        	}
    	}
    }



	
		/**
		 * 讀取強制分流
		 * @return
		 */
		public boolean 讀取強制分流()
		{
			boolean b = false;
			// A forced IP held in memory is saved first, so the read below returns it.
			if (m_sz強制分流IP.equals(""))
			{}
			else
			{
		        SharedPreferences pkSettings = m_pkContext.getSharedPreferences("IPConfig", Context.MODE_PRIVATE);
		        SharedPreferences.Editor pkEditor = pkSettings.edit();
		        pkEditor.putString("IP", m_sz強制分流IP);
		        pkEditor.putInt("Port", m_i強制分流Port);        
		        pkEditor.commit();
		        Log.e("[wclient]", "讀取強制分流() : 寫入Preference");
			}

			// A missing port reads as 0.
			SharedPreferences pkSettings = m_pkContext.getSharedPreferences("IPConfig", Context.MODE_PRIVATE);
            String szIP = pkSettings.getString("IP", "");
            if (szIP.equals(""))
            {
		        Log.e("[wclient]", "讀取強制分流() : Preference找不到 IP");
            }
            else
            {
		        Log.e("[wclient]", "讀取強制分流() : Preference找到 IP了:" + szIP);
            	int iPort = pkSettings.getInt("Port", 0);
            	分流類別 pk分流 = new 分流類別(szIP, iPort);
            	// Added directly to the list, and copied into the static fields so later calls see
            	// it; true is returned only when a non-empty IP was stored.
            	this.m_list可用分流.add(pk分流);
            	m_sz強制分流IP = szIP;
            	m_i強制分流Port = iPort;
				b = true;
            }
			return b;
		}

		public static void 強制使用分流(String sz分流IP, int iPort)
		{
	        Log.e("[wclient]", "強制使用分流() : " + sz分流IP);
	        m_sz強制分流IP = sz分流IP;
	        m_i強制分流Port = iPort;

            // With no instance constructed yet, only the static fields change, and the next 讀取強制分流
            // call saves them.
            if (m_pkContext != null)
	        {	            
                SharedPreferences pkSettings = m_pkContext.getSharedPreferences("IPConfig", Context.MODE_PRIVATE);
		        SharedPreferences.Editor pkEditor = pkSettings.edit();
		        pkEditor.putString("IP", sz分流IP);
		        pkEditor.putInt("Port", iPort);        
		        pkEditor.commit();
	        }
		}

}
