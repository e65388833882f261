/*
 * Runs a watch face on the SmartWatch 2 control. Lifecycle and power callbacks start and stop a
 * repeating AlarmManager broadcast together with battery, phone, Wi-Fi, ringer and location
 * monitoring, and each listener writes what it learns into the shared commondata singleton. Every
 * frame goes through updateDisplay, which has commondata render and optimize an image under
 * commondata.lock and sends it to the watch. Location fixes start throttled weather fetches on a
 * worker thread that runs this object. Touch, swipe and key events map watch coordinates to
 * regions through commondata, toggle stored preferences, open other controls or switch the screen
 * state. starttimer and stoptimer are meant to be paired, because the monitoring flags decide
 * which receivers stopMonitor unregisters.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.lang.reflect.Method;

class NfControl extends ManagedControlExtension implements LocationListener, Runnable
{
	/**
	 * Shared singleton that holds sensor state, preferences and drawing buffers; the listeners
	 * here write into it and updateDisplay reads from it.
	 */
	commondata cdata=commondata.getInstance();

	public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	
	private int mWidth = 220;
    private int mHeight = 176;
	
    // クロックタイマーの状態
    private Boolean clocktimerenabled = false;
    /**
     * Handed to commondata together with mAlarmHandler in the constructor; its run redraws the
     * face and then checks whether weather is due.
     */
    private AlarmCallback mAlarm = new AlarmCallback();
    /**
     * Created once in the constructor, so it is bound to the looper of the thread that builds this
     * control.
     */
    private Handler mAlarmHandler = null;
    
    // 天気情報などの更新
    private LocationManager mLocationManager;
    /**
     * Holds the most recently started weather worker; each new fetch overwrites it.
     */
    private Thread thread;
    
    // 有効なイベント
	private boolean battregistered = false;
	/**
	 * Each flag records a registration made in startMonitor, so stopMonitor undoes only what was
	 * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean signalmonitoring = false;
	private boolean ringermonitoring = false;
	private boolean wifimonitoring = false;

    // バッテリー情報
    private BroadcastReceiver mBattInfoReceiver = new BroadcastReceiver()
    {
    	@Override
        public void onReceive(Context context, Intent intent)
        {
        	// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon
        	// as the receiver is registered; the volume branch does nothing.
        	if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
            {
        		// A missing level or plug extra is read as 0; a plugged value of 0 means not
        		// plugged.
        		cdata.setBattery(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            } else if( intent.getAction().equals(VOLUME_CHANGED_ACTION))
            {
            }
        }
    };
 
    /**
     * Set in startMonitor only when signal monitoring is allowed; stopMonitor calls listen on it
     * only while signalmonitoring is true.
     */
    private TelephonyManager telMan;

    private static String TELEPHONY_SERVICE = "phone";

	// Wifi
	private static String WIFI_SERVICE = Context.WIFI_SERVICE;
    /**
     * The hotspot state broadcast carries its state under this key, and the five constants below
     * are the values compared in mWifiBroadcastReceiver.
     */
    public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
	   
    // その他情報
    public static final String EXTRA_AVAILABLE_TETHER = "availableArray";
    public static final String EXTRA_ACTIVE_TETHER = "activeArray";
    public static final String EXTRA_ERRORED_TETHER = "erroredArray";

    // コンストラクタ
    public NfControl(Context context, String hostAppPackageName,ControlManagerSmartWatch2 controlManager,Intent intent)
    {
        // クラス各所で利用できるように値として保存
        super(context, hostAppPackageName,controlManager,intent);

        // The first context stored in the singleton is kept, and later instances reuse it for
        // receivers, alarms and preferences.
        if(cdata.context==null)
        {
        	cdata.context=context;
        }
    	// initall runs on every construction, even when the context was already set.
    	cdata.initall(context.getResources());
        // Used by the Wi-Fi receiver, the tethering reflection calls and changewifi.
        wifi = (WifiManager)context.getSystemService(WIFI_SERVICE);
        
    	if( mAlarmHandler==null)
        	mAlarmHandler = new Handler();
        
        // Registers the handler and callback with commondata; nothing in this class posts to the
        // handler itself.
        cdata.SetAlarmHandler(mAlarmHandler,mAlarm);
        
        // 画面ON状態へ
        cdata.screen_state=0;
    }

	
///////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onResume()
    {
    	// Opens the shared wake lock with the same arguments used when waking in onPowerstate and
    	// onKey.
    	cdata.open_wakelock(1,15000);
    	System.gc();

    	// screen_state 0 is the normal display and redraws every second; any other state redraws
    	// every 59 seconds, which task_scheduleTimer aligns to minute boundaries.
    	if(cdata.screen_state==0){
    		cdata.update_interval = 1;
    	}else{
    		cdata.update_interval = 59;
    	 }
    	 
    	 // Registers the monitors and schedules the alarm; onPause undoes both through stoptimer.
    	 starttimer();
    	 
    	//最適化情報更新
    	 cdata.resetOptimize();
    	 
    	 // 一度描画
    	 updateDisplay();
    }
	
    // 一時停止
    public void onPause()
    {
    	stoptimer();
    	
    	// Wake Lock close
    	cdata.close_wakelock();
    }

    // 終了
    public void onDestroy()
    {
    	// Wake Lock close
    	cdata.close_wakelock();
    }

    // タイマー・監視の開始・停止
    private void starttimer(){
		 // Always passes true, so scheduling always takes the RTC_WAKEUP branch.
		 startMonitor();
		 task_scheduleTimer(cdata.update_interval,true);
	 }
	 
    private void stoptimer(){
    	 // Unregisters monitors before cancelling the alarm; both are guarded by flags, so calling
    	 // this twice is harmless.
    	 stopMonitor();
		 task_unscheduleTimer();
	 }
	 
	// タイマー処理（タイマー起動）
	private void task_scheduleTimer(int nexttimer,Boolean dowhilesleep)
	{
		//タイマー起動
		Intent intent = new Intent(cdata.context, AlarmTask.class);
		// Request code 0 with an explicit AlarmTask intent; task_unscheduleTimer builds an equal
		// PendingIntent, so its cancel matches this alarm, and scheduling again replaces the
		// earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(cdata.context, 0, intent, 0);
		AlarmManager am = (AlarmManager)cdata.context.getSystemService(Context.ALARM_SERVICE);

		// Starting point in epoch milliseconds; the first alarm fires one interval later unless
		// alignment moves it.
		long firstTime = System.currentTimeMillis();// タイマー開始する時間
		
		// システムの時刻にあわせる
		
		if( dowhilesleep){
			// Repeat period in milliseconds, computed in int before widening, which is enough for
			// intervals of a few minutes.
			long nextTime=nexttimer*1000;
			firstTime += nexttimer*1000;
 
			// 20秒以上の表示周期は境界の時間にあわせる
			if(nexttimer>=20){
				long aligntime=firstTime % 60000;
				if( aligntime<(nexttimer*1000))
					firstTime =firstTime-aligntime+3000;
				else
					firstTime =60000-aligntime+firstTime+3000;
			}
			
			// RTC_WAKEUP wakes the device, so the face keeps updating while the phone sleeps.
			am.setRepeating(AlarmManager.RTC_WAKEUP,firstTime, nextTime, sender);
		}else{
			 //Setrepeatingメソッドを呼び出す
			 firstTime += nexttimer*1000;// タイマー開始する時間	
			 // Non-waking RTC alarm; starttimer never takes this branch.
			 am.setRepeating(AlarmManager.RTC,firstTime, nexttimer, sender);
		 }

		// Lets task_unscheduleTimer skip building a cancel intent when nothing was scheduled.
		clocktimerenabled=true;
	}
	
	// タイマー処理（タイマー停止）
	private void task_unscheduleTimer()
	{
		// Cancels both the alarm and the PendingIntent built from an equal intent, so no further
		// ticks reach AlarmTask.
		if(clocktimerenabled)
		{
			Intent intent = new Intent(cdata.context, AlarmTask.class);
			PendingIntent sender = PendingIntent.getBroadcast(cdata.context, 0, intent, 0);
			AlarmManager am = (AlarmManager)cdata.context.getSystemService(Context.ALARM_SERVICE);
	
			am.cancel(sender);
			sender.cancel();
		}
		clocktimerenabled=false;
	}
	
    //
    // Powerstate監視
    //
    public void onPowerstate(int powermode)
    {
    	// 動作を一時停止
    	stoptimer();
    	
	   	//画面モードを状態に応じて変更する。タッチ時に回避有
	   	cdata.screen_state_change=System.currentTimeMillis();
		// powermode 1 enters low power: releases the wake lock, sets screen_state 1 and uses the
		// preferred interval; any other value wakes with a 1-second interval. The timer was
		// stopped first so starttimer reschedules at the new rate, and screen_state_change feeds
		// the 1-second window in onKey.
		if(powermode==1) {
            // Wake Lock close
		    cdata.close_wakelock();
		    // Clears the flag that onKey sets when the back button wakes the screen.
		    cdata.optionwake=false;
		    cdata.screen_state=1;
	    	cdata.update_interval=cdata.pref_interval_time;
			updateDisplay();
		}else {
		    // Wake Lock open
		    cdata.open_wakelock(1,15000);
			cdata.screen_state=0;
			cdata.update_interval=1;
			updateDisplay();
		}
		starttimer();
    }

    //
    // センサ・バッテリーの監視
    //
    protected void startMonitor()
    {
    	IntentFilter intentFilter;
    	intentFilter = new IntentFilter();
    	intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
   		intentFilter.addAction(VOLUME_CHANGED_ACTION);
    	// The battery receiver is always registered, whatever the debug preferences say.
    	cdata.context.registerReceiver(mBattInfoReceiver, intentFilter);
    	battregistered=true;
        
        // Signal
    	if(!cdata.pref_debug_nosignal)
    	{
	        telMan = (TelephonyManager) cdata.context.getSystemService(TELEPHONY_SERVICE);
	        if(telMan!=null)
	        {
	        	// Only service state and signal strength callbacks change commondata; the other
	        	// events just call super.
	        	telMan.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR
	        			| PhoneStateListener.LISTEN_CALL_STATE
	        			| PhoneStateListener.LISTEN_CELL_LOCATION
	        			| PhoneStateListener.LISTEN_DATA_ACTIVITY
	        			| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
	        			| PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
	        			| PhoneStateListener.LISTEN_SERVICE_STATE
	        			| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		        signalmonitoring=true;
	        }
    	}
        
    	if(!cdata.pref_debug_nowifi)
    	{
	        // 引数にIntentFilterを渡す
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
	        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	        // Hidden platform actions for hotspot and tethering changes, listed by string because
	        // WifiManager exposes no public constant for them.
	        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
	        filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
	
	        cdata.context.registerReceiver(mWifiBroadcastReceiver, filter);
	        wifimonitoring=true;
    	}
        
        // ステータス変更を取得
        IntentFilter rfilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // Its receiver does nothing; it is registered and unregistered in step with the other
        // monitors.
        cdata.context.registerReceiver(ringerBroadcastReceiver, rfilter);
        ringermonitoring=true;
        
   		// 位置情報の取得開始
        if(mLocationManager==null)
        	mLocationManager=(LocationManager) cdata.context.getSystemService(Context.LOCATION_SERVICE);
    	// Chooses the best enabled provider for medium accuracy at low power, falling back to the
    	// network provider when none matches. Minimum time and distance are 0, so every fix calls
    	// onLocationChanged, and updateWeather throttles the fetches. Any exception, such as a
    	// missing permission, is swallowed and location simply stays unchanged.
    	if(mLocationManager != null)
    	{
    		Criteria criteria = new Criteria();
    		criteria.setAccuracy( Criteria.ACCURACY_MEDIUM ); // 精度
    		criteria.setPowerRequirement( Criteria.POWER_LOW ); // 省電力
    		try
    		{
    			if(mLocationManager.getBestProvider(criteria,true)==null)
    				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    			else
    				mLocationManager.requestLocationUpdates(mLocationManager.getBestProvider(criteria,true), 0, 0, this);
    		} catch (Exception e) { }
    	}
    }
   
    //
    // センサ・バッテリーの監視停止
    //
    protected void stopMonitor()
    {
        // 電池残量取得の停止
    	if(battregistered)
    		cdata.context.unregisterReceiver(mBattInfoReceiver);
    	// Flags are cleared whether or not a receiver was registered, so the next startMonitor
    	// starts from a known state.
    	battregistered=false;
        
        // Wifi受信停止
    	if(wifimonitoring)
    		cdata.context.unregisterReceiver(mWifiBroadcastReceiver);
        wifimonitoring=false;   

        // 電波状態の受信停止
        if(signalmonitoring)
        	telMan.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE );
        signalmonitoring=false;
        
        if(ringermonitoring)
        	cdata.context.unregisterReceiver(ringerBroadcastReceiver);
        ringermonitoring=false;
        
        // Removing updates for a listener that was never registered has no effect, so this runs
        // unconditionally.
        if(mLocationManager!=null){
        	mLocationManager.removeUpdates(this);
        }
    }
    
    // 受信して処理（何もしない）
    BroadcastReceiver ringerBroadcastReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    	}
    };
            
    // 受信して処理
    private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver()
    {
    	@Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            // Only WIFI_STATE_CHANGED_ACTION documents EXTRA_WIFI_STATE, so the other three
            // actions normally read the WIFI_STATE_UNKNOWN default and reach the last branch.
            // wifi_state ends as 0 when disabled, 1 when enabled and 2 while changing.
            if( action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
            		action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
            		action.equals(WifiManager.NETWORK_IDS_CHANGED_ACTION) ||
            		action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ) {   
            	int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            	if (extra == WifiManager.WIFI_STATE_DISABLED){
            		cdata.wifi_state=0;
            		cdata.wifi_ip="";
            		cdata.wifi_ssid=null;
            	} else if (extra == WifiManager.WIFI_STATE_ENABLED){
            		cdata.wifi_state=1;
            		WifiInfo info = wifi.getConnectionInfo();
            		int ipadr=info.getIpAddress();
            		// getIpAddress holds the address with the first octet in the lowest byte; for
            		// example 0x0101A8C0 gives 192.168.1.1.
            		cdata.wifi_ip=String.format("%01d.%01d.%01d.%01d", (ipadr >> 0)&0xFF, (ipadr >> 8)&0xFF,(ipadr >> 16)&0xFF,(ipadr >> 24)&0xFF);
            		cdata.wifi_ssid=info.getSSID();
            	} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            		cdata.wifi_state=2;
            		cdata.wifi_ip="";
            		cdata.wifi_ssid=null;
            	} else {
            		// Network, ID or supplicant changes refresh IP and SSID only while Wi-Fi is
            		// enabled, which picks up an address assigned after the enable event.
            		if(cdata.wifi_state==1)
            		{
	            		WifiInfo info = wifi.getConnectionInfo();
	            		int ipadr=info.getIpAddress();
	            		cdata.wifi_ip=String.format("%01d.%01d.%01d.%01d", (ipadr >> 0)&0xFF, (ipadr >> 8)&0xFF,(ipadr >> 16)&0xFF,(ipadr >> 24)&0xFF);
	            		cdata.wifi_ssid=info.getSSID();
            		}
            	}
            }else if(action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")){
            	// A missing extra reads as the failed state, which matches neither branch and
            	// leaves wifi_apstate unchanged.
            	int extra2 = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED);
            	if (extra2 == WIFI_AP_STATE_DISABLED){
            		// wifi_apstate is 1 while tethering is still reported, 3 after an enabled
            		// hotspot and 0 when off, with the SSID cleared; an enabled event with no
            		// reported hotspot changes nothing.
            		if(getTetheringStatus())
            			cdata.wifi_apstate=1;
            		else
            		{
            			cdata.wifi_apstate=0;
            			cdata.wifi_apssid=null;
            		}            		
            	} else if (extra2 == WIFI_AP_STATE_ENABLED){
            		if(getTetheringStatus())
            			cdata.wifi_apstate=3;
            	}
            }else if(action.equals("android.net.conn.TETHER_STATE_CHANGED")) {
            	if(getTetheringStatus())
            		cdata.wifi_apstate=1;
            	else
            	{
	        		cdata.wifi_apstate=0;
	        		cdata.wifi_apssid=null;
            	}
            }
        } 
    };
    
    //
    // 電波・SIMの状態更新
    //
    public PhoneStateListener phoneStateListener = new PhoneStateListener(){
    	@Override
    	public void onCallForwardingIndicatorChanged(boolean cfi){
    		super.onCallForwardingIndicatorChanged(cfi);
    	}
    	@Override
    	public void onCallStateChanged(int state,String incomingNumber){
    		super.onCallStateChanged(state,incomingNumber);
    	}
    	@Override
    	public void onCellLocationChanged(CellLocation location){
    		super.onCellLocationChanged(location);
    	}
    	@Override
    	public void onDataActivity(int direction){
    		super.onDataActivity(direction);
    	}
    	@Override
    	public void onDataConnectionStateChanged(int state){
    		super.onDataConnectionStateChanged(state);
    	}
    	@Override
    	public void onMessageWaitingIndicatorChanged(boolean mwi){
    		super.onMessageWaitingIndicatorChanged(mwi);
    	}
    	@Override
        public void onServiceStateChanged(ServiceState serviceState) {
    		// Only these four states are mapped; any other value leaves signal_state as it was.
    		int sg=serviceState.getState();
    		if(sg==ServiceState.STATE_EMERGENCY_ONLY)
    			cdata.signal_state=cdata.SERVICE_EMERGENCY;
    		if(sg==ServiceState.STATE_IN_SERVICE)
    			cdata.signal_state=cdata.SERVICE_INSERVICE;
    		if(sg==ServiceState.STATE_OUT_OF_SERVICE)
    			cdata.signal_state=cdata.SERVICE_OUTSERVICE;
    		if(sg==ServiceState.STATE_POWER_OFF)
    			cdata.signal_state=cdata.SERVICE_PWOFF;
    		super.onServiceStateChanged(serviceState);
    	}
    	@Override
    	public void onSignalStrengthsChanged(SignalStrength signalStrength){
    		// commondata converts the raw strengths into the level drawn on the face.
    		cdata.signal_level = cdata.signaltolevel(signalStrength);
    		super.onSignalStrengthsChanged(signalStrength);
    	}
    	@Override
        public void onSignalStrengthChanged(int asu){
    		super.onSignalStrengthChanged(asu);
    	}
    };
    
    //////////////////////////////////////////////////////////////////////////////////////////
    //// Tethering
    WifiManager wifi;
    
    // テザリング状態の取得
    private boolean getTetheringStatus(){
    	// Returns false without reflection when the debug preference disables tethering checks.
    	// Otherwise it calls the hidden isWifiApEnabled and compares its string form with "true".
    	// When enabled, it stores the hotspot SSID from getWifiApConfiguration in wifi_apssid. Any
    	// reflection failure prints a stack trace and reports false.
    	boolean isWifiApEnabled = false;
    	if(!cdata.pref_debug_notether)
    	{
	    	try {
	            Method method = wifi.getClass().getMethod("isWifiApEnabled");
	            String ret=method.invoke(wifi).toString();
	            if( "true".equals(ret))
	            {
	    			Method[] methods = wifi.getClass().getDeclaredMethods();
	    			for (Method m : methods){
	    				 if (m.getName().equals("getWifiApConfiguration")){
	    					 WifiConfiguration config =(WifiConfiguration)m.invoke(wifi);
	    					 cdata.wifi_apssid=config.SSID;
	    				 }
	    			}
	                isWifiApEnabled = true;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
        return isWifiApEnabled;
    }
    
    // テザリングの切り替え
    private void setTetheringStatus(boolean enable){
    	if(!cdata.pref_debug_notether)
    	{
	    	try {
				// Calls the hidden setWifiApEnabled with a null configuration; failures are
				// printed and otherwise ignored.
				Method method = wifi.getClass().getMethod( "setWifiApEnabled",WifiConfiguration.class,boolean.class);
				method.invoke(wifi,null,enable);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
    	}
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    //// GPSデータ・天気情報処理

	@Override
	public void onLocationChanged(Location location) {
		if(cdata.loc_latitude== 0 && cdata.loc_longitude == 0){
			// まだ値がない場合
		}
		// Coordinates are overwritten on every fix, then updateWeather decides whether a fetch is
		// due.
		cdata.loc_latitude = location.getLatitude();
		cdata.loc_longitude = location.getLongitude();
		
		// 天気情報を更新
		updateWeather();
	}
	
	////
	//// 天気情報取得
	////

	// 天気情報更新処理（更新処理をする必要がある場合のみ呼ばれる）
	public void updateWeather(){
		// weather_updating is set true here before the worker starts, so later fixes and alarm
		// ticks start no second fetch while it stays true.
		if(cdata.weather_updating==true){
			// なにもしない
		}else{
			long currenttime=System.currentTimeMillis();
			// After a failed fetch, retries only when more than 300000 ms have passed since
			// weather_lastupdate. After a success it waits pref_interval_weather minutes, for
			// example 30 minutes, which is 1800000 ms.
			if( cdata.weather_updatesuccess==false){
				// 非成功時の処理
				if(currenttime - cdata.weather_lastupdate > (5*60*1000)){
					// 5分毎に
					cdata.weather_updating=true;
					// The worker runs this object's run, which delegates the fetch to
					// commondata.updateWeather.
					thread = new Thread(this);
					thread.start();
				}
			}else{
				// 通常処理
				if(currenttime - cdata.weather_lastupdate > (cdata.pref_interval_weather*60*1000)){
    				// 設定された間隔毎に
					cdata.weather_updating=true;
					thread = new Thread(this);
					thread.start();
				}			
			}
		}
	}
	
	//
	// 天気情報更新スレッド
	//
	@Override
	public void run() {
		// 天気情報の取得
		cdata.updateWeather();
	}
	
	////
	////　GPS ステータスの変更に合わせて動作
	////
	@Override
	public void onProviderDisabled(String provider) {
	// Providerが無効になった場合
	}

	@Override
	public void onProviderEnabled(String provider) {
	// Providerが有効になった場合
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	// Statusが変わった場合
		switch (status) {
	    case LocationProvider.AVAILABLE:
	        break;
	    case LocationProvider.OUT_OF_SERVICE:
	        break;
	    case LocationProvider.TEMPORARILY_UNAVAILABLE:
	        break;
	    }
	}


	//
	// 画面の幅・高さは固定
	//
    public static boolean isWidthSupported(final Context context, final int width)
    {
    	// Only the exact pixel width from the dimension resource is accepted.
    	final Resources res = context.getResources();
    	final int supportedWidth = res.getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    	return width == supportedWidth;
    }

    /**
     * Only the exact pixel height from the dimension resource is accepted.
     */
    public static boolean isHeightSupported(final Context context, final int height)
    {
    	final Resources res = context.getResources();
    	final int supportedHeight = res.getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    	return height == supportedHeight;
    }

    //////////////////////////////////////////////////////////////////////////
    // 画面へのタッチ等の処理
    int mouse_pos=0;
    /**
     * Set when a long press consumes the gesture, so the following release does not also fire a
     * press.
     */
    private boolean skiprelease=false;
    
    @Override
    public void onTouch(final ControlTouchEvent event) 
	{
        super.onTouch(event);
        
        // Action 0 is press, 1 long press and 2 release. Long press and release act only if the
        // touch is still in the region recorded at press.
        if (event.getAction() == 0)
        {
        	// 画面押し時の処理
        	skiprelease=false;
        	// Remembered so later events can check that the finger stayed in the same region.
        	mouse_pos=getMousepos(event.getX(),event.getY());
        } else if (event.getAction() == 1)
        {
        	// 長押し時の処理
        	if(mouse_pos==getMousepos(event.getX(),event.getY()))
        	{
        		// ロングプレス処理
        		if(cdata.onLongpress(mouse_pos))
        		{
        			// commondata handled the long press for this region, so the release is
        			// skipped.
        			skiprelease=true;
        		}else if( (cdata.pref_facetype==4) && (85< event.getX() && event.getX() < 135) && (63 < event.getY() && event.getY() < 113))
        		{
        			// 中心点を押した場合
        			vibrate(0);     		
        			// The centre area of face type 4 (x 86 to 134, y 64 to 112) either cycles the
        			// needle design in place or opens the needle list control.
        			if ( cdata.nfwf_type4.pref_needle_switch )
        			{
        				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cdata.context);
        					     				
        				SharedPreferences.Editor ed = sharedPref.edit();	
                    	final int maxdesign=cdata.context.getResources().getStringArray(R.array.pref_type4_needle_entryvalues).length;
        				// Wraps past the last design, for example from 4 back to 0 when there are
        				// 5 entries; the value is saved as a string because list preference values
        				// are strings.
        				cdata.nfwf_type4.pref_needletype=((cdata.nfwf_type4.pref_needletype+1)%maxdesign);
        				ed.putString("pref_type4_needle", Integer.toString(cdata.nfwf_type4.pref_needletype));
        				ed.commit();
        				// Rebuilds face type 4 so the new needle design is drawn on the next
        				// frame.
        				cdata.nfwf_type4.reinit();
        			}else
        			{
            			// 針のパターン選択画面
        				Intent intent = new Intent(mContext, nfv_needlelist.class);
        				mControlManager.startControl(intent);
        			}
        		}else if(event.getX()<60 && event.getY()<60)
        		{
        			// 左上の場合
        			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cdata.context);
        			// The top-left 60 by 60 corner toggles inverted colours for face types 1, 3
        			// and 4 only; other types get no vibration and no change.
        			SharedPreferences.Editor ed = sharedPref.edit();
        			if( cdata.pref_facetype==1)
        			{
            			vibrate(0);
                		// Negates the stored flag, saves it, then mirrors it into the global
                		// pref_invertcolor used when drawing.
                		cdata.nfwf_type1.pref_invertcolor=!cdata.nfwf_type1.pref_invertcolor? true:false;
                		ed.putBoolean("pref_type1_invert_color", cdata.nfwf_type1.pref_invertcolor);
        				ed.commit();
        				cdata.pref_invertcolor=cdata.nfwf_type1.pref_invertcolor;
        			}else if( cdata.pref_facetype==3)
        			{
            			vibrate(0);
                		cdata.nfwf_type3.pref_invertcolor=!cdata.nfwf_type3.pref_invertcolor? true:false;
                		ed.putBoolean("pref_type3_invert_color", cdata.nfwf_type3.pref_invertcolor);
        				ed.commit();
        				cdata.pref_invertcolor=cdata.nfwf_type3.pref_invertcolor;
        			}else if( cdata.pref_facetype==4)
        			{
            			vibrate(0);
                		cdata.nfwf_type4.pref_invertcolor=!cdata.nfwf_type4.pref_invertcolor? true:false;
                		ed.putBoolean("pref_type4_invert_color", cdata.nfwf_type4.pref_invertcolor);
        				ed.commit();
        				cdata.pref_invertcolor=cdata.nfwf_type4.pref_invertcolor;
        			}
        		}else
        		{
        			// 画面のデザイン選択
        			vibrate(0);
        			// Any other long press opens the face selection control.
        			Intent intent = new Intent(mContext, nfv_facelist.class);
        			mControlManager.startControl(intent);
        		}
        	}
        } else if(event.getAction() == 2)
        {
        	// 画面リリース時の処理
        	if(skiprelease)
        		return;
        	
        	// A release fires the press action only if the finger stayed in its original region,
        	// but the face is redrawn either way.
        	if(mouse_pos==getMousepos(event.getX(),event.getY()))
        		cdata.onPress(mouse_pos) ;
        	
        	updateDisplay();
		}
        return ;
    }
    
    // wifiのOFF->IN
   	public void changewifi()
   	{
   		// Both Wi-Fi and hotspot off turns Wi-Fi on; an active tether is switched off first;
   		// otherwise enabled Wi-Fi is turned off. Other combinations, such as wifi_state 2, do
   		// nothing.
   		if(cdata.wifi_state==0 && cdata.wifi_apstate==0)
   			wifi.setWifiEnabled(true);
   		else if(cdata.wifi_apstate==1)
   			setTetheringStatus(false);
   		else if(cdata.wifi_state==1)
   			wifi.setWifiEnabled(false);
   	}
    
    // WAN ON/OFF
   	public void changemobile()
   	{
   		// Inverts the current mobile data setting through commondata.
   		cdata.setMobileDataEnabled(!cdata.getMobileDataEnabled());  // Try toggling mobile connection
   	}

   	public int getMousepos(int posx,int posy)
    {
    	// Region lookup is delegated so the press, long press and release checks share one
    	// mapping.
    	return cdata.getMousepos(posx,posy);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////
    //// Swipe処理など
	public void onSwipe(int direction)
	{
		// Directions 0 and 1 change the watch screen state only when pref_scron is set, each with
		// its own vibration pattern; 2 and 3 go to commondata, and other values only redraw.
		switch( direction )
		{
			case 0:
				if(cdata.pref_scron==true)
				{
					if ( hasVibrator() )
					{
					    startVibrator(10, 100, 2);
					}

					// Direction 0 sets screen state 2 and marks the screen on; direction 1 uses
					// state 3 and marks it off. Both reset screen_state to the normal display.
					setScreenState(2);
					cdata.screen_state=0;
					cdata.screen_on=true;
				}
				break;
			case 1:
				if(cdata.pref_scron==true)
				{
					if ( hasVibrator() )
					{
					    startVibrator(10, 50, 2);
					}
					setScreenState(3);
					cdata.screen_state=0;
					cdata.screen_on=false;
				}
				break;
			case 3:
				// clock update
				cdata.onSwipe(direction);
				break;
			case 2:
				// clock update
				cdata.onSwipe(direction);
				break;
	    }
		// Redraws after every swipe, including ignored directions.
		updateDisplay();
	}
	
	//
	// 画面ボタン（戻るなど）処理
	//
	@Override
	public void onKey(int action, int keyCode, long timeStamp)
	{
		// ボタンを離した場合の処理
		if(action==1)
		{
			// 戻るボタン
			if(keyCode==8)
			{
				// In low-power mode, a back press within 1000 ms of a power change in the normal
				// display returns the screen to sleep via state 0. Otherwise it opens the wake
				// lock, sets state 3 and marks optionwake. For example, a press 400 ms after the
				// change takes the state 0 path only if screen_state is 0.
				if(cdata.pref_lowpower==true)
				{
					if(cdata.screen_state==0){
						if(System.currentTimeMillis()-cdata.screen_state_change<1000){
							cdata.open_wakelock(1,15000);
							setScreenState(3);
							cdata.screen_on=false;
							cdata.optionwake=true;
						}else{
							setScreenState(0);
						    cdata.screen_on=false;
						    cdata.optionwake=false;
						}
					}else{
						cdata.open_wakelock(1,15000);
						setScreenState(3);
						cdata.screen_on=false;
						cdata.optionwake=true;
					}
				}

				// The face is redrawn after any back release, even without low-power mode.
				updateDisplay();
			}else if(keyCode==7){
				// オプションボタン
				if(cdata.onKey(keyCode)){
	        		// Records that commondata consumed the option key.
	        		cdata.keyprocessed=true;
	        	}
			}
		}
	}
	
	// Onback処理
	public void onBack()
	{
  		// リクエストを停止
		stopRequest();
	}

	//
	// 表示処理
	//
	private void updateDisplay()
	{
		// Holds commondata.lock while rendering, optimizing and sending, so the frame buffers stay
		// consistent with other holders of the same lock.
		synchronized ( commondata.lock ){
			cdata.drawFace();// 値あわせ
			
			// 最適化した画像を画面に表示する
			cdata.createOptimizedImage(false);
			// optx 999 sends the whole bitmap, -1 sends nothing, and any other value sends
			// optimizedbmp at optx, opty.
			if(cdata.optx==999)
			{
				showBitmap(cdata.optimizedbmp);
			}
			else if(cdata.optx!=-1)
			{
				showBitmap(cdata.optimizedbmp,cdata.optx,cdata.opty);
			}
		}
		
		// In the low-power state outside lowpower_enabled_time, requests stop after the frame is
		// sent.
		if( cdata.screen_state == 1 && cdata.lowpower_enabled_time()==false)
		{
	    	// リクエストを一旦停止
	    	stopRequest();
		}
	}
	
	//
	// バイブレーションによる通知処理
	//
	private void vibrate(int repeat){
		// バイブレーション実行
		if(cdata.pref_vibration==true && hasVibrator()==true)
		{
		    // Vibrates only when the preference allows it and the watch has a vibrator; repeat is
		    // passed through unchanged.
		    startVibrator(10, 100, repeat);			
		}
	}
	
	// 画面の保存＆表示
	private void showscreenbmp(){
		cdata.temp_scrbmp=cdata.prevbmp;
    	Intent i = new Intent(cdata.context,screenshot.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cdata.context.startActivity(i);
	}
    
    /////////////////////////////////////////////////////////////////////////////
    //////// 定期的に呼び出し
    // タイマー処理のサポート関数群
    public class AlarmCallback implements Runnable{
        /**
         * Redraws first, then checks whether a weather fetch is due, so each tick shows current
         * data before any fetch starts.
         */
        @Override
        public void run() {
			// 再描画
        	updateDisplay();
            
        	// 天気更新
            updateWeather();
        }
    }
}
