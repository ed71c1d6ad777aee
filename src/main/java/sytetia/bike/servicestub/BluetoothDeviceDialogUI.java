/*
 * Dialog form for picking a Bluetooth bike, where a ViewFlipper switches between searching,
 * search-again, device-list and connecting pages. The owner opens it with 顯示介面, which can seed a
 * comma-separated address list, and passes discovery events in through 更新介面. User actions go back
 * out as broadcasts: a chosen address with 廣播_atos_連線, or a new search with 廣播_atos_重新搜尋. The
 * adapter and deviceList are always filled and cleared together, and deviceList backs the
 * duplicate check.
 */
package sytetia.bike.servicestub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import sytetia.base.ui.Form;
import sytetia.base.util.APLog;
import sytetia.base.util.UIUtils;

/**
 * 藍芽裝置界面顯示UI 
 */
public class BluetoothDeviceDialogUI extends Form {

	// 子畫面(元件內建順序)
	private static final int CHILD_DISCOVERING		= 1; //搜尋中
	/**
	 * These indices must match the order of the flipper's children in the molosportapi_btdialog
	 * layout. Reordering that layout changes what every setDisplayedChild call shows.
	 */
	private static final int CHILD_DISCOVER_AGAIN	= 2; //重新搜尋
	private static final int CHILD_DEVICE_LIST 		= 3; //裝置清單
	private static final int CHILD_CONNECTING 		= 4; //連接中

	// 介面事件
	public static final int 介面事件_stoa_新增裝置	= 201; //新增裝置
	/**
	 * Event codes passed as i介面事件 to 更新介面.
	 */
	public static final int 介面事件_stoa_搜尋完畢	= 202; //搜尋完成

	// Intent 參數名稱
	public static final String 參數_裝置位址	= "sytetia_bt_device_addr"; //裝置位址

	// 廣播 Action 名稱
	public static final String 廣播_atos_連線	= "sytetia_bt_connect";       //連接
	/**
	 * Action names broadcast to the service side; the connect action carries the address under
	 * 參數_裝置位址.
	 */
	public static final String 廣播_atos_重新搜尋	= "sytetia_bt_search_again";  //重新搜尋
	public static final String 廣播_atos_關閉介面 = "sytetia_bt_close_ui";           //關閉藍芽UI

	// 顯示模式
	private static final int MODE_SEARCH		= 0;	// 搜尋中
	/**
	 * Modes accepted by 顯示介面, each mapped below to a flipper child index.
	 */
	private static final int MODE_DEVICE_LIST	= 1;	// 裝置清單
	private static final int MODE_CONNECTING	= 2;	// 連接中

	// ViewFlipper
	private ViewFlipper pageFlipper = null;
	// 重新搜尋按鈕
	private Button btnSearchAgain = null;
	// Bluetooth裝置清單Adapter
	private BluetoothDeviceListAdapter deviceListAdapter;
	// 透過service取得的裝置清單
	private ArrayList<String> deviceList = new ArrayList<String>();
	// 目前所顯示的子Id
	private int currentChildId = -1;

	public BluetoothDeviceDialogUI(Activity kMainActivity) {
		super(kMainActivity);
		APLog.d("BluetoothDialog", "onCreate", "");

		super.LoadFromXML("molosportapi_btdialog",null);

		// Widgets are looked up by resource name through UIUtils.GetResourceID, so the layout must
		// define each of these ids or findViewById returns null.
		int iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "molosportapi_view_switcher");
		pageFlipper = (ViewFlipper) m_kRootView.findViewById(iResourceID);

		// 「重新搜尋」按鈕
		iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "molosportapi_btn_search_again");
		btnSearchAgain = (Button) m_kRootView.findViewById(iResourceID);
		btnSearchAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除之前搜尋到的裝置資訊
				deviceListAdapter.clear();
				// Both collections are cleared so that isDeviceExists starts empty for the new
				// search.
				deviceList.clear();
				// 切換到搜尋中的介面
				pageFlipper.setDisplayedChild(CHILD_DISCOVERING);
				// 重新搜尋
				broadcastEvent(廣播_atos_重新搜尋);
			}
		});

		// 裝置清單畫面
		iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "layout", "molosportapi_devicelist_item");
		// Each row is inflated from molosportapi_devicelist_item, and the icon and text ids below
		// must be set before the list draws any row.
		deviceListAdapter = new BluetoothDeviceListAdapter(m_k資源擁有者, iResourceID);

		iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "devicelist_item_icon");
		deviceListAdapter.SetItemIconResourceID(iResourceID);
		iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "devicelist_item_name");
		deviceListAdapter.SetItemTextResourceID(iResourceID);

		// 裝置清單
		iResourceID = UIUtils.GetResourceID(m_k資源擁有者, "id", "molosportapi_device_list");
		// The list view shows the same adapter that 顯示介面 and 更新介面 fill.
		ListView k裝置清單介面 = (ListView)m_kRootView.findViewById(iResourceID);
		k裝置清單介面.setAdapter(deviceListAdapter);
		// 點選裝置
		k裝置清單介面.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 切換到連線中的介面
				pageFlipper.setDisplayedChild(CHILD_CONNECTING);

				// 裝置位址
				String sz裝置位址 = (String) deviceListAdapter.getItem(position);

				APLog.d("BluetoothDialog", "k裝置清單介面.setOnItemClickListener", "使用者點擊裝置:" + sz裝置位址);

				// 連接
				broadcastEventWithString(廣播_atos_連線, 參數_裝置位址, sz裝置位址);
			}
		});
	}

	@Override
	public void Dispose() {
		關閉介面();
	}

	/**
	 * 顯示介面
	 */
	public void 顯示介面(int i顯示模式, String sz裝置清單) {
		// 顯示對話方塊
		Display();

		// A null list keeps the current entries, while a non-null one replaces them, with no
		// duplicate check. For example, "AA:BB,CC:DD" gives two entries, and an empty string still
		// gives one empty entry.
		if (sz裝置清單 != null) {
			// 先清除之前的裝置清單
			deviceListAdapter.clear();
			deviceList.clear();
			// 設定裝置清單到Adapter
			String[] arsz裝置位址 = sz裝置清單.split(",");
			int i裝置數量 = arsz裝置位址.length;
			for (int i = 0; i < i裝置數量; i++) {
				deviceListAdapter.add(arsz裝置位址[i]);
				deviceList.add(arsz裝置位址[i]);
			}
		}

		// Each known mode picks a flipper page.
		if (MODE_SEARCH == i顯示模式) {
			// 顯示「搜尋中」的畫面
			currentChildId = CHILD_DISCOVERING;
		}
		else if (MODE_DEVICE_LIST == i顯示模式) {
			// 顯示搜尋到的裝置
			currentChildId = CHILD_DEVICE_LIST;
		}
		else if (MODE_CONNECTING == i顯示模式) {
			// 顯示「連接中」的畫面
			currentChildId = CHILD_CONNECTING;
		}
		else {
			// 收到不明的顯示模式
			APLog.e("BluetoothDialog", "解析Intent", "收到未知的顯示模式:" + i顯示模式);
		}

		// An unknown mode leaves currentChildId unchanged, so the previously chosen page index is
		// shown again.
		pageFlipper.setDisplayedChild(currentChildId);
	}

	/**
	 * 關閉介面
	 */
	public void 關閉介面() {
		Hide();
	}

	/**
	 * 更新介面內容
	 */
	public void 更新介面(int i介面事件, String sz參數) {

		// Any other event code is ignored.
		switch (i介面事件) {
			case 介面事件_stoa_新增裝置:
				//檢查資料物件是否已存在清單中,不存在時加入
				if (!isDeviceExists(sz參數)){
					deviceListAdapter.add(sz參數);
					deviceList.add(sz參數);
				}
				//顯示裝置清單頁面
				pageFlipper.setDisplayedChild(CHILD_DEVICE_LIST);
				break;
			case 介面事件_stoa_搜尋完畢:
				//未找到裝置則顯示重新搜尋Btn
				if (deviceListAdapter.getCount() == 0)
					pageFlipper.setDisplayedChild(CHILD_DISCOVER_AGAIN);
				break;
		}
	}

	/**
	 * @note 判斷現有的裝置清單中，是否存有該項目
	 * @param sz新裝置位址 新裝置位址
	 * @return 回傳是否存在
	 */
	private boolean isDeviceExists(String sz新裝置位址){
		boolean isExists = false;
		for (String sz位址 : deviceList ) {
			// Exact, case-sensitive string match, so "aa:bb" and "AA:BB" count as different
			// devices.
			if (sz位址.equals(sz新裝置位址))	// 裝置位址相同，代表已存在
			{
				isExists = true;
				break;
			}
		}

		return isExists;
	}

	/**
	 * 廣播事件
	 */
	private void broadcastEvent(String sz動作) {
		APLog.d("BluetoothDialog", "廣播事件", "傳送廣播事件:" + sz動作);

		// The intent carries only an action, so any receiver registered for that action gets it.
		Intent intent = new Intent();
		intent.setAction(sz動作);
		m_k資源擁有者.sendBroadcast(intent);
	}

	/**
	 * 廣播事件，帶字串參數
	 */
	private void broadcastEventWithString(String sz動作, String sz參數名稱, String sz參數值) {
		APLog.d("BluetoothDialog", "廣播事件_帶字串參數", "傳送廣播事件:" + sz動作);

		Intent intent = new Intent();
		intent.setAction(sz動作);
		// The address travels as a string extra under the given name.
		intent.putExtra(sz參數名稱, sz參數值);
		m_k資源擁有者.sendBroadcast(intent);
	}

}
