package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the central server (a game's server, not to be had here): a small TCP server on
 * this machine that speaks the client's protocol. Every message is a 3-byte big-endian length and
 * a body whose first byte is the command: hello 112, join 31, leave 32, numbered data 30 with the
 * resend requests 41 (client) and 34 (server), reconnect 113, keepalive 0xFF, server list 8.
 * The services it hosts are its start configuration; a hosted service without a handler that
 * claims a payload sends it back to its sender. Its operator (a run or a test) can kick a
 * client, close a service, drop a connection and send server-list updates.
 */
public class CentralServer
{
	/** Handles the payloads of a hosted service; login and billing plug in here. */
	public interface ServiceHandler
	{
		/** Called once the client's join of the service is accepted. */
		void OnJoin(Player kPlayer, int iService);

		/** Returns true when the payload was handled, false to let the next handler (or the echo) have it. */
		boolean OnData(Player kPlayer, int iService, byte[] arbtPayload);
	}

	/** Sequence numbers and send history of one joined service. */
	static class ServiceState
	{
		int m_iNextSend = 1;
		int m_iNextExpected = 1;
		final TreeMap<Integer, byte[]> m_mapSent = new TreeMap<Integer, byte[]>();
	}

	/** A logged-in client: it keeps its id, random number and services across reconnects. */
	public class Player
	{
		public final int m_iId;
		public final int m_iRandom;
		volatile Socket m_kSocket;
		final Map<Integer, ServiceState> m_mapServices = new HashMap<Integer, ServiceState>();
		final List<byte[]> m_listReceived = new ArrayList<byte[]>();

		Player(int iId, int iRandom, Socket kSocket)
		{
			m_iId = iId;
			m_iRandom = iRandom;
			m_kSocket = kSocket;
		}

		/** Sends a body on this player's current connection, with its 3-byte length. */
		public void SendRaw(byte[] arbtBody)
		{
			Socket kSocket = m_kSocket;
			if (kSocket == null)
				return;
			byte[] arbtFrame = new byte[arbtBody.length + 3];
			arbtFrame[0] = (byte) (arbtBody.length >> 16);
			arbtFrame[1] = (byte) (arbtBody.length >> 8);
			arbtFrame[2] = (byte) arbtBody.length;
			System.arraycopy(arbtBody, 0, arbtFrame, 3, arbtBody.length);
			try
			{
				synchronized (kSocket)
				{
					OutputStream kOut = kSocket.getOutputStream();
					kOut.write(arbtFrame);
					kOut.flush();
				}
			}
			catch (IOException e)
			{
				Log("send to player " + m_iId + " failed: " + e.getMessage());
			}
		}

		/** Sends a numbered data payload (30) on a joined service. */
		public synchronized void Send(int iService, byte[] arbtPayload)
		{
			byte[] arbtBody = Number(iService, arbtPayload);
			if (arbtBody != null)
				SendRaw(arbtBody);
		}

		/** Numbers and keeps a payload as if sent, but it is lost on the way: the next one arrives with a gap. */
		public synchronized void SendLost(int iService, byte[] arbtPayload)
		{
			Number(iService, arbtPayload);
		}

		private byte[] Number(int iService, byte[] arbtPayload)
		{
			ServiceState kState = m_mapServices.get(iService);
			if (kState == null)
				return null;
			int iSeq = kState.m_iNextSend;
			kState.m_iNextSend = iSeq >= 60000 ? 1 : iSeq + 1;
			byte[] arbtBody = Concat(new byte[] { 30 }, Short2(iService), Short2(iSeq), arbtPayload);
			kState.m_mapSent.put(iSeq, arbtBody);
			return arbtBody;
		}

		/** Sends an unnumbered data payload (30 with sequence 0). */
		public void SendUnnumbered(int iService, byte[] arbtPayload)
		{
			SendRaw(Concat(new byte[] { 30 }, Short2(iService), Short2(0), arbtPayload));
		}

		/** Kicks the client (35). */
		public void Kick()
		{
			SendRaw(new byte[] { 35 });
		}

		/** Closes one service by the server (33). */
		public void CloseService(int iService)
		{
			synchronized (this)
			{
				m_mapServices.remove(iService);
			}
			SendRaw(Concat(new byte[] { 33 }, Short2(iService)));
		}

		/** Closes a service with a message (31), as a refused join does. */
		public void RefuseService(int iService, String szMessage)
		{
			synchronized (this)
			{
				m_mapServices.remove(iService);
			}
			SendRaw(Concat(new byte[] { 31 }, Short2(iService), szMessage.getBytes(StandardCharsets.UTF_8)));
		}

		/** Sends a server-list update: 0xCA adds a server, 0xCB removes one. */
		public void SendServerListUpdate(boolean bAdd, String szIP, int iPort) throws IOException
		{
			SendRaw(Concat(new byte[] { (byte) (bAdd ? 0xCA : 0xCB) }, InetAddress.getByName(szIP).getAddress(), Short2(iPort)));
		}

		/** Drops the connection without a word, as a broken line would. */
		public void Drop()
		{
			CloseQuietly(m_kSocket);
		}

		/** How many bodies with this command the player has sent. */
		public int CountReceived(int iCommand)
		{
			return Received(iCommand).size();
		}

		/** The bodies with this command the player has sent, oldest first. */
		public List<byte[]> Received(int iCommand)
		{
			List<byte[]> list = new ArrayList<byte[]>();
			synchronized (m_listReceived)
			{
				for (byte[] arbtBody : m_listReceived)
					if ((arbtBody[0] & 0xFF) == iCommand)
						list.add(arbtBody);
			}
			return list;
		}

		public synchronized boolean HasJoined(int iService)
		{
			return m_mapServices.containsKey(iService);
		}
	}

	private final int m_iRequestedPort;
	private ServerSocket m_kServerSocket;
	private final Map<Integer, List<ServiceHandler>> m_mapHosted = new HashMap<Integer, List<ServiceHandler>>();
	private final List<Player> m_listPlayers = new ArrayList<Player>();
	private final List<String> m_listLog = new ArrayList<String>();
	private final List<String[]> m_listServerList = new ArrayList<String[]>();
	private final List<Socket> m_listSockets = new ArrayList<Socket>();
	private final SecureRandom m_kRandom = new SecureRandom();
	private int m_iNextPlayerId = 1001;
	private volatile boolean m_bRunning = false;

	/** A server on the given local port; 0 takes a free one. */
	public CentralServer(int iPort)
	{
		m_iRequestedPort = iPort;
	}

	/** Hosts a service; handlers (none for a plain echo service) are asked in order. */
	public synchronized CentralServer HostService(int iService, ServiceHandler... arkHandlers)
	{
		List<ServiceHandler> list = m_mapHosted.get(iService);
		if (list == null)
		{
			list = new ArrayList<ServiceHandler>();
			m_mapHosted.put(iService, list);
		}
		list.addAll(Arrays.asList(arkHandlers));
		return this;
	}

	/** A server announced, as 0xCA, to a client that asks for the server list (8). */
	public synchronized void AddToServerList(String szIP, int iPort)
	{
		m_listServerList.add(new String[] { szIP, Integer.toString(iPort) });
	}

	public void Start() throws IOException
	{
		m_kServerSocket = new ServerSocket(m_iRequestedPort, 50, InetAddress.getLoopbackAddress());
		m_bRunning = true;
		Thread kAccept = new Thread("central-server-accept")
		{
			@Override
			public void run()
			{
				while (m_bRunning)
				{
					try
					{
						final Socket kSocket = m_kServerSocket.accept();
						kSocket.setTcpNoDelay(true);
						synchronized (m_listSockets)
						{
							m_listSockets.add(kSocket);
						}
						Thread kReader = new Thread("central-server-conn")
						{
							@Override
							public void run()
							{
								Serve(kSocket);
							}
						};
						kReader.setDaemon(true);
						kReader.start();
					}
					catch (IOException e)
					{
						if (m_bRunning)
							Log("accept failed: " + e.getMessage());
					}
				}
			}
		};
		kAccept.setDaemon(true);
		kAccept.start();
		Log("listening on 127.0.0.1:" + GetPort());
	}

	public int GetPort()
	{
		return m_kServerSocket.getLocalPort();
	}

	public void Stop()
	{
		m_bRunning = false;
		CloseQuietly(m_kServerSocket);
		synchronized (m_listSockets)
		{
			for (Socket kSocket : m_listSockets)
				CloseQuietly(kSocket);
			m_listSockets.clear();
		}
	}

	/** The players in the order they said hello. */
	public List<Player> GetPlayers()
	{
		synchronized (m_listPlayers)
		{
			return new ArrayList<Player>(m_listPlayers);
		}
	}

	/** Waits up to the given time for the n-th player (from 0) to join the service. */
	public Player WaitForPlayer(int iIndex, int iService, long lTimeoutMs) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + lTimeoutMs;
		while (System.currentTimeMillis() < lEnd)
		{
			List<Player> list = GetPlayers();
			if (list.size() > iIndex && list.get(iIndex).HasJoined(iService))
				return list.get(iIndex);
			Thread.sleep(20);
		}
		throw new IllegalStateException("no player " + iIndex + " joined service " + iService + " in time");
	}

	public List<String> GetLog()
	{
		synchronized (m_listLog)
		{
			return new ArrayList<String>(m_listLog);
		}
	}

	void Log(String szLine)
	{
		synchronized (m_listLog)
		{
			m_listLog.add(szLine);
		}
		System.out.println("[server] " + szLine);
	}

	private void Serve(Socket kSocket)
	{
		Player kPlayer = null;
		try
		{
			DataInputStream kIn = new DataInputStream(kSocket.getInputStream());
			while (true)
			{
				int iLength = (kIn.readUnsignedByte() << 16) | (kIn.readUnsignedByte() << 8) | kIn.readUnsignedByte();
				byte[] arbtBody = new byte[iLength];
				kIn.readFully(arbtBody);
				if (iLength == 0)
					continue;
				if (kPlayer != null)
				{
					synchronized (kPlayer.m_listReceived)
					{
						kPlayer.m_listReceived.add(arbtBody);
					}
				}
				kPlayer = Handle(kSocket, kPlayer, arbtBody);
			}
		}
		catch (IOException e)
		{
			Log("connection " + (kPlayer == null ? "" : "of player " + kPlayer.m_iId + " ") + "closed");
		}
		finally
		{
			CloseQuietly(kSocket);
		}
	}

	private Player Handle(Socket kSocket, Player kPlayer, byte[] arbtBody)
	{
		int iCommand = arbtBody[0] & 0xFF;
		if (kPlayer == null && iCommand != 112 && iCommand != 113)
		{
			Log("command " + iCommand + " before hello ignored");
			return null;
		}
		switch (iCommand)
		{
			case 112:
			{
				int iId;
				synchronized (this)
				{
					iId = m_iNextPlayerId++;
				}
				kPlayer = new Player(iId, m_kRandom.nextInt(), kSocket);
				synchronized (m_listPlayers)
				{
					m_listPlayers.add(kPlayer);
				}
				Log("hello: player " + iId + ", alive " + UShort(arbtBody, 1) + " s");
				kPlayer.SendRaw(Concat(new byte[] { 112 }, Int4(kPlayer.m_iId), Int4(kPlayer.m_iRandom)));
				return kPlayer;
			}
			case 113:
			{
				int iId = Int(arbtBody, 3);
				int iRandom = Int(arbtBody, 7);
				Player kKnown = null;
				for (Player k : GetPlayers())
					if (k.m_iId == iId && k.m_iRandom == iRandom)
						kKnown = k;
				if (kKnown == null)
				{
					Log("reconnect of unknown player " + iId + " refused");
					CloseQuietly(kSocket);
					return null;
				}
				Socket kOld = kKnown.m_kSocket;
				kKnown.m_kSocket = kSocket;
				if (kOld != kSocket)
					CloseQuietly(kOld);
				synchronized (kKnown.m_listReceived)
				{
					kKnown.m_listReceived.add(arbtBody);
				}
				Log("reconnect: player " + iId);
				kKnown.SendRaw(new byte[] { 113 });
				return kKnown;
			}
			case 8:
			{
				List<String[]> list;
				synchronized (this)
				{
					list = new ArrayList<String[]>(m_listServerList);
				}
				for (String[] arsz : list)
				{
					try
					{
						kPlayer.SendServerListUpdate(true, arsz[0], Integer.parseInt(arsz[1]));
					}
					catch (IOException e)
					{
						Log("bad server list entry " + arsz[0]);
					}
				}
				return kPlayer;
			}
			case 31:
				Join(kPlayer, UShort(arbtBody, 1), UShort(arbtBody, 3));
				return kPlayer;
			case 32:
			{
				int iService = UShort(arbtBody, 1);
				synchronized (kPlayer)
				{
					kPlayer.m_mapServices.remove(iService);
				}
				Log("player " + kPlayer.m_iId + " left service " + iService);
				return kPlayer;
			}
			case 30:
				Data(kPlayer, UShort(arbtBody, 1), UShort(arbtBody, 3), Arrays.copyOfRange(arbtBody, 5, arbtBody.length));
				return kPlayer;
			case 41:
				Resend(kPlayer, UShort(arbtBody, 1), UShort(arbtBody, 3));
				return kPlayer;
			case 0xFF:
				kPlayer.SendRaw(new byte[] { (byte) 0xFF });
				return kPlayer;
			default:
				Log("player " + kPlayer.m_iId + " sent unknown command " + iCommand);
				return kPlayer;
		}
	}

	private void Join(Player kPlayer, int iService, int iExpected)
	{
		List<ServiceHandler> listHandlers;
		synchronized (this)
		{
			listHandlers = m_mapHosted.get(iService);
		}
		if (listHandlers == null)
		{
			Log("player " + kPlayer.m_iId + " join of service " + iService + " refused");
			kPlayer.RefuseService(iService, "service " + iService + " is not hosted");
			return;
		}
		boolean bNew;
		synchronized (kPlayer)
		{
			bNew = !kPlayer.m_mapServices.containsKey(iService);
			if (bNew)
				kPlayer.m_mapServices.put(iService, new ServiceState());
		}
		Log("player " + kPlayer.m_iId + " joined service " + iService + (bNew ? "" : " again, expecting " + iExpected));
		if (bNew)
		{
			for (ServiceHandler kHandler : listHandlers)
				kHandler.OnJoin(kPlayer, iService);
		}
		else if (iExpected > 0)
		{
			Resend(kPlayer, iService, iExpected);
		}
	}

	private void Data(Player kPlayer, int iService, int iSeq, byte[] arbtPayload)
	{
		ServiceState kState;
		List<ServiceHandler> listHandlers;
		synchronized (this)
		{
			listHandlers = m_mapHosted.get(iService);
		}
		synchronized (kPlayer)
		{
			kState = kPlayer.m_mapServices.get(iService);
			if (kState == null || listHandlers == null)
			{
				Log("data on service " + iService + " that player " + kPlayer.m_iId + " has not joined");
				return;
			}
			if (iSeq != 0)
			{
				if (iSeq != kState.m_iNextExpected)
				{
					if (iSeq > kState.m_iNextExpected)
					{
						Log("player " + kPlayer.m_iId + " sent seq " + iSeq + ", expected " + kState.m_iNextExpected + ": asking resend");
						kPlayer.SendRaw(Concat(new byte[] { 34 }, Short2(iService), Short2(kState.m_iNextExpected)));
					}
					return;
				}
				kState.m_iNextExpected = iSeq >= 60000 ? 1 : iSeq + 1;
			}
		}
		if (arbtPayload.length == 0)
			return;
		for (ServiceHandler kHandler : listHandlers)
		{
			if (kHandler.OnData(kPlayer, iService, arbtPayload))
				return;
		}
		kPlayer.Send(iService, arbtPayload);
	}

	private void Resend(Player kPlayer, int iService, int iFrom)
	{
		synchronized (kPlayer)
		{
			ServiceState kState = kPlayer.m_mapServices.get(iService);
			if (kState == null)
				return;
			Log("player " + kPlayer.m_iId + " asked service " + iService + " to resend from " + iFrom);
			for (byte[] arbtBody : kState.m_mapSent.tailMap(iFrom).values())
				kPlayer.SendRaw(arbtBody);
		}
	}

	static void CloseQuietly(java.io.Closeable k)
	{
		try
		{
			if (k != null)
				k.close();
		}
		catch (IOException e)
		{
		}
	}

	public static byte[] Concat(byte[]... ararbt)
	{
		ByteArrayOutputStream kOut = new ByteArrayOutputStream();
		for (byte[] arbt : ararbt)
			kOut.write(arbt, 0, arbt.length);
		return kOut.toByteArray();
	}

	public static byte[] Short2(int iValue)
	{
		return new byte[] { (byte) (iValue >> 8), (byte) iValue };
	}

	public static byte[] Int4(int iValue)
	{
		return new byte[] { (byte) (iValue >> 24), (byte) (iValue >> 16), (byte) (iValue >> 8), (byte) iValue };
	}

	static int UShort(byte[] arbt, int iOffset)
	{
		return ((arbt[iOffset] & 0xFF) << 8) | (arbt[iOffset + 1] & 0xFF);
	}

	static int Int(byte[] arbt, int iOffset)
	{
		return ((arbt[iOffset] & 0xFF) << 24) | ((arbt[iOffset + 1] & 0xFF) << 16) | ((arbt[iOffset + 2] & 0xFF) << 8) | (arbt[iOffset + 3] & 0xFF);
	}

	/**
	 * Starts the server alone and runs until the process is stopped:
	 * CentralServer PORT SERVICE[,SERVICE...] [--login SERVICE] [--account DEVICE:TYPE:NAME:PASSWORD]...
	 * [--billing SERVICE] [--card NUMBER:PASSWORD:POINTS]... (DEVICE * lists the account on every device).
	 */
	public static void main(String[] arszArgs) throws Exception
	{
		CentralServer kServer = new CentralServer(arszArgs.length > 0 ? Integer.parseInt(arszArgs[0]) : 9580);
		if (arszArgs.length > 1)
		{
			for (String sz : arszArgs[1].split(","))
				kServer.HostService(Integer.parseInt(sz.trim()));
		}
		LoginService kLogin = new LoginService();
		YoeBillingService kBilling = new YoeBillingService();
		for (int i = 2; i + 1 < arszArgs.length; i += 2)
		{
			String[] arsz = arszArgs[i + 1].split(":");
			if (arszArgs[i].equals("--login"))
				kServer.HostService(Integer.parseInt(arsz[0]), kLogin);
			else if (arszArgs[i].equals("--account"))
				kLogin.AddAccount(arsz[0], Byte.parseByte(arsz[1]), arsz[2], arsz[3]);
			else if (arszArgs[i].equals("--billing"))
				kServer.HostService(Integer.parseInt(arsz[0]), kBilling);
			else if (arszArgs[i].equals("--card"))
				kBilling.AddCard(Long.parseLong(arsz[0]), arsz[1], Integer.parseInt(arsz[2]));
			else
				throw new IllegalArgumentException("unknown option " + arszArgs[i]);
		}
		kServer.Start();
		Thread.sleep(Long.MAX_VALUE);
	}
}
