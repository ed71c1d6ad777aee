/*
 * Process-wide factory holder: UseFactory installs a concrete factory and calls its Init, and only
 * after that does GetInstance return it instead of null.
 */
package evdevik.api;

public abstract class IFactory
{
	public static final int BILLING_TYPE_YOE = 1;
	
	private static IFactory m_kFactory = null;

	//--------------------------------------------------
	public static void UseFactory( IFactory kFactory )
	{
		m_kFactory = kFactory;
		// A null argument throws NullPointerException here, after the field has already been set
		// to null.
		m_kFactory.Init();
	}

	//--------------------------------------------------
	public static IFactory GetInstance()
	{
		return m_kFactory;
	}

	//--------------------------------------------------
	abstract public void Init();
	abstract public void Dispose();	
	abstract public INetwork CreateNetwork( int iMainServiceNo );
	abstract public IBilling CreateBilling( int iBillingType );
}
