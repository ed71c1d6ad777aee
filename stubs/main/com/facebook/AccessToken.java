package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the user id and token string that the login
 * screen's result carried.
 */
public final class AccessToken
{
	private final String m_szToken;
	private final String m_szUserId;

	public AccessToken(String szToken, String szUserId)
	{
		m_szToken = szToken;
		m_szUserId = szUserId;
	}

	public String getToken()
	{
		return m_szToken;
	}

	public String getUserId()
	{
		return m_szUserId;
	}
}
