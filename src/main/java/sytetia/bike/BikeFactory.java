/*
 * Factory that hands out the concrete BikeServiceStub as an IBikeServiceStub, so callers depend
 * only on the abstract type.
 */
package sytetia.bike;

import sytetia.bike.servicestub.BikeServiceStub;

/**
 * @note 腳踏車工廠類別(負責建立各個模組的實體建構函數)
 * 
 */
public class BikeFactory {

	public static IBikeServiceStub CreateBikeServiceStub() {
		IBikeServiceStub kBikeServiceStub = new BikeServiceStub();
		return kBikeServiceStub;
	}

}
