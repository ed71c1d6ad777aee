/*
 * Wraps a non-blocking DatagramChannel bound to a system-chosen local port. Recv stores each
 * waiting datagram after any bytes already in m_pkReadBuffer, so datagrams received between two
 * GetReadData calls come back joined. GetReadData copies out everything held and empties the
 * buffer.
 */
package evdevik.wclient;

import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class WUDPSocket
{
	public static final int MAX_BUFFER_SIZE = 65535;
	public static final int MAX_WRITE_BUFFER_SIZE = 65535;
	
	private DatagramChannel m_pkUDPSocket = null;
	private ByteBuffer m_pkReadBuffer = ByteBuffer.allocateDirect(MAX_BUFFER_SIZE);
	private ByteBuffer m_pkWriteBuffer = ByteBuffer.allocateDirect(MAX_WRITE_BUFFER_SIZE);		
	
	public void Bind(String szIP)
	{
		CloseSocket();
		
		try
		{
			m_pkUDPSocket = DatagramChannel.open();
			// Port 0 lets the system pick a free port.
			m_pkUDPSocket.socket().bind(new InetSocketAddress(0));
			m_pkUDPSocket.configureBlocking(false);
		}
		catch (Exception e) 
		{
			Log.e("[WUDPSocket]", "Bind Error");
		}
	}
	
	public void SendTo(byte[] arbtData, IPEndPoint pkIP)
	{
		// Sends nothing until Bind has opened the channel.
		if( m_pkUDPSocket == null )
			return;
			
		m_pkWriteBuffer.clear();
		m_pkWriteBuffer.put(arbtData);
		m_pkWriteBuffer.flip();
		
		try
		{
			m_pkUDPSocket.send(m_pkWriteBuffer, new InetSocketAddress(pkIP.m_szIP, pkIP.m_iPort) );
		}
		catch (Exception e) 
		{
			Log.e("[WUDPSocket]", "Send Error");
		}
	}	
	/**
	 * Takes a waiting datagram, if any, into the read buffer and returns its sender; null when
	 * none was waiting.
	 */
	public InetSocketAddress Recv()
	{
		try 
		{
      // Any exception, including one from a channel that was never bound, is swallowed and also
      // gives null.
      return (InetSocketAddress) m_pkUDPSocket.receive(m_pkReadBuffer);
		} 
		catch (Exception e) 
		{
		}		
		return null;
	}
	
	public int Available()
	{
		return m_pkReadBuffer.position();
	}
	
	public byte[] GetReadData()
	{
		byte[] arbtData = null;
		
		int iSize = Available();
		
		// Returns null rather than an empty array when nothing is held.
		if( iSize > 0 )
		{
			arbtData = new byte[iSize];
			
			//切換為讀取模式：limit 設為目前位置，position 歸零
			m_pkReadBuffer.flip();
			
			m_pkReadBuffer.get(arbtData);
			m_pkReadBuffer.clear();
		}
		
		return arbtData;
	}
	
  public void Close()
  {
  	CloseSocket();
  }	
  
  private void CloseSocket()
  {
  	if( m_pkUDPSocket != null )
		{
  		try 
  		{
  			m_pkUDPSocket.socket().close();
				m_pkUDPSocket.close();
				
				m_pkUDPSocket = null;
			}
  		catch (Exception e) 
			{
			}
		}
  }
}
