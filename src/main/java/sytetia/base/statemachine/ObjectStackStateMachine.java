/*
 * Keeps a stack of state objects and polls the top one on a timer. Pushing tells the old top it is
 * leaving and the new one it is entering, and popping does the reverse. While the stack is not
 * empty, the timer calls the top's update method at each interval. 初始化 starts the timer and
 * Dispose stops it.
 */
package sytetia.base.statemachine;

import android.os.Handler;

import java.util.Stack;

/**
 * 狀態機之物件堆疊實現版本
 */
public class ObjectStackStateMachine
{
	//==================================================================================================
	//<主服務更新函式
	Runnable m_k主服務Runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Once it finds the stack empty it stops re-posting itself, and only 初始化 posts it, so
			// later pushes get no updates.
			if (false == m_k堆疊.isEmpty())
			{
				IState k目前狀態 = m_k堆疊.peek();
				k目前狀態.更新狀態();
				m_k主服務Handler.postDelayed(this, m_i更新毫秒);	//註冊下一次服務
			}
		}
	};	//>主服務更新函式
	//==================================================================================================
	
	
	
	//==================================================================================================
	//<變數
	private Handler m_k主服務Handler = null;
	private int m_i更新毫秒 = 0;
	private Stack<IState> m_k堆疊 = new Stack<IState>();
	//>變數
	//==================================================================================================
	
	public void 初始化(int i更新毫秒)
	{
		m_i更新毫秒 = i更新毫秒;
		
		// -1 turns off timed updates, so no Handler is made.
		if (-1 != m_i更新毫秒)
		{
			m_k主服務Handler = new Handler();
			m_k主服務Handler.postDelayed(m_k主服務Runnable, m_i更新毫秒);	//註冊下一次服務
		}
	}
	
	public void 推入狀態(IState k新狀態)
	{
		IState k目前狀態 = null;
		if (false == m_k堆疊.isEmpty())
		{
			k目前狀態 = m_k堆疊.peek();
			if (k目前狀態 != null)
			{
				k目前狀態.離開狀態();
			}
		}
		
		m_k堆疊.push(k新狀態);
		// The new state receives the previous top, or null when the stack was empty.
		k新狀態.進入狀態(k目前狀態);
	}
	
	public void 彈出狀態()
	{
		if (false == m_k堆疊.isEmpty())
		{
			IState k目前狀態 = m_k堆疊.pop();
			
			if (k目前狀態 != null)
			{
				k目前狀態.離開狀態();
			}
			
			if (false == m_k堆疊.isEmpty())
			{
				IState k新狀態 = m_k堆疊.peek();
				// The newly exposed top receives the state just popped as its previous state.
				k新狀態.進入狀態(k目前狀態);
			}
		}
	}
	
	public IState 目前狀態()
	{	
		return ((m_k堆疊.isEmpty()) ? (null) : (m_k堆疊.peek()));
	}
	
	public void 清空()
	{
		// Drops every state without calling 離開狀態 on any of them.
		m_k堆疊.clear();
	}
	
	public void Dispose()
	{
		if (m_k主服務Handler != null)
		{
			m_k主服務Handler.removeCallbacks(m_k主服務Runnable);
			m_k主服務Handler = null;
		}
	}
	
	public interface IState
	{
		public void 進入狀態(IState k前一個狀態);
		public void 離開狀態();
		public void 更新狀態();
		public void 清除();
	}
}
