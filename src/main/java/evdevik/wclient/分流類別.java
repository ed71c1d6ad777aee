/*
 * Holds one server endpoint both as an IPEndPoint and as six raw bytes, four address bytes then
 * two port bytes, the record layout of the list in the comment below. It can be built from dotted
 * address text and a port, or from such a six-byte record.
 */
package evdevik.wclient;

import android.util.Log;

import java.util.Date;

//[4byte IP+2byte Port][4byte IP+2byte Port][4byte IP+2byte Port].... 
public class 分流類別
{
	public byte[] m_arbtIP = null;
	public IPEndPoint m_pkIP = null; 
	public Date m_pkDate = null;
	
  public 分流類別(String szIP, int iPort )
  {
  	m_pkIP = new IPEndPoint( szIP, iPort );

  	// The text must have four dotted numeric parts or the indexing and parsing below throw; each
  	// part keeps only its low eight bits, so 300 becomes 44.
  	String[] arszIPToken = szIP.split("\\.");
  	Log.e( "iptoken", Integer.toString( arszIPToken.length ) );
  	
  	byte[] arbtPort = Mo.數值轉byte_2(iPort);
  	Log.e( "port", Integer.toString( arbtPort.length ) );
    //[IP:4bytes][Port:2bytes]
    m_arbtIP = new byte[]
    		{
    		     (byte)(Integer.valueOf(arszIPToken[0]) & 0xFF),
    		     (byte)(Integer.valueOf(arszIPToken[1]) & 0xFF),
    		     (byte)(Integer.valueOf(arszIPToken[2]) & 0xFF),
    		     (byte)(Integer.valueOf(arszIPToken[3]) & 0xFF),
    		     arbtPort[0], 
    		     arbtPort[1]
    		};
  }
  
	/**
	 * Only the first six bytes are read; an array shorter than six throws.
	 */
	public 分流類別(byte[] arbtIP與埠號)
	{
	  m_pkIP = new IPEndPoint(arbtIP與埠號,0,arbtIP與埠號,4,0);
	  m_arbtIP = new byte[] {
 		     	// IP
 		     	arbtIP與埠號[0],
	        arbtIP與埠號[1],
	        arbtIP與埠號[2],
	        arbtIP與埠號[3],
	        // Port
	        arbtIP與埠號[4],
	        arbtIP與埠號[5]
	        };
	}
}
