/*
 * Holds an IPv4 address as dotted text plus a port, set from given values, from a zero default, or
 * from raw bytes.
 */
package evdevik.wclient;

class IPEndPoint 
{
	public String 	m_szIP		= "";
	public int 		m_iPort		= 0;
	
	public IPEndPoint()
	{
		this.m_szIP		= "0.0.0.0";
		this.m_iPort	= 0;
	}
	
	public IPEndPoint (byte[] arbtIP , int iIP啟始索引 , byte[] arbt埠號 , int i埠號啟始索引 , int i埠號偏移值 )
	{
		this.m_szIP		= 	Integer.toString(arbtIP[ iIP啟始索引 ] & 0xFF) 	+ "." + 
							Integer.toString(arbtIP[ iIP啟始索引 + 1] & 0xFF) 	+ "." + 
							Integer.toString(arbtIP[ iIP啟始索引 + 2] & 0xFF) 	+ "." + 
							Integer.toString(arbtIP[ iIP啟始索引 + 3] & 0xFF);
		// Masking with 0xFF keeps bytes above 127 unsigned; the port is two big-endian bytes plus
		// the offset, so 0x1F, 0x90 with offset 1 gives 8081.
		this.m_iPort	= 	(arbt埠號[ i埠號啟始索引 ] & 0xFF) * 256 	+ 
							(arbt埠號[ i埠號啟始索引 + 1] & 0xFF) 		+
							i埠號偏移值;
	}
	public IPEndPoint ( String szIP , int iPort )
	{
		this.m_szIP = 	szIP;
		this.m_iPort = 	iPort;
	}
}
