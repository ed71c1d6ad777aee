/*
 * Test screen that creates a NetworkAPI, points it at a development server and connects during
 * start-up. It then polls the API for events on the main thread until the activity is destroyed.
 * Polling starts 100 ms after onCreate and repeats through a self-reposting Runnable. onDestroy
 * stops the polling and then disconnects.
 */
package evdevik.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import molo.network.R;

import evdevik.api.IBilling;
import evdevik.api.IFactory;
import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.unity.NetworkAPI;

public class MainActivity extends Activity {

	// 存放接收訊息的ListView
	private ArrayList<String> m_listMsg = new ArrayList<String>();
	private ArrayAdapter<String> m_kAdapter = null;

	private TextView m_kTextView = null;
	private int m_iCounter = 0;
	
	private NetworkAPI m_kNetworkAPI = null;
		
	private IFactory 						m_k工廠 = null;
	private INetwork 						m_k網路系統 = null;
	private INetService 				m_k中控服務 = null;
	private IBilling						m_kYoe儲值 = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        m_kTextView = (TextView) findViewById(R.id.display_always);
        ListView kListView = (ListView) findViewById(R.id.automatic);

        m_kAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                m_listMsg);

        kListView.setAdapter(m_kAdapter);

        // 開啟手動更新timer
        m_pkTimerHandler = new Handler();

        // The runnable reposts itself with zero delay, so ReceiveEvent runs on every pass of the
        // main thread's message loop until onDestroy removes it.
        m_pkUpdateTimer = new Runnable() {
            public void run() {
                ReceiveEvent();
                m_pkTimerHandler.postDelayed(this, 0);                
            }
        };

        m_pkTimerHandler.postDelayed(m_pkUpdateTimer, 100);
        m_kNetworkAPI = new NetworkAPI(15815, this);
		
        // The extras server_ip and server_port point the app at another server.
        String szServerIP = getIntent().getStringExtra("server_ip");
        m_kNetworkAPI.SetServerIP_DevelopVersion(szServerIP != null ? szServerIP : "172.16.3.81",
                getIntent().getIntExtra("server_port", 5980));

    	// Connect runs after the timer is posted. The first poll still waits until onCreate
    	// returns, because the Runnable runs from the main thread's message loop.
    	m_kNetworkAPI.Connect();
        // 先讓中控連接
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling is removed before Disconnect, so ReceiveEvent stops calling into the NetworkAPI
        // once it is disconnected.
        m_pkTimerHandler.removeCallbacks(m_pkUpdateTimer);
        m_kNetworkAPI.Disconnect();
    }

    // 收到event
    private void ReceiveEvent() {
    
    	// Runs on every pass of the main loop. Each result is written to the error log, and a null
    	// result appears as "null" through string concatenation.
    	String strEvent = m_kNetworkAPI.GetEvent();
    	Log.e("asdfasdf", "asdfasdf: " + strEvent );
    	m_kNetworkAPI.GetLastPacketServiceNo();
    }



    /**
     * Set in onCreate, and onDestroy relies on both being set.
     */
    private Handler m_pkTimerHandler = null;
    private Runnable m_pkUpdateTimer = null;

	
}
