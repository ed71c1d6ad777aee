package stubs.run;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CentralServer;

/**
 * Runs one of the test apps under Robolectric, the phone's part of it (stand-in for the device):
 *
 *   mvn -q test -Dtest=AppRunner -Dapp=network|login|bike [-Dserver=127.0.0.1:9580] [-Dseconds=N] [-Dsteps="..."]
 *
 * Without -Dserver it starts the server stand-in in this process on a free port. Steps, split by
 * ';': wait:SECONDS, tap:ID, type:ID=TEXT, select:ID=POSITION, fb:USERID,TOKEN or fb:cancel (the
 * phone's Facebook screen answers), plus the app's own steps (AppSteps). After each step and at
 * the end it prints the screen; the app's log is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner
{
	@Test
	public void run() throws Exception
	{
		String szApp = System.getProperty("app", "network");
		String szServer = System.getProperty("server", "");
		long lSeconds = Long.parseLong(System.getProperty("seconds", "5"));
		String szSteps = System.getProperty("steps", "");

		CentralServer kServer = null;
		if (szServer.isEmpty())
		{
			kServer = AppSteps.StartServer(szApp);
			szServer = "127.0.0.1:" + kServer.GetPort();
		}
		String[] arszServer = szServer.split(":");

		Phone kPhone = new Phone();
		AppSteps kAppSteps = new AppSteps(kPhone, szApp);
		Intent kIntent = new Intent(Intent.ACTION_MAIN);
		kIntent.putExtra("server_ip", arszServer[0]);
		kIntent.putExtra("server_port", Integer.parseInt(arszServer[1]));
		Class<? extends Activity> kClass = AppSteps.ActivityOf(szApp);
		kIntent.setClassName(RuntimeEnvironment.getApplication(), kClass.getName());
		System.out.println("[phone] starting " + kClass.getName() + " against " + szServer);
		kAppSteps.BeforeStart();
		kPhone.Start(kClass, kIntent);

		try
		{
			for (String szStep : szSteps.split(";"))
			{
				szStep = szStep.trim();
				if (szStep.isEmpty())
					continue;
				System.out.println("[phone] step " + szStep);
				int iColon = szStep.indexOf(':');
				String szVerb = iColon < 0 ? szStep : szStep.substring(0, iColon);
				String szArg = iColon < 0 ? "" : szStep.substring(iColon + 1);
				if (szVerb.equals("wait"))
					Run(kPhone, (long) (Double.parseDouble(szArg) * 1000));
				else if (szVerb.equals("tap"))
					kPhone.Tap(szArg);
				else if (szVerb.equals("type"))
					kPhone.Type(szArg.substring(0, szArg.indexOf('=')), szArg.substring(szArg.indexOf('=') + 1));
				else if (szVerb.equals("select"))
					kPhone.Select(szArg.substring(0, szArg.indexOf('=')), Integer.parseInt(szArg.substring(szArg.indexOf('=') + 1)));
				else if (!kAppSteps.Step(szVerb, szArg))
					throw new IllegalArgumentException("unknown step " + szStep);
				Run(kPhone, 200);
				System.out.print(kPhone.Screen());
			}
			Run(kPhone, lSeconds * 1000);
			System.out.println("[phone] screen at the end:");
			System.out.print(kPhone.Screen());
		}
		finally
		{
			kPhone.Close();
			kPhone.PrintNewLog(System.out);
			if (kServer != null)
				kServer.Stop();
		}
	}

	private static void Run(Phone kPhone, long lMs)
	{
		long lEnd = System.currentTimeMillis() + lMs;
		while (System.currentTimeMillis() < lEnd)
		{
			kPhone.Pump(Math.min(100, Math.max(10, lEnd - System.currentTimeMillis())));
			kPhone.PrintNewLog(System.out);
		}
	}
}
