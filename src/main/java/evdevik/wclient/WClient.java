/*
 * Runs a client session against a list of relay endpoints (分流) on a background thread. 連線 stops
 * any running worker, resets session state and starts WorkingThread, whose loop in 運轉 applies a
 * pending state, polls UDP and TCP once, and sleeps. The state machine probes relays over UDP,
 * falls back to parallel TCP connects, exchanges parameters with command 112, keeps the link
 * alive, and runs UDP or TCP reconnect paths that rejoin services with 113 and 31. TCP messages
 * carry a 3-byte length header and UDP datagrams a 4-byte one. The application thread calls 加入服務,
 * Send and Send_群組, which share m_map服務列表 and m_pk連線狀態 with the worker, while Close and 連線 stop
 * the worker by raising m_b是否收尾 and waiting until the loop clears it.
 */
package evdevik.wclient;

import android.content.Context;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Instance fields are written mostly by the worker thread; the public service and send methods run
 * on the caller's thread and reach the same service maps and main socket.
 */
public class WClient
{
	/**
	 * Added to the current sleep on every loop tick while it is below the cap, so an idle loop
	 * slows down gradually; from 5 with a cap of 500 it goes 15, 25, … 495, 505 and then stays at
	 * 505.
	 */
	public final static int	睡眠時間_增量			= 10;
	
	/**
	 * Static, so the constructor and 設定工作緒睡眠時間 change the sleep cap for every instance at once.
	 */
	private static int		m_i工作緒睡眠時間	= 500;
	/**
	 * Static current sleep; 更新目前狀態 resets it to 5 whenever a full TCP frame arrives, so the loop
	 * polls quickly while data is flowing.
	 */
	private static int		m_i目前睡眠時間	= 5;

	/**
	 * Pending state written by 設定新狀態 and consumed by 切換狀態 at the start of the next tick; 無 means
	 * nothing is pending, and a later 設定新狀態 in the same tick overwrites an earlier one.
	 */
	private ConnectionState	m_e新狀態;
	private ConnectionState	m_e目前狀態;

	Looper					m_pkMyLooper			= null;

	private IWClientEventHandler	m_kEventHandler;

	/**
	 * Receives the 3-byte TCP length header while m_e狀態 is e閒置.
	 */
	private byte[]			m_arbt長度封包	= new byte[3];
	/**
	 * Payload length taken from the header; it is only meaningful while m_e狀態 is e收資料中.
	 */
	private int				m_i該收的長度;

	private int				m_iudp_已接收位元組;
	private int				m_iudp_長度;
	private byte[]			m_arbtudp_接收;
	/**
	 * Sender of the latest UDP datagram; UDP replies 8 and 9 open the main TCP connection to this
	 * address at its port minus 1.
	 */
	private IPEndPoint m_pkudp_來源IP;

	private WUDPSocket			m_pkUDP底層;

	/**
	 * Bytes 1-4 of the 112 reply, kept raw for outgoing commands; m_i總編號 holds the same four bytes
	 * as a number for comparison with incoming 40 messages.
	 */
	private byte[]			m_arbt總編號;
	private int				m_i總編號;
	/**
	 * Bytes 5-8 of the 112 reply, sent back inside the 113 rejoin command.
	 */
	private byte[]			m_arbt亂數;

	private int				m_i存活秒數;

	/**
	 * Keyed by the decimal string of the service code, e.g. code 7 is stored under "7".
	 */
	private HashMap<String, 服務類別>	m_map服務列表;

	/**
	 * Six bytes taken from UDP reply 8 or 9 and appended to commands 112 and 113.
	 */
	private byte[]			m_arbtUdpIP	= new byte[6];

	private 連線狀態			m_pk連線狀態;
	private int					m_i連線主服務;
	/**
	 * Framing state for Receive_TCP; it is reset to e閒置 when TCP sockets are reopened so a
	 * half-read frame from the old socket is dropped.
	 */
	private ReceiveState		m_e狀態;

	private WorkingThread		m_pk工作執行緒;

	/**
	 * Reused receive buffer for every TCP frame; it is longer than any single frame, so handlers
	 * must use the returned length rather than its length.
	 */
	private byte[]			m_arbtTCP封包資料;

	private 計時器		m_k連線計時器;
	private 計時器		m_k收封包計時器;
	private 計時器		m_k存活封包計時器;
	private 計時器		m_k斷線重連計時器;
	private 計時器		m_k打洞計時器;

	/**
	 * Incremented on each entry to TCP連線中; 溝通參數中 ends the session on timeout once it reaches 5.
	 */
	private int				m_iTCP連線次數;

	public static void 強制使用分流( String sz分流IP, int iPort )
	{
		連線狀態.強制使用分流( sz分流IP, iPort );
	}

	/**
	 * Sets every field to a known value before applying the arguments; must run on the thread that
	 * will later call the send methods, because of the StrictMode change below.
	 */
	public WClient( Context pkContext, int i存活秒數, IWClientEventHandler kEventHandler, int i工作緒睡眠時間 )
	{
		m_e新狀態 = ConnectionState.無;
		m_e目前狀態 = ConnectionState.無;

		m_pkMyLooper = null;

		m_kEventHandler = null;

		m_arbt長度封包 = new byte[3];
		m_i該收的長度 = 0;

		m_iudp_已接收位元組 = 0;
		m_iudp_長度 = 0;
		m_arbtudp_接收 = new byte[65535];
		m_pkudp_來源IP = new IPEndPoint( "0,0,0,0", 0 );
		m_pkUDP底層 = null;

		m_arbt總編號 = null;
		m_i總編號 = 0;
		m_arbt亂數 = null;
		m_i存活秒數 = 0;
		m_map服務列表 = new HashMap<String, 服務類別>();
		m_arbtUdpIP = new byte[6];

		m_pk連線狀態 = null;
		m_i連線主服務 = 0;
		m_e狀態 = ReceiveState.e閒置;

		m_pk工作執行緒 = null;

		m_arbtTCP封包資料 = new byte[65535];

		m_k連線計時器 = new 計時器();
		m_k收封包計時器 = new 計時器();
		m_k存活封包計時器 = new 計時器();
		m_k斷線重連計時器 = new 計時器();
		m_k打洞計時器 = new 計時器();

		m_iTCP連線次數 = 0;

		// Installs a permit-all StrictMode thread policy on the constructing thread, so later
		// network calls made from it, such as TCP_Send in 加入服務 or Send, are not rejected by
		// StrictMode.
		EnableMainThreadNetwork();

		m_i存活秒數 = i存活秒數;
		m_pk連線狀態 = new 連線狀態( pkContext );
		m_kEventHandler = kEventHandler;

		// Writes the static cap, so the most recently constructed instance decides the sleep cap
		// for all of them.
		m_i工作緒睡眠時間 = i工作緒睡眠時間;
	}

	public static void 設定工作緒睡眠時間( int i工作緒睡眠時間 )
	{
		m_i工作緒睡眠時間 = i工作緒睡眠時間;
	}

	/**
	 * 收掉連線 must run before 初始化參數 because it blocks until the old loop has cleared m_b是否收尾;
	 * clearing that flag first would leave the old worker running alongside the new one.
	 */
	public void 連線( int i主服務代碼 )
	{
		收掉連線();
		初始化參數();

		m_i連線主服務 = i主服務代碼;

		m_pk工作執行緒 = new WorkingThread();
		// 收掉連線 uses this reference to know whether a worker exists that it has to wait for.
		m_pk連線狀態.m_pk執行緒 = m_pk工作執行緒;
		m_pk工作執行緒.start();
	}

	private void 初始化參數()
	{
		m_iTCP連線次數 = 0;
		m_arbtUdpIP = new byte[6];
		synchronized( m_map服務列表 )
		{
			m_map服務列表.clear();
		}
		// The new loop only runs while this flag is false.
		m_pk連線狀態.m_b是否收尾 = false;
	}

	private void 運轉()
	{
		// Only queued here; the first loop tick applies it through 切換狀態, which opens the UDP
		// socket and sends the probes.
		設定新狀態( ConnectionState.UDP連線中 );

		while( m_pk連線狀態.m_b是否收尾 == false )
		{
			時鐘.對時();

			切換狀態();
			// m_e目前狀態 is 無 only before any state has been applied.
			if( m_e目前狀態 != ConnectionState.無 )
				更新目前狀態();

			try
			{
				// The sleep grows by 睡眠時間_增量 per tick until it reaches the cap.
				if( m_i目前睡眠時間 < m_i工作緒睡眠時間  )
					m_i目前睡眠時間 += 睡眠時間_增量;

				Thread.sleep( m_i目前睡眠時間 );
			}
			catch( Exception ex )
			{
				Log.e( "[WClient]", "運轉() 執行緒Sleep Exception." + ex.getMessage() );
			}
		}

		Log.e( "[WClient]", "運轉() m_pk連線狀態  準備收尾." );

		// Teardown runs on the worker thread after the loop ends, whether the stop came from 收掉連線
		// or from the 斷線收尾 state.
		m_pk連線狀態.釋放連線();

		Log.e( "[WClient]", "運轉() m_pk連線狀態 . 釋放連線()完成." );

		m_pk連線狀態.m_i執行旗標 = 0;
		m_pk連線狀態.m_b是否有UDP閘道 = false;
		// Clearing the thread reference makes a later 收掉連線 return at once instead of waiting.
		m_pk連線狀態.m_pk執行緒 = null;

		Log.e( "[WClient]", "運轉() m_pk連線狀態 . 準備關閉UDP()." );
		try
		{
			m_pkUDP底層.Close();
		}
		catch( Exception ex )
		{
			Log.e( "[WClient]", "運轉() 釋放UDP Exception: " + ex.getMessage() );
		}

		Log.e( "[WClient]", "運轉() m_pk連線狀態 . 收尾完畢.." );
		m_e狀態 = ReceiveState.e閒置;
		// Must stay the last step: 收掉連線 returns as soon as it sees this flag false, so anything
		// after it could race with a new session.
		m_pk連線狀態.m_b是否收尾 = false;
	}

	/**
	 * Called on the caller's thread; with no worker it returns immediately, otherwise it raises
	 * the stop flag and polls every 5 ms until 運轉 finishes its teardown.
	 */
	private void 收掉連線()
	{
		if( m_pk連線狀態.m_pk執行緒 != null )
		{
			m_pk連線狀態.m_b是否收尾 = true;
			// 等待工作執行緒收尾完畢後清除旗標
			while( m_pk連線狀態.m_b是否收尾 == true )
			{
				try
				{
					Thread.sleep( 5 );
				}
				catch( Exception ex )
				{

				}
			}
			m_pk連線狀態.m_pk執行緒 = null;
		}
	}

	private void 設定新狀態( ConnectionState e新狀態 )
	{
		m_e新狀態 = e新狀態;
	}

	/**
	 * Entry actions run exactly once per 設定新狀態 call, at the start of the next tick and before that
	 * tick's 更新目前狀態; setting the current state again re-runs its entry actions.
	 */
	private void 切換狀態()
	{
		if( m_e新狀態 != ConnectionState.無 )
		{
			m_e目前狀態 = m_e新狀態;
			m_e新狀態 = ConnectionState.無;

			進入狀態( m_e目前狀態 );
		}
	}

	/**
	 * Entry actions for each state; states without a case here have no entry work.
	 */
	private void 進入狀態( ConnectionState e新狀態 )
	{
		switch( e新狀態 )
		{
			case 溝通參數中:
			{
				Log.e( "[WClient]", "[State 溝通參數中(10)]  收到分流回應，發送存活秒數(112)" );

				// Command 112 is followed by the two bytes made from 存活秒數 and the six bytes of
				// m_arbtUdpIP.
				byte[] arbt命令 = { 112 };
				byte[] arbt存活秒數 = Mo.數值轉byte_2( m_i存活秒數 );

				TCP_Send( Mo.陣列_合併( arbt命令, arbt存活秒數, m_arbtUdpIP ), null );

				m_k連線計時器.開始計時();
			}
			break;


			case UDP連線中:
			{
				Log.e( "[WClient]", "[State UDP連線中(0)] 準備送UDP 連線包尋找最快分流" );

				// A new UDP socket is created each time this state is entered, which happens only
				// at the start of 運轉.
				m_pkUDP底層 = new WUDPSocket();

				Log.e( "[WClient]", "準備送UDP Ping包" );
				分流類別 arpk分流[] = m_pk連線狀態.取出可用分流();
				for( 分流類別 pk分流 : arpk分流 )
				{
					byte[] arbt命令 = { 8, 0 };
					// Probes go to each relay's port plus 1; replies are matched back to TCP at
					// the source port minus 1, so a relay at TCP port 7000 is probed at UDP 7001
					// and reconnected at 7000.
					UDP_Send( arbt命令, pk分流.m_pkIP.m_szIP, pk分流.m_pkIP.m_iPort + 1 );
				}

				m_k連線計時器.開始計時();

				Log.e( "[WClient]", "[State UDP連線中(0)] UDP 連線包發送完畢" );
			}
			break;
			case TCP連線中:
			{
				Log.e( "[WClient]", "[State TCP連線中 (5)]  開始發送TCP連線包" );

				m_iTCP連線次數 += 1;

				m_pk連線狀態.m_b是否有UDP閘道 = false;

				m_e狀態 = ReceiveState.e閒置;

				分流類別 arpk分流[] = m_pk連線狀態.取出可用分流();

				// One socket per available relay connects in parallel; 更新目前狀態 keeps the first one
				// that reports 已連線 and closes the rest.
				m_pk連線狀態.m_arpk連線用Soc = new WTCPSocket[arpk分流.length];

				int i可用分流數 = m_pk連線狀態.m_arpk連線用Soc.length;

				for( int iii = 0; iii < i可用分流數; ++iii )
				{
					WTCPSocket pkSocket = new WTCPSocket();
					m_pk連線狀態.m_arpk連線用Soc[iii] = pkSocket;
					pkSocket.Connect( arpk分流[iii].m_pkIP.m_szIP, arpk分流[iii].m_pkIP.m_iPort );
				}

				m_k連線計時器.開始計時();

				Log.e( "[WClient]", "[State TCP連線中 (5)]  TCP 連線包發送完畢" );
			}
			break;

			case 斷線收尾:
			{
				if( m_kEventHandler != null )
					m_kEventHandler.斷線();

				// The loop in 運轉 sees this flag at the end of the current tick and performs the
				// teardown.
				m_pk連線狀態.m_b是否收尾 = true;
			}
			break;
			case UDP斷線重連:
			{
				// Drops the previous six bytes; UDP reply 9 supplies new ones.
				m_arbtUdpIP = new byte[6];
				// Also delays the first command-9 resend by 1000 ms, because 更新目前狀態 only resends
				// after this timer expires.
				m_k連線計時器.開始計時();
			}
				break;
			case TCP斷線重連:
			{
				// Unlike TCP連線中 this does not count attempts; the overall limit comes from
				// m_k斷線重連計時器 instead.
				m_pk連線狀態.m_b是否有UDP閘道 = false;

				m_e狀態 = ReceiveState.e閒置;

				分流類別 arpk分流[] = m_pk連線狀態.取出可用分流();

				int i可用分流數 = arpk分流.length;

				m_pk連線狀態.m_arpk連線用Soc = new WTCPSocket[i可用分流數];

				for( int iii = 0; iii < i可用分流數; ++iii )
				{
					WTCPSocket pkSocket = new WTCPSocket();
					m_pk連線狀態.m_arpk連線用Soc[iii] = pkSocket;
					pkSocket.Connect( arpk分流[iii].m_pkIP.m_szIP, arpk分流[iii].m_pkIP.m_iPort );
				}

				Log.e( "[WClient]", "Protocol 25  斷線重連TCP (沒有UDP), 轉Protocol 26等待分流回應" );

				m_k連線計時器.開始計時();
			}
				break;

			case 重連主服務:
			{
				// Sends 113 for the main service m_i連線主服務, followed by 總編號, 亂數 and the UDP bytes.
				m_k連線計時器.開始計時();

				服務類別 pk服務 = m_map服務列表.get( Integer.toString( m_i連線主服務 ) );
				if( pk服務 != null )
				{
					byte[] arbt命令 = { 113 };
					TCP_Send( Mo.陣列_合併( arbt命令, pk服務.m_arbt編號, m_arbt總編號, m_arbt亂數, m_arbtUdpIP ), null );
				}
				else
				{
					// 沒有主服務時以兩個 0 位元組取代服務編號
					byte[] arbt命令 = { 113, 0, 0 };
					TCP_Send( Mo.陣列_合併( arbt命令, m_arbt總編號, m_arbt亂數, m_arbtUdpIP ), null );
				}
			}
			break;
		}
	}

	/**
	 * Reads at most one UDP datagram and one TCP frame per tick; the current state may consume
	 * them by setting its handled flag, otherwise they fall through to the general handlers at the
	 * end, and group hole punching runs every 500 ms in every state.
	 */
	private void 更新目前狀態()
	{
		byte[] arbtUDP封包 = Receive_udp();
		int iTCP資料包大小 = Receive_TCP( m_arbtTCP封包資料, m_arbtTCP封包資料.length );
		if( iTCP資料包大小 > 0 )
		{
			m_i目前睡眠時間 = 5;
		}

		boolean b是否已處理UDP包 = false;
		boolean b是否已處理TCP包 = false;

		switch( m_e目前狀態 )
		{
			case UDP連線中:
			{
				// The timeout is checked first, so a reply 8 arriving in the tick where 2000 ms
				// have passed is not used for connecting.
				if( m_k連線計時器.是否超出時間( 2000 ) == true )
				{
					Log.e( "[WClient]", "[State UDP連線中 (5)]  沒有分流回應UDP, 改用TCP尋找" );
					設定新狀態( ConnectionState.TCP連線中 );
				}
				else if( arbtUDP封包 != null && 8 == arbtUDP封包[0] )
				{
					b是否已處理UDP包 = true;

					synchronized( m_pk連線狀態 )
					{
						// Reply 8 layout: byte 0 is 8, bytes 1-6 are stored in m_arbtUdpIP, and
						// relay entries of 6 bytes each start at byte 7; a 19-byte payload yields
						// entries at offsets 7 and 13.
						m_arbtUdpIP = Mo.陣列_取出( arbtUDP封包, 1, 6 );
						m_pk連線狀態.m_pkSoc = new WTCPSocket();

						// Connects TCP to the relay that answered first, at its UDP source port
						// minus 1.
						m_pk連線狀態.m_pkSoc.Connect( m_pkudp_來源IP.m_szIP, m_pkudp_來源IP.m_iPort - 1 );
						m_pk連線狀態.m_b是否有UDP閘道 = true;

						Log.e( "[WClient]", "收到UDP封包() 收到Protocol 8: UDP連線回應, 對該分流進行TCP連接, 轉到 Protocol 10" );

						if( arbtUDP封包.length > 7 )
						{
							for( int iii = 7; iii < arbtUDP封包.length; iii += 6 )
							{
								分流類別 pk分流 = new 分流類別( Mo.陣列_取出( arbtUDP封包, iii, 6 ) );
								加入新分流( pk分流 );
							}

							Log.e( "WClient", "收到更新分流命令: 數量 = " + Integer.toString( m_pk連線狀態.m_list可用分流.size() ) );
							// The relay list is persisted once after all entries are added, in
							// addition to any saves done inside 加入新分流.
							m_pk連線狀態.記錄分流至IO();
						}


						設定新狀態( ConnectionState.溝通參數中 );
					}
				}
			}
			break;

			case TCP連線中:
			{
				Log.e( "WClient", "更新目前狀態() In TCP連線中" );
				try
				{
					// Sockets are checked in array order, so when several are connected the lowest
					// index wins.
					int iSocket數量 = m_pk連線狀態.m_arpk連線用Soc.length;
					for( int iii = 0; iii < iSocket數量; ++iii )
					{
						WTCPSocket pkSocket = m_pk連線狀態.m_arpk連線用Soc[iii];
						if( WTCPSocket.EState.已連線 == pkSocket.GetState() )
						{
							m_pk連線狀態.m_pkSoc = pkSocket;
							for( int jjj = 0; jjj < iSocket數量; ++jjj )
							{
								if( jjj != iii )
								{
									try
									{
										m_pk連線狀態.m_arpk連線用Soc[jjj].Close();
									}
									catch( Exception exClose )
									{}
								}
							}
							Log.e( "[WClient]", "[State TCP連線中(5)]  發送存活秒數完畢，切換至溝通參數狀態" );
							設定新狀態( ConnectionState.溝通參數中 );

							// Leaves only the socket loop; the 10 s timeout check below still runs
							// in this tick.
							break;
						}
					}
				}
				catch( Exception ex )
				{
					Log.e( "WClient", "更新目前狀態() In TCP連線中  錯誤" + ex.getMessage() );
				}

				// Measured from entry to TCP連線中; if a socket was chosen in the same tick, the
				// later 設定新狀態 here replaces the pending 溝通參數中.
				if( m_k連線計時器.是否超出時間( 10000 ) == true )
					設定新狀態( ConnectionState.斷線收尾 );
			}
			break;

			case 溝通參數中:
			{
				if( iTCP資料包大小 > 0 )
				{
					if( 112 == m_arbtTCP封包資料[0] )
					{
						b是否已處理TCP包 = true;
						// Reply 112 layout: byte 0 is 112, bytes 1-4 are 總編號, bytes 5-8 are 亂數.
						m_arbt總編號 = Mo.陣列_取出( m_arbtTCP封包資料, 1, 4 );
						m_i總編號 = Mo.Byte轉數值( m_arbtTCP封包資料[1], m_arbtTCP封包資料[2], m_arbtTCP封包資料[3], m_arbtTCP封包資料[4] );

						m_arbt亂數 = Mo.陣列_取出( m_arbtTCP封包資料, 5, 4 );

						// Command 8 requests an updated relay list only when m_bt是否問分流 is 1.
						if( 1 == m_pk連線狀態.m_bt是否問分流 )
						{
							byte[] arbt命令 = { 8 };
							TCP_Send( arbt命令, null );
						}

						// Registers the main service and sends its join command 31 before the
						// handler is told the connection succeeded.
						加入服務( m_i連線主服務 );

						if( m_kEventHandler != null )
							m_kEventHandler.網路連線成功();

						Log.e( "[WClient]", "Protocol 11收到112回應 -- 轉 Protocol 80收封包" );

						設定新狀態( ConnectionState.連線成功 );

					}
					else
					{
						Log.e( "[WClient]", "Protocol 11收到非112回應 , 未知協定編號:" + m_arbtTCP封包資料[0] );
					}
				}
				else if( m_k連線計時器.是否超出時間( 5000 ) == true )
				{

					// The relay that failed to answer within 5000 ms is set aside before the next
					// attempt picks relays again.
					if( m_pk連線狀態.m_pkSoc != null )
					{
						IPEndPoint kEndPoint = m_pk連線狀態.m_pkSoc.GetIP();
						m_pk連線狀態.暫時移除分流( kEndPoint.m_szIP );
					}

					Log.e( "[WClient]", "Protocol 11收不到112回應 -- 重新選TCP連線" );

					// m_iTCP連線次數 counts entries to TCP連線中, so the fifth attempt that times out
					// here ends the session.
					if( m_iTCP連線次數 >= 5 )
					{
						設定新狀態( ConnectionState.斷線收尾 );
					}
					else
					{

						m_pk連線狀態.m_pkSoc.Close();
						設定新狀態( ConnectionState.TCP連線中 );
					}
				}
			}
			break;

			case 連線成功:
			{
				// TCP_Send restarts m_k存活封包計時器 after every successful send, so the 0xFF keep-alive
				// goes out only after 5 s without any outgoing TCP data.
				if( m_k存活封包計時器.是否超出時間( 5000 ) == true )
				{
					m_k存活封包計時器.開始計時();
					byte[] arbt存活封包 = { (byte)0xFF };
					TCP_Send( arbt存活封包, null );
				}

				if( iTCP資料包大小 > 0 )
				{
					// Messages here are never marked handled, so 處理TCP封包 also processes the same
					// 31, 33 or 35 message at the end of this tick.
					if( 31 == m_arbtTCP封包資料[0] )
					{
						int i服務編號 = Mo.Byte轉數值( m_arbtTCP封包資料[1], m_arbtTCP封包資料[2] );
						if( i服務編號 == m_i連線主服務 )
						{
							設定新狀態( ConnectionState.斷線收尾 );
							Log.e( "[WClient]", "收到TCP封包 Protocol 31, 主服務斷線" );
						}
						else
						{
							if( m_kEventHandler != null )
								m_kEventHandler.服務中斷( i服務編號, "服務斷線31" );
							Log.e( "[WClient]", "收到TCP封包 Protocol 31, 服務" + i服務編號 + "斷線" );
						}
					}
					else if( 33 == m_arbtTCP封包資料[0] )
					{
						int i服務編號 = Mo.Byte轉數值( m_arbtTCP封包資料[1], m_arbtTCP封包資料[2] );
						if( i服務編號 == m_i連線主服務 )
						{
							設定新狀態( ConnectionState.斷線收尾 );
							Log.e( "[WClient]", "收到TCP封包 Protocol 33, 主服務斷線" );
						}
						else
						{
							if( m_kEventHandler != null )
								m_kEventHandler.服務中斷( i服務編號, "Server主動中斷33" );

							Log.e( "[WClient]", "收到TCP封包 Protocol 31, Server主動中斷服務" + i服務編號 );
						}
					}
					else if( 35 == m_arbtTCP封包資料[0] )
					{
						Log.e( "[WClient]", "收到分流直接斷線命令35" );
						設定新狀態( ConnectionState.斷線收尾 );
					}
				}
				else
				{
					// With no frame this tick, the link counts as lost when the socket reports 斷線
					// or when 15 s have passed since Receive_TCP last completed a header or
					// payload.
					boolean b是否斷線 = false;
					try
					{
						if( WTCPSocket.EState.斷線 == m_pk連線狀態.m_pkSoc.GetState() )
						{
							b是否斷線 = true;
							Log.e( "[WClient]", "Protocol 80  偵測到斷線" );
						}
						else
						{
							if( m_k收封包計時器.是否超出時間( 15000 ) == true )
							{
								b是否斷線 = true;
								Log.e( "[WClient]", "Protocol 80  太久沒接收到封包，Client主動斷線" );
							}
						}
					}
					catch( Exception ex )
					{
						b是否斷線 = true;
					}

					if( b是否斷線 == true )
					{
						if( m_kEventHandler != null )
							m_kEventHandler.準備重連();

						// Gives up when no service is left and a nonzero main service was
						// requested; otherwise it releases the link and picks UDP or TCP reconnect
						// by how the session was established.
						if( m_map服務列表.size() <= 0 && m_i連線主服務 != 0 )
						{
							if( m_kEventHandler != null )
								m_kEventHandler.斷線();

							Log.e( "[WClient]", "Protocol 80  偵測到斷線, 沒有任何服務存在 -- 不重新連線" );
							設定新狀態( ConnectionState.斷線收尾 );
						}
						else
						{
							// Started once here and not restarted by later reconnect attempts, it
							// bounds TCP斷線重連 and 重連主服務 to m_i存活秒數 seconds in total; 30 gives a
							// 30000 ms limit.
							m_k斷線重連計時器.開始計時();
							m_pk連線狀態.釋放連線();

							if( m_pk連線狀態.m_b是否有UDP閘道 == true )
							{
								Log.e( "[WClient]", "Protocol 80  轉Protocol 20重連UDP" );
								設定新狀態( ConnectionState.UDP斷線重連 );

							}
							else
							{
								Log.e( "[WClient]", "Protocol 80  轉Protocol 25重連TCP" );
								設定新狀態( ConnectionState.TCP斷線重連 );
							}
						}
					}
				}
			}
			break;

			case UDP斷線重連:
			{
				if( arbtUDP封包 != null )
				{
					// Reply 9 carries six new UDP bytes at offsets 1-6, and the TCP link goes to
					// the sender's port minus 1.
					if( 9 == arbtUDP封包[0] )
					{
						b是否已處理UDP包 = true;
						m_arbtUdpIP = Mo.陣列_取出( arbtUDP封包, 1, 6 );
						m_pk連線狀態.m_pkSoc = new WTCPSocket();
						m_pk連線狀態.m_pkSoc.Connect( m_pkudp_來源IP.m_szIP, m_pkudp_來源IP.m_iPort - 1 );
						m_pk連線狀態.m_b是否有UDP閘道 = true;

						Log.e( "[WClient]", "收到Protocol 9 UDP重連獲得回應，轉 Protocol 30" );

						設定新狀態( ConnectionState.重連主服務 );
					}
				}
				else if( m_k連線計時器.是否超出時間( 1000 ) == true )
				{
					// Resends command 9 to every relay's UDP port once per second until a reply 9
					// arrives.
					m_k連線計時器.開始計時();
					分流類別 arpk分流[] = m_pk連線狀態.取出可用分流();
					int i分流數量 = arpk分流.length;
					for( int iii = 0; iii < i分流數量; ++iii )
					{
						byte[] arbt命令 = { 9 };
						UDP_Send( arbt命令, arpk分流[iii].m_pkIP.m_szIP, arpk分流[iii].m_pkIP.m_iPort + 1 );
					}

					Log.e( "[WClient]", "Protocol 20  斷線重連UDP" );
				}
			}
			break;

			case TCP斷線重連:
			{
				if( m_k斷線重連計時器.是否超出時間( m_i存活秒數 * 1000 ) == true )
				{
					if( m_kEventHandler != null )
						m_kEventHandler.斷線();

					Log.e( "[WClient]", "Protocol 26  斷線重連TCP逾時, 轉Protocol 99斷線" );
					設定新狀態( ConnectionState.斷線收尾 );
				}
				else if( m_k連線計時器.是否超出時間( 10000 ) == true )
				{
					m_pk連線狀態.釋放連線();

					Log.e( "[WClient]", "Protocol 26  斷線重連TCP逾時, 轉Protocol 25重連" );
					設定新狀態( ConnectionState.TCP斷線重連 );
				}
				else
				{
					try
					{
						int i連線用Soc數量 = m_pk連線狀態.m_arpk連線用Soc.length;
						for( int iii = 0; iii < i連線用Soc數量; ++iii )
						{
							WTCPSocket pkSocket = m_pk連線狀態.m_arpk連線用Soc[iii];
							if( WTCPSocket.EState.已連線 == pkSocket.GetState() )
							{
								m_pk連線狀態.m_pkSoc = pkSocket;
								for( int jjj = 0; jjj < i連線用Soc數量; ++jjj )
								{
									if( jjj != iii )
									{
										try
										{
											m_pk連線狀態.m_arpk連線用Soc[jjj].Close();
										}
										catch( Exception ex )
										{}
									}
								}
								Log.e( "[WClient]", "Protocol 26  分流socket連接完畢, 轉Protocol 30重連服務" );
								設定新狀態( ConnectionState.重連主服務 );
								break;
							}
						}
					}
					catch( Exception ex )
					{}
				}
			}
			break;

			case 重連主服務:
			{
				// This check and the deadline below can both fire in one tick; because the last
				// 設定新狀態 wins, the deadline's 斷線收尾 then replaces the reconnect state.
				if( WTCPSocket.EState.斷線 == m_pk連線狀態.m_pkSoc.GetState() )
				{
					m_pk連線狀態.釋放連線();
					Log.e( "[WClient]", "Protocol 31 重連主服務時無法傳送/接收封包" );
					if( m_pk連線狀態.m_b是否有UDP閘道 == true )
					{
						Log.e( "[WClient]", "Protocol 31   轉Protocol 20重連UDP" );
						設定新狀態( ConnectionState.UDP斷線重連 );
					}
					else
					{
						Log.e( "[WClient]", "Protocol 31  轉Protocol 25重連TCP" );
						設定新狀態( ConnectionState.TCP斷線重連 );
					}
				}

				if( m_k斷線重連計時器.是否超出時間( m_i存活秒數 * 1000 ) == true )
				{
					if( m_kEventHandler != null )
						m_kEventHandler.斷線();

					Log.e( "[WClient]", "Protocol 30 斷線重連TCP逾時, 轉Protocol 99斷線" );
					設定新狀態( ConnectionState.斷線收尾 );
				}
				else if( iTCP資料包大小 > 0 )
				{
					if( 113 == m_arbtTCP封包資料[0] )
					{
						b是否已處理TCP包 = true;
						synchronized( m_map服務列表 )
						{
							Iterator<Map.Entry<String, 服務類別>> it = m_map服務列表.entrySet().iterator();
							while( it.hasNext() )
							{
								Map.Entry<String, 服務類別> pairs = it.next();
								服務類別 pk服務 = pairs.getValue();

								// Rejoins every known service with command 31, its current m_i接收旗標
								// and the two bytes made from 存活秒數.
								TCP_Send( Mo.陣列_合併( new byte[] { 31 }, pk服務.m_arbt編號, Mo.數值轉byte_2( pk服務.m_i接收旗標 ), Mo.數值轉byte_2( m_i存活秒數 ) ), null );
							}
						}

						if( m_kEventHandler != null )
							m_kEventHandler.重連成功();

						Log.e( "[WClient]", "Protocol 31  收到分流回應113表示服務重連成功-- 轉 Protocol 80" );

						設定新狀態( ConnectionState.連線成功 );
					}
				}
			}
			break;
		}


		// Any message the state did not consume goes to the general handlers.
		if( b是否已處理UDP包 == false && arbtUDP封包 != null )
			處理UDP封包( arbtUDP封包, m_pkudp_來源IP );


		if( b是否已處理TCP包 == false && iTCP資料包大小 > 0 )
			處理TCP封包( m_arbtTCP封包資料, iTCP資料包大小 );

		// Runs every 500 ms independent of the state, while 群組打洞 keeps its own per-player timing.
		if( m_k打洞計時器.是否超出時間( 500 ) == true )
		{
			群組打洞();
			m_k打洞計時器.開始計時();
		}
	}

	/**
	 * arbtData is the payload after the 4-byte length prefix; only messages 40 and 101 are acted
	 * on.
	 */
	private void 處理UDP封包( byte[] arbtData, IPEndPoint pkIP )
	{
		switch( arbtData[0] )
		{
			case 40:
			{

				// Message 40 layout: bytes 1-4 addressee, 5-6 service, 7-10 group, 11-14 sender,
				// payload from byte 15; it is delivered only when addressed to this client and the
				// sender is a member of that group.
				int i自己總編號 = Mo.Byte轉數值( arbtData[1], arbtData[2], arbtData[3], arbtData[4] );
				int i服務代碼 = Mo.Byte轉數值( arbtData[5], arbtData[6] );
				int i群組編號 = Mo.Byte轉數值( arbtData[7], arbtData[8], arbtData[9], arbtData[10] );
				int i對方總編號 = Mo.Byte轉數值( arbtData[11], arbtData[12], arbtData[13], arbtData[14] );

				if( i自己總編號 == m_i總編號 )
				{
					String sz服務代碼 = Integer.toString( i服務代碼 );
					服務類別 pk服務 = m_map服務列表.get( sz服務代碼 );
					if( pk服務 != null )
					{
						String sz群編號 = Integer.toString( i群組編號 );
						群組物件 pk群組 = pk服務.m_map群組_編號.get( sz群編號 );
						if( pk群組 != null )
						{
							if( pk群組.m_map玩家.containsKey( Integer.toString( i對方總編號 ) ) == true )
							{
								if( m_kEventHandler != null )
									m_kEventHandler.收到封包_玩家發出( i服務代碼, i對方總編號, Mo.陣列_取出( arbtData, 15, arbtData.length - 15 ) );
							}
						}
					}
				}
			}
			break;

			case 101:
			{
				// Message 101 from a peer marks that peer's hole punch as complete, which switches
				// Send_群組 to its direct address.
				int i服務編號 = Mo.Byte轉數值( arbtData[1], arbtData[2] );
				int i群組編號 = Mo.Byte轉數值( arbtData[3], arbtData[4], arbtData[5], arbtData[6] );
				int i玩家編號 = Mo.Byte轉數值( arbtData[7], arbtData[8], arbtData[9], arbtData[10] );

				服務類別 pk服務 = m_map服務列表.get( Integer.toString( i服務編號 ) );
				if( pk服務 != null )
				{
					群組物件 pk群組 = pk服務.m_map群組_編號.get( Integer.toString( i群組編號 ) );
					if( pk群組 != null )
					{
						遠方玩家 pk玩家 = pk群組.m_map玩家.get( Integer.toString( i玩家編號 ) );
						if( pk玩家 != null )
						{
							pk玩家.m_b打洞完成 = true;

						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Handles frames the current state did not consume; iTCP資料長度 is the frame length, while
	 * arbtData is the reused receive buffer.
	 */
	private void 處理TCP封包( byte[] arbtData, int iTCP資料長度 )
	{
		Log.e( "WClient", "執行 收到TCP封包(), type = " + toHex( arbtData[0] ) );


		// Masking makes the byte unsigned, so 0xCA and 0xCB (202 and 203) can match their cases.
		switch( arbtData[0] & 0xFF )
		{
			case 8:
			{
				Log.e( "WClient", "收到TCP更新分流命令:" );

				break;
			}
			case 30:
			{
				// Message 30 layout: bytes 1-2 service, bytes 3-4 sequence number, body from byte
				// 5 to the end of the frame.
				int i代碼 = Mo.Byte轉數值( arbtData[1], arbtData[2] );
				int i封包編號 = Mo.Byte轉數值( arbtData[3], arbtData[4] );
				byte[] arbt封包 = Mo.陣列_取出( arbtData, 5, iTCP資料長度 - 5 );

				服務類別 pk服務 = m_map服務列表.get( Integer.toString( i代碼 ) );
				if( pk服務 == null )
				{
					Log.e( "WClient", "服務編號是空的" + Integer.toString( i代碼 ) );
					return;
				}
				Log.e( "WClient", "服務編號: " + Integer.toString( i代碼 ) );
				Log.e( "WClient", "封包編號: " + Integer.toString( i封包編號 ) );

				boolean b是否合格 = false;

				// Sequence 0 marks an unnumbered message that is delivered without checking the
				// counter.
				if( i封包編號 == 0 )
				{
					Log.e( "WClient", "送出收到TCP封包事件 Case 30(無編號)" );

					if( m_kEventHandler != null )
					{
						m_kEventHandler.收到封包( i代碼, arbt封包 );
					}
					else
					{
						Log.e( "WClient", "找不到EventHandler接收TCP封包............................." );
					}
				}
				else
				{
					// The send-record list doubles as the lock for the service's counters, the
					// same lock Send uses.
					synchronized( pk服務.m_list發送紀錄 )
					{
						// Only the expected number is accepted and the counter wraps from 60000
						// back to 1; if 7 is expected and 9 arrives, command 41 with service and 7
						// is sent and the body is dropped.
						if( i封包編號 == pk服務.m_i接收旗標 )
						{
							b是否合格 = true;
							pk服務.m_i接收旗標 += 1;
							if( pk服務.m_i接收旗標 > 60000 )
								pk服務.m_i接收旗標 = 1;
						}
						else
						{
							Log.e( "WClient", "封包編號不同步! 重新要求封包" );
							TCP_Send( Mo.陣列_合併( new byte[] { 41 }, pk服務.m_arbt編號, Mo.數值轉byte_2( pk服務.m_i接收旗標 ) ), null );
						}
					}

					if( b是否合格 )
					{
						// A body starting with 0xFF is an internal command; the marker byte is
						// removed before passing it on.
						if( 255 == ( arbt封包[0] & 0xFF ) )
						{
							Log.e( "WClient", "收到底層命令封包" );
							
							處理TCP封包_底層命令( pk服務, Mo.陣列_取出( arbt封包, 1, arbt封包.length - 1 ), arbt封包.length - 1 );
							} 
						else
						{
							Log.e( "WClient", "送出收到TCP封包事件 Case 30(有編號)" );
							if( m_kEventHandler != null )
								m_kEventHandler.收到封包( i代碼, arbt封包 );
						}
					}
				}
				break;
			}
			case 31:
			{
				// Message 31 layout: bytes 1-2 service, then UTF-8 text to the end of the frame;
				// sz訊息 stays null if decoding throws.
				int i代碼 = Mo.Byte轉數值( arbtData[1], arbtData[2] );

				byte[] arNewData = Mo.陣列_取出( arbtData, 3, iTCP資料長度 - 3 );

				String sz訊息 = null;
				try
				{
					sz訊息 = new String( arNewData, "UTF-8" );
				}
				catch( Exception ex )
				{

				}

				if( m_map服務列表.containsKey( Integer.toString( i代碼 ) ) )
				{
					m_map服務列表.remove( Integer.toString( i代碼 ) );

					if( m_kEventHandler != null )
						m_kEventHandler.服務中斷( i代碼, sz訊息 );
				}

				break;
			}

			case 33:
			{
				int i代碼 = Mo.Byte轉數值( arbtData[1], arbtData[2] );

				String sz代碼 = Integer.toString( i代碼 );
				if( m_map服務列表.containsKey( sz代碼 ) )
				{
					m_map服務列表.remove( sz代碼 );

					if( m_kEventHandler != null )
						m_kEventHandler.服務中斷( i代碼, "被服務Close" );
				}
				break;
			}

			case 34:
			{
				int i代碼 = Mo.Byte轉數值( arbtData[1], arbtData[2] );
				// Message 34 names a service and a sequence number from which sent messages are to
				// be resent.
				int i接收旗標 = Mo.Byte轉數值( arbtData[3], arbtData[4] );

				服務類別 pk服務 = m_map服務列表.get( Integer.toString( i代碼 ) );
				if( pk服務 != null )
				{
					synchronized( pk服務.m_list發送紀錄 )
					{
						int iCount = pk服務.m_list發送紀錄.size();
						// The backward scan does not stop at a match: every record whose number
						// matches resends itself and all later records, in their original order.
						for( int iii = iCount - 1; iii >= 0; iii-- )
						{
							封包類別 pk封包 = pk服務.m_list發送紀錄.get( iii );
							if( pk封包.m_i編號 == i接收旗標 )
							{
								for( int jjj = iii; jjj < iCount; jjj++ )
								{

									封包類別 pk重送封包 = pk服務.m_list發送紀錄.get( jjj );
									TCP_Send( pk重送封包.m_arbtBuffer, null );
								}
							}
						}
					}
				}

				break;
			}

			case 35:
			{
				// Sets the execution flag to 99; the handler is notified through 中控踢人.
				m_pk連線狀態.m_i執行旗標 = 99;

				if( m_kEventHandler != null )
					m_kEventHandler.中控踢人();
				Log.e( "[WClient]", "收到直接斷線命令35" );
				break;
			}

			case 40:
			{
				int i自己總編號 = Mo.Byte轉數值( arbtData[1], arbtData[2], arbtData[3], arbtData[4] );
				int i服務代碼 = Mo.Byte轉數值( arbtData[5], arbtData[6] );
				int i群組編號 = Mo.Byte轉數值( arbtData[7], arbtData[8], arbtData[9], arbtData[10] );
				int i對方總編號 = Mo.Byte轉數值( arbtData[11], arbtData[12], arbtData[13], arbtData[14] );

				if( i自己總編號 == m_i總編號 )
				{
					服務類別 pk服務 = m_map服務列表.get( Integer.toString( i服務代碼 ) );
					if( pk服務 != null )
					{
						String sz群編號 = Integer.toString( i群組編號 );
						群組物件 pk群組 = pk服務.m_map群組_編號.get( sz群編號 );
						if( pk群組 != null )
						{
							if( pk群組.m_map玩家.containsKey( Integer.toString( i對方總編號 ) ) == true )
							{
								if( m_kEventHandler != null )
									m_kEventHandler.收到封包_玩家發出( i服務代碼, i對方總編號, Mo.陣列_取出( arbtData, 15, iTCP資料長度 - 15 ) );
							}
						}
					}
				}
				break;
			}

			case 0xCA:
			{
				// Bytes 1-6 form one relay entry, added only if it is not listed yet.
				分流類別 pk分流 = new 分流類別( Mo.陣列_取出( arbtData, 1, 6 ) );
				加入新分流( pk分流 );
			}
			break;

			case 0xCB:
			{
				String szIP = "";
				szIP += Integer.toString( arbtData[1] & 0xFF );
				szIP += ".";
				szIP += Integer.toString( arbtData[2] & 0xFF );
				szIP += ".";
				szIP += Integer.toString( arbtData[3] & 0xFF );
				szIP += ".";
				szIP += Integer.toString( arbtData[4] & 0xFF );

				// The port is big-endian; bytes 0x1B and 0x58 give 27 * 256 + 88 = 7000.
				int iPort = ( ( arbtData[5] & 0xFF ) * 256 ) + ( arbtData[6] & 0xFF );

				移除分流( szIP, iPort );
				break;
			}
		}
	}

	/**
	 * Removes the first relay whose IP and port both match and persists the list only if one was
	 * removed.
	 */
	private void 移除分流( String szIP, int iPort )
	{
		boolean b成功 = false;

		if( m_pk連線狀態 == null )
			return;

		int iCount = m_pk連線狀態.m_list可用分流.size();
		for( int iii = 0; iii < iCount; ++iii )
		{
			分流類別 k舊分流 = m_pk連線狀態.m_list可用分流.get( iii );
			if( k舊分流.m_pkIP.m_szIP.equals( szIP ) && k舊分流.m_pkIP.m_iPort == iPort )
			{
				m_pk連線狀態.m_list可用分流.remove( k舊分流 );
				b成功 = true;
				break;
			}
		}

		if( b成功 == true )
			m_pk連線狀態.記錄分流至IO();
	}

	/**
	 * Skips relays whose IP and port are already listed, so repeated announcements do not create
	 * duplicates; otherwise it appends and persists.
	 */
	private void 加入新分流( 分流類別 k分流 )
	{
		if( m_pk連線狀態 == null )
			return;

		int iCount = m_pk連線狀態.m_list可用分流.size();
		for( int iii = 0; iii < iCount; ++iii )
		{
			分流類別 k舊分流 = m_pk連線狀態.m_list可用分流.get( iii );
			if( k舊分流.m_pkIP.m_szIP.equals( k分流.m_pkIP.m_szIP ) && k舊分流.m_pkIP.m_iPort == k分流.m_pkIP.m_iPort )
				return;
		}

		m_pk連線狀態.m_list可用分流.add( k分流 );
		m_pk連線狀態.記錄分流至IO();
	}

	/**
	 * arbtData is the body after the 0xFF marker, and iTCP資料長度 equals its length.
	 */
	private void 處理TCP封包_底層命令( 服務類別 pk服務, byte[] arbtData, int iTCP資料長度 )
	{
		switch( arbtData[0] )
		{
			case 51:
			{

				// Message 51 layout: bytes 1-2 member count, 16 bytes per member from byte 3, a
				// 4-byte group id, then the UTF-8 group name to the end.
				int i人數 = Mo.Byte轉數值( arbtData[1], arbtData[2] );

				// With 2 members they sit at offsets 3 and 19, the group id at 35-38 and the name
				// from 39, so at least 39 bytes are required.
				if( i人數 < 0 || i人數 * 16 + 7 > iTCP資料長度 || i人數 * 16 + 7 > arbtData.length )
				{
					Log.e( "[WClient]", "群組封包長度不符, 人數: " + Integer.toString( i人數 ) );
					break;
				}

				群組物件 pk群組 = new 群組物件();
				pk群組.m_arbt編號 = Mo.陣列_取出( arbtData, i人數 * 16 + 3, 4 );
				pk群組.m_i編號 = Mo.Byte轉數值( pk群組.m_arbt編號[0], pk群組.m_arbt編號[1], pk群組.m_arbt編號[2], pk群組.m_arbt編號[3] );

				byte[] arbt群組名 = Mo.陣列_取出( arbtData, i人數 * 16 + 7, iTCP資料長度 - ( i人數 * 16 + 7 ) );
				try
				{
					pk群組.m_sz名稱 = new String( arbt群組名, "UTF-8" );
				}
				catch( Exception ex )
				{

				}

				for( int iii = 0; iii < i人數; ++iii )
				{
					遠方玩家 pk玩家 = new 遠方玩家( Mo.陣列_取出( arbtData, iii * 16 + 3, 16 ) );
					pk群組.m_map玩家.put( Integer.toString( pk玩家.m_i總編號 ), pk玩家 );

					byte[] arbt封包 = Mo.陣列_合併( new byte[] { 101 }, pk服務.m_arbt編號, pk群組.m_arbt編號, m_arbt總編號 );
					// Each member is sent a 101 probe immediately; 群組打洞 repeats it until the peer
					// answers.
					UDP_Send( arbt封包, pk玩家.m_pkIP );
				}

				// A group with the same id or name replaces the stored one in both maps.
				synchronized( pk服務.m_map群組_編號 )
				{
					pk服務.m_map群組_編號.remove( Integer.toString( pk群組.m_i編號 ) );
					pk服務.m_map群組_編號.put( Integer.toString( pk群組.m_i編號 ), pk群組 );
				}

				synchronized( pk服務.m_map群組_名稱 )
				{
					pk服務.m_map群組_名稱.remove( pk群組.m_sz名稱 );
					pk服務.m_map群組_名稱.put( pk群組.m_sz名稱, pk群組 );
				}
			}
			break;

			case 52:
			{
				int i群組編號 = Mo.Byte轉數值( arbtData[1], arbtData[2], arbtData[3], arbtData[4] );

				群組物件 pk群組 = pk服務.m_map群組_編號.get( Integer.toString( i群組編號 ) );
				if( pk群組 != null )
				{
					// Message 52 layout: bytes 1-4 group id, 16-byte member record from byte 5;
					// the member replaces any earlier entry with the same 總編號.
					遠方玩家 pk玩家 = new 遠方玩家( Mo.陣列_取出( arbtData, 5, 16 ) );

					byte[] arbt封包 = Mo.陣列_合併( new byte[] { 101 }, pk服務.m_arbt編號, pk群組.m_arbt編號, m_arbt總編號 );
					UDP_Send( arbt封包, pk玩家.m_pkIP );

					synchronized( pk群組.m_map玩家 )
					{
						if( pk群組.m_map玩家.containsKey( Integer.toString( pk玩家.m_i總編號 ) ) )
							pk群組.m_map玩家.remove( Integer.toString( pk玩家.m_i總編號 ) );

						pk群組.m_map玩家.put( Integer.toString( pk玩家.m_i總編號 ), pk玩家 );
					}
				}
			}
			break;

			case 53:
			{
				int i群組編號 = Mo.Byte轉數值( arbtData[1], arbtData[2], arbtData[3], arbtData[4] );
				群組物件 pk群組 = pk服務.m_map群組_編號.get( Integer.toString( i群組編號 ) );
				if( pk群組 != null )
				{
					// Message 53 removes the member whose 總編號 is in bytes 5-8 from the group given
					// in bytes 1-4.
					int i總編號 = Mo.Byte轉數值( arbtData[5], arbtData[6], arbtData[7], arbtData[8] );
					synchronized( pk群組.m_map玩家 )
					{
						if( pk群組.m_map玩家.containsKey( Integer.toString( i總編號 ) ) )
							pk群組.m_map玩家.remove( Integer.toString( i總編號 ) );
					}
				}
			}
			break;

			case 54:
			{
				// Message 54 removes the group from both the id map and the name map.
				int i群組編號 = Mo.Byte轉數值( arbtData[1], arbtData[2], arbtData[3], arbtData[4] );
				群組物件 pk群組 = pk服務.m_map群組_編號.get( Integer.toString( i群組編號 ) );
				if( pk群組 != null )
				{
					synchronized( pk服務.m_map群組_編號 )
					{
						pk服務.m_map群組_編號.remove( Integer.toString( pk群組.m_i編號 ) );
					}

					synchronized( pk服務.m_map群組_名稱 )
					{
						pk服務.m_map群組_名稱.remove( pk群組.m_sz名稱 );
					}
				}
			}
			break;
		}
	}

	private void 群組打洞()
	{
		// The application thread adds and removes services under this lock.
		synchronized( m_map服務列表 )
		{
			Iterator<Map.Entry<String, 服務類別>> it = m_map服務列表.entrySet().iterator();
			while( it.hasNext() )
			{
				Map.Entry<String, 服務類別> pairs = it.next();
				服務類別 pk服務 = pairs.getValue();

				Iterator<Map.Entry<String, 群組物件>> itGroup = pk服務.m_map群組_編號.entrySet().iterator();
				while( itGroup.hasNext() )
				{
					Map.Entry<String, 群組物件> pkGroupPairs = itGroup.next();
					群組物件 pk群組 = pkGroupPairs.getValue();

					Iterator<Map.Entry<String, 遠方玩家>> itPlayer = pk群組.m_map玩家.entrySet().iterator();
					while( itPlayer.hasNext() )
					{
						Map.Entry<String, 遠方玩家> pkGroupPlayer = itPlayer.next();
						遠方玩家 pk玩家 = pkGroupPlayer.getValue();

						// With a UDP gateway, members with a port above 0 get a 101 at most every
						// 500 ms while the hole punch is pending during their first 5 s, and
						// completed ones get another 101 after more than 15 s since the last send.
						if( m_pk連線狀態.m_b是否有UDP閘道 == true )
						{
							if( pk玩家.m_pkIP.m_iPort > 0 )
							{
								long l現在時間 = 時鐘.現在時間();
								// Integer division truncates, so 4999 ms since creation still
								// counts as under 5 s.
								if( ( l現在時間 - pk玩家.m_pk建立時間.getTime() ) / 1000 < 5 )
								{
									if( pk玩家.m_b打洞完成 == false )
									{
										if( 時鐘.現在時間() - pk玩家.m_pkSendTime.getTime() > 500 )
										{
											pk玩家.m_pkSendTime = 時鐘.現在時間_Date();
											byte[] arbt封包 = Mo.陣列_合併( new byte[] { 101 }, pk服務.m_arbt編號, pk群組.m_arbt編號, m_arbt總編號 );
											UDP_Send( arbt封包, pk玩家.m_pkIP );
										}
									}
								}
								else
								{
									if( pk玩家.m_b打洞完成 == true )
									{
										if( ( l現在時間 - pk玩家.m_pkSendTime.getTime() ) / 1000 > 15 )
										{
											pk玩家.m_pkSendTime = 時鐘.現在時間_Date();
											byte[] arbt封包 = Mo.陣列_合併( new byte[] { 101 }, pk服務.m_arbt編號, pk群組.m_arbt編號, m_arbt總編號 );
											UDP_Send( arbt封包, pk玩家.m_pkIP );
										}
									}
								}
							}
						}
						else
						{

							// Without a gateway, a TCP link to the member's relay at its UDP port
							// minus 1 is opened once; if that relay is this client's own, the main
							// socket is reused and marked 不准釋放.
							if( pk玩家.m_pkTcp == null )
							{
								IPEndPoint pk我的分流IP = null;
								try
								{
									pk我的分流IP = m_pk連線狀態.m_pkSoc.GetIP();
								}
								catch( Exception ex )
								{}

								if( pk我的分流IP == null || pk我的分流IP.m_szIP.equals( pk玩家.m_pk分流udpIP.m_szIP ) == false || pk我的分流IP.m_iPort != pk玩家.m_pk分流udpIP.m_iPort - 1 )
								{
									pk玩家.m_pkTcp = new WTCPSocket();
									pk玩家.m_pkTcp.Connect( pk玩家.m_pk分流udpIP.m_szIP, pk玩家.m_pk分流udpIP.m_iPort - 1 );
								}
								else
								{
									pk玩家.m_pkTcp = m_pk連線狀態.m_pkSoc;
									pk玩家.m_bTcp不准釋放 = true;
								}
							}
							else if( pk玩家.m_bTcp已進多緒 == false && WTCPSocket.EState.已連線 == pk玩家.m_pkTcp.GetState() )
							{

								// Command 49 is sent once per member, after its TCP link reports
								// 已連線.
								byte[] arbt封包 = { 49 };
								TCP_Send( arbt封包, pk玩家.m_pkTcp );

								pk玩家.m_bTcp已進多緒 = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The worker thread; its whole life is one call to 運轉.
	 */
	public class WorkingThread extends Thread
	{
		@Override
		public void run()
		{
			運轉();
		}
	}

	private static void EnableMainThreadNetwork()
	{
		// Replaces the thread policy of the calling thread only, allowing network calls on it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy( policy );
	}

	/**
	 * 無 marks both "nothing pending" in m_e新狀態 and "not started" in m_e目前狀態.
	 */
	private enum ConnectionState
	{
		無, 斷線, UDP連線中, TCP連線中, 斷線收尾, 溝通參數中, 連線成功, UDP斷線重連, TCP斷線重連, 重連主服務,
	}

	/**
	 * Blocks until the worker has finished its teardown, then clears services and counters on the
	 * caller's thread.
	 */
	public void Close()
	{
		收掉連線();

		synchronized( m_map服務列表 )
		{
			m_map服務列表.clear();
		}

		m_i該收的長度 = 0;
		m_iudp_已接收位元組 = 0;
		m_iudp_長度 = 0;

		m_i總編號 = 0;
		m_i存活秒數 = 0;
	}

	/**
	 * No-op if the service is already registered; otherwise it sends join command 31 with the
	 * service code, a receive counter of 0 and the two bytes made from 存活秒數.
	 */
	public void 加入服務( int i服務代碼 )
	{
		synchronized( m_map服務列表 )
		{
			if( m_map服務列表.containsKey( Integer.toString( i服務代碼 ) ) == false )
			{
				服務類別 pk服務 = new 服務類別( i服務代碼 );
				m_map服務列表.put( Integer.toString( pk服務.m_i編號 ), pk服務 );

				byte[] arbt服務代碼 = { 31 };
				byte[] arbt封包 = Mo.陣列_合併( arbt服務代碼, pk服務.m_arbt編號, Mo.數值轉byte_2( 0 ), Mo.數值轉byte_2( m_i存活秒數 ) );
				TCP_Send( arbt封包, null );
			}
		}
	}

	/**
	 * Removes the service locally and sends command 32 with its code; unknown codes are ignored.
	 */
	public void 離開服務( int i服務代碼 )
	{
		synchronized( m_map服務列表 )
		{
			String sz服務代碼 = Integer.toString( i服務代碼 );
			if( m_map服務列表.containsKey( sz服務代碼 ) )
			{
				服務類別 pk服務 = m_map服務列表.get( sz服務代碼 );
				m_map服務列表.remove( sz服務代碼 );

				byte[] arbt命令 = { 32 };
				TCP_Send( Mo.陣列_合併( arbt命令, pk服務.m_arbt編號 ), null );
			}
		}
	}

	public void Send( int i服務代碼, byte[] arbt陣列, String sz字串 )
	{
		Send( i服務代碼, Mo.陣列_合併( arbt陣列, sz字串 ) );
	}

	/**
	 * A call with a single byte[] picks the Send(int, byte[]) overload, since Java tries
	 * non-varargs methods first, so this does not call itself.
	 */
	public void Send( int i服務代碼, byte[]... arByteArray )
	{
		byte[] arbtData = Mo.陣列_合併( arByteArray );
		Send( i服務代碼, arbtData );
	}

	public void Send( int i服務代碼, int iLength, byte[] arByteArray )
	{
		// Sends the first iLength bytes; System.arraycopy throws if iLength is larger than the
		// array.
		byte[] arbt內容 = new byte[iLength];
		System.arraycopy( arByteArray, 0, arbt內容, 0, iLength );
		
		Send( i服務代碼, arbt內容 );
	}
	
	/**
	 * Messages for unregistered services are dropped without sending anything.
	 */
	public void Send( int i服務代碼, byte[] arbtData )
	{
		byte[] arbt命令 = { 30 };

		服務類別 pk服務 = m_map服務列表.get( Integer.toString( i服務代碼 ) );
		if( pk服務 != null )
		{
			封包類別 pk封包 = new 封包類別();
			synchronized( pk服務.m_list發送紀錄 )
			{
				// Numbering and recording happen under the service lock so each message gets a
				// distinct number; the counter wraps from 60000 back to 1.
				pk封包.m_i編號 = pk服務.m_i發送旗標;
				pk封包.m_arbtBuffer = Mo.陣列_合併( arbt命令, pk服務.m_arbt編號, Mo.數值轉byte_2( pk封包.m_i編號 ), arbtData );
				pk服務.m_list發送紀錄.add( pk封包 );
				pk服務.m_i發送旗標 += 1;
				if( pk服務.m_i發送旗標 > 60000 )
					pk服務.m_i發送旗標 = 1;

				// 從最舊的開始移除超過存活秒數 + 20 秒的發送紀錄
				Date pkDate = new Date();
				int i發送紀錄數 = pk服務.m_list發送紀錄.size();
				for( int iii = 0; i發送紀錄數 > 0; iii++, i發送紀錄數-- )
				{
					封包類別 pk已紀錄封包 = pk服務.m_list發送紀錄.get( iii );
					// Records are appended in time order, so pruning stops at the first young one;
					// with 存活秒數 30, records at least 51 s old are removed.
					if( ( pkDate.getTime() - pk已紀錄封包.m_pk時間.getTime() ) / 1000 > m_i存活秒數 + 20 )
					{
						pk服務.m_list發送紀錄.remove( iii );
						iii -= 1;
					}
					else
					{
						break;
					}
				}
			}

			// Sent outside the lock; the kept record lets message 34 resend it later.
			TCP_Send( pk封包.m_arbtBuffer, null );
		}
	}

	public void Send_群組( int i服務代碼, String sz群組名稱, byte[] arbtData )
	{
		byte[] arbt命令 = { 40 };

		服務類別 pk服務 = m_map服務列表.get( Integer.toString( i服務代碼 ) );
		if( pk服務 != null )
		{
			群組物件 pk群組 = pk服務.m_map群組_名稱.get( sz群組名稱 );
			if( pk群組 != null )
			{
				Iterator<Map.Entry<String, 遠方玩家>> it = pk群組.m_map玩家.entrySet().iterator();
				while( it.hasNext() )
				{
					Map.Entry<String, 遠方玩家> pairs = it.next();
					遠方玩家 pk玩家 = pairs.getValue();

					// Layout: 40, the member's 總編號, service, group, own 總編號, then the data; one
					// copy is built per member.
					byte[] arbt待送資料 = Mo.陣列_合併( arbt命令, pk玩家.m_arbt總編號, pk服務.m_arbt編號, pk群組.m_arbt編號, m_arbt總編號, arbtData );
					// UDP goes to the member directly once its hole punch is done, otherwise
					// through its relay; without a gateway members whose TCP link is not open yet
					// are skipped.
					if( m_pk連線狀態.m_b是否有UDP閘道 == true )
					{
						if( pk玩家.m_b打洞完成 == true )
							UDP_Send( arbt待送資料, pk玩家.m_pkIP );
						else
							UDP_Send( arbt待送資料, pk玩家.m_pk分流udpIP );
					}
					else
					{
						if( pk玩家.m_pkTcp != null )
							TCP_Send( arbt待送資料, pk玩家.m_pkTcp );
					}
				}
			}
		}
	}

	private static String toHex( byte bt位元組 )
	{
		String ret = "";
		// Shift binds tighter than &, so negative bytes still give two digits: (byte)0xCA is -54,
		// -54 >> 4 is -4, and -4 & 15 is 12, giving "C"; -54 & 15 is 10, giving "A".
		int i = bt位元組 >> 4 & 15;
		ret += "0123456789ABCDEF".charAt( i );
		i = bt位元組 & 15;
		ret += "0123456789ABCDEF".charAt( i );
		return ret;
	}

	enum ReceiveState
	{
		e閒置, e收封包檔頭中, e收資料中,
	}

	/**
	 * Returns the payload of one datagram or null; the sender address is updated whenever Recv
	 * reports one, even if the datagram is then rejected.
	 */
	public byte[] Receive_udp()
	{

		try
		{

			InetSocketAddress kSource = m_pkUDP底層.Recv();
			if( kSource != null )
				m_pkudp_來源IP = new IPEndPoint( kSource.getAddress().getHostAddress(), kSource.getPort() );
			if( m_pkUDP底層.Available() > 0 )
			{
				m_arbtudp_接收 = m_pkUDP底層.GetReadData();
				m_iudp_已接收位元組 = m_arbtudp_接收.length;

				if( m_iudp_已接收位元組 > 4 )
				{
					// The first 4 bytes give the payload length, accepted from 1 up to the bytes
					// received minus 4; a 10-byte datagram declaring 6 returns bytes 4-9.
					m_iudp_長度 = Mo.Byte轉數值( m_arbtudp_接收[0], m_arbtudp_接收[1], m_arbtudp_接收[2], m_arbtudp_接收[3] );
					if( m_iudp_長度 >= 1 && m_iudp_長度 <= ( m_iudp_已接收位元組 - 4 ) )
					{
						return Mo.陣列_取出( m_arbtudp_接收, 4, m_iudp_長度 );
					}
					Log.e( "[WClient]", "Receive UDP Error:" + m_pkudp_來源IP.m_szIP );
				}
			}
		}
		catch( Exception ex )
		{
			Log.e( "WClient", "解析udp包 exception" + ex.getMessage() );
		}

		return null;
	}

	/**
	 * Polls the main socket without consuming frames.
	 */
	public void ReceiveTCP()
	{
		WTCPSocket pkTcp = m_pk連線狀態.m_pkSoc;

		if( pkTcp != null )
			pkTcp.Recv();
	}

	/**
	 * Two-phase read: the 3-byte header, then the payload once the socket reports that many bytes;
	 * returns the length for a complete frame, 0 when incomplete, and -1 when the frame exceeds
	 * the buffer, leaving m_e狀態 at e收資料中.
	 */
	public int Receive_TCP( byte[] arbt資料Buf, int iBuf大小 )
	{
		WTCPSocket pkTcp = m_pk連線狀態.m_pkSoc;

		if( pkTcp != null )
		{
			pkTcp.Recv();

			// 先收 3 位元組的長度檔頭，再收對應長度的資料
			if( ReceiveState.e閒置 == m_e狀態 )
			{
				// Both phases can complete in one call when header and payload have already
				// arrived.
				if( pkTcp.GetRecvData( m_arbt長度封包, m_arbt長度封包.length ) )
				{
					m_i該收的長度 = Mo.Byte轉數值( m_arbt長度封包[0], m_arbt長度封包[1], m_arbt長度封包[2] );
					m_k收封包計時器.開始計時();
					m_e狀態 = ReceiveState.e收資料中;
				}
			}

			if( ReceiveState.e收資料中 == m_e狀態 )
			{

				if( m_i該收的長度 > iBuf大小 || m_i該收的長度 > arbt資料Buf.length )
				{
					Log.e( "[WClient]", "接收封包Buffer太小, 需要: " + Integer.toString( m_i該收的長度 ) );
					return -1;
				}

				if( pkTcp.GetRecvData( arbt資料Buf, m_i該收的長度 ) )
				{
					Log.e( "[WClient]", "封包接收完畢:" + Integer.toString( m_i該收的長度 ) );
					m_k收封包計時器.開始計時();
					m_e狀態 = ReceiveState.e閒置;
					return m_i該收的長度;
				}
			}
		}

		return 0;
	}

	/**
	 * A null socket means the main relay socket; failures are logged, and the keep-alive timer
	 * restarts only after a successful send.
	 */
	public void TCP_Send( byte[] arbtBuffer, WTCPSocket pkSoc )
	{
		if( arbtBuffer == null )
			return;

		if( pkSoc == null )
			pkSoc = m_pk連線狀態.m_pkSoc;

		byte[] arbt長度 = new byte[arbtBuffer.length + 3];

		int i長度 = arbtBuffer.length;
		// Big-endian 24-bit length: a 300-byte buffer gets the header 0x00 0x01 0x2C.
		arbt長度[0] = (byte)( ( i長度 >> 16 ) & 0xFF );
		arbt長度[1] = (byte)( ( i長度 >> 8 ) & 0xFF );
		arbt長度[2] = (byte)( i長度 & 0xFF );

		System.arraycopy( arbtBuffer, 0, arbt長度, 3, i長度 );

		try
		{
			pkSoc.Send( arbt長度 );
			m_k存活封包計時器.開始計時();
		}
		catch( Exception ex )
		{
			if( ex.getMessage() != null )
			{
				Log.v( "[TCP_Send] failed:", ex.getMessage() );
			}
			else
			{
				Log.v( "[TCP_Send] failed:", "" );
			}
		}
	}

	public void UDP_Send( byte[] arbtData, String szIP, int iPort )
	{
		UDP_Send( arbtData, new IPEndPoint( szIP, iPort ) );
	}

	/**
	 * Prefixes the data with its length in 4 bytes, the layout Receive_udp expects; send errors
	 * are logged.
	 */
	public void UDP_Send( byte[] arbtData, IPEndPoint pkIP )
	{
		byte[] arbt長度 = Mo.數值轉byte_4( arbtData.length );

		try
		{
			m_pkUDP底層.SendTo( Mo.陣列_合併( arbt長度, arbtData ), pkIP );
		}
		catch( Exception e )
		{
			Log.e( "[WClient]", "UDP_Send() Error" );
		}
	}
}
