/*
 * Runs one HTTP(S) GET on a worker thread that the constructor starts at once. The worker applies
 * the wait time as both connect and read timeout, reads the whole body, stores it and sets the
 * state to 完成, or to 失敗 on a malformed URL or I/O error. Callers poll 取得狀態, read 取得結果 after 完成,
 * and may call 關閉 to interrupt the worker and wait for it.
 */
package sytetia.base.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 此類別提供了進行GET要求之功能
 * 
 */
public class HTTPSGet
{
	//---For HTTPS/HTTP Request
	private URL url;
	private String m_szURL = "";
	
	//---For Results
	private volatile String m_sz結果 = "";
	
	//---For Waiting time
	private int m_i等待毫秒數 = 3000;
	
	//---For State Control
	public enum RequestState
	{
		連線中,
		完成,
		失敗
	}//end enum RequestState
	/**
	 * volatile so the state written by the worker is seen by polling threads.
	 */
	private volatile RequestState m_e狀態 = RequestState.連線中;
	
	//---For Thread
	private Thread m_k執行緒 = null;
	
	
	//--------------------------------------------------------------------------------
	//以下為公開函式
	//--------------------------------------------------------------------------------
	public HTTPSGet(String szURL, int i等待毫秒數)
	{
		m_szURL = szURL;
		m_i等待毫秒數 = i等待毫秒數;
		//-------
		m_k執行緒 = new Thread(){
			@Override
			public void run()
			{
				執行工作();
			}
		};
		m_k執行緒.start();
	}//end constructor
	
	
	/** 關閉本要求
	 * 
	 */
	public void 關閉()
	{
		//中斷執行緒, 並等待執行緒結束
		m_k執行緒.interrupt();
		try
		{
			// Interrupting does not cut short blocking socket I/O, so this can wait up to the
			// timeouts.
			m_k執行緒.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}//end 關閉()
	
	
	/**取得本GET要求的狀態
	 * @return
	 */
	public RequestState 取得狀態()
	{
		return m_e狀態;
	}//end 取得狀態()
	
	
	/** 取得GET動作的執行結果
	 * @return 執行結果
	 */
	public String 取得結果()
	{
		return m_sz結果;
	}//end 取得結果()
	

	//--------------------------------------------------------------------------------
	//以下為輔助函式
	//--------------------------------------------------------------------------------
	private void 執行工作()
	{
		HttpURLConnection 連線 = null;
		try
		{
			//設定GET連線
			url = new URL(m_szURL);
			連線 = (HttpURLConnection) url.openConnection();
			連線.setDoInput(true);
			連線.setRequestMethod("GET");
			連線.setConnectTimeout(m_i等待毫秒數);
			連線.setReadTimeout(m_i等待毫秒數);
			
			//送出GET要求
			APLog.e("HTTPSGet", "執行工作", "送出Request:"+url);
			連線.connect();
			
			//讀取GET要求之回傳結果
			//檢查是否有回傳的資料
			String sz內容 = "";
			InputStreamReader kISR = 
					new InputStreamReader(連線.getInputStream());
			BufferedReader k資料讀取器 = 
					new BufferedReader(kISR);
			while(true)
			{
				//逐行讀取資料
				String sz讀取行 = k資料讀取器.readLine();
				
				//若已讀取完畢
				if(sz讀取行 == null)
				{
					break;
				}
				
				//將本次讀取到的資料設定到回傳內容中
				if(sz內容.equals(""))
				{
					sz內容 = sz讀取行;
				}
				else
				{
					// Lines are joined with \n and the last line break is dropped, e.g. "a\nb\n"
					// becomes "a\nb".
					sz內容+="\n"+sz讀取行;
				}
			}
			// Assigned once after the full read, so 取得結果 returns either "" or the whole body.
			m_sz結果 = sz內容;
			APLog.e("HTTPSGet", "執行工作", 
					"接收到Web Server回應:"+m_sz結果);
			
			//關閉所有資料流
			k資料讀取器.close();
			kISR.close();
			連線.disconnect();
			
			//設定狀態為完成
			m_e狀態 = RequestState.完成;
		}
		catch (MalformedURLException e)
		{
			m_e狀態 = RequestState.失敗;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			m_e狀態 = RequestState.失敗;
			e.printStackTrace();
		}
		finally
		{
			if (連線 != null)
				連線.disconnect();
		}
	}//end 執行工作()
	
	
}//end class HTTPSGet
