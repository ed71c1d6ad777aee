package com.facebook;

/**
 * Stand-in for the Facebook SDK's login callback: one of the three is called for each login.
 */
public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
