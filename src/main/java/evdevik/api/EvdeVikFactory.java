/*
 * Concrete factory that hands the Activity it was built with to every network and billing object
 * it creates. CreateNetwork always builds a Network for the given main service number.
 * CreateBilling builds a YoeDepositBilling only for BILLING_TYPE_YOE. Init and Dispose do nothing.
 */
package evdevik.api;

import android.app.Activity;

import evdevik.billing.YoeDepositBilling;
import evdevik.net.Network;

public class EvdeVikFactory extends IFactory
{
	//--------------------------------------------------
	protected Activity m_kActivity = null;

	//--------------------------------------------------
	public EvdeVikFactory( Activity activity )
	{
		this.m_kActivity = activity;
	}

	//--------------------------------------------------
	@Override
	public void Init()
	{
	}

	//--------------------------------------------------
	@Override
	public void Dispose()
	{
		
	}

	//--------------------------------------------------
	@Override
	public INetwork CreateNetwork( int iMainServiceNo )
	{
		INetwork k網路系統 = new Network( iMainServiceNo, m_kActivity );
		return k網路系統;
	}

	//--------------------------------------------------
	@Override
	public IBilling CreateBilling( int iBillingType )
	{
		IBilling k儲值物件 = null;

		switch (iBillingType)
		{
			case BILLING_TYPE_YOE:
				k儲值物件 = new YoeDepositBilling( m_kActivity );
				break;
			// Any other type, for example 2, returns null, so callers must check the result.
			default:
				break;
		}

		return k儲值物件;
	}
}
