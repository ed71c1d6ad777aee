package sytetia.bike;

/**
 * @note 腳踏車介面界面
 * 
 */
public abstract class IBikeDevice {

	/**
	 * @note 取得磁阻值
	 */
	public abstract int GetHWMagnetResist();
	
	/**
	 * @note 由軟體控制磁阻值
	 * @param iMagnetResist 磁阻值
	 */
	public abstract void SetMagnetResist(int iMagnetResist);
	
	/**
	 * @note 軟體控制磁阻是否要開放
	 * @param bControl true表示由軟體控制磁阻
	 */
	public abstract void SWControlMagnetResist(boolean bControl);
	
	/**
	 * @note 取得速度值
	 */
	public abstract int GetSpeedValue();
	
	/**
	 * @note 取得轉向值
	 */
	public abstract int GetTurnValue();

	/**
	 * @note 取得腳踏車ID字串
	 */
	public abstract String GetBikeID();
	
	/**
	 * @note 取得當前裝置類型
	 */
	public abstract int GetDeviceType();
	
	/**
	 * @note 取得當前腳踏車狀態
	 */
	public abstract int GetBikeStatus();
	
	/**
	 * @note 取得當前按鍵事件
	 */
	public abstract int GetButtonEvent();
	
	/**
	 * @note 清除所有按鈕事件
	 */
	public void ClearAllButtonEvent(){}
}
