/*
 * Runs one form-encoded HTTP(S) POST on a worker thread started by either constructor, with a
 * 10000 ms timeout unless one is passed. The worker URL-encodes the parameter map, writes it as a
 * UTF-8 body, reads the response into the result and sets the state to 完成, or to 失敗 on a malformed
 * URL or I/O error. Callers poll 取得狀態, read 取得結果 after 完成, and may call 關閉 to interrupt the worker
 * and wait for it.
 */
package sytetia.base.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/** 此類別提供了進行POST要求之功能
 * 
 */
public class HTTPSPost
{
	//---For HTTPS/HTTP Request
	private URL url;
	private String m_szURL = "";
	private Map<String,String> m_map參數 = null;
	
	//---For Results
	private volatile String m_sz結果 = "";
	
	//---For State Control
	public enum RequestState
	{
		連線中,
		完成,
		失敗
	}//end enum RequestState
	/**
	 * volatile so the worker's writes are seen by polling threads; stays 連線中 while the request
	 * runs.
	 */
	private volatile RequestState m_e狀態 = RequestState.連線中;
	
	//---For Thread
	private Thread m_k執行緒 = null;
	
	//---For Waiting time
	private static final int 預設_等待毫秒數 = 10000;
	/**
	 * Serves as both the connect and the read timeout.
	 */
	private int m_i等待毫秒數 = 預設_等待毫秒數;
	
	//--------------------------------------------------------------------------------
	//以下為公開函式
	//--------------------------------------------------------------------------------
	public HTTPSPost(String szURL, Map<String,String> map參數)
	{
		m_szURL = szURL;
		m_map參數 = map參數;
		m_i等待毫秒數 = 預設_等待毫秒數;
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
	
	
	public HTTPSPost(String szURL, Map<String,String> map參數, int i等待毫秒數)
	{
		m_szURL = szURL;
		m_map參數 = map參數;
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
			m_k執行緒.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}//end 關閉()
	
	
	/**取得本POST要求的狀態
	 * @return
	 */
	public RequestState 取得狀態()
	{
		return m_e狀態;
	}//end 取得狀態()
	
	
	/** 取得POST動作的執行結果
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
			//取得 設定的資料字串列表
			String sz參數 = "";
			// Pairs join in the map's iteration order with & between them, each key and value
			// UTF-8 encoded; e.g. a="x y" and b="1&2" give a=x+y&b=1%262.
			Iterator<Map.Entry<String,String>> it = m_map參數.entrySet().iterator();
		    while (it.hasNext())
		    {
		    	//取得下一個參數
		        Map.Entry<String,String> pairs = it.next();
		        if(sz參數.equals(""))
		        {
		        	sz參數+=URLEncoder.encode( pairs.getKey(), "UTF-8");
		        	sz參數+="="+URLEncoder.encode( pairs.getValue().toString(), "UTF-8");
		        }
		        else
		        {
		        	sz參數+="&"+URLEncoder.encode( pairs.getKey(), "UTF-8");
		        	sz參數+="="+URLEncoder.encode( pairs.getValue().toString(), "UTF-8");
		        }
		    }
		    
			//設定POST參數
			url = new URL(m_szURL);
			連線 = (HttpURLConnection) url.openConnection();
			// Output must be enabled for getOutputStream; the Content-Type below matches how the
			// body was encoded.
			連線.setDoOutput(true);
			連線.setRequestMethod("POST");
			連線.setConnectTimeout(m_i等待毫秒數);
			連線.setReadTimeout(m_i等待毫秒數);
			連線.setRequestProperty(
					"Content-Type",
					"application/x-www-form-urlencoded" );
		    
			//送出POST要求
			APLog.e("HTTPSPost", "執行工作", "送出Request:"+url);
		    OutputStream k輸出資料流 = 連線.getOutputStream();
	        BufferedWriter k輸出撰寫者 = new BufferedWriter(
	                        new OutputStreamWriter(k輸出資料流, "UTF-8"));
	        k輸出撰寫者.write(sz參數);
	        k輸出撰寫者.flush();
	        // The body is complete and its stream closed before getInputStream reads the response.
	        k輸出撰寫者.close();
	        k輸出資料流.close();
		    
			//讀取POST要求之回傳結果
			//檢查是否有回傳的資料
			InputStreamReader kISR = 
					new InputStreamReader(連線.getInputStream());
			BufferedReader k資料讀取器 = 
					new BufferedReader(kISR);
			// Lines are appended to m_sz結果 as they arrive, joined with \n, so 取得結果 can return a
			// partial body while the state is still 連線中.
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
				if(m_sz結果.equals(""))
				{
					m_sz結果 = sz讀取行;
				}
				else
				{
					m_sz結果+="\n"+sz讀取行;
				}
			}
			APLog.e("HTTPSPost", "執行工作", "接收到Web Server回應:"+m_sz結果);
			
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
			// Runs on success and failure alike, so an opened connection is disconnected whenever
			// the worker ends.
			if (連線 != null)
				連線.disconnect();
		}
	}//end 執行工作()
	
	
}//end class HTTPSPost
