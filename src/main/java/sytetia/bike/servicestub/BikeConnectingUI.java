/*
 * Form that shows the molosportapi_connecting layout while a bike connects. Dispose only hides it
 * and releases nothing.
 */
package sytetia.bike.servicestub;

import android.app.Activity;

import sytetia.base.ui.Form;
import sytetia.base.util.APLog;

/**
 * 腳踏車連線中UI 
 */
public class BikeConnectingUI extends Form {

	public BikeConnectingUI(Activity kMainActivity) {
		super(kMainActivity);
		APLog.d("腳踏車連線中UI", "onCreate", "");
		super.LoadFromXML("molosportapi_connecting",null);

	}

	@Override
	public void Dispose() {
		Hide();
	}
}
