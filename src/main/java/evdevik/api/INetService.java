/*
 * Abstract view of one connected service: it reports its service number and connection state,
 * sends raw packets, and returns received packets by protocol group, either parsed or as a
 * ByteBuffer.
 */
package evdevik.api;

import java.nio.ByteBuffer;

import evdevik.wclient.PacketParser;

public abstract class INetService
{
	//---------------------------------------------------------------------
	public enum EState
	{
		Connecting( 0 ),	// 連線中
		Online( 1 ),		// 連線
		Offline( 2 );		// 斷線

		private final int value;
		EState( int value )
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	// 取得該系統編號
	abstract public int GetServiceNo();

	// 取得目前的狀態
	abstract public EState GetState();

	// 送出封包
	abstract public boolean SendPacket( byte[] btPacket );
	/**
	 * The second overload adds a protocol group number to the send.
	 */
	abstract public boolean SendPacket( byte[] btPacket, int iProtocolGroupNo );

	// 取得封包
	abstract public PacketParser GetPacket( int iProtocolGroupNo );
	abstract public ByteBuffer GetPacketAsBuffer( int iProtocolGroupNo );
	
}
