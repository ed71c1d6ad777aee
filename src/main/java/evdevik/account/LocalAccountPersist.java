/*
 * Implements IAccountPersist with no real storage. Load only reports whether the target collection
 * is non-null, and Save always reports success. Dispose clears the class's own internal
 * collection. GetMachineID passes the stored activity to CommonUtils for a device identifier.
 */
package evdevik.account;

import android.app.Activity;

import sytetia.base.util.CommonUtils;

/**
 * 本地帳號資料的存取器，目前讀取與儲存都不做實際的存取
 */
public class LocalAccountPersist extends IAccountPersist
{

	private final static String ACCOUNT_SAVE_KEY = "YOUR_ACCOUNT_SAVE_KEY";
	private final static String ACCOUNT_KEY_NAME = "Account";
	private final static String ACCOUNT_PREF_NAME= "GAME_PREF";
	/**
	 * 儲存用的Activity物件
	 */
	private Activity m_kActivity = null;
	/**
	 * 內部的帳號集合物件
	 */
	private AccountCollection m_k帳號集合 = new AccountCollection();

	/**
	 * 建構子
	 * @param kMainActivity Activity物件
	 */
	public LocalAccountPersist(Activity kMainActivity)
	{
		m_kActivity = kMainActivity;
	}
	
	@Override
	public String GetMachineID() {
		
		// Needs the activity given to the constructor; the result comes entirely from CommonUtils.
		return CommonUtils.取得裝置唯一碼(m_kActivity);
	}

	/**
	 * 只檢查目標集合是否存在，不讀取任何資料
	 */
	@Override
	public boolean Load( AccountCollection kTarget ) 
	{		
		boolean bLoad = false;
		
		// kTarget is left untouched; true only says a collection was supplied.
		if( kTarget != null )
		{
			bLoad = true;
		}
		
		return bLoad;
	}
	

	/**
	 * 不儲存任何資料，一律回傳成功
	 */
	@Override
	public boolean Save( AccountCollection kSource )
	{
		boolean bSave = true;
		return bSave;
		
	}

	@Override
	public void Dispose()
	{
		// Clears only this object's internal collection, not any collection passed to Load or
		// Save.
		m_k帳號集合.Clear();
	}

}
