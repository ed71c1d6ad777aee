/*
 * Runs the login module end to end under Robolectric against a CentralServer on a local port that
 * hosts a LoginService under the main service number. Each test starts MainActivity with the
 * server's address in the intent, takes its private login module by reflection, and drives the
 * login screens through the Phone. The waits pump the main looper for up to 30 seconds until a
 * view is shown and enabled with no waiting view, a message text appears, or the module reports
 * Succeed. CountSent and LastSent look through the bodies the server received from one client
 * connection and match the command byte at offset 5.
 */
package sytetia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdevik.account.IAccount;
import evdevik.unity.NetworkAPI;
import stubs.run.Phone;
import stubs.server.CentralServer;
import stubs.server.LoginService;
import sytetia.login.fb.FBActivity;
import sytetia.login.fb.FacebookAPI;
import sytetia.login.test.MainActivity;
import sytetia.login.unity.LoginAPI;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private static final int MAIN = MainActivity.syteTia_主服務編號;
	/**
	 * Every wait below uses this 30000 limit.
	 */
	private static final long WAIT = 30000;

	private CentralServer m_kServer;
	private final Phone m_kPhone = new Phone();

	private void StartServer(LoginService kLogin) throws Exception
	{
		// Port 0 lets the server choose its port, which StartApp passes to the app through the
		// intent.
		m_kServer = new CentralServer(0).HostService(MAIN, kLogin);
		m_kServer.Start();
	}

	@After
	public void tearDown()
	{
		// Every test must call StartServer, or m_kServer is null here.
		m_kPhone.Close();
		m_kServer.Stop();
	}

	private ILoginModule StartApp()
	{
		Intent kIntent = new Intent(Intent.ACTION_MAIN);
		kIntent.putExtra("server_ip", "127.0.0.1");
		kIntent.putExtra("server_port", m_kServer.GetPort());
		MainActivity kActivity = m_kPhone.Start(MainActivity.class, kIntent);
		// The module is read by its private field name, so renaming that field breaks every test
		// at run time.
		return ReflectionHelpers.getField(kActivity, "m_k登入模組");
	}

	private void WaitShown(String szId)
	{
		// The button must be found and enabled with the waiting view gone, so a tap lands on a
		// screen that is ready for it.
		m_kPhone.PumpUntil(szId, WAIT, () -> m_kPhone.Find(szId) != null && m_kPhone.Find(szId).isEnabled()
			&& m_kPhone.Find("evdevik_login_view_waiting") == null);
	}

	private void WaitMessage(String szText)
	{
		m_kPhone.PumpUntil("message " + szText, WAIT, () -> szText.equals(m_kPhone.Text("evdevik_login_textview_msg")));
	}

	private void WaitSucceed(ILoginModule kModule)
	{
		m_kPhone.PumpUntil("login", WAIT, () -> kModule.GetState() == ILoginModule.EState.Succeed);
	}

	/** The login payloads (first byte) that the client sent on the main service. */
	private static int CountSent(CentralServer.Player kPlayer, int iCommand)
	{
		// The length check skips bodies shorter than six bytes, which have no byte at offset 5.
		int iCount = 0;
		for (byte[] arbtBody : kPlayer.Received(30))
			if (arbtBody.length > 5 && arbtBody[5] == iCommand)
				iCount++;
		return iCount;
	}

	private static byte[] LastSent(CentralServer.Player kPlayer, int iCommand)
	{
		byte[] arbtLast = null;
		// Each later match overwrites the earlier one, so the latest matching body is returned, or
		// null when none matches.
		for (byte[] arbtBody : kPlayer.Received(30))
			if (arbtBody.length > 5 && arbtBody[5] == iCommand)
				arbtLast = arbtBody;
		return arbtLast;
	}

	@Test
	public void fastLoginWithoutAccountsMakesAGuest() throws Exception
	{
		StartServer(new LoginService(15848));
		ILoginModule kModule = StartApp();
		WaitShown("evdevik_login_btn_fast_login");
		m_kPhone.Tap("evdevik_login_btn_fast_login");
		WaitSucceed(kModule);

		IAccount kAccount = kModule.GetAccount();
		// With no accounts, a fast login makes a guest of type 0 with app id guest1 and an access
		// code of 8 upper-case hex digits, and the login view is removed after success.
		assertEquals(0, kAccount.GetType());
		assertEquals("guest1", kAccount.GetAppID());
		assertTrue(kAccount.GetAccessCode().matches("[0-9A-F]{8}"));
		assertEquals(null, m_kPhone.Find("evdevik_login_view_base"));

		// The destroyed app leaves no loop of its own on the main thread.
		MainActivity kApp = (MainActivity) m_kPhone.Top();
		// After Close, the main-service runnable must no longer be queued on its handler; both are
		// read by their private field names.
		m_kPhone.Close();
		Handler kHandler = ReflectionHelpers.getField(kApp, "m_k主服務Handler");
		assertFalse(kHandler.hasCallbacks(ReflectionHelpers.getField(kApp, "m_k主服務Runnable")));
	}

	@Test
	public void passwordLoginThenAccessCodeLogin() throws Exception
	{
		LoginService kLogin = new LoginService(15848);
		kLogin.AddAccount("*", (byte) 1, "alice", "secret1");
		StartServer(kLogin);
		ILoginModule kModule = StartApp();
		// Index 0 waits for the first client connection to the main service, whose received bodies
		// are counted below.
		CentralServer.Player kPlayer = m_kServer.WaitForPlayer(0, MAIN, WAIT);
		WaitShown("evdevik_login_btn_login");
		// The stored account's name is listed at start, and the verify screen shows it in a field
		// that cannot be edited.
		assertEquals("alice", m_kPhone.Text("evdevik_account_name"));

		m_kPhone.Tap("evdevik_login_btn_login");
		WaitShown("evdevik_login_btn_confirm_verify");
		assertEquals("alice", m_kPhone.Text("evdevik_login_edit_verifyaccount"));
		assertFalse(m_kPhone.Find("evdevik_login_edit_verifyaccount").isEnabled());

		// A five-character password is refused on the phone: the message appears and no body with
		// command 26 reaches the server.
		m_kPhone.Type("evdevik_login_edit_verifypassword", "12345");
		m_kPhone.Tap("evdevik_login_btn_confirm_verify");
		WaitMessage("密碼必須6個字元以上");
		assertEquals(0, CountSent(kPlayer, 26));
		m_kPhone.Tap("evdevik_login_btn_msg_confirm");

		WaitShown("evdevik_login_btn_confirm_verify");
		m_kPhone.Type("evdevik_login_edit_verifypassword", "wrong12");
		m_kPhone.Tap("evdevik_login_btn_confirm_verify");
		WaitMessage("密碼錯誤");
		// The server's new key is answered and its account list read before 確定 is tapped.
		m_kPhone.PumpUntil("the new handshake", WAIT, () -> CountSent(kPlayer, 22) == 2);
		// The extra pump gives the app time to finish reading the account list before the message
		// is dismissed.
		m_kPhone.Pump(2000);
		m_kPhone.Tap("evdevik_login_btn_msg_confirm");

		WaitShown("evdevik_login_btn_login");
		m_kPhone.Tap("evdevik_login_btn_login");
		WaitShown("evdevik_login_btn_confirm_verify");
		m_kPhone.Type("evdevik_login_edit_verifypassword", "secret1");
		m_kPhone.Tap("evdevik_login_btn_confirm_verify");
		WaitSucceed(kModule);
		String szCode = kModule.GetAccount().GetAccessCode();
		assertEquals("alice", kModule.GetAccount().GetAppID());
		assertEquals(1, kModule.GetAccount().GetType());
		assertFalse(szCode.isEmpty());

		// The next start lists alice with her access code, and the login button uses it.
		m_kPhone.Close();
		ILoginModule kAgain = StartApp();
		// Index 1 waits for the second connection, made by the restarted app.
		CentralServer.Player kSecond = m_kServer.WaitForPlayer(1, MAIN, WAIT);
		WaitShown("evdevik_login_btn_login");
		m_kPhone.Tap("evdevik_login_btn_login");
		WaitSucceed(kAgain);
		byte[] arbtLogin = LastSent(kSecond, 26);
		// The last body with command 26 on the second connection ends in a 1 byte and carries the
		// stored access code as UTF-8 text.
		assertEquals(1, arbtLogin[arbtLogin.length - 1]);
		assertTrue(new String(arbtLogin, "UTF-8").contains(szCode));
	}

	@Test
	public void refusedHandshakeShowsErrorAndConnectsAgain() throws Exception
	{
		// Built with 1 instead of 15848, the service refuses the handshake, so an error message
		// shows after exactly one body with command 22.
		StartServer(new LoginService(1));
		StartApp();
		CentralServer.Player kPlayer = m_kServer.WaitForPlayer(0, MAIN, WAIT);
		WaitShown("evdevik_login_btn_msg_confirm");
		assertEquals(1, CountSent(kPlayer, 22));

		// Confirming the message makes the app send a second body with command 22 on the same
		// connection and show the message again.
		m_kPhone.Tap("evdevik_login_btn_msg_confirm");
		m_kPhone.PumpUntil("a new handshake", WAIT, () -> CountSent(kPlayer, 22) == 2);
		WaitShown("evdevik_login_btn_msg_confirm");
	}

	@Test
	public void closedMainServiceShowsNetDeadAndReconnects() throws Exception
	{
		StartServer(new LoginService());
		StartApp();
		CentralServer.Player kPlayer = m_kServer.WaitForPlayer(0, MAIN, WAIT);
		WaitShown("evdevik_login_btn_fast_login");

		// Closing the main service on this connection shows the message; confirming it makes the
		// app connect again as the second player.
		kPlayer.RefuseService(MAIN, "closed");
		WaitMessage("網路連線發生問題");
		m_kPhone.Tap("evdevik_login_btn_msg_confirm");
		m_kServer.WaitForPlayer(1, MAIN, WAIT);
		WaitShown("evdevik_login_btn_fast_login");
	}

	@Test
	public void facebookLoginCancelsThenSucceedsAsType2() throws Exception
	{
		StartServer(new LoginService());
		ILoginModule kModule = StartApp();
		WaitShown("evdevik_login_btn_fb");

		m_kPhone.Tap("evdevik_login_btn_fb");
		m_kPhone.PumpUntil("the Facebook activity", WAIT, () -> m_kPhone.Top() instanceof FBActivity);
		// A cancelled Facebook login returns to the login button with no waiting view left.
		AnswerFacebook(Activity.RESULT_CANCELED, null, null);
		WaitShown("evdevik_login_btn_fb");
		assertEquals(null, m_kPhone.Find("evdevik_login_view_waiting"));

		m_kPhone.Tap("evdevik_login_btn_fb");
		m_kPhone.PumpUntil("the Facebook activity", WAIT, () -> m_kPhone.Top() instanceof FBActivity);
		AnswerFacebook(Activity.RESULT_OK, "fb42", "token-xyz");
		WaitSucceed(kModule);
		assertEquals(2, kModule.GetAccount().GetType());
		assertEquals("fb42", kModule.GetAccount().GetAppID());

		// A second Login before the first one's result: the one result is one event.
		List<Integer> listResults = new ArrayList<Integer>();
		// The callback collects only the result value of each event, so the list shows how many
		// results were delivered.
		FacebookAPI kFacebook = new FacebookAPI(m_kPhone.Top(), (iEvent, iResult, objData) -> listResults.add(iResult));
		kFacebook.Login();
		kFacebook.Login();
		m_kPhone.PumpUntil("the Facebook activity", WAIT, () -> m_kPhone.Top() instanceof FBActivity);
		AnswerFacebook(Activity.RESULT_CANCELED, null, null);
		m_kPhone.Pump(200);
		assertEquals(Arrays.asList(FacebookAPI.LOGIN_RESULT_CANCEL), listResults);
	}

	/** The phone's Facebook login screen answers FBActivity. */
	private void AnswerFacebook(int iResult, String szUserId, String szToken)
	{
		Intent kData = new Intent();
		// The extras may be null for a cancel, and the result is delivered to the top activity
		// with the Facebook login request code.
		kData.putExtra(com.facebook.login.LoginManager.EXTRA_USER_ID, szUserId);
		kData.putExtra(com.facebook.login.LoginManager.EXTRA_TOKEN, szToken);
		org.robolectric.Shadows.shadowOf(m_kPhone.Top()).callOnActivityResult(com.facebook.login.LoginManager.REQUEST_CODE_LOGIN, iResult, kData);
	}

	@Test
	public void unityLoginReportsStatesAndEditsTheFocusedField() throws Exception
	{
		LoginService kLogin = new LoginService(15848);
		kLogin.AddAccount("*", (byte) 1, "bob", "secret2");
		StartServer(kLogin);
		// The Unity classes run here against a plain activity, without MainActivity.
		UnityPlayer.currentActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
		NetworkAPI kNetworkAPI = new NetworkAPI(MAIN);
		kNetworkAPI.SetServerIP_DevelopVersion("127.0.0.1", m_kServer.GetPort());
		kNetworkAPI.Connect();
		LoginAPI kLoginAPI = new LoginAPI(kNetworkAPI.GetNetwork(), kNetworkAPI.GetMainServiceInterface(), null, 15848);
		// State 0 before StartLogin, 1 once it returns, 2 after the login succeeds.
		assertEquals(0, kLoginAPI.GetStateInt());

		// StartLogin runs on its own thread while the main looper is pumped, so it can return even
		// if it waits on main-thread work.
		Thread kUnityThread = new Thread(kLoginAPI::StartLogin);
		kUnityThread.start();
		m_kPhone.PumpUntil("StartLogin to return", WAIT, () -> !kUnityThread.isAlive());
		assertEquals(1, kLoginAPI.GetStateInt());

		WaitShown("evdevik_login_btn_login");
		m_kPhone.Tap("evdevik_login_btn_login");
		WaitShown("evdevik_login_btn_confirm_verify");
		m_kPhone.Type("evdevik_login_edit_verifypassword", "secrxet2");
		((EditText) m_kPhone.Find("evdevik_login_edit_verifypassword")).setSelection(5);
		kLoginAPI.RemoveEditTextLastChar();
		m_kPhone.Pump(50);
		assertEquals("secret2", m_kPhone.Text("evdevik_login_edit_verifypassword"));
		m_kPhone.Tap("evdevik_login_btn_confirm_verify");
		m_kPhone.PumpUntil("state 2", WAIT, () -> kLoginAPI.GetStateInt() == 2);
		assertEquals("bob", kLoginAPI.GetAccount().GetAppID());
		// The login API is disposed before the network it was built on is disconnected.
		kLoginAPI.Dispose();
		kNetworkAPI.Disconnect();
	}
}
