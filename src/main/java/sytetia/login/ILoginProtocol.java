/*
 * Abstract login protocol: it reports events through an IEventHandler and exposes its network
 * service state. Its methods start the exchange, log in by password, access code or fast access
 * code, and bind or retrieve an account.
 */
package sytetia.login;

import evdevik.api.INetService;

import sytetia.base.ui.IEventHandler;

public abstract class ILoginProtocol
{
	/**
	 * The event codes defined here are 1, 2 and 7.
	 */
	public static final int EVENT_HANDSHAKE_RESULT = 1;
	public static final int EVENT_LOGIN_RESULT = 2;

	public abstract void SetEventHandler(IEventHandler kEventHandler);
	
	public static final int EVENT_FORCE_CLOSE = 7;

	public abstract void Start();
	
	public abstract void CreateChar(String param);
	
	public abstract void FastLogin(String szAccessCode);
	
	public abstract void Bind(byte bType, String szUser, String szPWD, Object uiOwner);
	
	public abstract void RetrieveAccount(byte bType, String szUser, String szPWD, Object uiOwner);

	public abstract void LoginByAccessCode(byte btType, String szUser, String szAccessCode, Object uiOwner);
	
	public abstract void LoginByPassword(byte bType, String szUser, String szAccessCode, Object uiOwner);
	
	public abstract void Dispose();
	
	public abstract String GetServerAccountListString();
	
	public abstract INetService.EState GetServiceState();
}
