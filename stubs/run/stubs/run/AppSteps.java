package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import stubs.bike.BikeServiceStandIn;
import stubs.server.CentralServer;
import stubs.server.LoginService;

/**
 * What differs between the test apps in a run (part of the phone's stand-in): their activity,
 * the server stand-in they need, and the steps only they take.
 */
final class AppSteps
{
	private final Phone m_kPhone;
	private final String m_szApp;
	private BikeServiceStandIn m_kLobby = null;

	AppSteps(Phone kPhone, String szApp)
	{
		m_kPhone = kPhone;
		m_szApp = szApp;
	}

	static Class<? extends Activity> ActivityOf(String szApp)
	{
		if (szApp.equals("network"))
			return evdevik.test.MainActivity.class;
		if (szApp.equals("login"))
			return sytetia.login.test.MainActivity.class;
		if (szApp.equals("bike"))
			return com.example.molosportintegratetest.MainActivity.class;
		throw new IllegalArgumentException("unknown app " + szApp);
	}

	/** The server stand-in in this process, hosting what the app joins. */
	static CentralServer StartServer(String szApp) throws Exception
	{
		CentralServer kServer = new CentralServer(0);
		if (szApp.equals("network"))
			kServer.HostService(15815);
		else if (szApp.equals("login"))
		{
			LoginService kLogin = new LoginService();
			kLogin.AddAccount("*", (byte) 1, "sportfan", "secret123");
			kServer.HostService(sytetia.login.test.MainActivity.syteTia_主服務編號, kLogin);
		}
		kServer.Start();
		return kServer;
	}

	void BeforeStart()
	{
		if (m_szApp.equals("bike"))
			m_kLobby = BikeLobby.Install();
	}

	/**
	 * The app's own steps; false when the verb isn't one. The bike service's operator:
	 * bike:succeed, bike:fail, bike:show:TYPE[:PARAM[:LIST]], bike:update:TYPE:PARAM[:LIST],
	 * bike:close:TYPE, bike:set:TURN,SPEED; the Bluetooth prompt answers bt:yes or bt:no.
	 */
	boolean Step(String szVerb, String szArg) throws Exception
	{
		if (szVerb.equals("bike"))
		{
			String[] arsz = szArg.split(":", 4);
			String[] arszList = arsz.length > 3 ? new String[] { arsz[3] } : null;
			if (arsz[0].equals("succeed"))
				m_kLobby.ConnectSucceed();
			else if (arsz[0].equals("fail"))
				m_kLobby.ConnectFailed();
			else if (arsz[0].equals("show"))
				m_kLobby.DisplayUI(Integer.parseInt(arsz[1]), arsz.length > 2 ? Integer.parseInt(arsz[2]) : 0, arszList);
			else if (arsz[0].equals("update"))
				m_kLobby.UpdateUI(Integer.parseInt(arsz[1]), Integer.parseInt(arsz[2]), arszList);
			else if (arsz[0].equals("close"))
				m_kLobby.CloseUI(Integer.parseInt(arsz[1]));
			else if (arsz[0].equals("set"))
			{
				m_kLobby.m_iTurn = Integer.parseInt(arsz[1].split(",")[0]);
				m_kLobby.m_iSpeed = Integer.parseInt(arsz[1].split(",")[1]);
			}
			else
				return false;
			return true;
		}
		if (szVerb.equals("bt"))
		{
			shadowOf(m_kPhone.Top()).callOnActivityResult(sytetia.bike.servicestub.BTEnableActivity.REQUEST_ENABLE_BT,
				szArg.equals("yes") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			return true;
		}
		if (szVerb.equals("fb"))
		{
			Activity kFacebook = m_kPhone.Top();
			Intent kData = new Intent();
			int iResult = Activity.RESULT_CANCELED;
			if (!szArg.equals("cancel"))
			{
				iResult = Activity.RESULT_OK;
				kData.putExtra(LoginManager.EXTRA_USER_ID, szArg.split(",")[0]);
				kData.putExtra(LoginManager.EXTRA_TOKEN, szArg.split(",")[1]);
			}
			shadowOf(kFacebook).callOnActivityResult(LoginManager.REQUEST_CODE_LOGIN, iResult, kData);
			return true;
		}
		return false;
	}
}
