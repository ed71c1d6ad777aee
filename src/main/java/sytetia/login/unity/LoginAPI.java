/*
 * Exposes LoginModule to Unity. The constructor builds the module on the current Unity activity,
 * and the instance methods forward their calls to it, skipping the call or returning a fallback
 * value when there is no module.
 */
package sytetia.login.unity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import evdevik.account.IAccount;
import evdevik.account.IAccountPersist;
import evdevik.api.INetService;
import evdevik.api.INetwork;

import sytetia.base.util.APLog;
import sytetia.login.LoginModule;

public class LoginAPI
{
	protected static final String LOBBY_PACKAGE_NAME = "molosports.game.lobbyv2plus";
	private LoginModule m_k登入模組 = null;

	public LoginAPI(INetwork kNetwork, INetService kMainService, IAccountPersist kAccountPersist, int iGameServiceNo)
	{
		Log.e("LoginAPI", "call LoginAPI Constructor");
		// The module is tied to whichever activity Unity reports as current when this constructor
		// runs.
		Activity kUnityActivity = UnityPlayer.currentActivity;
		m_k登入模組 = new LoginModule(kUnityActivity, kNetwork, kMainService, kAccountPersist, iGameServiceNo);
		Log.e("LoginAPI", "call LoginAPI Constructor Done");
	}

	public void StartLogin()
	{
		Log.e("LoginAPI", "StartLogin firstline");
		if (m_k登入模組 != null)
		{
			Log.e("LoginAPI", "StartLogin start");
			m_k登入模組.StartLogin();
			Log.e("LoginAPI", "StartLogin called");
		}
	}
	
	/**
	 * Opens the lobby app through its launch intent. If the package is missing, the intent is null
	 * and nothing is started; any exception from the lookup is ignored.
	 */
	public static void StartLobby()
	{
		Activity kUnityActivity = UnityPlayer.currentActivity;
		Intent kIntent = null;
		try
		{
			kIntent = kUnityActivity.getPackageManager().getLaunchIntentForPackage(LOBBY_PACKAGE_NAME);
		}
		catch (Exception e)
		{
			
		}
		if (kIntent != null)
			kUnityActivity.startActivity(kIntent);
	}

	public int GetStateInt()
	{
		if (m_k登入模組 == null)
			return -1;
		return m_k登入模組.GetStateInt();
	}

	public IAccount GetAccount()
	{
		if (m_k登入模組 == null)
			return null;
		return m_k登入模組.GetAccount();
	}

	public void Dispose()
	{
		APLog.e("LoginAPI", "Dispose", "LoginAPI Dispose!!!!!!!!!!!!!!!!!!");
		if (m_k登入模組 != null)
			m_k登入模組.Dispose();
	}

	public void RemoveEditTextLastChar()
	{
		if (m_k登入模組 != null)
			m_k登入模組.RemoveEditTextLastChar();
	}
}
