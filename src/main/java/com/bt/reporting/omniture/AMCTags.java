/*
 * Holds only string constants and no behaviour: short lowercase keys such as "error" and "ssid",
 * readable sentences describing connection failures, and CamelCase names, most starting with
 * BTWifi, for actions and screen states. Each field is a compile-time constant, so Java copies its
 * value into any class that reads it, and a changed value only takes effect there once that class
 * is recompiled. OmnitureHelper.getAppName returns APP_NAME directly. Editing a value changes the
 * text that is reported, not any logic in this file.
 */
package com.bt.reporting.omniture;

/**
 * Every member is a public static final String, so callers read it through the class name and
 * never need an instance.
 */
public class AMCTags {

    // String definitions for the counters and variables
    public static final String APP_NAME = "BT-WiFi";
    /**
     * Holds the same text as USERBASE_CONSUMER below, so the two compare equal with equals, but
     * they are separate fields and changing one leaves the other as it is.
     */
    public static final String USER_BASE_CODE = "Con";

    // All Possible User Bases
    public static final String USERBASE_BUSINESS = "BTB";
    public static final String USERBASE_BTM = "BTM";
    public static final String USERBASE_CONSUMER = "Con";
    public static final String USERBASE_OTHER = "NBT";
    public static final String USERBASE_UNKNOWN = "Unknown";

    // Diagnostic codes and error codes
    public static final String CONTEXT_ERROR = "error";
    public static final String CONTEXT_ERROR_TYPE = "errortype";
    public static final String CONTEXT_ERROR_DETAILS = "errordetails";
    public static final String CONTEXT_ERROR_BT_HOTSPOT_BUSY = "BT Hotspot busy";
    public static final String CONTEXT_ERROR_NON_BT_HOTSPOT_CONNECTED = "Non BT Hotspot with internet (regular Wifi Hotspot)";
    public static final String CONTEXT_ERROR_NON_BT_NO_INTERNET = "Non BT Hotspot with no internet access";
    public static final String CONTEXT_ERROR_ALREADY_CONNECTED_8021X = "Already Connected via 802.1x";
    public static final String CONTEXT_ERROR_CONNECTION_STOPPED_BY_USER = "Connection attempt was stopped by user";
    public static final String CONTEXT_ERROR_NO_BTID = "User does not have a BTID";
    public static final String CONTEXT_ERROR_NO_CONSULATE_SIM = "No Consulate SIM in device";
    public static final String CONTEXT_ERROR_NO_OPT_IN = "Failed to log in to hotspot, not opted in";
    public static final String CONTEXT_ERROR_NO_AHT = "No AHT on hotspot";
    public static final String CONTEXT_ERROR_USERNAME_OR_PASSWORD = "Username or Password was rejected by hotspot";
    public static final String CONTEXT_ERROR_CERTIFICATE_ERROR ="SSL Handshake to Login URL failed";
    public static final String CONTEXT_ERROR_AUTHENTICATION_CHALLENGE_FAILED ="SSL Handshake to Login URL failed";
    public static final String CONTEXT_ERROR_CONNECTION_COMMS_ERROR ="SSL Handshake to Login URL failed";
    public static final String CONTEXT_ERROR_NO_WIFI = "No Wifi Connection available";
    public static final String CONTEXT_ERROR_NO_DATA = "No Data Connection available";
    public static final String CONTEXT_ERROR_HUB_ERROR = "Hub error";
    /**
     * This is the only description here that ends in a colon and a space, so it reads as a prefix,
     * with further text expected to be joined after it.
     */
    public static final String CONTEXT_ERROR_COULD_NOT_CONNECT_BSSID = "Could not connect to Openzone on router: ";
    public static final String CONTEXT_ERROR_ROGUE_HOTSPOT = "Rogue Hotspot detected";
    
    /**
     * The value has spaces and capitals, unlike the lowercase keys above.
     */
    public static final String CONTEXT_XMLGATEWAY_ERROR_DETAILS = "XML Gateway Error Code";

    // Application "App" types
    public static final String CONTEXT_APP_SELECT = "appselected";
    public static final String CONTEXT_APP_SELECT_SMARTTALK = "SmartTalk";
    public static final String CONTEXT_APP_SELECT_CLOUD = "Cloud";
    public static final String CONTEXT_APP_SELECT_SPORT = "Sport";

    // Connection types
    public static final String CONTEXT_CONNECTION_TYPE = "connectiontype";

    // Wifi Status
    public static final String CONTEXT_INTERNET = "internet";
    public static final String CONTEXT_LOGGED_IN = "loggedin";
    public static final String CONTEXT_POLL_STATUS = "pollstatus";
    public static final String CONTEXT_SSID = "ssid";
    public static final String CONTEXT_WIFI_STATUS = "wifistatus";

    // Log-in actions
    public static final String ACTION_LOGIN_SUCCESS = "BTWifiLoginSuccess";
    public static final String ACTION_LOGIN_FAILED = "BTWifiLoginFailed";
    public static final String ACTION_PRIVATE_WIFI_LOGIN_FAILED = "PrivateWifiLoginFailed";
    public static final String ACTION_LOGIN_NETWORK_ISSUE = "BTWifiLoginNetworkIssue";
    public static final String ACTION_LOGIN_NO_ERROR = "BTWifiLoginNoError";
    public static final String ACTION_LOGIN_FAILED_OTHER = "BTWifiLoginFailedOther";

    // Sign-up and run actions
    public static final String ACTION_SIGNUP_SETUP_CB_COMPLETE_BB = "BTWifiSignUpSetupCBCompBB";
    public static final String ACTION_SIGNUP_SETUP_CB_COMPLETE_TB = "BTWifiSignUpSetupCBCompTB";
    public static final String ACTION_SIGNUP_SETUP_CB_COMPLETE_OW = "BTWifiSignUpSetupCBCompOW";
    public static final String ACTION_SIGNUP_FORGOTTEN_PASSWORD = "BTWifiSignUpForgottenPassword";
    public static final String ACTION_SIGNUP_NEW_USER = "BTWifiSignUpNewUserStarted";
    public static final String ACTION_INSTALL_AND_RUN = "BTWifiFirstInstallAndRun";
    public static final String ACTION_RUN = "BTWifiRun";
    public static final String ACTION_SIGNUP_BT_CONNECT = "BTWifiSignUpBTConnect";
    public static final String ACTION_SIGNUP_BT_BROADBAND = "BTWifiSignUpBTBroadband";
    public static final String ACTION_SIGNUP_OPENWORLD = "BTWifiSignUpBTOpenworld";
    public static final String ACTION_SIGNUP_SETUP_COMPLETE_OTHER = "BTWifiSignUpSetupCompOther";
    public static final String ACTION_SIGNUP_UPDATE = "BTWifiSignUpUpdateStarted";

    // Upgrade error codes
    public static final String ACTION_UPGRADE_UNABLE_TO_UPDATE_CREDENTIALS = "BTWifiUpgradeUnableToUpdateCredentials";
    public static final String ACTION_UPGRADE_INCORRECT_BB_CREDENTIALS = "BTWifiUpgradeIncorrectBBCredentials";

    // Login, credential update and diagnostics actions
    public static final String ACTION_LOGIN = "BTWifiLogin";
    public static final String ACTION_UPDATE_CREDENTIALS = "BTWifiUpdateCredentials";
    public static final String ACTION_DIAGNOSTICS = "BTWifiDiagnostics";

    // Fon International tags
    public static final String ACTION_FON_INTERNATIONAL_ENABLE = "BTWifiSetupFonIntlEnable";
    public static final String ACTION_FON_INTERNATIONAL_GO_TO_FON = "BTWifiMapGotoFon";
    public static final String ACTION_FON_INTERNATIONAL_OFF = "BTWifiSettingsFonIntlOff";
    public static final String ACTION_FON_INTERNATIONAL_PRIVACY_NO = "BTWifiSetupFonIntlPrivacyNo";
    public static final String ACTION_FON_INTERNATIONAL_PRIVACY_YES = "BTWifiSetupFonIntlPrivacyYes";

    // Credential retrieval actions
    public static final String ACTION_SIGNUP_WISPR_DOWNLOAD = "BTWifiSignUpWISPrDownload";
    /**
     * Unlike the action names around it, this value is a readable phrase with spaces rather than a
     * BTWifi CamelCase identifier.
     */
    public static final String ACTION_SIGNUP_XMLGATEWAY_POST_ERROR = "XML Gateway Credential Retrieval Failed";
    public static final String ACTION_SIGNUP_UPGRADE_FROM_PREWISPR = "BTWifiUpgradeFromPreWISPr";
    public static final String ACTION_SIGNUP_PROFILE_REQUEST = "BTWifiSignUpProfileReRequest";
    public static final String ACTION_SIGNUP_OPTIN_AND_REDIRECT ="BTWifiSignUpOptInRedirect";
    
    // Upgrade completion
    public static final String ACTION_UPGRADE_SPRING_UPGRADES_COMPLETED = "BTWifiUpgradeSpringUpgradesCompleted";
    public static final String ACTION_UPGRADE_NUM_UPGRADES_COMPLETED = "BTWifiUpgradeNumUpgradesCompleted";

    // Service Status
    public final static String ACTION_SERVICE_STATUS = "BTWifiServiceStatus";

    // Context keys
    public static final String CONTEXT_SECTION = "section";
    public static final String CONTEXT_DEVICE_INFO = "deviceinfo";
    public static final String CONTEXT_USER_TYPE = "usertype";
    public static final String CONTEXT_CALL_TYPE = "calltype";
    public static final String CONTEXT_URL = "url";
    public static final String CONTEXT_CLIENT_ID = "clientid";
    public static final String CONTEXT_DIAGNOSTICS = "diagnostics";
    /**
     * Unlike the lowercase keys just above, these two values use the BTWifi CamelCase form of the
     * view states.
     */
    public static final String VIEW_STATE_SETUP_HELP = "BTWifiSignUpSetupHelp";
    public static final String VIEW_STATE_SETUP_SCREEN = "BTWifiSetupScreen";

    // View states
    public static final String VIEW_STATE_SIGNUP_BTOP_SETUP_COMPLETE = "BTWifiSignUpBTOPSetupComp";
    public static final String VIEW_STATE_SIGNUP_BTOP_SETUP_COMPLETE_1X = "BTWifiSignUpBTOPSetupComp1x";
    public static final String VIEW_STATE_APP_CATALOGUE = "BTWifiAppCatalogue";
    public static final String VIEW_STATE_APP_CATALOGUE_APP = "BTWifiAppCatalogueApp";
    public static final String VIEW_STATE_IN_LIFE_VIEWED_HOTSPOT = "BTWifiInlifeViewedHotspot";
    public static final String VIEW_STATE_IN_LIFE_CONNECTED = "BTWifiInlifeConnected";
    public static final String VIEW_STATE_IN_LIFE_AUTO_CONNECT_FAILED_UPDATE = "BTWifiInlifeAutoConnectFailedUpdate";
    public static final String VIEW_STATE_IN_LIFE_AUTO_CONNECT_FAILED_CANCEL = "BTWifiInlifeAutoConnectFailedCancel";
    public static final String VIEW_STATE_IN_LIFE_HOTSPOT_DIRECTIONS = "BTWifiInlifeHotspotDirections";
    public static final String VIEW_STATE_HELP = "BTWifiHelp";
    public static final String VIEW_STATE_HELP_TAKE_TOUR = "BTWifiHelpTakeTour";
    public static final String VIEW_STATE_HELP_FEEDBACK_EMAIL = "BTWifiHelpFeedbackEmail";
    public static final String VIEW_STATE_HELP_FEEDBACK_FORUM = "BTWifiHelpFeedbackForum";
    public static final String VIEW_STATE_HELP_FAQ = "BTWifiHelpFAQ";
    public static final String VIEW_STATE_1X_DELETED = "BTWifi1xDeleted";
    public static final String VIEW_STATE_1X_INSTALL_SUCCESSFUL = "BTWifi1xInstallSuccessful";
    public static final String VIEW_STATE_1X_INSTALL_FAILED = "BTWifi1xInstallFailed";
    /**
     * Every T2R view state begins with BTWifiT2R, and each start screen has a matching
     * Viewed...Help state, except VIEW_STATE_T2R_NON_WIFI_START.
     */
    public static final String VIEW_STATE_T2R_NON_WIFI_START = "BTWifiT2RNonWifiStart";
    public static final String VIEW_STATE_T2R_CONSUMER_BB_START = "BTWifiT2RConsumerBBStart";
    public static final String VIEW_STATE_T2R_VIEWED_CON_BB_HELP = "BTWifiT2RViewedConBBHelp";
    public static final String VIEW_STATE_T2R_BUSINESS_BB_START = "BTWifiT2RBusinessBBStart";
    public static final String VIEW_STATE_T2R_VIEWED_CORP_SUB_HELP = "BTWifiT2RViewedCorpSubHelp";
    public static final String VIEW_STATE_T2R_SUBS_START = "BTWifiT2RSubsStart";
    public static final String VIEW_STATE_T2R_VIEWED_SUB_HELP = "BTWifiT2RViewedSubHelp";
    public static final String VIEW_STATE_T2R_BTOP_START = "BTWifiT2RBTOPStart";
    public static final String VIEW_STATE_T2R_VIEWED_BTOP_HELP = "BTWifiT2RViewedBTOPHelp";

    // Sign-up view states
    public static final String VIEW_STATE_SIGNUP_WISPR_DOWNLOAD_AGAIN = "BTWifiSignUpWISPrDownloadAgain";
    public static final String VIEW_STATE_SIGNUP_WRONG_CREDENTIALS_THREE_TIMES = "BTWifiSignUpWrongCredentials3Times";
    public static final String VIEW_STATE_SIGNUP_FORCED_CREDENTIALS_REFRESH = "BTWifiSignUpForcedCredentialRefresh";
    public static final String VIEW_STATE_SIGNUP_NOT_BT = "BTWifiSignUpNotBTBroadband";
    public static final String VIEW_STATE_SIGNUP_BTOPMNC = "BTWifiSignUpBTOPMNC";
    public static final String VIEW_STATE_SIGNUP_BTOP_FAILED_CREDENTIALS = "BTWifiSignUpBTOPFailedCredentials";
    /**
     * Of all the view states, only this one has no BTWifi prefix. Like ACTION_SERVICE_STATUS, it
     * is declared final static.
     */
    public final static String VIEW_STATE_SSID_FIX_DIALOG_SHOWN = "SSIDUserFixRequired";
}
