/*
 * Drives a billing panel made of four sub-views inside the layout that LoadFromXML loads: card and
 * password input, waiting, a confirm/cancel prompt, and a message with one button. LoadFromXML
 * must run first, because 產生UI stores every sub-view, text view and button in fields that the show
 * and switch methods use. Each show method saves its text and follow-up state numbers in fields,
 * then 切換介面 detaches all four sub-views and attaches only the chosen one. onClick turns each
 * button press into a UI_EVENT_* code and sends it, with the saved follow-up state, through
 * PostEvent to observers of the Form.
 */
package evdevik.billing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sytetia.base.ui.Form;
import sytetia.base.util.UIUtils;

 /**
* Billing UI，供外部使用來完成 Billing 需求
* 必須呼叫 LoadFromXML 來產生 UI
* 要改變顯示介面狀態要呼叫個別介面的顯示方法
* 透過觀察者模式 PostEvent 來取得各按鈕的訊息事件
*/
public class BillingUI extends Form implements View.OnClickListener
{
    // 事件類型
    public static final int UI_EVENT_DEPOSIT_CONFIRM = 1;
    /**
     * These codes are the first argument of PostEvent in onClick; the two deposit codes carry 0 as
     * second argument, while the prompt and message codes carry the follow-up state given to
     * 顯示選擇介面 or 顯示訊息介面.
     */
    public static final int UI_EVENT_DEPOSIT_CANCEL = 2;
    public static final int UI_EVENT_HINT_CONFIRM = 3;
    public static final int UI_EVENT_HINT_CANCEL = 4;
    public static final int UI_EVENT_MESSAGE_CONFIRM = 5;


    /**
     * 介面類型列舉
     */
    public enum InterfaceType
    {
        // 無
        無,
        // 輸入介面
        輸入,
        // 等待介面
        等待,
        // 提示選擇介面
        提示選擇,
        // 訊息介面
        訊息
    }

    // 字串物件
    public  String m_sz輸入資料錯誤 = "";
    /**
     * Both public strings stay empty until 產生UI fills them from string resources; this class only
     * fills them, for callers to read.
     */
    public  String m_sz網路連線逾時 = "";
    // 訊息按下確認後要切換的狀態
    private int m_i訊息介面_確認後狀態 = 0;
    // 選擇按下確認後要切換的新狀態
    private int m_i選擇介面_確認後新狀態 = 0;
    // 選擇按下取消後要切換的新狀態
    private int m_i選擇介面_取消後新狀態 = 0;
    // 訊息介面文字
    private String m_sz訊息介面文字 = "";
    // 選擇介面文字
    private String m_sz選擇介面文字 = "";

    // 一些介面
    private ViewGroup m_viewBilling = null;

    // 輸入介面
    private View m_viewInput = null;
    // 卡號編輯
    private EditText m_editCardNo = null;
    // 密碼編輯
    private EditText m_editPassword = null;
    // OK按鈕
    private Button m_btnConfirm = null;
    // Cancel按鈕
    private Button m_btnCancel = null;

    // 選擇介面
    private View m_viewHint = null;
    // 選擇提示文字
    private TextView m_textHint = null;
    // 選擇 OK
    private Button m_btnHintConfirm = null;
    // 選擇取消
    private Button m_btnHintCancel = null;

    // 訊息介面
    private View m_viewResult = null;
    // 訊息內容文字
    private TextView m_textResult = null;
    // 訊息按鈕
    private Button m_btnResult = null;

    // 等待介面
    private View m_viewWaiting = null;
    // 卡號快取
    private String m_szCardNo = "";
    // 密碼快取
    private String m_szPassword = "";


    /**
     * 建構子
     * @param kActivity 顯示的 Activity
     */
    public BillingUI(Activity kActivity)
    {
        super(kActivity);
        m_sz訊息介面文字 = "";
    }

    /**
     * 產生 UI 來源 : evdevik_yoe_billing.xml<br>
     * 沒成功產生會噴出 Exception
     */
    @Override
    public void LoadFromXML(String szLayoutName, Object objParam)
    {
        // 產生UI reads m_kRootView and m_k資源擁有者 from the base Form, so the base layout load has to
        // run before it.
        super.LoadFromXML(szLayoutName, objParam);
        產生UI();
    }

    /**
     * Hide
     */
    @Override
    public void Hide()
    {
        // Sub-views are detached before the base Hide, so none of the four panels stays attached
        // to the root; a later 切換介面 call decides which one appears again.
        關閉所有介面();
        super.Hide();
    }

    /**
     * 釋放所有的物件
     */
    @Override
    public void Dispose()
    {
        // A form whose layout was never loaded skips both the view removal and super.Dispose.
        if (m_viewBilling != null)
        {
            m_viewBilling.removeView(m_viewHint);
            m_viewBilling.removeView(m_viewResult);
            m_viewBilling.removeView(m_viewWaiting);
            m_viewBilling.removeView(m_viewInput);
            m_viewHint = null;
            m_viewResult = null;
            m_viewWaiting = null;
            m_viewInput = null;
            super.Dispose();
        }
    }

    /**
     * 取得卡號
     * @return 當下的卡號 ( 輸入後才會有資料，否則是空字串 )
     */
    public String 取得卡號()
    {
        // Holds what onClick copied when the input confirm button was last pressed, or the card
        // number last passed to 顯示輸入介面, whichever came later.
        return m_szCardNo;
    }

    /**
     * 取得密碼
     * @return 當下的密碼 ( 輸入後才會有資料，否則是空字串 )
     */
    public String 取得密碼()
    {
        // Changes only when the input confirm button is pressed; 顯示輸入介面 does not reset it.
        return m_szPassword;
    }

    /**
     * 顯示輸入介面
     */
    public void 顯示輸入介面(String szCardNo)
    {
        // The card number is cached first because 切換介面 fills the card edit field from m_szCardNo;
        // passing "" clears the field, while the password field keeps its text.
        m_szCardNo = szCardNo;
        切換介面(InterfaceType.輸入);
    }

    /**
     * 顯示等待介面
     */
    public void 顯示等待介面()
    {
        切換介面(InterfaceType.等待);
    }
    /**
     * 關閉所有提示訊息
     */
    public void 關閉所有介面()
    {
        // Needs LoadFromXML to have run, since m_viewBilling is null before that; all four views
        // are removed without checking which one is attached.
        m_viewBilling.removeView(m_viewHint);
        m_viewBilling.removeView(m_viewResult);
        m_viewBilling.removeView(m_viewWaiting);
        m_viewBilling.removeView(m_viewInput);
    }
    /**
     * 顯示訊息介面 (邏輯介面，UI 執行緒)
     * @param sz文字 要顯示的文字
     * @param i按確認後新狀態 當使用者按下確認後要切換的新狀態
     */
    public void 顯示訊息介面(String sz文字, int i按確認後新狀態)
    {
        // Only a loaded layout sets m_textHint, so before LoadFromXML the call is ignored and
        // neither the text nor the follow-up state is stored.
        if(m_textHint != null)
        {
            m_sz訊息介面文字 = sz文字;
            m_i訊息介面_確認後狀態 = i按確認後新狀態;
            切換介面(InterfaceType.訊息);
        }
    }

    /**
     * 顯示選擇介面
     * @param sz確認訊息 要顯示的文字
     * @param i按確認後新狀態 按確認後切換的新狀態
     * @param i按取消後新狀態 按取消後切換的新狀態
     */
    public void 顯示選擇介面(String sz確認訊息, int i按確認後新狀態, int i按取消後新狀態)
    {
        // The two states come back later as the second PostEvent argument when the prompt's
        // confirm or cancel button is pressed.
        m_sz選擇介面文字 = sz確認訊息;
        m_i選擇介面_確認後新狀態 = i按確認後新狀態;
        m_i選擇介面_取消後新狀態 = i按取消後新狀態;
        切換介面(InterfaceType.提示選擇);
    }
    /**
     * 顯示切換到特定的介面 (UI執行緒) 
     * @param e類型 要切換的介面類型
     */
    public void 切換介面(InterfaceType e類型)
    {
        // ViewGroup.addView throws if the view still has a parent, so everything is detached
        // first; this also keeps at most one panel on screen.
        關閉所有介面();
        switch (e類型)
        {
        case 輸入:
            // For example, 顯示輸入介面("1234") stores "1234" and this line puts it into the card edit
            // field before the panel is attached.
            m_editCardNo.setText(m_szCardNo);
            m_viewBilling.addView(m_viewInput);
            break;
        case 等待:
            m_viewBilling.addView(m_viewWaiting);
            break;
        case 提示選擇:
        {
            m_textHint.setText(m_sz選擇介面文字);                
            m_viewBilling.addView(m_viewHint);
        }
        break;
        case 訊息: 
        {
            m_textResult.setText(m_sz訊息介面文字);
            m_viewBilling.addView(m_viewResult);
        }
        break;
        // 無 reaches here, so 切換介面(InterfaceType.無) leaves every panel detached.
        default:
            break;
        }
        
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by identity against the fields 產生UI set; any other view is ignored.
        if(v == m_btnConfirm)
        {
            // The text is copied before posting, so an observer handling UI_EVENT_DEPOSIT_CONFIRM
            // can call 取得卡號 and 取得密碼 and get what was typed; typing "A1" and "pw" posts (1, 0, 0),
            // and 取得卡號 then returns "A1".
            m_szCardNo = m_editCardNo.getText().toString();
            m_szPassword =  m_editPassword.getText().toString();
            PostEvent(UI_EVENT_DEPOSIT_CONFIRM, 0 ,0);
        }
        else if(v == m_btnCancel)
        {
            PostEvent(UI_EVENT_DEPOSIT_CANCEL, 0 ,0);
        }
        else if(v == m_btnHintConfirm)
        {
            // For example, after 顯示選擇介面(text, 7, 9), confirm posts (3, 7, 0) and cancel posts (4,
            // 9, 0).
            PostEvent(UI_EVENT_HINT_CONFIRM, m_i選擇介面_確認後新狀態, 0);
        }
        else if(v == m_btnHintCancel)
        {
            PostEvent(UI_EVENT_HINT_CANCEL, m_i選擇介面_取消後新狀態, 0);
        }
        else if(v == m_btnResult)
        {
            // Sends the state from the latest stored 顯示訊息介面 call, or 0 if none has been stored.
            PostEvent(UI_EVENT_MESSAGE_CONFIRM, 
                    m_i訊息介面_確認後狀態, 0);
        }
    }

    /**
     * 產生從 xml 來的 UI
     */
    private void 產生UI()
    {
        // Every view is looked up by resource name inside the layout LoadFromXML loaded, the one
        // on screen. A missing button id leaves
        // a null, and the setOnClickListener call below then throws.
        m_viewBilling = m_kRootView;
        // 輸入介面
        int  iFrameInputID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_frame_input");
        // The four panel views start where the layout places them and stay there until the first
        // 切換介面, 關閉所有介面 or Hide detaches them.
        m_viewInput = m_viewBilling.findViewById(iFrameInputID);
        // 卡號編輯
        int iCardNoID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_edit_text_cardno");        
        // The cast throws ClassCastException if the view with this id is not an EditText.
        m_editCardNo = (EditText)m_viewBilling.findViewById(iCardNoID);
        // 密碼編輯
        int iPasswordID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_edit_text_pwd");        
        m_editPassword = (EditText)m_viewBilling.findViewById(iPasswordID);
        // OK按鈕
        int iConfirmBtnID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_btn_ok");
        m_btnConfirm = (Button)m_viewBilling.findViewById(iConfirmBtnID);
        m_btnConfirm.setOnClickListener(this);
        // Cancel按鈕
        int  iCancelBtnID= UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_btn_cancel");
        m_btnCancel = (Button)m_viewBilling.findViewById(iCancelBtnID);
        m_btnCancel.setOnClickListener(this);

        // 選擇介面
        int  iFrameHintID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_frame_hint");
        m_viewHint = m_viewBilling.findViewById(iFrameHintID);
        // 選擇提示文字
        int  iTextViewHintID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_textview_hint");
        m_textHint = (TextView)m_viewBilling.findViewById(iTextViewHintID);
        // 選擇 OK
        int  iBtnConfirmHintID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_btn_hint_ok");
        m_btnHintConfirm = (Button)m_viewBilling.findViewById(iBtnConfirmHintID);
        m_btnHintConfirm.setOnClickListener(this);
        // 選擇取消
        int iBtnCancelHintID  = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_btn_hint_cancel");
        m_btnHintCancel = (Button)m_viewBilling.findViewById(iBtnCancelHintID);
        m_btnHintCancel.setOnClickListener(this);
        
        // 訊息介面
        int  iFrameResultID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_frame_result");
        m_viewResult = m_viewBilling.findViewById(iFrameResultID);
        
        // 訊息內容文字
        int  iTextViewResultID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_textview_result");
        m_textResult = (TextView)m_viewBilling.findViewById(iTextViewResultID);
        
        // 訊息按鈕
        int  iBtnResultID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_btn_gotit");
        m_btnResult = (Button)m_viewBilling.findViewById(iBtnResultID);
        m_btnResult.setOnClickListener(this);
        

        // 等待介面
        int  iFrameWaitingID = UIUtils.GetResourceID(
            m_k資源擁有者, "id", "evdevik_yoe_frame_waiting");
        m_viewWaiting = m_viewBilling.findViewById(iFrameWaitingID);

        // The strings are read last, after all views have been found.
        m_sz輸入資料錯誤 = UIUtils.GetStringByID(
            m_k資源擁有者, "evdevik_yoe_input_error");
        m_sz網路連線逾時 = UIUtils.GetStringByID(
            m_k資源擁有者, "evdevik_yoe_connection_error");
    }
}
