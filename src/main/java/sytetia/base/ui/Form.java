/*
 * Serves as the base for screens that attach a root view to a parent view. The constructor takes
 * the activity's root as the default parent, and a subclass loads its layout with LoadFromXML.
 * Display and Hide then add and remove that layout, with OnDisplay and OnHide as hooks. Events
 * from the screen go through EventDispatcher to the handler set by SetEventHandler.
 */
package sytetia.base.ui;

import android.app.Activity;
import android.view.ViewGroup;

import sytetia.base.util.APLog;
import sytetia.base.util.UIUtils;

/**
 * 所有畫面的基本源頭
 */
public abstract class Form
{
//==================================================================================================
	//<變數
	protected IEventHandler m_k事件處理者 = null;
	
	protected ViewGroup m_kRootView = null;
	protected ViewGroup m_k父親View = null;

	protected Activity m_k資源擁有者 = null;
	
	protected boolean m_bDisplayed = false;
	//>變數
	//==================================================================================================
	
	public void OnDisplay()
	{
	}
	
	public void OnHide()
	{
	}
	
	//==================================================================================================
	//<Constructor
	public Form(Activity k資源擁有者)
	{
		m_k資源擁有者 = k資源擁有者;
		// This is only the default parent; SetParentView can replace it before Display.
		m_k父親View = UIUtils.GetRootView(m_k資源擁有者);
	}
	//>Constructor
	//==================================================================================================

	public void SetEventHandler(IEventHandler kEventHandler)
	{
		m_k事件處理者 = kEventHandler;
	}
	
	public void SetParentView(ViewGroup kParentView)
	{
		m_k父親View = kParentView;
	}
	
	public void Display()
	{
		if (m_k父親View != null && m_kRootView != null)
		{
			// Removing first lets Display be called again, since addView throws when the view
			// already has this parent.
			m_k父親View.removeView(m_kRootView);
		}
		
		if (m_k父親View != null)
		{
			APLog.e("Form", "Display", m_k父親View.toString() + " " + m_kRootView.toString());

			m_k父親View.addView(m_kRootView);
			// The flag is set and OnDisplay is called only when a parent exists.
			m_bDisplayed = true;
			
			OnDisplay();
		}
	}
	
	public void Hide()
	{
		if (m_k父親View != null && m_kRootView != null)
		{
			APLog.e("Form", "Hide", m_k父親View.toString() + " " + m_kRootView.toString());
			m_k父親View.removeView(m_kRootView);
			m_bDisplayed = false;
		}
		// OnHide runs even if nothing was attached.
		OnHide();
	}
	
	public void Dispose()
	{
		Hide();
	}
	
	public ViewGroup GetRootView()
	{
		return m_kRootView;
	}
	
	//==================================================================================================
	//<Toolkit
	/**
	 *將事件交給事件分派器送往事件處理者
	 */
	protected void PostEvent(int i事件編號, int i參數0, Object obj參數1)
	{
		// The handler is read at post time, so SetEventHandler must come before posting.
		EventDispatcher.PostEvent(i事件編號, i參數0, obj參數1, m_k事件處理者);
	}
	
	/**
	 *依layout名稱載入根View
	 */
	protected void LoadFromXML(String szLayoutName, Object k參數)
	{
		m_kRootView = (ViewGroup)UIUtils.GetLayoutByID(m_k資源擁有者, szLayoutName);
	}
	//>Toolkit
	//==================================================================================================
}
