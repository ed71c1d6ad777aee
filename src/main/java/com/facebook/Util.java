package com.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Utility function for facebook
 * */

public class Util {
	
	/**
	 * @param pkResOwnerActivity Target activity
	 * @param szResType String
	 * @param szResName String
	 * 
	 * */	
	
	public static int GetResourceID( Context pkResOwnerActivity, String szResType, String szResName )
	{
		int iID = 0;
		try
		{
			// getIdentifier gives 0 for an unknown name; any exception is swallowed and also
			// leaves 0.
			iID = pkResOwnerActivity.getResources().getIdentifier( szResName, szResType, pkResOwnerActivity.getPackageName() );
		}
		catch( Exception e )
		{
		}
		
		return iID;
	}
	
	
	
	/**
	 * @param pkResOwnerActivity Target activity
	 * @param szID String
	 * 
	 * */
	public static String GetStringByID( Context pkResOwnerActivity, String szID )        
	{
		int iResID = GetResourceID(pkResOwnerActivity, "string", szID );
		// An unknown name reaches getString as ID 0, which throws Resources.NotFoundException.
		return pkResOwnerActivity.getResources().getString( iResID );		
	}
	

	
	/**
	 * @param pkResOwnerActivity Target activity
	 * @param szDrawableName Name of Drawable(image)
	 * 
	 * */
	public static Drawable GetDrawable( Context pkResOwnerActivity, String szDrawableName )
	{
		int iImageID = GetResourceID(pkResOwnerActivity, "drawable", szDrawableName );
		// The same applies to an unknown drawable name: ID 0 throws NotFoundException.
		return pkResOwnerActivity.getResources().getDrawable(iImageID);
	}
	
}
