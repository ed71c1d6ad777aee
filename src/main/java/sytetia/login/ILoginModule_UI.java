/*
 * Abstract login form built on Form. It declares the event codes the form uses and the operations
 * that show or hide each login screen: message, login, account creation, account list, bind,
 * verify and waiting.
 */
package sytetia.login;

import android.app.Activity;

import evdevik.account.AccountCollection;

import sytetia.base.ui.Form;

public abstract class ILoginModule_UI extends Form
{
	/**
	 * The event codes cover 103 to 114 with no gaps or duplicates, though they are declared out of
	 * order.
	 */
	public static final int UI_EVENT_BIND = 106;
	public static final int UI_EVENT_LOGIN = 103;

	public static final int UI_EVENT_CONFIRM_BIND = 107;
	public static final int UI_EVENT_CANCEL_BIND = 108;

	public static final int UI_EVENT_CONFIRM_VERIFY = 109;
	public static final int UI_EVENT_CANCEL_VERIFY = 110;

	public static final int UI_EVENT_FAST_LOGIN = 111;
	public static final int UI_EVENT_RETRIEVE_ACCOUNT = 105;

	public static final int UI_EVENT_CREATE_SPORT_ACCOUNT = 112;

	public static final int UI_EVENT_MESSAGE_CONFIRMED = 104;
	public static final int UI_EVENT_MOLO_LOGIN = 113;
	public static final int UI_EVENT_FB_LOGIN = 114;

	/**
	 * The selected index refers to the account list shown by DisplayAccountListUI.
	 */
	public abstract int GetSelectedAccountIdx();

	public abstract void SetSelectedAccountIdx(int iIdx);

	public ILoginModule_UI(Activity klogin_activity)
	{
		super(klogin_activity);
	}

	/**
	 * In each Display method, bVisible chooses between showing and hiding that screen, and
	 * szMessage is the text it shows.
	 */
	public abstract void DisplayMessageUI(boolean bVisible, String szMessage);

	public abstract void DisplayMoLoLoginUI(boolean bVisible, String szMessage);

	public abstract void DisplayCreateAccountUI(boolean bVisible); 

	public abstract void DisplayAccountListUI(AccountCollection kAccountCollection);

	public abstract void DisplayBindUI(boolean bVisible, String szMessage);

	public abstract void DisplayVerifyAccountUI(boolean bVisible, String szMessage);

	public abstract void DisplayWaitingUI(boolean bVisible);

	public abstract void RemoveEditTextLastChar();
}
