/*
 * Uses the same stack scheme as the object version, but states are ints and one callback object
 * receives every enter, leave and update, with -1 standing for no state. Besides push and pop, it
 * can unwind the stack back to an earlier state. 初始化 must set the callback before any push or pop,
 * since each of them calls it without a null check.
 */
package sytetia.base.statemachine;

import android.os.Handler;

import java.util.Stack;

import sytetia.base.util.APLog;

/**
 * 狀態機之堆疊實現版本
 */
public class StackStateMachine
{
	//==================================================================================================
	//<主服務更新函式
	Runnable m_k主服務Runnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (false == m_k堆疊.isEmpty())
			{
				int i目前狀態 = m_k堆疊.peek();
				m_k回呼介面.更新狀態(i目前狀態);
				m_k主服務Handler.postDelayed(this, m_i更新毫秒);	//註冊下一次服務
			}
		}
	};	//>主服務更新函式
	//==================================================================================================
	
	
	
	//==================================================================================================
	//<變數
	private Handler m_k主服務Handler = null;
	
	private StackStateCallback m_k回呼介面 = null;
	
	private int m_i更新毫秒 = 0;
	
	private Stack<Integer> m_k堆疊 = new Stack<Integer>();
	//>變數
	//==================================================================================================
	
	public void 初始化(StackStateCallback k回呼介面, int i更新毫秒)
	{
		m_k回呼介面 = k回呼介面;
		m_i更新毫秒 = i更新毫秒;
		
		if (-1 != m_i更新毫秒)
		{
			m_k主服務Handler = new Handler();
			m_k主服務Handler.postDelayed(m_k主服務Runnable, m_i更新毫秒);	//註冊下一次服務
		}
	}
	
	public void 推入狀態(int i新狀態)
	{
		// -1 only reaches the log when the stack was empty; the callback never sees it.
		int i目前狀態 = -1;
		if (false == m_k堆疊.isEmpty())
		{
			i目前狀態 = m_k堆疊.peek();
			m_k回呼介面.離開狀態(i目前狀態);
		}
		
		m_k堆疊.push(i新狀態);
		m_k回呼介面.進入狀態(i新狀態);
		
		APLog.e("狀態機_堆疊", "推入狀態", "從" + i目前狀態 + "到" + i新狀態);
	}
	
	public void 跳回狀態(int i新狀態)
	{
		APLog.e("狀態機_堆疊", "跳回狀態", "開始跳回狀態程序");
		String sz堆疊內容 = "";
		int iSize = m_k堆疊.size(); 
		for (int i=0; i<iSize; i++)
		{
			sz堆疊內容 += m_k堆疊.elementAt(i) + " ";
		}
		APLog.e("狀態機_堆疊", "跳回狀態", "Dump目前堆疊:" + sz堆疊內容);
		// Needs a non-empty stack, since Stack.pop throws EmptyStackException otherwise.
		int i目前狀態 = m_k堆疊.pop();
		
		APLog.e("狀態機_堆疊", "跳回狀態", "開始跳回狀態程序, 從:" + i目前狀態 + "到" + i新狀態);
		
		m_k回呼介面.離開狀態(i目前狀態);
		
		// Example: with stack 1 2 3 and target 1, it pops 3 and leaves it, then pops and discards
		// 2 without a leave callback. It then pops 1, pushes it back and enters it, leaving the
		// stack as 1.
		if(i新狀態 != i目前狀態)
		{
			boolean b成功 = false;
			while(m_k堆疊.size() > 0)
			{
				int i取出狀態 = m_k堆疊.pop();
				
				if(i新狀態 == i取出狀態)
				{
					b成功 = true;
					m_k堆疊.push(i新狀態);
					m_k回呼介面.進入狀態(i新狀態);
					break;
				}
				else
				{
					APLog.e("狀態機_堆疊", "跳回狀態", "pop中間狀態" + i取出狀態);
				}
			}
			
			// When the target is absent, the loop has emptied the stack and no state is entered.
			if(false == b成功)
			{
				APLog.e("狀態機_堆疊", "跳回狀態", "跳回狀態錯誤, 找不到新狀態" + i新狀態);
			}
			else
			{
				APLog.e("狀態機_堆疊", "跳回狀態", "跳回狀態成功");
			}
		}
		else
		{
			// When the target equals the current top, that state is left and then re-entered.
			m_k堆疊.push(i新狀態);
			m_k回呼介面.進入狀態(i新狀態);
			APLog.e("狀態機_堆疊", "跳回狀態", "跳回狀態成功");
		}
	}
	
	public void 彈出狀態()
	{
		if (false == m_k堆疊.isEmpty())
		{
			int i目前狀態 = m_k堆疊.pop();
			int i新狀態 = -1;
			m_k回呼介面.離開狀態(i目前狀態);
			if (false == m_k堆疊.isEmpty())
			{
				i新狀態 = m_k堆疊.peek();
				m_k回呼介面.進入狀態(i新狀態);
			}
			
			APLog.e("狀態機_堆疊", "彈出狀態", "從" + i目前狀態 + "到" + i新狀態);
		}
	}
	
	public int 目前狀態()
	{	
		// -1 marks an empty stack, so a state numbered -1 cannot be told apart from an empty one.
		return ((m_k堆疊.isEmpty()) ? (-1) : (m_k堆疊.peek()));
	}
	
	public void 清空()
	{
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
	
	public interface StackStateCallback
	{
		public void 進入狀態(int i即將進入之狀態);
		public void 離開狀態(int i即將離開之狀態);
		public void 更新狀態(int i目前狀態);
	}
}
