/*
 * Keeps an ordered list of IAccount objects and moves it to and from encrypted text. Encrypt
 * writes each account's ConvertToString record followed by a tab, then encrypts the whole string
 * with SimpleCrypto. The ConstructFrom methods first clear the list, decrypt if needed, then split
 * on tabs. For each record they ask the factory for an object by the number before "##" and let
 * that object parse the full record. SetAccountList replaces the list with what each Duplicate
 * returns, while UpdateDataFrom only refreshes entries already present.
 */
package evdevik.account;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import sytetia.base.util.APLog;
import sytetia.base.util.SimpleCrypto;

/**
 * 帳號物件集合的類別
 */
public class AccountCollection
{
	/**
	 * Key shared by the no-key Encrypt and one-argument ConstructFromEncryptString, so text made
	 * by one must be read by the other.
	 */
	private final static String ACCOUNT_SEND_KEY = "YOUR_ACCOUNT_SEND_KEY";

	/**
	 * 儲存目前的所有帳號的集合物件
	 */
	private List<IAccount> m_list帳號 = new ArrayList<IAccount>();
	/**
	 * 產生帳號物件的工廠，如果有遇到要建立不同的社群平台的需求，要想辦法把IAccountFactory.Create()變成
	 * 模版的方式，或是利用其他方式把社群平台的建立代入
	 */
	private IAccountFactory m_k帳號工廠 = null;
	
	public AccountCollection()
	{
		m_k帳號工廠 = new BaseAccountFactory();
	}
	
	/**
	 * 建構式透過傳入的prototype物件
	 * @param 建立帳號物件的工廠物件
	 */
	public AccountCollection( IAccountFactory k帳號工廠 )
	{
		m_k帳號工廠 = k帳號工廠;
	}
	
	/**
	 * 清除所有帳號的內容
	 */
	public void Clear()
	{
		m_list帳號.clear();
		APLog.e("AccountCollection", "ConstructFromEncryptString", "清除帳號清單************************************");
	}
	
	/**
	 * 加入一個帳號物件
	 * @param 被加入帳號物件    	      	
	 */
	public void Add( IAccount kAccount )
	{
		m_list帳號.add(kAccount);
		APLog.e("AccountCollection", "ConstructFromEncryptString", "加入帳號************************************");
	}
	
	/**
	 * 取得帳號物件的總數
	 * @return 帳號物件的總數
	 */
	public int GetCount()
	{
		return m_list帳號.size();
	}
	
	/**
	 * 從傳入的帳號字串建立帳號物件
	 * @param 代表帳號的字串
	 */
	public void ConstructFromEncryptString( String szEncryptAccountData )
	{
		// The list is cleared before decrypting, so a failed decrypt leaves the collection empty
		// rather than holding old accounts.
		m_list帳號.clear();
		APLog.e("AccountCollection", "ConstructFromEncryptString", "清除帳號清單************************************");
		APLog.e("AccountCollection", "ConstructFromEncryptString", "start decrypt data: "+ szEncryptAccountData);
		String szAccountDecrypt =""; 
		try {
			// If decrypt throws, szAccountDecrypt stays "", the tokenizer yields no records and
			// the collection stays empty.
			szAccountDecrypt = SimpleCrypto.decrypt(ACCOUNT_SEND_KEY, szEncryptAccountData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 APLog.e("AccountCollection", "ConstructFromEncryptString", "Decryped data length: "+ szAccountDecrypt.length());
		解析帳號資料(szAccountDecrypt);
	}
	
	/**
	 * 用指定的金鑰解密後，從傳入的帳號字串建立帳號物件
	 */
	public void ConstructFromEncryptString( String szEncryptAccountData, String szDecryptKey)
	{
		m_list帳號.clear();
		APLog.e("AccountCollection", "ConstructFromEncryptString_2params", "清除帳號清單************************************");
		APLog.e("AccountCollection", "ConstructFromEncryptString", "start decrypt data: "+ szEncryptAccountData);
		String szAccountDecrypt =""; 
		try {
			// Same flow as the one-argument form, but the key must match the one given to
			// Encrypt(String).
			szAccountDecrypt = SimpleCrypto.decrypt(szDecryptKey, szEncryptAccountData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		APLog.e("AccountCollection", "ConstructFromEncryptString", "Decryped data length: "+ szAccountDecrypt.length());
		解析帳號資料(szAccountDecrypt);
	}
	
	/**
	 * 從傳入的帳號字串建立帳號物件
	 * @param 代表帳號的字串
	 */
	public void ConstructFromString( String szAccountData )
	{
		m_list帳號.clear();
		APLog.e("AccountCollection", "ConstructFromString", "清除帳號清單************************************");
		解析帳號資料(szAccountData);
		
	}
	
	
	/**
	 * 取得某個帳號物件
	 * @param iIndex 要取得帳號的Index
	 */
	public IAccount GetAccount( int iIndex )
	{
		IAccount kAccount = null;	
		// An out-of-range index, including any index on an empty list, returns null instead of
		// throwing.
		if( iIndex >= 0 && iIndex < m_list帳號.size() )
		{
			kAccount = m_list帳號.get(iIndex);
		}
		
		return kAccount;
	}
	
	/**
	 * 用一個現有的IAccount列表來設定帳號物件的內容
	 * @param 某一個IAccount的列表
	 */
	public void SetAccountList( List<IAccount> listAccount )
	{
		m_list帳號.clear();
		APLog.e("AccountCollection", "SetAccountList", "清除帳號清單************************************");
		// A null list leaves the collection empty after the clear above.
		if( listAccount != null )
		{
			for( IAccount k帳號 : listAccount )
			{
				// Stores what Duplicate returns rather than the caller's object.
				IAccount k複製帳號 = k帳號.Duplicate();
				m_list帳號.add(k複製帳號);
			}
			
		}
	}

	/**
	 * 更新帳號集合裡面每個帳號對應的AccessCode
	 * @param listAccount 從資料庫讀出來或由登入動作回傳回來的IAccount物件列表
	 */
	public void UpdateDataFrom( List<IAccount> listAccount )
	{
		if( listAccount != null )
		{
			int iDataCount = listAccount.size();
			int iCount = m_list帳號.size();
			// Each stored account takes values from the first matching entry in listAccount, then
			// breaks. Entries with no stored match are not added.
			for( int i=0; i<iCount; i++ )
			{
				IAccount k帳號 = m_list帳號.get(i);
				for( int j=0; j<iDataCount; j++ )
				{
					IAccount k資料帳號 = listAccount.get(j);
					if( k帳號.IsSameAccount(k資料帳號) )
					{
						// 這兩個是同一個帳號，更新AccessCode和Nick
						String szAccessCode = k資料帳號.GetAccessCode();
						// An empty access code or nickname in the source never overwrites a stored
						// value.
						if( szAccessCode.length() > 0 )
						{
							k帳號.SetAccessCode(szAccessCode);
						}
						
						String szNickName = k資料帳號.GetNickName();
						if( szNickName.length() > 0 )
						{
							k帳號.SetNickName(szNickName);
						}
						
						
						break;
					}
				}				
			}
		}
	}
	
	
	public String Encrypt()
	{
		int iLength = m_list帳號.size();
		String szRawData = "";
		for( int i=0; i<iLength; i++ )
		{
			IAccount k帳號 = m_list帳號.get(i);
			String sz帳號資料 = k帳號.ConvertToString();
			// Every record ends with a tab. Two accounts give "1##0,A,N,C\t1##0,B,,\t"; an empty
			// collection encrypts "".
			szRawData = szRawData + sz帳號資料 + "\t";
		}
		
		String szEncryptData = "";
		try
		{
			szEncryptData = SimpleCrypto.encrypt(ACCOUNT_SEND_KEY, szRawData);
		}
		catch( Exception e )
		{
		}
		
		// Returns "" when encryption throws, because the exception is swallowed.
		return szEncryptData;
	}
	
	public String Encrypt(String szEncryptKey)
	{
		int iLength = m_list帳號.size();
		String szRawData = "";
		for( int i=0; i<iLength; i++ )
		{
			IAccount k帳號 = m_list帳號.get(i);
			String sz帳號資料 = k帳號.ConvertToString();
			szRawData = szRawData + sz帳號資料 + "\t";
		}
		
		String szEncryptData = "";
		try
		{
			// Records are built as in Encrypt(); only the key differs.
			szEncryptData = SimpleCrypto.encrypt(szEncryptKey, szRawData);
		}
		catch( Exception e )
		{
		}
		
		return szEncryptData;
	}
	
	
	
	private void 解析帳號資料( String szAccountData )
	{
		// StringTokenizer skips empty tokens, so the trailing tab from Encrypt and any doubled
		// tabs produce no records.
		StringTokenizer kTokenizer = new StringTokenizer( szAccountData, "\t");
		while( kTokenizer.hasMoreElements() )
		{
			String szSingleAccount = kTokenizer.nextToken();
			String[] arszFields = szSingleAccount.split("##");
			if( 2 != arszFields.length )
			{
				// 資料的## 有問題
				APLog.e("AccountCollection", "解析帳號資料", "帳號資料欄位不正確" + szSingleAccount );
			}
			else
			{
				// The class type is parsed as an int and narrowed to a byte, then used to choose
				// the concrete class.
				byte btClassType = (byte)( Integer.parseInt( arszFields[0] ) );
				IAccount k帳號 = m_k帳號工廠.Create( btClassType );
				// The whole record, prefix included, is passed on, because
				// Account.ConstructFromString splits on "##" itself.
				k帳號.ConstructFromString( szSingleAccount );
				m_list帳號.add(k帳號);
			}
		}
	}
}
