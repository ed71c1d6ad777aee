/*
 * Prompt form whose single button broadcasts ACTION_SWITCH_TO_BT with the extra "true" to the
 * service side. The button disables itself on click so repeated taps do not send the message
 * again, and OnDisplay enables it again each time the form is shown.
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
 * 提示連接選取UI 
 */
public class ConnectPromptUI extends Form {

	/**
	 * The same string is used both as the broadcast action and as the extra's key.
	 */
	private static final String ACTION_SWITCH_TO_BT = "sytetia_switch2bt_response";

	private Button btnBluetooth = null;

	public ConnectPromptUI(Activity kMainActivity) {
		super(kMainActivity);
		APLog.d("SwitchToBTActivity", "onCreate", "");
		super.LoadFromXML("molosportapi_msgbox", null);
		//取得尚未顯示的View資訊
		int iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "button_usb_bt");

		btnBluetooth = (Button)m_kRootView.findViewById(iResourceID);
		btnBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				APLog.e("提示連接UI", "onClick", "藍芽連接UI Cllicked -----");
				if (btnBluetooth!=null)
				btnBluetooth.setEnabled(false);
				sendResult(true);
			}
		});
	}

	@Override
	public void OnDisplay() {
		if (btnBluetooth!=null)
		btnBluetooth.setEnabled(true);
	}

	@Override
	public void Dispose() {
		Hide();
	}

	//回傳結果給Service側
	private void sendResult(boolean b是否用藍牙) {
		APLog.e("提示連接UI", "onClick", "廣播藍芽連接UI Cllicked給Service ---------------------------------------------------");

		Intent intent = new Intent();
		intent.setAction(ACTION_SWITCH_TO_BT);
		// The choice is sent as the text "true" or "false", not as a boolean, so a receiver must
		// read a string extra.
		if (b是否用藍牙)
			intent.putExtra(ACTION_SWITCH_TO_BT,"true");
		else
			intent.putExtra(ACTION_SWITCH_TO_BT,"false");
		m_k資源擁有者.sendBroadcast(intent);
	}

}
