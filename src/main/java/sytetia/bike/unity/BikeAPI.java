/*
 * Connects Unity callers to a bike service stub, doing every stub call that touches the
 * subscription on the Android UI thread. The constructor posts creation of the stub. Start
 * subscribes with a company name and starts a handler loop that calls Update once a second while
 * m_bRun is true. Update pumps the stub and caches the bike device once authentication has
 * succeeded, and the getters read that cached device, returning 0 or "" until it exists. Stop
 * clears m_bRun, cancels the subscription on the UI thread and blocks the calling thread until
 * that task has cleared m_b等待取消訂閱旗標.
 */
package sytetia.bike.unity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import evdevik.account.IAccountPersist;

import sytetia.base.ui.EventDispatcher;
import sytetia.bike.BikeFactory;
import sytetia.bike.IBikeDevice;
import sytetia.bike.IBikeServiceStub;

public class BikeAPI
{
   	/**
   	 * getPackageInfo throws NameNotFoundException when the package is not installed, which leaves
   	 * the result false; otherwise it is true.
   	 */
   	public static boolean CheckService()
	{
		PackageManager kPackageManager = UnityPlayer.currentActivity.getPackageManager();
		boolean bServiceExist = false;
		try 
		{
			kPackageManager.getPackageInfo(BIKE_SERVICE_PACKAGE_NAME,PackageManager.GET_SERVICES);
			bServiceExist = true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			
		}
		
		return bServiceExist;
	}
       	
   	public BikeAPI()
   	{
   		
   		// The stub is created asynchronously, so it is still null right after construction, and
   		// Start, Update and the getters do nothing until this task has run.
   		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				m_kServiceStub = BikeFactory.CreateBikeServiceStub();
			}
		});
   		
   	}
   	
   	public static String BIKE_SERVICE_PACKAGE_NAME = "molosports.game.lobbyv2plus";
   	Handler m_kHandler = null;
   	/**
   	 * Each run calls Update and reposts itself 1000 ms later, so clearing m_bRun ends the chain
   	 * after the run in progress.
   	 */
   	Runnable m_kUITask = new Runnable(){
		public void run() {
		if( m_bRun )
		{
			Update();
			m_kHandler.postDelayed(m_kUITask, 1000);
		}
		}
    };
   	/**
   	 * Volatile because the UI-thread task in Stop clears it while the thread that called Stop
   	 * spins reading it.
   	 */
   	private volatile boolean m_b等待取消訂閱旗標 = false;
	
   	private IBikeServiceStub m_kServiceStub;
	private IBikeDevice m_kBikeDevice;
	private String m_szCompanyName;
	private boolean m_bRun;
   	{
   		
        m_kServiceStub=null;
        m_kBikeDevice=null;
        m_szCompanyName="";
   		m_bRun = false;
   	}
   public void Start(String szCompanyName)
	{
		Log.e("BikeAPI", "準備開始訂閱腳踏車Service");
		m_szCompanyName = szCompanyName;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// With no stub yet, Start neither subscribes nor starts polling.
				if(null!=m_kServiceStub)  
		      {
					Log.e("BikeAPI", "開始訂閱腳踏車Service");
		         EventDispatcher.Init();
		         // Cleared so that Update fetches the device again once the new subscription
		         // authenticates.
		         m_kBikeDevice=null;
		         Activity kUnityActivity = UnityPlayer.currentActivity;
		         m_kServiceStub.Subscribe(m_szCompanyName, kUnityActivity);
		         
		         Log.e("BikeAPI", "開始訂閱腳踏車Service: return");
		         // Created on the UI thread, so m_kUITask runs there.
		         if(m_kHandler==null){
		        	 m_kHandler = new Handler();
		         }
			    m_bRun=true ;
			    // A run still queued from an earlier Start is dropped, so one chain polls.
			    m_kHandler.removeCallbacks(m_kUITask);
			    // The first poll comes after 1 ms, and later polls follow at 1000 ms intervals.
			    m_kHandler.postDelayed(m_kUITask,1);
		      }
			 }
		});
	}
	
	
	
	public void Stop()
	{
		Log.e("BikeAPI", "Stop() 準備停止訂閱腳踏車");
		// Set before the task is posted so the wait loop below cannot finish before the task has
		// run.
		m_b等待取消訂閱旗標 = true;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
 				Log.e("BikeAPI", "MainThread runnable: 停止訂閱腳踏車");
 				
 				// The polling chain stops at its next scheduled run.
 				m_bRun=false;
 				
 				if(null!=m_kServiceStub)
 				{
 					m_kServiceStub.CancelSubscribe();
 					m_kBikeDevice=null;
 					Log.e("BikeAPI", "MainThread runnable: 停止訂閱腳踏車, done");
 					m_b等待取消訂閱旗標 = false;
 				}
         	}
 		});
		
		// Wait until the UI thread has cancelled the subscription
		while(m_b等待取消訂閱旗標 == true)
		{
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		Log.e("BikeAPI", "Stop() 停止訂閱腳踏車, 完成");
	}
	
	
	public void ForceDisconnect()
	{
      if(null!=m_kServiceStub)
      {
        m_kServiceStub.ForceDisconnect();
      }
	}
	
	/**
	 * Called every second by m_kUITask, the device is requested only while none is cached and the
	 * auth status is Auth_Succeed.
	 */
	public void Update()
	{
      if(null!=m_kServiceStub)
      {
      	m_kServiceStub.Update();
      	
         if(null==m_kBikeDevice && (IBikeServiceStub.EAuthStatus.Auth_Succeed==m_kServiceStub.GetAuthStatus()))
         {
            m_kBikeDevice=m_kServiceStub.GetBikeDevice();
         }
      }   	
	}
	
    public int GetTurnValue()
    {  
      // Each device getter falls back to 0, or "" for the ID, while no device is cached.
      return m_kBikeDevice==null?0:m_kBikeDevice.GetTurnValue();
    }
    
    public int GetSpeedValue()
    {
       return m_kBikeDevice==null?0:m_kBikeDevice.GetSpeedValue();
    }
    
    public int GetDeviceType()
    {
       return m_kBikeDevice==null?0:m_kBikeDevice.GetDeviceType();
    }
    
    public int GetButtonEvent()
    {
       return m_kBikeDevice==null?0:m_kBikeDevice.GetButtonEvent();
    }
    
    public String GetBikeID()
    {
       return m_kBikeDevice==null?"":m_kBikeDevice.GetBikeID();
    }
    
    public void SetMagnetResist(int iValue)
    {
    	// Resistance commands are dropped without notice while no device is cached.
    	if(m_kBikeDevice!=null)
    	{
    		m_kBikeDevice.SetMagnetResist(iValue);
    	}
    	
    }
    
    public void SWControlMagnetResist(boolean bEnable)
    {
    	if(m_kBikeDevice!=null)
    	 m_kBikeDevice.SWControlMagnetResist(bEnable);
    }
  	public int GetHWMagnetResist()
  	{
  		return m_kBikeDevice==null?0:m_kBikeDevice.GetHWMagnetResist();
  	}
  	
  public int GetStatus()
  {
	  // Returns 0 when there is no stub, otherwise the ordinal of the stub's current auth status.
	  return  m_kServiceStub==null?0:(m_kServiceStub!=null?m_kServiceStub.GetAuthStatus():IBikeServiceStub.EAuthStatus.None).ordinal();
  }
  
  public void ClearAllButtonEvent()
  {
	  if(m_kBikeDevice!=null)
	  {
		  m_kBikeDevice.ClearAllButtonEvent();
	  }
	
  }
  
  public IAccountPersist GetIAccountPersist()
  {
	  // Null when the stub has not been created yet.
	  return m_kServiceStub==null?null:m_kServiceStub.GetAccountPersist();
  }
}
