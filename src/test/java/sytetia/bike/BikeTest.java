/*
 * Tests the bike client under Robolectric: the IBikeServiceStub made by BikeFactory subscribing to
 * the service that BikeLobby installs, the screens it shows for numbered UI commands, the
 * broadcasts its buttons and prompts send, and the BikeAPI bridge used from Unity. The
 * BikeServiceStandIn object returned by BikeLobby.Install is the service side: the test queues
 * commands and connect results on it and then calls the stub's Update, after which the stub's
 * state and screens are checked. Results are read from the Phone's screen text, views found by id,
 * and the broadcasts the application has sent.
 */
package sytetia.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evdevik.account.Account;
import evdevik.account.AccountCollection;
import evdevik.account.IAccountPersist;
import stubs.bike.BikeServiceStandIn;
import stubs.run.BikeLobby;
import stubs.run.Phone;
import sytetia.bike.servicestub.BTEnableActivity;
import sytetia.bike.unity.BikeAPI;

@RunWith(RobolectricTestRunner.class)
public class BikeTest
{
	private final Phone m_kPhone = new Phone();
	/**
	 * Started fresh in setUp, since subscribing and the screens need a running activity.
	 */
	private Activity m_kActivity;

	@Before
	public void setUp()
	{
		m_kActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
	}

	private IBikeServiceStub Subscribed(BikeServiceStandIn kLobby)
	{
		// The service's subscriber count is polled with pumping, up to 5000, until it is exactly
		// one, so every test continues with one live subscription.
		IBikeServiceStub kStub = BikeFactory.CreateBikeServiceStub();
		assertTrue(kStub.Subscribe("DemoDeveloper", m_kActivity));
		m_kPhone.PumpUntil("subscribed", 5000, () -> kLobby.SubscriberCount() == 1);
		return kStub;
	}

	/** The broadcasts with this action that the app sent, oldest first. */
	private static List<Intent> Broadcasts(String szAction)
	{
		// Robolectric keeps every broadcast sent during the test, so a second send of the same
		// action shows as a list of two, not a fresh list of one.
		List<Intent> list = new ArrayList<Intent>();
		for (Intent kIntent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (szAction.equals(kIntent.getAction()))
				list.add(kIntent);
		return list;
	}

	/**
	 * The command is queued on the service, taken in by Update, and the phone is then pumped so
	 * posted view changes run before the test inspects the screen.
	 */
	private void Show(IBikeServiceStub kStub, BikeServiceStandIn kLobby, int iType, int iParam, String... arszData) throws Exception
	{
		kLobby.DisplayUI(iType, iParam, arszData);
		kStub.Update();
		m_kPhone.Pump(20);
	}

	@Test
	public void subscribeReportsAuthStatus() throws Exception
	{
		BikeServiceStandIn kLobby = BikeLobby.Install();
		IBikeServiceStub kStub = Subscribed(kLobby);
		// Right after subscribing the status is Authenticating, and each connect result is seen
		// only after the next Update.
		assertEquals(IBikeServiceStub.EAuthStatus.Authenticating, kStub.GetAuthStatus());
		kLobby.ConnectSucceed();
		kStub.Update();
		assertEquals(IBikeServiceStub.EAuthStatus.Auth_Succeed, kStub.GetAuthStatus());
		kLobby.ConnectFailed();
		kStub.Update();
		assertEquals(IBikeServiceStub.EAuthStatus.Auth_Failed, kStub.GetAuthStatus());
	}

	@Test
	public void refusedBindingFailsSubscribe()
	{
		BikeLobby.Install();
		// Robolectric refuses any bind to the service action, and Subscribe reports that as false.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BikeServiceStandIn.ACTION);
		assertFalse(BikeFactory.CreateBikeServiceStub().Subscribe("DemoDeveloper", m_kActivity));
	}

	@Test
	public void screensShowOnTopOfEachOtherAndCloseAndCancelHidesAll() throws Exception
	{
		BikeServiceStandIn kLobby = BikeLobby.Install();
		IBikeServiceStub kStub = Subscribed(kLobby);
		// Subscribing alone puts the lobby text on screen.
		assertTrue(m_kPhone.Screen().contains("運動大廳"));

		Show(kStub, kLobby, 1001, 0);
		assertNotNull(m_kPhone.Find("button_usb_bt"));
		// Each new type replaces the previous screen's controls: after 1001 shows button_usb_bt,
		// 1004 removes it and shows button_confirm, and so on down to the view switcher for 1002.
		Show(kStub, kLobby, 1004, 0);
		assertNull(m_kPhone.Find("button_usb_bt"));
		assertNotNull(m_kPhone.Find("button_confirm"));
		Show(kStub, kLobby, 1003, 0);
		assertNull(m_kPhone.Find("button_confirm"));
		assertTrue(m_kPhone.Screen().contains("腳踏車連線中…"));
		Show(kStub, kLobby, 1002, 0, "a,b");
		assertFalse(m_kPhone.Screen().contains("腳踏車連線中…"));
		assertNotNull(m_kPhone.Find("molosportapi_view_switcher"));

		// Closing with 999 removes the view switcher and the lobby text, which a later
		// subscription does not bring back until another command is shown.
		kLobby.CloseUI(999);
		kStub.Update();
		assertNull(m_kPhone.Find("molosportapi_view_switcher"));
		assertFalse(m_kPhone.Screen().contains("運動大廳"));

		Show(kStub, kLobby, 1000, 0);
		Show(kStub, kLobby, 1001, 0);
		// CancelSubscribe unsubscribes, clears the screens and resets the status to None with no
		// Update call after it.
		kStub.CancelSubscribe();
		assertEquals(0, kLobby.SubscriberCount());
		assertNull(m_kPhone.Find("button_usb_bt"));
		assertFalse(m_kPhone.Screen().contains("運動大廳"));
		assertEquals(IBikeServiceStub.EAuthStatus.None, kStub.GetAuthStatus());
	}

	@Test
	public void deviceListAddsFindsAndConnects() throws Exception
	{
		BikeServiceStandIn kLobby = BikeLobby.Install();
		IBikeServiceStub kStub = Subscribed(kLobby);
		// A data array holding one null puts the flipper on child 1, and update code 202 with no
		// data then moves it to child 2.
		Show(kStub, kLobby, 1002, 0, new String[] { null });
		ViewFlipper kFlipper = (ViewFlipper) m_kPhone.Find("molosportapi_view_switcher");
		ListView kList = (ListView) kFlipper.findViewById(kFlipper.getResources().getIdentifier("molosportapi_device_list", "id", m_kActivity.getPackageName()));
		assertEquals(1, kFlipper.getDisplayedChild());
		kLobby.UpdateUI(1002, 202, (String[]) null);
		kStub.Update();
		assertEquals(2, kFlipper.getDisplayedChild());

		// Parameter 1 with "a,b" lists two devices on child 3; code 201 adds one device, a second
		// "c" is not listed twice, so the count is 3, and 202 with devices listed keeps child 3.
		Show(kStub, kLobby, 1002, 1, "a,b");
		assertEquals(3, kFlipper.getDisplayedChild());
		assertEquals(2, kList.getAdapter().getCount());
		kLobby.UpdateUI(1002, 201, "c");
		kStub.Update();
		kLobby.UpdateUI(1002, 201, "c");
		kStub.Update();
		kLobby.UpdateUI(1002, 202, (String[]) null);
		kStub.Update();
		assertEquals(3, kList.getAdapter().getCount());
		assertEquals(3, kFlipper.getDisplayedChild());

		// Searching again forgets the devices found, so they are listed again when found again.
		kFlipper.findViewById(kFlipper.getResources().getIdentifier("molosportapi_btn_search_again", "id", m_kActivity.getPackageName())).performClick();
		// The search-again click empties the list at once, with no Update in between.
		assertEquals(0, kList.getAdapter().getCount());
		for (String szDevice : new String[] { "a", "b", "c" })
		{
			kLobby.UpdateUI(1002, 201, szDevice);
			kStub.Update();
		}
		assertEquals(3, kList.getAdapter().getCount());

		// The list lays out its children only after pumping, so getChildAt can return the view for
		// position 2, which is device "c" from the loop above.
		m_kPhone.Pump(20);
		kList.performItemClick(kList.getChildAt(2), 2, 2);
		assertEquals(4, kFlipper.getDisplayedChild());
		// Picking a device shows child 4 and sends one connect broadcast carrying the picked
		// address.
		List<Intent> listConnect = Broadcasts("sytetia_bt_connect");
		assertEquals(1, listConnect.size());
		assertEquals("c", listConnect.get(0).getStringExtra("sytetia_bt_device_addr"));
	}

	@Test
	public void promptButtonsAndPermissionsBroadcastTheirAnswers() throws Exception
	{
		BikeServiceStandIn kLobby = BikeLobby.Install();
		IBikeServiceStub kStub = Subscribed(kLobby);
		Show(kStub, kLobby, 1001, 0);
		m_kPhone.Tap("button_usb_bt");
		// A tap disables the button and sends one answer carrying "true"; showing 1001 again and
		// tapping adds a second broadcast of that action.
		assertFalse(m_kPhone.Find("button_usb_bt").isEnabled());
		List<Intent> listSwitch = Broadcasts("sytetia_switch2bt_response");
		assertEquals(1, listSwitch.size());
		assertEquals("true", listSwitch.get(0).getStringExtra("sytetia_switch2bt_response"));
		Show(kStub, kLobby, 1001, 0);
		m_kPhone.Tap("button_usb_bt");
		assertEquals(2, Broadcasts("sytetia_switch2bt_response").size());

		Show(kStub, kLobby, 1004, 0);
		m_kPhone.Tap("button_confirm");
		assertEquals(1, Broadcasts("sytetia_msgnetdead_response").size());

		// Type 1005 sends its USB answer as soon as it is shown, with no tap; the default true in
		// getBooleanExtra makes a missing extra fail the check.
		Show(kStub, kLobby, 1005, 0);
		List<Intent> listUsb = Broadcasts("sytetia_usb_permission");
		assertEquals(1, listUsb.size());
		assertFalse(listUsb.get(0).getBooleanExtra("sytetia_usb_permission_param", true));

		Show(kStub, kLobby, 1006, 0);
		// Type 1006 opens BTEnableActivity, and its result is delivered directly: OK the first
		// time, CANCELED the second.
		m_kPhone.PumpUntil("the Bluetooth prompt", 5000, () -> m_kPhone.Top() instanceof BTEnableActivity);
		shadowOf(m_kPhone.Top()).callOnActivityResult(BTEnableActivity.REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
		Show(kStub, kLobby, 1006, 0);
		m_kPhone.PumpUntil("the Bluetooth prompt", 5000, () -> m_kPhone.Top() instanceof BTEnableActivity);
		shadowOf(m_kPhone.Top()).callOnActivityResult(BTEnableActivity.REQUEST_ENABLE_BT, Activity.RESULT_CANCELED, null);
		List<Intent> listBt = Broadcasts("sytetia_bt_permission");
		assertEquals(2, listBt.size());
		// The answers arrive in order, true then false, and each default is the opposite of the
		// expected value, so a missing extra fails.
		assertTrue(listBt.get(0).getBooleanExtra("sytetia_bt_permission_param", false));
		assertFalse(listBt.get(1).getBooleanExtra("sytetia_bt_permission_param", true));
	}

	@Test
	public void unityBridgeReadsTheBikeAndKeepsAccounts() throws Exception
	{
		// The BikeAPI calls below run with this activity as Unity's current activity.
		UnityPlayer.currentActivity = m_kActivity;
		// CheckService is false before the service is installed and true after.
		assertFalse(BikeAPI.CheckService());
		BikeServiceStandIn kLobby = BikeLobby.Install();
		assertTrue(BikeAPI.CheckService());

		BikeAPI[] arkAPI = new BikeAPI[1];
		// The constructor runs on its own thread while the main looper is pumped, so it can finish
		// even if it waits on work posted to the main thread.
		Thread kUnity = new Thread(() -> arkAPI[0] = new BikeAPI());
		kUnity.start();
		m_kPhone.PumpUntil("the constructor", 5000, () -> !kUnity.isAlive());
		m_kPhone.Pump(20);
		BikeAPI kAPI = arkAPI[0];
		kAPI.Start("DemoDeveloper");
		m_kPhone.PumpUntil("subscribed", 5000, () -> kLobby.SubscriberCount() == 1);
		// GetStatus reports the stub's auth status as the enum's ordinal.
		assertEquals(IBikeServiceStub.EAuthStatus.Authenticating.ordinal(), kAPI.GetStatus());
		kLobby.ConnectSucceed();
		m_kPhone.PumpUntil("authenticated", 5000, () -> kAPI.GetStatus() == IBikeServiceStub.EAuthStatus.Auth_Succeed.ordinal());

		// The getters below return the new values straight from these lobby fields, with no Update
		// call in between.
		kLobby.m_iTurn = -7;
		kLobby.m_iSpeed = 42;
		kLobby.m_iHWMagnetResist = 3;
		kLobby.m_szBikeID = "BIKE-9";
		assertEquals(-7, kAPI.GetTurnValue());
		assertEquals(42, kAPI.GetSpeedValue());
		assertEquals(3, kAPI.GetHWMagnetResist());
		assertEquals("BIKE-9", kAPI.GetBikeID());
		kLobby.PressButton(3);
		// GetButtonEvent returns the pressed button 3, and ClearAllButtonEvent then leaves none of
		// the two later presses pending.
		assertEquals(3, kAPI.GetButtonEvent());
		kLobby.PressButton(1);
		kLobby.PressButton(2);
		kAPI.ClearAllButtonEvent();
		assertEquals(0, kLobby.PendingButtonEvents());
		// The resist value and the software-control flag reach the lobby directly.
		kAPI.SetMagnetResist(5);
		kAPI.SWControlMagnetResist(true);
		assertEquals(5, kLobby.MagnetResist());
		assertTrue(kLobby.SWControl());

		Account kAccount = new Account();
		kAccount.SetType((byte) 1);
		kAccount.SetAppID("rider");
		kAccount.SetAccessCode("C0DE");
		AccountCollection kSaved = new AccountCollection();
		kSaved.Add(kAccount);
		IAccountPersist kPersist = kAPI.GetIAccountPersist();
		kPersist.Save(kSaved);
		AccountCollection kLoaded = new AccountCollection();
		// Saving and then loading into a fresh collection returns the one account with its app id
		// and access code.
		kPersist.Load(kLoaded);
		assertEquals(1, kLoaded.GetCount());
		assertEquals("rider", kLoaded.GetAccount(0).GetAppID());
		assertEquals("C0DE", kLoaded.GetAccount(0).GetAccessCode());
		assertEquals("LOBBY-STANDIN-0001", kPersist.GetMachineID());

		// ForceDisconnect reaches the lobby once; Stop then runs on its own thread while the
		// looper is pumped, and afterwards no subscriber remains and the lobby text is gone.
		kAPI.ForceDisconnect();
		assertEquals(1, kLobby.ForcedDisconnects());
		Thread kStop = new Thread(kAPI::Stop);
		kStop.start();
		m_kPhone.PumpUntil("Stop to return", 5000, () -> !kStop.isAlive());
		assertEquals(0, kLobby.SubscriberCount());
		assertFalse(m_kPhone.Screen().contains("運動大廳"));
	}
}
