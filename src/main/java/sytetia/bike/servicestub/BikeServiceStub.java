/*
 * Connects a client Activity to a remote bike service through Android service binding and exposes
 * the result as device, account and status objects. Subscribe starts and binds the service; once
 * connected it registers a callback stub and stores the returned access code, which most later
 * service calls pass along. Service callbacks arrive on binder threads and only queue commands;
 * the caller must call Update repeatedly on its own thread, and each call takes one command to
 * show, update or hide dialog objects or change the auth status. One lock object guards the queue,
 * the service reference and the access code. USB and Bluetooth permission outcomes reach listeners
 * as broadcast intents.
 */
package sytetia.bike.servicestub;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import evdevik.account.AccountCollection;
import evdevik.account.IAccountPersist;

import sytetia.base.util.APLog;
import sytetia.bike.IBikeDevice;
import sytetia.bike.IBikeServiceStub;
import sytetia.service.IBikeServiceAPI;
import sytetia.service.IBikeServiceAPIEventHandler;

/**
 * 腳踏車程式主體(Stub)
 */
public class BikeServiceStub extends IBikeServiceStub
{
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 廣播訊息的 Action 與參數
	 */
	// BT廣播的權限開啟結果內容
	public static final String 廣播_atos_BT權限 = "sytetia_bt_permission";
	/**
	 * Extra key holding the boolean that 廣播BT權限結果 attaches to the 廣播_atos_BT權限 broadcast.
	 */
	public static final String 參數_BT權限 = "sytetia_bt_permission_param";
	
	// BT權限的請求代號
	public static final int REQUEST_CODE_BT_PERMISSION = 100;
	
	// USB廣播的權限開啟結果內容
	public static final String 廣播_atos_USB權限 = "sytetia_usb_permission";
	/**
	 * Extra key holding the boolean that 傳送USB權限結果 attaches to the 廣播_atos_USB權限 broadcast.
	 */
	public static final String 參數_USB權限 = "sytetia_usb_permission_param";
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 廣播接收器 :
	 * 接收作業系統回傳的USB使用權限結果, 再從這裡廣播出去
	 */
	private final BroadcastReceiver m_kReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Subscribe registers this receiver only for ACTION_USB_PERMISSION, so this check
			// passes for the system's reply to requestPermission.
			if (ACTION_USB_PERMISSION.equals(action))
			{
				synchronized (this)
				{
					UsbAccessory accessory = intent
							.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
					// EXTRA_PERMISSION_GRANTED defaults to false, so a reply without the extra is
					// forwarded as a denial.
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						//使用者允許開啟
						傳送USB權限結果(true);
					}
					else
					{
						//使用者拒絕開啟
						傳送USB權限結果(false);
					}
				}
			}
		}
	};
	/**
	 * Shared by the IntentFilter in Subscribe and the PendingIntent in 開啟USB權限介面; both must use
	 * this same string for the system's permission reply to reach m_kReceiver.
	 */
	public static final String ACTION_USB_PERMISSION = "sytetia.bikeservicestub.USB_PERMISSION";
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 服務連結物件
	 */
	private ServiceConnection serviceConnection = null;
	
	/**
	 * 服務回呼介面 
	 */
	private IBikeServiceAPIEventHandler m_k服務回呼介面 = new IBikeServiceAPIEventHandler.Stub()
	{
		/*
		 * 腳踏車初始化成功
		 * (non-Javadoc)
		 * @see sytetia.service.IBikeServiceAPIEventHandler#OnConnectSucceed()
		 */
		@Override
		public void OnConnectSucceed() throws RemoteException
		{
			// Runs on a binder thread, so it only queues the event; the status change itself
			// happens later in Update on the caller's thread.
			BikeSrvCommand kCmd = new BikeSrvCommand();
			kCmd.m_eCmd = ECmd.ConnectSucceed;
			kCmd.m_iUIType = 0;
			kCmd.m_iParam1 = 0;
			kCmd.m_arszParam2 = null;
			// The queue is a plain LinkedList, so every add here and every remove in Update must
			// hold 同步鎖.
			synchronized (同步鎖)
			{
				m_kCommandQueue.add(kCmd);
			}
		}

		/*
		 * 連線失敗
		 * (non-Javadoc)
		 * @see sytetia.service.IBikeServiceAPIEventHandler#OnConnectFailed()
		 */
		@Override
		public void OnConnectFailed() throws RemoteException
		{
			BikeSrvCommand kCmd = new BikeSrvCommand();
			kCmd.m_eCmd = ECmd.ConnectFailed;
			kCmd.m_iUIType = 0;
			kCmd.m_iParam1 = 0;
			kCmd.m_arszParam2 = null;
			synchronized (同步鎖)
			{			
				m_kCommandQueue.add(kCmd);
			}
		}		
		
		/*
		 * 顯示UI
		 * (non-Javadoc)
		 * @see sytetia.service.IBikeServiceAPIEventHandler#DisplayUI(int, int, java.lang.String[])
		 */
		@Override
		public void DisplayUI(int iUIType, int iParam1, String[] arszParam2)
		{
			APLog.e("IBikeServiceAPIEventHandler", "DisplayUI", "顯示UI命令" + iUIType);
			
			// The string array is kept by reference in the command; Update later passes it to
			// DisplayUI, whose Bluetooth-device case reads element 0.
			BikeSrvCommand kCmd = new BikeSrvCommand();
			kCmd.m_eCmd = ECmd.DisplayUI;
			kCmd.m_iUIType = iUIType;
			kCmd.m_iParam1 = iParam1;
			kCmd.m_arszParam2 = arszParam2;
			synchronized (同步鎖)
			{			
				m_kCommandQueue.add(kCmd);
			}
			
			APLog.e("IBikeServiceAPIEventHandler", "DisplayUI", "收到顯示UI命令，函式返回");
		}

		/*
		 * 更新UI
		 * (non-Javadoc)
		 * @see sytetia.service.IBikeServiceAPIEventHandler#UpdateUI(int, int, java.lang.String[])
		 */
		@Override
		public void UpdateUI(int iUIType, int iParam1, String[] arszParam2)
		{
			APLog.e("IBikeServiceAPIEventHandler", "UpdateUI", "更新UI命令");

			BikeSrvCommand kCmd = new BikeSrvCommand();
			kCmd.m_eCmd = ECmd.UpdateUI;
			kCmd.m_iUIType = iUIType;
			kCmd.m_iParam1 = iParam1;
			kCmd.m_arszParam2 = arszParam2;
			synchronized (同步鎖)
			{			
				m_kCommandQueue.add(kCmd);
			}

			APLog.e("IBikeServiceAPIEventHandler", "UpdateUI", "更新UI命令，函式返回");
		}

		/*
		 * 關閉UI
		 * (non-Javadoc)
		 * @see sytetia.service.IBikeServiceAPIEventHandler#CloseUI(int)
		 */
		@Override
		public void CloseUI(int iUIType)
		{
			APLog.e("IBikeServiceAPIEventHandler", "CloseUI", "收到關閉UI命令" + iUIType);
			
			// Only the type is set; the constructor has already left param 0 and no strings, which
			// CloseUI does not read.
			BikeSrvCommand kCmd = new BikeSrvCommand();
			kCmd.m_eCmd = ECmd.CloseUI;
			kCmd.m_iUIType = iUIType;
			synchronized (同步鎖)
			{
				m_kCommandQueue.add(kCmd);
			}
		}		
	};
	
	/**
	 * 登入狀態
	 */
	private EAuthStatus m_e狀態 = EAuthStatus.None;
	
	/**
	 * 由腳踏車服務指定的存取代號
	 */
	private int m_iAccessCode = 0;
	
	/**
	 * 登入授權碼
	 */
	private String m_szAuthKey = "";

	/**
	 * 同步鎖
	 */
	private Object 同步鎖 = new Object();
	
	/**
	 * 腳踏車服務
	 */
	private IBikeServiceAPI m_k腳踏車API = null;
	
	/**
	 * 封包名稱
	 */
	private String m_szPackageName = "";
	
	/**
	 * 呼叫端的 Activity
	 */
	private Activity m_kActivity = null;
	
	/**
	 * 藍芽裝置介面
	 */
	private BluetoothDeviceDialogUI m_k藍牙裝置UI = null;
	
	/**
	 * 提示連接UI
	 */
	private ConnectPromptUI m_k提示連接UI = null;
	
	/**
	 * 網路錯誤UI
	 */
	private NetworkErrorUI m_k網路錯誤UI = null;
	
	/**
	 * 連線中UI
	 */
	private BikeConnectingUI m_k連線中UI = null;
	
	/**
	 * 背景UI
	 */
	private BackgroundUI m_k背景UI = null;

	/**
	 * 單車裝置
	 */
	private BikeDevice m_kBikeDevice = new BikeDevice(); 
	
	/**
	 * 單車帳號私存
	 */
	private IAccountPersist m_kAccountPersist = new BikeAccountPersist();
	
	/**
	 * 是否有呼叫過綁定
	 */
	private boolean m_bCallBind = false;
	
	/**
	 * USB開啟允許意圖
	 */
	private PendingIntent m_kIntentUSB開啟許可 = null;
	
	/**
	 * 儲存UI命令的佇列
	 */
	private Queue<BikeSrvCommand> m_kCommandQueue = new LinkedList<BikeSrvCommand>();
	
	/*
	 * 命令類型
	 */
	private enum ECmd
	{
		/**
		 * Default from the constructor only; Update's switch has no case for it, so such a command
		 * would be removed and dropped.
		 */
		None,
		DisplayUI,
		UpdateUI,
		CloseUI,
		ConnectSucceed,
		ConnectFailed,
	}
	
	/**
	 * 命令結構
	 */
	private class BikeSrvCommand
	{
		/**
		 * Written on binder threads before the command is queued and read in Update after removal;
		 * taking the queue under 同步鎖 on both sides hands these fields across threads.
		 */
		public ECmd m_eCmd; // 命令類型
		public int m_iUIType; // UI類型
		public int m_iParam1; // 參數
		public String[] m_arszParam2; // 字串參數清單
		
		public BikeSrvCommand()
		{
			m_eCmd = ECmd.None;
			m_iUIType = 0;
			m_iParam1 = 0;
			m_arszParam2 = null;
		}
	}
	
	/**
	 * Returns false when the service cannot be started (status Service_NotFound) or bindService
	 * fails. A true result only means binding was requested; authentication finishes
	 * asynchronously, and GetAuthStatus stays Authenticating until Update handles ConnectSucceed
	 * or ConnectFailed. The dialog objects are created and the background shown before the service
	 * lookup, so they exist even on a false return until CancelSubscribe disposes them.
	 */
	@Override
	public boolean Subscribe(String szAuthKey, Activity kMainActivity) 
	{
		//重複呼叫時, 表示重新綁定取消釋放原本綁定
		// This runs before the new activity is stored, so it releases on the activity it was made with.
		CancelSubscribe();
		
		//存入呼叫端活動
		m_kActivity = kMainActivity;
		
		//設定登入授權碼
		m_szAuthKey = szAuthKey;
		// Set before the service lookup so polling callers see progress; replaced by
		// Service_NotFound if startService finds nothing.
		m_e狀態 = EAuthStatus.Authenticating;
		APLog.e("BikeServiceStub", "Subscribe", "傳入的AuthKey:" + m_szAuthKey);

		//記錄封包名稱
		m_szPackageName = m_kActivity.getPackageName();
				
		//註冊接收廣播
		IntentFilter kFilter = new IntentFilter();
		kFilter.addAction(ACTION_USB_PERMISSION);
        // Registered on the caller's activity; CancelSubscribe unregisters through m_kActivity, so
        // that field must still hold this activity when it runs.
        m_kActivity.registerReceiver(m_kReceiver, kFilter); 

		//建立提示連接UI
		m_k提示連接UI = new ConnectPromptUI(kMainActivity);
		
		//建立網路錯誤UI
		m_k網路錯誤UI = new NetworkErrorUI(kMainActivity);
		
		//建立藍牙裝置UI
		m_k藍牙裝置UI = new BluetoothDeviceDialogUI(m_kActivity);
		
		//建立連線中UI
		m_k連線中UI = new BikeConnectingUI(m_kActivity);
		
		//建立背景UI
		m_k背景UI = new BackgroundUI(m_kActivity);
		
		//立即顯示背景
		m_k背景UI.Display();
		
		//定義取得服務的相關變數
		Intent kStartIntent = new Intent(BIKE_SERVICE_NAME);

		// startService returns null when no service matches the intent; binding is then skipped
		// and m_bCallBind stays false, so CancelSubscribe will not unbind.
		ComponentName kResult = m_kActivity.startService(kStartIntent);
		if (kResult == null)
		{
			m_e狀態 = EAuthStatus.Service_NotFound;
			return false;
		}

		// Set before bindService is tried, so CancelSubscribe calls unbindService whenever this
		// point was reached, whatever bindService returns.
		m_bCallBind = true;
		
		//物件化服務連結物件
		this.serviceConnection = new ServiceConnection()
		{
			//當連結服務後
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A null binder is only logged; the code continues into the lock below.
				if (service == null)
				{
					APLog.e("ServiceConnection", "onServiceConnected", "IBinder == null");
				}
							
				//連結至服務
				synchronized (同步鎖)
				{
					// Assigning the reference and storing the access code under one lock means the
					// device getters never see the new API paired with an outdated access code.
					m_k腳踏車API = IBikeServiceAPI.Stub.asInterface(service);
					if (m_k腳踏車API == null)
					{
						APLog.e("ServiceConnection", "onServiceConnected", "m_k腳踏車API == null");
					}
					
					//註冊
					try
					{
						APLog.e("BikeServiceStub", "Subscribe", "onServiceConnected傳入的AuthKey:" + m_szAuthKey);
						// The returned access code identifies this client in most later service
						// calls, and the callback stub lets the service push events into
						// m_kCommandQueue.
						m_iAccessCode = m_k腳踏車API.Subscribe(m_szPackageName, m_szAuthKey, m_k服務回呼介面);
					} 
					catch (RemoteException e)
					{
						// On a remote failure the reference is cleared so every getter falls back
						// to its default, and the status becomes Auth_Failed at once instead of
						// going through the queue.
						m_k腳踏車API = null;
						m_e狀態 = EAuthStatus.Auth_Failed;
						e.printStackTrace();
					}
				}
			}

			//當服務離線後
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				//中斷連結服務
				synchronized (同步鎖)
				{
					// A service disconnect resets the status to None rather than Auth_Failed; the
					// status write itself is outside the lock.
					m_k腳踏車API = null;
				}
				m_e狀態 = EAuthStatus.None;
			}
		};

		// 利用 bindService 驅動非同步綁定
		Intent kBindIntent = new Intent(BIKE_SERVICE_NAME);
		// Flags 0 omit BIND_AUTO_CREATE, so the binding relies on the startService call above to
		// keep the service running.
		if (m_kActivity.bindService(kBindIntent, this.serviceConnection, 0))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Every step checks a null or the bind flag first, so with nothing subscribed, as on
	 * Subscribe's first call, it only sets the status to None. Commands already in m_kCommandQueue
	 * are left there for Update.
	 */
	@Override
	public void CancelSubscribe()
	{
		//中斷接收廣播
		if (m_kReceiver != null)
		{
			if (m_kActivity != null)
			{
				try
				{
					// Unregistering a receiver that is not registered throws
					// IllegalArgumentException; catching it lets a repeated call continue to the
					// unbind and dispose steps.
					m_kActivity.unregisterReceiver(m_kReceiver);					
				}
				catch (IllegalArgumentException e)
				{
					//IllegalArgumentException發生時, 表示接收器尚未註冊
				}
			}
		}
		
		//中斷連結服務
		synchronized (同步鎖)
		{			
			if (m_k腳踏車API != null)
			{
				try
				{
					// Asks the service to drop this client's access code before unbinding; a
					// remote failure is ignored so the unbind still happens.
					m_k腳踏車API.CancelSubscribe(m_iAccessCode);
				} catch (RemoteException e)
				{
				}
			}
			
			if (this.serviceConnection != null && m_bCallBind)
			{
				// Clearing the flag after unbinding keeps a later call from unbinding the same
				// connection a second time.
				m_kActivity.unbindService(this.serviceConnection);
				m_bCallBind = false;
			}			
		}

		//盡早釋放藍芽裝置UI
		APLog.e("BikeServiceStub", "CancelSubscribe", "準備刪除藍牙裝置介面:");
		// Each dialog object is disposed and nulled; Update's handlers check for null, so commands
		// processed after this point are skipped.
		if (m_k藍牙裝置UI != null)
		{
			m_k藍牙裝置UI.Dispose();
			m_k藍牙裝置UI = null;
		}
		
		//盡早釋放提示連接UI
		APLog.e("BikeServiceStub", "CancelSubscribe", "準備刪除提示連接介面:");
		if (m_k提示連接UI != null)
		{
			m_k提示連接UI.Dispose();
			m_k提示連接UI = null;
		}
		
		//盡早釋放網路錯誤UI
		if (m_k網路錯誤UI != null)
		{
			m_k網路錯誤UI.Dispose();
			m_k網路錯誤UI = null;
		}		
		
		//盡早釋放連線中的UI
		APLog.e("BikeServiceStub", "CancelSubscribe", "準備刪除連線中UI:");
		if (m_k連線中UI != null)
		{
			m_k連線中UI.Dispose();
			m_k連線中UI = null;
		}
		
		//盡早釋放背景UI
		APLog.e("BikeServiceStub", "CancelSubscribe", "準備刪除背景UI:");
		if (m_k背景UI != null)
		{
			m_k背景UI.Dispose();
			m_k背景UI = null;
		}

		//設定狀態為None
		APLog.e("BikeServiceStub", "CancelSubscribe", "完成, 設定狀態為EAuthStatus.None");
		m_e狀態 = EAuthStatus.None;
}

	/**
	 * Holds the lock across the remote call and passes no access code; m_k腳踏車API and m_e狀態 are
	 * left unchanged here.
	 */
	@Override
	public void ForceDisconnect()
	{
		synchronized (同步鎖)
		{
			if (m_k腳踏車API != null)
			{
				//硬體中斷腳踏車程式授權
				APLog.e("BikeServiceStub", "ForceDisconnect", "準備呼叫API強制斷線");
				try
				{
					m_k腳踏車API.ForceDisconnect();
				} catch (RemoteException e)
				{
					APLog.e("BikeServiceStub", "ForceDisconnect", "強制斷線錯誤:" + e.getMessage());
				}
				APLog.e("BikeServiceStub", "ForceDisconnect", "API強制斷線，函式返回。");
			}
		}
	}

	/**
	 * Removes at most one command per call, so N queued service events need N calls; for example a
	 * queued DisplayUI then CloseUI shows the dialog on one call and hides it on the next. The
	 * lock covers only the removal, so the UI work runs without blocking binder callbacks.
	 */
	@Override
	public void Update()
	{
		BikeSrvCommand kCmd = null;
		
		//取得命令
		synchronized (同步鎖)
		{
			if (!m_kCommandQueue.isEmpty())
			{
				kCmd = m_kCommandQueue.remove();				
			}
		}
		
		//無命令則不處理
		if (kCmd == null)
		{
			return;
		}
		
		//處理命令
		switch (kCmd.m_eCmd)
		{
			case DisplayUI:
			{
				DisplayUI(kCmd.m_iUIType, kCmd.m_iParam1, kCmd.m_arszParam2);
			}
			break;
			case UpdateUI:
			{
				UpdateUI(kCmd.m_iUIType, kCmd.m_iParam1, kCmd.m_arszParam2);
			}
			break;
			case CloseUI:
			{
				CloseUI(kCmd.m_iUIType);
			}
			break;
			case ConnectSucceed:
			{
				m_e狀態 = EAuthStatus.Auth_Succeed;
			}
			break;
			case ConnectFailed:
			{
				m_e狀態 = EAuthStatus.Auth_Failed;
	
				synchronized (同步鎖)
				{
					// Clearing the reference makes the device and account calls return defaults;
					// m_bCallBind is untouched, so CancelSubscribe still unbinds later.
					m_k腳踏車API = null;
				}
			}
			break;
		}
	}

	@Override
	public EAuthStatus GetAuthStatus()
	{
		// Read without the lock although binder threads write it in onServiceConnected and
		// onServiceDisconnected.
		return m_e狀態;
	}

	@Override
	public IBikeDevice GetBikeDevice()
	{
		// Both objects live as long as the stub; their calls use whichever API reference is
		// current and return defaults when there is none.
		return m_kBikeDevice;
	}
	
	@Override
	public IAccountPersist GetAccountPersist()
	{
		return m_kAccountPersist;
	}
	
	/**
	 * 廣播BT權限對話框的結果
	 * @param kActivity 指定活動視窗
	 * @param b允許 是否允許開啟
	 */
	public static void 廣播BT權限結果(Activity kActivity, boolean b允許)
	{
		// Static so the Activity that receives the Bluetooth-enable result can report it without
		// this stub; listeners for 廣播_atos_BT權限 read 參數_BT權限.
		APLog.e("BikeServiceStub", "廣播BT權限結果", "Broadcast藍牙開啟結果:" + b允許);
		
		//利用廣播訊息通知權限結果
		Intent intent = new Intent();
		intent.setAction(廣播_atos_BT權限);
		if (b允許)
		{
			intent.putExtra(參數_BT權限, true);
		}
		else
		{
			intent.putExtra(參數_BT權限, false);
		}
		kActivity.sendBroadcast(intent);
	}
	
	/*
	 * 顯示UI
	 */
	private void DisplayUI(int iUIType, int iParam1, String[] arszParam2)
	{
		// Overlay dialogs first call CloseTopLayerUI so only one is visible; the background is
		// shown without hiding anything, and unmatched types do nothing.
		switch (iUIType)
		{
			//背景UI
			case UI_TYPE_背景:
			{
				APLog.e("BikeServiceStub", "DisplayUI", "Display 背景UI");
				if (m_k背景UI != null)
				{
					m_k背景UI.Display();
				}					
			}					
			break;
			//提示連接UI
			case UI_TYPE_提示連接:
			{
				APLog.e("BikeServiceStub", "DisplayUI", "Display 提示連接UI");
				CloseTopLayerUI();
				if (m_k提示連接UI != null)
				{
					m_k提示連接UI.Display();
				}					
			}
			break;
			//藍牙裝置UI
			case UI_TYPE_BLUETOOTHDEVICE:
			{
				APLog.e("BikeServiceStub", "DisplayUI", "Display 藍牙裝置UI");
				CloseTopLayerUI();
				if (m_k藍牙裝置UI != null)
				{
					// Only element 0 is used, so this case needs a non-null array with at least
					// one element, unlike UpdateUI, which accepts null.
					m_k藍牙裝置UI.顯示介面(iParam1, arszParam2[0]);
				}					
			}					
			break;
			//連線中UI
			case UI_TYPE_連線中:
			{
				APLog.e("BikeServiceStub", "DisplayUI", "顯示連線中UI");
				CloseTopLayerUI();
				if (m_k連線中UI != null)
				{
					m_k連線中UI.Display();
					APLog.e("BikeServiceStub", "DisplayUI", "顯示連線中UI,成功");
				}					
			}					
			break;
			//網路錯誤UI
			case UI_TYPE_網路錯誤:
			{
				APLog.e("BikeServiceStub", "DisplayUI", "Display 網路錯誤UI");
				CloseTopLayerUI();
				if (m_k網路錯誤UI != null)
				{
					m_k網路錯誤UI.Display();
				}					
			}					
			break;
			// The two permission types leave current dialogs visible; their outcomes arrive later
			// as broadcasts rather than UI changes.
			case UI_TYPE_USB權限:
			{
				//USB裝置要求使用者允許開啟權限
				開啟USB權限介面();
			}
			break;
			case UI_TYPE_BT權限:
			{
				開啟BT權限介面();				
			}
			break;
		}
	}

	/**
	 * 利用activity呼叫的方法去開啟藍芽
	 */
	private void 開啟BT權限介面()
	{		
		//取得藍牙介面卡
		BluetoothAdapter kBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on hardware without Bluetooth; a denial is broadcast at
		// once so listeners are not left waiting.
		if (kBluetoothAdapter == null)
		{
			// 裝置不支援藍牙功能
			廣播BT權限結果(this.m_kActivity, false);
		}
		else
		{
			// 顯示開啟藍牙的活動
			Intent kIntent = new Intent();
			// The implicit action must resolve to an activity or startActivityForResult throws
			// ActivityNotFoundException; the reply returns to m_kActivity with
			// REQUEST_CODE_BT_PERMISSION.
			kIntent.setAction("sytetia.bike.servicestub.BTEnableActivity");

			m_kActivity.startActivityForResult(kIntent, REQUEST_CODE_BT_PERMISSION);					
		}
	}

	/**
	 * 開啟USB裝置的權限介面
	 */
	private void 開啟USB權限介面()
	{
		//取得USB管理員
		UsbManager kUSB管理員 = (UsbManager) m_kActivity.getApplicationContext().getSystemService(Context.USB_SERVICE);
		if (kUSB管理員 == null)
		{
			// 無法取得USB管理員時, 傳送失敗結果
			傳送USB權限結果(false);
		}
		else
		{
			// The PendingIntent broadcasts ACTION_USB_PERMISSION, which m_kReceiver turns into
			// 廣播_atos_USB權限.
			m_kIntentUSB開啟許可 = PendingIntent.getBroadcast(m_kActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);

	        // 找出所有已連接可供軟體存取的裝置
			UsbAccessory[] ark配件清單 = kUSB管理員.getAccessoryList();
			
			// 沒有連接的配件時, 傳送失敗結果
			if (ark配件清單 == null || ark配件清單.length == 0)
			{
				傳送USB權限結果(false);
				return;
			}
	        
	        // 取得單晶片
	        UsbAccessory k配件 = ark配件清單[0];
	        
	        // 要求使用權
			kUSB管理員.requestPermission(k配件, m_kIntentUSB開啟許可);					
		}
	}
	
	/**
	 * 傳送USB的權限請求結果
	 * @param b允許 允許使用時為true
	 */
	private void 傳送USB權限結果(boolean b允許)
	{
		//利用廣播訊息通知權限結果
		Intent intent = new Intent();
		// Uses m_kActivity, so it needs a prior Subscribe; both m_kReceiver and 開啟USB權限介面 call it.
		intent.setAction(廣播_atos_USB權限);
		if (b允許)
		{
			intent.putExtra(參數_USB權限, true);
		}
		else
		{
			intent.putExtra(參數_USB權限, false);
		}
		m_kActivity.sendBroadcast(intent);
	}
	
	/**
	 * 關閉最上層的UI
	 */
	private void CloseTopLayerUI()
	{
		//連線中的UI
		if (m_k連線中UI != null)
		{
			// Hides the four dialogs but not the background, and only hides them, so the objects
			// stay for reuse until CancelSubscribe disposes them.
			APLog.e("BikeServiceStub", "CloseUI", "關閉 連線中UI");
			m_k連線中UI.Hide();
		}
		
		if (m_k提示連接UI != null)
		{
			APLog.e("BikeServiceStub", "CloseUI", "關閉 提示連接UI");
			m_k提示連接UI.Hide();
		}
		
		if (m_k網路錯誤UI != null)
		{
			APLog.e("BikeServiceStub", "CloseUI", "關閉 網路錯誤UI");
			m_k網路錯誤UI.Hide();
		}
		
		if (m_k藍牙裝置UI != null)
		{
			APLog.e("BikeServiceStub", "CloseUI", "關閉 藍牙裝置UI");
			m_k藍牙裝置UI.Hide();
		}				
	}
	
	/**
	 * 關閉UI
	 * @param iUIType 指定的UI類型
	 */
	private void CloseUI(int iUIType)
	{
		// UI_TYPE_ALL also hides the background, unlike CloseTopLayerUI; nothing is disposed, and
		// unmatched types do nothing.
		switch (iUIType)
		{
			//所有UI
			case UI_TYPE_ALL:
			{
				APLog.e("BikeServiceStub", "CloseUI", "關閉  所有UI"); 
				if (m_k提示連接UI != null)
				{
					m_k提示連接UI.Hide();
				}					
				if (m_k藍牙裝置UI != null)
				{
					m_k藍牙裝置UI.Hide();
				}					
				if (m_k網路錯誤UI != null)
				{
					m_k網路錯誤UI.Hide();
				}					
				if (m_k連線中UI != null)
				{
					m_k連線中UI.Hide();
				}					
				if (m_k背景UI != null)
				{
					m_k背景UI.Hide();
				}					
			}
			break;
			//背景UI
			case UI_TYPE_背景:
			{
				APLog.e("BikeServiceStub", "CloseUI", "關閉 背景UI"); 
				if (m_k背景UI != null)
				{
					m_k背景UI.Hide();
				}					
			}					
			break;
			//提示連接UI
			case UI_TYPE_提示連接:
			{
				APLog.e("BikeServiceStub", "CloseUI", "關閉 提示連接UI");
				if (m_k提示連接UI != null)
				{
					m_k提示連接UI.Hide();
				}					
			}
			break;
			//藍牙裝置UI
			case UI_TYPE_BLUETOOTHDEVICE:
			{
				APLog.e("BikeServiceStub", "CloseUI", "關閉 藍牙裝置UI");
				if (m_k藍牙裝置UI != null)
				{
					m_k藍牙裝置UI.Hide();
				}					
			}					
			break;
			//連線中UI
			case UI_TYPE_連線中:
			{
				APLog.e("BikeServiceStub", "CloseUI", "關閉  連線中UI");
				if (m_k連線中UI != null)
				{
					m_k連線中UI.Hide();
				}					
			}					
			break;
			//網路錯誤UI
			case UI_TYPE_網路錯誤:
			{
				APLog.e("BikeServiceStub", "CloseUI", "關閉 網路錯誤UI");
				if (m_k網路錯誤UI != null)
				{
					m_k網路錯誤UI.Hide();
				}
			}					
			break;
		}
	}
	
	/*
	 * 更新UI
 	 */
	private void UpdateUI(int iUIType, int iParam1, String[] arszParam2)
	{
		// Only the Bluetooth-device type is handled; updates for any other type are dropped.
		switch (iUIType)
		{
			//藍牙裝置UI
			case UI_TYPE_BLUETOOTHDEVICE:
			{
				if (m_k藍牙裝置UI != null)
				{
					//需要含更新的項目參數
					if (arszParam2 == null)
					{
						// A null array becomes a null item for 更新介面; otherwise only element 0 is
						// passed.
						m_k藍牙裝置UI.更新介面(iParam1, null);
					}
					else
					{
						m_k藍牙裝置UI.更新介面(iParam1, arszParam2[0]);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 私有類別：實現帳號儲存的服務專用類別
	 */
    private class BikeAccountPersist extends IAccountPersist 
	{
		/**
		 * 無需資料處理
		 * 
		 * @see evdevik.account.IAccountPersist#Dispose()
		 */
		@Override
		public void Dispose()
		{
		}

		/**
		 * 取得帳號集合
		 * 
		 * @param kTarget 讀入帳號集合
		 * 
		 * @see evdevik.account.IAccountPersist#Load(evdevik.account.AccountCollection)
		 */
		@Override
		public boolean Load(AccountCollection kTarget)
		{
			// The target is cleared first, so it ends up holding only what the service returned.
			kTarget.Clear();
			
			//從服務中讀入帳號列表
			Log.e("BikeServiceStub", "BikeAccountPersist::Load() start load account through bike service");
			
			String szAccountEncrypt = GetAccountData_Service();
			kTarget.ConstructFromEncryptString(szAccountEncrypt);

			Log.e("BikeServiceStub", "BikeAccountPersist::Load() finished");
			
			// Returns true even when no service is connected or the remote call failed;
			// GetAccountData_Service then supplies its default string.
			return true;
		}

		/**
		 * 儲存帳號集合
		 * 
		 * @param kSource 寫入帳號集合
		 * 
		 * @see evdevik.account.IAccountPersist#Save(evdevik.account.AccountCollection)
		 */
		@Override
		public boolean Save(AccountCollection kSource)
		{
			Log.e("BikeServiceStub", "BikeAccountPersist::Save() start save account through bike service");

			String szEncryptData = kSource.Encrypt();
			// Returns true below even if the data never reached the service, since
			// SaveAccountData_Service only logs failures.
			SaveAccountData_Service(szEncryptData);
			
			Log.e("BikeServiceStub", "BikeAccountPersist::Save() finished");
				
			return true;
		}

		/**
		 * 從服務處取得硬體編號
		 * 
		 * @see evdevik.account.IAccountPersist#GetMachineID()
		 */
		@Override
		public String GetMachineID()
		{
			return GetMachineID_Service();
		}
    };
    
	/**
	 * 單車裝置服務
	 *
	 */
    private class BikeDevice extends IBikeDevice
	{
    	public BikeDevice()
    	{
    	}
    	
    	/**
    	 * Every getter holds 同步鎖 across the remote call and returns 0 when no API is connected or
    	 * the call throws, so callers cannot tell a disconnect from a zero reading.
    	 */
    	@Override
    	public int GetTurnValue()
    	{
    		int iValue = 0;
    
			synchronized (同步鎖)
			{      		
	    		if (m_k腳踏車API != null)
	    		{
	    			try
	    			{
						iValue = m_k腳踏車API.GetTurnValue(m_iAccessCode);
					} catch (RemoteException kEx)
					{
					}
	    		}
			}
    		
    		return iValue;
    	}
    	
    	@Override
    	public int GetSpeedValue()
    	{
    		int iValue = 0;

			synchronized (同步鎖)
			{
	    		if (m_k腳踏車API != null)
	    		{
	    			try
	    			{
						iValue = m_k腳踏車API.GetSpeedValue(m_iAccessCode);
					} catch (RemoteException kEx)
					{
					}
	    		}
			}
    		
    		return iValue;
    	}

    	@Override
    	public int GetDeviceType()
    	{
    		int iValue = 0;
    		
			synchronized (同步鎖)
			{
				if (m_k腳踏車API != null)
				{
					try
					{
						// Unlike the other getters, no access code is passed.
						iValue = m_k腳踏車API.GetDeviceType();
					} catch (RemoteException kEx)
					{
					}
				}
			}
			
    		return iValue;
    	}

    	@Override
    	public int GetHWMagnetResist()
    	{
    		int iValue = 0;
    		
			synchronized (同步鎖)
			{
				if (m_k腳踏車API != null)
				{
					try
					{
						iValue = m_k腳踏車API.GetHWMagnetResist(m_iAccessCode);
					} catch (RemoteException kEx)
					{
					}
	    		}
	    	}
    		
    		return iValue;
    	}

    	@Override
    	public int GetButtonEvent()
    	{
    		int iValue = 0;
    		
			synchronized (同步鎖)
			{
	    		if (m_k腳踏車API != null)
	    		{
	    			try
	    			{
						// Reads the service's GetButtonState; ClearAllButtonEvent relies on
						// repeated calls eventually returning 0.
						iValue = m_k腳踏車API.GetButtonState(m_iAccessCode);
					} catch (RemoteException kEx)
					{
					}
	    		}
			}
    		
    		return iValue;
    	}
    	
    	@Override
    	public void ClearAllButtonEvent()
    	{
    		// Base-class button state is cleared first, then pending hardware events are drained.
    		super.ClearAllButtonEvent();
    		
			int iValue = 0;

			//連續從硬體中取得所有按鍵事件, 一直到無為止
			synchronized (同步鎖)
			{
				if (m_k腳踏車API != null)
				{
					// Keeps polling until the service reports 0; a RemoteException forces 0 to end
					// the loop. The lock is held for the whole loop, so other getters wait until
					// draining ends.
					do
					{
						try
						{
							iValue = m_k腳踏車API.GetButtonState(m_iAccessCode);
						} 
						catch (RemoteException kEx)
						{
							iValue = 0;
						}
					} while (iValue != 0);
				}
	    	}
    	}
    	
       	@Override
    	public String GetBikeID()
    	{
    		// Falls back to this default when no API is connected or the call throws.
    		String szBikeID = "";
    		
			synchronized (同步鎖)
			{
	    		if (m_k腳踏車API != null)
	    		{
	    			try
	    			{
	    				szBikeID = m_k腳踏車API.GetBikeID(m_iAccessCode);
					} 
	    			catch (RemoteException kEx)
					{
					}
	    		}
			}
    		
    		return szBikeID;
    	}

       	@Override
    	public int GetBikeStatus()		
    	{
    		int iValue = 0;
    		
			synchronized (同步鎖)
			{
	    		if (m_k腳踏車API != null)
	    		{
	    			try
	    			{
	    				// Bike status comes from the service's GetWorkState.
	    				iValue = m_k腳踏車API.GetWorkState(m_iAccessCode);
					}
	    			catch (RemoteException kEx)
					{
					}	    			
	    		}
			}
    		
    		return iValue;
    	}
       	
       	@Override
    	public void SetMagnetResist(int iValue)
    	{
       		synchronized (同步鎖)
			{
           		// With no API connected the new resistance value is dropped without notice.
           		if (m_k腳踏車API != null)
        		{
        			try
					{
    					m_k腳踏車API.SetMagnetResist(m_iAccessCode, iValue);
					}
        			catch (RemoteException kEx)
					{
					}	    			
        		}
			}
    	}
       	@Override
    	public void SWControlMagnetResist(boolean bEnable)
    	{
       		synchronized (同步鎖)
			{
           		// With no API connected the enable flag is dropped without notice.
           		if (m_k腳踏車API != null)
        		{
        			try
					{
    					m_k腳踏車API.SWControlMagnetResist(m_iAccessCode, bEnable);
					}
        			catch (RemoteException kEx)
					{
					}	    			
        		}
			}
    	}
	}
    
	/**
	 * Reads the account data under the lock with the access code; returns the default string when
	 * disconnected or when the remote call throws.
	 */
	private String GetAccountData_Service()
	{
		String szAccountData = "";
		
		synchronized (同步鎖)
		{
    		if (m_k腳踏車API != null)
    		{
    			try
    			{
    				szAccountData = m_k腳踏車API.GetAccountData(m_iAccessCode);
    			}
    			catch (RemoteException kEx)
    			{
    			    Log.e("BikeServiceStub", "GetAccountData_Service() Exception: " + kEx.getMessage());
    			}
    		}
		}
		
		return szAccountData;
	}

	private void SaveAccountData_Service(String szAccountList)
	{
		// Without a connected API the data is discarded; remote failures are only logged.
		synchronized (同步鎖)
		{
    		if (m_k腳踏車API != null)
    		{
    			try
    			{
    				m_k腳踏車API.SaveAccountData(m_iAccessCode, szAccountList);
    			}
    			catch (RemoteException kEx)
    			{
    				Log.e("BikeServiceStub", "SaveAccountData_Service() Exception: " + kEx.getMessage());
				}
    		}
		}
	}
	
	/**
	 * Machine ID for BikeAccountPersist; remote failures are ignored and the default string is
	 * returned.
	 */
	private String GetMachineID_Service()
	{
		String szMachineID = "";
		
		synchronized (同步鎖)
		{
    		if (m_k腳踏車API != null)
    		{
    			try
    			{
    				szMachineID = m_k腳踏車API.GetMachineID(m_iAccessCode);
    			}
    			catch (RemoteException kEx)
    			{
				}
    		}
		}
		
		return szMachineID;
	}
}
