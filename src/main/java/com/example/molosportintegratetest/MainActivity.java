/*
 * Runs a polling loop on a main-thread Handler against a bike service stub. onCreate queues the
 * Runnable and creates the stub, onStart subscribes with this activity, onStop cancels the
 * subscription and onDestroy removes the Runnable. Each tick calls Update and checks the auth
 * status. While authenticated, every tick calls GetBikeDevice, and a centered toast appears on the
 * first successful tick only. The first tick runs from the looper after onCreate returns, so the
 * stub is already assigned by then even though the post comes first.
 */
package com.example.molosportintegratetest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import sytetia.bike.BikeFactory;
import sytetia.bike.IBikeServiceStub;

public class MainActivity extends Activity {

	private Handler m_k主服務Handler = new Handler();
	/**
	 * Delay in milliseconds between ticks; 1 means the loop reposts itself about as fast as the
	 * main looper can run it.
	 */
	private int m_i執行週期 = 1;

	/*------------------------------------------------------------------------
	 * 用來定時自動更新的工作內容
	-------------------------------------------------------------------------*/
	Runnable m_k主服務Runnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			執行工作();
			// Re-posting this same Runnable keeps the loop going until onDestroy removes it.
			m_k主服務Handler.postDelayed( this, m_i執行週期 );
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );

		// 開始主服務
		m_k主服務Handler.postDelayed( m_k主服務Runnable, m_i執行週期 );
		m_kServiceStub = BikeFactory.CreateBikeServiceStub();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		m_kServiceStub.Subscribe("DemoDeveloper",MainActivity.this);
	}

	@Override
	public void onStop()
	{
		// Cancelled before super.onStop, so the stub stops delivering to this activity while it is
		// hidden; onStart subscribes again.
		m_kServiceStub.CancelSubscribe();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{        
		// Without this the Handler keeps re-posting and holds the destroyed activity alive.
		m_k主服務Handler.removeCallbacks( m_k主服務Runnable );
		super.onDestroy();
	}

	private void 執行工作() 
	{
		m_kServiceStub.Update();
		if( IBikeServiceStub.EAuthStatus.Auth_Succeed == m_kServiceStub.GetAuthStatus() )                    
        {
			m_kServiceStub.GetBikeDevice();
			// 認證成功後只顯示一次提示
			if(!toastShown){
			    Toast toast = Toast.makeText(getApplicationContext(), "asdf", Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				// The flag is never reset, so a later loss and return of authentication does not
				// show the toast again for this activity instance.
				toastShown = true;
			}
        }	

	}
	
	
	/*------------------------------------------------------------------------
	 * 包含的控制項目
	-------------------------------------------------------------------------*/

	private boolean toastShown = false;
	
	
	TextView	m_k轉向UI = null;
	Button 		m_k按鈕UI = null;
	
	IBikeServiceStub m_kServiceStub = null;

}
