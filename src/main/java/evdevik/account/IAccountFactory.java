package evdevik.account;

/**
 * 產生帳號物件的工廠物件
 */
public abstract class IAccountFactory
{
	/**
	 * 根據傳入的型態產生相對應的帳號物件
	 * @param btClassType 帳號的型態
	 * @return 對應型態的帳號物件，如果沒辦法產生合適的物件，則回傳null
	 */
	public abstract IAccount Create( byte btClassType );
}
