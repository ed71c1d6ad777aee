package com.facebook;

import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Facebook SDK's CallbackManager: an activity hands it the results it receives,
 * and it passes each to the handler registered for that request code.
 */
public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	interface ResultHandler
	{
		void onActivityResult(int resultCode, Intent data);
	}

	class Factory
	{
		public static CallbackManager create()
		{
			return new Impl();
		}
	}

	class Impl implements CallbackManager
	{
		private final HashMap<Integer, ResultHandler> m_mapHandler = new HashMap<Integer, ResultHandler>();

		public void registerCallback(int iRequestCode, ResultHandler kHandler)
		{
			m_mapHandler.put(iRequestCode, kHandler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			ResultHandler kHandler = m_mapHandler.get(requestCode);
			if (kHandler == null)
				return false;
			kHandler.onActivityResult(resultCode, data);
			return true;
		}
	}
}
