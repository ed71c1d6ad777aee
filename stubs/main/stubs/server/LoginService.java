package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login protocol of the central server stand-in, on the service that runs it. After the
 * join it sends a key (21); it checks the session key of 22, upper-case hex of
 * MD5(game id text + key text) (a wrong one, or a game it doesn't serve, is refused with 1 and code 2), answers with the
 * device's accounts (29, "type,account,nick,accesscode" joined by tabs), logs in by 26 (flag 0
 * guest, 1 access code, 2 password) with 30 and, after the client's 24, 25. Refusals are 1 with
 * LoginModule's codes (107 no such account, 108 wrong password, 104 a wrong access code, 106 an
 * unknown flag), each followed by a new key, which the client answers with a new handshake. Accounts
 * are kept per device id; accounts with passwords can be given at start.
 */
public class LoginService implements CentralServer.ServiceHandler
{
	/** One account: type 0 guest, 1 account with a password, 2 Facebook. */
	static class Account
	{
		byte m_btType;
		String m_szName;
		String m_szNick = "";
		String m_szPassword = "";
		String m_szAccessCode = "";
	}

	/** Where a player is in the login: its key, its device, the account waiting for 24. */
	static class Session
	{
		short m_sKey;
		String m_szDevice = null;
		Account m_kPending = null;
	}

	private final SecureRandom m_kRandom = new SecureRandom();
	private final Map<String, Account> m_mapAccounts = new HashMap<String, Account>();
	private final Map<String, List<Account>> m_mapDeviceAccounts = new HashMap<String, List<Account>>();
	private final List<Account> m_listEveryDevice = new ArrayList<Account>();
	private final Map<CentralServer.Player, Session> m_mapSessions = new HashMap<CentralServer.Player, Session>();
	private final List<Integer> m_listGameIds = new ArrayList<Integer>();
	private int m_iNextGuest = 1;

	/** A login service for the given game ids; with none given, every game may log in. */
	public LoginService(int... aiGameIds)
	{
		for (int iGameId : aiGameIds)
			m_listGameIds.add(iGameId);
	}

	/**
	 * An account with a password, listed (without an access code) for the device, or for every
	 * device when szDevice is "*".
	 */
	public synchronized void AddAccount(String szDevice, byte btType, String szName, String szPassword)
	{
		Account kAccount = new Account();
		kAccount.m_btType = btType;
		kAccount.m_szName = szName;
		kAccount.m_szPassword = szPassword;
		m_mapAccounts.put(Key(btType, szName), kAccount);
		if (szDevice.equals("*"))
			m_listEveryDevice.add(kAccount);
		else
			DeviceAccounts(szDevice).add(kAccount);
	}

	private static String Key(byte btType, String szName)
	{
		return btType + ":" + szName;
	}

	private List<Account> DeviceAccounts(String szDevice)
	{
		List<Account> list = m_mapDeviceAccounts.get(szDevice);
		if (list == null)
		{
			list = new ArrayList<Account>();
			m_mapDeviceAccounts.put(szDevice, list);
		}
		return list;
	}

	@Override
	public synchronized void OnJoin(CentralServer.Player kPlayer, int iService)
	{
		Session kSession = new Session();
		m_mapSessions.put(kPlayer, kSession);
		SendKey(kPlayer, iService, kSession);
	}

	private void SendKey(CentralServer.Player kPlayer, int iService, Session kSession)
	{
		kSession.m_sKey = (short) m_kRandom.nextInt(65536);
		kSession.m_kPending = null;
		kPlayer.Send(iService, CentralServer.Concat(new byte[] { 21 }, CentralServer.Short2(kSession.m_sKey)));
	}

	private void Refuse(CentralServer.Player kPlayer, int iService, Session kSession, int iCode)
	{
		kPlayer.Send(iService, CentralServer.Concat(new byte[] { 1 }, CentralServer.Short2(iCode)));
		SendKey(kPlayer, iService, kSession);
	}

	@Override
	public synchronized boolean OnData(CentralServer.Player kPlayer, int iService, byte[] arbtPayload)
	{
		Session kSession = m_mapSessions.get(kPlayer);
		if (kSession == null)
			return false;
		Reader kIn = new Reader(arbtPayload);
		switch (kIn.Byte())
		{
			case 22:
			{
				int iGameId = kIn.Short();
				String szDevice = kIn.String();
				String szSessionKey = kIn.String();
				boolean bKnownGame = m_listGameIds.isEmpty() || m_listGameIds.contains(iGameId);
				if (!bKnownGame || !szSessionKey.equals(SessionKey(iGameId, kSession.m_sKey)))
				{
					Refuse(kPlayer, iService, kSession, 2);
					return true;
				}
				kSession.m_szDevice = szDevice;
				StringBuilder kList = new StringBuilder();
				List<Account> listShown = new ArrayList<Account>(m_listEveryDevice);
				for (Account kAccount : DeviceAccounts(szDevice))
					if (!listShown.contains(kAccount))
						listShown.add(kAccount);
				for (Account kAccount : listShown)
				{
					boolean bOnDevice = DeviceAccounts(szDevice).contains(kAccount);
					kList.append(kAccount.m_btType).append(',').append(kAccount.m_szName).append(',').append(kAccount.m_szNick)
						.append(',').append(bOnDevice ? kAccount.m_szAccessCode : "").append('\t');
				}
				kPlayer.Send(iService, Message(29, kList.toString()));
				return true;
			}
			case 26:
			{
				if (kSession.m_szDevice == null)
				{
					Refuse(kPlayer, iService, kSession, 106);
					return true;
				}
				byte btType = kIn.Byte();
				String szName = kIn.String();
				String szSecret = kIn.String();
				byte btFlag = kIn.Byte();
				Account kAccount = m_mapAccounts.get(Key(btType, szName));
				int iError = 0;
				if (btFlag == 0 && btType == 0 && szName.isEmpty())
				{
					kAccount = new Account();
					kAccount.m_btType = 0;
					kAccount.m_szName = "guest" + (m_iNextGuest++);
					m_mapAccounts.put(Key((byte) 0, kAccount.m_szName), kAccount);
				}
				else if (btFlag == 1 && btType == 2 && kAccount == null && !szSecret.isEmpty())
				{
					// A Facebook account is known by its user id; the token comes from the sign-in.
					kAccount = new Account();
					kAccount.m_btType = 2;
					kAccount.m_szName = szName;
					m_mapAccounts.put(Key((byte) 2, szName), kAccount);
				}
				else if (kAccount == null)
					iError = 107;
				else if (btFlag == 0)
					iError = kAccount.m_btType == 0 && DeviceAccounts(kSession.m_szDevice).contains(kAccount) ? 0 : 104;
				else if (btFlag == 1)
					iError = kAccount.m_btType == 2 || (!szSecret.isEmpty() && szSecret.equals(kAccount.m_szAccessCode)) ? 0 : 104;
				else if (btFlag == 2)
					iError = !kAccount.m_szPassword.isEmpty() && kAccount.m_szPassword.equals(szSecret) ? 0 : 108;
				else
					iError = 106;
				if (iError != 0)
				{
					Refuse(kPlayer, iService, kSession, iError);
					return true;
				}
				if (kAccount.m_szAccessCode.isEmpty() || btType == 2)
					kAccount.m_szAccessCode = String.format("%08X", m_kRandom.nextInt());
				kSession.m_kPending = kAccount;
				ByteArrayOutputStream kOut = new ByteArrayOutputStream();
				kOut.write(30);
				kOut.write(kAccount.m_btType);
				WriteString(kOut, kAccount.m_szName);
				WriteString(kOut, kAccount.m_szAccessCode);
				kPlayer.Send(iService, kOut.toByteArray());
				return true;
			}
			case 24:
			{
				Account kAccount = kSession.m_kPending;
				if (kAccount == null)
				{
					Refuse(kPlayer, iService, kSession, 106);
					return true;
				}
				kSession.m_kPending = null;
				List<Account> list = DeviceAccounts(kSession.m_szDevice);
				if (!list.contains(kAccount))
					list.add(kAccount);
				kPlayer.Send(iService, new byte[] { 25 });
				return true;
			}
			default:
				return false;
		}
	}

	/** The session key the client computes: upper-case hex of MD5, each byte without padding. */
	static String SessionKey(int iGameId, short sKey)
	{
		try
		{
			byte[] arbt = MessageDigest.getInstance("MD5").digest((iGameId + Short.toString(sKey)).getBytes(StandardCharsets.UTF_8));
			StringBuilder kHex = new StringBuilder();
			for (byte bt : arbt)
				kHex.append(Integer.toHexString(bt & 0xFF));
			return kHex.toString().toUpperCase();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static byte[] Message(int iCommand, String szText)
	{
		ByteArrayOutputStream kOut = new ByteArrayOutputStream();
		kOut.write(iCommand);
		WriteString(kOut, szText);
		return kOut.toByteArray();
	}

	static void WriteString(ByteArrayOutputStream kOut, String szText)
	{
		byte[] arbt = szText.getBytes(StandardCharsets.UTF_8);
		kOut.write(arbt.length >> 8);
		kOut.write(arbt.length);
		kOut.write(arbt, 0, arbt.length);
	}

	/** Reads a payload: bytes, big-endian numbers and UTF-8 strings after a 2-byte length. */
	static class Reader
	{
		private final byte[] m_arbt;
		private int m_iPos = 0;

		Reader(byte[] arbt)
		{
			m_arbt = arbt;
		}

		byte Byte()
		{
			return m_arbt[m_iPos++];
		}

		int Short()
		{
			int i = CentralServer.UShort(m_arbt, m_iPos);
			m_iPos += 2;
			return i;
		}

		String String()
		{
			int iLength = Short();
			String sz = new String(m_arbt, m_iPos, iLength, StandardCharsets.UTF_8);
			m_iPos += iLength;
			return sz;
		}
	}
}
