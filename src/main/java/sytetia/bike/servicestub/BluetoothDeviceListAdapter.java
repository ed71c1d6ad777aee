/*
 * ArrayAdapter of Bluetooth address strings. A row shows the paired icon only for the address set
 * with SetPairedDeviceAddress, and appends mLastConnectedString to the last-connected address.
 * SetItemIconResourceID and SetItemTextResourceID must be called before any row is drawn.
 */
package sytetia.bike.servicestub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @note 自訂藍芽裝置清單畫面類別
 * 
 */
public class BluetoothDeviceListAdapter extends ArrayAdapter<String> {

	/**
	 * Layout resource inflated for each new row.
	 */
	private int mResource;
	private LayoutInflater mInflater;

	// 已配對裝置位址
	private String mPairedDeviceAddress = "";

	// 最後連線裝置位址
	private String mLastConnectedDeviceAddress = "";

	// 「最後連線」字串
	private String mLastConnectedString = "";

	// 圖片的ID
	private int mIconResourceID;

	// 文字的ID
	private int mTextResourceID;

	public BluetoothDeviceListAdapter(Context context, int resource) {
		super(context, resource);

		mResource = resource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Both addresses default to empty, so no non-empty address matches until they are set.
	 */
	public void SetPairedDeviceAddress(String szMacAddr) {
		mPairedDeviceAddress = szMacAddr;
	}

	public void SetLastConnectedDeviceAddress(String szMacAddr) {
		mLastConnectedDeviceAddress = szMacAddr;
	}

	public void SetLastConnectedString(String szString) {
		mLastConnectedString = szString;
	}

	public void SetItemIconResourceID(int resourceID) {
		mIconResourceID = resourceID;
	}

	public void SetItemTextResourceID(int resourceID) {
		mTextResourceID = resourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row is reused as it is; the icon visibility and text below are always reset,
		// so old values never remain.
		if (convertView == null) {
			// if it's not recycled, inflate a new view
			view = mInflater.inflate(mResource, null);
		} else {
			// View is being recycled, retain the old view
			view = convertView;
		}

		String szMacAddr = getItem(position);

		// 是否為已配對裝置

		ImageView imageView = (ImageView) view.findViewById(mIconResourceID);
		// A compareTo result of 0 means the strings are exactly equal, case included.
		if (szMacAddr.compareTo(mPairedDeviceAddress) == 0) {
			// 是已配對的裝置
			// 顯示配對狀態的圖示
			imageView.setVisibility(View.VISIBLE);
		} else {
			// 不是已配對的裝置
			// 隱藏配對狀態的圖示
			imageView.setVisibility(View.INVISIBLE);
		}

		TextView textView = (TextView) view.findViewById(mTextResourceID);
		// With the caption "Last", address "AA:BB" shows as "AA:BB    Last", separated by four
		// spaces.
		if (szMacAddr.compareTo(mLastConnectedDeviceAddress) == 0) {
			// 是最後連線的裝置
			// 在裝置位址的後面加上「最後連線」字串
			textView.setText(szMacAddr + "    " + mLastConnectedString);
		} else {
			// 不是最後連線的裝置
			textView.setText(szMacAddr);
		}

		return view;
	}
}
