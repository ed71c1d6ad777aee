/*
 * Drives an account login flow on Android as a stack state machine that reacts to events from the
 * login protocol, the UI and the FacebookAPI helper. StartLogin builds the UI and the state
 * machine on the UI thread, then pushes 狀態_連線, which connects and waits for the handshake. OnEvent
 * turns protocol results and button presses into protocol calls and state pushes.
 * StateMachineCallback shows the matching screen when a state is entered, and polls the moLo HTTPS
 * requests on each update tick. A successful login merges the account into m_k帳號集合, saves it
 * through the account persist object and sets the module state to Succeed, which callers read
 * through GetState and GetAccount.
 */
package sytetia.login;

import android.app.Activity;
import android.os.StrictMode;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import evdevik.account.AccountCollection;
import evdevik.account.BaseAccountFactory;
import evdevik.account.IAccount;
import evdevik.account.IAccountFactory;
import evdevik.account.IAccountPersist;
import evdevik.account.LocalAccountPersist;
import evdevik.api.INetService;
import evdevik.api.INetwork;

import sytetia.base.statemachine.StackStateMachine;
import sytetia.base.ui.IEventHandler;
import sytetia.base.ui.EventDispatcher;
import sytetia.base.util.APLog;
import sytetia.base.util.HTTPSGet;
import sytetia.base.util.HTTPSPost;
import sytetia.base.util.UIUtils;
import sytetia.base.util.CommonUtils;
import sytetia.base.util.DataContainer;
import sytetia.login.fb.FacebookAPI;

/**
 * Implements IEventHandler so that the login protocol, the UI and the FacebookAPI helper all
 * report to the single OnEvent switch.
 */
public class LoginModule extends ILoginModule implements IEventHandler
{
    /***Module***/
    private Activity 				m_kActivity = null;
    /**
     * Holds the same reference as this, so anonymous Runnables, where this means the Runnable, can
     * pass the module as an event handler.
     */
    private LoginModule 			m_kThisModule = null;
    /**
     * Set by StartLogin before it posts to the UI thread and cleared at the end of that Runnable;
     * volatile so the spinning caller sees the UI thread's write.
     */
    private volatile boolean 				b初始化等待旗標 = false;
    /**
     * Dispose sets this and the UI-thread Runnable clears it, so Dispose spins until the UI is
     * released.
     */
    private boolean 				b丟棄等待旗標 = false;
    /*******************
     * 狀態機
     * @see StackStateMachine
     * ******************/
    private StackStateMachine m_k狀態機 = new StackStateMachine();
    /**
     * Receives update, enter and leave calls from m_k狀態機 for the state codes below.
     */
    private StateMachineCallback m_k狀態機回呼 = new StateMachineCallback();
    /**
     * Update interval passed to the state machine's 初始化 call in StartLogin.
     */
    private static final int STATE_MACHINE_UPDATE_TIME = 500;
    // 狀態代碼
    private static final int 狀態_無 = 0;
    /**
     * State codes are pushed onto m_k狀態機. 狀態_無 is only the starting value of the error return
     * state.
     */
    private static final int 狀態_等待握手協定 = 1;
    private static final int 狀態_顯示帳號清單 = 2;
    private static final int 狀態_取回帳號 = 3;
    private static final int 狀態_取回密碼 = 4;
    private static final int 狀態_綁定臨時帳號 = 5;
    private static final int 狀態_等待回應 = 6;
    private static final int 狀態_網路斷線 = 7;
    private static final int 狀態_系統錯誤 = 8;
    private static final int 狀態_建立新帳號 = 9;
    private static final int 狀態_moLo登入 = 10;
    private static final int 狀態_FB登入 = 11;
    private static final int 狀態_連線	= 12;

    /***Service***/
    // 網路系統
    private INetwork m_k網路系統 = null;
    /**
     * Replaced in the 狀態_連線 entry step when the service is offline and the network system hands
     * back a new connection.
     */
    private INetService m_k主網路服務 = null;
    /**
     * Built in the constructor only when a network system is given, so it stays null otherwise.
     */
    private ILoginProtocol m_k登入協定 = null;
    private IAccountPersist m_k帳號存取器 = null;
    /**
     * Shared account list that UI indexes point into. The handshake fills it from the server list,
     * entering the account list merges in the stored accounts, and a successful login updates or
     * appends an entry before it is saved.
     */
    private AccountCollection m_k帳號集合 = new AccountCollection();

    /***UI***/
    private ILoginModule.EState m_e模組狀態 = ILoginModule.EState.None;
    /**
     * Set only on a successful login result that carries PreLoginData, and cleared by Dispose, so
     * GetAccount returns null before then.
     */
    private IAccount m_k帳號 = null;
    private ILoginModule_UI 	m_kUI = null;
    private LoginModule	m_kMe = this;
    /**
     * Index chosen by the last login or fast-login press; -1 means none. It is reused when the
     * password screen opens and to restore the list selection.
     */
    private int m_i帳號Index = -1;
    private String m_sz驗證密碼 = "";
    /**
     * When this is non-null at handshake time the list is skipped and FastLogin goes straight to
     * this AppID. StartLogin clears it.
     */
    private IAccount m_k登入帳號 = null; // 要登入的帳號

    /***系統訊息父視窗和Index值***/
    private String 	m_sz系統錯誤訊息 = "";
    /**
     * State that UI_EVENT_MESSAGE_CONFIRMED jumps back to. Code that pushes 狀態_系統錯誤 or shows a
     * message sets it first.
     */
    private int		m_i錯誤返回狀態 = 狀態_無;

    /***account factory and account list***/
    private IAccountFactory m_k帳號工廠 = new BaseAccountFactory();

    /***online net***/
    private HTTPSGet 	m_kmoLoCode連線 = null;		// 取得登入碼的連線
    private HTTPSPost	m_kmoLoKey連線 = null;		// 以登入碼建立的連線
    /**
     * Retries left for the code request, reset to 5 each time 狀態_moLo登入 is entered.
     */
    private int			m_imoLo重連次數 = 5;

    /*Facebook API*/
    private FacebookAPI m_kFacebookAPI = null;	//Facebook整合
    /*****************************************************
     * 構成子
     * @param activity, 父Activity
     * @param network, 系統網路子系統, 本模組和其它角色連接的物件. 
     * @param mainService, 主服務物件代表:連接[中控_服務] 角色
     * @param accountPersist, 用來做帳號的存取
     * @param gameServiceNo, 遊戲服務編號
     * ***************************************************/
    public LoginModule(
            Activity activity,
            INetwork network,
            INetService mainService,
            IAccountPersist accountPersist,
            int gameServiceNo
    )
    {
        // Static count of constructed modules; it is only ever incremented here.
        m_i登入模組數++;
        m_kThisModule = this;

        m_kActivity = activity;
        m_k網路系統 = network; // 記下網路系統
        m_k主網路服務 = mainService;

        /*************************************************
         * 處理 本地帳號存取器
         * **********************************************/
        if ( null == accountPersist )
        {
            // 使用預設值
            APLog.e("登入模組", "登入模組", "使用本地帳號存取器" );
            // Without an external persist object, accounts are stored through LocalAccountPersist
            // on this activity.
            m_k帳號存取器 = new LocalAccountPersist( activity );
        }
        else
        {
            // 使用外部給的帳號存取器做為動作實體物件
            APLog.e("登入模組", "登入模組", "使用外部帳號存取器" );
            m_k帳號存取器 = accountPersist;
        }

        /*******************************************
         * 處理 網路系統
         * *****************************************/
        if ( null == m_k網路系統 )
        {
            // 代表給空的網路系統
            APLog.e("登入模組", "登入模組", "建構子錯誤!! m_k網路系統 = null" );
        }
        else
        {
            // 檢查網路服務狀態是否連線到中控
            int i主服務編號 = m_k網路系統.GetMainServiceNo();
            // A main service number of 0 is only logged; construction still goes on to build the
            // protocol.
            if ( 0 == i主服務編號 )
            {
                // 代表kNetwork物件內尚未有和中控連線的服務
                APLog.e("登入模組", "登入模組", "建構子錯誤!! kNetwork未連線, 必須先連至中控" );
            }

            // 建構[登入_協定].
            String sz裝置唯一碼 = CommonUtils.取得裝置唯一碼(activity);
            // The game service number is sent as the protocol's verification string in decimal, so
            // 12 becomes "12".
            String sz驗證碼 = Integer.toString( gameServiceNo );
            // The protocol is given the device unique code, the verification string, 0 and the
            // main service it talks through.
            m_k登入協定 =
                    new LoginProtocolImpl(
                            sz裝置唯一碼,
                            sz驗證碼,
                            0,
                            mainService
                    );
            // Protocol results such as the handshake, login and force-close events come back
            // through OnEvent.
            m_k登入協定.SetEventHandler( this );

            APLog.e("登入模組", "登入模組", "初始化ok");
        }
    }

    /*********************************************************
     * 啟動 or 繼續登入流程
     * *******************************************************/
    @Override
    public void StartLogin()
    {
        APLog.e("登入模組", "StartLogin", "開始呼叫runonUIThread." );
        // Set before posting so the wait loop below cannot finish before the Runnable has run.
        b初始化等待旗標 = true;
        // Activity.runOnUiThread runs the Runnable at once when called from the UI thread, so the
        // flag is already false there. From another thread the caller blocks in the loop below
        // until the UI thread finishes.
        m_kActivity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        // Must run before the protocol starts so that network work on the UI
                        // thread is not flagged by StrictMode.
                        EnableMainThreadNetwork();

                        // 開啟狀態機
                        m_k狀態機.初始化( m_k狀態機回呼, STATE_MACHINE_UPDATE_TIME );

                        EventDispatcher.Init();	// 初始化事件分派器

                        // 開啟ui
                        m_kUI = new 登入模組_UI( m_kActivity );
                        ViewGroup rootLayout = UIUtils.GetRootView( m_kActivity );
                        m_kUI.SetParentView( rootLayout );
                        // m_kThisModule is used because this inside the Runnable is the Runnable,
                        // not the module.
                        m_kUI.SetEventHandler( m_kThisModule );

                        // 設定狀態
                        m_k登入帳號 = null;
                        m_e模組狀態 = ILoginModule.EState.Processing;
                        APLog.e("登入模組", "StartLogin", "Login Service Start" );
                        // The protocol starts before 狀態_連線 is pushed. Entering that state may
                        // reconnect the main service and then push 狀態_等待握手協定.
                        m_k登入協定.Start();
                        m_k狀態機.推入狀態( 狀態_連線 );	// 呼叫連線

                        // Cleared last, so the caller only returns after the UI, the state machine
                        // and the protocol are all set up.
                        b初始化等待旗標 = false;
                    }
                }
        );

        // Polls every 1 ms; an interrupt is printed and the wait goes on.
        while( b初始化等待旗標 == true ){
            try {
                Thread.sleep( 1 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        APLog.e("登入模組", "StartLogin", "開始呼叫runonUIThread, 結束 ." );
    }
    private static void EnableMainThreadNetwork()
    {
        // permitAll lifts every StrictMode thread check for the calling thread, which here is the
        // UI thread from StartLogin.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy( policy );
    }
    /******************************************
     * 取得模組狀態
     * @return 登入模組狀態
     * *****************************************/
    @Override
    public ILoginModule.EState GetState(){
        return m_e模組狀態;
    }
    @Override
    public int GetStateInt(){
        // Numeric form of the same state, taken from the enum's getValue.
        return m_e模組狀態.getValue();
    }

    /********************************************************************
     * 取得登入帳號
     * @return 登入後的帳號, 如果不是登入成功完畢, 回傳的是null
     * ****************************************************************/
    @Override
    public IAccount GetAccount()
    {
        return m_k帳號;
    }

    /****************************************************
     * 清除登入模組相關物件
     * **************************************************/
    @Override
    public void Dispose(){
        APLog.e("登入模組", "Dispose", "準備清除登入模組相關物件" );

        // 停用狀態機
        m_k狀態機.Dispose();

        // 服務
        if ( null != m_k登入協定 ){
            m_k登入協定.Dispose();
            m_k登入協定 = null;
        }
        if ( null != m_k帳號存取器 ){
            m_k帳號存取器.Dispose();
            m_k帳號存取器 = null;
        }
        if( m_kFacebookAPI != null )
        {	//如果Facebook物件還在
            m_kFacebookAPI.Dispose();
            m_kFacebookAPI = null;
        }
        // Clearing the account makes GetAccount return null after disposal.
        m_k帳號 = null;
        b丟棄等待旗標 = true;
        // Views must be released on the UI thread; the calling thread waits on b丟棄等待旗標 below.
        m_kActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // View
                        if ( null != m_kUI ){
                            m_kUI.Dispose();
                            m_kUI = null;
                        }

                        b丟棄等待旗標 = false;
                    }
                }
        );

        while( b丟棄等待旗標 == true ){
            try {
                Thread.sleep( 1 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        APLog.e("登入模組", "Dispose", "清除登入模組相關物件 -- 完成" );
    }

    public void RemoveEditTextLastChar()
    {
        // Posted to the UI thread and skipped if the UI has not been built or was already
        // disposed.
        m_kActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if( m_kUI != null )
                        {
                            m_kUI.RemoveEditTextLastChar();
                        }
                    }
                }
        );
    }

    /*********************************************************************
     * 收到 IEventHandler 事件
     * @param messageNo, 事件代碼
     * @param arg0	數值, 某些事件代表清單索引
     * @param arg1	事件參數
     * **********************************************************************/
    @Override
    public void OnEvent(int messageNo, int arg0, Object arg1) {
        // Protocol events move the flow on, while UI events mostly act only when m_k狀態機 is in the
        // state the button belongs to, so stray presses are ignored.
        switch ( messageNo )
        {
            case ILoginProtocol.EVENT_HANDSHAKE_RESULT:
            {
                /** 握手協定結束 **/
                if ( 1 == arg0 )
                {
                    // A handshake success outside 狀態_等待握手協定 is dropped, so it cannot restart the
                    // flow from another screen.
                    if ( 狀態_等待握手協定 == m_k狀態機.目前狀態() )
                    {
                        // 取得伺服器帳號清單並解析儲存到記憶體內
                        String sz帳號清單字串 = m_k登入協定.GetServerAccountListString();
                        // Replaces m_k帳號集合 with the server's accounts. Entering the account list
                        // then merges in the stored ones.
                        解析Server帳號清單字串( sz帳號清單字串, m_k帳號集合 );

                        if ( null == m_k登入帳號 )
                        {
                            // 沒有特定要登入帳號
                            // 進入 帳號清單狀態, 讓使用者按
                            m_k狀態機.推入狀態( 狀態_顯示帳號清單 );
                        }
                        else
                        {
                            // 已有特定指定要登入帳號
                            m_k登入協定.FastLogin(
                                    m_k登入帳號.GetAppID()
                            );
                            m_k狀態機.推入狀態( 狀態_等待回應 );
                        }
                    }
                }
                else
                {
                    // After a failed handshake, confirming the message jumps back to 狀態_連線, which
                    // reconnects and waits for a new handshake.
                    m_i錯誤返回狀態 = 狀態_連線;
                    m_k狀態機.推入狀態( 狀態_系統錯誤 );
                }
                break;
            }
            case ILoginProtocol.EVENT_LOGIN_RESULT:
            {
                // These defaults are what get merged and saved when a success arrives with a null
                // arg1.
                byte loginState = 0;
                String	account = "";
                String	accessCode = "";

                if ( 1 == arg0 )
                {
                    /*** 流程:
                     * 1. 取出 PreLoginData 容器物件, account, accessCode, type...
                     * 2. 建構帳號物件
                     * 3. 更新並儲存帳號清單
                     * */
                    if ( null != arg1 )
                    {
                        // The type comes from the PreLoginData object, while the account and
                        // access code are read from static fields on LoginProtocolImpl.
                        LoginProtocolImpl.PreLoginData kPreLoginData = (LoginProtocolImpl.PreLoginData) arg1;
                        account = LoginProtocolImpl.m_szAccount;
                        accessCode = LoginProtocolImpl.m_szAccessCode;
                        loginState = kPreLoginData.m_btType;
                        m_k帳號 = m_k帳號工廠.Create( (byte) 1 );
                        m_k帳號.SetAppID( account );
                        m_k帳號.SetAccessCode( accessCode );
                        m_k帳號.SetType( loginState );

                    }


                    /** 登入成功, 儲存此帳號**/
                    // 立刻儲存 account, accessCode, type 回儲存
                    APLog.e("登入模組", "OnEvent", "EVENT_LOGIN_RESULT 登入成功." );
                    APLog.e("登入模組", "OnEvent", "準備更新帳號資訊. Type = " + loginState + " Account = " + account + " AccessCode = " + accessCode );

                    // Starting true means an empty collection skips the loop and goes straight to
                    // the append below.
                    boolean bAppend = true;
                    int 帳號數 = m_k帳號集合.GetCount();
                    APLog.e("登入模組", "OnEvent", "目前集合內的帳號數:" + 帳號數 );
                    APLog.e("登入模組", "OnEvent", "準備更新帳號資訊 -->取出帳號清單, 更新來自於Server的AppID, AccessCode. " );
                    // The first entry whose AppID equals the server account is updated in place
                    // and ends the search.
                    for ( int i = 0 ; i < 帳號數 ; ++i )
                    {
                        IAccount newAccount = m_k帳號集合.GetAccount( i );
                        APLog.e("登入模組", "OnEvent", "比對帳號: Local-" + newAccount.GetAppID() + " Server-" + account );
                        // Any mismatch leaves bAppend true, so with entries "a" and "b" and server
                        // account "c" a new entry is appended.
                        if ( false == account.equals( newAccount.GetAppID() ) )
                        {
                            // 代表不是來自於server的帳號
                            APLog.e("登入模組", "OnEvent", "比對不同, 產生新帳號" );
                            bAppend = true;
                            continue;
                        }
                        APLog.e("登入模組", "OnEvent", "比對相同, 更新帳號" );
                        newAccount.SetType( loginState );
                        newAccount.SetAppID( account );
                        newAccount.SetAccessCode( accessCode );
                        bAppend = false;
                        break;
                    }
                    APLog.e("登入模組", "OnEvent", "更新帳號資訊完成" );

                    // Only reached when no entry matched, so each AppID is added at most once per
                    // login.
                    if ( true == bAppend )
                    {
                        // 代表是server新帳號, 清單沒有的話，就建立
                        APLog.e("登入模組", "OnEvent", "更新帳號時發現沒有帳號--產生新的" );
                        IAccount newAccount = m_k帳號工廠.Create( (byte) 1 );
                        newAccount.SetAppID( account );
                        APLog.e("登入模組", "OnEvent", "更新帳號時發現沒有帳號--1" );
                        newAccount.SetType( loginState );
                        APLog.e("登入模組", "OnEvent", "更新帳號時發現沒有帳號--2" );
                        newAccount.SetAccessCode( accessCode );
                        APLog.e("登入模組", "OnEvent", "更新帳號時發現沒有帳號--3" );
                        m_k帳號集合.Add( newAccount );
                        APLog.e("登入模組", "OnEvent", "更新帳號時發現沒有帳號--產生帳號完畢" );
                    }

                    // 將所有儲存的帳號內容存入檔案內
                    APLog.e("登入模組", "OnEvent", "儲存帳號資訊到Local File(忽略)." );
                    if ( null != m_k帳號存取器 )
                    {
                        // The whole collection is written, including server-listed accounts that
                        // did not take part in this login.
                        m_k帳號存取器.Save( m_k帳號集合 );
                    }
                    APLog.e("登入模組", "OnEvent", "儲存帳號資訊到Local File--完成." );

                    // 設定模組狀態, 外部透過狀態改變, 抓取帳號資訊
                    // 關閉介面
                    if ( null != m_kUI ){
                        // The UI is hidden rather than disposed; Dispose releases it later.
                        m_kUI.Hide();
                    }
                    APLog.e("登入模組", "OnEvent", "關閉介面, 設定狀態為ILoginModule.EState.Succeed." );
                    // Succeed is not pushed as a state; callers see it by polling GetState.
                    m_e模組狀態 = ILoginModule.EState.Succeed;
                }
                else
                {
                    APLog.e("登入模組", "OnEvent", "收到 ILoginService.EVENT_LOGIN_RESULT, 傳回值arg1=" + arg1.toString() );
                    // 登入失敗, arg1 為 SERVER錯誤碼
                    int errorCode = (Integer)arg1;
                    String tmpMsg = 取得錯誤描述文字( errorCode );
                    // Codes without text fall back to the generic message, so 112 maps to "" and
                    // MSG_LOGIN_FAILED is shown.
                    if ( 0 == tmpMsg.length() )
                    {
                        m_sz系統錯誤訊息 = MSG_LOGIN_FAILED;
                    }
                    else
                    {
                        m_sz系統錯誤訊息 = tmpMsg;
                    }

                    // The return state and the message are set only while a UI exists. A refused
                    // login goes back to the account list it was made from.
                    if ( null != m_kUI ){
                        m_i錯誤返回狀態 = 狀態_顯示帳號清單;
                        m_kUI.DisplayMessageUI( true, m_sz系統錯誤訊息 );
                    }
                }

                break;
            }
            case ILoginProtocol.EVENT_FORCE_CLOSE:
            {
                APLog.e("登入模組", "OnEvent", "收到 ILoginService.EVENT_FORCE_CLOSE, 傳回值arg1=" + arg1.toString() );
                // A forced close returns to 狀態_連線 once confirmed, so the flow reconnects.
                m_i錯誤返回狀態 = 狀態_連線;
                m_k狀態機.推入狀態( 狀態_系統錯誤 );
                break;
            }
            case ILoginModule_UI.UI_EVENT_LOGIN:
            {
                // The press only counts on the account list; arg0 is the chosen index into
                // m_k帳號集合.
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    // 指定index
                    m_i帳號Index = arg0;

                    IAccount newAccount 
                    = m_k帳號集合.GetAccount( m_i帳號Index );
                    // A missing account is reported as a system error, and confirming it goes back
                    // to 狀態_連線.
                    if ( null == newAccount )
                    {
                        m_sz系統錯誤訊息 = MSG_ACCOUNT_NOT_FOUND;
                        m_i錯誤返回狀態 = 狀態_連線;
                        m_k狀態機.推入狀態( 狀態_系統錯誤 );
                        break;
                    }
                    else
                    {
                        // Checked first: any account with a stored access code logs in with it,
                        // whatever its type.
                        if ( false == newAccount.GetAccessCode().equals("") )
                        {
                            // 使用本地端帳號快速登入
                            APLog.e("登入模組", "OnEvent", "使用者按下登入鈕, 帳號有Access Code, 快速登入--" + newAccount.GetAppID() );
                            m_k登入協定.LoginByAccessCode(
                                    newAccount.GetType(),	// 帳號類型
                                    newAccount.GetAppID(),
                                    newAccount.GetAccessCode(),
                                    null
                            );
                            m_k狀態機.推入狀態( 狀態_等待回應 );
                            break;
                        }
                        // With no access code, type 0 accounts use FastLogin; any other type must
                        // re-enter a password in 狀態_取回密碼.
                        if ( 0 == newAccount.GetType() )
                        {
                            // 臨時帳號, 用FastLogin登入
                            APLog.e("登入模組", "OnEvent", "使用者按下登入鈕, 臨時帳號, 快速登入--" + newAccount.GetAppID() );
                            m_k登入協定.FastLogin(
                                    newAccount.GetAppID()
                            );
                            m_k狀態機.推入狀態( 狀態_等待回應 );
                            break;
                        }
                        else
                        {
                            // 沒有AccessCode, 讓玩家重新輸入密碼
                            APLog.e("登入模組", "OnEvent", "使用者按下登入鈕, 帳號沒有AccessCode, 輸入視窗, 讓玩家重新輸入密碼" );
                            m_k狀態機.推入狀態( 狀態_取回密碼 );
                            break;
                        }
                    }
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_RETRIEVE_ACCOUNT:
            {
                // 帳號清單狀態下, 進入取回帳號狀態
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    m_k狀態機.推入狀態( 狀態_取回帳號 );
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_BIND:
            {
                // 帳號清單狀態下, 進入綁定臨時帳號狀態
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    m_k狀態機.推入狀態( 狀態_綁定臨時帳號 );
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_CONFIRM_BIND:
            {
                // The same confirm event serves both the bind screen and the create-account
                // screen, told apart by the current state.
                if ( 狀態_綁定臨時帳號 == m_k狀態機.目前狀態() )
                {
                    int accountIndex = arg0;
                    DataContainer container = (DataContainer) arg1;
                    String szAccount = (String) container.Get("account");
                    String szPassword = (String) container.Get("password");
                    String szCheck = (String) container.Get("password_chk");
                    IAccount quickAccount = m_k帳號集合.GetAccount( accountIndex );
                    if ( null != quickAccount )
                    {
                        quickAccount.GetAppID();
                    }
                    // Passwords need at least 6 characters, so "abc12" is refused and confirming
                    // returns to the bind screen.
                    if ( szPassword.length() < 6 )
                    {
                        m_sz系統錯誤訊息 = MSG_PASSWORD_TOO_SHORT;
                        m_i錯誤返回狀態 = 狀態_綁定臨時帳號;
                        m_k狀態機.推入狀態( 狀態_系統錯誤 );
                        break;
                    }
                    // Both typed passwords must be equal, or confirming returns to this same
                    // screen.
                    if ( false == szPassword.equals( szCheck ) )
                    {
                        m_sz系統錯誤訊息 = MSG_PASSWORD_NOT_MATCH;
                        m_i錯誤返回狀態 = 狀態_綁定臨時帳號;
                        m_k狀態機.推入狀態( 狀態_系統錯誤 );
                        break;
                    }
                    // Binding from the temporary-account screen passes type 0 with the typed
                    // account and password.
                    m_k登入協定.Bind( (byte) 0, szAccount, szPassword, null );
                    m_k狀態機.推入狀態( 狀態_等待回應 );
                    break;
                }
                if ( 狀態_建立新帳號 == m_k狀態機.目前狀態() )
                {
                    DataContainer container = (DataContainer) arg1;
                    String szAccount = (String) container.Get("account");
                    String szPassword = (String) container.Get("password");
                    String szCheck = (String) container.Get("password_chk");
                    if ( szPassword.length() < 6 )
                    {
                        m_sz系統錯誤訊息 = MSG_PASSWORD_TOO_SHORT;
                        m_i錯誤返回狀態 = 狀態_建立新帳號;
                        m_k狀態機.推入狀態( 狀態_系統錯誤 );
                        break;
                    }
                    if ( false == szPassword.equals( szCheck ) )
                    {
                        m_sz系統錯誤訊息 = MSG_PASSWORD_NOT_MATCH;
                        m_i錯誤返回狀態 = 狀態_建立新帳號;
                        m_k狀態機.推入狀態( 狀態_系統錯誤 );
                        break;
                    }
                    // The create-account screen uses the same Bind call with type 1.
                    m_k登入協定.Bind( (byte) 1, szAccount, szPassword, null );
                    m_k狀態機.推入狀態( 狀態_等待回應 );
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_CANCEL_BIND:
            {
                // Cancelling pops the bind or create screen, leaving the state beneath it,
                // normally the account list.
                m_k狀態機.彈出狀態();
                break;
            }
            case ILoginModule_UI.UI_EVENT_CONFIRM_VERIFY:
            {
                // Account retrieval sends the typed AppID and password with the type of the
                // account at arg0.
                if ( 狀態_取回帳號 == m_k狀態機.目前狀態() )
                {
                    int pos = arg0;
                    byte type = 0;
                    // If the index lookup throws, type stays 0 and the request is still sent.
                    try {
                        type = m_k帳號集合.GetAccount( pos ).GetType();
                    } catch (Exception e) {
                        // 找不到帳號時使用預設類型
                    }
                    DataContainer container = (DataContainer) arg1;
                    String szAppID = (String) container.Get("account");
                    String szPassword = (String) container.Get("password");
                    m_k登入協定.RetrieveAccount( type, szAppID, szPassword, null );
                    m_k狀態機.推入狀態( 狀態_等待回應 );
                    break;
                }
                // The password screen checks length, then checks that the typed account matches
                // the one chosen on the list before logging in by password.
                if ( 狀態_取回密碼 == m_k狀態機.目前狀態() )
                {
                    DataContainer container = (DataContainer) arg1;
                    String szAccount = (String) container.Get("account");
                    String szPassword = (String) container.Get("password");
                    if ( szPassword.length() < 6 )
                    {
                        m_sz系統錯誤訊息 = MSG_PASSWORD_TOO_SHORT;
                        m_i錯誤返回狀態 = 狀態_取回密碼;
                        m_k狀態機.推入狀態( 狀態_系統錯誤 );
                        break;
                    }
                    // Uses the index saved by the last login press, not arg0.
                    IAccount newAccount = m_k帳號集合.GetAccount( m_i帳號Index );
                    if ( null == newAccount )
                    {
                        m_sz系統錯誤訊息 = MSG_ACCOUNT_NOT_FOUND;
                        if ( null != m_kUI ){
                            m_i錯誤返回狀態 = 狀態_取回密碼;
                            m_kUI.DisplayMessageUI( true, m_sz系統錯誤訊息 );
                        }
                        break;
                    }
                    // A typed account that differs from the selected account's AppID is reported
                    // as not found, and confirming returns to this screen.
                    if ( false == newAccount.GetAppID().equals( szAccount ) )
                    {
                        m_sz系統錯誤訊息 = MSG_ACCOUNT_NOT_FOUND;
                        if ( null != m_kUI ){
                            m_i錯誤返回狀態 = 狀態_取回密碼;
                            m_kUI.DisplayMessageUI( true, m_sz系統錯誤訊息 );
                        }
                        break;
                    }
                    m_k登入協定.LoginByPassword( newAccount.GetType(), newAccount.GetAppID(), szPassword, null );
                    m_k狀態機.推入狀態( 狀態_等待回應 );
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_CANCEL_VERIFY:
            {
                m_k狀態機.彈出狀態();
                break;
            }
            case ILoginModule_UI.UI_EVENT_MESSAGE_CONFIRMED:
            {
                APLog.e("[登入模組]", "OnEvent", "錯誤訊息確認鈕按下, 跳回狀態" + m_i錯誤返回狀態 );
                // The message box is closed before jumping, so the returned-to screen is not
                // covered.
                m_kUI.DisplayMessageUI( false, "" );
                // Jumps to the state saved by the code that raised the message, such as 狀態_連線
                // after a network error or the form that failed validation.
                m_k狀態機.跳回狀態( m_i錯誤返回狀態 );
                break;
            }
            case ILoginModule_UI.UI_EVENT_FAST_LOGIN:
            {
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    // 指定index
                    m_i帳號Index = arg0;

                    IAccount newAccount 
                    = m_k帳號集合.GetAccount( m_i帳號Index );
                    // With no account at the index, FastLogin gets an empty AppID instead of a
                    // stored one.
                    if ( null == newAccount )
                    {
                        // 沒有指定登入帳號, 不使用本地端帳號
                        m_k登入協定.FastLogin(	"" );
                        APLog.e("登入模組", "OnEvent", "無帳號, 使用快速登入a");
                    }
                    else
                    {
                        // 使用本地端帳號
                        m_k登入協定.FastLogin(	newAccount.GetAppID() );
                        APLog.e("登入模組", "OnEvent", "有帳號, 使用快速登入--" + newAccount.GetAppID() );
                    }
                    m_k狀態機.推入狀態( 狀態_等待回應 );
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_CREATE_SPORT_ACCOUNT:
            {
                // 帳號清單狀態下, 進入建立新帳號視窗
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    m_k狀態機.推入狀態( 狀態_建立新帳號 );
                }
                break;
            }
            case ILoginModule_UI.UI_EVENT_MOLO_LOGIN:
            {
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    m_k狀態機.推入狀態( 狀態_moLo登入 );
                }
                break;
            }

            case ILoginModule_UI.UI_EVENT_FB_LOGIN:
            {
                if ( 狀態_顯示帳號清單 == m_k狀態機.目前狀態() )
                {
                    m_k狀態機.推入狀態( 狀態_FB登入 );
                }
                break;
            }
            case FacebookAPI.FB_EVENT_LOGIN_RESULT:
            {
                // Results that arrive outside 狀態_FB登入 are ignored.
                if( 狀態_FB登入 == m_k狀態機.目前狀態() )
                {
                    // The FB state is popped first, so a failed result just leaves the state
                    // beneath it, normally the account list.
                    m_k狀態機.彈出狀態();
                    if( arg0 == FacebookAPI.LOGIN_RESULT_SUCCEED )
                    {
                        APLog.e("登入模組", "OnEvent", "FB_EVENT_LOGIN_RESULT : " + arg1 );
                        // arg1 格式: account,accessCode
                        String[] sFBData = ((String) arg1).split(",");
                        // Type 2 marks this access-code login as coming from the FacebookAPI
                        // result.
                        m_k登入協定.LoginByAccessCode(
                            (byte) 2,
                            sFBData[0],
                            sFBData[1],
                            null
                        );
                        m_k狀態機.推入狀態( 狀態_等待回應 );
                    }
                }


                break;
            }
        }
    }

    /***
     * <pre>
     * 解析來自Server的帳號清單字串, 儲存到 IAccount
     * ---帳號1資料\t---帳號2資料\t---帳號3資料\t....\t---帳號N資料
     * 帳號資料格式:type,account,nickname,accesscode
     *  </pre>
     * @param serverAccountListString
     * @param accountCollection
     */
    private void 解析Server帳號清單字串( String serverAccountListString, AccountCollection accountCollection )
    {
        // The target is emptied first, so an empty or all-tab string leaves it empty.
        accountCollection.Clear();
        // StringTokenizer skips empty tokens, so consecutive tabs produce no empty records.
        StringTokenizer tokenizer = new StringTokenizer( serverAccountListString, "\t");

        while ( tokenizer.hasMoreElements() )
        {
            String accountData = tokenizer.nextToken();
            // "0,abc,Nick,XYZ" gives type 0, AppID "abc", nickname "Nick" and access code "XYZ";
            // "0,abc" sets only the first two.
            String[] fields = accountData.split(",");
            APLog.e("登入模組", "解析Server帳號清單字串", "Server帳號資料:" + serverAccountListString );
            IAccount newAccount = m_k帳號工廠.Create( (byte) 1 );
            // Byte.valueOf throws NumberFormatException when the type field is not a number from
            // -128 to 127.
            newAccount.SetType( Byte.valueOf( fields[0] ) );
            APLog.e("登入模組", "解析Server帳號清單字串", "Type=" + newAccount.GetType() );
            newAccount.SetAppID( fields[1] );
            APLog.e("登入模組", "解析Server帳號清單字串", "AppID=" + newAccount.GetAppID() );
            if ( fields.length >= 3 )
            {
                newAccount.SetNickName(fields[2]);
                APLog.e("登入模組", "解析Server帳號清單字串", "Nick=" + newAccount.GetNickName() );
            }
            if ( fields.length >= 4 )
            {
                newAccount.SetAccessCode( fields[3] );
                APLog.e("登入模組", "解析Server帳號清單字串", "AccessCode=" + newAccount.GetAccessCode() );
            }
            accountCollection.Add( newAccount );
        }

    }

    private void 關閉moLo連線物件()
    {
        // Closes and drops the code request, so the update tick stops polling it.
        if ( null != m_kmoLoCode連線 )
        {
            m_kmoLoCode連線.關閉();
            m_kmoLoCode連線 = null;
        }
    }
    private HTTPSGet 產生moLoCode連線()
    {
        // Each request may go to a different host, because 取得moLoURL picks one at random on every
        // call.
        String url = this.取得moLoURL() + "Getmolocode?Language=" + MOLO_語言 + "&Category=Login&Region=" + MOLO_地區 + "&ServiceName=" + MOLO_廠商編號;
        return new HTTPSGet( url, 3000 );
    }
    private HTTPSPost 產生moLoKey連線( String moLoKey )
    {
        // The login code obtained by the GET request is posted to the moloconn endpoint.
        String url = this.取得moLoURL() + "moloconn";
        Map<String, String> params = new HashMap<String, String>();
        params.put("MoLoCode", moLoKey);
        return new HTTPSPost( url, params, 500000 );
    }

    /*****************************************************
     * 隨機取得 1 ~ 3 號伺服器網址
     * @return
     * **************************************************/
    private String 取得moLoURL()
    {
        // The format fills a one-digit host number; nextInt(3) returning 0, 1 or 2 gives 1, 2 or
        // 3.
        String url = String.format( MOLO_URL, m_k亂數產生器.nextInt( 3 ) + 1 );
        return url;
    }

    /** 取得錯誤訊息文字**/
    private String 取得錯誤描述文字( int server錯誤碼 )
    {
        // Unlisted codes return the empty string, which the login-failure path swaps for
        // MSG_LOGIN_FAILED.
        String text = "";
        switch( server錯誤碼 )
        {
            case 101:
            {
                text = SERVER錯誤碼_遊戲維護;
                break;
            }
            case 102: 
            {
                text = SERVER錯誤碼_資料錯誤;
                break;
            }
            case 103: 
            {
                text = SERVER錯誤碼_帳號在線;
                break;
            }
            case 104: 
            {
                text = SERVER錯誤碼_登入錯誤;
                break;
            }
            case 105: 
            {
                text = SERVER錯誤碼_同帳號踢出;
                break;
            }
            case 106: 
            {
                text = SERVER錯誤碼_流程錯誤;
                break;
            }
            case 107: 
            {
                text = SERVER錯誤碼_帳號不存在;
                break;
            }
            case 108: 
            {
                text = SERVER錯誤碼_密碼錯誤;
                break;
            }
            case 109: 
            {
                text = SERVER錯誤碼_綁定錯誤;
                break;
            }
            case 111:
            {
                text = SERVER錯誤碼_帳號已存在;
                break;
            }
            case 110:
            {
                text = SERVER錯誤碼_綁定帳號授權錯誤;
                break;
            }
        }

        return text;
    }

/*****************************************************************
 * >>>>>>>>>>>>>>>        inner class        <<<<<<<<<<<<<<<<<
 * **************************************************************/
    /**********************************************************
     * 狀態機回呼函式
     * *******************************************************/
    private class StateMachineCallback implements StackStateMachine.StackStateCallback
    {
        /***交給狀態機更新的狀態***/
        @Override
        public void 更新狀態(int 狀態編號) {
            // Checked on every tick whatever the state. An offline protocol pushes 狀態_網路斷線 once,
            // and the check stops while that state is current.
            if( 狀態_網路斷線 != m_k狀態機.目前狀態() )
            {
                if( INetService.EState.Offline == m_k登入協定.GetServiceState() )
                {
                    m_k狀態機.推入狀態( 狀態_網路斷線 );
                }
            }
            // Only 狀態_moLo登入 does work per tick; other states wait for events.
            switch( 狀態編號 )
            {
                case 狀態_moLo登入:
                {
                    if ( null != m_kmoLoCode連線 )
                    {
                        HTTPSGet.RequestState state = m_kmoLoCode連線.取得狀態();
                        // On completion the login code becomes a login.html link shown in the UI,
                        // and a POST request is built from the same code.
                        if ( HTTPSGet.RequestState.完成 == state )
                        {
                            // 取得登入碼, 產生發給view的連結字串, 並且傳遞view
                            String moLoCode = m_kmoLoCode連線.取得結果();
                            String url = 取得moLoURL() + "login.html?Language=" + MOLO_語言 + "&MoLoCode=" + moLoCode;
                            if ( null != m_kUI )
                            {
                                m_kUI.DisplayWaitingUI( false );
                                m_kUI.DisplayMoLoLoginUI( true, url );
                            }
                            m_kmoLoKey連線 = 產生moLoKey連線( moLoCode ); // 以登入碼建立連線
                            // The code request is closed here but the field keeps the object.
                            m_kmoLoCode連線.關閉();
                        }
                        else if ( HTTPSGet.RequestState.失敗 == state )
                        {
                            // 連線失敗, 重新連線
                            // 重連次數用完則清除此物件, 並且回到上個狀態
                            關閉moLo連線物件();
                            // Starting at 5, failures leave 4, 3, 2, 1 and 0 and each retries; the
                            // sixth failure leaves -1 and pops the state, so at most six requests
                            // are made.
                            --m_imoLo重連次數;
                            if ( m_imoLo重連次數 >= 0 )
                            {
                                m_kmoLoCode連線 = 產生moLoCode連線();
                            }
                            else
                            {
                                m_k狀態機.彈出狀態();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void 進入狀態(int 目前狀態) {
            // Each entry shows the matching screen. 狀態_連線 also moves the flow on by itself.
            switch( 目前狀態 )
            {
                case 狀態_等待握手協定: 
                {
                    // 顯示等待畫面
                    if ( null != m_kUI ){
                        m_kUI.DisplayWaitingUI( true );
                    }

                    break;
                }
                case 狀態_顯示帳號清單:
                {
                    // Stored accounts are read into a fresh collection so a load does not touch
                    // m_k帳號集合 directly.
                    AccountCollection cloc = new AccountCollection();

                    // 從存取器內, 讀取所有儲存的帳號內容
                    if ( null != m_k帳號存取器 )
                    {
                        m_k帳號存取器.Load( cloc );
                    }

                    // 取的本地端帳號資料完畢
                    int 帳號數 = cloc.GetCount();
                    List<IAccount> listAccount = new ArrayList<IAccount>();
                    for ( int i = 0 ; i < 帳號數 ; ++i )
                    {
                        IAccount newAccount = cloc.GetAccount( i );
                        listAccount.add( newAccount );
                        APLog.e("登入模組", "狀態機回呼::進入狀態(", "來自於Local Disk的帳號: " + newAccount.GetAppID() + " Accesscode: " + newAccount.GetAccessCode() );
                    }
                    // Copies the stored accounts into m_k帳號集合, which already holds the server list
                    // parsed at the handshake.
                    m_k帳號集合.UpdateDataFrom( listAccount );// 把要存取的帳號資料拷貝到m_k帳號集合
                    if ( null != m_kUI ){
                        m_kUI.DisplayAccountListUI( m_k帳號集合 );
                        // Restores the earlier selection when the list is shown again after a
                        // cancel or an error.
                        if ( -1 != m_i帳號Index )
                        {
                            m_kUI.SetSelectedAccountIdx( m_i帳號Index );
                        }
                    }
                    break;
                }
                case 狀態_取回帳號:
                {
                    if ( null != m_kUI ){
                        m_kUI.DisplayVerifyAccountUI( true, "" );
                    }
                    break;
                }
                case 狀態_取回密碼: 
                {
                    // Opens the password screen with the AppID of the account chosen by the last
                    // login press filled in.
                    IAccount newAccount 
                    = m_k帳號集合.GetAccount( m_i帳號Index );
                    if ( null == newAccount )
                    {
                        m_sz系統錯誤訊息 = MSG_ACCOUNT_NOT_FOUND;

                        if ( null != m_kUI ){
                            m_i錯誤返回狀態 = 狀態_取回密碼;
                            m_kUI.DisplayMessageUI( true, m_sz系統錯誤訊息 );
                        }
                    }
                    else
                    {
                        if ( null != m_kUI ){
                            m_kUI.DisplayVerifyAccountUI( true, newAccount.GetAppID() );
                        }
                    }
                    break;
                }
                case 狀態_綁定臨時帳號: 
                {
                    if ( null != m_kUI )
                    {
                        // The bind screen uses the UI's current selection, not m_i帳號Index.
                        int idx = m_kUI.GetSelectedAccountIdx();
                        IAccount newAccount = m_k帳號集合.GetAccount(idx);
                        if ( null != newAccount )
                        {
                            m_kUI.DisplayBindUI( true, newAccount.GetAppID() );
                        }
                    }
                    // 等待玩家輸入, 取得資料後, 全部交給服務物件處理, 自己只處理UI呈現
                    break;
                }
                case 狀態_建立新帳號:
                {
                    if ( null != m_kUI )
                    {
                        m_kUI.DisplayCreateAccountUI( true );
                    }
                    break;
                }
                case 狀態_moLo登入:
                {
                    // 1. 產生取得登入碼的物件
                    // 2. 開放等待畫面
                    // 3. 進入狀態機更新時, 若物件存在, 檢查物件狀態, 並且做事
                    m_imoLo重連次數 = 5;
                    m_kmoLoCode連線 = 產生moLoCode連線();

                    if ( null != m_kUI ){
                        m_kUI.DisplayWaitingUI( true );
                    }
                    break;
                }
                case 狀態_FB登入:
                {
                    if ( null != m_kUI ){
                        m_kUI.DisplayWaitingUI( true );
                    }
                    // Any earlier FacebookAPI helper is disposed so that only one is active at a
                    // time.
                    if( m_kFacebookAPI != null )
                    {
                        m_kFacebookAPI.Dispose();
                        m_kFacebookAPI = null;
                    }
                    // m_kMe is passed so the helper reports FB_EVENT_LOGIN_RESULT to OnEvent.
                    m_kFacebookAPI = new FacebookAPI( m_kActivity, m_kMe );
                    m_kFacebookAPI.Login();
                    break;
                }
                case 狀態_等待回應:
                {
                    if( null != m_kUI )
                    {
                        m_kUI.DisplayWaitingUI( true );
                    }
                    break;
                }
                case 狀態_網路斷線: 
                {
                    if ( null != m_kUI )
                    {
                        // Confirming the network message jumps back to 狀態_連線 to reconnect. The
                        // return state is set only while a UI exists.
                        m_i錯誤返回狀態 = 狀態_連線;
                        m_kUI.DisplayMessageUI( true, MSG_NET_DEAD );
                    }
                    break;
                }
                case 狀態_系統錯誤: 
                {
                    // Whoever pushes this state sets m_i錯誤返回狀態, the state confirming returns to.
                    if ( null != m_kUI )
                    {
                        // Shows the text left in m_sz系統錯誤訊息 by whoever pushed this state.
                        m_kUI.DisplayMessageUI( true, m_sz系統錯誤訊息 );
                    }
                    break;
                }
                case 狀態_連線:
                {
                    /*********************************************************************
                     * 主網路服務離線時重新連線, 然後切換到握手協定狀態
                     * ******************************************************************/
                    if ( null != m_k主網路服務 )
                    {
                        INetService.EState 目前網路物件狀態  = m_k主網路服務.GetState();
                        if ( INetService.EState.Offline == 目前網路物件狀態  )
                        {
                            // Reconnecting through the network system may return another service
                            // object; the new one replaces the old and the mismatch is only
                            // logged.
                            INetService tmpService = m_k網路系統.Connect();
                            if ( tmpService != m_k主網路服務 )
                            {
                                APLog.e("登入模組", "進入狀態", "連線時發生主網路服務物件不一致狀況." );
                            }
                            m_k主網路服務 = tmpService;
                        }

                        // The handshake state is pushed whether or not a reconnect was needed.
                        // With no main service nothing is pushed and the flow stays here.
                        m_k狀態機.推入狀態( 狀態_等待握手協定 );
                    }
                    break;
                }
            }
        }
        @Override
        public void 離開狀態(int 離開狀態) {
            switch( 離開狀態)
            {
                // Leaving the moLo state always hides its waiting and login screens, whether it
                // was left through a retry pop or another pop.
                case 狀態_moLo登入:
                {
                    // 1. 關閉畫面 UI
                    if ( null != m_kUI ){
                        m_kUI.DisplayWaitingUI( false );
                        m_kUI.DisplayMoLoLoginUI( false, "" );
                    }
                    break;
                }
            }
        }
    }

    /****************************************************************************************************
        使用純文字字串
     ***************************************************************************************************/
    private static final String MSG_ACCOUNT_NOT_FOUND = "找不到帳號";
    /**
     * Shown through DisplayMessageUI when entering 狀態_網路斷線.
     */
    private static final String MSG_NET_DEAD = "網路連線發生問題";
    private static final String MSG_PASSWORD_TOO_SHORT = "密碼必須6個字元以上";
    private static final String MSG_PASSWORD_NOT_MATCH = "輸入密碼不一致";
    private static final String MSG_LOGIN_FAILED = "登入失敗";

    /**
     * Texts returned by 取得錯誤描述文字 for server codes 101 to 111.
     */
    private static final String SERVER錯誤碼_遊戲維護 = "遊戲伺服器維護中";
    private static final String SERVER錯誤碼_資料錯誤 = "資料錯誤";
    private static final String SERVER錯誤碼_帳號在線 = "此帳號正在線上";
    private static final String SERVER錯誤碼_登入錯誤 = "登入錯誤";
    private static final String SERVER錯誤碼_同帳號踢出 = "同帳號踢出";
    private static final String SERVER錯誤碼_流程錯誤 = "流程錯誤";
    private static final String SERVER錯誤碼_帳號不存在 = "帳號不存在";
    private static final String SERVER錯誤碼_密碼錯誤 = "密碼錯誤";
    private static final String SERVER錯誤碼_綁定錯誤 = "綁定失敗";
    private static final String SERVER錯誤碼_帳號已存在 = "帳號已存在";
    private static final String SERVER錯誤碼_綁定帳號授權錯誤 = "綁定帳號授權錯誤";
    
    /**
     * Query values added to the moLo code request and the login.html link.
     */
    private static final String MOLO_語言 = "TW";
    private static final String MOLO_地區 = "886";
    private static final String MOLO_廠商編號 = "171";
    /**
     * %1d takes the host number from 1 to 3 chosen in 取得moLoURL.
     */
    private static final String MOLO_URL = "https://m%1d.login-portal.example/";

    private static int m_i登入模組數 = 0;
    /**
     * One Random shared by all instances, used only to pick the host number.
     */
    private static Random m_k亂數產生器 = new Random();


}
