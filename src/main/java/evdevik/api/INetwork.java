/*
 * Abstract network manager that holds services keyed by service number, one of them the main
 * service returned by GetMainServiceNo. Callers add services, connect, and register protocol
 * groups, each a group number tied to a service and a list of protocol numbers. They release
 * non-main services with LeaveService. Received packets are then read per group through
 * INetService.
 */
package evdevik.api;

import evdevik.wclient.IWClientEventHandler;

public abstract class INetwork
{
	public static final int MAX_SEND_PACKET_SIZE = 4096;	// 一個封包最大的可長度
	

	//--------------------------------------------------
	public interface PacketSender
	{
		public boolean SendPacket( int iServiceNo, byte[] content );
		public boolean SendPacket( int iServiceNo, byte[] content, int iProtocolGroupNo );
	};

	//--------------------------------------------------
	abstract public void SetDevelopmentIP( String szLocalIP, int iPort );

	//--------------------------------------------------
	abstract public INetService AddService( int iServiceNo );
	abstract public INetService Connect();
	abstract public void Disconnect();
	abstract public INetService GetService( int iServiceNo );
	abstract public int GetMainServiceNo();
	
	//--------------------------------------------------
	// 除了主系統外的系統，必須呼叫此函數以釋放內部對應的物件
	abstract public void LeaveService( int iServiceNo );

	//--------------------------------------------------
	abstract public void SetRecvPeriod( int iPeroid );
	/**
	 * Protocol supplies ready-made lists, such as PROTOCOL_GROUP_YOE_BILLING (102) with reply
	 * numbers 41 and 42.
	 */
	abstract public void AddProtocolGroup( int iProtocolGroupNo, int iServiceNo, int[] aiProtocolNo );
	abstract public void SetWClientEventHandler( IWClientEventHandler kHandler );
}
