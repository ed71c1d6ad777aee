/*
 * Wraps a non-blocking TCP SocketChannel. Connect starts the connection, and GetState must then be
 * polled until it reports 已連線 or 斷線. Recv appends whatever has arrived to m_pkDataBuffer, whose
 * position marks the end of received data, and GetRecvData hands out fixed-size chunks from
 * m_iReadPos onward. CompactBuffer moves unread bytes to the front when space runs out.
 * CloseSocket resets both buffers, the read index and the state, and Connect calls it first so a
 * reconnect starts clean.
 */
package evdevik.wclient;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

public class WTCPSocket
{
  public static enum EState
	{
		斷線,
	  連線中,	
	  已連線
	}	
		
	public static final int MAX_BUFFER_SIZE = 65535;
	public static final int MAX_WRITE_BUFFER_SIZE = 65535;
	public static final int HEAD_BUFFER_SIZE = 4;
	
	private EState m_e狀態 = EState.斷線;
	private SocketChannel m_pkSocChannel = null;	
	//接收資料的暫存區
	private ByteBuffer m_pkDataBuffer = ByteBuffer.allocateDirect(MAX_BUFFER_SIZE);
	//發送資料的暫存區
	private ByteBuffer m_pkWriteBuffer = ByteBuffer.allocateDirect(MAX_WRITE_BUFFER_SIZE);		
	
	/**
	 * Index of the first unconsumed byte in m_pkDataBuffer; bytes between it and the buffer
	 * position are received but not yet handed out.
	 */
	private int m_iReadPos = 0;
	
	//本Socket連線目的地的IP資訊
	private IPEndPoint m_pkIP = new IPEndPoint();
	
	public WTCPSocket()
	{
		
	}
	
	//連線
  public void Connect(String szIP, int Port)
  {
  	CloseSocket();
  	
  	Log.e("WTCPSocket", "Connect to IP: " + szIP +  " Port: " + Port);
  	
  	m_e狀態 = EState.連線中;
  	  	
  	m_pkIP.m_szIP = szIP;
  	m_pkIP.m_iPort = Port;
  	
  	try
  	{
  		m_pkSocChannel= SocketChannel.open();
  		InetSocketAddress sa = new InetSocketAddress(szIP, Port);
  		//起始為非同步讀寫
  		m_pkSocChannel.configureBlocking(false);
  		// In non-blocking mode connect usually returns before the handshake ends; GetState
  		// completes it.
  		m_pkSocChannel.connect(sa);
		}
		catch (Exception e1) 
		{
			Log.e("WTCPSocket", "Connect() exception: " + e1.getMessage());
			m_e狀態 = EState.斷線;
		}
  }
	
  public IPEndPoint GetIP()
  {
  	return m_pkIP;
  }
  
	public EState GetState()
	{
		if( EState.連線中 == m_e狀態 )
		{
			try 
			{
				// finishConnect returns false while the handshake is still pending, leaving the
				// state 連線中 for the next poll; a refused or failed connection throws and lands in
				// 斷線.
				if( m_pkSocChannel.finishConnect() )
				{
					if( m_pkSocChannel.isConnected() )
					{
						m_e狀態 = EState.已連線;
					}
					else
					{
						m_e狀態 = EState.斷線;
					}
				}
			} 
			catch (Exception e) 
			{
				m_e狀態 = EState.斷線;				
			}
		}
		
		return m_e狀態;
	}
	
	//取出收到的資料，由資料暫存區中複製出去
	public boolean GetRecvData(byte[] arbtOutData, int iReadSize)
  {
    boolean bResult = false;
    //現在的資料位置
    int iWritePos = m_pkDataBuffer.position();
    
    //目前可讀取的資料長度
    int iAvailableSize = iWritePos - m_iReadPos;
    // Nothing is consumed when fewer than iReadSize bytes are waiting, so the caller can repeat
    // the same request after more Recv calls.
    if( iReadSize > iAvailableSize )
    {
      //需要讀取的長度，大於目前可讀取的長度
      
      //檢查「接收」的 ByteBuffer 是不是滿了，滿了並且要求的資料量還是大於可讀長度
      if( iWritePos == m_pkDataBuffer.limit() )
      {
        //緩衝區的資料移到 array 的左邊
        CompactBuffer();
      }
    }
    else 
    {
      // Example: with m_iReadPos 10, position 14 and iReadSize 4, bytes 10 to 13 are copied, then
      // the position returns to 14 so Recv keeps appending after the received data.
      int iMarkPos = m_pkDataBuffer.position();
      m_pkDataBuffer.position( m_iReadPos );
      try 
      {
      	//把 recv buffer 中的資料搬到需要的陣列中
        m_pkDataBuffer.get(arbtOutData, 0, iReadSize);
        m_iReadPos += iReadSize;
      } 
      catch (Exception ex)
      {
      	Log.e("WTCPSocket", "GetRecvData() Error: " + ex.getMessage() );
      }
      
      m_pkDataBuffer.position(iMarkPos);
      bResult = true;
    }
    return bResult;
  }
  
	//接收網路上來的資料
	public void Recv()
  {
    if( m_pkSocChannel != null )
    {
      //接收暫存資料的空間不足..
      if( m_pkDataBuffer.hasRemaining() == false )
      {
        CompactBuffer();
      }
      
      boolean bSocketAlive = true;
      
      try
      {
        //read_bytes 是實際讀取出來的資料量
        int read_bytes = m_pkSocChannel.read(m_pkDataBuffer);
        // -1 means the peer closed the stream; 0 only means nothing was waiting on the
        // non-blocking channel.
        if (-1 == read_bytes)
        {
          //網路BYTE長度是 -1，當做連線出錯
          bSocketAlive = false;
        }
      }
      catch (Exception ex)
      {
      	Log.e("WTCPSocket", "Recv() Receive發生錯誤:" + ex.getMessage());
        bSocketAlive = false;
      }
      
      if( !bSocketAlive )
      {
      	m_e狀態 = EState.斷線;
      }
    }
  }
	
	//送出指定的 byte 陣列
	public void Send(byte[] arbtData)
	{
		if( arbtData != null )
		{
			Log.e("WTCPSocket", "Sending data" + arbtData.length);
			m_pkWriteBuffer.clear();
			m_pkWriteBuffer.put(arbtData);
			m_pkWriteBuffer.flip();
			// A non-blocking write may send only part of the buffer, so the write repeats until
			// every byte has gone.
			while ( m_pkWriteBuffer.hasRemaining() ) 
			{
				try 
				{
					m_pkSocChannel.write(m_pkWriteBuffer);
				} 
				catch( ClosedChannelException cce )
				{
					Log.e("[WTCPSocket]", "Write CloseChannel Exception");
					break;
				}
				catch (Exception ex)
				{
					Log.e("[WTCPSocket]", "Write Exception" + ex.getMessage() );
					break;
				}
			}
		}
		else
		{
			Log.e("WTCPSocket", "Sending null data");
		}
	}
	
  public void Close()
  {
  	CloseSocket();
  }
	  
  private void CloseSocket()
  {
    if ( m_pkSocChannel != null )
    {
      try
      {
      	m_pkSocChannel.close();
      	Log.e( "MyDBG", "CloseSocket() Called, IP = " + m_pkIP.m_szIP );
      }
      catch ( IOException e )
      {
      	Log.v( "MyDBG", "Close socket channel failed." );
      }
      
      m_pkSocChannel = null;
    }
    
    m_iReadPos = 0;
    m_pkDataBuffer.clear();
    m_pkWriteBuffer.clear();
    
    m_e狀態 = EState.斷線;
  }
  
  //Call by GetRecvData(), Recv()
  private void CompactBuffer()
  {
    // Limiting to the received end and positioning at m_iReadPos makes compact copy only the
    // unread bytes to index 0. Example: read index 60000 and position 65535 leave 5535 bytes at
    // the front, with position 5535 and read index 0.
    m_pkDataBuffer.limit( m_pkDataBuffer.position() );
    m_pkDataBuffer.position( m_iReadPos );
    m_pkDataBuffer.compact();
    m_iReadPos = 0;
  }
}
