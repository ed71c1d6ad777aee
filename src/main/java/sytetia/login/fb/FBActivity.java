/*
 * Runs the Facebook login flow in a screen of its own and reports the outcome over a local
 * broadcast. onCreate registers one callback with the SDK login manager, onResume starts the
 * login, and onActivityResult hands the returned result to the callback manager, which calls that
 * callback. Each of the three outcomes calls PostResult with a FacebookAPI result code and then
 * finishes the activity. m_iState is kept across recreation through the saved-state bundle, which
 * stops a second login from starting.
 */
package sytetia.login.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FBActivity extends Activity
{
	private static final String 儲存狀態_KEY = "state";


	private CallbackManager m_kCallbackMgr = null;
	/**
	 * Holds 0 until onResume has started the login and 1 after that; these are the only two values
	 * set here.
	 */
	private int m_iState = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_kCallbackMgr = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(m_kCallbackMgr, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	Log.e("FBActivity", "FBLogin_Succeed");
		    	String szUserID = loginResult.getAccessToken().getUserId();
		    	String szToken = loginResult.getAccessToken().getToken();
		    	Log.e("FBActivity", "GetUserID:" + szUserID);
		    	Log.e("FBActivity", "GetToken: received");
		    	PostResult(FacebookAPI.LOGIN_RESULT_SUCCEED, szUserID, szToken);
		    	finish();
		    }

		    @Override
		    public void onCancel() {
		    	Log.e("FBActivity", "FBLogin_Cancel:");
		    	PostResult(FacebookAPI.LOGIN_RESULT_CANCEL, "", "");
		    	finish();
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	Log.e("FBActivity", "FBLogin_Error:" + exception.getMessage());
		    	PostResult(FacebookAPI.LOGIN_RESULT_ERROR, "", "");
		    	finish();
		    }
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		// This runs only when a saved bundle exists and comes before onResume, so a restored 1
		// keeps onResume from starting a second login.
		m_iState = state.getInt(儲存狀態_KEY);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (m_iState == 0)
		{
			m_iState = 1;
			// The state is set before the call, so a later onResume, for example once the login
			// screen closes, skips this branch.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) 
	{
		super.onSaveInstanceState(state);
		state.putInt(儲存狀態_KEY, m_iState);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onDestroy() 
	{
		Log.e("FBActivity", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 重要：處理Facebook的CallbackManager
		if (m_kCallbackMgr != null)
			m_kCallbackMgr.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancel and error send empty strings for the ID and token. The receiver in FacebookAPI
	 * listens for this action.
	 */
	protected void PostResult(int iResult, String szID, String szAccessCode)
	{
		Intent kIntent = new Intent();
		kIntent.setAction(FacebookAPI.ACTION_FB_LOGIN_RESULT);
		kIntent.putExtra(FacebookAPI.FB_LOGIN_PARAM_RESULT, iResult);
		kIntent.putExtra(FacebookAPI.FB_LOGIN_PARAM_ID, szID);
		kIntent.putExtra(FacebookAPI.FB_LOGIN_PARAM_ACCESSCODE, szAccessCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(kIntent);
	}
}
