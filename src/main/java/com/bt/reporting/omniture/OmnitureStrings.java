/*
 * Holds nothing but public static final String constants: there are no methods and no state, so
 * nothing must be called in any order. The values fall into named groups: page names made of
 * colon-separated parts, short reason texts, bearer, channel and user-base labels, PROP and EVAR31
 * labels, and HEIR1 labels that use commas where the page names use colons. Some values end in a
 * colon or comma, so they read as prefixes that can be joined with another value. Many values are
 * the same step written in each group's own separator style. Several constants in different groups
 * hold identical text.
 */
package com.bt.reporting.omniture;

/**
 * Every member is a compile-time String constant, so each class that reads one gets the text
 * copied in when that class is compiled. After editing a value, rebuild every class that uses it,
 * or those classes keep the old text.
 */
public class OmnitureStrings {
	
	 /**
	  * APP_NAME is not referenced by the other constants. Its text also appears literally inside
	  * PROP22_LOGIN_FAIL, so changing APP_NAME leaves that constant unchanged.
	  */
	 public static final String APP_NAME = "BT-WiFi";
	/**
	 * Every PROP22 value except PROP22_NOT_SET ends with a colon, so it reads as a prefix. For
	 * example, joining PROP22_LOGIN_FAIL and LOGIN_HOTSPOT_BUSY gives text ending "Login
	 * Error:Hotspot busy". PROP22_NOT_SET has no trailing separator and reads as a finished value.
	 */
	public static final String PROP22_LOGIN_FAIL = "CE:BT-WiFi:Login Error:";
	public static final String PROP22_OPTIN_FAIL = "CE:Opt-In Error:";
	public static final String PROP22_SSID_FAIL = "TE:SSID Update:";
	public static final String PROP22_CRASH = "SE:Crash:";
	public static final String PROP22_NOT_SET = "Credentials not set";
	
	public static final String EVENTS_11 = "event11";
	public static final String EVENTS_12 = "event12";
	/**
	 * Each PROP18 text also appears inside the matching PROP22 prefix: "Login Error", "Opt-In
	 * Error", "Crash" and "SSID Update". They are separate literals, so editing one group does not
	 * update the other.
	 */
	public static final String PROP18_LOGIN_ERROR = "Login Error";
	public static final String PROP18_OPTIN_ERROR = "Opt-In Error";
	public static final String PROP18_CRASH = "Crash";
	public static final String PROP18_SSID_UPDATE = "SSID Update";
	/**
	 * The success value is the bare word. Each of the four failure values begins "Failure:", so a
	 * startsWith test on that prefix separates every failure from success.
	 */
	public static final String SSID_LIST_SUCCESS = "Success";
	public static final String SSID_LIST_CONNECTION_ERROR = "Failure:Connection error";
	public static final String SSID_LIST_FILE_NOT_FOUND = "Failure:File not found";
	public static final String SSID_LIST_PARSE_ERROR = "Failure:Parse error";
	public static final String SSID_LIST_UNKNOWN_ERROR = "Failure:Unknown error";

    // ---------Prop Values, apps specific values only----------------------------------
    // page Name
    public static final String PAGE_HELP = "Help";
    /**
     * Page names split on colons into parts, and the first part names the area: Help, Signup,
     * Upgrade, Inlife, T2R or CrossPromotion. A few later entries, such as PAGE_SSID_NAME and
     * PAGE_DEVICE_MODEL, are single labels, and some of those contain spaces.
     */
    public static final String PAGE_HELP_FAQ = "Help:FAQ";
    public static final String PAGE_HELP_FEEDBACK_EMAIL = "Help:Feedback:Email";
    public static final String PAGE_HELP_FEEDBACK_FORUM = "Help:Feedback:Forum";
    public static final String PAGE_HELP_HOW_TO = "Help:HowToVideo";
    public static final String PAGE_SIGNUP_NEW_USER_STARTED = "Signup:NewUserStarted";
    public static final String PAGE_SIGNUP_STARTED = "Signup:GettingStartedStarted";
    public static final String PAGE_SIGNUP_HELP = "Signup:SetupHelp";
    public static final String PAGE_SIGNUP_BTCONNECT = "Signup:BTConnect";
    public static final String PAGE_SIGNUP_BTBroadband = "Signup:BTBroadband";
    public static final String PAGE_SIGNUP_BTOPENWORLD = "Signup:BTOpenworld";
    public static final String PAGE_SIGNUP_NOT_BT = "Signup:NotBTBroadband";
    public static final String PAGE_SIGNUP_DEVAPIPostError = "Signup:DevAPIPostError";
    public static final String PAGE_SIGNUP_FORGOTTEN_PASSWORD = "Signup:ForgottenPassword";
	/**
	 * The value ends in "ForcedCredentialRefresh", while EVAR31_SIGNUP_FORCEDCREDENTIALUPDATE ends
	 * in "ForcedCredentialUpdate". Constants with matching names in different groups need not hold
	 * matching text.
	 */
	public static final String PAGE_SIGNUP_ForcedCredentialUpdate = "Signup:ForcedCredentialRefresh";
    public static final String PAGE_SIGNUP_PROFILE_INSTALL = "Signup:1XProfileInstall";
    public static final String PAGE_SIGNUP_OPTIN_REDIRECT= "Signup:OptinRedirect";
    public static final String PAGE_SIGNUP_OPTIN_CONFIRMED = "Signup:OptinConfirmed";
    public static final String PAGE_SIGNUP_OPTIN_ACCEPTED = "Signup:Optinaccepted";
    /**
     * The value is the "GettingStartedFinished" page, which pairs with the "GettingStartedStarted"
     * value in PAGE_SIGNUP_STARTED.
     */
    public static final String PAGE_SIGNUP_OPTIN_FINISHED = "Signup:GettingStartedFinished";
    public static final String PAGE_SIGNUP_OPTIN_FAILED = "Signup:Optinfails";
    public static final String PAGE_SIGNUP_PROFILE_RE_REQUEST = "Signup:ProfileReRequest";
    public static final String PAGE_SIGNUP_WISPR_DOWNLOAD = "Signup:WISPrdownload";
    public static final String PAGE_SIGNUP_WISPR_DOWNLOAD_AGAIN = "Signup:WISPrdownloadAgain";
    public static final String PAGE_SIGNUP_SUBMIT_CREDENTIALS = "Signup:SubmitCredentials";
    public static final String PAGE_SIGNUP_SETUP_COMPLETE = "Signup:SuccessfullyCompleted";
    public static final String PAGE_SIGNUP_WRONG_CREDS_3_TIMES = "Signup:WrongCredentials3times";
    /**
     * These four setup-complete pages have three parts. The HEIR1_SIGNUP_SETUP* values repeat the
     * last two parts with a comma in place of the colon.
     */
    public static final String PAGE_SIGNUP_SETUPCBCOMPTB = "Signup:SetupCBComp:TB";
    public static final String PAGE_SIGNUP_SETUPCOMPOTHER = "Signup:SetupComp:OTHER";
    public static final String PAGE_SIGNUP_SETUPBBCOMPBB = "Signup:SetupBBComp:BB";
    public static final String PAGE_SIGNUP_SETUPCBCOMPOW = "Signup:SetupCBComp:OW";
    public static final String PAGE_SIGNUP_SETUPBTOPMNC = "Signup:BTOP:MNC";
    public static final String PAGE_SIGNUP_BTOPSetupComp = "Signup:BTOP:SetupComp";
    public static final String PAGE_SIGNUP_BTOPFAILEDCREDS = "Signup:BTOP:FailedCredentials";
    public static final String PAGE_SIGNUP_UPDATE_STARTED = "Signup:UpdateStarted";
    /**
     * Each Upgrade page is "Upgrade:" followed by the same text as the matching HEIR1_UPGRADE_*
     * suffix. For example, HEIR1_UPGRADE joined with HEIR1_UPGRADE_FROMPREWISPR gives
     * "Upgrade,FromPreWISPR", the comma form of PAGE_Upgrade_FROMPREWISPR.
     */
    public static final String PAGE_Upgrade_UNABLETOUPDATE = "Upgrade:UnableToUpdateCredentials";
    public static final String PAGE_Upgrade_INCORRECTCREDS = "Upgrade:IncorrectBBCredentials";
    public static final String PAGE_Upgrade_SPRINGUPGRADESCOMP = "Upgrade:SpringUpgradesCompleted";
    public static final String PAGE_Upgrade_NUMUPGRADESCOMP = "Upgrade:NumUpgradesCompleted";
    public static final String PAGE_Upgrade_FROMPREWISPR = "Upgrade:FromPreWISPR";
    public static final String PAGE_INLIFE_VIEWED_HOTSPOT = "Inlife:ViewedHotspot";
    public static final String PAGE_INLIFE_CONNECTED = "Inlife:Connected";
    public static final String PAGE_INLIFE_HOTSPOT_DIRECTIONS = "Inlife:HotspotDirections";
    public static final String PAGE_INLIFE_NewsStoryViews = "Inlife:NewsStoryViews";
    public static final String PAGE_INLIFE_AUTOCONNECTUPDATE = "Inlife:AutoConnectFailed:Update";
    public static final String PAGE_INLIFE_AUTOCONNECTHELP = "Inlife:AutoConnectFailed:ViewHelp";
    public static final String PAGE_SSID_NAME = "SSIDName";// SSID that dev is connected to
    public static final String PAGE_SSID_UPDATE = "SSIDUpdate";
    public static final String PAGE_DIAGNOSTICS = "Inlife:Diagnostics";
    public static final String PAGE_DEVICE_MODEL = "Device Model";
    public static final String PAGE_LOGIN = "Login";
    public static final String PAGE_DEVICE_MANUFACTURER = "Device Manufacturer";
    public static final String PAGE_DEVICE_OS = "DeviceOS"; // AKA Version, eg. v4.3

    public static final String PAGE_APP_VERSION = "AppVersion";
    public static final String PAGE_APP_OPENED = "App Opened";
    public static final String PAGE_APP_CLOSED_USER = "App Closed by user";
    public static final String PAGE_APP_CLOSED_CRASH = "App Closed by crash";
    public static final String PAGE_BEARER = "Bearer";
    public static final String PAGE_DEVICE_FIRST_RUN = "FirstInstallAndRun";
    public static final String PAGE_T2R_NONWIFISTART = "T2R:NonWifiStart";
    public static final String PAGE_T2R_CONBBSTART = "T2R:ConsumerBBStart";
    public static final String PAGE_T2R_BUSBBSTART = "T2R:BusinessBBStart";
    public static final String PAGE_T2R_SUBSSTART = "T2R:SubsStart";
    public static final String PAGE_T2R_BTOPSTART = "T2R:BTOPStart";
    public static final String PAGE_T2R_VIEWEDCONHELP = "T2R:ViewedConBBhelp";
    public static final String PAGE_T2R_VIEWEDCORPHELP = "T2R:ViewedCorpSubhelp";
    public static final String PAGE_T2R_VIEWEDSUBPHELP = "T2R:ViewedSubhelp";
    public static final String PAGE_T2R_VIEWEDBTOPHELP = "T2R:ViewedBTOPhelp";
    public static final String PAGE_CROSSPROMO_SMARTTALK_CLICKED = "CrossPromotion:SmartTalk:Clicked";
    public static final String PAGE_CROSSPROMO_SMARTTALK_DISMISSED = "CrossPromotion:SmartTalk:Dismissed";
    public static final String PAGE_CROSSPROMO_SMARTTALK_SHOWN = "CrossPromotion:SmartTalk:Shown";

    /**
     * Five constants hold exactly "Maps": PAGE_MAPS, PROP36_MAPS, PROP39_MAPS, EVAR31_MAPS and
     * HEIR1_MAPS. A received value alone cannot show which of them produced it.
     */
    public static final String PAGE_MAPS = "Maps";
    public static final String PAGE_HOTSPOT_LOCATION = "HotspotLocation";
    public static final String PAGE_HOTSPOT_TYPE = "Hotspottype";
    
    //Bearers
    public static final String BEARER_MOBILE_UNKNOWN="Mobile_Unknown";
    /**
     * BEARER_WIFI keeps its hyphen, and string comparison is exact and case-sensitive.
     * BEARER_UNKNOWN has the same text as CHANNEL_UNKNOWN and USERBASE_UNKNOWN, and BEARER_NONE
     * has the same text as both HOTSPOT_*_NONE values. BEARER_MOBILE_UNKNOWN is a different string
     * from BEARER_UNKNOWN.
     */
    public static final String BEARER_GPRS="GPRS";
    public static final String BEARER_EDGE="EDGE";
    public static final String BEARER_HSPA="HSPA";

    public static final String BEARER_HSDPA="HSDPA";
    public static final String BEARER_WIFI = "Wi-Fi";
    public static final String BEARER_NONE = "None";
    public static final String BEARER_UNKNOWN = "Unknown";


    //Reason IDs
    //Login
    public static final String LOGIN_ROGUE_HOTSPOT = "Rogue hotspot";
    /**
     * Reason texts are plain phrases with spaces. The two non-hotspot entries below each contain a
     * comma, so either one would add an extra part if placed inside a comma-separated value like
     * the HEIR1 ones.
     */
    public static final String LOGIN_HOTSPOT_BUSY = "Hotspot busy";
    public static final String LOGIN_CERTIFICATE_ERROR = "Certificate error";
    public static final String LOGIN_CREDENTIALS_ERROR = "Incorrect username or password";
    public static final String LOGIN_CONNECTION_ERROR = "Connection error";
    public static final String LOGIN_UNKNOWN_ERROR = "Unknown error";
    public static final String LOGIN_NON_BT_WITH_INTERNET = "Non-BT hotspot, with internet";
    public static final String LOGIN_NON_BT_WITHOUT_INTERNET = "Non-BT hotspot, without internet";



	//Opt-in
	public static final String OPTIN_CREDENTIALS_ERROR = "Incorrect username or password";
	/**
	 * The three opt-in reasons have exactly the same text as LOGIN_CREDENTIALS_ERROR,
	 * LOGIN_CONNECTION_ERROR and LOGIN_UNKNOWN_ERROR. equals cannot tell a login reason from an
	 * opt-in reason. A login constant and its opt-in twin also cannot both be case labels in one
	 * switch, because Java rejects duplicate case labels.
	 */
	public static final String OPTIN_CONNECTION_ERROR = "Connection error";
	public static final String OPTIN_UNKNOWN_ERROR = "Unknown error";

    public static final String OPENZONE_URL_RESPONSE_ERROR = "Openzone URL response - rogue hotspot";

    public static final String NEGOTIATE_ERROR = "Failed to negotiate with BT Openzone";
    public static final String NO_NETWORK_ERROR = "No network";
    public static final String NO_WIFI_ERROR = "No wifi";
	public static final String MESSAGE_TYPE_ERROR = "Message type Error";
    public static final String MOBILE_NETWORK = "User Connected via Mobile Network";
	public static final String TRUE_ROGUE_HOTSPOT = "True Rogue Hotspot 2 Error";

    // Login Credentials
    public static final String LOGGED_IN_TRUE = "Logged In";
    public static final String LOGGED_IN_FALSE = "Logged Out";

    //Channels
    public static final String CHANNEL_UNKNOWN = "Unknown";
    public static final String CHANNEL_BTM = "BTMobile";
    public static final String CHANNEL_BUSINESS = "BTBusiness";
    public static final String CHANNEL_CONSUMER = "Consumer";
    public static final String CHANNEL_OTHER = "NonBT";


    //User Base
    public static final String USERBASE_UNKNOWN = "Unknown";
    /**
     * The user-base labels run in the same order as the channel labels above, one short code per
     * channel. Both lists use the same "Unknown" text for the unknown entry.
     */
    public static final String USERBASE_BTM = "BTM";
    public static final String USERBASE_BUSINESS = "BTB";
    public static final String USERBASE_CONSUMER = "Con";
    public static final String USERBASE_OTHER = "NBT";

    public static final String EMPTY = "";

    // Map actions
	public static final String PROP50_STREET_VIEW_PRESSED = "Maps:Button:StreetView";
    /**
     * Every map action in this group, including PROP50_STREET_VIEW_PRESSED above, begins
     * "Maps:Button:". Some of the final parts contain spaces.
     */
    public static final String PROP50_MAP_ZOOMED = "Maps:Button:Map zoomed";
    public static final String PROP50_MAP_PANNED = "Maps:Button:Map panned";
    public static final String PROP50_LOCATE_PRESSED = "Maps:Button:Mylocation";
    public static final String PROP50_SEARCH_BAR_USED = "Maps:Button:Search bar used";

	//PROP36
	public static final String PROP36_HELP = "Help";
	public static final String PROP36_SIGNUP = "Signup";
	public static final String PROP36_GENERAL = "General";
	public static final String PROP36_CROSSPROMO = "CrossPromo";
    public static final String PROP36_MAPS = "Maps";
	public static final String PROP36_LOGIN = "Login";
	public static final String PROP36_UPGRADE = "Upgrade";

	//PROP39
	public static final String PROP39_HELP = "Help";
	/**
	 * These repeat the PROP36 texts, but PROP36 has seven entries and this group has six. No
	 * PROP39 constant matches PROP36_UPGRADE.
	 */
	public static final String PROP39_SIGNUP = "Signup";
	public static final String PROP39_GENERAL = "General";
	public static final String PROP39_CROSSPROMO = "CrossPromo";
    public static final String PROP39_MAPS = "Maps";
	public static final String PROP39_LOGIN = "Login";
	
	//EVAR31
	public static final String EVAR31_HELP_OPENED = "Help:Opened";
	/**
	 * EVAR31 values separate parts with colons. Sign-up entries begin "Sign-up:" with a hyphen,
	 * while the page names begin "Signup:", so the same step is spelled differently in the two
	 * groups.
	 */
	public static final String EVAR31_HELP_FAQ_OPENED = "Help:FAQ opened";
	public static final String EVAR31_HELP_HOW_TO = "Help:HowToVideo";
	public static final String EVAR31_HELP_HOW_TO_BUS = "Help:HowToVideo:Business";
	public static final String EVAR31_HELP_HOW_TO_CON = "Help:HowToVideo:Consumer";
	public static final String EVAR31_HELP_FORUM = "Help:Forum";
	public static final String EVAR31_HELP_FEEDBACK = "Help:Feedback";
	/**
	 * The trailing colon makes this a prefix, as with EVAR31_SSID, EVAR31_OS and EVAR31_BEARER
	 * below. A location text is meant to follow it.
	 */
	public static final String EVAR31_HOTSPOT_LOCATION = "HotspotLocation:";
	
	public static final String EVAR31_SIGNUP_STARTED = "Sign-up:Getting Started";
	/**
	 * This holds exactly the same text as EVAR31_SIGNUP_OPTIN_FINISHED, so the two cannot be told
	 * apart by value.
	 */
	public static final String EVAR31_SIGNUP_SETUP_COMPLETE = "Sign-up:Getting Started Finished";
	public static final String EVAR31_SIGNUP_UPDATE_STARTED = "Sign-up:Update Started";
	public static final String EVAR31_APP_OPENED = "AppOpened";
	public static final String EVAR31_SIGNUP_BTCONNECT = "Sign-up:BTConnect";
	public static final String EVAR31_SIGNUP_NOT_BT = "Sign-up:VoucherSubs";
	public static final String EVAR31_SIGNUP_PROFILE_INSTALL = "Sign-up:1XInstall";
	public static final String EVAR31_SIGNUP_SUBMIT_CREDENTIALS = "Sign-up:SubmitCredentials";
	public static final String EVAR31_SIGNUP_DEVAPIPOSTERROR = "Sign-up:DevAPIPostError";
	public static final String EVAR31_SIGNUP_OPTIN_CONFIRMED = "Sign-up:Optin confirmed";
	public static final String EVAR31_SIGNUP_OPTIN_ACCEPTED = "Sign-up:Optin accepted";
	public static final String EVAR31_SIGNUP_OPTIN_REDIRECT = "Sign-up:OptinRedirect";
	public static final String EVAR31_SIGNUP_OPTIN_FINISHED = "Sign-up:Getting Started Finished";
	public static final String EVAR31_SIGNUP_OPTIN_FAILED = "Sign-up:Optin failed";
	public static final String EVAR31_SIGNUP_PROFILE_RE_REQUEST = "Sign-up:UpdateLoginDetails";
	public static final String EVAR31_SIGNUP_WISPR_DOWNLOAD = "Sign-up:WISPrDownload";
	public static final String EVAR31_SIGNUP_BTOPENWORLD = "Sign-up:BTOpenworld";
	public static final String EVAR31_SIGNUP_BTBROADBAND = "Sign-up:BTBroadband";
	public static final String EVAR31_SIGNUP_FORGOTTEN_PASSWORD = "Sign-up:ForgottenPassword";
	public static final String EVAR31_SIGNUP_WISPR_RE_DOWNLOADED = "Sign-up:WISPrReDownload";
	public static final String EVAR31_SIGNUP_FORCEDCREDENTIALUPDATE = "Sign-up:ForcedCredentialUpdate";
	
	/**
	 * Each of the three cross-promotion groups writes the same actions differently. The PAGE
	 * values use colons, these EVAR31 values use commas, and the HEIR1 values use colons with a
	 * differently spelled first word. Copy the exact text from the group you need.
	 */
	public static final String EVAR31_CROSSPROMO_ST_DISMISSED = "CrossPromotion,SmartTalk,Dismissed";
	public static final String EVAR31_CROSSPROMO_ST_CLICKED = "CrossPromotion,SmartTalk,Clicked";
	public static final String EVAR31_CROSSPROMO_ST_SHOWN = "CrossPromotion,SmartTalk,Shown";
	
	public static final String EVAR31_LOGIN = "Login";
	public static final String EVAR31_LOGIN_ATTEMPTED = "Login attempted";
	public static final String EVAR31_LOGIN_FAILED = "Login Failed";
	public static final String EVAR31_LOGIN_WIFI = "WifiSettingPressed";
	/**
	 * Joining EVAR31_BEARER with BEARER_WIFI gives "Bearer:Wi-Fi". EVAR31_SSID and EVAR31_OS work
	 * the same way with a network name or version text.
	 */
	public static final String EVAR31_SSID = "SSID:";
	public static final String EVAR31_APP_CLOSED_CRASH = "Closed by crash";
	public static final String EVAR31_APP_CLOSED_USER = "Closed by user";
	public static final String EVAR31_OS = "OS:";
	public static final String EVAR31_BEARER = "Bearer:";
	public static final String EVAR31_MAPS = "Maps";

	
	
	// Heir1  code
	public static final String HEIR1_APP_VERSION = "Versions,";
	/**
	 * HEIR1 values use commas where the page names use colons. Group prefixes such as
	 * HEIR1_APP_VERSION, HEIR1_BEARER, HEIR1_HELP, HEIR1_LOGIN, HEIR1_SIGNUP and HEIR1_UPGRADE end
	 * in a comma so a suffix can follow directly. HEIR1_APP_OPENED has the same text as
	 * EVAR31_APP_OPENED.
	 */
	public static final String HEIR1_APP_OPENED = "AppOpened";
	public static final String HEIR1_APP_CLOSED = "AppClosed";
	public static final String HEIR1_APP_CRASHED = "AppCrashed";
	public static final String HEIR1_BEARER = "Bearer,";
    /**
     * Same text as PAGE_DEVICE_FIRST_RUN.
     */
    public static final String HEIR1_DEVICE_FIRST_RUN = "FirstInstallAndRun";
    /**
     * Unlike HEIR1_BEARER, these two labels have no trailing comma, so a value appended directly
     * would run on with no separator.
     */
    public static final String HEIR1_OS = "OS";
    public static final String HEIR1_MODEL = "Model";

	public static final String HEIR1_CROSSPROMO_SHOWN = "CrossPromtion:SmartTalk:Shown";
	public static final String HEIR1_CROSSPROMO_CLICKED = "CrossPromtion:SmartTalk:Clicked";
	public static final String HEIR1_CROSSPROMO_DISMISSED = "CrossPromtion:SmartTalk:Dismissed";

	public static final String HEIR1_GENERAL = "General,";

	/**
	 * Suffixes may hold commas of their own. Joining HEIR1_HELP and HEIR1_HELP_HOW_TO_BUS gives
	 * "Help,HowToVideo,Bus", which has three comma-separated parts.
	 */
	public static final String HEIR1_HELP = "Help,";
	public static final String HEIR1_HELP_OPENED = "Opened";
	public static final String HEIR1_HELP_FAQ = "FAQ";
	public static final String HEIR1_HELP_HOW_TO = "HowToVideo";
	public static final String HEIR1_HELP_HOW_TO_BUS = "HowToVideo,Bus";
	public static final String HEIR1_HELP_HOW_TO_CON = "HowToVideo,Con";
	public static final String HEIR1_HELP_FEEDBACK_EMAIL = "Feedback,Email";
	public static final String HEIR1_HELP_FEEDBACK_FORUM = "Feedback,Forum";
	
	public static final String HEIR1_HOTSPOT_LOCATION = "HotspotLocation,";

    public static final String HEIR1_HOTSPOT_TYPE = "Hotspottypes,";

	/**
	 * The Inlife entries, like the T2R ones below, carry their own first part. No separate prefix
	 * constant exists for them, so nothing should be put in front of them.
	 */
	public static final String HEIR1_INLIFE_VIEWED_HOTSPOT = "Inlife,ViewedHotspot";
	public static final String HEIR1_INLIFE_CONNECTED = "Inlife,Connected";
	public static final String HEIR1_INLIFE_HOTSPOT_DIRECTIONS = "Inlife,HotspotDirections";
	public static final String HEIR1_INLIFE_NewsStoryViews = "Inlife,NewsStoryViews";
	public static final String HEIR1_INLIFE_AUTOCONNECTUPDATE = "Inlife,AutoConnectFailed,Update";
	public static final String HEIR1_INLIFE_AUTOCONNECTHELP = "Inlife,AutoConnectFailed,ViewHelp";

	/**
	 * Joining HEIR1_LOGIN and HEIR1_LOGIN_ATTEMPTED gives "Login,Attempted". Joining it with
	 * HEIR1_LOGIN_SUCCEEDED gives "Login,Success".
	 */
	public static final String HEIR1_LOGIN = "Login,";
	public static final String HEIR1_LOGIN_ATTEMPTED = "Attempted";
	public static final String HEIR1_LOGIN_SUCCEEDED = "Success";
	public static final String HEIR1_LOGIN_FAILED = "Failed";
	public static final String HEIR1_LOGIN_WIFI = "WifiSettingPressed";

	/**
	 * Unlike the other group labels in HEIR1, this one has no trailing comma.
	 */
	public static final String HEIR1_MAPS = "Maps";

	public static final String HEIR1_SIGNUP = "Signup,";
	public static final String HEIR1_SIGNUP_BTCONNECT = "BTConnect";
	public static final String HEIR1_SIGNUP_NOT_BT = "NotBTBroadband";
	public static final String HEIR1_SIGNUP_PROFILE_INSTALL = "ProfileInstall";
	public static final String HEIR1_SIGNUP_HELP = "SetupHelp";
	/**
	 * This holds exactly the same text as HEIR1_SIGNUP_SETUP_COMPLETE, so after joining with
	 * HEIR1_SIGNUP both give "Signup,Finished".
	 */
	public static final String HEIR1_SIGNUP_SUBMIT_CREDENTIALS = "Finished";
	public static final String HEIR1_SIGNUP_WRONG_CREDS_3_TIMES = "WrongCredentials3times";
	public static final String HEIR1_SIGNUP_SETUP_COMPLETE = "Finished";
	public static final String HEIR1_SIGNUP_NEW_USER_STARTED = "NewUserStarted";
	public static final String HEIR1_SIGNUP_STARTED = "Started";
	public static final String HEIR1_SIGNUP_UPDATE_STARTED = "UpdateStarted";
	public static final String HEIR1_SIGNUP_BTBROADBAND = "BTBroadband";
	public static final String HEIR1_SIGNUP_OPTIN_REDIRECT = "OptinRedirect";
	public static final String HEIR1_SIGNUP_BTOPENWORLD = "BTOpenworld";
	public static final String HEIR1_SIGNUP_DEVAPIPOSTERROR = "DevAPIPostError";

	public static final String HEIR1_SIGNUP_OPTIN_CONFIRMED = "OptinConfirmed";
	public static final String HEIR1_SIGNUP_OPTIN_ACCEPTED = "OptinT&CAccepted";
	public static final String HEIR1_SIGNUP_OPTIN_FAILED= "OptinFailed";
	public static final String HEIR1_SIGNUP_FORGOTTEN_PASSWORD = "ForgotDetails";
	public static final String HEIR1_SIGNUP_PROFILE_RE_REQUEST = "ProfileReRequest";
	public static final String HEIR1_SIGNUP_WISPR_DOWNLOAD = "WISPrdownload";
	public static final String HEIR1_SIGNUP_WISPR_RE_DOWNLOAD = "WISPrdownloadAgain";
	
	/**
	 * Joining HEIR1_SIGNUP and HEIR1_SIGNUP_BTOP_MNC gives "Signup,BTOP,MNC", the comma form of
	 * PAGE_SIGNUP_SETUPBTOPMNC.
	 */
	public static final String HEIR1_SIGNUP_BTOP_FAILEDCREDS = "BTOP,FailedCredentials";
	public static final String HEIR1_SIGNUP_BTOP_MNC = "BTOP,MNC";
	public static final String HEIR1_SIGNUP_BTOP_SETUPCOMP = "BTOP,SetupComp";
	
	public static final String HEIR1_SIGNUP_FORCEDCREDENTIALUPDATE = "ForcedCredentialRefresh";

	/**
	 * Joining HEIR1_SIGNUP and HEIR1_SIGNUP_SETUPCBCOMPTB gives "Signup,SetupCBComp,TB", the comma
	 * form of PAGE_SIGNUP_SETUPCBCOMPTB. The other three entries pair with their page names in the
	 * same way.
	 */
	public static final String HEIR1_SIGNUP_SETUPBBCOMPBB = "SetupBBComp,BB";
	public static final String HEIR1_SIGNUP_SETUPCBCOMPTB = "SetupCBComp,TB";
	public static final String HEIR1_SIGNUP_SETUPCOMPOTHER = "SetupComp,OTHER";
	public static final String HEIR1_SIGNUP_SETUPCBCOMPOW = "SetupCBComp,OW";

	//T2R
	public static final String HEIR1_T2R_BTOPSTART = "T2R,BTOPStart";
	/**
	 * Each T2R value is the matching PAGE_T2R_* text with its colon replaced by a comma. For
	 * example, "T2R:BTOPStart" becomes "T2R,BTOPStart".
	 */
	public static final String HEIR1_T2R_CONBBSTART = "T2R,ConsumerBBStart";
	public static final String HEIR1_T2R_BUSBBSTART = "T2R,BusinessBBStart";
	public static final String HEIR1_T2R_NONWIFISTART = "T2R,NonWifiStart";
	public static final String HEIR1_T2R_SUBSSTART = "T2R,SubsStart";
	public static final String HEIR1_T2R_VIEWEDBTOPHELP = "T2R,ViewedBTOPhelp";
	public static final String HEIR1_T2R_VIEWEDCONHELP = "T2R,ViewedConBBhelp";
	public static final String HEIR1_T2R_VIEWEDCORPHELP = "T2R,ViewedCorpSubhelp";
	public static final String HEIR1_T2R_VIEWEDSUBPHELP = "T2R,ViewedSubhelp";

	public static final String HEIR1_UPGRADE = "Upgrade,";
	
	public static final String HEIR1_UPGRADE_INCORRECTCREDS = "IncorrectBBCredentials";
	/**
	 * The value is "SpringUpgradesCompleted", the same final part as
	 * PAGE_Upgrade_SPRINGUPGRADESCOMP, whatever the constant's name says.
	 */
	public static final String HEIR1_UPGRADE_SPRINGUPDATECOMP = "SpringUpgradesCompleted";
	public static final String HEIR1_UPGRADE_NUMUPGRADECOMP = "NumUpgradesCompleted";
	public static final String HEIR1_UPGRADE_FROMPREWISPR = "FromPreWISPR";
	public static final String HEIR1_UPGRADE_UNABLETOUPDATE = "UnableToUpdateCredentials";

	/**
	 * Same text as PAGE_SSID_UPDATE.
	 */
	public static final String HEIR1_SSID_UPDATE = "SSIDUpdate";

    // Prop Values - generic ------------------------------------------------------
    public static final String HOTSPOT_TYPE_NONE = "None";
    /**
     * Both hold the same "None" text as BEARER_NONE, so the value alone does not show which field
     * it came from.
     */
    public static final String HOTSPOT_LOCATION_NONE = "None";

	// Fon international
	public static final String FON_INTL_ENABLE = "BTWifiSetupFonIntlEnable";
	/**
	 * The five Fon values are single tokens with no colon or comma, and all five share the same
	 * leading stem. No prefix needs to be added to them.
	 */
	public static final String FON_INTL_GO_TO_MAP = "BTWifiMapGotoFon";
	public static final String FON_INTL_OFF = "BTWifiSettingsFonIntlOff";
	public static final String FON_INTL_PRIVACY_NO = "BTWifiSetupFonIntlPrivacyNo";
	public static final String FON_INTL_PRIVACY_YES = "BTWifiSetupFonIntlPrivacyYes";
}
