package evdevik.account;

/**
 * 根據傳入的類別型態產生不同的帳號物件，如果需要支援第三方認證機制所產生的帳號，就要另外寫
 * 一組對應的帳號物件和工廠物件
 */
public class BaseAccountFactory extends IAccountFactory
{
	/**
	 * 根據傳入的型態產生相對應的帳號物件
	 * @param btClassType 帳號的型態
	 * @return 對應型態的帳號物件，如果沒辦法產生合適的物件，則回傳null
	 */
	@Override
	public IAccount Create( byte btClassType )
	{
		IAccount k帳號 = null;
		
		// Only 0x1, Account's CLASS_TYPE, yields an object; any other value returns null.
		switch( btClassType )
		{
		// 如果有新的第三方認證所產生的帳號物件，再增加其他case
		case 0x1:
			k帳號 = new Account();
			break;
		}
		
		return k帳號;
	}
	
}
