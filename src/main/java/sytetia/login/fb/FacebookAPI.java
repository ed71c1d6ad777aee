/*
 * Starts a Facebook login and turns its broadcast result into an event for the caller's handler.
 * Login clears the stored ID and access code, registers a local receiver and opens FBActivity.
 * When that activity broadcasts its result, FBBroadcastReceiver stores the ID and code,
 * unregisters itself and posts FB_EVENT_LOGIN_RESULT to the handler given to the constructor.
 * Dispose removes any receiver that is still waiting and stops the loading thread. GetPhoto reads
 * the photo map under a lock on this instance.
 */
package sytetia.login.fb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.HashMap;

import sytetia.base.ui.IEventHandler;
import sytetia.base.ui.EventDispatcher;

public class FacebookAPI
{
	/**
	 * These action and extra keys are shared with FBActivity.PostResult, and both sides must use
	 * the same strings for the receiver to match.
	 */
	public static final String ACTION_FB_LOGIN_RESULT = "wan_flr";
	public static final String FB_LOGIN_PARAM_RESULT = "result";		// Integer
	public static final String FB_LOGIN_PARAM_ID = "id";				// String
	public static final String FB_LOGIN_PARAM_ACCESSCODE = "accesscode";// String
	public static final int LOGIN_RESULT_SUCCEED = 0;
	public static final int LOGIN_RESULT_CANCEL = 1;
	public static final int LOGIN_RESULT_ERROR = 2;
	public static final int FB_EVENT_LOAD_PHOTO_RESULT = 201;
	public static final int FB_EVENT_LOGIN_RESULT = 202;

	private FBBroadcastReceiver m_kReceiver = null;
	private Activity m_kActivity = null;
	private IEventHandler m_kEventHandler = null;
	private LocalBroadcastManager m_klclBroadcastMgr = null;
	private String m_szFBID = "";
	private String m_szAccessCode = "";
	private HashMap<String, Bitmap> m_mapPhoto = new HashMap<String, Bitmap>();
	private Thread m_kLoadingThread = null;
	private Handler m_kMsgHandler = null;

	public FacebookAPI(Activity kActivity, IEventHandler kEventHandler)
	{
		m_kActivity = kActivity;
		m_kEventHandler = kEventHandler;

		// The SDK is set up here, with the application context, before Login can open FBActivity.
		FacebookSdk.sdkInitialize(m_kActivity.getApplicationContext());

		m_kMsgHandler = new Handler()
		{
			@Override
			public void handleMessage (Message msg)
			{
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Returns the access code from the last login result. Login resets it to empty, and cancel or
	 * error results also leave it empty.
	 */
	public String GetAccessCode()
	{
		return m_szAccessCode;
	}

	public String GetFBID()
	{
		return m_szFBID;
	}

	public void Dispose()
	{
		註銷廣播接收器();
		// The thread is interrupted, joined and the field cleared, so that 下載檔案 starts a new
		// thread the next time it is called.
		if (m_kLoadingThread != null)
		{
			m_kLoadingThread.interrupt();
			try
			{
				m_kLoadingThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_kLoadingThread = null;
		}
	}

	public void Login()
	{
		m_szFBID = "";
		m_szAccessCode = "";
		註冊廣播接收器();
		Intent intent = new Intent(m_kActivity, FBActivity.class);
		m_kActivity.startActivity(intent);
	}

	public void LoadPhoto(final String szFBID, Object objUserData)
	{
		m_kActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (this)
				{

				}
			}
		});

		Message kMsg = new Message();
		m_kMsgHandler.sendMessage(kMsg);
	}

	protected void 下載檔案()
	{
		if (m_kLoadingThread == null)
		{
			m_kLoadingThread = new Thread()
			{
				@Override
				public void run()
				{
				}
			};
			m_kLoadingThread.start();
		}
	}

	/**
	 * Returns null when no bitmap is stored under the ID.
	 */
	public Bitmap GetPhoto(String szFBID)
	{
		Bitmap kBitmap = null;
		synchronized (this)
		{
			if (m_mapPhoto.containsKey(szFBID))
			{
				kBitmap = m_mapPhoto.get(szFBID);
			}
		}
		return kBitmap;
	}

	private void 註冊廣播接收器()
	{
		// A receiver left by an earlier Login() that got no result yet is replaced, so one
		// result gives one event.
		註銷廣播接收器();
		m_klclBroadcastMgr = LocalBroadcastManager.getInstance(m_kActivity);
		IntentFilter kFilter = new IntentFilter();
		kFilter.addAction(FacebookAPI.ACTION_FB_LOGIN_RESULT);
		m_kReceiver = new FBBroadcastReceiver();
		m_klclBroadcastMgr.registerReceiver(m_kReceiver, kFilter);
	}

	private void 註銷廣播接收器()
	{
		// Both fields are cleared afterwards, so calling this again, or when nothing is
		// registered, does nothing.
		if (m_kReceiver != null && m_klclBroadcastMgr != null)
			m_klclBroadcastMgr.unregisterReceiver(m_kReceiver);

		m_klclBroadcastMgr = null;
		m_kReceiver = null;
	}

	protected class FBBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(FacebookAPI.ACTION_FB_LOGIN_RESULT))
			{
				Bundle kBundle = intent.getExtras();
				if (kBundle != null)
				{
					int iResult = kBundle.getInt(FacebookAPI.FB_LOGIN_PARAM_RESULT);
					String szID = kBundle.getString(FacebookAPI.FB_LOGIN_PARAM_ID);
					String szAccessCode = kBundle.getString(FacebookAPI.FB_LOGIN_PARAM_ACCESSCODE);

					m_szFBID = szID;
					m_szAccessCode = szAccessCode;
					// The event carries the ID and code joined by a comma. For example, "123" and
					// "abc" give "123,abc", while cancel and error give ",".
					szID += "," + szAccessCode;
					Log.e("FBBroadcastReceiver", "Get Login result: " + m_szFBID);
					// Unregistering before posting means each Login produces at most one event.
					註銷廣播接收器();

					EventDispatcher.PostEvent(FacebookAPI.FB_EVENT_LOGIN_RESULT, iResult, szID, m_kEventHandler);
				}
			}
		}
	}
}
