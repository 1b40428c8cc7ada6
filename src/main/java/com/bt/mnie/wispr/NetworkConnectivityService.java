/*
 * Handles network broadcasts that a caller wraps inside a service intent, one at a time on the
 * IntentService worker thread, and sends each to a handler chosen by its action. A Wi-Fi connect
 * leads to a login being started, or to a job being scheduled when the device is idle. Disconnect,
 * Wi-Fi-off and cellular events broadcast a status string that the UI listens for. Below API 23,
 * Wi-Fi connects come from CONNECTIVITY_ACTION. From API 23, they come from
 * NETWORK_STATE_CHANGED_ACTION, filtered by firstConnectForAP. The last BSSID and the
 * disconnect-handled flag are shared by the handlers and are saved in default SharedPreferences
 * between service instances; the last IP address is not.
 */
package com.bt.mnie.wispr;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.APTypeUtils;
import com.velralin.wispr.oreo.Logger;

/**
 * Handles changes to Wi-Fi and cellular network connectivity.
 */
public class NetworkConnectivityService extends IntentService {

	/**
	 * Per instance, taken from the runtime class name, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getSimpleName();
	private static final boolean ENABLECPUOPTIMISATIONS = true;
	/**
	 * These keys are read in loadPersistentData and written in savePersistentData, in the default
	 * shared preferences file.
	 */
	private static final String LASTBSSID = "NCS_LASTBSSID";  
	private static final String LASTIP = "NCS_LASTIP";  
	private static final String LASTDISCONNECTHANDLED = "NCS_LASTDISCONNECT";
	
	/**
	 * Extra under which the caller stores the original broadcast intent; onHandleIntent unwraps
	 * it.
	 */
	public static final String KEY_PACKAGED_INTENT = "com.bt.mnie.wispr.KEY_PACKAGED_INTENT";
    
	// BSSID reported when no access point is known
	private static final String UNKNOWNBSSIDSTR = "00:00:00:00:00:00";
	/**
	 * Access point last accepted as a new connection; null means the next CONNECTED event with a
	 * real BSSID counts as the first for its access point.
	 */
	private String mLastBSSID;
	/**
	 * Not saved to preferences, so each new service instance starts with "" and the IP test in
	 * firstConnectForAP passes for any non-null address.
	 */
	private String mLastIPAddress = "";
	
	private WifiManager mWiFiMgr;
	private ConnectivityManager mConnMgr;
	/**
	 * Makes handleWiFiDisconnect act once per run of DISCONNECTED events; a CONNECTED event sets
	 * it back to false.
	 */
	private boolean mDisconnectHandled;
	
	/**
	 * Constant true; if set false, the active-network and SSID checks that use it are skipped and
	 * the connect handlers run unconditionally.
	 */
	private static final boolean ENABLECHECKFORBTWIFI = true;
	
    public NetworkConnectivityService() {
		super("NetworkConnectivityService");
	}

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPref = getSharedPreferences( "combtmniencsprefs", Context.MODE_PRIVATE);

        // System services are fetched once per instance and used by the handlers on the worker
        // thread.
        mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mWiFiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        APTypeUtils.Initialise(this.getApplicationContext());
        // State must be loaded here, before the first onHandleIntent call reads mLastBSSID or
        // mDisconnectHandled.
        loadPersistentData();
    }
    
    @Override
    public void onDestroy() {
    	// IntentService destroys itself once its queue is empty, so state is written here for the
    	// next instance's onCreate to read back.
    	savePersistentData();
        
        super.onDestroy();
    }
    
    private void loadPersistentData() 
    {
    	Log.d(TAG, "loadPersistentData");
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// Load last BSSID from local persistence
        mLastBSSID = pref.getString(LASTBSSID, null);        
        // With nothing stored, the BSSID is null and the disconnect counts as unhandled.
        mDisconnectHandled = pref.getBoolean(LASTDISCONNECTHANDLED, false);
    }

    private void savePersistentData() 
    {
    	Log.d(TAG, "savePersistentData");
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(LASTBSSID, mLastBSSID);
    	editor.putBoolean(LASTDISCONNECTHANDLED, mDisconnectHandled);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
        
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // If the packaged extra is missing, the null intent fails inside the try block of the
        // handler and is only logged.
        handleNetworkConnectivityIntent((Intent) intent.getParcelableExtra(KEY_PACKAGED_INTENT));
    }
    
    // Dispatches a network broadcast intent by its action
    private void handleNetworkConnectivityIntent(Intent intent) {
    	
    	// Any exception from a handler, including a null action or extra, is caught and logged, so
    	// one bad broadcast does not stop the queue.
    	try {
	        String action = intent.getAction();
	        Logger.d(TAG, "handleNetworkConnectivityIntent action=" + action);
	
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Handle WiFi, cellular connection handling
                handleNetworkConnectivityStateChange(intent);
            } 
	        else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ) {
	        	// track wifi state of device
	        	handleWiFiStateChanged(intent);
	        } 	        
	        else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ) {
                // Handle WiFi state change only here
            	handleWiFiNetworkStateChange(intent);
            }
            else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            	handleSupplicantStateChange(intent);
            }

            else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ) {
            	// Scan results reach the service but start no work.
            	Logger.d(TAG, "onHandleIntent ignoring network intent action " + action);
            }
	        else {
	        	Logger.w(TAG, "onHandleIntent unexpected network intent action " + action);
	        }
        } catch(Exception e) {
        	// just log event
        	Logger.e(TAG, "Uncaught exception in handleNetworkConnectivityIntent " + e);
        }
    }

    // Logs supplicant states other than completed
	private void handleSupplicantStateChange(Intent intent) {
    	Logger.d(TAG, "handleSupplicantStateChange");
    	
        // Only logged; no state changes on supplicant transitions here.
        SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        
        if (newState != SupplicantState.COMPLETED) {
            Logger.d(TAG, "handleSupplicantStateChange new state = " + newState.toString());
        }
	}
    
    private void handleWiFiStateChanged(Intent intent) {
    	Logger.d(TAG, "handleWiFiStateChange");

        // Call routine defensively when wifi is powering off rather than powered off
    	int currState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

    	// A missing extra gives -1 and falls to the else branch. Disabling or disabled acts only
    	// if isWifiEnabled also reports false; the BSSID is then cleared and ONE_WIFI_OFF is sent.
    	if  ( (currState == WifiManager.WIFI_STATE_DISABLING)
    		|| (currState == WifiManager.WIFI_STATE_DISABLED)) {
        	Logger.d(TAG, "handleWiFiStateChange wifi is powering off state=" + currState);
        	if (mWiFiMgr != null) {
		        if ( mWiFiMgr.isWifiEnabled() == false) {
		        	Logger.d(TAG, "handleWiFiStateChange wifi is off");
		            mLastBSSID = null;  	// Invalidate saved state
		            handleWiFiOff();
		
		        }
        	}
    	}
    	else {
    		Logger.d(TAG, "handleWiFiStateChange wifi powering on");
    	}
    }
    
    private void handleNetworkConnectivityStateChange(Intent intent) {
    	Logger.d(TAG, "handleNetworkConnectivityStateChange");

    	// The booleans default to false and extraInfo to null; they are only logged.
    	boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
    	boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);

        // Below API 17 the type extra is not read, so every CONNECTIVITY_ACTION is handled as a
        // Wi-Fi event.
        int nwType = ConnectivityManager.TYPE_WIFI;
        
    	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
    		nwType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        }

    	Logger.d(TAG, "handleNetworkConnectivityStateChange failover=" + isFailover + ", noconnectivity=" + noConnectivity + " networkType=" + nwType + " extraextra=" + extraInfo);

    	// Below API 23, a Wi-Fi connect is handled only when the active network is connected and
    	// is Wi-Fi; there is no per-access-point filter on this path.
    	if (nwType == ConnectivityManager.TYPE_WIFI) {    
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // On API 23 and later, Wi-Fi connects are handled from the network state change instead
            	if (!ENABLECHECKFORBTWIFI 
                        || (mConnMgr.getActiveNetworkInfo() != null && mConnMgr.getActiveNetworkInfo().isConnected()
                        && mConnMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
            		)
                {
            		handleWiFiConnect();
                }
        	}
        } else if (nwType == ConnectivityManager.TYPE_MOBILE) {
	        // Example: mobile drops while Wi-Fi is active; the active type is WIFI, so
	        // handleCellularDisconnect runs, finds a connected network and sends nothing.
	        if (!ENABLECHECKFORBTWIFI
                    || (mConnMgr.getActiveNetworkInfo() != null && mConnMgr.getActiveNetworkInfo().isConnected()
                    && mConnMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE))
            {
	        	handleCellularConnect();
	        } else {
	        	handleCellularDisconnect();
            }
	    } else {
	    	// Other network types are only logged.
	    	Logger.d(TAG,"connectivity event unrelated to Wifi or cellular");
	    }
    }

    // Starts login on a BT SSID if credentials are set, the app has not expired and auto login is enabled
    private void handleWiFiConnect() {
    	SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	Logger.d(TAG, "handleWiFiConnect");
        // startService returns without waiting, so the expiry flag read next is whatever is stored
        // at that moment.
        doAppVersionCheck();
        // Start login depending on state of Shared Preference value
        boolean appExpired = mSharedPrefs.getBoolean(getString(R.string.app_expired_key), false);
        // Unset keys mean not expired and auto login on.
        boolean autoLogin = mSharedPrefs.getBoolean(getString(R.string.pref_loginAuto), true);
        
        // ensure intent is to connect over a BT SSID 
    	WifiInfo info = mWiFiMgr.getConnectionInfo();

        // Connected to a BT Hotspot

        if ((!ENABLECHECKFORBTWIFI) || ((info != null) && (info.getSSID() != null)
                && (APTypeUtils.isBTSSID(info.getSSID())) ) ) {
        	Logger.d(TAG, "handleWiFiConnect() connected to BT SSID");
	        if (GenericUtils.areCredentialsSet(getApplicationContext())) {
	        	if (!appExpired) {
	        		if (autoLogin) {
				        // Check if device is idle, schedule a Job to execute at appropriate time in the future
				        boolean isIdle = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
	                    		&& ((PowerManager) getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode();
				        if (isIdle) {
				        	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
							        Logger.d(TAG, "handleWifiConnect device is idle, scheduling login job");
							        // not logged in yet: the job's connect event must count as this access point's first
							        mLastBSSID = null;
									BackgroundLoginScheduler.startBackgroundJob(this, 0);
							} // end if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				        	
						} else {
		                	Logger.d(TAG, "handleWifiConnect device is active, starting login");
		                	// On an active device, login starts at once through WisprLoginManager,
		                	// marked as a Wi-Fi startup.
		                	Intent loginIntent = new Intent(getApplicationContext(), WisprLoginManager.class);
			                loginIntent.setAction("com.bt.mnie.wispr.LOGIN");
			                loginIntent.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_WIFI);
		                    startService(loginIntent);
	                    }	
		            	// Enable detection of transitions to the associated state
		                enableSupplicantStateReceiver();
		            } 
		            else {
		            	Logger.d(TAG, "handleWiFiConnect() autoConnect not enabled");
		            	cleanNotification(); 
		            }
	        	} 
	        	else {
	        		Logger.w(TAG, "handleWiFiConnect() appVersion has expired");
	        		cleanNotification();
	        	}
	        } else {
	            Logger.e(TAG, "handleWiFiConnect() credentials have not been provisioned");
	            cleanNotification();  // Clear any previous BT extra AP notification
	        }
        }
        else {
        	// Allows client to detect single private Wifi SSID
        	Logger.d(TAG, "handleWiFiConnect() connected to private SSID");
        	// Reached when the SSID check fails; the UI is told about a single private hotspot.
        	handlePrivateConnect();
        }
    }
    
    // broadcast private AP event
    private void handlePrivateConnect() {

    	Logger.d(TAG, "handleCellularConnect");
    	// ensure any previous extra AP notification is cleared
    	cleanNotification();

    	sendUIUpdate("ONE_PRIVATE_HOTSPOT");
    }
    
    private void handleCellularConnect() {

    	Logger.d(TAG, "handleCellularConnect");
    	sendUIUpdate("ONE_NO_AP");
    }

    private void handleWiFiDisconnect() {
    	Logger.d(TAG, "handleWiFiDisconnect");

    	// The BSSID and IP are cleared on every DISCONNECTED event. The receiver disable and the
    	// broadcast happen only once until the next CONNECTED event.
    	mLastBSSID = null;  // Invalidate saved state
    	mLastIPAddress = "";
    	
    	if (!mDisconnectHandled) {
	    	disableSupplicantStateReceiver();
    		sendUIUpdate("ONE_NO_AP");	
    		mDisconnectHandled = true;
    	}
    }
    
    private void handleCellularDisconnect() {
    	Logger.d(TAG, "handleCellularDisconnect");
        // ONE_NO_CONNECTION goes out only when no active network exists or it is not connected.
        if ((mConnMgr.getActiveNetworkInfo() == null) 
        		|| (mConnMgr.getActiveNetworkInfo() == null)
        		|| (!mConnMgr.getActiveNetworkInfo().isConnected())
        	) {
	        // all network sources now unavailable
	        sendUIUpdate("ONE_NO_CONNECTION");
	
	    }
    }
        
    
    
    private void handleWiFiOff() {
    	Logger.d(TAG, "handleWiFiOff");
    	
    	// Cleared so that the next Wi-Fi connect passes firstConnectForAP.
    	mLastBSSID = null;  // Invalidate saved state

        // inform client UI 
		sendUIUpdate("ONE_WIFI_OFF");

    }

    private void cleanNotification() {

    	Logger.d(TAG, "cleanNotification");

    	// clear any welcome or problem notification
    	NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Cancels the notification posted under id 1 by this app, if any; cancelling an absent id
    	// does nothing.
    	nMgr.cancel(1);
    	
    }
    
    /**
     * Every UI update clears the notification first, so each status broadcast also removes it.
     */
    private void sendUIUpdate(String msg) {
    
        Logger.d(TAG, "sendUIUpdate");

        // ensure any previous extra AP notification is cleared
        cleanNotification();
        
        // inform client page handling to update UI
    	Intent responseIntent = new Intent("com.bt.mnie.wispr.RESULT");
    	// Receivers read the status string from the query_result extra.
    	responseIntent.putExtra("query_result",msg);
    	sendBroadcast(responseIntent);        
    }
    

    
    private void doAppVersionCheck() {

        startService(new Intent(this, VersionCheckerService.class));
        
    }

    private void handleWiFiNetworkStateChange(Intent intent) {
        Logger.d(TAG,"handleWiFiNetworkStateChange");
        
        // A missing network info extra throws here and is logged by the dispatcher.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        NetworkInfo.State state = info.getState();
        NetworkInfo.DetailedState detState = info.getDetailedState();
        Logger.d(TAG,"handleWiFiNetworkStateChange isConnected=" + info.isConnected() + " ,reason=" + info.getReason());
        
        if (state == null) {
        	Logger.d(TAG,"handleWiFiNetworkStateChange currstate unknown");
        }
        else {
        	Logger.d(TAG,"handleWiFiNetworkStateChange state=" + state + " detailed state" + detState );
        	// Only DISCONNECTED and CONNECTED act; other states, such as connecting, are only
        	// logged.
        	switch (state) {
        	case DISCONNECTED :
        		handleWiFiDisconnect();
        		break;
        	case CONNECTED :
		    	// Reset on every CONNECTED event at any API level, so the next disconnect is
		    	// handled again.
		    	mDisconnectHandled = false;
        		// On API 23 and later, Wi-Fi connects are handled here once per access point
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The check both tests and records the access point, so repeated CONNECTED
					// events for it start no second login.
					if (firstConnectForAP(intent)) {
						handleWiFiConnect();
					}
				}
				break;
        	default :
        		Logger.d(TAG,"handleWiFiNetworkStateChange networkInfo " + state);
        	}
        }
    }
    
    // Returns true only when the BSSID and IP address differ from the last connection, and then remembers them
    private boolean firstConnectForAP(Intent intent) {
    	
    	Logger.d(TAG, "firstConnectForAP mLastBSSID=" + mLastBSSID);

    	// determine if connection event is new or a continuance
    	String currentBSSID  = intent.getStringExtra(WifiManager.EXTRA_BSSID);
        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

        String   currentIPAddress = null;
        if (wifiInfo != null) {
            // formatIpAddress turns the int from WifiInfo into dotted form; a missing WifiInfo
            // leaves null.
            currentIPAddress = Formatter.formatIpAddress(
                    wifiInfo.getIpAddress());
        }
        Logger.d(TAG, "firstConnectForAP currBSSID=" + currentBSSID + "    with IPAddress: " + currentIPAddress);
        boolean ret = false;

    	try {

	        if (currentBSSID != null) {
	        	ret = (!currentBSSID.equals(UNKNOWNBSSIDSTR) && 
                        !currentBSSID.equals(mLastBSSID)) && (!mLastIPAddress.equals(currentIPAddress));
	        	if (ret) {
		        	mLastBSSID = currentBSSID;
	                mLastIPAddress = currentIPAddress;
	        	}

	        }
	        Logger.d(TAG, "firstConnectForAP ret=" + ret + " ,mLastBSSID=" + mLastBSSID + "    with IPAddress: " + currentIPAddress);

    	}
    	catch(Exception e) {
    	}
    	// Exceptions in the block above leave ret at its current value, false unless already set.
    	return ret;
    }
 	
    /**
     * Sets the manifest receiver component enabled; DONT_KILL_APP keeps the app process running
     * while the setting changes.
     */
    private void enableSupplicantStateReceiver() {
        Logger.d(TAG, "enableSupplicanStateReceiver enabled=true");
        ComponentName receiver = new ComponentName(getApplicationContext(), SupplicantStateReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Reverses enableSupplicantStateReceiver, so the receiver gets no broadcasts after a Wi-Fi
     * disconnect.
     */
    private void disableSupplicantStateReceiver() {
        Logger.d(TAG, "disableSupplicanStateReceiver enabled=true");
        ComponentName receiver = new ComponentName(getApplicationContext(), SupplicantStateReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
