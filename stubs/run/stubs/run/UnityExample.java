package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import evdevik.account.Account;
import evdevik.account.AccountCollection;
import evdevik.account.IAccount;
import evdevik.account.IAccountPersist;
import evdevik.unity.NetworkAPI;
import stubs.bike.BikeServiceStandIn;
import stubs.server.CentralServer;
import stubs.server.LoginService;
import sytetia.bike.unity.BikeAPI;
import sytetia.login.unity.LoginAPI;
import sytetia.login.unity.NetServiceFromUnity;

/**
 * Unity's part of the bridges (stand-in for a Unity game's scripts, Unity being the host):
 *
 *   mvn -q test -Dtest=UnityExample [-Dpart=network|login|bike]
 *
 * It sets UnityPlayer.currentActivity to a running activity and calls NetworkAPI, LoginAPI (on
 * NetworkAPI's network, then on a NetServiceFromUnity whose packets it carries itself) and BikeAPI
 * as a script would, against the server and bike service stand-ins, and prints what they return.
 * The taps and typing on the login screen are the player's.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	/**
	 * Service numbers shared with the server. MAIN and SECOND are hosted plainly, LOGIN is hosted
	 * with the login service, and GAME is given to both LoginService and LoginAPI.
	 */
	private static final int MAIN = 15815, SECOND = 15817, LOGIN = 15816, GAME = 15848;

	/**
	 * Owns the running activity and the main thread for every part, and is closed in run's finally
	 * block.
	 */
	private final Phone m_kPhone = new Phone();

	private static void Say(String szLine)
	{
		System.out.println("[unity] " + szLine);
	}

	/** Runs a call on Unity's own thread while the phone's main thread goes on. */
	private void OnUnityThread(Runnable kCall)
	{
		Thread kThread = new Thread(kCall, "unity");
		kThread.start();
		// The test thread keeps pumping the phone until the Unity thread ends, so any work the
		// call hands to the UI thread is run in the meantime.
		m_kPhone.PumpUntil("Unity's call", 30000, () -> !kThread.isAlive());
		// What the call posted to the UI thread runs now.
		m_kPhone.Pump(50);
	}

	/**
	 * Every wait in this class uses the same limit of 30000 and a description, which PumpUntil
	 * receives when the condition never holds.
	 */
	private void WaitFor(String szWhat, java.util.function.BooleanSupplier kCondition)
	{
		m_kPhone.PumpUntil(szWhat, 30000, kCondition);
	}

	@Test
	public void run() throws Exception
	{
		// Without the property, all three parts run; any value other than network, login or bike
		// runs none of them.
		String szPart = System.getProperty("part", "all");
		// The activity is set before any bridge is created, so the bridges below find a running
		// activity there.
		UnityPlayer.currentActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
		LoginService kLogin = new LoginService(GAME);
		kLogin.AddAccount("*", (byte) 1, "unityfan", "secret9");
		// The server is built with port 0, and the parts connect to whatever GetPort reports.
		CentralServer kServer = new CentralServer(0).HostService(MAIN).HostService(SECOND).HostService(LOGIN, kLogin);
		kServer.Start();
		try
		{
			if (szPart.equals("all") || szPart.equals("network"))
				Network(kServer);
			if (szPart.equals("all") || szPart.equals("login"))
				Login(kServer);
			if (szPart.equals("all") || szPart.equals("bike"))
				Bike();
		}
		finally
		{
			m_kPhone.Close();
			kServer.Stop();
		}
	}

	/**
	 * Connects to MAIN, joins SECOND, and exchanges packets. It then checks the events for an
	 * unhosted join, a dropped connection and a kick, before disconnecting.
	 */
	private void Network(CentralServer kServer) throws Exception
	{
		NetworkAPI kAPI = new NetworkAPI(MAIN);
		kAPI.SetServerIP_DevelopVersion("127.0.0.1", kServer.GetPort());
		kAPI.Connect();
		WaitFor("the connection", kAPI::IsConnected);
		Say("IsConnected " + kAPI.IsConnected() + ", GetMainServiceState " + kAPI.GetMainServiceState());
		// The Player returned here is kept so that the same connection can later be dropped and
		// kicked from the server side.
		CentralServer.Player kPlayer = kServer.WaitForPlayer(0, MAIN, 10000);

		kAPI.JoinService(SECOND);
		kServer.WaitForPlayer(0, SECOND, 10000);
		kAPI.Send(MAIN, new byte[] { 1, 1 });
		kAPI.Send(SECOND, new byte[] { 2, 2 });
		kAPI.MainSend(new byte[] { 3, 3 });
		// Three sends were made, so the loop waits for three packets, one at a time. It prints the
		// service number that GetLastPacketServiceNo reports for each.
		for (int i = 0; i < 3; i++)
		{
			// A one-element array lets the lambda hand the received packet out, since it cannot
			// assign a local variable.
			byte[][] ararbt = new byte[1][];
			WaitFor("a packet", () -> (ararbt[0] = kAPI.ReceivePacket()) != null);
			Say("ReceivePacket " + Arrays.toString(ararbt[0]) + " from service " + kAPI.GetLastPacketServiceNo());
		}

		// 4444 is not hosted by the server, and the reply is awaited as an event beginning with
		// 101_4444.
		kAPI.JoinService(4444);
		PrintEvents(kAPI, "101_4444");
		// After the drop, an event beginning with 102 is awaited, and IsConnected is printed to
		// show the state after the reconnect.
		kPlayer.Drop();
		PrintEvents(kAPI, "102");
		Say("after the reconnect IsConnected " + kAPI.IsConnected());
		kAPI.ExitService(SECOND);
		kPlayer.Kick();
		PrintEvents(kAPI, "103");
		kAPI.Disconnect();
		Say("after Disconnect GetMainServiceState " + kAPI.GetMainServiceState());
	}

	private void PrintEvents(NetworkAPI kAPI, String szAwaited)
	{
		// GetEvent gives an empty string when no event is left. Each poll drains and prints all
		// pending events, and keeps polling until one with the awaited prefix has appeared. Events
		// before and after it in the same drain are printed too.
		boolean[] abSeen = { false };
		WaitFor("event " + szAwaited, () -> {
			for (String sz = kAPI.GetEvent(); !sz.isEmpty(); sz = kAPI.GetEvent())
			{
				Say("GetEvent " + sz);
				abSeen[0] |= sz.startsWith(szAwaited);
			}
			return abSeen[0];
		});
	}

	private void Login(CentralServer kServer) throws Exception
	{
		NetworkAPI kNetworkAPI = new NetworkAPI(LOGIN);
		kNetworkAPI.SetServerIP_DevelopVersion("127.0.0.1", kServer.GetPort());
		kNetworkAPI.Connect();

		// Once on NetworkAPI's network and main service: the player logs in by password.
		LoginAPI kLoginAPI = new LoginAPI(kNetworkAPI.GetNetwork(), kNetworkAPI.GetMainServiceInterface(), null, GAME);
		OnUnityThread(kLoginAPI::StartLogin);
		Say("LoginAPI.GetStateInt " + kLoginAPI.GetStateInt());
		WaitShown("evdevik_login_btn_login");
		m_kPhone.Tap("evdevik_login_btn_login");
		WaitShown("evdevik_login_btn_confirm_verify");
		// One extra character is typed and then removed through the bridge, so the field should
		// hold the account's password, secret9, when confirm is tapped.
		m_kPhone.Type("evdevik_login_edit_verifypassword", "secret9x");
		OnUnityThread(kLoginAPI::RemoveEditTextLastChar);
		Say("after RemoveEditTextLastChar the password field holds " + m_kPhone.Text("evdevik_login_edit_verifypassword"));
		m_kPhone.Tap("evdevik_login_btn_confirm_verify");
		// The part waits until GetStateInt reports 2 before the account is read.
		WaitFor("the login", () -> kLoginAPI.GetStateInt() == 2);
		SayAccount("LoginAPI", kLoginAPI);
		OnUnityThread(kLoginAPI::Dispose);

		// Once on a NetServiceFromUnity, on a new connection: the script carries its packets
		// through NetworkAPI, and the listed account now logs in by its access code.
		kNetworkAPI.Disconnect();
		kNetworkAPI.Connect();
		NetServiceFromUnity kBridge = new NetServiceFromUnity(LOGIN, "LoginBridge");
		// Copies the connection state into the bridge, moves every received packet in, and sends
		// every packet the bridge has queued. It does nothing by itself over time, so it runs once
		// before LoginAPI is built and again in each wait condition.
		Runnable kCarry = () -> {
			kBridge.SetState(kNetworkAPI.GetMainServiceState());
			for (byte[] arbt = kNetworkAPI.ReceivePacket(); arbt != null; arbt = kNetworkAPI.ReceivePacket())
				kBridge.AddPacket(arbt);
			for (byte[] arbt = kBridge.GetPacketForSend(); arbt != null; arbt = kBridge.GetPacketForSend())
				kNetworkAPI.MainSend(arbt);
		};
		kCarry.run();
		LoginAPI kBridged = new LoginAPI(kNetworkAPI.GetNetwork(), kBridge, null, GAME);
		OnUnityThread(kBridged::StartLogin);
		WaitFor("the account list", () -> { kCarry.run(); return IsShown("evdevik_login_btn_login"); });
		m_kPhone.Tap("evdevik_login_btn_login");
		WaitFor("the bridged login", () -> { kCarry.run(); return kBridged.GetStateInt() == 2; });
		SayAccount("LoginAPI over NetServiceFromUnity", kBridged);
		OnUnityThread(kBridged::Dispose);

		Say("StartLobby without the lobby installed");
		OnUnityThread(LoginAPI::StartLobby);
		kNetworkAPI.Disconnect();
	}

	private boolean IsShown(String szId)
	{
		// A control counts as shown only when it exists, is enabled, and the waiting view is
		// absent.
		return m_kPhone.Find(szId) != null && m_kPhone.Find(szId).isEnabled() && m_kPhone.Find("evdevik_login_view_waiting") == null;
	}

	private void WaitShown(String szId)
	{
		WaitFor(szId, () -> IsShown(szId));
	}

	private static void SayAccount(String szWho, LoginAPI kAPI)
	{
		IAccount kAccount = kAPI.GetAccount();
		Say(szWho + ": GetStateInt " + kAPI.GetStateInt() + ", GetAccount type " + kAccount.GetType() + ", id " + kAccount.GetAppID()
			+ ", access code " + kAccount.GetAccessCode());
	}

	private void Bike() throws Exception
	{
		Say("BikeAPI.CheckService " + BikeAPI.CheckService());
		BikeServiceStandIn kLobby = BikeLobby.Install();
		Say("BikeAPI.CheckService with the lobby installed " + BikeAPI.CheckService());
		Say("LoginAPI.StartLobby with the lobby installed");
		OnUnityThread(LoginAPI::StartLobby);

		BikeAPI[] arkAPI = new BikeAPI[1];
		// BikeAPI is constructed on Unity's thread, and the array carries the instance out of the
		// lambda.
		OnUnityThread(() -> arkAPI[0] = new BikeAPI());
		BikeAPI kAPI = arkAPI[0];
		kAPI.Start("DemoDeveloper");
		// Start is expected to subscribe once. The status is then printed while authenticating,
		// and again after ConnectSucceed once GetStatus reaches 2.
		WaitFor("the subscription", () -> kLobby.SubscriberCount() == 1);
		Say("GetStatus " + kAPI.GetStatus() + " (Authenticating)");
		kLobby.ConnectSucceed();
		WaitFor("the authentication", () -> kAPI.GetStatus() == 2);
		Say("GetStatus " + kAPI.GetStatus() + " (Auth_Succeed)");

		kLobby.m_iTurn = 12;
		kLobby.m_iSpeed = 30;
		kLobby.m_iDeviceType = 1;
		kLobby.m_iHWMagnetResist = 2;
		kLobby.PressButton(4);
		kLobby.PressButton(1);
		kLobby.PressButton(2);
		kLobby.m_szBikeID = "BIKE-0042";
		kAPI.Update();
		Say("GetTurnValue " + kAPI.GetTurnValue() + ", GetSpeedValue " + kAPI.GetSpeedValue() + ", GetDeviceType " + kAPI.GetDeviceType()
			+ ", GetButtonEvent " + kAPI.GetButtonEvent() + ", GetBikeID " + kAPI.GetBikeID() + ", GetHWMagnetResist " + kAPI.GetHWMagnetResist());
		kAPI.SetMagnetResist(6);
		kAPI.SWControlMagnetResist(true);
		kAPI.ClearAllButtonEvent();
		Say("the service now holds magnet resist " + kLobby.MagnetResist() + ", software control " + kLobby.SWControl()
			+ ", button events left " + kLobby.PendingButtonEvents());

		IAccountPersist kPersist = kAPI.GetIAccountPersist();
		Account kAccount = new Account();
		kAccount.SetType((byte) 1);
		kAccount.SetAppID("rider");
		kAccount.SetAccessCode("A1B2");
		AccountCollection kAccounts = new AccountCollection();
		kAccounts.Add(kAccount);
		kPersist.Save(kAccounts);
		AccountCollection kLoaded = new AccountCollection();
		// A fresh collection is filled by Load, so the printed count and account come from the
		// persisted data rather than from kAccounts.
		kPersist.Load(kLoaded);
		Say("GetIAccountPersist: saved and loaded " + kLoaded.GetCount() + " account(s), " + kLoaded.GetAccount(0).ConvertToString()
			+ ", machine " + kPersist.GetMachineID());

		kAPI.ForceDisconnect();
		Say("ForceDisconnect: the service counted " + kLobby.ForcedDisconnects());
		// Stop runs on Unity's thread, and the subscriber count afterwards shows whether the
		// subscription was released.
		OnUnityThread(kAPI::Stop);
		Say("after Stop the service has " + kLobby.SubscriberCount() + " subscriber(s)");
	}
}
