/*
 * Test screen that starts the login module against a server that can be configured. onCreate logs
 * the app's signing key hashes, installs the factory and starts a repeating handler task. onStart
 * builds, once, the account store, a network with its main service and the login module, then
 * starts the login. onDestroy stops the task, disposes the module and disconnects the network.
 */
package sytetia.login.test;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.facebook.CallbackManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import evdevik.account.IAccountPersist;
import evdevik.account.LocalAccountPersist;
import evdevik.api.IFactory;
import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.api.EvdeVikFactory;

import sytetia.base.util.APLog;
import sytetia.login.ILoginModule;
import sytetia.login.R;
import sytetia.login.LoginModule;

public class MainActivity extends Activity
{
	public static final int syteTia_主服務編號 = 15816;

	private CallbackManager callbackManager;

	/**
	 * The Handler is built with no looper argument, so it posts to the thread that creates the
	 * activity, and 遊戲迴圈 runs there.
	 */
	private Handler m_k主服務Handler = new Handler();
	private int m_i執行週期 = 1;
	/**
	 * Reposts itself every time it runs, so after onCreate it repeats every m_i執行週期 milliseconds
	 * until onDestroy removes it.
	 */
	Runnable m_k主服務Runnable = new Runnable()
	{
		public void run() 
		{
			遊戲迴圈();
			m_k主服務Handler.postDelayed(this, m_i執行週期);
		}
	};

	/**
	 * Logs the Base64 form of the SHA digest of each signing certificate of the package. A missing
	 * package or algorithm is only printed.
	 */
	private void calculateHashKey(String yourPackageName) {
	    try {
	        PackageInfo info = getPackageManager().getPackageInfo(yourPackageName, PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_testlogin);

		calculateHashKey("sytetia.login");

		// The factory is installed here, before onStart calls IFactory.GetInstance() to create the
		// network.
		IFactory.UseFactory(new EvdeVikFactory(this));
		
		m_k主服務Handler.postDelayed(m_k主服務Runnable, m_i執行週期);
	}

	private ILoginModule m_k登入模組 = null;
	private INetwork m_k網路 = null;
	private INetService m_k主網路服務 = null;
	private IAccountPersist m_k帳號存取器 = null;

	@Override
	protected void onStart()
	{
		super.onStart();
		APLog.e("MainActivity", "onStart", "Activity onStart()");
		// onStart runs on every return to the foreground, and the null check keeps the modules
		// from being built again.
		if (m_k帳號存取器 == null)
		{
			m_k帳號存取器 = new LocalAccountPersist(this);
			m_k網路 = IFactory.GetInstance().CreateNetwork(syteTia_主服務編號);
			// The extras server_ip and server_port point the app at another server.
			String szServerIP = getIntent().getStringExtra("server_ip");
			// Without the extras, this falls back to the built-in address and port 9580.
			m_k網路.SetDevelopmentIP(szServerIP != null ? szServerIP : "203.0.113.10",
					getIntent().getIntExtra("server_port", 9580));
			m_k主網路服務 = m_k網路.Connect();
			m_k登入模組 = new LoginModule(this, m_k網路, m_k主網路服務, m_k帳號存取器, 15848);
			m_k登入模組.StartLogin();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		APLog.e("MainActivity", "OnDestroy", "Activity killed, 刪除所有模組");
		// Removing the callback stops the task that reposts itself. Without this, the handler
		// keeps calling it after the activity is gone.
		m_k主服務Handler.removeCallbacks(m_k主服務Runnable);
		m_k登入模組.Dispose();
		m_k登入模組 = null;
		m_k網路.Disconnect();
		m_k網路 = null;
	}

	private void 遊戲迴圈()
	{

	}
}
