/*
 * Holds no data: the class has no fields and its constructor does nothing.
 */
package sytetia.bike;

/**
 * 個人資訊
 * 
 */
public class IMyInfo {

	public IMyInfo() {
	}

}
