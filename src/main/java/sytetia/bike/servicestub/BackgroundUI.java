/*
 * Form that loads the molosportapi_background layout when constructed. Disposing it only hides it.
 */
package sytetia.bike.servicestub;

import android.app.Activity;

import sytetia.base.ui.Form;
import sytetia.base.util.APLog;

/**
 * 背景UI 
 */
public class BackgroundUI extends Form {

	public BackgroundUI(Activity kMainActivity) {
		super(kMainActivity);
		APLog.d("背景UI", "onCreate", "");
		super.LoadFromXML("molosportapi_background", null);
	}

	@Override
	public void Dispose() {
		Hide();
	}
}
