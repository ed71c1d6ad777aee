package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's login result.
 */
public class LoginResult
{
	private final AccessToken m_kAccessToken;

	public LoginResult(AccessToken kAccessToken)
	{
		m_kAccessToken = kAccessToken;
	}

	public AccessToken getAccessToken()
	{
		return m_kAccessToken;
	}
}
