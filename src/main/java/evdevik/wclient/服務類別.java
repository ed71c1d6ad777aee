/*
 * Per-service state: the service number in int and byte form, send and receive counters both
 * starting at 1, the list of sent packet records, and the service's groups kept in two maps. Both
 * maps hold 群組物件 values.
 */
package evdevik.wclient;

import java.util.ArrayList;
import java.util.HashMap;

class 服務類別
{
	public int m_i編號 = 0;
	public byte[] m_arbt編號 = null;
	
	public int m_i發送旗標 = 1;	//送出 封包編號
	public int m_i接收旗標 = 1;	//對方那裏 封包編號
	
	public ArrayList<封包類別> m_list發送紀錄 = new ArrayList<封包類別>();
  public HashMap<String, 群組物件> m_map群組_編號 = new HashMap<String, 群組物件>();
  public HashMap<String, 群組物件> m_map群組_名稱 = new HashMap<String, 群組物件>();
	
  public 服務類別(int i編號)
  {
  	m_i編號 = i編號;
  	m_arbt編號 = Mo.數值轉byte_2(i編號);
  }
	/**
	 * Clears the collections when the object is collected; any exception is swallowed so
	 * super.finalize still runs.
	 */
	@Override
	protected void finalize() throws Throwable 
  {
  	try
  	{
  		m_list發送紀錄.clear();
  		m_map群組_編號.clear();
  		m_map群組_名稱.clear();
  	}
  	catch(Exception e)
  	{
  		
  	}
  	
    super.finalize();
  } 	
}
