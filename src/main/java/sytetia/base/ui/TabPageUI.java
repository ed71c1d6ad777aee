/*
 * Builds a tabbed screen on top of Form. LoadFromXML, after the base load, clamps the tab count to
 * 1–5, sets up the TabHost and adds one tab per slot. Each tab gets an inflated indicator holding
 * a tab image and a hidden new-message mark. Its listener swaps the indicator images on every tab
 * change and posts EVENT_TAB_CHANGED. SetPageUI, TogglePage and DisplayNewMsgMark then act on one
 * tab and ignore indices outside 0 to count-1. Hide and Dispose empty every tab container and
 * detach the root view.
 */
package sytetia.base.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import sytetia.base.util.UIUtils;

/** 此類別為可提供頁籤式UI的基類
 */

public class TabPageUI extends Form
{
	public static final int EVENT_TAB_CHANGED = 9001;
	/**
	 * Matches the five names in m_arszTabContentName, so a clamped count always indexes inside
	 * that array.
	 */
	public static final int MAX_TAB_COUNT = 5;
	//--------------
	public static class Parameter
	{
		/**
		 * LoadFromXML clamps this in place, e.g. 0 becomes 1 and 8 becomes 5; both drawable-name
		 * arrays need at least that many entries.
		 */
		public int i頁籤數量 = 0;
		public String [] arsz頁籤貼圖 = null;
		public String [] arsz頁籤貼圖_Selected = null;
		public String sz新訊息貼圖 = "";
	}
	//--------------
	protected TabHost.TabSpec [] m_arkTabSpec = null;
	protected View [] m_ark頁籤View = null;
	protected ImageView [] m_ark新訊息View = null;
	protected ImageView [] m_ark頁籤貼圖View = null;
	protected int [] m_ari頁籤貼圖ID_已選擇 = null;
	protected int [] m_ari頁籤貼圖ID_未選擇 = null;
	//--------------
	protected Activity m_kResOwner = null;
	protected int m_i頁籤數量 = 0;
	protected TabHost m_kTabHost = null;
	protected int m_iCurrentPageIndex = 0;
	//--------------
	private String m_arszTabContentName[] = new String[]{
			"molobase_tab1",
			"molobase_tab2",
			"molobase_tab3",
			"molobase_tab4",
			"molobase_tab5"
	};
	
	
	public TabPageUI(Activity k資源擁有者)
	{
		super(k資源擁有者);
		m_kResOwner = k資源擁有者;
	}
	
	
	@Override
	public void LoadFromXML(String szLayoutName, Object k參數)
	{
		super.LoadFromXML(szLayoutName, k參數);
		Parameter kParam = (Parameter)k參數;
		
		//-------------------------------------------
		//初始化頁籤
		//-------------------------------------------
		//設定頁籤數量
		if(kParam.i頁籤數量 <= 0)
		{
			kParam.i頁籤數量 = 1;
		}
		else if(kParam.i頁籤數量 > MAX_TAB_COUNT)
		{
			kParam.i頁籤數量 = MAX_TAB_COUNT;
		}
		m_i頁籤數量 = kParam.i頁籤數量;
		
		//取得介面鉅件上的TabHost
		int iTabHostID = UIUtils.GetResourceID(
				m_k資源擁有者, "id", "molobase_tabhost");
		m_kTabHost = (TabHost) m_kRootView.findViewById(iTabHostID);
		// setup() must run before addTab when the TabHost is found with findViewById.
		m_kTabHost.setup();
		m_kTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				//取得目前的頁籤ID
				int iCurrentTab = m_kTabHost.getCurrentTab();
				
				//依序檢查各頁籤的貼圖
				//	若該頁籤已被選擇, 則設定為被選取貼圖
				//	否則設定為未被選取貼圖
				for(int i=0; i<m_i頁籤數量; i++)
				{
					// Null slots are skipped, so the listener tolerates tabs that are not built
					// yet.
					if(m_ark頁籤貼圖View[i] != null)
					{
						//若該頁籤已被選擇
						if(i == iCurrentTab)
						{
							// Only the selected tab posts EVENT_TAB_CHANGED, carrying its index,
							// so each change posts one event.
							m_ark頁籤貼圖View[i].setImageResource(m_ari頁籤貼圖ID_已選擇[i]);
							//觸發頁籤改變事件
							PostEvent(EVENT_TAB_CHANGED, iCurrentTab, 0);
						}
						//若該頁籤未被選擇
						else
						{
							m_ark頁籤貼圖View[i].setImageResource(m_ari頁籤貼圖ID_未選擇[i]);
						}
					}
				}
			}
		});
		
		//針對所有頁籤做設定
		m_arkTabSpec = new TabHost.TabSpec[m_i頁籤數量];
		m_ark頁籤View = new View[m_i頁籤數量];
		m_ark頁籤貼圖View = new ImageView[m_i頁籤數量];
		m_ari頁籤貼圖ID_已選擇 = new int[m_i頁籤數量];
		m_ari頁籤貼圖ID_未選擇 = new int[m_i頁籤數量];
		m_ark新訊息View = new ImageView[m_i頁籤數量];
		
		// These ids and the shared new-message drawable are resolved once, outside the per-tab
		// loop.
		int iImageViewID = UIUtils.GetResourceID(m_kResOwner, "id", "molobase_tabindicator_img");
		int iNewComingID = UIUtils.GetResourceID(m_kResOwner, "id", "molobase_tabindicator_newcoming_img");
		int iNewComingResID = UIUtils.GetResourceID(m_kResOwner, "drawable", kParam.sz新訊息貼圖);
		for(int i=0; i<m_i頁籤數量; i++)
		{
			//新增一個頁籤
			m_arkTabSpec[i] = m_kTabHost.newTabSpec(Integer.toString(i));
			// The tab tag is the index as text, and tab i shows the container named by
			// m_arszTabContentName[i].
			m_arkTabSpec[i].setContent(UIUtils.GetResourceID(
					m_k資源擁有者, "id", m_arszTabContentName[i]));
			
			//取得該頁籤的Layout
			m_ark頁籤View[i] = UIUtils.GetLayoutByID(m_k資源擁有者,
					"molobase_tabindicator");
			
			//設定新訊息圖片
			m_ark新訊息View[i] = (ImageView)m_ark頁籤View[i].
					findViewById(iNewComingID);
			m_ark新訊息View[i].setImageResource(iNewComingResID);
			m_ark新訊息View[i].setVisibility(View.GONE);
			
			//設定選取與未被選取的貼圖, 預設顯示未被選取的貼圖
			m_ari頁籤貼圖ID_已選擇[i] = UIUtils.GetResourceID(m_kResOwner,
					"drawable", kParam.arsz頁籤貼圖_Selected[i]);
			m_ari頁籤貼圖ID_未選擇[i] = UIUtils.GetResourceID(m_kResOwner,
					"drawable", kParam.arsz頁籤貼圖[i]);
			m_ark頁籤貼圖View[i] = (ImageView)m_ark頁籤View[i].
					findViewById(iImageViewID);
			// Every tab starts unselected; the listener later swaps in the selected image.
			m_ark頁籤貼圖View[i].setImageResource(m_ari頁籤貼圖ID_未選擇[i]);
			
			//將裝飾View(頁籤圖示) 設定到Tabspec中
			m_arkTabSpec[i].setIndicator(m_ark頁籤View[i]);
			m_kTabHost.addTab(m_arkTabSpec[i]);
		}
	}//end LoadFromXML(...)
	
	
	/** 關閉介面
	 * @see sytetia.base.ui.Form#Hide()
	 */
	@Override
	public void Hide()
	{
		關閉介面();
	}//end Hide()
	
	
	/** 關閉介面並釋放資源
	 * @see sytetia.base.ui.Form#Dispose()
	 */
	@Override
	public void Dispose()
	{
		關閉介面();
		super.Dispose();
	}//end Dispose()
	
	
	/** 彈跳新訊息提示
	 * @param iPageIndex
	 * @param bHasNewMessage
	 */
	public void DisplayNewMsgMark(int iPageIndex, boolean bHasNewMessage)
	{
		//若頁籤索引有效
		if(iPageIndex >= 0 && iPageIndex < m_i頁籤數量)
		{
			//依據是否為新訊息來設定訊息提示
			if(bHasNewMessage)
			{
				m_ark新訊息View[iPageIndex].setVisibility(View.VISIBLE);
			}
			else
			{
				m_ark新訊息View[iPageIndex].setVisibility(View.GONE);
			}
		}
	}//end DisplayNewMsgMark(...)
	
	
	/** 設定各頁籤中的介面內容
	 * @param iPageIndex
	 * @param kPageUI
	 */
	public void SetPageUI(int iPageIndex, Form kPageUI)
	{
		if(iPageIndex >= 0 && iPageIndex < m_i頁籤數量)
		{
			//取得該介面的View
			View kPageView = kPageUI.GetRootView();
			
			//將介面貼到TAB的父View中
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			//取得該頁籤的內容 View
			int iID = UIUtils.GetResourceID(m_kResOwner, "id", m_arszTabContentName[iPageIndex]);
			ViewGroup kTabView = (ViewGroup)m_kTabHost.getTabContentView().findViewById(iID); 
			// The page's root view must have no parent yet, since addView throws otherwise; a
			// second call for the same index stacks another page in the container.
			kTabView.addView(kPageView, lp);
		}
	}//end SetPageUI(...)
	
	
	/** 切換至指定頁籤
	 * @param iPageIndex
	 */
	public void TogglePage(int iPageIndex)
	{
		if(iPageIndex >= 0 && iPageIndex < m_i頁籤數量)
		{
			if(m_kTabHost != null)
			{
				// Selecting a tab runs the listener from LoadFromXML, which updates the images and
				// posts the event; the null check covers calls made before loading.
				m_kTabHost.setCurrentTab(iPageIndex);
			}
		}
	}//end TogglePage(...)
	
	
	/** 關閉介面
	 */
	private void 關閉介面() 
	{
		//清空各TabSpec中的介面
		for(int i=0; i<m_i頁籤數量; i++)
		{
			// Needs m_kTabHost from LoadFromXML; each container is found again by name and
			// emptied, dropping pages added through SetPageUI.
			int iID = UIUtils.GetResourceID(m_kResOwner, "id", m_arszTabContentName[i]);
			ViewGroup kTabView = (ViewGroup)m_kTabHost.getTabContentView().findViewById(iID); 
			kTabView.removeAllViews();
		}
		
		//從選單中移除介面
		if(m_k父親View != null && m_kRootView != null)
		{
			m_k父親View.removeView(m_kRootView);
		}
	}//end 關閉介面()
	
}//end class TabPageUI
