package evdevik.account;

/**
 * 儲存App登記系統所需要的帳號相關資料
 */
public abstract class IAccount
{
	/**
	 * 此物件的Class型別
	 */
	public abstract byte GetClassType();
	/**
	 * 設定註冊代號
	 * @param string 註冊代號
	 */
	public abstract void SetAppID( String szAppID );
	/**
	 * 取得註冊代號
	 * @return 註冊代號
	 */
	public abstract String GetAppID();
	/**
	 * 設定存取代號
	 * @param string 存取代號
	 */
	public abstract void SetAccessCode( String szAccessCode );
	/**
	 * 取得存取代號
	 * @return 存取代號
	 */
	public abstract String GetAccessCode();
	
	/**
	 * 設定暱稱
	 * @param string 暱稱
	 */
	public abstract void SetNickName( String szNickName );
	/**
	 * 取得暱稱
	 * @return 暱稱
	 */
	public abstract String GetNickName();
	
	/**
	 * 設定帳號型態
	 * @param btType 帳號型態
	 */
	public abstract void SetType( byte btType );
	/**
	 * 取得帳號型態
	 * @return 帳號型態
	 */
	public abstract byte GetType();
	
	/**
	 * 把另外一個帳號物件的內容拷貝過來
	 * @param 另外一個帳號物件          	    
	 */
	public abstract void CopyFrom( IAccount kAccount );
	
	/**
	 * 生成一個新的物件本身的複製品
	 * @return 物件本身的複製品
	 */
	public abstract IAccount Duplicate();
	
	/**
	 * 判斷兩個帳號是否是同一個
	 * @return true: 兩個相同; false: 兩個不同
	 */
	public abstract boolean IsSameAccount( IAccount kAccount );
	
	/**
	 * 把帳號的內容轉成字串
	 * @return 表示帳號內容的字串
	 */
	public abstract String ConvertToString();
	/**
	 * 從傳入的帳號字串建立帳號物件
	 * @param 代表帳號的字串
	 */
	public abstract boolean ConstructFromString( String szAccountData );
}
