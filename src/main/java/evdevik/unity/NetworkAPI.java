/*
 * Wraps a Network object behind a polling facade usable from plain Java or from Unity: Connect
 * builds a fresh Network, attaches the handler below and opens the main service, while JoinService
 * and ExitService add or drop further services. ReceivePacket polls every tracked service in
 * round-robin order, and GetLastPacketServiceNo then reports which service the last packet came
 * from. Three handler callbacks push string events into a queue guarded by m_kLock, which GetEvent
 * drains one entry at a time. Send and MainSend route outgoing bytes to the main service or to a
 * joined one by its number.
 */
package evdevik.unity;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.net.Network;
import evdevik.net.WClientEventHandlerImp;
import evdevik.wclient.PacketParser;

public class NetworkAPI {

	private static final String 事件_加入服務失敗 = "101";
	private static final String 事件_斷線重連成功 = "102";
	private static final String 事件_中控踢人 = "103";
	/**
	 * Each override appends its event and calls the base method while holding m_kLock, the same
	 * lock that GetEvent, Connect and Disconnect use on m_list事件.
	 */
	public class WClientEventHandlerUnity extends WClientEventHandlerImp
	{
		public WClientEventHandlerUnity(Network kNetwork) {
			super(kNetwork);
		}
		
		@Override
		public void 服務中斷(int i服務, String sz訊息){
			// The constant, the service number and the message are joined by underscores, so
			// service 5 with message "x" gives the constant followed by "_5_x".
			String sz事件 = NetworkAPI.事件_加入服務失敗 + "_" + i服務 + "_" + sz訊息;
			synchronized ( m_kLock ) {
				m_list事件.add(sz事件);
				super.服務中斷( i服務 , sz訊息 );
			}			
		}
		@Override
		public void 中控踢人(){			
			String sz事件 = NetworkAPI.事件_中控踢人;
			synchronized ( m_kLock ) {
				m_list事件.add(sz事件);
				super.中控踢人();
			}
		}
		@Override
		public void 重連成功(){
			String sz事件 = NetworkAPI.事件_斷線重連成功;
			synchronized ( m_kLock )
			{
				m_list事件.add(sz事件);
				super.重連成功();
			}
		}
	}

	private WClientEventHandlerImp m_kWClientEventHandler = null;
	private INetwork m_k網路系統 = null;
	private Activity	m_kActivity			= null; 

	private int			m_i主服務編號		= 0;	
	private INetService	m_k主網路服務		= null;

	private boolean		m_b強制使用分流		= false;
	private String		m_sz強制分流IP		= "";
	private int			m_i強制分流Port		= 0;
	
	/**
	 * Holds pending event strings oldest first; the handler fills it, GetEvent reads it, and
	 * Connect and Disconnect empty it, always under m_kLock.
	 */
	private ArrayList<String> m_list事件 = new ArrayList<String>();
	private Object m_kLock = new Object();
	
	/**
	 * The main service is put only in m_listService, never in this map, so Send reaches it through
	 * m_k主網路服務 instead.
	 */
	private HashMap<Integer, INetService> m_mapService = new HashMap<Integer, INetService>();
	private ArrayList<INetService> m_listService = new ArrayList<INetService>(); // 存放的服務, (for輪詢法)
	/**
	 * Reset to -1 at the start of every ReceivePacket call and set only when a packet is found.
	 */
	private int m_i封包服務編號 = -1;
	/**
	 * Index in m_listService where the next ReceivePacket scan starts.
	 */
	private int m_i目前輪詢的服務 = 0;
	
	// 為了給JAVA Layer使用
	public NetworkAPI(int iMainServiceNo, Activity a )
	{
		this.m_kActivity = a;
		this.m_i主服務編號 = iMainServiceNo;
	}
	// 為了給 Unity Layer使用
	public NetworkAPI(int iMainServiceNo)
	{
		this.m_kActivity 	= UnityPlayer.currentActivity;
		this.m_i主服務編號 	= iMainServiceNo;
	}
	/**
	 * A non-null IP turns the override on and null clears it; only Connect reads these fields, so
	 * a change takes effect at the next Connect.
	 */
	public void SetServerIP_DevelopVersion ( String szIP , int iPort )
	{
		Log.e("NetworkAPI", "強制使用分流:" + szIP + " " + iPort);
		if ( null != szIP )
		{
			this.m_b強制使用分流 = true;
			this.m_sz強制分流IP = szIP;
			this.m_i強制分流Port = iPort;
		}
		else
		{
			this.m_b強制使用分流 = false;
			this.m_sz強制分流IP = "";
			this.m_i強制分流Port = 0;
		}
	}
	public INetwork GetNetwork()
	{
		return this.m_k網路系統;
    }
	public void Connect()
	{
		Log.e("NetworkAPI", "Call Connect");				
		// A connection made by an earlier Connect is closed first.
		Disconnect();
				
		synchronized ( m_kLock ) {
			m_list事件.clear();
		}
		
		Log.e("NetworkAPI", "Instantiate Network");
		this.m_k網路系統 = new Network( this.m_i主服務編號 , this.m_kActivity );
		Log.e("NetworkAPI", "After Instantiate Network");
		
		// The handler and the optional development IP are handed to the new Network before its
		// Connect() is called.
		this.m_kWClientEventHandler = new WClientEventHandlerUnity( (Network)this.m_k網路系統 );
		this.m_k網路系統.SetWClientEventHandler(this.m_kWClientEventHandler);
		Log.e("NetworkAPI", "After assign wclient");
		
		Log.e("NetworkAPI", "Use DevelopmentIP");
		// 強制使用開發IP
		if( this.m_b強制使用分流 )
			this.m_k網路系統.SetDevelopmentIP(this.m_sz強制分流IP, this.m_i強制分流Port);
		
		Log.e("NetworkAPI", "Ready to Call m_k網路系統.Connect()");
		this.m_k主網路服務 = this.m_k網路系統.Connect();
		// The main service becomes the first entry of the polling list, so ReceivePacket reads it
		// like any joined service.
		this.m_listService.add( this.m_k主網路服務 );
		Log.e("NetworkAPI", "Call Connect Finished");
	}
	public void Disconnect()
	{
		// Each step checks for null, so calling Disconnect with nothing connected only clears the
		// event queue and the polling list.
		if ( null != this.m_k主網路服務 )
		{
			PacketParser 封包解析	= new PacketParser();
			封包解析.Addint_3(33);
			this.m_k主網路服務.SendPacket( 封包解析.ToBytes() );
			this.m_k主網路服務 = null;
		}
		if ( null != this.m_k網路系統 )
		{
			this.m_k網路系統.Disconnect();
			this.m_k網路系統 = null;
		}
		synchronized ( m_kLock ) {
			m_list事件.clear();
		}
		
		this.m_listService.clear();
	}
	public int GetMainServiceState()
	{
		// Offline is returned whenever there is no main service, before Connect or after
		// Disconnect.
		int i服務狀態 = INetService.EState.Offline.getValue();
		if ( m_k主網路服務 == null )
		{
			Log.e("NetworkAPI", "No m_k主網路服務");
		}
    	else
    	{
    		i服務狀態 = m_k主網路服務.GetState().getValue();
    	}
		return i服務狀態;
	}
	
	public boolean IsConnected()
	{
		Log.e("NetworkAPI", "Call IsConnected");
		boolean bConnected = false;
		if ( m_k主網路服務 == null )
		{
			Log.e("NetworkAPI", "No m_k主網路服務");
		}
    	else
    	{
    		// Only the Online state counts; every other state reports false.
    		if ( INetService.EState.Online == m_k主網路服務.GetState() )
        		bConnected = true;
    	}
		
		return bConnected;
	}
	/**
	 * Returns and removes the oldest queued event, or an empty string when the queue is empty.
	 */
	public String GetEvent()
	{
		String sz事件 = "";
		synchronized ( m_kLock )
		{			
			if ( m_list事件.size() > 0 )
			{
				sz事件 = m_list事件.get(0);
				m_list事件.remove(0);
			}
			return sz事件;
		}
	}
	
	public int GetLastPacketServiceNo()
	{
		return m_i封包服務編號;
	}
	// 只需要呼叫此API,不用分辨底層 有多少服務拉...
    public byte[] ReceivePacket()
    {    	
    	byte[] arbt資料 = null;
    	m_i封包服務編號 = -1;

    	int i總服務數 = m_listService.size();
    	if ( i總服務數 == 0) {
    		
    		Log.e("NetworkAPI", "總服務數 == 0");
    		return arbt資料;
    	}

    	// Services may have been removed since the last call, so a cursor past the end wraps back
    	// to 0.
    	if ( m_i目前輪詢的服務 >= i總服務數 ) {
    		m_i目前輪詢的服務 = 0;
    	}

    	// 從目前輪詢的服務開始, 依序檢查每個服務, 取第一個有封包的服務
    	int i服務Index = m_i目前輪詢的服務;
    	for ( int i=0; i < i總服務數; ++i ) {

    		// Example: with three services and cursor 1 the scan visits indices 1, 2 and 0 and
    		// stops at the first non-null packet.
    		i服務Index = (m_i目前輪詢的服務 + i) % i總服務數;
	    	INetService k服務 = m_listService.get(i服務Index);
	    	
	    	ByteBuffer k封包	= k服務.GetPacketAsBuffer(0);

	    	if ( k封包 != null ) {
	    		
	    		m_i封包服務編號 = k服務.GetServiceNo();
	    		arbt資料 = k封包.array();
	    		break;
	    	}
    	}
    	// The cursor advances by one on every call whether or not a packet was found, so each
    	// service takes the first turn in rotation.
    	m_i目前輪詢的服務 = (m_i目前輪詢的服務 + 1) % i總服務數;
    	
    	// Null when no service had a packet; m_i封包服務編號 then stays -1.
    	return arbt資料;
    }

    public void JoinService ( int iServiceNo )
    {
    	// Does nothing before Connect or after Disconnect.
    	if ( this.m_k網路系統 != null )
    	{
    		Log.e("NetworkAPI", "JoinService()準備通知底層Network加入新服務");
    		INetService k服務 = this.m_k網路系統.AddService(iServiceNo);
    		// Joining the same number again replaces its map entry, while the indexOf check below
    		// keeps an already polled object from being listed twice.
    		m_mapService.put( iServiceNo , k服務);
    		
			// 同一服務物件不重複加入輪詢清單
			if ( -1 == m_listService.indexOf( k服務 ) )
			{
				Log.e("NetworkAPI", "JoinService:"+ iServiceNo);
				m_listService.add( k服務 );
				Log.e("NetworkAPI", "Total Service:" + m_listService.size() );
			}
    	}
    }
    public void ExitService( int iServiceNo )
    {
    	if ( this.m_k網路系統 != null )
    	{
    		// LeaveService is called even for a number never joined here; local bookkeeping
    		// changes only when the map holds that number.
    		this.m_k網路系統.LeaveService(iServiceNo);
    		if ( this.m_mapService.containsKey( iServiceNo ) )
    		{    			
    			INetService k服務 = this.m_mapService.get(iServiceNo);
    			this.m_mapService.remove(iServiceNo);
    			this.m_listService.remove( k服務 );
    		}
    	}
    }
    public void Send ( int iServiceNo , byte[] arbtData )
    {
    	// An unknown service number, or a main service that does not exist yet, sends nothing.
    	if (iServiceNo == this.m_i主服務編號)
    	{
    		if ( this.m_k主網路服務 != null )
    			this.m_k主網路服務.SendPacket(arbtData);
    	}
    	else
    	{
	    	INetService k服務 = this.m_mapService.get(iServiceNo);
	    	if ( k服務 != null )
	    	{
	    		k服務.SendPacket(arbtData);
	    	}
    	}
    }
    public void MainSend ( byte[] arbtData )
    {
    	if ( this.m_k主網路服務 != null )
			this.m_k主網路服務.SendPacket(arbtData);
    }
    
    public INetService GetMainServiceInterface()
    {
    	return this.m_k主網路服務;
    }
}
