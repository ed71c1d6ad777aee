/*
 * Abstract login flow: a caller starts it with StartLogin, polls its state as an EState or an int,
 * and reads the account once it has logged in.
 */
package sytetia.login;

import evdevik.account.IAccount;

/**
 * 登入系統將會總和各種登入(也會處理新增角色等登入後才會碰到的動作)後的結果(登入伺服器後, 成功載入帳號資訊) <BR>
 * 
 * 如果登入成功, ILoginModule 會貢獻出 GetAccount 來得到登入後的帳號資訊
 * 
 */
public abstract class ILoginModule
{
	/**
	 * The values 0 to 4 match the declaration order.
	 */
	public enum EState
	{
		None(0),
		Processing(1),
		Succeed(2),
		Failed(3),
		NetDead(4);

		private final int value;

		EState(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	};

	// 取得狀態
	public abstract EState GetState();
	public abstract int GetStateInt();
	
	// 取得登入後的本地帳號資料
	public abstract IAccount GetAccount();
	
	public abstract void StartLogin();
	
	public abstract void Dispose();
}
