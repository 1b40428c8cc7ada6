/*
 * Logs the device into a Wi-Fi hotspot portal. After a two-second delay on a background thread, it
 * checks whether the device already has internet; if not, and the device is still on the expected
 * SSID, it calls authenticate. The HTTP step posts the stored credentials as a form-encoded HTTPS
 * body and searches the reply for response-code markers, then reports the outcome through
 * sendStatus and the shared WiFiDiagnostics object. Failed requests pass to
 * reAttemptAuthentication, which calls doHttpAuthentication again while the SSID holds and the
 * retry count allows. The authRequest and numberOfAttempts fields carry state between these calls,
 * so initAuthentication must run before doHttpAuthentication reads authRequest.
 */
package com.bt.engine.authentication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.bt.engine.callback.IEngineStateChangeCallback;
import com.bt.engine.utils.EngineLogger;
import com.bt.engine.utils.Utils;
import com.bt.reporting.WiFiDiagnostics;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

@SuppressLint("MissingPermission")
public class AuthenticationManager extends AuthenticationManagerImpl {

    private static final String TAG = "AuthenticationManager";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AuthenticationManager instance;
    private CompositeDisposable disposable = null;
    /**
     * Holds the thread created by the latest initAuthentication call; each call replaces it with a
     * new one.
     */
    private HandlerThread mHandlerThread = null;
    private AuthRequest authRequest;
    /**
     * Retries made since the last reset; it goes back to 0 after any HTTP 200 reply and when the
     * retries run out.
     */
    private int numberOfAttempts;
    private IEngineStateChangeCallback stateChangeCallback;

    private AuthenticationManager() {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    /**
     * Stores authRequest for the later HTTP login, then runs the checks on a fresh HandlerThread
     * so that network probing happens off the caller's thread.
     */
    public void initAuthentication(Context context, final String ssid, final AuthRequest authRequest, final WiFiDiagnostics diagnostics) {
        EngineLogger.i(TAG, "initAuthentication SSID: " + ssid);
        this.authRequest = authRequest;

        mHandlerThread = new HandlerThread("background-thread");
        final HandlerThread handlerThread = mHandlerThread;
        mHandlerThread.start();
        // Create a Handler tied to our thread
        final Handler backHandler = new Handler(mHandlerThread.getLooper());

        // The 2000 ms delay lets the new Wi-Fi connection settle before it is probed; the runnable
        // ends by quitting its thread, so each thread serves a single check.
        backHandler.postDelayed(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {
                // If internet already works, no login is posted: the status is reported as already
                // connected, and diagnostics record the Wi-Fi state before the internet test runs.
                if (Utils.hasActiveInternetConnection(context)) {
                    EngineLogger.i(TAG, "ALREADY CONNECTED TO SSID: " + ssid);

                    sendStatus(context, "TWO_ALREADY_CONNECTED", diagnostics);
                    reEnableScanReceiver(context);
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    diagnostics.setNetworkBT().setLoginAlreadyLoggedIn().diagnoseWiFi(context.getApplicationContext(), wifiManager);

                    doTheInternetTest(context, diagnostics);
                } else {
                    // The SSID may have changed during the delay, so login only proceeds on the
                    // same network; otherwise the abort is recorded in diagnostics.
                    if (connectionToSSIDStillExists(context, ssid)) {
                        EngineLogger.i(TAG, "Connection exists after delay (2000 ms). SSID: " + ssid);
                        authenticate(context, ssid, authRequest, diagnostics);
                    } else {
                        EngineLogger.i(TAG, "Connection CHANGED. SSID: " + ssid);
                        diagnostics.setAuthAbortedChangeInSSID().trackDiagnostics(context);
                    }
                }
                // Quits the local copy rather than the field, so if a later initAuthentication has
                // replaced mHandlerThread, this runnable still stops only its own thread.
                handlerThread.quit();
            }
        }, 2000L);


    }


    @Override
    public void registerStateChangeCallback(IEngineStateChangeCallback callback) {
        stateChangeCallback = callback;
    }

    @Override
    protected void registerCallback(Observable observable) {

    }

    @Override
    protected void unRegisterCallback(Observable o) {

    }

    @Override
    protected void doHttpAuthentication(Context context, ConnectivityManager connectivityManager, String ssid, long startTime, WiFiDiagnostics diagnostics) {
        // The credentials come from the authRequest stored by initAuthentication; only the user
        // name is logged, and the password is masked.
        EngineLogger.v(TAG, "doHttpAuthentication username: " + authRequest.getUserName() + "    password: ***");

        HttpsURLConnection conn = null;
        try {
            URL url = new URL("https://portal.example:8443/wbacOpen");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("http.useragent", "BT-Android-Maps-Client");
            // Uri.Builder percent-encodes each value, so a user name "a b" becomes
            // "UserName=a%20b&Password=..." in the encoded query.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("UserName", authRequest.getUserName())
                    .appendQueryParameter("Password", authRequest.getPassword());
            String query = builder.build().getEncodedQuery();

            // The fixed length must match the bytes written; because the encoded query is plain
            // ASCII, its default-charset length equals its UTF-8 length.
            conn.setFixedLengthStreamingMode(query.getBytes().length);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            int responseCode = conn.getResponseCode();
            EngineLogger.v(TAG, " reponseCode: " + String.valueOf(responseCode));
            // Only a 200 reply has its body inspected; every other code leads to a retry.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                StringBuilder response = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    EngineLogger.v(TAG, "Authenticaiton Response is: " + (response != null ? response.toString() : " NO RESPONSE CONTENT!!!"));

                } catch (Exception e) {
                    e.printStackTrace();
                    // An IOException while reading the body is rethrown to the outer catch and
                    // counted as a failed attempt; other exceptions are swallowed, and whatever
                    // body was read so far is still checked.
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    }
                }
                // Success and wrong password are decided by substring matches on the joined body
                // lines; if neither marker appears, no status is sent.
                String success = "<ResponseCode>50</ResponseCode>";
                String wrongPassword = "<ResponseCode>100</ResponseCode>";
                if (response.toString().contains(success)) {
                    EngineLogger.i(TAG, "<ResponseCode>50</ResponseCode> --> Success");

                    notifyCaptivePortal(connectivityManager);

                    sendStatus(context, "THREE_LOGIN_SUCCESS", diagnostics);

                } else if (response.toString().contains(wrongPassword)) {
                    EngineLogger.i(TAG, "<ResponseCode>100</ResponseCode> --> Credential error");
                    sendStatus(context, "THREE_CREDENTIALS_ERROR", diagnostics);

                }

                // The counter resets after any 200 reply, even one carrying neither marker, so the
                // next login starts its retries from zero.
                numberOfAttempts = 0;

            } else {
                // A 408 gets its own log event but is retried like every other non-200 code.
                if (responseCode == 408) {
                    logFirebaseEvents(context, "HTTP_CLIENT_TIMEOUT");
                    EngineLogger.v(TAG, "Authenticaiton failed with  HTTP_CLIENT_TIMEOUT");
                }
                reAttemptAuthentication(context, connectivityManager, ssid, startTime, diagnostics);
            }
        } catch (SSLException e) {
            // SSLException extends IOException, so this catch must stay ahead of the IOException
            // one or SSL failures would lose their rogue-hotspot flag.
            e.printStackTrace();
            logFirebaseEvents(context, "SSL_EXCEPTION");
            sendStatus(context, "THREE_LOGIN_FAILED", diagnostics);
            EngineLogger.v(TAG, "Authenticaiton failed SSLException " + e.getLocalizedMessage());
            diagnostics.setRogueHotspotFail().setLoginConnectionError();
            reAttemptAuthentication(context, connectivityManager, ssid, startTime, diagnostics);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            logFirebaseEvents(context, "MALFORMEDURL_EXCEPTION");
            EngineLogger.v(TAG, "Authenticaiton failed MalformedURLException " + e.getLocalizedMessage());
            sendStatus(context, "THREE_LOGIN_FAILED", diagnostics);
            reAttemptAuthentication(context, connectivityManager, ssid, startTime, diagnostics);
            diagnostics.setRogueHotspotUnknown().setLoginRedirectError();
        } catch (IOException e) {
            // Covers connect and read timeouts after 8000 ms, as well as read errors rethrown from
            // the body loop; like the other catches, it sends a failure status before each retry.
            e.printStackTrace();
            logFirebaseEvents(context, "IO_EXCEPTION");
            EngineLogger.v(TAG, "Authenticaiton failed IOException " + e.getLocalizedMessage());
            sendStatus(context, "THREE_LOGIN_FAILED", diagnostics);
            diagnostics.setLoginConnectionError().setRogueHotspotUnknown();
            reAttemptAuthentication(context, connectivityManager, ssid, startTime, diagnostics);
        } finally {
            // Retries run inside the catch blocks, before this finally, so the process stays bound
            // to the network for every attempt, and the release then repeats once per attempt as
            // the calls unwind.
            if (conn != null) {
                conn.disconnect();
            }
            EngineLogger.i(TAG, "Releasing network!!!");
            // Passing null clears the process binding on the matching API level; versions before
            // Lollipop only set Wi-Fi as the preferred network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            } else {
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }

        }
    }

    /**
     * The counter is incremented before the check. With failures each time: the first request
     * fails and the count becomes 1, then the second request fails (2), the third (3), the fourth
     * (4 > 3) and the retries stop, so at most four requests are made per run.
     */
    private void reAttemptAuthentication(Context context, ConnectivityManager connectivityManager, String ssid, long startTime, WiFiDiagnostics diagnostics) {
        numberOfAttempts = numberOfAttempts + 1;

        if (numberOfAttempts <= 3 && connectionToSSIDStillExists(context, ssid)) {

            EngineLogger.v(TAG, "Authenticaiton failed retry. Attemp: " + numberOfAttempts);
            logFirebaseEvents(context, "REATTEMPT_COUNT " + numberOfAttempts);
            doHttpAuthentication(context, connectivityManager, ssid, startTime, diagnostics);
        } else {
            numberOfAttempts = 0;
            // Reassociation is requested only if the device is still on the SSID; when the SSID
            // was lost, retries stop early and only the failure is reported.
            if (connectionToSSIDStillExists(context, ssid)) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.reassociate();
                logFirebaseEvents(context, "REASSOCIATE");
                EngineLogger.i(TAG, "ALL attempts failed --> REASSOCIATE");
            }
            // The elapsed time is measured from the startTime given by the caller of
            // doHttpAuthentication.
            diagnostics.setLoginConnectionError().setTime(System.currentTimeMillis() - startTime).
                    setInternetConnectivityFail();
            sendStatus(context, "THREE_LOGIN_FAILED", diagnostics);

        }
    }


    /**
     * Returns false when there is no connection info; the log compares against the raw WifiInfo
     * SSID, while the result compares case-insensitively against the value from Utils.getSSID.
     */
    private boolean connectionToSSIDStillExists(Context context, String ssid) {

        WifiManager wifiManagerNew = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManagerNew.getConnectionInfo();
        EngineLogger.i(TAG, "connectionToSSIDStillExists : " + (info != null ? String.valueOf(ssid.equalsIgnoreCase(info.getSSID())) : "info is null"));


        return info != null && ssid.equalsIgnoreCase(Utils.getSSID(context, wifiManagerNew, info));

    }

    /**
     * Method notifying the Connectivity Manager that we are connected to a Captive Portal network
     */
    @SuppressLint("MissingPermission")
    private void notifyCaptivePortal(final ConnectivityManager connManager) {
        // Only acts on Android M and above; below that, nothing is reported.
        EngineLogger.d(TAG, "notifyCaptivePortal");
        // Check if we are on Marshmallow 6.0 or above to use ConnectivityManager among different networks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connManager != null && connManager.getAllNetworks() != null) {

            // Get the network information from connectivity manager
            Network[] networks = connManager.getAllNetworks();

            // The first network whose type is Wi-Fi is reported as having connectivity, and the
            // loop stops there; an exception on one network is ignored and the next is tried.
            for (Network network : networks) {
                try {
                    // check if the network is TYPE_WIFI using network info
                    if (connManager.getNetworkInfo(network) != null && connManager.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {

                        // tell Connectivity manager that WIFI is connected with Internet
                        connManager.reportNetworkConnectivity(network, true);
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs a fresh internet check, records pass or fail, then calls trackDiagnostics with
     * everything gathered so far.
     */
    private void doTheInternetTest(Context context, WiFiDiagnostics diagnostics) {

        if (Utils.hasActiveInternetConnection(context)) {
            diagnostics.setInternetConnectivityPass();
            EngineLogger.i(TAG, "doTheInternetTest PASS");
        } else {
            diagnostics.setInternetConnectivityFail();
            EngineLogger.i(TAG, "doTheInternetTest FAIL");
        }

        diagnostics.trackDiagnostics(context);
    }
}
