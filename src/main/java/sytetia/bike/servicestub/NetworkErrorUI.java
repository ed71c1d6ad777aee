/*
 * Network-error message form. Its confirm button disables itself and broadcasts 動作_a2s_網路問題提示關閉 to
 * tell the service that the message was dismissed. OnDisplay runs the base Form hook and then
 * enables the button again.
 */
package sytetia.bike.servicestub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import sytetia.base.ui.Form;
import sytetia.base.util.APLog;
import sytetia.base.util.UIUtils;

/**
 * 網路錯誤顯示UI 
 */
public class NetworkErrorUI extends Form {

	/**
	 * Public so the receiving side can register for the same action name.
	 */
	public static final String 動作_a2s_網路問題提示關閉="sytetia_msgnetdead_response";
	private Button btnConfirm = null;

	public NetworkErrorUI(Activity kMainActivity) {
		super(kMainActivity);
		APLog.d("錯誤訊息UI", "onCreate", "");
		super.LoadFromXML("molosportapi_msgnetdead", null);
		//取得尚未顯示的View資訊
		int iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "button_confirm");

		btnConfirm = (Button)m_kRootView.findViewById(iResourceID);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				APLog.e("錯誤訊息UI", "onClick", "確認btn Cllicked");

				// 通知Service已關閉UI
				btnConfirm.setEnabled(false);
				sendResult();
			}
		});
	}

	@Override
	public void OnDisplay() {
		super.OnDisplay();
		if (btnConfirm!=null)
			btnConfirm.setEnabled(true);
	}

	@Override
	public void Dispose() {
		Hide();
	}

	private void sendResult(){
		APLog.e("錯誤訊息UI","onClick","確認btn Cllicked給Service");

		// The broadcast has no extras; the action alone signals that the message was closed.
		Intent intent = new Intent();
		intent.setAction(動作_a2s_網路問題提示關閉);
		m_k資源擁有者.sendBroadcast(intent);
	}

}
