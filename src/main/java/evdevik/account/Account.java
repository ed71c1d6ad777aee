/*
 * Holds one account's type, AppID, nickname and access code, and turns them into a text record and
 * back. A record looks like "1##type,appID,nick,accessCode". The leading 1 is CLASS_TYPE, which
 * AccountCollection reads to pick a factory class before handing the whole record to
 * ConstructFromString. Two accounts count as the same when type and AppID match. CopyFrom and
 * Duplicate move all four values through the getters and setters.
 */
package evdevik.account;

import sytetia.base.util.APLog;

public class Account extends IAccount {

	/**
	 * Written as the prefix of every record; BaseAccountFactory maps 0x1 back to Account.
	 */
	private final static byte CLASS_TYPE = 0x1;
	
	protected String m_szAppID = "";
	protected String m_szAccessCode = "";
	protected String m_szNickName = "";
	protected byte m_btType = 0;
	
	public Account() {
		super();
	}
		
	@Override
	public byte GetClassType() {
		return CLASS_TYPE;
	}

	@Override
	public void SetAppID(String szAppID) {
		m_szAppID = szAppID;
		
	}

	@Override
	public String GetAppID() {
		return m_szAppID;
	}

	@Override
	public void SetAccessCode(String szAccessCode) {
		m_szAccessCode = szAccessCode;
		
	}

	@Override
	public String GetAccessCode() {
		return m_szAccessCode;
	}

	@Override
	public void SetNickName(String szNickName) {
		m_szNickName = szNickName;
		
	}

	@Override
	public String GetNickName() {
		return m_szNickName;
	}

	@Override
	public void SetType(byte btType) {
		m_btType = btType;
		
	}

	@Override
	public byte GetType() {
		return m_btType;
	}

	/**
	 * 把另外一個帳號物件的內容拷貝過來
	 * @param kAccount 另外一個帳號物件
	 */
	@Override
	public void CopyFrom(IAccount kAccount)
	{
		if( kAccount != null )
		{
			m_szAppID = kAccount.GetAppID();
			m_szAccessCode = kAccount.GetAccessCode();
			m_szNickName = kAccount.GetNickName();
			m_btType = kAccount.GetType();
		}
	}
	
	/**
	 * 生成一個新的物件本身的複製品
	 */
	@Override
	public IAccount Duplicate()
	{
		// The copy gets the same four values, so changing the copy later leaves this account as it
		// is.
		IAccount k複製品 = new Account();
		k複製品.SetAppID(m_szAppID);
		k複製品.SetAccessCode(m_szAccessCode);
		k複製品.SetNickName(m_szNickName);
		k複製品.SetType(m_btType);
		
		return k複製品;
	}
	
	/**
	 * 判斷兩個帳號是否是同一個
	 * @return true: 兩個相同; false: 兩個不同
	 */
	@Override
	public boolean IsSameAccount(IAccount kAccount)
	{
		boolean isSame = false;
		
		if( kAccount != null )
		{
			// Only type and AppID decide identity. Nickname and access code are ignored, so
			// AccountCollection.UpdateDataFrom can match a stored account to a fresher one whose
			// code differs.
			isSame = (kAccount.GetType() == m_btType) && ((kAccount.GetAppID()).equals(m_szAppID));
		}
		
		return isSame;
	}
	
	/**
	 * 把帳號的內容轉成字串
	 * @return 表示帳號內容的字串
	 */
	@Override
	public String ConvertToString()
	{
		// Example: type 2, AppID "A", nick "N", code "C" gives "1##2,A,N,C"; empty nick and code
		// give "1##2,A,,".
		String szRawData = "";
		// Get Class Type
		szRawData = (szRawData + CLASS_TYPE + "##");
		// Get account data
		szRawData = (szRawData + GetType() + ",");
		szRawData = (szRawData + GetAppID() + ",");
		szRawData = (szRawData + GetNickName() + ",");
		szRawData = (szRawData + GetAccessCode());

		
		return szRawData;
	}
	
	
	/**
	 * 從傳入的帳號字串建立帳號物件
	 * @param 代表帳號的字串
	 */
	@Override
	public boolean ConstructFromString(String szAccountData)
	{
		boolean bSuccess = false;
		String[] arszTok = szAccountData.split("##");
		
		// The record must hold exactly one "##": "1##2,A" splits into 2 tokens, while "2,A" gives
		// 1 and is rejected with false, leaving this account's fields unchanged.
		if( 2 != arszTok.length )
		{
			// 資料的## 有問題
			APLog.e("Account", "ConstructFromString", "從字串建立帳號資料錯誤:" + szAccountData );
		}
		else
		{
			// The limit -1 keeps trailing empty strings, so "1##0,,," yields four tokens and empty
			// fields are read as empty.
			String[] arszFields = arszTok[1].split(",", -1);
			APLog.e("Account", "ConstructFromString", "建立帳號資料:" + szAccountData.length() );
			
			// Parses the decimal text that ConvertToString wrote for the type byte.
			SetType(Byte.valueOf(arszFields[0]));
			APLog.e("Account", "ConstructFromString", "Type=" + GetType() );
			SetAppID(arszFields[1]);
			APLog.e("Account", "ConstructFromString", "AppID=" + GetAppID() );
			
			// Nickname and access code are optional; when their fields are absent, the values
			// already held are kept rather than cleared.
			if( arszFields.length >= 3 )
			{
				SetNickName(arszFields[2]);
				APLog.e("Account", "ConstructFromString", "Nick=" + GetNickName() );
			}
			
			if( arszFields.length >= 4 )
			{
				SetAccessCode(arszFields[3]);
				// 不把存取代號本身寫進記錄
				APLog.e("Account", "ConstructFromString", "AccessCode=" + (GetAccessCode().length() > 0 ? "****" : "") );
			}

			// Success only means the "##" check passed; fields 3 and 4 may have been skipped.
			bSuccess = true;
		}
		
		
		return bSuccess;
	}
}
