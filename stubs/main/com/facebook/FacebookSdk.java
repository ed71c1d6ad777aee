package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point (a sign-in service, not to be had here): it only
 * keeps the application context.
 */
public final class FacebookSdk
{
	private static Context s_kContext = null;

	public static synchronized void sdkInitialize(Context kContext)
	{
		s_kContext = kContext;
	}

	public static synchronized boolean isInitialized()
	{
		return s_kContext != null;
	}
}
