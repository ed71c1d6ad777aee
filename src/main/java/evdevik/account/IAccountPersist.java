package evdevik.account;

/**
 * 對帳號資料提供持久性服務的類型，例如對檔案或是資料庫做存取
 */
public abstract class IAccountPersist
{
	/**
	 * 取得操作機器的代碼
	 * @return 代表操作物件的機器代碼字串
	 */
	public abstract String GetMachineID();
	/**
	 * 將帳號資料儲存
	 * @param AccountCollection 存放的帳號集合物件
	 * @return true: 成功, false: 失敗      	            
	 */
	public abstract boolean Save( AccountCollection kSrouce );
	/**
	 * 讀取帳號資料
	 * @param AccountCollection 接受資料的來源
	 * @return true: 成功, false: 失敗      	         
	 */
	public abstract boolean Load( AccountCollection kTarget );
	/**
	 * 結束操作的動作，關閉或斷開與資料的連結
	 */
	public abstract void Dispose();
}
