/*
 * Exercises the network client against CentralServer instances on loopback, through NetworkAPI,
 * through INetwork from the factory, and through WClient and WUDPSocket directly. setUp starts a
 * server hosting two services plus an activity, and tearDown disconnects whichever client a test
 * created before stopping the server. The client runs its own worker thread, so WaitFor polls in
 * real time instead of pumping a looper, and WorkerThreads counts live WClient.WorkingThread
 * threads to prove that connects and disconnects start and end them. Several tests look inside the
 * client with reflection and check the server by counting the packets it received per command
 * byte.
 */
package evdevik.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import evdevik.api.EvdeVikFactory;
import evdevik.api.IFactory;
import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.unity.NetworkAPI;
import evdevik.wclient.PacketParser;
import evdevik.wclient.WClient;
import evdevik.wclient.WUDPSocket;
import stubs.run.Phone;
import stubs.server.CentralServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	/**
	 * The server hosts both services; 4444 is not hosted and is used for a refused join.
	 */
	private static final int MAIN = 15815;
	private static final int SECOND = 15817;

	private CentralServer m_kServer;
	private Activity m_kActivity;
	private NetworkAPI m_kAPI;
	private INetwork m_kNetwork;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 picks a free port; tests pass GetPort to the clients.
		m_kServer = new CentralServer(0).HostService(MAIN).HostService(SECOND);
		m_kServer.Start();
		m_kActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		// Each is null unless the test created it, so only the client in use is disconnected
		// before the server stops.
		if (m_kAPI != null)
			m_kAPI.Disconnect();
		if (m_kNetwork != null)
			m_kNetwork.Disconnect();
		m_kServer.Stop();
	}

	/**
	 * Polls every 20 ms on wall-clock time for up to 20 s and fails with the given description;
	 * the condition runs on the test thread while the client works on its own thread.
	 */
	static void WaitFor(String szWhat, BooleanSupplier kCondition)
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (!kCondition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out waiting for " + szWhat);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	private CentralServer.Player ConnectAPI() throws Exception
	{
		m_kAPI = new NetworkAPI(MAIN, m_kActivity);
		m_kAPI.SetServerIP_DevelopVersion("127.0.0.1", m_kServer.GetPort());
		m_kAPI.Connect();
		WaitFor("online", () -> m_kAPI.IsConnected());
		// Returns the server's view of its first player on MAIN, waiting up to 10 s for that
		// player to join.
		return m_kServer.WaitForPlayer(0, MAIN, 10000);
	}

	private List<String> DrainEvents(List<String> listEvents)
	{
		// GetEvent returns an empty string when no event is queued, which ends the loop; events
		// pile up in the caller's list, so a later check still sees earlier events.
		for (String sz = m_kAPI.GetEvent(); !sz.isEmpty(); sz = m_kAPI.GetEvent())
			listEvents.add(sz);
		return listEvents;
	}

	private byte[] Receive(int[] ariService)
	{
		// The one-element array carries the packet out of the lambda; the service number is read
		// right after ReceivePacket, so it belongs to that packet.
		final byte[][] ararbt = new byte[1][];
		WaitFor("a packet", () -> (ararbt[0] = m_kAPI.ReceivePacket()) != null);
		ariService[0] = m_kAPI.GetLastPacketServiceNo();
		return ararbt[0];
	}

	private INetService ConnectNetwork()
	{
		// The network is kept in m_kNetwork so that tearDown disconnects it.
		IFactory.UseFactory(new EvdeVikFactory(m_kActivity));
		m_kNetwork = IFactory.GetInstance().CreateNetwork(MAIN);
		m_kNetwork.SetDevelopmentIP("127.0.0.1", m_kServer.GetPort());
		return m_kNetwork.Connect();
	}

	private static byte[] NextPacket(INetService kService, int iGroup)
	{
		final PacketParser[] arkParser = new PacketParser[1];
		WaitFor("a packet in group " + iGroup, () -> (arkParser[0] = kService.GetPacket(iGroup)) != null);
		return arkParser[0].m_arbt資料;
	}

	@Test
	public void unityConnectsSendsAndReceivesOnBothServices() throws Exception
	{
		ConnectAPI();
		// GetMainServiceState reports the EState as its int value.
		assertEquals(INetService.EState.Online.getValue(), m_kAPI.GetMainServiceState());

		m_kAPI.MainSend(new byte[] { 7, 1, 2 });
		int[] ariService = new int[1];
		// The sent bytes are expected back on the same service, whose number
		// GetLastPacketServiceNo reports.
		assertArrayEquals(new byte[] { 7, 1, 2 }, Receive(ariService));
		assertEquals(MAIN, ariService[0]);

		// The join completes later, so the server is waited on before anything is sent on SECOND.
		m_kAPI.JoinService(SECOND);
		m_kServer.WaitForPlayer(0, SECOND, 10000);
		m_kAPI.Send(SECOND, new byte[] { 9, 9 });
		assertArrayEquals(new byte[] { 9, 9 }, Receive(ariService));
		assertEquals(SECOND, ariService[0]);

		m_kAPI.Send(MAIN, new byte[] { 8 });
		assertArrayEquals(new byte[] { 8 }, Receive(ariService));
		assertEquals(MAIN, ariService[0]);

		m_kAPI.ExitService(SECOND);
		// Leaving is checked on the server side: player 0 no longer has SECOND joined.
		WaitFor("leave", () -> !m_kServer.GetPlayers().get(0).HasJoined(SECOND));

		// A second Connect closes the first connection before it makes its own.
		m_kAPI.Connect();
		WaitFor("online again", () -> m_kAPI.IsConnected());
		// A single worker thread after the second Connect shows that the first worker ended.
		assertEquals(1, WorkerThreads());
	}

	@Test
	public void networkAppLogsEventsAndLetsGoWhenDestroyed() throws Exception
	{
		Phone kPhone = new Phone();
		Intent kIntent = new Intent(Intent.ACTION_MAIN);
		// The app gets the server's address as intent extras.
		kIntent.putExtra("server_ip", "127.0.0.1");
		kIntent.putExtra("server_port", m_kServer.GetPort());
		evdevik.test.MainActivity kApp = kPhone.Start(evdevik.test.MainActivity.class, kIntent);
		CentralServer.Player kPlayer = m_kServer.WaitForPlayer(0, MAIN, 10000);
		// Dropping the connection makes the app reconnect, after which its log under tag asdfasdf
		// holds a line ending in event code 102.
		kPlayer.Drop();
		kPhone.PumpUntil("the reconnect event in the log", 20000,
			() -> ShadowLog.getLogsForTag("asdfasdf").stream().anyMatch(kItem -> kItem.msg.endsWith(": 102")));

		kPhone.Close();
		// Close must end the worker and remove the app's update timer from its handler; both
		// fields are read by reflection.
		assertEquals(0, WorkerThreads());
		Handler kHandler = ReflectionHelpers.getField(kApp, "m_pkTimerHandler");
		assertFalse(kHandler.hasCallbacks(ReflectionHelpers.getField(kApp, "m_pkUpdateTimer")));
	}

	@Test
	public void serverEventsReachUnity() throws Exception
	{
		CentralServer.Player kPlayer = ConnectAPI();
		List<String> listEvents = new ArrayList<String>();

		m_kAPI.JoinService(4444);
		// A join to an unhosted service yields event 101, followed by the service number and the
		// server's reason, joined by underscores.
		WaitFor("join refused", () -> DrainEvents(listEvents).contains("101_4444_service 4444 is not hosted"));

		kPlayer.Drop();
		WaitFor("reconnected", () -> DrainEvents(listEvents).contains("102"));
		// After the reconnect the server has received command 113 once, and the connection still
		// carries data.
		assertEquals(1, kPlayer.CountReceived(113));
		assertTrue(m_kAPI.IsConnected());
		m_kAPI.MainSend(new byte[] { 5 });
		assertArrayEquals(new byte[] { 5 }, Receive(new int[1]));

		// Kick yields event 103, and IsConnected then turns false.
		kPlayer.Kick();
		WaitFor("kicked", () -> DrainEvents(listEvents).contains("103"));
		WaitFor("offline", () -> !m_kAPI.IsConnected());
	}

	@Test
	public void disconnectTakesServicesOfflineAndEndsTheWorker() throws Exception
	{
		INetService kMain = ConnectNetwork();
		WaitFor("online", () -> kMain.GetState() == INetService.EState.Online);
		assertEquals(1, WorkerThreads());

		// Disconnect has finished its work by the time it returns: the state is already Offline,
		// the worker has ended, and SendPacket refuses with false.
		m_kNetwork.Disconnect();
		assertEquals(INetService.EState.Offline, kMain.GetState());
		assertEquals(0, WorkerThreads());
		assertFalse(kMain.SendPacket(new byte[] { 1 }));
	}

	/**
	 * Counts threads across the whole JVM, so a worker left over from another test would raise the
	 * count.
	 */
	private static int WorkerThreads()
	{
		int iCount = 0;
		for (Thread kThread : Thread.getAllStackTraces().keySet())
			if (kThread instanceof WClient.WorkingThread && kThread.isAlive())
				iCount++;
		return iCount;
	}

	@Test
	public void protocolGroupRegisteredThroughINetworkGetsItsProtocols() throws Exception
	{
		IFactory.UseFactory(new EvdeVikFactory(m_kActivity));
		m_kNetwork = IFactory.GetInstance().CreateNetwork(MAIN);
		// Group 102 on MAIN is registered with protocols 41 and 42; the packet starting with 42 is
		// expected in group 102 and the one starting with 7 in group 0.
		m_kNetwork.AddProtocolGroup(102, MAIN, new int[] { 41, 42 });
		m_kNetwork.SetDevelopmentIP("127.0.0.1", m_kServer.GetPort());
		INetService kMain = m_kNetwork.Connect();
		WaitFor("online", () -> kMain.GetState() == INetService.EState.Online);

		kMain.SendPacket(new byte[] { 7, 0 });
		kMain.SendPacket(new byte[] { 42, 1 });
		// Group 102 is read first although its packet was sent second, so each group queues
		// separately; afterwards group 0 is empty.
		assertArrayEquals(new byte[] { 42, 1 }, NextPacket(kMain, 102));
		assertArrayEquals(new byte[] { 7, 0 }, NextPacket(kMain, 0));
		assertNull(kMain.GetPacket(0));
	}

	@Test
	public void baseCommandsAndGapsAreHandledBelowTheApp() throws Exception
	{
		INetService kMain = ConnectNetwork();
		WaitFor("online", () -> kMain.GetState() == INetService.EState.Online);
		CentralServer.Player kPlayer = m_kServer.WaitForPlayer(0, MAIN, 10000);

		// A group list with no players (base command 51), then plain data.
		kPlayer.Send(MAIN, CentralServer.Concat(new byte[] { (byte) 0xFF, 51, 0, 0 }, CentralServer.Int4(77), "team".getBytes("UTF-8")));
		kPlayer.Send(MAIN, new byte[] { 3, 3 });
		// The base command must be consumed inside the client, so the next packet in group 0 is
		// the plain data.
		assertArrayEquals(new byte[] { 3, 3 }, NextPacket(kMain, 0));

		// Packet 3 is lost on the way, so packet 4 comes with a gap: the client asks from 3.
		kPlayer.SendLost(MAIN, new byte[] { 4 });
		kPlayer.Send(MAIN, new byte[] { 5 });
		// Both packets arrive in order despite the gap, and exactly one resend request reaches the
		// server: command 41, the service number, and 3 as the first missing packet.
		assertArrayEquals(new byte[] { 4 }, NextPacket(kMain, 0));
		assertArrayEquals(new byte[] { 5 }, NextPacket(kMain, 0));
		List<byte[]> listResend = kPlayer.Received(41);
		assertEquals(1, listResend.size());
		assertArrayEquals(CentralServer.Concat(new byte[] { 41 }, CentralServer.Short2(MAIN), CentralServer.Short2(3)), listResend.get(0));
		// Nothing is left over, so the base command and the resend gave the app no extra packet.
		assertNull(kMain.GetPacket(0));

		// Group 78 holds player 99, reached over this same line (his server is this one).
		byte[] arbtHere = { 127, 0, 0, 1 };
		// Player record: id, the address and port of this server, then the address again with port
		// 0; the two bytes after 51 change from 0,0 to 0,1 with this one record.
		byte[] arbtPlayer = CentralServer.Concat(CentralServer.Int4(99), arbtHere, CentralServer.Short2(m_kServer.GetPort()), arbtHere, CentralServer.Short2(0));
		kPlayer.Send(MAIN, CentralServer.Concat(new byte[] { (byte) 0xFF, 51, 0, 1 }, arbtPlayer, CentralServer.Int4(78), "crew".getBytes("UTF-8")));
		// The client answers the new group with one command 49 to the server.
		WaitFor("the group line", () -> kPlayer.CountReceived(49) == 1);
		// WClient is reached by reflection to send to the group by name, and each Send_群組 call
		// gives the server one command 40.
		WClient kClient = ReflectionHelpers.getField(m_kNetwork, "m_kWClient");
		kClient.Send_群組(MAIN, "crew", new byte[] { 6 });
		kClient.Send_群組(MAIN, "crew", new byte[] { 7 });
		WaitFor("two group messages", () -> kPlayer.CountReceived(40) == 2);

		// Player 99's message to this client carries just its own payload.
		kPlayer.SendRaw(CentralServer.Concat(new byte[] { 40 }, CentralServer.Int4(kPlayer.m_iId), CentralServer.Short2(MAIN),
			CentralServer.Int4(78), CentralServer.Int4(99), new byte[] { 8, 9 }));
		// The raw frame is command 40, this player's id, MAIN, group 78, sender 99 and the
		// payload, of which only the payload reaches group 0.
		assertArrayEquals(new byte[] { 8, 9 }, NextPacket(kMain, 0));
	}

	@Test
	public void boundUdpSocketReceivesAndTellsTheSender() throws Exception
	{
		try (DatagramSocket kPeer = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			WUDPSocket kSocket = new WUDPSocket();
			kSocket.Bind("");
			// Recv does not block: with nothing received yet it returns null.
			assertNull(kSocket.Recv());
			// The bound port is not known in advance, so it is read from the socket's channel.
			DatagramChannel kChannel = ReflectionHelpers.getField(kSocket, "m_pkUDPSocket");
			int iPort = ((InetSocketAddress) kChannel.getLocalAddress()).getPort();
			kPeer.send(new DatagramPacket(new byte[] { 3, 4, 5 }, 3, InetAddress.getLoopbackAddress(), iPort));
			InetSocketAddress[] arkFrom = new InetSocketAddress[1];
			WaitFor("the answer", () -> (arkFrom[0] = kSocket.Recv()) != null);
			// Recv returns the sender's address, and GetReadData the payload of that datagram.
			assertEquals(kPeer.getLocalPort(), arkFrom[0].getPort());
			assertArrayEquals(new byte[] { 3, 4, 5 }, kSocket.GetReadData());
			kSocket.Close();
		}
	}

	@Test
	public void aServerThatNeverAnswersIsPausedAndTheNextIsUsed() throws Exception
	{
		// With a backlog of 5 the system accepts the client's TCP connection while the test never
		// reads or writes on it.
		try (ServerSocket kSilent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			// The saved list, fresh: the silent server first, then the stand-in.
			ByteBuffer kList = ByteBuffer.allocate(8 + 6 * 2).putLong(System.currentTimeMillis());
			// Each entry is four address bytes and a two-byte port after the 8-byte time; the
			// short cast keeps the low 16 bits, so port 40000 is written as 0x9C 0x40.
			kList.put(new byte[] { 127, 0, 0, 1 }).putShort((short) kSilent.getLocalPort());
			kList.put(new byte[] { 127, 0, 0, 1 }).putShort((short) m_kServer.GetPort());
			// pt.dll is written before the network is created; the update test below checks the
			// same file.
			Files.write(m_kActivity.getFileStreamPath("pt.dll").toPath(), kList.array());
			IFactory.UseFactory(new EvdeVikFactory(m_kActivity));
			m_kNetwork = IFactory.GetInstance().CreateNetwork(MAIN);
			// There is no SetDevelopmentIP here, so Connect works from the saved list and must get
			// past the silent entry within WaitFor's 20 s.
			INetService kMain = m_kNetwork.Connect();
			WaitFor("online on the answering server", () -> kMain.GetState() == INetService.EState.Online);
		}
	}

	@Test
	public void serverListUpdateIsSavedAndUsedByTheNextConnection() throws Exception
	{
		CentralServer kSecondServer = new CentralServer(0).HostService(MAIN);
		kSecondServer.Start();
		try
		{
			INetService kMain = ConnectNetwork();
			WaitFor("online", () -> kMain.GetState() == INetService.EState.Online);
			CentralServer.Player kPlayer = m_kServer.WaitForPlayer(0, MAIN, 10000);
			// The first connection sends command 8 once.
			assertEquals(1, kPlayer.CountReceived(8));
			kPlayer.SendServerListUpdate(true, "127.0.0.1", kSecondServer.GetPort());
			// The list holds the forced server once and the added one.
			WaitFor("saved", () -> m_kActivity.getFileStreamPath("pt.dll").length() == 8 + 6 * 2);

			// With the first server stopped, the reconnect can reach only the second one, which
			// shows that the saved list was used; command 8 is not sent this time.
			m_kNetwork.Disconnect();
			m_kServer.Stop();
			INetService kAgain = m_kNetwork.Connect();
			WaitFor("online again", () -> kAgain.GetState() == INetService.EState.Online);
			CentralServer.Player kSecondPlayer = kSecondServer.WaitForPlayer(0, MAIN, 10000);
			assertEquals(0, kSecondPlayer.CountReceived(8));
		}
		finally
		{
			// Stopped in finally so that a failed wait does not leave the second server running.
			kSecondServer.Stop();
		}
	}
}
