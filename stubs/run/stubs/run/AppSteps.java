package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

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
	}

	/** The app's own steps; false when the verb isn't one. */
	boolean Step(String szVerb, String szArg)
	{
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
