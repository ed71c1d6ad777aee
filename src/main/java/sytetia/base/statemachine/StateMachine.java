/*
 * Tracks a single int state and hands each change and each timed tick to one callback. 切換狀態 calls
 * leave on the old state before recording and entering the new one.
 */
package sytetia.base.statemachine;

import android.os.Handler;

public class StateMachine	//狀態機
{
	//==================================================================================================
	//<主服務更新函式
	Runnable m_k主服務Runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Re-posts every time, so ticks continue until Dispose removes the callback.
			m_k回呼介面.更新狀態(m_i目前狀態);
			m_k主服務Handler.postDelayed(this, m_i更新毫秒);	//註冊下一次服務
		}
	};	//>主服務更新函式
	//==================================================================================================
	
	
	
	
	//==================================================================================================
	//<變數
	private Handler m_k主服務Handler = null;
	
	private StateCallback m_k回呼介面 = null;
	
	private int m_i目前狀態 = 0;	
	private int m_i更新毫秒 = 0;
	//>變數
	//==================================================================================================

	public void 初始化(StateCallback k回呼介面, int i初始狀態, int i更新毫秒)
	{
		m_k回呼介面 = k回呼介面;
		// The initial state is stored without an enter callback.
		m_i目前狀態 = i初始狀態;
		m_i更新毫秒 = i更新毫秒;
		
		// -1 disables the timer; any other value is the delay in milliseconds.
		if (-1 != m_i更新毫秒)
		{
			m_k主服務Handler = new Handler();
			m_k主服務Handler.postDelayed(m_k主服務Runnable, m_i更新毫秒);	//註冊下一次服務
		}
	}

	public void 切換狀態(int i新狀態)
	{
		// Leave sees the old value because the field is assigned only afterward.
		m_k回呼介面.離開狀態(m_i目前狀態);
		m_i目前狀態 = i新狀態;
		m_k回呼介面.進入狀態(m_i目前狀態);
	}
	
	public int 目前狀態()
	{
		return m_i目前狀態;
	}
	
	/**
	 * 手動呼叫
	 */
	public void Dispose()
	{
		if (m_k主服務Handler != null)
		{
			m_k主服務Handler.removeCallbacks(m_k主服務Runnable);
			m_k主服務Handler = null;
		}
	}
	
	public interface StateCallback
	{
		public void 進入狀態(int i即將進入之狀態);
		public void 離開狀態(int i即將離開之狀態);
		public void 更新狀態(int i目前狀態);
	}
}
