/*
 * Builds an Android login screen out of panels from the "evdevik_login" layout and stacks them in
 * a three-slot layer array. The constructor looks up each panel and its controls in m_kRootView,
 * then detaches the panels so they can be re-added later. Each Display… method fills one slot (0
 * login panel, 1 dialog panel, 2 overlay) and calls UpdateUI, which rebuilds the children of
 * m_kLoginViewBase from the slots. Button clicks become PostEvent calls that carry the spinner's
 * selected index and, for form submits, a DataContainer of field text. The account list fills the
 * spinner, and the selected account's type decides which login buttons are visible.
 */
package sytetia.login;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evdevik.account.AccountCollection;
import evdevik.account.IAccount;

import sytetia.base.util.APLog;
import sytetia.base.util.UIUtils;
import sytetia.base.util.DataContainer;

public class 登入模組_UI extends ILoginModule_UI implements View.OnClickListener {
	
/**
 * Returns the activity's content frame (android.R.id.content) from the window's decor view, so it
 * needs no instance of this class.
 */
public static ViewGroup GetRootView(Activity pkResOwnerActivity) {
	return (ViewGroup)pkResOwnerActivity.getWindow().getDecorView().findViewById(android.R.id.content);
}
	
	
//---------------------------------------------------------------------------------
	private static final int VIEW_LAYER_COUNT = 3;
	
	/**
	 * Container that UpdateUI fills with the layer views. Every panel is added to it and removed
	 * from it, never to or from m_kRootView directly.
	 */
	private ViewGroup m_kLoginViewBase = null;

//第一層
	private View m_kLoginView = null;
	
	/**
	 * Its selected position is the account index sent with the login, bind and confirm events, and
	 * it indexes m_list帳號.
	 */
	private Spinner m_kAccountSpinner = null;
	private Button m_kFastLoginBtn = null;	
	private Button m_kLoginBtn = null;	

	
	private Button m_kRetrieveBtn = null;
	private Button m_kBindBtn = null ;
	private Button m_kFBBtn = null;
	private Button m_kNewAccountBtn = null;
	/**
	 * A FrameLayout, not a Button. It is given no click listener and only has its visibility
	 * switched in UpdateLoginButton.
	 */
	private FrameLayout m_kDummyBtn = null;
	
	
//第三層
	private View m_kWaitingView = null;
	private View m_kMsgView = null;
	private Button m_kMsgBtn = null;
	private TextView m_kMsgTextView = null;
	
	/**
	 * Shared by the bind and create-account flows. The guest title and name labels below tell the
	 * two apart.
	 */
	private View m_kBindView = null;
	private EditText m_kAccountEdit = null;
	private EditText m_kPasswordEdit = null;
	private EditText m_kPasswordCheckEdit = null;
	private Button m_kConfirmCreateBtn = null;
	private Button m_kCancelCreateBtn = null;
	private TextView m_textGuestAccount = null;
	private TextView m_textGuestAccountTitle = null;
	
	private View m_kVerifyView = null;
	private EditText m_kVerifyAccountEdit = null;
	private EditText m_kVerifyPWDEdit = null;
	private Button m_kConfirmVerifyBtn = null;
	private Button m_kCancelVerifyBtn = null;
	
	private View m_kmoLoLoginView  = null;
	private WebView m_kmoLoLoginWebView = null;


//---------------------------------------------------------------------------------	
	
	private List<IAccount> m_list帳號 = new ArrayList<IAccount>();
    /**
     * A null slot means that layer shows nothing. UpdateUI adds the non-null slots in index order,
     * so a higher slot is added later and drawn after the lower ones.
     */
    private View[] m_arkViewLayer = new View[VIEW_LAYER_COUNT];


//---------------------------------------------------------------------------------
	
	public 登入模組_UI(Activity k資源擁有者) {
		super(k資源擁有者);
		
		// Must come before any lookup below, because every findViewById here searches m_kRootView.
		super.LoadFromXML("evdevik_login", null);
								
		int i;		
		for (i=0; i<VIEW_LAYER_COUNT; i++) {
			m_arkViewLayer[i] = null;
		}
		

		// IDs are resolved from resource names at runtime. If a name does not match the layout,
		// findViewById returns null, and the setOnClickListener or removeView that follows throws
		// a NullPointerException.
		int iViewBaseID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_base");
		m_kLoginViewBase = (ViewGroup)m_kRootView.findViewById(iViewBaseID);		
	
		
//第一層
		int iLoginViewID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_login");
		// Cast to ViewGroup but stored as a plain View. Slot 0 of the layer array gets this panel.
		m_kLoginView = (ViewGroup)m_kRootView.findViewById(iLoginViewID);

		int iSpinnerID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_spinner_account");
		m_kAccountSpinner = (Spinner)m_kRootView.findViewById(iSpinnerID);
		
		int iFastLoginBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_fast_login");	
		m_kFastLoginBtn = (Button)m_kRootView.findViewById(iFastLoginBtnID);
		m_kFastLoginBtn.setOnClickListener(this);
		
		int iLoginBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_login");
		m_kLoginBtn = (Button)m_kRootView.findViewById(iLoginBtnID);
		m_kLoginBtn.setOnClickListener(this);
		
		int iNewAccountBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_add_sport_account");
		m_kNewAccountBtn = (Button)m_kRootView.findViewById(iNewAccountBtnID);
		m_kNewAccountBtn.setOnClickListener(this);
		// New-account, bind and retrieve start disabled. UpdateLoginButton only changes their
		// visibility, not their enabled state.
		m_kNewAccountBtn.setEnabled(false);
		
		int iBindBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_bind");
		m_kBindBtn = (Button)m_kRootView.findViewById(iBindBtnID);
		m_kBindBtn.setOnClickListener(this);
		m_kBindBtn.setEnabled(false);	
		
		int iDummyBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_dummy");
		m_kDummyBtn = (FrameLayout)m_kRootView.findViewById(iDummyBtnID);
		
		int iRetrieveBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_retrieve_sport_account");
		m_kRetrieveBtn = (Button)m_kRootView.findViewById(iRetrieveBtnID);
		m_kRetrieveBtn.setOnClickListener(this);
		m_kRetrieveBtn.setEnabled(false);
		
		int iFBBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_fb");
		m_kFBBtn = (Button)m_kRootView.findViewById(iFBBtnID);
		m_kFBBtn.setOnClickListener(this);
		
		
        ( (ViewGroup)m_kLoginView.getParent() ).removeView(m_kLoginView);
        
        
//第三層---------------------------------------------------------------------------------      
		int iWaitingViewID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_waiting");
		// Each panel is detached from its layout parent right after lookup, because
		// ViewGroup.addView throws IllegalStateException for a view that already has a parent, and
		// UpdateUI adds these panels to m_kLoginViewBase.
		m_kWaitingView = (ViewGroup)m_kRootView.findViewById(iWaitingViewID);
		( (ViewGroup)m_kWaitingView.getParent() ).removeView(m_kWaitingView);
		
		
		// The message button and text are looked up before the panel is detached. After removal,
		// m_kRootView.findViewById can no longer reach them.
		int iMsgViewID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_msg");
		m_kMsgView = (ViewGroup)m_kRootView.findViewById(iMsgViewID);
		
		int iMsgBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_msg_confirm");
		m_kMsgBtn = (Button)m_kRootView.findViewById(iMsgBtnID);
		m_kMsgBtn.setOnClickListener(this);
		
		int iMsgTextID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_textview_msg");
		m_kMsgTextView = (TextView)m_kRootView.findViewById(iMsgTextID);
        ( (ViewGroup)m_kMsgView.getParent() ).removeView(m_kMsgView);
		
			
		int iNewAccountViewID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_bind_account");
		m_kBindView = (ViewGroup)m_kRootView.findViewById(iNewAccountViewID);
		
		// Label shown only in the bind flow; DisplayCreateAccountUI hides it with GONE.
		int iGuestAccountTitleID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_textView_label_guest_account");
		m_textGuestAccountTitle = (TextView)m_kRootView.findViewById(iGuestAccountTitleID);
		
		int iGuestAccountID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_label_guestaccount");
		m_textGuestAccount = (TextView)m_kRootView.findViewById(iGuestAccountID);
						
		int iAccountEditID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_edit_account");
		m_kAccountEdit = (EditText)m_kRootView.findViewById(iAccountEditID);
		
		int iPasswordEditID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_edit_password");
		m_kPasswordEdit = (EditText)m_kRootView.findViewById(iPasswordEditID);
		
		int iPasswordCheckEditID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_edit_password_again");
		m_kPasswordCheckEdit = (EditText)m_kRootView.findViewById(iPasswordCheckEditID);
		
		int iConfirmCreateBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_confirm_create");
		m_kConfirmCreateBtn = (Button)m_kRootView.findViewById(iConfirmCreateBtnID);
		m_kConfirmCreateBtn.setOnClickListener(this);
		
		int iCancelCreateBtnID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_cancel_create");
		m_kCancelCreateBtn = (Button)m_kRootView.findViewById(iCancelCreateBtnID);
		m_kCancelCreateBtn.setOnClickListener(this);	
		
		
		( (ViewGroup)m_kBindView.getParent() ).removeView(m_kBindView);
		
		
		
		int iAccountID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_verify");
		m_kVerifyView = (ViewGroup)m_kRootView.findViewById(iAccountID);	
		
		int iVerifyID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_edit_verifyaccount");
		m_kVerifyAccountEdit = (EditText)m_kRootView.findViewById(iVerifyID);
		
		int iVerifyPWDID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_edit_verifypassword");
		m_kVerifyPWDEdit = (EditText)m_kRootView.findViewById(iVerifyPWDID);
		
		int iConfirmVerifyID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_confirm_verify");
		m_kConfirmVerifyBtn = (Button)m_kRootView.findViewById(iConfirmVerifyID);
		m_kConfirmVerifyBtn.setOnClickListener(this);
		
		int iCancelVerifyID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_btn_cancel_verify");
		m_kCancelVerifyBtn = (Button)m_kRootView.findViewById(iCancelVerifyID);
		m_kCancelVerifyBtn.setOnClickListener(this);
		
		
		
	    ( (ViewGroup)m_kVerifyView.getParent() ).removeView(m_kVerifyView);
	    
	    
	    // Web login panel, placed in slot 1 by DisplayMoLoLoginUI. Its WebView is given the URL
	    // passed to that method.
	    int imoLoLoginID = UIUtils.GetResourceID(m_k資源擁有者, "id", "evdevik_login_view_molo_web");
	    m_kmoLoLoginView = (ViewGroup)m_kRootView.findViewById(imoLoLoginID);
	    
	    int imoLoLoginWebID = UIUtils.GetResourceID(m_k資源擁有者, "id", "webView_moLo");
	    m_kmoLoLoginWebView = (WebView)m_kRootView.findViewById(imoLoLoginWebID);     
	   
	    
	    // Starting state: only the login panel is in a slot. With the list still empty,
	    // UpdateLoginButton(0) takes the no-account branch.
	    m_arkViewLayer[0] = m_kLoginView;
	    UpdateLoginButton(0);	    
	   }
	
	
	@Override
	public void Display() {				
		// Rebuilds the screen from the current slots, so whatever layers were set before a Hide
		// come back.
		UpdateUI();
	}

	
	@Override
	public void Hide() {
		// Removes every panel and detaches the root view but leaves m_arkViewLayer untouched.
		HideAllUI();
	}
	
	
//---------------------------------------------------------------------------------	
	
	@Override
	public void DisplayWaitingUI(boolean bDisplay) {
        // The waiting overlay shares slot 2 with the message overlay, so showing one replaces the
        // other.
        if (bDisplay) {
            m_arkViewLayer[2] = m_kWaitingView;
        } else {
        	m_arkViewLayer[2] = null;
        }
        UpdateUI();
	}
	
	
	@Override
	public void DisplayAccountListUI(AccountCollection kAccountCollection) {
		// Rebuilt from scratch on each call, so list position i matches the collection's
		// GetAccount(i) for i from 0 to GetCount()-1.
		m_list帳號.clear();
		
		int i帳號 = 0;		
		int i數量 = kAccountCollection.GetCount();
		for ( i帳號=0; i帳號<i數量; i帳號++ ) {
			IAccount k帳號 = kAccountCollection.GetAccount(i帳號);
			m_list帳號.add (k帳號);
		}
		
		// Two parallel arrays of the same length and order, one app id and one type byte per
		// account, both handed to the adapter.
		String[] arsz帳號 = 組成帳號陣列(m_list帳號);
		byte[] arbt型態 = 組成帳號型態陣列(m_list帳號);
		
		int iAccountRowID = UIUtils.GetResourceID(m_k資源擁有者, "layout", "evdevik_account_row");
		 // Both arrays are null for an empty collection, which leaves the spinner with no adapter.
		 if (arsz帳號 != null) {
			APLog.e( "登入模組_UI", "DisplayAccountListUI", "顯示帳號UI ID:" + iAccountRowID);
			AccountSpinnerAdapter kAdapter = new AccountSpinnerAdapter(m_k資源擁有者, iAccountRowID, arsz帳號, arbt型態,m_k資源擁有者);
	      	m_kAccountSpinner.setAdapter(kAdapter);                
		} else {
			m_kAccountSpinner.setAdapter(null);
		}
		
		// Chooses the buttons for the first account. On an empty list it takes the size-0 branch,
		// so index 0 is never read.
		UpdateLoginButton(0);
		
	    // A new listener is set on each call. Every selection reruns UpdateLoginButton with the
	    // new position, so the button set follows the selected account's type.
	    m_kAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				APLog.e( "登入模組_UI", "onItemSelected", "");

				int iPos = m_kAccountSpinner.getSelectedItemPosition();
				APLog.e("登入模組_UI", "onItemSelected", "idx=" + iPos);
				
				UpdateLoginButton(iPos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	    
	//初始化
        m_arkViewLayer[1] = null;
        // Clearing slots 1 and 2 means a fresh account list closes any open dialog or overlay and
        // leaves only the login panel.
        m_arkViewLayer[2] = null;
        
        UpdateUI();
	}
	
	
	@Override
	public int GetSelectedAccountIdx() {
		// Spinner returns AdapterView.INVALID_POSITION (-1) when nothing is selected, for example
		// when the adapter was set to null for an empty list.
		int iPos = m_kAccountSpinner.getSelectedItemPosition();
		return iPos;
	}
	
	
	@Override
	public void SetSelectedAccountIdx(int iIndex) {
		// An out-of-range index is silently ignored. For example, with a count of 3, index 3 or -1
		// leaves the selection unchanged.
		int iCount = m_kAccountSpinner.getCount(); 
		if (iIndex >=0 && iIndex < iCount)
			m_kAccountSpinner.setSelection(iIndex);
	}
	
	@Override
	public void DisplayMessageUI(boolean bDisplay, String szMessage) {
        // The confirm button is re-enabled here because onClick disables it when pressed, and each
        // new message must be confirmable again.
        if (bDisplay) {
        	m_kMsgTextView.setText(szMessage);
            m_arkViewLayer[2] = m_kMsgView;
            m_kMsgBtn.setEnabled(true);
        } else {
        	m_arkViewLayer[2] = null;
        }
        UpdateUI();		
	}
	
	
    @Override
	public void DisplayMoLoLoginUI(boolean bDisplay, String szURL) {
    	
        // Loading starts before the panel is shown. Any overlay in slot 2 is cleared, so the web
        // panel is on top.
        if (bDisplay) {
        	m_kmoLoLoginWebView.loadUrl(szURL);
            m_arkViewLayer[1] = m_kmoLoLoginView;
            m_arkViewLayer[2] = null;
            
        } else {
            m_arkViewLayer[1] = null;
        	m_arkViewLayer[2] = null;
        }       
        UpdateUI();
	}

    @Override
	public void DisplayBindUI(boolean bDisplay, String szGuestAccountName) {
		
        // The bind flow shows the guest title and the guest account name. DisplayCreateAccountUI
        // uses the same panel with the title hidden and the name blank.
        if (bDisplay) {
                 	        	
        	m_arkViewLayer[1] = m_kBindView;
            m_arkViewLayer[2] = null;
            m_textGuestAccountTitle.setVisibility(View.VISIBLE);
            m_textGuestAccount.setText(szGuestAccountName);   
            
        } else {
        	m_arkViewLayer[1] = null;
            m_arkViewLayer[2] = null;
        }       
        UpdateUI();        
	}
    
    @Override
	public void DisplayCreateAccountUI(boolean bDisplay) {				
        if (bDisplay) {
                 	        	
        	m_arkViewLayer[1] = m_kBindView;
            m_arkViewLayer[2] = null;
            // GONE rather than INVISIBLE, so the hidden title takes no space in the create-account
            // form.
            m_textGuestAccountTitle.setVisibility(View.GONE);
            m_textGuestAccount.setText("");   
            
        } else {
        	m_arkViewLayer[1] = null;
            m_arkViewLayer[2] = null;
        }       
        UpdateUI();        
	}
    
    
    @Override
	public void DisplayVerifyAccountUI(boolean bDisplay, String szAccount) {
		
    	if (bDisplay) {
    		m_arkViewLayer[1] = m_kVerifyView;
            m_arkViewLayer[2] = null;
             	
		} else {
			m_arkViewLayer[1] = null;
	        m_arkViewLayer[2] = null;          
		}
		
        // The text is set in both branches, including when hiding. szAccount must be non-null
        // because length() is called on it, and a null value throws a NullPointerException.
        m_kVerifyAccountEdit.setText(szAccount);
        
        // An empty account leaves the field editable for the user to type. A given account locks
        // the field so only the password can be entered.
        if (szAccount.length() == 0) {
        	m_kVerifyAccountEdit.setEnabled(true);
        	m_kVerifyAccountEdit.setFocusableInTouchMode(true);
        	m_kVerifyAccountEdit.setFocusable(true);
        } else {
        	m_kVerifyAccountEdit.setEnabled(false);
        	m_kVerifyAccountEdit.setFocusable(false);
        }
        
        // The password field is cleared every time, whether the panel is shown or hidden.
        m_kVerifyPWDEdit.setText("");
        
        UpdateUI();
	}
    
    
    @Override 
	public void Dispose() {
    	
    	// Views are removed before the superclass Dispose runs.
    	HideAllUI();  
    	
    	super.Dispose();
    }
	
	
//---------------------------------------------------------------------------------	
	
	@Override
	public void onClick(View pkView) {
		
	// 快速登入		
		if ( pkView == m_kFastLoginBtn ) {
			// Fast login and login disable themselves when pressed. UpdateUI enables both again
			// whenever exactly one layer, the login panel, remains.
			m_kFastLoginBtn.setEnabled(false);			
			PostEvent(UI_EVENT_FAST_LOGIN, 0, 0);
			
			
	// 登入		
		} else if ( pkView == m_kLoginBtn ) {
			m_kLoginBtn.setEnabled(false);
			// The login event carries the selected spinner position as its first argument, which
			// is the index into the account list.
			int iAccountPos = m_kAccountSpinner.getSelectedItemPosition();		
			PostEvent(UI_EVENT_LOGIN, iAccountPos, 0);
			
			
	// 幫忙回復帳號密碼		
		} else if ( pkView == m_kRetrieveBtn ) {			
			PostEvent(UI_EVENT_RETRIEVE_ACCOUNT, 0, 0);
								
		} else if ( pkView == m_kConfirmVerifyBtn ) {
			// Posts the spinner index together with a DataContainer holding the verify fields
			// under the keys "account" and "password".
			int iAccountPos = m_kAccountSpinner.getSelectedItemPosition();

			DataContainer k容器 = new DataContainer();
			k容器.Add( "account", m_kVerifyAccountEdit.getText().toString() );
			k容器.Add( "password", m_kVerifyPWDEdit.getText().toString() );
			PostEvent(UI_EVENT_CONFIRM_VERIFY, iAccountPos, k容器);
			
		} else if ( pkView == m_kCancelVerifyBtn ) {
			PostEvent(UI_EVENT_CANCEL_VERIFY, 0, 0);
			
						
	// 綁定帳號		
		} else if ( pkView == m_kBindBtn ) {
							
			PostEvent(UI_EVENT_BIND, m_kAccountSpinner.getSelectedItemPosition(), 0);
			
			             
	// 錯誤訊息確定		
		} else if ( pkView == m_kMsgBtn ) {
			m_kMsgBtn.setEnabled(false);
			
			PostEvent(UI_EVENT_MESSAGE_CONFIRMED, 0, 0);
			
			
	// 確定新增帳號		
		} else if ( pkView == m_kConfirmCreateBtn ) {
			// Three entries are sent: "account", "password" and "password_chk". The two passwords
			// are not compared here; that is left to the event's receiver.
			int iPos = m_kAccountSpinner.getSelectedItemPosition();		
			
			DataContainer k容器 = new DataContainer();
			k容器.Add( "account", m_kAccountEdit.getText().toString() );
			k容器.Add( "password", m_kPasswordEdit.getText().toString() );
			k容器.Add( "password_chk", m_kPasswordCheckEdit.getText().toString() );				
			PostEvent( UI_EVENT_CONFIRM_BIND, iPos, k容器			);
			
			
	// 取消新增帳號		
		} else if ( pkView == m_kCancelCreateBtn ) {
			
			PostEvent(UI_EVENT_CANCEL_BIND, 0, 0);
									
			
	// 顯示新增帳號		
		} else if ( pkView == m_kNewAccountBtn ) {
			
			PostEvent(UI_EVENT_CREATE_SPORT_ACCOUNT, 0, 0);
			
			
	// FB鈕的偵測			
		} else if ( pkView == m_kFBBtn ) {
			
			PostEvent(UI_EVENT_FB_LOGIN, 0, 0);
	      			
                            			
		}
	}	
	
//------------------------------------------------------------------------
	
	@Override
	public void RemoveEditTextLastChar() {
		// Works on whichever view has focus in the whole activity, so any focused EditText is
		// edited, not only this screen's fields.
		View kChildView = m_k資源擁有者.getCurrentFocus();
		if (kChildView == null) {
			Log.e("############### find no focusedchild", "############### find no focusedchild");
		} else if (kChildView instanceof EditText) {
			EditText kEditText = (EditText)kChildView;
			// Min and max put the bounds in order, because the selection start can be greater than
			// the end when text was selected backwards.
			int iStartPos = Math.min(kEditText.getSelectionStart(), kEditText.getSelectionEnd());
			int iEndPos = Math.max(kEditText.getSelectionStart(), kEditText.getSelectionEnd());
			// With no selection, the character before the cursor is deleted. For example, "abcd"
			// with the cursor at 2 becomes "a"+"cd" = "acd" with the cursor at 1. At position 0
			// nothing happens.
			if (iStartPos == iEndPos) {
				if (iStartPos != 0) {
					String szOrigText = kEditText.getText().toString();
					String szSubStr1  = szOrigText.substring(0, iStartPos-1);
					String szSubStr2  = szOrigText.substring(iStartPos, szOrigText.length());					
					kEditText.setText(szSubStr1 + szSubStr2);
					kEditText.setSelection(iStartPos-1);
				} 
			} else {
				// With a range, the selected text is removed. For example, "abcdef" with selection
				// 1..4 becomes "a"+"ef" = "aef" with the cursor at 1.
				String szOrigText = kEditText.getText().toString();
				String szSubStr1  = szOrigText.substring(0, iStartPos);
				String szSubStr2  = szOrigText.substring(iEndPos, szOrigText.length());					
				kEditText.setText(szSubStr1 + szSubStr2);
				kEditText.setSelection(iStartPos);
			}			
		} else {
			Log.e("############### not instanceof MyEditText", "############### not instanceof MyEditText:" + kChildView.getClass().toString());
		}
			
	}
	
	
	
	
//---------------------------------------------------------------------------------	
	
	private void UpdateUI() {
		// Every managed panel is removed first and the non-null slots are then re-added. Removing
		// first matters because addView throws for a view that still has a parent.
		if (m_kRootView !=null) {
			HideTopLayerUI();
			
			if (m_kLoginViewBase != null) {
				int iI;
				int iViewCount = 0;
				for (iI=0; iI<VIEW_LAYER_COUNT; iI++) {
					
					if (m_arkViewLayer[iI] != null) {
						m_kLoginViewBase.addView(m_arkViewLayer[iI]);
						iViewCount++;
					}
				}
				// Slot 0 is assigned only in the constructor and is never cleared, so a count of 1
				// means the login panel is alone. This is where the login buttons disabled in
				// onClick become usable again.
				if (1 == iViewCount) {
					m_kLoginBtn.setEnabled(true);
					m_kFastLoginBtn.setEnabled(true);
				}
			}
			
			// The root view is added only when it is not already a child of m_k父親View, so repeated
			// UpdateUI calls do not add it twice.
			if (m_k父親View != null) {	
				if (m_k父親View != m_kRootView.getParent())
					m_k父親View.addView(m_kRootView);
			}
		}
	}
	
	
	/**
	 * Removes every panel that any slot can hold. ViewGroup.removeView does nothing for a view
	 * that is not currently a child, so panels that are not shown cause no error.
	 */
	private void HideTopLayerUI() {
		if (m_kLoginViewBase !=null) {
			m_kLoginViewBase.removeView(m_kWaitingView);
			m_kLoginViewBase.removeView(m_kLoginView);
			m_kLoginViewBase.removeView(m_kMsgView);
			m_kLoginViewBase.removeView(m_kBindView);
			m_kLoginViewBase.removeView(m_kVerifyView);
			m_kLoginViewBase.removeView(m_kNewAccountBtn);
			m_kLoginViewBase.removeView(m_kmoLoLoginView);
		}
	}	
	
	
	/**
	 * Does the same removals as HideTopLayerUI and also detaches the root view from m_k父親View. The
	 * slots stay as they are.
	 */
	private void HideAllUI() {
		APLog.e( "登入模組_UI", "HideAllUI", "HideAllUI--------------");
		
		if (m_kLoginViewBase !=null) {
			m_kLoginViewBase.removeView(m_kWaitingView);
			m_kLoginViewBase.removeView(m_kLoginView);
			m_kLoginViewBase.removeView(m_kMsgView);
			m_kLoginViewBase.removeView(m_kBindView);
			m_kLoginViewBase.removeView(m_kVerifyView);	
			m_kLoginViewBase.removeView(m_kNewAccountBtn);
			m_kLoginViewBase.removeView(m_kmoLoLoginView);
		}
		
		if (m_k父親View != null) {
			m_k父親View.removeView(m_kRootView);
		}
	}
	

//---------------------------------------------------------------------------------

	private String[] 組成帳號陣列(List<IAccount> list帳號) {
		// Returns null rather than an empty array for an empty list. DisplayAccountListUI tests
		// for null to set a null adapter.
		int iCount = list帳號.size();
		String[] arsz帳號 = null;
		if (iCount == 0) {
			arsz帳號 = null;
		} else {
			arsz帳號 = new String[iCount];
			int iIndex = 0;
			for (IAccount k帳號 : list帳號) {
				// Each spinner row's text comes from the account's GetAppID, in list order.
				arsz帳號[iIndex] = k帳號.GetAppID();
				iIndex++;
			}
		}
		return arsz帳號;
	}
	
	
	/**
	 * Builds the same shape as 組成帳號陣列 but holds each account's GetType byte, which the adapter
	 * receives with the matching text.
	 */
	private byte[] 組成帳號型態陣列(List<IAccount> list帳號) {
		int iCount = list帳號.size();
		byte[] arbt帳號 = null;
		if (iCount == 0) {
			arbt帳號 = null;
		} else {
			arbt帳號 = new byte[iCount];
			int iIndex = 0;
			for (IAccount k帳號 : list帳號) {
				arbt帳號[iIndex] = k帳號.GetType();
				iIndex++;
			}
		}
		return arbt帳號;
	}
	
	
	
	/**
	 * Sets button visibility for the account at iAccountIndex. With no accounts, fast login and
	 * new account are shown. For type 0, login and bind are shown. For any other type, login and
	 * new account are shown. Dummy, retrieve and FB are visible in all three cases.
	 */
	private void UpdateLoginButton(int iAccountIndex) {

		APLog.e( "登入模組_UI", "UpdateLoginButton", "帳號Idx" + iAccountIndex);

		if (m_list帳號 == null) {
			m_kFastLoginBtn.setVisibility(View.VISIBLE);
			m_kLoginBtn.setVisibility(View.GONE);
			m_kBindBtn.setVisibility(View.GONE);
			m_kNewAccountBtn.setVisibility(View.VISIBLE);
			
			m_kDummyBtn.setVisibility(View.VISIBLE);
			m_kRetrieveBtn.setVisibility(View.VISIBLE);
			m_kFBBtn.setVisibility(View.VISIBLE);
			
			return ;
		}
		
		if (m_list帳號.size() == 0) {
			m_kFastLoginBtn.setVisibility(View.VISIBLE);
			m_kLoginBtn.setVisibility(View.GONE);
			m_kBindBtn.setVisibility(View.GONE);
			m_kNewAccountBtn.setVisibility(View.VISIBLE);	
			
		    m_kDummyBtn.setVisibility(View.VISIBLE);
			m_kRetrieveBtn.setVisibility(View.VISIBLE);
			m_kFBBtn.setVisibility(View.VISIBLE);
			
		} else {
			// iAccountIndex must be below the list size, or get throws IndexOutOfBoundsException.
			// A null entry leaves every visibility unchanged.
			IAccount k帳號 = m_list帳號.get(iAccountIndex);
			if (k帳號 != null) {
				
				// type 0 is the guest account, which can still be bound
				if (k帳號.GetType() == 0) {
					
					m_kFastLoginBtn.setVisibility(View.GONE);
					m_kLoginBtn.setVisibility(View.VISIBLE);
					m_kBindBtn.setVisibility(View.VISIBLE);
					m_kNewAccountBtn.setVisibility(View.GONE);
					
				    m_kDummyBtn.setVisibility(View.VISIBLE);
					m_kRetrieveBtn.setVisibility(View.VISIBLE);
					m_kFBBtn.setVisibility(View.VISIBLE);
					
				    
				} else {
					m_kFastLoginBtn.setVisibility(View.GONE);
					m_kLoginBtn.setVisibility(View.VISIBLE);
					m_kBindBtn.setVisibility(View.GONE);
					m_kNewAccountBtn.setVisibility(View.VISIBLE);	
					
				    m_kDummyBtn.setVisibility(View.VISIBLE);   
					m_kRetrieveBtn.setVisibility(View.VISIBLE);
					m_kFBBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	
}
