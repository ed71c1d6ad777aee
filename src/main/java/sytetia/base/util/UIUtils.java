package sytetia.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UIUtils
{
	/**此函式依據指定的Layout名稱來取得Layout的View
	 * @param pkResOwnerActivity 資源擁有者
	 * @param szLayoutName
	 * @return
	 */
	public static View GetLayoutByID(Activity pkResOwnerActivity, String szLayoutName) {
		int iLayoutID = pkResOwnerActivity.getResources().
				getIdentifier(szLayoutName, "layout",
						pkResOwnerActivity.getPackageName());

		//取得根View容器UI
		ViewGroup kRootView = GetRootView(pkResOwnerActivity);

		//產生指定的View物件, 不附加到根View上
		View pkView = LayoutInflater.from(pkResOwnerActivity)
				.inflate(iLayoutID, kRootView, false);
		return pkView;
	}//end GetLayoutByID(...)

    public static View GetLayoutByID(Activity pkResOwnerActivity, String szLayoutName, ViewGroup kRootView)
    {
        int iLayoutID = pkResOwnerActivity.getResources().
                getIdentifier(szLayoutName, "layout",
                        pkResOwnerActivity.getPackageName());

        //產生指定的View物件
        View pkView = LayoutInflater.from(pkResOwnerActivity)
                .inflate(iLayoutID, kRootView, false);
        return pkView;
    }//end GetLayoutByID(...)
	
	
	/** 讀取字串
	 * @param pkContext
	 * @param szID
	 * @return
	 */
	public static String GetStringByID(Context pkContext, String szID)
	{
		int iResID = GetResourceID(pkContext, "string", szID);
		return pkContext.getResources().getString(iResID);
	}//end GetStringByID(...)
	
	
	/**取得容器View(root layout)
	 * @param pkResOwnerActivity
	 * @return
	 */
	public static ViewGroup GetRootView(Activity pkResOwnerActivity)
	{
		return (ViewGroup) pkResOwnerActivity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
	}//end GetRootView(...)

	
	/**依據指定的資源類型(type)與名稱(name)取得資源ID
	 * @param pkContext
	 * @param szResType
	 * @param szResName
	 * @return 資源ID, 發生例外時回傳0
	 */
	public static int GetResourceID(Context pkContext, String szResType, String szResName)
	{
		int iID = 0;
		
		try
		{
			iID = pkContext.getResources().getIdentifier(
					szResName,
					szResType,
					pkContext.getPackageName());
		}
		catch (Exception e)
		{
		}
		return iID;
	}//end GetResourceID(...)
	
	
	/** 取得可繪圖物件(Drawable)
	 * @param pkResOwnerActivity
	 * @param iImageID 可繪圖物件的ID
	 * @return 可繪圖物件
	 */
	public static Drawable GetDrawable(Activity pkResOwnerActivity, int iImageID)
	{
		return pkResOwnerActivity.getResources().getDrawable(iImageID);
	}//end GetDrawable(...)
	
	
	/** 取得預設的顯示物件
	 * @param pkResOwnerActivity
	 * @return 顯示物件
	 */
	public static Display GetDefaultDisplay(Activity pkResOwnerActivity)
	{
		return pkResOwnerActivity.getWindowManager().getDefaultDisplay();
	}//end GetDefaultDisplay(...)
	
}//end class UIUtils
