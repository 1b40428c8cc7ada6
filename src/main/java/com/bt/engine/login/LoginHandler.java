/*
 * Sends a login request to a remote service and reports the outcome to a LoginCompleteListener.
 * handleLogin first fills device details into the UserDetails, builds an XML request body from it,
 * and posts it through RetrofitClient on an IO thread, with results delivered on the Android main
 * thread. On success the response's WISPr credentials and URL are stored through StorageHandler or
 * UserDetailsStorageAndRetrieval. On failure, HTTP error bodies are searched for known codes to
 * fill a LoginError. A Login_Connection_Fail preference records whether the last answered attempt
 * failed.
 */
package com.bt.engine.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import com.bt.engine.callback.DisposableManager;
import com.bt.engine.model.LoginError;
import com.bt.engine.model.LoginResponse;
import com.bt.engine.model.UserDetails;
import com.bt.engine.service.RetrofitClient;
import com.bt.engine.storage.StorageHandler;
import com.bt.engine.utils.EngineLogger;
import com.bt.engine.utils.UserDetailsStorageAndRetrieval;
import com.bt.engine.utils.Utils;
import com.synevio.engine.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class LoginHandler {

    private static final String TAG = "LoginHandler";

    /**
     * Returns at once; the result arrives later through listener on the main thread. userDetails
     * is changed in place by processUserDetails, so the caller's object holds the device fields
     * afterwards.
     */
    public void handleLogin(final Context context, final UserDetails userDetails, final LoginCompleteListener listener){

        // The boolean result is ignored: if a Utils call throws, fields set before it stay, later
        // ones keep their prior values, and the request is still sent.
        processUserDetails(context, userDetails);

        // Must follow processUserDetails, since the XML reads the manufacturer, model, device id,
        // package id and version that it sets.
        String userData = appendUserData(userDetails);

        // The request body carries the password, so it is not logged
        EngineLogger.i(TAG, "Login request with datat: " + userDetails.getUserName());
        // getBytes("UTF-8") is what can raise UnsupportedEncodingException; in that case no
        // request is sent and the listener is never called.
        try {
            RetrofitClient.getAPIServiceInstance()
                    .processLoginService(RequestBody.create(MediaType.parse("application/xml"), userData.getBytes("UTF-8")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.i(TAG, "onSubscribe: ");
                            // Hands the subscription to DisposableManager rather than keeping it
                            // in this class.
                            DisposableManager.add(d);
                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            // The response carries the WISPr password, so only its URL is logged
                            EngineLogger.i(TAG, "onNext: "+loginResponse.getXmlUrl());
                            // Response fields are stored before the listener hears of success, so
                            // the listener can read them from preferences.
                            processLoginResponse(context, loginResponse, userDetails);
                            StorageHandler.getInstance().storeBooleanPreferance(context, "Login_Connection_Fail", false);
                            listener.onLoginSuccessful();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors that are not HttpException, such as a network timeout, yield
                            // a LoginError whose fields are left as constructed.
                            LoginError loginError = new LoginError();
                            if(e instanceof HttpException){
                                ResponseBody responseBody = ((HttpException)e).response().errorBody();
                                try {
                                    // The HTTP status is stored first and replaced by a service
                                    // code if one is found in the body; for example, a 401 body
                                    // containing 31703 ends with code 31703 and
                                    // LOGIN_ERROR_INVALID_USERNAME_PASSWORD.
                                    loginError.setCode(((HttpException) e).response().code());
                                    String errorText = new String(responseBody.bytes(),"UTF-8");
                                    Log.d(TAG, "onError: STRING -->"+errorText);
                                    // These are plain substring checks in this order, so a body
                                    // with both 31703 and 11062 is reported as 31703, and a body
                                    // with none keeps the HTTP status and no errorCode.
                                    if(errorText.contains("31703")){
                                        loginError.setCode(31703);
                                        loginError.setErrorCode(LoginErrorCodes.LOGIN_ERROR_INVALID_USERNAME_PASSWORD);
                                    }else if(errorText.contains("11062")){
                                        loginError.setCode(11062);
                                        loginError.setErrorCode(LoginErrorCodes.LOGIN_ERROR_UPDATE_DEVICEID_FAILED);
                                    }else if(errorText.contains("31705")){
                                        loginError.setCode(31705);
                                        loginError.setErrorCode(LoginErrorCodes.LOGIN_ERROR_NOT_EELIGIBLE);
                                    }

                                } catch (IOException e1) {
                                    // A failed body read keeps whatever code was already set, and
                                    // failure is still reported below.
                                    e1.printStackTrace();
                                }
                            }
                            // Set before the listener runs; onNext clears it on the next success.
                            StorageHandler.getInstance().storeBooleanPreferance(context, "Login_Connection_Fail", true);
                            listener.onLoginFailed(loginError);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "onComplete: ");
                        }
                    });
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            Log.e(TAG, "handleLogin: ", ex);
        }

    }

    /**
     * Marks first launch as done, saves xmlUrl as SecurityURL, sets the pref_btcust flag, then
     * stores the WISPr credentials.
     */
    @SuppressLint("NewApi")
    private void processLoginResponse(Context context, LoginResponse loginResponse, UserDetails userDetails) {
        StorageHandler.getInstance().storeBooleanPreferance(context, context.getString(R.string.pref_first_launch), false);
        StorageHandler.getInstance().storeStringPreferance(context, "SecurityURL", loginResponse.getXmlUrl());
        StorageHandler.getInstance().storeBooleanPreferance(context, context.getString(R.string.pref_btcust), true);

        // encodeAndStore returns whether it stored the credentials; the "dev api" tag is passed
        // through as given.
        boolean isEncrypted = UserDetailsStorageAndRetrieval.encodeAndStore(loginResponse.getUserNameWISPr(), loginResponse.getPasswordWISPr(), userDetails.getUserName(), context, "dev api");
        // If that storage fails, the WISPr pair and username are written as plain preferences,
        // under the keys that UserSetUpHandler.retrieveCredentals later moves into encrypted
        // storage.
        if (!isEncrypted) {
            StorageHandler.getInstance().getPreferenceEditor(context).
                    putString("WisprUsername", loginResponse.getUserNameWISPr()).
                    putString("WisprPassword", loginResponse.getPasswordWISPr()).
                    putString(context.getString(R.string.pref_username), userDetails.getUserName()).commit();
        }
        // Only an email-shaped username sets AuthenticationType; otherwise the stored value is
        // left unchanged.
        if (Patterns.EMAIL_ADDRESS.matcher(userDetails.getUserName()).matches())
            StorageHandler.getInstance().storeStringPreferance(context, "com.bt.mnie.wispr.shared.AuthenticationType", "email");

    }


    /**
     * Passes each device and app field through Utils.replaceDevApiInvalidCharacters before setting
     * it, and returns false if any step throws.
     */
    private boolean processUserDetails(Context context, UserDetails userDetails) {
        boolean isSuccess = true;
        try {
            String userManufacturer = Utils.replaceDevApiInvalidCharacters(Build.MANUFACTURER);

            String userModel = Utils.replaceDevApiInvalidCharacters(Build.MODEL);

            userDetails.setManufacturer(userManufacturer);
            userDetails.setModel(userModel);

            String userDeviceID = Utils.replaceDevApiInvalidCharacters(Utils.getDeviceID(context));
            userDetails.setDeviceId(userDeviceID);

            String userPackageID = Utils.replaceDevApiInvalidCharacters(context.getPackageName());
            userDetails.setPackageId(userPackageID);

            String userVesion = Utils.replaceDevApiInvalidCharacters(Build.VERSION.RELEASE);
            userDetails.setVersion(userVesion);
        } catch (Exception e) {
            isSuccess = false;
        }

        return isSuccess;
    }


    /**
     * Builds the XML by string concatenation; only userName, password and friendlyName go through
     * escapeXml, while device fields are inserted as replaceDevApiInvalidCharacters returned them.
     */
    private String appendUserData(UserDetails userDetails) {
        String userData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:serviceRequest xmlns:p=\"http://capabilities.nat.bt.com/xsd/devapi/vas/btwifi/v1/service\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://capabilities.nat.bt.com/xsd/devapi/vas/btwifi/v1/service btwifi-service-v1.xsd \">" +
                "<userName>" + escapeXml(userDetails.getUserName()) + "</userName>" +
                "<password>" + escapeXml(userDetails.getPassword()) + "</password>" +
                "<make>" + userDetails.getManufacturer() + "</make>" +
                "<model>" + userDetails.getModel() + "</model>" +
                "<deviceId>" + userDetails.getDeviceId() + "</deviceId>" +
                "<deviceId_notify>ON</deviceId_notify>" +
                "<packageId>" + userDetails.getPackageId() + "</packageId>" +
                "<version>" + userDetails.getVersion() + "</version>" +
                "<friendlyName>" + escapeXml(userDetails.getFriendlyName()) + "</friendlyName>" +
                "</p:serviceRequest>";
        return userData;
    }

    // Escapes user-supplied text so it cannot alter the request XML
    private static String escapeXml(String value) {
        // Null passes through, and appendUserData's concatenation then writes it as the text
        // "null".
        if (value == null) {
            return null;
        }
        // "&" must be replaced first, or the entities produced later would be escaped again. For
        // example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
