/*
 * Delivers events to handlers through one static Handler. PostEvent packs the handler and payload
 * into EventData and sends a Message, and handleMessage later unpacks it and calls OnEvent. Init
 * must run first on the thread that should receive events, because posts made before then are
 * dropped.
 */
package sytetia.base.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 事件分派器, 將事件經由Handler送往各自的事件處理者
 */
public class EventDispatcher
{
	//==================================================================================================
	//<
	private static Handler m_kHandler = null;	//自UI執行緒呼叫
	//>
	//==================================================================================================
	
	
	
	
	
	
	
	//==================================================================================================
	//<
	public static void Init()
	{
		// Repeated calls keep the first Handler and its thread.
		if (m_kHandler == null)
		{
			m_kHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					
					EventData kData = (EventData)msg.obj;
					// msg.what carries the event number and arg1 carries the int parameter.
					kData.m_kEventHandler.OnEvent(msg.what, msg.arg1, kData.m_objParam1);
				}
			};
		}
	}
	
	public static void Dispose()
	{
		// Pending events are removed but the Handler stays, so posts made after Dispose are still
		// delivered.
		ClearAllAvent();
	}
	//>
	//==================================================================================================
	
	
	
	
	//==================================================================================================
	//<系統與上層交流溝通之處
	public static void PostEvent(int i事件編號, int i參數0, Object obj參數1, IEventHandler k事件處理者)
	{
		EventData kData = new EventData();
		kData.m_kEventHandler = k事件處理者;
		kData.m_objParam1 = obj參數1;
		
		Message msg = new Message();
		msg.what = i事件編號;
		msg.obj = kData;
		msg.arg1 = i參數0;
		
		if (m_kHandler != null)
		{
			m_kHandler.sendMessage(msg);
		}
	}


	//>系統與上層交流溝通之處
	//==================================================================================================
	
	
	
	
	
	
	//==================================================================================================
	//<
	private static void ClearAllAvent()
	{
		if (m_kHandler != null)
		{
			// A null token removes every pending message and callback.
			m_kHandler.removeCallbacksAndMessages(null);
		}
	}
	//>
	//==================================================================================================
}
