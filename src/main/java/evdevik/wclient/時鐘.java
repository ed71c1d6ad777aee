/*
 * Shared clock whose reads return the time cached at class load or at the last 對時 call, so the
 * time seen by callers such as 計時器 only advances when 對時 runs.
 */
package evdevik.wclient;

import java.util.Date;

public class 時鐘
{
	private static Date m_k現在時間 = new Date(); 
	private static long m_l現在時間 = new Date().getTime();
	
	public static long 現在時間()
	{
		return m_l現在時間;
	}
	
	public static java.util.Date 現在時間_Date()
	{
		return m_k現在時間;
	}
	
	public static void 對時()
	{
		m_k現在時間 = new Date();
		m_l現在時間 = m_k現在時間.getTime();
	}
}
