/*
 * Abstract contract for the client-side stub of the bike service. A caller subscribes with an app
 * name and Activity, calls Update to refresh service state, and reads the authentication status,
 * bike device and account persistence. It can end with CancelSubscribe or ForceDisconnect.
 */
package sytetia.bike;

import android.app.Activity;

import evdevik.account.IAccountPersist;

/**
 * @note 腳踏車服務端軟體實體
 *
 */
public abstract class IBikeServiceStub
{
    public static final String BIKE_SERVICE_NAME    = "sytetia.service.BikeService";

	/**
	 * Codes for the stub's UI screens, used by subclasses. UI_TYPE_ALL is 999, outside the
	 * 1000–1006 run of single screens.
	 */
	protected static final int UI_TYPE_背景             = 1000; //背景
	protected static final int UI_TYPE_提示連接         = 1001; //提示連接
	protected static final int UI_TYPE_BLUETOOTHDEVICE  = 1002; //藍芽裝置清單
	protected static final int UI_TYPE_連線中           = 1003; //連接中
	protected static final int UI_TYPE_網路錯誤         = 1004; //網路錯誤
	protected static final int UI_TYPE_USB權限          = 1005; //USB權限
	protected static final int UI_TYPE_BT權限           = 1006; //藍芽權限
	protected static final int UI_TYPE_ALL              = 999; //所有UI

    /**
     * States returned by GetAuthStatus. Service_NotFound is reported separately from a failed
     * authentication.
     */
    public enum EAuthStatus
    {
        None,
        Authenticating,
        Auth_Succeed,
        Auth_Failed,
        Service_NotFound
    }

    /**
     * @note 嘗試進行訂閱的動作
     * @return 回傳是否有呼叫訂閱
     */
    public abstract boolean Subscribe(String szAppName, Activity kActivity);

    /**
     * @note 取消訂閱
     */
    public abstract void CancelSubscribe();

    /**
     * @note 更新Service狀態
     */
    public abstract void Update();

    /**
     * @note 強迫斷線
     */
    public abstract void ForceDisconnect();

    /**
     * @note Get驗證狀態
     */
    public abstract EAuthStatus GetAuthStatus();

    /**
     * @note Get腳踏車裝置端
     */
    public abstract IBikeDevice GetBikeDevice();

    /**
     * @note Get帳號存續
     */
    public abstract IAccountPersist GetAccountPersist();
}
