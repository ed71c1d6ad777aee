package sytetia.base.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @note 資料容器
 * 
 * Java泛型容器
 */
public class DataContainer {

	// 可傳入任何型別物件的Map
	private HashMap<String, Object> dataMap;

	// Map key Iterator
	private Iterator<Map.Entry<String, Object>> m_kIter = null;

	/**
	 * @note 建構函數
	 */
	public DataContainer() {
		dataMap = new HashMap<String, Object>();
	}

	/**
	 * @note 加入一資料物件
	 * @param szKey
	 *            該資料物件的Key
	 * @param objValue
	 *            該資料物件本身
	 */
	public void Add(String szKey, Object objValue) {
		dataMap.put(szKey, objValue);
	}

	/**
	 * @note Get某一Key的物件值
	 * @param szKey
	 */
	public Object Get(String szKey) {
		return dataMap.get(szKey);
	}

	/**
	 * @note Get Map第一個Key
	 */
	public String GetFirstKey() {
		String szKey = null;
		// Iterator
		m_kIter = dataMap.entrySet().iterator();
		if (m_kIter.hasNext()) {
			Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) m_kIter.next();
			szKey = pairs.getKey();
		}
		return szKey;
	}

	/**
	 * @note Get Map下個Key
	 */
	public String GetNextKey() {
		String szKey = null;
		// GetFirstKey must run first, since m_kIter starts as null. Null is returned once the keys
		// run out.
		if (m_kIter.hasNext()) {
			Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) m_kIter.next();
			szKey = pairs.getKey();
		}
		return szKey;
	}

}
