/*
 * Activity with no layout that asks the system to turn Bluetooth on as soon as it is created. It
 * reports the user's answer through BikeServiceStub.廣播BT權限結果 and then closes itself.
 */
package sytetia.bike.servicestub;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import sytetia.base.util.APLog;

/**
 * 藍芽開啟UI 
 */
public class BTEnableActivity extends Activity {

	/**
	 * Request code matched in onActivityResult, so only the enable-Bluetooth reply is broadcast.
	 */
	public static final int REQUEST_ENABLE_BT = 88;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		APLog.e("BTEnableActivity", "onActivityResult", "收到藍牙開啟結果:" + requestCode + " " + resultCode);
		if (requestCode == REQUEST_ENABLE_BT)
		{
			if (Activity.RESULT_OK == resultCode)
				BikeServiceStub.廣播BT權限結果(this, true);
			else
				BikeServiceStub.廣播BT權限結果(this,false);
		}
		// Sets result 1 and finishes even when the request code does not match, so the activity
		// never stays open.
		setResult(1);
		finish();
	}
}
