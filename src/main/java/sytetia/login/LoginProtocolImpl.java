/*
 * Runs the client side of a login server exchange over an INetService, first a handshake and then
 * login requests. Start posts a Runnable on an Android Handler that polls the service about once a
 * second for a packet in this protocol group and dispatches it by ID. In the handshake, L2C_SecKey
 * brings a key that is answered with C2L_ReqAcc, and L2C_AccountList stores the account list, sets
 * initialized and posts a successful handshake event. Each login method sends C2L_ReqAuth with a
 * mode flag once initialized, and otherwise posts a failed login result. An L2C_ResAuth reply is
 * stored in preLoginData, and that object is handed to the event handler when L2C_Login arrives.
 */
package sytetia.login;

import android.os.Handler;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import evdevik.api.INetService;
import evdevik.api.Protocol;
import evdevik.wclient.PacketParser;

import sytetia.base.ui.IEventHandler;
import sytetia.base.ui.EventDispatcher;
import sytetia.base.util.APLog;

public class LoginProtocolImpl extends ILoginProtocol
{
	/**
	 * Mode flags written as the last byte of C2L_ReqAuth. RetrieveAccount sends the PASSWORD flag.
	 */
	private static final byte LOGIN_PROTOCOL_FLAG_FAST         = 0;
	private static final byte LOGIN_PROTOCOL_FLAG_ACCESSCODE   = 1;
	private static final byte LOGIN_PROTOCOL_FLAG_PASSWORD     = 2;
	private static final byte LOGIN_PROTOCOL_FLAG_RETRIEVE     = 3;
	private static final byte LOGIN_PROTOCOL_FLAG_BIND         = 4;

	/**
	 * Holds the type, account and access code from the latest L2C_ResAuth. A successful
	 * EVENT_LOGIN_RESULT carries it as event data.
	 */
	public class PreLoginData
	{
		public byte m_btType = 0;
		public String m_szAccount = "";
		public String m_szAccessCode = "";
	}

	/**
	 * Static, so every instance shares these values, and each L2C_ResAuth overwrites them.
	 */
	public static String m_szAccount = "";
	public static String m_szAccessCode = "";

	// Polls the network service for incoming packets once a second.
	Runnable m_kRunnable = new Runnable()
	{
		// Reads at most one packet per run, then schedules itself again. The next poll therefore
		// comes one second after the previous one has finished.
		@Override
		public void run()
		{
			解析中控命令(m_k服務);
			m_kHandler.postDelayed(m_kRunnable, 1000);
		}
	};

	/**
	 * Set true only when L2C_AccountList arrives, and never reset here. Until then, login calls
	 * fail at once and GetServerAccountListString returns null.
	 */
	private boolean initialized = false;
	private String deviceUniqueId="";
	private IEventHandler eventHandler = null;
	/**
	 * The L2C_SecKey value in decimal form, which is mixed into the session key.
	 */
	private String m_szPublicKey = "";
	private String accountListString = "";
	private String gameServiceNo = "";

	protected Handler				m_kHandler = null;
	protected int					m_i協定群組編號 = 0;
	protected INetService			m_k服務 = null;
	protected ILoginModule.EState	m_e狀態 = ILoginModule.EState.None;
	private PreLoginData			preLoginData = new PreLoginData();

	/**
	 * Only stores its arguments. Polling begins when Start is called.
	 */
	public LoginProtocolImpl(String sz裝置唯一碼, String szGameServiceNo, int iProtocolGroupNo, INetService kNetService)
	{
		m_i協定群組編號 = iProtocolGroupNo;
		m_k服務 = kNetService;
		deviceUniqueId = sz裝置唯一碼;
		gameServiceNo = szGameServiceNo;
		initialized = false;
	}

	@Override
	public void Start()
	{
		Log.e("登入服務通用基底", "Start() 啟動工作迴圈.");
		啟動工作迴圈();
	}

	@Override
	public void Dispose()
	{
		停止工作迴圈();
	}

	@Override
	public void SetEventHandler(IEventHandler kEventHandler)
	{
		eventHandler = kEventHandler;
	}

	@Override
	public void FastLogin(String szAccount)
	{
		if(!initialized)
		{
			// A result of 0 with detail -1 marks a call made before the handshake finished.
			EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, -1, eventHandler);
		}
		else
		{
			PacketParser	k封包解析 = new PacketParser();
			k封包解析.AddByte((byte) Protocol.C2L_ReqAuth);
			// Fast login always sends account type 0 and an empty second string.
			k封包解析.AddByte((byte)0);
			k封包解析.AddStringUTF8(szAccount);
			k封包解析.AddStringUTF8("");
			k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_FAST);
			Log.e("[遊戲登入服務]", "傳送C2L_Login by accesscode");
			m_k服務.SendPacket(k封包解析.ToBytes());
		}
	}

	@Override
	public void LoginByAccessCode(byte btAccountType, String szAccount, String szAccessCode, Object objExtraData)
	{
		if(!initialized)
		{
			EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, -1, eventHandler);
		}
		else
		{
			PacketParser	k封包解析 = new PacketParser();
			k封包解析.AddByte((byte) Protocol.C2L_ReqAuth);
			k封包解析.AddByte(btAccountType);
			k封包解析.AddStringUTF8(szAccount);
			k封包解析.AddStringUTF8(szAccessCode);
			// Types 1 and 2 both use the ACCESSCODE flag. For any other type except 0, the packet
			// ends after the access code.
			if (btAccountType == 0) 
			{
				k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_FAST);
			}
			else if(1 == btAccountType)
			{
				k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_ACCESSCODE);
			}
			else if(2 == btAccountType)
			{
				k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_ACCESSCODE);
			}
			Log.e("[遊戲登入服務]", "傳送C2L_Login by accesscode");
			m_k服務.SendPacket(k封包解析.ToBytes());
		}	
	}

	@Override
	public void LoginByPassword(byte btAccountType, String szAccount, String szPassword, Object objExtraData)
	{
		if(!initialized)
		{
			EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, -1, eventHandler);
		}
		else
		{
			PacketParser	k封包解析 = new PacketParser();
			k封包解析.AddByte((byte) Protocol.C2L_ReqAuth);
			k封包解析.AddByte(btAccountType);
			k封包解析.AddStringUTF8(szAccount);
			k封包解析.AddStringUTF8(szPassword);
			k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_PASSWORD);
			Log.e("[遊戲登入服務]", "傳送C2L_ReqAuth by password");
			m_k服務.SendPacket(k封包解析.ToBytes());
		}		
	}

	@Override
	public void RetrieveAccount(byte btAccountType, String szAccount, String szPassword, Object objExtraData)
	{
		if(!initialized)
		{
			EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, -1, eventHandler);
		}
		else
		{
			PacketParser	k封包解析 = new PacketParser();
			k封包解析.AddByte((byte) Protocol.C2L_ReqAuth);
			k封包解析.AddByte(btAccountType);
			k封包解析.AddStringUTF8(szAccount);
			k封包解析.AddStringUTF8(szPassword);
			k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_PASSWORD);
			// Sends the same packet as LoginByPassword. Only the log text differs.
			Log.e("[遊戲登入服務]", "傳送C2L_Login RetrieveAccount (= login by password)");
			m_k服務.SendPacket(k封包解析.ToBytes());
		}		
	}

	@Override
	public void Bind(byte btAccountType, String szAccount, String szPassword, Object objExtraData)
	{
		if(!initialized)
		{
			EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, -1, eventHandler);
		}
		else
		{
			PacketParser	k封包解析 = new PacketParser();
			k封包解析.AddByte((byte) Protocol.C2L_ReqAuth);
			k封包解析.AddByte(btAccountType);
			k封包解析.AddStringUTF8(szAccount);
			k封包解析.AddStringUTF8(szPassword);
			// Same layout as a password login, but with the BIND flag.
			k封包解析.AddByte(LOGIN_PROTOCOL_FLAG_BIND);
			m_k服務.SendPacket(k封包解析.ToBytes());
		}
	}

	@Override
	public INetService.EState GetServiceState()
	{
		// Uses the service from the constructor without checking it for null.
		return m_k服務.GetState();
	}
	
	@Override
	public String GetServerAccountListString()
	{
		// Returning null keeps "handshake not done" apart from an empty list.
		if(!initialized)
			return null;
		
		return accountListString;
	}
	@Override
	public void CreateChar(String szCharData)
	{
	}
	protected void 啟動工作迴圈()
	{
		Log.e("登入服務通用基底", "Start() 啟動Handler.");
		// The Handler is created once. It is bound to the Looper of the thread that calls Start,
		// and the polling runs on that thread.
		if ( m_kHandler == null)
		{
			m_kHandler = new Handler();
		}        
        m_kHandler.postDelayed(m_kRunnable, 1000);
	}

	protected void 停止工作迴圈()
	{
		if(m_kHandler != null)
		{
			m_kHandler.removeCallbacks(m_kRunnable);
			m_kHandler = null;			
		}
		// Clearing the Runnable as well means Start cannot resume polling on this instance.
		m_kRunnable = null;	
	}
	
	protected String CalculateMD5(String szData)
	{
	    MessageDigest pkDigest;
	    String szMD5 = "";
	    try 
	    {
	        pkDigest = MessageDigest.getInstance("MD5");
	    } 
	    catch (NoSuchAlgorithmException e)
	    {
	        // If MD5 is unavailable, the result is an empty string.
	        return szMD5;
	    }
	    pkDigest.update(szData.getBytes(), 0, szData.length());
	    byte[] arbtMD5 = pkDigest.digest();

	    szMD5 = new String();
	    for (int i = 0; i < arbtMD5.length; i++)
	    {
	        // The mask turns a signed byte into 0–255 before hex conversion. For example, byte -1
	        // becomes 255, which gives "ff" and then "FF".
	        int iDigit = arbtMD5[i]&0x00FF;
	        szMD5 = szMD5 + Integer.toHexString(iDigit);
	    }
	    szMD5 = szMD5.toUpperCase();
	    return szMD5;
	}

	// Keeps access codes out of the log output.
	private static String maskSecret(String szSecret)
	{
		// Null and empty values pass through unchanged. Anything else becomes a fixed "***", so
		// the secret's length is not shown either.
		if(szSecret == null || szSecret.isEmpty())
			return szSecret;
		return "***";
	}
	
	protected void 解析中控命令(INetService k服務)
	{
		if(k服務 != null)
		{		
			PacketParser pk封包解析 = k服務.GetPacket(m_i協定群組編號);
			if(pk封包解析 != null)
			{
				// The first unsigned byte of every packet is its message ID, and the ID picks the
				// branch below.
				int iID = pk封包解析.Get_UByte_2_Short();

				APLog.e("[遊戲登入服務]", "解析中控命令", "TT Account2:" + m_szAccount);

				if(Protocol.L2C_SecKey == iID)
				{
					// Read as an unsigned 16-bit value. For example, 513 is stored as "513".
					int iKey = pk封包解析.Get_UShort();
					m_szPublicKey = Integer.toString(iKey);

					Log.e("[遊戲登入服務]", "[登入]接收到L2C_SecKey(21)Login Server傳來Public Key.");
					Log.e("[遊戲登入服務]", "[登入]L2C_SecKey(21)內容: " + m_szPublicKey + " " + deviceUniqueId + " " + gameServiceNo);
					// Replies straight away, which is the second step of the handshake.
					SendAuthResponsePacket(deviceUniqueId, m_szPublicKey, gameServiceNo, k服務);
				}
				else
				if( Protocol.L2C_AccountList == iID )
				{
					Log.e("[遊戲登入服務]", "[登入]接收到L2C_AccountList(29)，中控回傳這台機器的帳號清單");
					String sz帳號清單字串 = pk封包解析.Get_StringUTF8();
					// The list is stored before initialized is set and the event is posted, so a
					// handler reacting to the event can already read it.
					accountListString = sz帳號清單字串;

					initialized = true;
					EventDispatcher.PostEvent(EVENT_HANDSHAKE_RESULT, 1, 0, eventHandler);
				}
					
				else
				if(Protocol.L2C_ResAuth == iID)
					{
						APLog.e("[遊戲登入服務]", "解析中控命令", "收到L2c_ResAuth(30)");

						//處理帳號密碼登入.
						byte btType = pk封包解析.Get_Byte();
						// The read order is type, account, then access code, and it must match the
						// server's packet layout.
						m_szAccount = pk封包解析.Get_StringUTF8();
						m_szAccessCode = pk封包解析.Get_StringUTF8();

						APLog.e("[遊戲登入服務]", "解析中控命令", "解析Type:" + btType);
						APLog.e("[遊戲登入服務]", "解析中控命令", "解析Account:" + m_szAccount);
						APLog.e("[遊戲登入服務]", "解析中控命令", "解析AccessCode:" + maskSecret(m_szAccessCode));

						String szType  = String.valueOf(btType);
						APLog.e("[遊戲登入服務]", "解析中控命令", "Byte 2 String:" + szType);

						//覆蓋給上次的轉換值
						preLoginData.m_btType = btType;
						preLoginData.m_szAccount = m_szAccount;
						preLoginData.m_szAccessCode = m_szAccessCode;

						APLog.e("[遊戲登入服務]", "解析中控命令", "預解析Account:" + preLoginData.m_szAccount);
						APLog.e("[遊戲登入服務]", "解析中控命令", "預解析AccessCode:" + maskSecret(preLoginData.m_szAccessCode));

						// 準備送出C2L_Login選遊戲
						pk封包解析.AddByte((byte) Protocol.C2L_Login);
						k服務.SendPacket(pk封包解析.ToBytes());
						APLog.e("[遊戲登入服務]", "解析中控命令", "[登入]傳送C2L_Login 選遊戲封包 Server");
						APLog.e("[遊戲登入服務]", "解析中控命令", "預解析Account2:" + m_szAccount);
						APLog.e("[遊戲登入服務]", "解析中控命令", "預解析AccessCode2:" + maskSecret(m_szAccessCode));

					}
				else
				if(Protocol.L2C_Login == iID)
				{
					Log.e("[遊戲登入服務]", "[登入]接收到L2C_Login");
					APLog.e("[遊戲登入服務]", "解析中控命令", "分派前Account:" + m_szAccount);
					APLog.e("[遊戲登入服務]", "解析中控命令", "分派前AccessCode:" + maskSecret(m_szAccessCode));
					// Success carries the data from the most recent L2C_ResAuth. It is empty if
					// none has arrived yet.
					EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 1, preLoginData, eventHandler);
				}
				else
				if( Protocol.L2C_Error == iID )
				{
					Log.e("[遊戲登入服務]", "[登入]接收到L2C_Error");
					// A generic error is reported as a failed login with detail 0.
					EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, 0, eventHandler);
				}
				else
				if( Protocol.L2C_ResError == iID )
				{
					short sErrorCode = pk封包解析.Get_UShort();

					// Code 0 is ignored entirely.
					if(sErrorCode != 0)
					{
						Log.e("[遊戲登入服務]", "Login Server回傳失敗，重新登入: ErrorCode=" + Short.toString(sErrorCode));

						// Code 2 fails the handshake. Codes 3 and 4 force a close with the code as
						// the first argument. Code 5 fails the handshake before initialization and
						// fails the login after it. Codes 101 to 111 fail the login with the code.
						// Any other code is only logged.
						switch(sErrorCode)
						{
						case 2:
							EventDispatcher.PostEvent(EVENT_HANDSHAKE_RESULT, 0, sErrorCode, eventHandler);
							break;

						case 3:
							EventDispatcher.PostEvent(EVENT_FORCE_CLOSE, sErrorCode, 0, eventHandler);						
							break;

						case 4:
							EventDispatcher.PostEvent(EVENT_FORCE_CLOSE, sErrorCode, 0, eventHandler);						
							break;

						case 5:
							if(!initialized)
								EventDispatcher.PostEvent(EVENT_HANDSHAKE_RESULT, 0, sErrorCode, eventHandler);
							else
								EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, (int)sErrorCode, eventHandler);
							break;

						case 101:
						case 102:
						case 103:
						case 104:
						case 105:
						case 106:
						case 107:
						case 108:
						case 109:
						case 110:
						case 111:
								EventDispatcher.PostEvent(EVENT_LOGIN_RESULT, 0, (int)sErrorCode, eventHandler);
							break;

						default:
							break;
						}
					}
				}

				APLog.e("[遊戲登入服務]", "解析中控命令", "ZZ Account2:" + m_szAccount);
			}	
		}
	}
	
	private void SendAuthResponsePacket(String szUniqueID, String szPublicKey, String szGameServerAuthCode, INetService k服務)
	{		
		// The session key is MD5 of the game service number followed by the key. For example, "12"
		// and "513" give MD5("12513") in uppercase hex.
		String szSessionKey = CalculateMD5(szGameServerAuthCode + szPublicKey);
		// gameServiceNo must be a decimal number in short range. Otherwise parseShort throws a
		// NumberFormatException, for example on "40000".
		short sGameID = Short.parseShort(szGameServerAuthCode);

		PacketParser kPacketParser = new PacketParser();
		// Field order is message ID, game ID as two bytes, device ID, then session key.
		kPacketParser.AddByte((byte) Protocol.C2L_ReqAcc);
		kPacketParser.Addint_2(sGameID);
		kPacketParser.AddStringUTF8(szUniqueID);
		kPacketParser.AddStringUTF8(szSessionKey);
		Log.v("[腳踏車登入服務V2]", "[登入]傳送C2L_ReqAcc(22)傳送認證應答封包給Server, UniqueID=" + szUniqueID);
		k服務.SendPacket(kPacketParser.ToBytes());		
	}
}
