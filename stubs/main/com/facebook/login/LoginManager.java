package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not to be had here).
 * logInWithReadPermissions opens the phone's Facebook login screen (ACTION_LOGIN) for a result;
 * that screen's answer, passed to the CallbackManager, decides the outcome: RESULT_OK with
 * EXTRA_USER_ID and EXTRA_TOKEN is a success with them, RESULT_CANCELED a cancel, anything else
 * an error.
 */
public class LoginManager
{
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_TOKEN = "token";
	public static final int REQUEST_CODE_LOGIN = 64206;

	private static LoginManager s_kInstance = null;

	public static synchronized LoginManager getInstance()
	{
		if (s_kInstance == null)
			s_kInstance = new LoginManager();
		return s_kInstance;
	}

	public void registerCallback(CallbackManager kCallbackManager, final FacebookCallback<LoginResult> kCallback)
	{
		((CallbackManager.Impl) kCallbackManager).registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_CANCELED)
					kCallback.onCancel();
				else if (resultCode == Activity.RESULT_OK && data != null
						&& data.getStringExtra(EXTRA_USER_ID) != null && data.getStringExtra(EXTRA_TOKEN) != null)
					kCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
				else
					kCallback.onError(new FacebookException("login failed, result " + resultCode));
			}
		});
	}

	public void logInWithReadPermissions(Activity kActivity, Collection<String> kPermissions)
	{
		Intent kIntent = new Intent(ACTION_LOGIN);
		kIntent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(kPermissions));
		kActivity.startActivityForResult(kIntent, REQUEST_CODE_LOGIN);
	}
}
