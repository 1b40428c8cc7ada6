/*
 * Runs the main screen in one of two arrangements, chosen from the inflated layout. When the
 * layout has no reveal/hide icon, a non-swipeable pager flips between one fixed instance of each
 * screen; otherwise status, map, hotspot list and a content pane sit side by side, and screens are
 * swapped in with fragment transactions. Screens ask for each other through fragmentRequester, and
 * both the on-screen back arrow and the hardware back key go through backIconListener, which maps
 * each screen to its parent. onSaveInstanceState records the current screen as a FragmentRequester
 * id under current_frag, along with any URLs or typed credentials, and onCreate replays it after
 * dropping the fragments the system restored. Connectivity reports flip the side-by-side map slot
 * between a live map and an offline hotspot list, tracked in tabletOfflineView, and each creation
 * also runs the launch-count rating prompt, the newer-platform disclaimer with saved-network
 * repair, and a location-settings check.
 */
package com.bt.mnie.wispr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.bt.engine.authentication.AuthRequest;
import com.bt.engine.callback.DisposableManager;
import com.bt.engine.login.UserSetUpHandler;
import com.bt.mnie.customfont.CustomTextRoboto;
import com.bt.mnie.customfont.CustomTextRobotoBold;
import com.bt.mnie.helpScreens.AccessibilityFragment;
import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.bt.mnie.helpScreens.FAQAnswerFragment;
import com.bt.mnie.helpScreens.FAQFragment;
import com.bt.mnie.helpScreens.HelpFragment;
import com.bt.mnie.hotspot.BTMapFragment;
import com.bt.mnie.hotspot.MapSetupCompleteListener;
import com.bt.mnie.otherapps.MoreAppsTypeDialogManager;
import com.bt.mnie.otherapps.OtherAppsFragment;
import com.bt.mnie.settingsScreens.AboutFrag;
import com.bt.mnie.settingsScreens.ConnectionProfileFragment;
import com.bt.mnie.settingsScreens.SettingsFragment;
import com.bt.mnie.settingsScreens.SoftwareLicense;
import com.bt.mnie.settingsScreens.UpdateCredsFragment;
import com.bt.mnie.ssidprioritisation.WiFiPrioritiser;
import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;
import com.google.android.gms.maps.model.LatLng;
import com.peltario.common.LocalLocationProvider;
import com.peltario.oreo.ForeGroundService;
import com.velralin.wispr.oreo.Logger;
import com.velralin.wispr.oreo.OreoGateway;
import com.velralin.wispr.util.LocateServiceUtil;

import design.ivisionblog.apps.reviewdialoglibrary.FeedBackActionsListeners;
import design.ivisionblog.apps.reviewdialoglibrary.FeedBackDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity hosting the status, map, help and settings screens.
 * Phones use a view pager, tablets use side by side fragments.
 */
public class DetailsActivity extends FragmentActivity
		implements MapSetupCompleteListener, CheckInternetConnectionListener,
		GoToHotspot, OnFiltersAlteredListener,
		StatusFragment.ConnectionChangeListener,
		DirectionMapSetUpComplete {
	private LocalHotspot lastSelectedHotspot;

	/**
	 * Contract for handing a help-icon tap to a credentials screen. The phone and tablet help
	 * listeners call UpdateCredsHelpPressed on the update-details and connection-profile fragments
	 * instead of opening a help dialog themselves.
	 */
	public interface UpdateCredsHelpPressedListener {
		void UpdateCredsHelpPressed();
	}

	/**
	 * Interface to allow a fragment to request and display a different fragment
	 */
	public interface FragmentRequester {
		/**
		 * Ids 0 to 12 double as page indices, because FragmentAdapter adds its pages in exactly
		 * this order. Reordering either list sends every setCurrentItem and getItem cast to the
		 * wrong page. NEWS_WEBVIEW_FRAGMENT has no page of its own; it only marks a saved news web
		 * view in the state bundle.
		 */
		int STATUS_FRAGMENT = 0;
		int MAP_FRAGMENT = 1;
		int WEBVIEW_FRAGMENT = 2;
		int HELP_FRAGMENT = 3;
		int SETTINGS_FRAGMENT = 4;
		int OTHER_APPS_FRAGMENT = 5;
		int ACCESSIBILITY_FRAGMENT = 6;
		int FAQ_QUESTIONS_FRAGMENT = 7;
		int FAQ_ANSWER_FRAGMENT = 8;
		int UPDATE_DETAILS_FRAGMENT = 9;
		int ABOUT_FRAGMENT = 10;
		int SOFTWARE_LICENSE_FRAGMENT = 11;
		int INSTALL_CONNECTION_PROFILE_FRAGMENT = 12;
		int NEWS_WEBVIEW_FRAGMENT = 13;
		/**
		 * Only used as the initial capacity of the adapter's list. The pager's page count is the
		 * number of fragments the adapter constructor adds, which is 13.
		 */
		int TOTAL_FRAGMENTS = 14;
		/**
		 * Bundle keys shared by requestFragment, onCreate and onSaveInstanceState. The question
		 * and answer keys are written straight into the saved state, so on a phone restore that
		 * bundle can be passed to requestFragment unchanged.
		 */
		String URL_FLAG = "url";
		String LABEL_FLAG = "label";
		String QUESTION_FLAG = "question";
		String ANSWER_FLAG = "answer";
		String CAME_FROM_LINK = "came_from_Link";
		String INSTALL_PROFILE = "install_profile";
		String VERIFY_CREDS = "verify_credentials";

		/**
		 * @param fragmentId The id of the fragment to request.
		 * @param args      The arguments to use, or null
		 */
		void requestFragment(int fragmentId, Bundle args);
	}

	/**
	 * Lets a page ask for the single help icon in the top bar to be shown or hidden. The
	 * activity's contextHelpManager decides whether to honour the request, based on the layout and
	 * the page that is current.
	 */
	public interface ContextualHelpIconManager {
		/**
		 * Hide or show the contextual help icon for a view in the viewpager
		 *
		 * @param newVis   - one of View.Visible, View.INVISIBLE or View.GONE
		 * @param position - position that the corresponding page is in
		 */
		void modifyVisibility(int newVis, int position);
	}

	/**
	 * Adapter to keep all the fragments and putting them into the correct slots
	 */
	public static class FragmentAdapter extends FragmentPagerAdapter {

		/**
		 * Holds one fragment per FragmentRequester id, in id order. It is filled once in the
		 * constructor and never changed afterwards.
		 */
		private List<Fragment> fragments = new ArrayList<>(FragmentRequester.TOTAL_FRAGMENTS);

		/**
		 * Automatically create all the fragments in the app.
		 *
		 * @param fm The fragment manager
		 * @param c  The app context
		 */
		public FragmentAdapter(FragmentManager fm, Context c, FragmentRequester requester, ContextualHelpIconManager manager, DirectionMapSetUpComplete setup) {
			// Every page is built eagerly here and kept for the adapter's life, so getItem returns
			// the same instance on each call. The activity relies on this when it casts getItem
			// results to set modes, URLs or questions on a page before moving the pager to it.
			super(fm);
			fragments.add(new StatusFragment(manager, requester));
			fragments.add(new BTMapFragment(manager));
			fragments.add(new WebViewFragment());
			fragments.add(new HelpFragment(c, requester));
			fragments.add(new SettingsFragment(c, requester));
			fragments.add(new OtherAppsFragment(c));
			fragments.add(new AccessibilityFragment(c, requester));
			fragments.add(new FAQFragment(c, requester));
			fragments.add(new FAQAnswerFragment(c));
			fragments.add(new UpdateCredsFragment(c, requester, manager));
			fragments.add(new AboutFrag(requester));
			fragments.add(new SoftwareLicense());
			fragments.add(new ConnectionProfileFragment(c, requester, manager));
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the stored instance, never a new one, so state set on it by the activity
			// reaches the page the pager shows. An index of 13 or more throws
			// IndexOutOfBoundsException.
			return fragments.get(i);
		}

		/**
		 * An IllegalStateException raised while the base class commits the pager's pending
		 * fragment transaction is logged and swallowed. A page change that lands while the
		 * fragment manager refuses commits therefore does not crash the activity.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			try {
				super.finishUpdate(container);
			} catch (IllegalStateException ex) {
				Logger.e(TAG, ex.getMessage());
			}
		}
	}

	private static final String TAG = "DetailsActivity";

	/**
	 * The mode is read from the inflated layout: when it has no reveal/hide icon, the activity
	 * runs the paged layout. The field is looked up near the start of onCreate, before any test of
	 * this method, and showWebViewFragment looks it up again just before testing.
	 */
	@SuppressWarnings("ConstantConditions")
	private boolean isPortrait() {
		return revealHideIcon == null;
	}

	/**
	 * Shows the requested fragment, in the view pager on phones
	 * or in the side by side layout on tablets.
	 */
	private FragmentRequester fragmentRequester = new FragmentRequester() {
		// In the paged layout a request mostly just moves the pager, after priming the shared page
		// instance with its arguments. In the side-by-side layout each request builds a new
		// fragment, swaps it into a pane with a back-stack transaction, and records the id in
		// currentTabletFrag, which back navigation, the help icon and state saving read. Ids whose
		// case reads args need a non-null bundle; the other ids accept null, and unknown ids do
		// nothing.
		@Override
		public void requestFragment(int fragmentId, Bundle args) {
			if (isPortrait()) {
				switch (fragmentId) {
					case FragmentRequester.STATUS_FRAGMENT:
						pager.setCurrentItem(FragmentRequester.STATUS_FRAGMENT, false);
						break;
					case FragmentRequester.WEBVIEW_FRAGMENT: {
						// args must carry the URL and label here; a null bundle fails with a
						// NullPointerException.
						String url = args.getString(FragmentRequester.URL_FLAG);
						String label = args.getString(FragmentRequester.LABEL_FLAG);
						showWebViewFragment(label, url);
						break;
					}
					case FragmentRequester.ACCESSIBILITY_FRAGMENT:
						pager.setCurrentItem(FragmentRequester.ACCESSIBILITY_FRAGMENT, false);
						break;
					case FragmentRequester.FAQ_QUESTIONS_FRAGMENT:
						pager.setCurrentItem(FragmentRequester.FAQ_QUESTIONS_FRAGMENT, false);
						break;
					case FragmentRequester.FAQ_ANSWER_FRAGMENT: {
						String question = args.getString(FragmentRequester.QUESTION_FLAG);
						String answer = args.getString(FragmentRequester.ANSWER_FLAG);
						// The answer page is the adapter's single instance, so the question and
						// answer are set on it first and are already in place when the pager moves
						// to it.
						FAQAnswerFragment answerFragment = (FAQAnswerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.FAQ_ANSWER_FRAGMENT);
						answerFragment.setQAndA(question, answer);
						pager.setCurrentItem(FragmentRequester.FAQ_ANSWER_FRAGMENT, false);
						break;
					}
					case FragmentRequester.UPDATE_DETAILS_FRAGMENT: {
						// Dismisses any open dropdown first so it does not stay floating over the
						// credentials page.
						hideDropdownMenu();
						UpdateCredsFragment updateCredsFragment = (UpdateCredsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT);
						updateCredsFragment.setmode(args);
						// Both flags are copied onto the activity because onSaveInstanceState
						// writes them back into the saved bundle while this page is current.
						cameFromLink = args.getBoolean(FragmentRequester.CAME_FROM_LINK);
						verifyCreds = args.getBoolean(FragmentRequester.VERIFY_CREDS);
						pager.setCurrentItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT, false);
						break;
					}
					case FragmentRequester.ABOUT_FRAGMENT:
						pager.setCurrentItem(FragmentRequester.ABOUT_FRAGMENT, false);
						break;
					case FragmentRequester.SOFTWARE_LICENSE_FRAGMENT:
						pager.setCurrentItem(FragmentRequester.SOFTWARE_LICENSE_FRAGMENT, false);
						break;
					case FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT: {
						hideDropdownMenu();
						ConnectionProfileFragment profileFragment = (ConnectionProfileFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT);
						profileFragment.setmode(args);
						cameFromLink = args.getBoolean(FragmentRequester.CAME_FROM_LINK);
						verifyCreds = args.getBoolean(FragmentRequester.VERIFY_CREDS);
						pager.setCurrentItem(FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT, false);
						headerLabel.setText(R.string.connection_profile_label);
						// tabletHelpIconContainer is looked up from help_icon_container, the same
						// id helpIconContainer uses in this layout, so this hides the phone help
						// icon. The null check covers layouts without that view.
						if (tabletHelpIconContainer != null) {
							tabletHelpIconContainer.setVisibility(View.GONE);
						}
						break;
					}
					default:
						break;
				}
			} else {
				// Both references are cleared before the switch, so a credentials screen being
				// replaced by this request is no longer reachable. Only the update-details and
				// connection-profile cases set them again.
				upgradeFrag = null;
				connectionProfileFragment = null;
				switch (fragmentId) {
					case FragmentRequester.STATUS_FRAGMENT: {
						// Reattaching the status fragment undoes the detach done when settings,
						// help or a credentials screen was opened. The content pane and back
						// controls are then hidden, and the map or offline list is shown again
						// according to tabletOfflineView.
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.attach(statusFrag).commit();
						webViewContainer.setVisibility(View.GONE);
						headerLabel.setVisibility(View.GONE);
						backIcon.setVisibility(View.GONE);
						backIconContainer.setVisibility(View.GONE);
						currentTabletFrag = FragmentRequester.STATUS_FRAGMENT;
						if (tabletOfflineView == true) {
							showTabletOffline(false);
						} else {
							showTabletOnline();
						}
						break;
					}
					case FragmentRequester.WEBVIEW_FRAGMENT: {
						String url = args.getString(FragmentRequester.URL_FLAG);
						webViewLabel = args.getString(FragmentRequester.LABEL_FLAG);
						showWebViewFragment(webViewLabel, url);
						// A page opened by URL has no contextual help, so the tablet help icon is
						// hidden. Recording WEBVIEW_FRAGMENT is how the back handler,
						// isNewsWebViewShowing and onSaveInstanceState tell this page from the
						// news web view, which shares the same fragment.
						tabletHelpIconContainer.setVisibility(View.GONE);
						currentTabletFrag = FragmentRequester.WEBVIEW_FRAGMENT;
						break;
					}
					case FragmentRequester.ACCESSIBILITY_FRAGMENT: {
						headerLabel.setText(R.string.accessibility_label);
						AccessibilityFragment accessFrag = new AccessibilityFragment(getApplicationContext(), fragmentRequester);
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						// The accessibility screen replaces whatever fills the content pane. The
						// back-stack entry is never popped by the back key, because onBackPressed
						// routes to backIconListener, which chooses the parent screen itself.
						transaction.replace(R.id.webViewFragment, accessFrag).addToBackStack(null).commit();
						tabletHelpIconContainer.setVisibility(View.GONE);
						currentTabletFrag = FragmentRequester.ACCESSIBILITY_FRAGMENT;
						break;
					}
					case FragmentRequester.FAQ_QUESTIONS_FRAGMENT: {
						headerLabel.setText(R.string.faq_label);
						FAQFragment questionsFrag = new FAQFragment(getApplicationContext(), fragmentRequester);
						FAQAnswerFragment answerFrag = new FAQAnswerFragment(getApplicationContext());
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						// Two panes change here. The question list replaces the status pane and a
						// placeholder answer fills the content pane, each in its own back-stack
						// transaction, and then the side menu is made visible.
						transaction.replace(R.id.statusFragment, questionsFrag).addToBackStack(null).commit();
						answerFrag.setQAndA("Please select a question in the side menu", "");
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.webViewFragment, answerFrag).addToBackStack(null).commit();
						sideMenu.setVisibility(View.VISIBLE);
						currentTabletFrag = FragmentRequester.FAQ_QUESTIONS_FRAGMENT;
						tabletHelpIconContainer.setVisibility(View.GONE);
						break;
					}
					case FragmentRequester.FAQ_ANSWER_FRAGMENT: {
						FAQAnswerFragment answerFrag = new FAQAnswerFragment(getApplicationContext());
						// Only the content pane changes. currentTabletFrag stays
						// FAQ_QUESTIONS_FRAGMENT, so one back press returns to help, and a save
						// made now restores the question list rather than this answer.
						answerFrag.setQAndA(args.getString(FragmentRequester.QUESTION_FLAG), args.getString(FragmentRequester.ANSWER_FLAG));
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.webViewFragment, answerFrag).addToBackStack(null).commit();
						currentTabletFrag = FragmentRequester.FAQ_QUESTIONS_FRAGMENT;
						tabletHelpIconContainer.setVisibility(View.GONE);
						break;
					}
					case FragmentRequester.UPDATE_DETAILS_FRAGMENT: {
						// Opening a full-width screen follows this order: detach the status
						// fragment, show the back arrow, raise the content pane, then remove
						// whichever fragment fills the map slot. That is the live map when online
						// and the offline list otherwise. The new fragment is kept in upgradeFrag
						// so the tablet help icon and onSaveInstanceState can reach it.
						hideDropdownMenu();
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.detach(statusFrag).commit();
						showBackIcon();
						webViewContainer.setVisibility(View.VISIBLE);
						webViewContainer.bringToFront();
						if (tabletOfflineView == false) {
							transaction = getSupportFragmentManager().beginTransaction();
							transaction.remove(frag).commit();
						} else {
							transaction = getSupportFragmentManager().beginTransaction();
							transaction.remove(mapNearestHotspotFrag2).commit();
							offlineHotspotHeader.setVisibility(View.GONE);
						}
						headerLabel.setText(R.string.update_details_label);
						upgradeFrag = new UpdateCredsFragment(getApplicationContext(), fragmentRequester, contextHelpManager);
						upgradeFrag.setmode(args);
						cameFromLink = args.getBoolean(FragmentRequester.CAME_FROM_LINK);
						verifyCreds = args.getBoolean(FragmentRequester.VERIFY_CREDS);
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.webViewFragment, upgradeFrag).addToBackStack(null).commit();
						// This screen has contextual help, so the container and the icon are both
						// shown again; showBackIcon just hid the icon.
						tabletHelpIconContainer.setVisibility(View.VISIBLE);
						tabletHelpIcon.setVisibility(View.VISIBLE);
						currentTabletFrag = FragmentRequester.UPDATE_DETAILS_FRAGMENT;
						break;
					}
					case FragmentRequester.ABOUT_FRAGMENT: {
						// The header texts for About and Software license are literals, the same
						// ones the pager listener uses for these pages.
						headerLabel.setText("About the app");
						AboutFrag aboutFrag = new AboutFrag(fragmentRequester);
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.webViewFragment, aboutFrag).addToBackStack(null).commit();
						currentTabletFrag = FragmentRequester.ABOUT_FRAGMENT;
						tabletHelpIconContainer.setVisibility(View.GONE);
						break;
					}
					case FragmentRequester.SOFTWARE_LICENSE_FRAGMENT: {
						headerLabel.setText("Software license");
						SoftwareLicense license = new SoftwareLicense();
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.webViewFragment, license).addToBackStack(null).commit();
						currentTabletFrag = FragmentRequester.SOFTWARE_LICENSE_FRAGMENT;
						tabletHelpIconContainer.setVisibility(View.GONE);
						break;
					}
					case FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT: {
						// Same sequence as the update-details case. The new fragment is kept in
						// connectionProfileFragment so the help icon and state saving can reach
						// it.
						hideDropdownMenu();
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.detach(statusFrag).commit();
						showBackIcon();
						webViewContainer.setVisibility(View.VISIBLE);
						webViewContainer.bringToFront();
						if (tabletOfflineView == false) {
							transaction = getSupportFragmentManager().beginTransaction();
							transaction.remove(frag).commit();
						} else {
							transaction = getSupportFragmentManager().beginTransaction();
							transaction.remove(mapNearestHotspotFrag2).commit();
							offlineHotspotHeader.setVisibility(View.GONE);
						}
						headerLabel.setText(R.string.connection_profile_label);
						connectionProfileFragment = new ConnectionProfileFragment(getApplicationContext(), fragmentRequester, contextHelpManager);
						connectionProfileFragment.setmode(args);
						cameFromLink = args.getBoolean(FragmentRequester.CAME_FROM_LINK);
						verifyCreds = args.getBoolean(FragmentRequester.VERIFY_CREDS);
						connectionProfile = args.getBoolean(FragmentRequester.INSTALL_PROFILE);
						transaction = getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.webViewFragment, connectionProfileFragment).addToBackStack(null).commit();
						Log.d(TAG, "connectionProfile: " + connectionProfile);
						tabletHelpIconContainer.setVisibility(View.VISIBLE);
						tabletHelpIcon.setVisibility(View.VISIBLE);
						currentTabletFrag = FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT;
						break;
					}
					default:
						break;
				}
			}
		}
	};

	/**
	 * Only assigned in the paged layout and null in the side-by-side one, so code that can run in
	 * both layouts must test isPortrait before touching it.
	 */
	private NonSwipeableViewPager pager;
	/**
	 * Static, public handle to the most recently created instance. onDestroy clears it only while
	 * it still points at the instance being destroyed.
	 */
	public static Activity act;
	/**
	 * menuLabels and menuIcons are parallel arrays: index i of each describes one dropdown row.
	 * DropdownMenu always replaces both together, and MenuListAdapter reads them by the same
	 * position.
	 */
	private String[] menuLabels;
	private Integer[] menuIcons;
	private ImageView closeHotspotButton;
	private CustomTextRoboto searchHistoryClose;
	private CustomTextRobotoBold offlineHotspotHeader;

	// Status bar components
	private View topBar;
	private View tabDivider;
	private View statusTab;
	private View statusIndicator;
	private View hotspotTab;
	private View hotspotIndicator;
	private View helpIconContainer;
	private View menuIconContainer;
	private View menuIcon;
	private View searchIcon;
	private View searchIconContainer;
	private TextView headerLabel;
	private View backIcon;
	private View backIconContainer;
	private View searchBarContainer;
	private View hideForSearchBarContainer;
	private View dismissSearchIconContainer;
	private MapControlOverlay mapOverlay;
	private View pagerLayout;
	private EditText searchBar;
	private RelativeLayout extraInfoBar;
	private RelativeLayout extraInfoContainer;
	private RelativeLayout searchHistory;
	private ListView searchHistoryList;
	private ProgressDialog myLocDialog;
	private final int LOCATE_TIMEOUT_MS = 20000; // in ms, we set this to 20secs
	private ImageView revealHideIcon;
	private RelativeLayout revealHideIconContainer;
	private View tabletListIcon;
	private View tabletFilterIcon;
	private RelativeLayout tabletHelpIconContainer;
	private ImageView tabletHelpIcon;
	private RelativeLayout tabletMenuIcon;
	/**
	 * Static Boolean that says whether the side-by-side map slot holds the offline list. onCreate
	 * sets it false in that layout, and showTabletOffline and showTabletOnline flip it. Every ==
	 * comparison unboxes it, so it must be set before any side-by-side path reads it; it is never
	 * set in the paged layout.
	 */
	public static Boolean tabletOfflineView;

	// context
	private Context context;

	/**
	 * Whether a web view is currently being shown
	 */
	private boolean showingWebView = false;
	private boolean showingHelpOrSettings = false;

	/**
	 * A dropdown closed by an outside touch keeps this reference, which is why
	 * isDropdownMenuShowing also checks isShowing. hideDropdownMenu nulls it after dismissing.
	 */
	private PopupWindow mDropdownMenu;
	private PreviousSearchesDropdown historyDropdown;
	private SearchHistoryManager historyManager;

	private FilterTypeDialogManager filterDialogManager;

	/**
	 * Preference key for the launch counter read by showRatingDialog. The value -1000 marks that
	 * the user went to the store, and prompting stops for good.
	 */
	private static final String KEY_APPLAUNCH_COUNT = "applaunch_count";
	private RelativeLayout mainContainer;

	private RelativeLayout tabletSearchBarLayout;
	private RelativeLayout findMeIcon;

	private BTMapFragment frag;
	private HelpFragment help;
	private SettingsFragment setts;
	private UpdateCredsFragment upgradeFrag;
	private ConnectionProfileFragment connectionProfileFragment;

	private FrameLayout sideMenu;
	private MapNearestHotspotFragment mapNearestHotspotFrag;
	private MapNearestHotspotFragment mapNearestHotspotFrag2;
	private StatusFragment statusFrag;
	private RelativeLayout webViewContainer;
	private WebViewFragment webViewFrag;
	private RelativeLayout hotspotPopup;

	/**
	 * True after a first launch that opened straight on the update-details page from the launch
	 * intent. The side-by-side back handler checks it before its per-screen cases.
	 */
	private boolean straightToUpdateDetails = false;
	/**
	 * Keeps the search icon invisible after an offline check, so showTabsActivityBarWithMenu does
	 * not bring it back.
	 */
	private boolean hideSearchIcon = false;


	/**
	 * Label of the web view currently shown.
	 */
	private String webViewLabel = "";
	/**
	 * URL of the web view opened through a link, or null for the news web view.
	 */
	private String accessibilityUrl;
	/**
	 * The FragmentRequester id of the screen filling the side-by-side content pane. It starts at
	 * STATUS_FRAGMENT and is only updated by side-by-side paths.
	 */
	private int currentTabletFrag = 0;
	/**
	 * Codes returned by getUserType. DropdownMenu shows only settings and help for the last three.
	 */
	private static final int HOME_BROADBAND = 0;
	private static final int BUSINESS_BROADBAND = 1;
	private static final int MOBILE_OPERATOR = 2;
	private static final int WIFI_SUBSCRIPTION = 3;
	/**
	 * getUserType classes usernames ending with this suffix as BUSINESS_BROADBAND.
	 */
	public static final String BUSINESS_EMAIL_DOMAIN = "@btconnect.com";
	/**
	 * Request code for the Wi-Fi settings screen opened from the broken-network dialog.
	 * onActivityResult runs checkSSIDStatus again when that screen returns.
	 */
	private static final int ACTIVITY_REQUEST_CODE_FORGET_SSID = 99;
	private RelativeLayout tabletFonInfo;
	public static boolean cameFromDirections = false;
	/**
	 * Whether the map page may show its help icon. CheckInternetConnectionResult sets it true
	 * after a connected check and false after an offline one.
	 */
	private boolean showMapContextHelp = false;
	private boolean verifyCreds = false;
	private int currentPage;
	private boolean cameFromLink = false;
	private boolean connectionProfile = false;

	private LocalHotspot tempLocalhotspot;
	/**
	 * Set once the disclaimer's OK is pressed. doOreoStuff then skips the dialog, and onResume
	 * starts honouring the auto-login choice.
	 */
	private static final String PREF_OREO_DISCLAIMER_DIALOG = "oreo_changes_disclaimer";
	/**
	 * The auto-login choice from the disclaimer checkbox. When it is true, onResume starts the
	 * foreground service on every resume.
	 */
	public static final String PREF_OREO_AUTOLOGIN = "oreo_autologin";

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.i(TAG, "onCreate: DetailsActivity");
		// requestWindowFeature only works before content is set, so the title bar is dropped
		// before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		// Runs on every onCreate, so a recreation of the activity advances the launch counter just
		// as a fresh start does.
		showRatingDialog();

		OreoGateway.getInstance().buildNotification(this);

		act = this;
		context = this;
		topBar = findViewById(R.id.navigation_bar);
		LocateServiceUtil.setContext(context);
		// The reveal/hide icon is looked up before the first isPortrait call, because that test
		// reads this field.
		revealHideIcon = (ImageView) findViewById(R.id.reveal_hide_icon);
		revealHideIconContainer = (RelativeLayout) findViewById(R.id.reveal_hide_icon_container);
		tabletListIcon = findViewById(R.id.list_icon_container);
		tabletFilterIcon = findViewById(R.id.filter_icon_container);
		tabletHelpIconContainer = (RelativeLayout) findViewById(R.id.help_icon_container);
		tabletHelpIcon = (ImageView) findViewById(R.id.helpIcon);
		tabletMenuIcon = (RelativeLayout) findViewById(R.id.menu_icon_container);

		// The activity is locked to portrait unless the stored isTablet preference says tablet;
		// when that preference is absent, the device check decides.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTablet", GenericUtils.isTablet(getApplicationContext()))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Pages the system re-created have none of the listeners below, and on tablets another
		// screen may stand in their slot; they and the restored back stack go, and new ones are
		// made in their place.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction stalePages = getSupportFragmentManager().beginTransaction();
		for (Fragment page : getSupportFragmentManager().getFragments()) stalePages.remove(page);
		// commitNow runs the removal synchronously, so it is finished before the pager adapter
		// adds its pages and before the side-by-side lookups below run.
		stalePages.commitNow();

		// Paged layout: wires the tab bar, search controls and pager, then picks the first page
		// from the launch intent or the saved state.
		if (isPortrait()) {

			tabDivider = findViewById(R.id.tab_divider);
			statusTab = findViewById(R.id.status_icon_container);
			statusTab.setContentDescription("selected, status");
			statusTab.setOnClickListener(statusIconListener);

			statusIndicator = findViewById(R.id.status_selected_indicator);

			hotspotTab = findViewById(R.id.hotspot_icon_container);
			// The hotspot tab is hidden only when insideUK or the international-eligibility check
			// passes, and only if Wi-Fi is off or the active network is mobile and not connected.
			// showTabsActivityBarWithMenu and hideBackIcon repeat this test because they show the
			// tab again.
			ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (LocateServiceUtil.insideUK() || GenericUtils.usernameEligibleForFONInternational(context))
			{
				if (!wm.isWifiEnabled()) {
					hotspotTab.setVisibility(View.GONE);
				} else if (connMgr.getActiveNetworkInfo() != null && !connMgr.getActiveNetworkInfo().isConnected() && connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
					hotspotTab.setVisibility(View.GONE);
				}
			}
			hotspotTab.setContentDescription("Find a hotspot");
			hotspotTab.setOnClickListener(hotspotIconListener);

			hotspotIndicator = findViewById(R.id.hotspot_selected_indicator);

			helpIconContainer = findViewById(R.id.help_icon_container);
			helpIconContainer.setOnClickListener(helpIconListener);
			helpIconContainer.setContentDescription("Help");
			menuIconContainer = findViewById(R.id.menu_icon_container);
			menuIconContainer.setOnClickListener(menuIconListener);
			menuIconContainer.setContentDescription("More Options Button");
			menuIcon = findViewById(R.id.menu_icon);

			searchIcon = findViewById(R.id.search_icon);
			searchIconContainer = findViewById(R.id.search_icon_container);
			searchIconContainer.setOnClickListener(searchIconListener);
			searchIconContainer.setContentDescription("Search");
			backIcon = findViewById(R.id.back_icon);
			backIconContainer = findViewById(R.id.back_icon_container);
			backIconContainer.setOnClickListener(backIconListener);
			backIconContainer.setContentDescription("Back");
			backIconContainer.setOnLongClickListener(backIconLongClickListener);
			backIcon.setVisibility(View.GONE);
			backIconContainer.setVisibility(View.GONE);

			hideForSearchBarContainer = findViewById(R.id.hide_for_search_bar);
			searchBarContainer = findViewById(R.id.search_bar_container);
			dismissSearchIconContainer = findViewById(R.id.dismiss_search_icon_container);
			dismissSearchIconContainer.setContentDescription("Dismiss search bar");
			dismissSearchIconContainer.setOnClickListener(dismissSearchIconListener);
			headerLabel = (TextView) findViewById(R.id.header_label);
			headerLabel.setOnClickListener(backIconListener);
			mapOverlay = (MapControlOverlay) findViewById(R.id.map_overlay);
			// The map overlay may supply its own search bar and extra-info bar. When it returns
			// none, the activity's own views are looked up instead. Whether the overlay has a
			// search bar also decides, in showTabsActivityBarWithMenu and menuIconListener,
			// whether the separate search icon and dismiss handler apply.
			searchBar = mapOverlay.returnSearchBar();
			extraInfoBar = mapOverlay.returnExtraInfo();

			if (searchBar == null) {
				searchBar = (EditText) findViewById(R.id.search_field);
				searchBar.bringToFront();
			} else {
				tabletSearchBarLayout = mapOverlay.returnSearchContainer();
				tabletSearchBarLayout.bringToFront();
			}

			if (extraInfoBar == null) {
				extraInfoBar = (RelativeLayout) findViewById(R.id.extra_hotspot_info);
			}

			searchHistory = (RelativeLayout) findViewById(R.id.searchHistory);
			searchHistoryClose = (CustomTextRoboto) findViewById(R.id.previousSearchesClose);
			searchHistoryList = (ListView) findViewById(R.id.historyList);
			searchBar.setOnEditorActionListener(searchEditTextActionListener);
			searchBar.setOnTouchListener(searchEditTextOnTouchListener);
			searchHistoryClose.setOnTouchListener(searchHistoryCloseOnTouchListener);

			historyManager = new SearchHistoryManager(DetailsActivity.this);
			pagerLayout = findViewById(R.id.pager_layout);
			pager = (NonSwipeableViewPager) findViewById(R.id.fragment_pager);
			// The adapter creates every page at this point, so the casts that follow read live
			// instances; getItem(0) is the status page because of the fixed page order.
			FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), this, fragmentRequester, contextHelpManager, this);
			pager.setAdapter(adapter);
			pager.setOnPageChangeEventListener(pagerListener);
			// Let the Hotspot list know about
			// the webview to display news items in
			((StatusFragment) adapter.getItem(0)).setRotaryWebview((WebViewFragment) adapter.getItem(FragmentRequester.WEBVIEW_FRAGMENT));

			// And let the Map fragment report when
			// its setup is complete
			((BTMapFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.MAP_FRAGMENT)).setMapSetupCompleteListener(this);

			// Initialise a set of options for the list to display
			statusIndicator.setVisibility(View.VISIBLE);
			// Default four-row menu. DropdownMenu replaces both arrays for the current user before
			// showDropdownMenu measures them.
			menuLabels = new String[]{
					getResources().getString(R.string.status_dropdown_service_status),
					getResources().getString(R.string.status_dropdown_more_apps),
					getResources().getString(R.string.status_dropdown_settings),
					getResources().getString(R.string.status_dropdown_help)
			};
			menuIcons = new Integer[]{
					R.drawable.icn_info,
					R.drawable.icn_more_apps,
					R.drawable.icn_settings,
					R.drawable.icn_help
			};

			// A fresh start shows status unless the launch intent asks for update details. A
			// recreation replays the page that onSaveInstanceState recorded under current_frag.
			if (savedInstanceState == null) {

				//See if we need to show the Update Details Fragment when first loading app
				if (this.getIntent().getBooleanExtra("UpdateDetails", false) == true) {
					searchIconContainer.setVisibility(View.GONE);
					headerLabel.setText(R.string.update_details_label);
					// The mode bundle carries came-from-link true and verify false, the same
					// values just stored on the activity, so the page and later saves agree.
					Bundle mode = new Bundle();
					showBackIcon();
					cameFromLink = true;
					verifyCreds = false;
					mode.putBoolean(FragmentRequester.CAME_FROM_LINK, true);
					mode.putBoolean(FragmentRequester.VERIFY_CREDS, false);
					currentPage = 0;
					UpdateCredsFragment updateCredsFragment = (UpdateCredsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT);
					updateCredsFragment.setmode(mode);
					pager.setCurrentItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT, false);
					straightToUpdateDetails = true;
				} else {
					pager.setCurrentItem(FragmentRequester.STATUS_FRAGMENT, false, true);
				}

			} else {
				// Restore state
				if (savedInstanceState.getInt("current_frag") == FragmentRequester.NEWS_WEBVIEW_FRAGMENT) {
					((WebViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.WEBVIEW_FRAGMENT)).setUrls(savedInstanceState.getStringArray("current_url_array"));
					((WebViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.WEBVIEW_FRAGMENT)).loadUrlAtPosition(savedInstanceState.getInt("current_url_position"));
					// Showing the web view with a null URL leaves accessibilityUrl unset. The page
					// then counts as news again for the back handler and the next save.
					showWebViewFragment("News", null);
				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.WEBVIEW_FRAGMENT) {
					// Re-enters through requestFragment with the saved URL and label, which loads
					// the URL into the shared web view page.
					Bundle args = new Bundle();
					args.putString(FragmentRequester.URL_FLAG, savedInstanceState.getString("current_url"));
					args.putString(FragmentRequester.LABEL_FLAG, savedInstanceState.getString("current_url_label"));
					fragmentRequester.requestFragment(savedInstanceState.getInt("current_frag"), args);

				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.SETTINGS_FRAGMENT) {
					displaySettings();
				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.HELP_FRAGMENT) {
					displayHelp();
				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.UPDATE_DETAILS_FRAGMENT) {
					// Restores the mode flags, and the username and password typed before the
					// recreation, into the page's mode bundle and the activity fields before
					// moving the pager.
					Bundle mode = new Bundle();
					mode.putBoolean(FragmentRequester.CAME_FROM_LINK, savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK));
					mode.putBoolean(FragmentRequester.VERIFY_CREDS, savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS));
					mode.putString("tempUsername", savedInstanceState.getString("tempUsername"));
					mode.putString("tempPassword", savedInstanceState.getString("tempPassword"));
					cameFromLink = savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK);
					verifyCreds = savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS);
					searchIconContainer.setVisibility(View.GONE);
					headerLabel.setText(R.string.update_details_label);
					showBackIcon();
					currentPage = 0;
					UpdateCredsFragment updateCredsFragment = (UpdateCredsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT);
					updateCredsFragment.setmode(mode);
					pager.setCurrentItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT, false);
				}
				else if (savedInstanceState.getInt("current_frag") == FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT) {
					Bundle mode = new Bundle();
					mode.putBoolean(FragmentRequester.CAME_FROM_LINK, savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK));
					mode.putBoolean(FragmentRequester.VERIFY_CREDS, savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS));
					mode.putString("tempUsername", savedInstanceState.getString("tempUsername"));
					mode.putString("tempPassword", savedInstanceState.getString("tempPassword"));
					cameFromLink = savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK);
					verifyCreds = savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS);
					searchIconContainer.setVisibility(View.GONE);
					headerLabel.setText(R.string.connection_profile_label);
					showBackIcon();
					currentPage = 0;
					ConnectionProfileFragment connectionProfile = (ConnectionProfileFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT);
					connectionProfile.setmode(mode);
					pager.setCurrentItem(FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT, false);
				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.FAQ_ANSWER_FRAGMENT) {
					// the question and answer were saved under the keys requestFragment reads
					fragmentRequester.requestFragment(FragmentRequester.FAQ_ANSWER_FRAGMENT, savedInstanceState);
				} else {
					// Any other saved id goes through requestFragment with no arguments; this
					// includes STATUS_FRAGMENT, which is what the map and other-apps pages are
					// saved as. Every id whose case reads args is handled above, so the null
					// bundle is never read.
					fragmentRequester.requestFragment(savedInstanceState.getInt("current_frag"), null);
				}
			}
		} else {
			// Tablet view set up:

			// Status bar components

			headerLabel = (CustomTextRoboto) findViewById(R.id.header);
			// Side-by-side layout: the reveal/hide arrow toggles the side menu, and the extra-info
			// container is raised above the panes.
			revealHideIconContainer.setContentDescription("Show status panel");
			revealHideIconContainer.setOnClickListener(revealHideIconClick);
			extraInfoContainer = (RelativeLayout) findViewById(R.id.extra_hotspot_info);
			extraInfoContainer.bringToFront();

			// The fragments the system restored were dropped above, so these lookups find none and
			// new ones, with their listeners, are made.
			mapNearestHotspotFrag = (MapNearestHotspotFragment) getSupportFragmentManager().findFragmentById(R.id.hotspotFragment);

			FragmentTransaction hotTransaction;

			// The hotspot list gets this activity as its GoToHotspot target, so a tapped hotspot
			// reaches goToHotspot and then the map.
			if (mapNearestHotspotFrag == null) {
				mapNearestHotspotFrag = new MapNearestHotspotFragment();
				mapNearestHotspotFrag.setGoToHotspot(this, false);
				hotTransaction = getSupportFragmentManager().beginTransaction();
				hotTransaction.replace(R.id.hotspotFragment, mapNearestHotspotFrag).addToBackStack(null).commit();
			}


			statusFrag = (StatusFragment) getSupportFragmentManager().findFragmentById(R.id.statusFragment);

			FragmentTransaction transaction;

			if (statusFrag == null) {
				statusFrag = new StatusFragment(DetailsActivity.this, this, fragmentRequester, contextHelpManager);
			}

			// One web view fragment serves both news and opened links in this layout.
			// showWebViewFragment swaps it into the content pane and hideWebviewFragment removes
			// it.
			webViewFrag = new WebViewFragment();
			webViewContainer = (RelativeLayout) findViewById(R.id.webViewFragmentContainer);

			sideMenu = (FrameLayout) findViewById(R.id.sideFragmentContainer);
			mainContainer = (RelativeLayout) findViewById(R.id.largeFragmentContainer);
			hotspotPopup = (RelativeLayout) findViewById(R.id.hotspotPopupContainer);
			// The status fragment is told which web view fragment to show news in.
			statusFrag.setRotaryWebview(webViewFrag);
			frag = (BTMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

			if (frag == null) {
				frag = new BTMapFragment(contextHelpManager);
			}

			// The setup listener is attached whether the map was found or newly made, so
			// onMapSetupComplete can link it to the hotspot list.
			frag.setMapSetupCompleteListener(this);

			// The layout starts as online; the connection check further down may switch it to the
			// offline list.
			tabletOfflineView = false;

			transaction = getSupportFragmentManager().beginTransaction();
			// Status and map each get their own back-stack transaction. commit only schedules
			// them, so they run after onCreate returns.
			transaction.replace(R.id.statusFragment, statusFrag).addToBackStack(null).commit();
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.map, frag).addToBackStack(null).commit();
			backIcon = findViewById(R.id.back_icon);
			backIconContainer = findViewById(R.id.back_icon_container);
			backIconContainer.setContentDescription("Back");
			backIconContainer.setOnClickListener(backIconListener);
			backIcon.setVisibility(View.GONE);
			backIconContainer.setVisibility(View.GONE);
			tabletFilterIcon.setOnClickListener(tabletFilterIconListener);
			// Outside insideUK the filter icon stays hidden. showWebViewFragment,
			// hideWebviewFragment and showTabletOnline repeat this test wherever they show the
			// icon again.
			if (!LocateServiceUtil.insideUK()) {
				tabletFilterIcon.setVisibility(View.GONE);
			}

			tabletMenuIcon.setOnClickListener(menuIconListener);
			tabletMenuIcon.setContentDescription("More Options Button");
			tabletListIcon.setOnClickListener(tabletListIconListener);
			tabletFilterIcon.setContentDescription("Filter");
			tabletHelpIconContainer.setOnClickListener(tabletHelpIconListener);
			tabletHelpIconContainer.setContentDescription("Help");
			filterDialogManager = new FilterTypeDialogManager(DetailsActivity.this, this);
			tabletListIcon.setOnClickListener(tabletListIconListener);
			tabletListIcon.setContentDescription("Hotspot List");
			closeHotspotButton = (ImageView) findViewById(R.id.closeButton);
			closeHotspotButton.setOnClickListener(closeHotspotButtonListener);
			closeHotspotButton.setContentDescription("CLOSE");
			offlineHotspotHeader = (CustomTextRobotoBold) findViewById(R.id.offlineHotspotHeader);
			offlineHotspotHeader.setVisibility(View.GONE);
			tabletSearchBarLayout = (RelativeLayout) findViewById(R.id.searchBarContainer);
			tabletSearchBarLayout.bringToFront();
			searchBar = (EditText) findViewById(R.id.search_field);
			searchBar.setOnEditorActionListener(searchEditTextActionListener);
			searchBar.setOnTouchListener(searchEditTextOnTouchListener);
			searchHistoryClose = (CustomTextRoboto) findViewById(R.id.previousSearchesClose);
			searchHistoryClose.setOnTouchListener(searchHistoryCloseOnTouchListener);
			historyManager = new SearchHistoryManager(DetailsActivity.this);
			findMeIcon = (RelativeLayout) findViewById(R.id.find_me_icon_container);
			findMeIcon.setContentDescription("Show my location");
			findMeIcon.setOnClickListener(findMeIconListener);
			searchHistory = (RelativeLayout) findViewById(R.id.searchHistory);
			searchHistoryList = (ListView) findViewById(R.id.historyList);
			// Picks the map or the offline list for the current connection state before any saved
			// screen is restored over it, once the views the offline list uses are found.
			CheckInternetConnectionResult(GenericUtils.isNetworkAvailable(getApplicationContext()));
	
			// On a fresh start only the update-details launch needs extra work; the connection
			// check above has already chosen the map or the offline view.
			if (savedInstanceState == null) {

				//See if we need to show the Update Details Fragment when first loading app
				if (this.getIntent().getBooleanExtra("UpdateDetails", false) == true) {
					Bundle mode = new Bundle();
					cameFromLink = true;
					verifyCreds = false;
					mode.putBoolean(FragmentRequester.CAME_FROM_LINK, true);
					mode.putBoolean(FragmentRequester.VERIFY_CREDS, false);
					// Same steps as requestFragment's update-details case, done inline with a mode
					// bundle built from the launch extra.
					FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
					transaction2.detach(statusFrag).commit();
					showBackIcon();
					webViewContainer.setVisibility(View.VISIBLE);
					webViewContainer.bringToFront();
					if (tabletOfflineView == false) {
						transaction2 = getSupportFragmentManager().beginTransaction();
						transaction2.remove(frag).commit();
					}
					else {
						transaction2 = getSupportFragmentManager().beginTransaction();
						transaction2.remove(mapNearestHotspotFrag2).commit();
						offlineHotspotHeader.setVisibility(View.GONE);
					}
					headerLabel.setText(R.string.update_details_label);
					upgradeFrag = new UpdateCredsFragment(getApplicationContext(), fragmentRequester, contextHelpManager);
					upgradeFrag.setmode(mode);
					transaction2 = getSupportFragmentManager().beginTransaction();
					transaction2.replace(R.id.webViewFragment, upgradeFrag).addToBackStack(null).commit();
					tabletHelpIconContainer.setVisibility(View.VISIBLE);
					tabletHelpIcon.setVisibility(View.VISIBLE);
					// set the current fragment
					currentTabletFrag = FragmentRequester.UPDATE_DETAILS_FRAGMENT;
				}
			} else {
				// Most restores below reopen a parent screen before requesting the child. The
				// parent call detaches status, removes the map fragment and shows the back arrow,
				// which child requests such as About or the license do not do themselves.
				if (savedInstanceState.getInt("current_frag") == FragmentRequester.NEWS_WEBVIEW_FRAGMENT) {
					webViewFrag.setUrls(savedInstanceState.getStringArray("current_url_array"));
					webViewFrag.loadUrlAtPosition(savedInstanceState.getInt("current_url_position"));
					showWebViewFragment("News", null);
				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.WEBVIEW_FRAGMENT) {
					displayHelp();

					Bundle args = new Bundle();
					args.putString(FragmentRequester.URL_FLAG, savedInstanceState.getString("current_url"));
					args.putString(FragmentRequester.LABEL_FLAG, savedInstanceState.getString("current_url_label"));
					fragmentRequester.requestFragment(FragmentRequester.WEBVIEW_FRAGMENT, args);

				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.SETTINGS_FRAGMENT) {
					displaySettings();
				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.HELP_FRAGMENT) {
					displayHelp();
				}
				else if (savedInstanceState.getInt("current_frag") == FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT) {
					Bundle mode = new Bundle();
					mode.putBoolean(FragmentRequester.CAME_FROM_LINK, savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK));
					mode.putBoolean(FragmentRequester.VERIFY_CREDS, savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS));
					mode.putString("tempUsername", savedInstanceState.getString("tempUsername"));
					mode.putString("tempPassword", savedInstanceState.getString("tempPassword"));
					cameFromLink = savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK);
					verifyCreds = savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS);
					FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
					transaction2.detach(statusFrag).commit();
					showBackIcon();
					webViewContainer.setVisibility(View.VISIBLE);
					webViewContainer.bringToFront();
					if (tabletOfflineView == false) {
						transaction2 = getSupportFragmentManager().beginTransaction();
						transaction2.remove(frag).commit();
					}
					else {
						transaction2 = getSupportFragmentManager().beginTransaction();
						transaction2.remove(mapNearestHotspotFrag2).commit();
						offlineHotspotHeader.setVisibility(View.GONE);
					}
					headerLabel.setText(R.string.connection_profile_label);
					connectionProfileFragment = new ConnectionProfileFragment(getApplicationContext(), fragmentRequester, contextHelpManager);
					connectionProfileFragment.setmode(mode);
					transaction2 = getSupportFragmentManager().beginTransaction();
					transaction2.replace(R.id.webViewFragment, connectionProfileFragment).addToBackStack(null).commit();
					tabletHelpIconContainer.setVisibility(View.VISIBLE);
					tabletHelpIcon.setVisibility(View.VISIBLE);
					// set the current fragment
					currentTabletFrag = FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT;
				}
				else if (savedInstanceState.getInt("current_frag") == FragmentRequester.UPDATE_DETAILS_FRAGMENT) {
					Bundle mode = new Bundle();
					mode.putBoolean(FragmentRequester.CAME_FROM_LINK, savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK));
					mode.putBoolean(FragmentRequester.VERIFY_CREDS, savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS));
					mode.putString("tempUsername", savedInstanceState.getString("tempUsername"));
					mode.putString("tempPassword", savedInstanceState.getString("tempPassword"));
					cameFromLink = savedInstanceState.getBoolean(FragmentRequester.CAME_FROM_LINK);
					verifyCreds = savedInstanceState.getBoolean(FragmentRequester.VERIFY_CREDS);
					FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
					transaction2.detach(statusFrag).commit();
					showBackIcon();
					webViewContainer.setVisibility(View.VISIBLE);
					webViewContainer.bringToFront();
					if (tabletOfflineView == false) {
						transaction2 = getSupportFragmentManager().beginTransaction();
						transaction2.remove(frag).commit();
					}
					else {
						transaction2 = getSupportFragmentManager().beginTransaction();
						transaction2.remove(mapNearestHotspotFrag2).commit();
						offlineHotspotHeader.setVisibility(View.GONE);
					}
					headerLabel.setText(R.string.update_details_label);
					upgradeFrag = new UpdateCredsFragment(getApplicationContext(), fragmentRequester, contextHelpManager);
					upgradeFrag.setmode(mode);
					transaction2 = getSupportFragmentManager().beginTransaction();
					transaction2.replace(R.id.webViewFragment, upgradeFrag).addToBackStack(null).commit();
					tabletHelpIconContainer.setVisibility(View.VISIBLE);
					tabletHelpIcon.setVisibility(View.VISIBLE);
					// set the current fragment
					currentTabletFrag = FragmentRequester.UPDATE_DETAILS_FRAGMENT;
				}
				else if (savedInstanceState.getInt("current_frag") == FragmentRequester.ABOUT_FRAGMENT) {
					// Settings is opened first for that pane setup, because the About request only
					// swaps the content pane; the license and help children below follow the same
					// pattern.
					displaySettings();
					fragmentRequester.requestFragment(FragmentRequester.ABOUT_FRAGMENT, null);

				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.SOFTWARE_LICENSE_FRAGMENT) {
					displaySettings();
					fragmentRequester.requestFragment(FragmentRequester.SOFTWARE_LICENSE_FRAGMENT, null);

				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.FAQ_ANSWER_FRAGMENT) {
					displayHelp();
					fragmentRequester.requestFragment(FragmentRequester.FAQ_QUESTIONS_FRAGMENT, null);

				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.FAQ_QUESTIONS_FRAGMENT) {
					displayHelp();
					fragmentRequester.requestFragment(FragmentRequester.FAQ_QUESTIONS_FRAGMENT, null);

				} else if (savedInstanceState.getInt("current_frag") == FragmentRequester.ACCESSIBILITY_FRAGMENT) {
					displayHelp();
					fragmentRequester.requestFragment(FragmentRequester.ACCESSIBILITY_FRAGMENT, null);

				}
			}
		}

		// The disclaimer, network repair and developer log steps run only after either layout is
		// fully set up.
		doOreoStuff();
		showLoggerActivity();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");
		// A recreated instance may already have replaced act before this instance is destroyed, so
		// act is only cleared while it still points here.
		if (act == this) {
			act = null;
		}

		if (mapOverlay != null) {
			mapOverlay.appAboutToBeClosed();
		}
		if (myLocDialog != null) {
			myLocDialog.dismiss();
		}
		if (historyManager != null) {
			historyManager.nukeHistory();
		}

		DisposableManager.dispose();
		super.onDestroy();
	}

	/**
	 * From the search bar to the map
	 *
	 * @param textForSearch Text to search for
	 */
	private void performSearch(String textForSearch) {
		// Clears the query box before the map search runs, so callers must read the text first, as
		// the editor listener does. A true result from doSearch rewrites the history entry with
		// the map's address for the found location; false removes the term the editor listener has
		// just added.
		searchHistory.setVisibility(View.GONE);
		dismissSoftKeyboard(searchBar.getWindowToken());
		searchBar.getEditableText().clear();

		if (isPortrait()) {
			BTMapFragment mapFrag = (BTMapFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.MAP_FRAGMENT);
			if (mapFrag.doSearch(textForSearch)) {
				historyManager.replaceSearchTermWithPrettyAddress(textForSearch, mapFrag.lastSelectedLocation);
			} else {
				// Search failed because it didn't exist
				// so we should remove the last item from
				// history because that is what they just tried to search for
				historyManager.removeFromHistory(textForSearch);
			}
		} else {
			if (frag.doSearch(textForSearch)) {
				historyManager.replaceSearchTermWithPrettyAddress(textForSearch, frag.lastSelectedLocation);
			} else {
				// Search failed because it didn't exist
				// so we should remove the last item from
				// history because that is what they just tried to search for
				historyManager.removeFromHistory(textForSearch);
			}
		}
	}

	/**
	 * Dismisses soft keyboard
	 */
	private void dismissSoftKeyboard(IBinder token) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}

	private boolean isHistoryShowing() {
		return historyDropdown != null && historyDropdown.isShowing();
	}

	/**
	 * Hides the history if not null
	 */
	private void hideHistoryDropdown() {
		if (isHistoryShowing()) {
			Logger.d(TAG, "Hiding history");
			historyDropdown.dismiss();
			historyDropdown = null;
		}
	}

	/**
	 * Listener for when the search history is touched.
	 */
	private View.OnTouchListener searchHistoryCloseOnTouchListener = new View.OnTouchListener() {
		// Returns false so the close view still gets its normal touch handling after the keyboard
		// and panel are hidden.
		public boolean onTouch(View arg0, MotionEvent arg1) {
			dismissSoftKeyboard(searchBar.getWindowToken());
			searchHistory.setVisibility(View.GONE);
			return false;
		}
	};

	/**
	 * Listener for when the edit text of search is touched.
	 */
	private View.OnTouchListener searchEditTextOnTouchListener = new View.OnTouchListener() {
		// Returns false so the edit text still receives the touch, takes focus and opens the
		// keyboard.
		public boolean onTouch(View arg0, MotionEvent arg1) {
			//Shows the search history.
			showHistoryIfApplicable();
			return false;
		}
	};

	/**
	 * Listener for various soft keyboard actions
	 */
	private TextView.OnEditorActionListener searchEditTextActionListener = new TextView.OnEditorActionListener() {
		// Only the keyboard's search action is handled; other actions return false and keep their
		// default behaviour. Empty text is searched but not added to history.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String querySearch = searchBar.getEditableText().toString();
				if (!querySearch.equals("")) {
					historyManager.addToHistory(querySearch);
				}
				performSearch(querySearch);
				return true;
			}
			return false;
		}
	};

	/**
	 * Listener for setting up a previous search history item being clicked
	 */
	private AdapterView.OnItemClickListener historyClickedListener = new AdapterView.OnItemClickListener() {
		// position indexes the array from historyManager.getHistory, so that call must list terms
		// in the same order the list adapter was given.
		public void onItemClick(AdapterView<?> list, View item, int position, long id) {
			String[] historyItems = historyManager.getHistory();
			performSearch(historyItems[position]);
		}
	};

	/**
	 * Shows the history depending on if we have previous searches
	 */
	private void showHistoryIfApplicable() {
		// Does nothing but log when there is no history. Otherwise it fills the list from a new
		// SearchHistoryManager, wires row clicks and raises the panel above the map.
		if (historyManager.isThereHistory()) {
			historyManager.getHistory();

			if(GenericUtils.isTablet(getApplicationContext())) {
				SearchHistoryManager historyManager = new SearchHistoryManager(DetailsActivity.this);
				searchHistoryList = (ListView) findViewById(R.id.historyList);
				searchHistoryList.setAdapter(new HistoryListAdapter(DetailsActivity.this, historyManager.getHistory()));
				searchHistoryList.setOnItemClickListener(historyClickedListener);
				searchHistory.setVisibility(View.VISIBLE);
				searchHistory.bringToFront();
			}
			else {
				SearchHistoryManager historyManager = new SearchHistoryManager(DetailsActivity.this);
				searchHistoryList = (ListView) findViewById(R.id.historyList);
				searchHistoryList.setAdapter(new HistoryListAdapter(DetailsActivity.this, historyManager.getHistory()));
				searchHistoryList.setOnItemClickListener(historyClickedListener);
				searchHistory.setVisibility(View.VISIBLE);
				searchHistory.bringToFront();
			}
		} else {
			Logger.d(TAG, "No history to show");
		}
	}

	private boolean isDropdownMenuShowing() {
		return mDropdownMenu != null && mDropdownMenu.isShowing();
	}

	/**
	 * Nulls the reference after dismissing, so the next menu tap builds a fresh dropdown with the
	 * current user's rows.
	 */
	private void hideDropdownMenu() {
		if (isDropdownMenuShowing()) {
			Logger.d(TAG, "Hiding dropdown");
			mDropdownMenu.dismiss();
			mDropdownMenu = null;
		}
	}



	/**
	 * Creates and shows the dropdown menu
	 */
	private void showDropdownMenu() {

		Logger.d(TAG, "Showing dropdown");
		View dropDownView = View.inflate(this, R.layout.list_status_menu_dropdown, null);
		// Built before the width loop, because the DropdownMenu constructor replaces menuLabels and
		// menuIcons with the list for this user. The widths are then measured on the items actually
		// shown.
		mDropdownMenu = new DropdownMenu(dropDownView, DetailsActivity.this);
		// The popup is as wide as its widest row: text bounds plus icon width plus a fixed 200 px
		// allowance. A label measuring 150 px beside a 48 px icon asks for 398 px, and the largest
		// row across all items wins.
		int maxWidth = 0;

		for (int i = 0; i < menuLabels.length; i++) {
			Rect bounds = new Rect();
			View view = getLayoutInflater().inflate(R.layout.list_item_status_menu, null, true);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.getPaint().getTextBounds(menuLabels[i], 0, menuLabels[i].length(), bounds);
			int textWidth = bounds.width();
			// Each menu icon must be a bitmap resource, since the drawable is cast to
			// BitmapDrawable to read its size.
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(menuIcons[i]);
			int drawableHeight = drawable.getBitmap().getHeight();
			int drawableWidth = drawable.getBitmap().getWidth();
			int itemWidth = textWidth + drawableWidth + 200;
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}

		mDropdownMenu.setWidth(maxWidth);
		mDropdownMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);


		// The popup is anchored under whichever menu icon the current layout has.
		if (isPortrait()) {
			mDropdownMenu.showAsDropDown(menuIconContainer, 0, -2);
		} else {
			mDropdownMenu.showAsDropDown(tabletMenuIcon, 0, 10);
		}
	}

	/**
	 * Clears the activity bar.
	 * Not supported on tablets!
	 */
	private void clearActivityBarComponents() {
		// Resets the bar to a blank state so each page can switch on only what it needs. It
		// touches views that exist only in the paged layout, and its only caller is the pager
		// listener.
		helpIconContainer.setVisibility(View.GONE);
		menuIconContainer.setVisibility(View.GONE);
		tabDivider.setVisibility(View.GONE);
		statusTab.setVisibility(View.GONE);
		statusIndicator.setVisibility(View.GONE);
		hotspotTab.setVisibility(View.GONE);
		hotspotIndicator.setVisibility(View.GONE);
		searchIconContainer.setVisibility(View.GONE);
		backIconContainer.setVisibility(View.GONE);
		headerLabel.setVisibility(View.GONE);
		searchBarContainer.setVisibility(View.GONE);
		dismissSearchIconContainer.setVisibility(View.GONE);
		hideForSearchBarContainer.setVisibility(View.VISIBLE);
		mapOverlay.setVisibility(View.GONE);
		dismissSoftKeyboard(searchBar.getWindowToken());
		searchHistory.setVisibility(View.GONE);
	}

	/**
	 * Tabs and menu are showing.
	 * Not supported on tablets
	 *
	 */
	private void showTabsActivityBarWithMenu(boolean fromStatus) {
		// fromStatus picks which tab indicator is shown. The map side also brings back the
		// overlay, the help icon when showMapContextHelp allows it, and the separate search icon
		// when the overlay has no search bar. After an offline check that icon is made invisible
		// rather than gone, so it keeps its space in the bar.
		statusTab.setVisibility(View.VISIBLE);
		tabDivider.setVisibility(View.VISIBLE);
		hotspotTab.setVisibility(View.VISIBLE);

		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (LocateServiceUtil.insideUK() || GenericUtils.usernameEligibleForFONInternational(context))
		{
			if (!wm.isWifiEnabled()) {
				hotspotTab.setVisibility(View.GONE);
			} else if (connMgr.getActiveNetworkInfo() != null && !connMgr.getActiveNetworkInfo().isConnected() && connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
				hotspotTab.setVisibility(View.GONE);
			}
		}
		menuIconContainer.setVisibility(View.VISIBLE);
		if (fromStatus) {
			statusIndicator.setVisibility(View.VISIBLE);
		} else {
			hotspotIndicator.setVisibility(View.VISIBLE);
			mapOverlay.setVisibility(View.VISIBLE);

			if (showMapContextHelp) {
				helpIconContainer.setVisibility(View.VISIBLE);
			}
			if (mapOverlay.returnSearchBar() == null) {
				if (hideSearchIcon == false) {
					searchIconContainer.setVisibility(View.VISIBLE);
					searchIcon.setVisibility(View.VISIBLE);
				}
				else {
					searchIconContainer.setVisibility(View.INVISIBLE);
					searchIcon.setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	/** Show back arrow and text label
	 *
	 * @param labelText Text on the label
	 * @param showHelp Whether to show the help icon
	 * @param showMenu  Whether to show the menu icon
	 */
	private void showBackActivityBarWithHeader(String labelText, boolean showHelp, boolean showMenu) {
		// Only ever turns views on, so it relies on clearActivityBarComponents having hidden
		// everything first.
		backIconContainer.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.VISIBLE);
		headerLabel.setVisibility(View.VISIBLE);
		headerLabel.setText(labelText);

		if (showHelp) {
			helpIconContainer.setVisibility(View.VISIBLE);
		}
		if (showMenu) {
			menuIconContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the phone activity bar for the page now shown in the pager.
	 */
	private NonSwipeableViewPager.PageChangeEventListener pagerListener = new NonSwipeableViewPager.PageChangeEventListener() {
		// Every page change clears the bar and rebuilds it for the new position, with the back
		// arrow and header for every page except status and map.
		@Override
		public void onPageChanged(int position) {
			Resources res = context.getResources();
			clearActivityBarComponents();
			switch (position) {
				case FragmentRequester.STATUS_FRAGMENT:
					showTabsActivityBarWithMenu(true);
					break;
				case FragmentRequester.MAP_FRAGMENT:
					showTabsActivityBarWithMenu(false);
					break;
				case FragmentRequester.WEBVIEW_FRAGMENT:
					// The menu icon appears only when the label is News. webViewLabel is then
					// reset to News, so a later return to this page that brings no new label is
					// treated as the news view.
					showBackActivityBarWithHeader(webViewLabel, false, webViewLabel.equals("News"));
					webViewLabel = "News";
					break;
				case FragmentRequester.HELP_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.help_label), false, false);
					break;
				case FragmentRequester.SETTINGS_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.settings_label), false, false);
					break;
				case FragmentRequester.OTHER_APPS_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.other_apps_label), false, false);
					break;
				case FragmentRequester.ACCESSIBILITY_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.accessibility_label), false, false);
					break;
				case FragmentRequester.FAQ_QUESTIONS_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.faq_label), false, false);
					break;
				case FragmentRequester.FAQ_ANSWER_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.faq_label), false, false);
					break;
				case FragmentRequester.UPDATE_DETAILS_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.update_details_label), true, false);
					break;
				case FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT:
					showBackActivityBarWithHeader(res.getString(R.string.connection_profile_label), true, false);
					break;
				case FragmentRequester.ABOUT_FRAGMENT:
					showBackActivityBarWithHeader("About the app", false, false);
					break;
				case FragmentRequester.SOFTWARE_LICENSE_FRAGMENT:
					showBackActivityBarWithHeader("Software license", false, false);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shows the given URL in a webView.
	 * Displays header and back button.
	 *
	 * @param label Header text label
	 * @param url   URL to display on the web view
	 */
	private void showWebViewFragment(String label, String url) {
		// Refreshes the field that isPortrait reads, just before it is tested. A null url keeps
		// whatever the web view fragment already holds, which is how news is shown. A non-null url
		// is remembered in accessibilityUrl, which the back handler and state saving use to tell a
		// link page from news.
		revealHideIcon = (ImageView) findViewById(R.id.reveal_hide_icon);
		webViewLabel = label;
		if (isPortrait()) {
			if (url != null) {
				accessibilityUrl = url;
				WebViewFragment wvFrag = (WebViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.WEBVIEW_FRAGMENT);
				wvFrag.loadUrl(url);
			}
			pager.setCurrentItem(FragmentRequester.WEBVIEW_FRAGMENT, false, false);
		} else {
			tabletSearchBarLayout.setVisibility(View.GONE);
			if (MapNearestHotspotFragment.selectedViewHotspt != null) {
				MapNearestHotspotFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}
			hotspotPopup.setVisibility(View.GONE);
			if (StatusFragment.selectedViewHotspt != null) {
				StatusFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}
			if (url != null) {
				accessibilityUrl = url;
				webViewFrag.loadUrl(url);
			}
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			// The shared web view fragment replaces the content pane on the back stack, and the
			// pane is raised above the map.
			trans.replace(R.id.webViewFragment, webViewFrag).addToBackStack(null).commit();
			webViewContainer.setVisibility(View.VISIBLE);
			webViewContainer.bringToFront();

			sideMenu.setVisibility(View.GONE);
			tabletListIcon.setVisibility(View.VISIBLE);
			tabletFilterIcon.setVisibility(View.VISIBLE);
			if (LocateServiceUtil.insideUK() == false) {
				tabletFilterIcon.setVisibility(View.GONE);
			}
			if (StatusFragment.selectedViewHotspt != null) {
				StatusFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}
			revealHideIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_right));
			revealHideIconContainer.setContentDescription("Show status panel");
			// All map controls are hidden while the web view covers the map; hideWebviewFragment
			// turns them back on.
			revealHideIcon.setVisibility(View.GONE);
			revealHideIconContainer.setVisibility(View.GONE);
			tabletListIcon.setVisibility(View.GONE);
			tabletFilterIcon.setVisibility(View.GONE);
			tabletHelpIcon.setVisibility(View.GONE);
			tabletMenuIcon.setVisibility(View.GONE);
			headerLabel.setVisibility(View.VISIBLE);
			findMeIcon.setVisibility(View.GONE);
			headerLabel.setText(webViewLabel);
			dismissSoftKeyboard(searchBar.getWindowToken());

			if(GenericUtils.isTablet(getApplicationContext())) {
				searchHistory.setVisibility(View.GONE);
			}
			else {
				searchHistory.setVisibility(View.GONE);
			}
		}
		// The flag is set in both layouts; the back handler, displaySettings, displayHelp and
		// state saving all read it.
		showingWebView = true;
	}


	/**
	 * Paged layout: returns to status and restores the tabs. Side-by-side: hides the pane,
	 * restores the map controls, with the filter icon only where insideUK allows, and removes the
	 * web view fragment in a back-stack transaction. Either way showingWebView ends up false.
	 */
	private void hideWebviewFragment() {
		if (isPortrait()) {
			pager.setCurrentItem(FragmentRequester.STATUS_FRAGMENT, false, true);
			hideBackIcon();

		} else {
			webViewContainer.setVisibility(View.GONE);
			revealHideIcon.setVisibility(View.VISIBLE);
			revealHideIconContainer.setVisibility(View.VISIBLE);
			tabletListIcon.setVisibility(View.VISIBLE);
			tabletFilterIcon.setVisibility(View.VISIBLE);
			if (LocateServiceUtil.insideUK() == false) {
				tabletFilterIcon.setVisibility(View.GONE);
			}
			tabletHelpIcon.setVisibility(View.VISIBLE);

			tabletMenuIcon.setVisibility(View.VISIBLE);
			headerLabel.setVisibility(View.GONE);

			tabletSearchBarLayout.setVisibility(View.VISIBLE);
			findMeIcon.setVisibility(View.VISIBLE);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(webViewFrag).addToBackStack(null).commit();
		}
		showingWebView = false;
	}


	/**
	 * Reads the pager, so it is used only in the paged layout. Its caller tests the returned view
	 * for null before using it.
	 */
	private WebView getWebView() {
		WebViewFragment wvFrag = (WebViewFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.WEBVIEW_FRAGMENT);
		return wvFrag.getWebView();
	}


	/**
	 * Displays in the activity bar a header and back button and hides other components.
	 */
	private void showBackIcon() {
		// Paged layout: hides tabs, help and search and shows the header. Side-by-side: hides the
		// search bar, hotspot popup, side menu and every map control, and clears the highlight on
		// any selected hotspot row. The header text is never set here; each caller sets it.
		backIconContainer.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.VISIBLE);
		if (isPortrait()) {
			statusTab.setVisibility(View.GONE);
			hotspotTab.setVisibility(View.GONE);
			helpIconContainer.setVisibility(View.GONE);
			tabDivider.setVisibility(View.GONE);
			headerLabel.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.GONE);
			searchIconContainer.setVisibility(View.GONE);
		}
		else {
			tabletSearchBarLayout.setVisibility(View.GONE);
			// Both hotspot lists keep their selected row in a static field. Its background is
			// reset to transparent so no row stays highlighted behind the new screen.
			if (MapNearestHotspotFragment.selectedViewHotspt != null) {
				MapNearestHotspotFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}
			hotspotPopup.setVisibility(View.GONE);
			if (StatusFragment.selectedViewHotspt != null) {
				StatusFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}

			sideMenu.setVisibility(View.GONE);
			if (StatusFragment.selectedViewHotspt != null) {
				StatusFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}
			revealHideIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_right));
			revealHideIconContainer.setContentDescription("Show status panel");
			revealHideIcon.setVisibility(View.GONE);
			revealHideIconContainer.setVisibility(View.GONE);
			tabletListIcon.setVisibility(View.GONE);
			tabletFilterIcon.setVisibility(View.GONE);
			tabletHelpIcon.setVisibility(View.GONE);
			tabletMenuIcon.setVisibility(View.GONE);
			headerLabel.setVisibility(View.VISIBLE);
			findMeIcon.setVisibility(View.GONE);
			dismissSoftKeyboard(searchBar.getWindowToken());

			if(GenericUtils.isTablet(getApplicationContext())) {
				searchHistory.setVisibility(View.GONE);
			}
			else {
				searchHistory.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Hide back icon and go to the tabs
	 */
	private void hideBackIcon() {
		// Shows the tab views, so it belongs to the paged layout only. The hotspot tab test is the
		// same one onCreate applies.
		backIconContainer.setVisibility(View.GONE);
		headerLabel.setVisibility(View.GONE);
		statusTab.setVisibility(View.VISIBLE);
		hotspotTab.setVisibility(View.VISIBLE);
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (LocateServiceUtil.insideUK() || GenericUtils.usernameEligibleForFONInternational(context))
		{
			if (!wm.isWifiEnabled()) {
				hotspotTab.setVisibility(View.GONE);
			} else if (connMgr.getActiveNetworkInfo() != null && !connMgr.getActiveNetworkInfo().isConnected() && connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
				hotspotTab.setVisibility(View.GONE);
			}
		}
		tabDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Listener for the tablet arrow that shows or hides the status panel.
	 */
	private View.OnClickListener revealHideIconClick = new View.OnClickListener() {
		// Toggles the side menu. Opening it shows the left caret and makes the list icon invisible
		// while keeping its place; closing it shows the right caret, brings the list icon back and
		// clears the status list highlight. The content description always names the next action
		// for screen readers.
		@Override
		public void onClick(View view) {
			if (GenericUtils.isTablet(getApplicationContext())) {
				searchHistory.setVisibility(View.GONE);
				hotspotPopup.setVisibility(View.GONE);
			} else {
				searchHistory.setVisibility(View.GONE);
			}
			dismissSoftKeyboard(searchBar.getWindowToken());
			if (sideMenu.getVisibility() == View.VISIBLE) {
				revealHideIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_right));
				revealHideIconContainer.setContentDescription("Show status panel");
				sideMenu.setVisibility(View.GONE);
				tabletListIcon.setVisibility(View.VISIBLE);
				if (StatusFragment.selectedViewHotspt != null) {
					StatusFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				revealHideIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_left));
				revealHideIconContainer.setContentDescription("Hide status panel");
				sideMenu.setVisibility(View.VISIBLE);
				tabletListIcon.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Listener for the "Status" icon/text on the tab bar.
	 */
	private View.OnClickListener statusIconListener = new View.OnClickListener() {
		// Marks status as the selected tab, hides the map-only controls and scrolls the status
		// list to the top before switching pages.
		@Override
		public void onClick(View view) {
			statusIndicator.setVisibility(View.VISIBLE);
			hotspotIndicator.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
			searchIconContainer.setVisibility(View.GONE);
			mapOverlay.setVisibility(View.GONE);

			//Allow the scroll view to be able to return to the top when navigating back from other fragments
			((StatusFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.STATUS_FRAGMENT)).scrollHotspotListToTop();

			pager.setCurrentItem(FragmentRequester.STATUS_FRAGMENT, false, true);

			// The selected wording moves to the status tab and the plain wording to the hotspot
			// tab, the reverse of hotspotIconListener.
			statusTab.setContentDescription("SELECTED, STATUS");
			hotspotTab.setContentDescription("Find a hotspot");

			dismissSoftKeyboard(searchBar.getWindowToken());

			if(GenericUtils.isTablet(getApplicationContext())) {
				searchHistory.setVisibility(View.GONE);
			}
			else {
				searchHistory.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Listener for the "Hotspot" icon/text on the tab bar.
	 */
	private View.OnClickListener hotspotIconListener = new View.OnClickListener() {
		// Does not move the pager itself. CheckInternetConnectionResult moves to the map page in
		// both outcomes and sets the indicators and search icon for the result.
		@Override
		public void onClick(View view) {
			AMCHelper.getInstance(context);
			statusTab.setContentDescription("STATUS");
			hotspotTab.setContentDescription("SELECTED, Find a hotspot");
			CheckInternetConnectionResult(GenericUtils.isNetworkAvailable(getApplicationContext()));
		}
	};

	/**
	 * Listener for the "Help" icon.
	 */
	private View.OnClickListener helpIconListener = new View.OnClickListener() {
		// Chooses help by the current page. Status and map open fixed help topics, the credentials
		// pages handle the tap themselves, and other pages do nothing.
		@Override
		public void onClick(View view) {
			switch (pager.getCurrentItem()) {
				case FragmentRequester.STATUS_FRAGMENT:{
					new ContextualHelpDialog(context, "Problems logging into hotspots").show();
					break;
				}
				case FragmentRequester.MAP_FRAGMENT: {
					new ContextualHelpDialog(context, "Using Maps").show();
					break;
				}
				case FragmentRequester.UPDATE_DETAILS_FRAGMENT:{
					UpdateCredsFragment upgradeFrag = (UpdateCredsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT);
					upgradeFrag.UpdateCredsHelpPressed();
					break;
				}
				case FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT:{
					ConnectionProfileFragment connectionProfileFragment = (ConnectionProfileFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT);
					connectionProfileFragment.UpdateCredsHelpPressed();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Closes the tablet hotspot popup, clears its highlighted row and brings back the list icon
	 * that opened it, the reverse of tabletListIconListener.
	 */
	private View.OnClickListener closeHotspotButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MapNearestHotspotFragment.selectedViewHotspt != null) {
				MapNearestHotspotFragment.selectedViewHotspt.setBackgroundColor(Color.TRANSPARENT);
			}
			hotspotPopup.setVisibility(View.GONE);
			tabletListIcon.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Listener for the "Menu" icon.
	 */
	private View.OnClickListener menuIconListener = new View.OnClickListener() {
		// Acts as a toggle. On opening it also closes the search UI: with no overlay search bar it
		// runs the dismiss-search handler, otherwise it just hides the keyboard and the history
		// panel.
		@Override
		public void onClick(View view) {
			if (isDropdownMenuShowing()) {
				hideDropdownMenu();
			} else {
				showDropdownMenu();
				if (isPortrait()) {
					if (mapOverlay.returnSearchBar() == null) {
						dismissSearchIconListener.onClick(view);
					} else {
						dismissSoftKeyboard(searchBar.getWindowToken());
						searchHistory.setVisibility(View.GONE);
					}
				} else {
					dismissSoftKeyboard(searchBar.getWindowToken());

					if (GenericUtils.isTablet(getApplicationContext())) {
						searchHistory.setVisibility(View.GONE);
					} else {
						searchHistory.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Listener for when the search icon is touched.
	 */
	private View.OnClickListener searchIconListener = new View.OnClickListener() {

		// Swaps the bar contents for the search field and its dismiss icon;
		// dismissSearchIconListener swaps them back.
		@Override
		public void onClick(View v) {
			hideForSearchBarContainer.setVisibility(View.GONE);
			searchBarContainer.setVisibility(View.VISIBLE);
			dismissSearchIconContainer.setVisibility(View.VISIBLE);

		}
	};

	/**
	 * Listener for when the dismiss search icon is touched.
	 */
	private View.OnClickListener dismissSearchIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchBarContainer.setVisibility(View.GONE);
			hideForSearchBarContainer.setVisibility(View.VISIBLE);
			if(GenericUtils.isTablet(getApplicationContext())) {
				searchHistory.setVisibility(View.GONE);
			}
			else {
				searchHistory.setVisibility(View.GONE);
			}
			dismissSoftKeyboard(searchBar.getWindowToken());
		}
	};

	/**
	 * Listener for when the "find me" icon is touched.
	 */
	private View.OnClickListener findMeIconListener = new View.OnClickListener() {

		// The map only moves if requestForLocation gets a location back.
		@Override
		public void onClick(View v) {
			requestForLocation();
		}
	};

	/**
	 * Listener for the tablet help icon that takes the current fragment as an argument
	 */
	private View.OnClickListener tabletHelpIconListener = new View.OnClickListener() {
		// On the status screen the topic depends on tabletOfflineView: map help when online, login
		// help when offline. On a credentials screen the fragment kept in upgradeFrag or
		// connectionProfileFragment handles the tap, so that field must be set whenever
		// currentTabletFrag names its screen. Other screens show nothing.
		@Override
		public void onClick(View view) {

			ContextualHelpDialog helpFrag = null;

			if (currentTabletFrag == FragmentRequester.STATUS_FRAGMENT) {
				if (tabletOfflineView != true) {
					helpFrag = new ContextualHelpDialog(context, "Using Maps");

				}
				else {
					helpFrag = new ContextualHelpDialog(context, "Problems logging into hotspots");

				}
			}
			else if(currentTabletFrag == FragmentRequester.UPDATE_DETAILS_FRAGMENT){
				upgradeFrag.UpdateCredsHelpPressed();
			}
			else if(currentTabletFrag == FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT){
				connectionProfileFragment.UpdateCredsHelpPressed();
			}
			if (helpFrag != null) {
				helpFrag.show();

			}
		}
	};

	private View.OnClickListener tabletFilterIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The manager was built with this activity as its listener, so filter changes come
			// back through onFiltersAltered.
			filterDialogManager.showDialog();
		}
	};

	private View.OnClickListener tabletListIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shows the hotspot popup and makes the list icon invisible until
			// closeHotspotButtonListener brings it back.
			hotspotPopup.setVisibility(View.VISIBLE);
			hotspotPopup.bringToFront();
			tabletListIcon.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Listener for the "Back" arrow, also used for the hardware back key.
	 */
	private View.OnClickListener backIconListener = new View.OnClickListener() {
		// Paged layout: goes back in the web view's own history first, then in the pager's page
		// history, and closes the app when neither has anything left. Side-by-side: closes the
		// news web view first, then walks a fixed parent chain keyed on currentTabletFrag.
		// Credentials screens and About go to Settings, the license to About, Settings and Help to
		// status, FAQ and Accessibility to Help, and a link page to Accessibility. On status it
		// finishes.
		@Override
		public void onClick(View v) {
			if (isPortrait()) {
				WebView wv = getWebView();
				if (wv != null && wv.canGoBack()) {
					wv.goBack();
				} else if (pager.hasHistory()) {
					pager.navigateBack();
					// After the pager steps back, landing on the web view page with no link URL
					// means news is showing again. Otherwise, if a web view was open, news returns
					// to status through hideWebviewFragment and a link page just forgets its URL.
					if (pager.getCurrentItem() == FragmentRequester.WEBVIEW_FRAGMENT && accessibilityUrl == null) {
						showingWebView = true;
					} else {
						if (showingWebView) {
							showingWebView = false;
							if (accessibilityUrl == null) {
								hideWebviewFragment();
							} else {
								accessibilityUrl = null;
							}
						}
					}
				} else {
					// Nothing left to go back to, so close the app
					FragmentAdapter pagerAdapter = (FragmentAdapter) pager.getAdapter();
					// With no history left, the overlay and the map fragment are told the app is
					// closing before finish.
					if (mapOverlay != null) {
						mapOverlay.appAboutToBeClosed();
					}
					BTMapFragment mapFrag = ((BTMapFragment) pagerAdapter.getItem(FragmentRequester.MAP_FRAGMENT));
					if (mapFrag != null) {
						mapFrag.appAboutToBeClosed();
					}
					StatusFragment statusFrag = (StatusFragment) pagerAdapter.getItem(FragmentRequester.STATUS_FRAGMENT);
					finish();

				}
			} else {

				// The news web view is recognised by showingWebView while currentTabletFrag is not
				// the link page. Its own history is walked before it closes.
				if (showingWebView == true && currentTabletFrag != FragmentRequester.WEBVIEW_FRAGMENT) {
					WebView wv = webViewFrag.getWebView();
					if (wv != null && wv.canGoBack()) {
						wv.goBack();
					} else {
						hideWebviewFragment();
						showingWebView = false;
						tabletSearchBarLayout.setVisibility(View.VISIBLE);
						cameFromDirections = false;
					}
				}
				// If we came from the Warning email, Update Creds page should be default. When back is pressed, Status page should navigate here.
				else if (straightToUpdateDetails == true) {
					straightToUpdateDetails = false;
					webViewContainer.setVisibility(View.GONE);
					headerLabel.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					backIconContainer.setVisibility(View.GONE);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.attach(statusFrag).addToBackStack(null).commit();
					// set the current fragment
					currentTabletFrag = FragmentRequester.STATUS_FRAGMENT;
					if (tabletOfflineView == true) {
						showTabletOffline(false);
					} else {
						showTabletOnline();
					}
				}
				else if (currentTabletFrag == FragmentRequester.UPDATE_DETAILS_FRAGMENT || currentTabletFrag == FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT || currentTabletFrag == FragmentRequester.ABOUT_FRAGMENT){
					// Settings is rebuilt as a new fragment in the content pane rather than popped
					// from the fragment back stack.
					setts = new SettingsFragment(getApplicationContext(), fragmentRequester);
					headerLabel.setText(R.string.settings_label);
					showBackIcon();

					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.webViewFragment, new SettingsFragment(context, fragmentRequester)).addToBackStack(null).commit();

					// set the current fragment
					currentTabletFrag = FragmentRequester.SETTINGS_FRAGMENT;
				}

				else if (currentTabletFrag == FragmentRequester.SOFTWARE_LICENSE_FRAGMENT) {
					headerLabel.setText("About the app");

					AboutFrag newFrag = new AboutFrag(fragmentRequester);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.webViewFragment, newFrag).addToBackStack(null).commit();

					// set the current fragment
					currentTabletFrag = FragmentRequester.ABOUT_FRAGMENT;
				} else if (currentTabletFrag == FragmentRequester.SETTINGS_FRAGMENT) {
					// Returning to status from settings or help undoes displaySettings or
					// displayHelp. The extra-info bar reappears, the pane and back controls hide,
					// status is reattached, and the map or offline list returns according to
					// tabletOfflineView.
					if (extraInfoContainer != null) {
						extraInfoContainer.setVisibility(View.VISIBLE);
					}
					webViewContainer.setVisibility(View.GONE);
					headerLabel.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					backIconContainer.setVisibility(View.GONE);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.attach(statusFrag).addToBackStack(null).commit();
					// set the current fragment
					currentTabletFrag = FragmentRequester.STATUS_FRAGMENT;
					if (tabletOfflineView == true) {
						showTabletOffline(false);
					} else {
						showTabletOnline();
					}
				} else if (currentTabletFrag == FragmentRequester.HELP_FRAGMENT) {
					if (extraInfoContainer != null) {
						extraInfoContainer.setVisibility(View.VISIBLE);
					}
					webViewContainer.setVisibility(View.GONE);
					headerLabel.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					backIconContainer.setVisibility(View.GONE);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.attach(statusFrag).addToBackStack(null).commit();
					// set the current fragment
					currentTabletFrag = FragmentRequester.STATUS_FRAGMENT;
					if (tabletOfflineView == true) {
						showTabletOffline(false);
					} else {
						showTabletOnline();
					}
				} else if (currentTabletFrag == FragmentRequester.FAQ_QUESTIONS_FRAGMENT || currentTabletFrag == FragmentRequester.ACCESSIBILITY_FRAGMENT) {
					help = new HelpFragment(getApplicationContext(), fragmentRequester);
					headerLabel.setText(R.string.help_label);
					showBackIcon();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.webViewFragment, help).addToBackStack(null).commit();
					currentTabletFrag = FragmentRequester.HELP_FRAGMENT;
				} else if (currentTabletFrag == FragmentRequester.WEBVIEW_FRAGMENT) {
					headerLabel.setText(R.string.accessibility_label);
					AccessibilityFragment accessFrag = new AccessibilityFragment(getApplicationContext(), fragmentRequester);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.webViewFragment, accessFrag).addToBackStack(null).commit();
					// set the current fragment
					currentTabletFrag = FragmentRequester.ACCESSIBILITY_FRAGMENT;
					// Leaving a link page clears its URL and the web view flag, so later saves do
					// not treat it as open.
					accessibilityUrl = null;
					showingWebView = false;
				} else {
					// Reached from status or any screen without a parent. The overlay and map are
					// told the app is closing, then the activity finishes.
					if (mapOverlay != null) {
						mapOverlay.appAboutToBeClosed();
					}
					if (frag != null) {
						frag.appAboutToBeClosed();
					}
					finish();

				}
			}
		}
	};

	/**
	 * Long click listener for back button
	 */
	private View.OnLongClickListener backIconLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			hideWebviewFragment();
			return false;
		}
	};

	/**
	 * The hardware back key takes the same path as the on-screen arrow. The back-stack entries
	 * added by the transactions here are therefore never popped by it; each screen's parent comes
	 * from backIconListener instead. The null view passed in is not read.
	 */
	@Override
	public void onBackPressed() {
		backIconListener.onClick(null);
	}

	/**
	 * Paged layout: links the map's hotspot draw listener and the overlay both ways, for centre
	 * changes and for filter changes. Side-by-side: links only the centre to the hotspot list,
	 * because filters reach both the map and the list through onFiltersAltered.
	 */
	@Override
	public void onMapSetupComplete() {

		if (isPortrait()) {
			BTMapFragment mapFrag = (BTMapFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.MAP_FRAGMENT);
			mapOverlay.setCentreRetriever(mapFrag.getHotspotDrawListener());
			mapFrag.getHotspotDrawListener().setOnCentreChangedListener(mapOverlay);
			mapOverlay.setOnFiltersAlteredListener(mapFrag.getHotspotDrawListener());
			mapFrag.getHotspotDrawListener().setFilterRetriever(mapOverlay);
		} else {
			mapNearestHotspotFrag.setCentreRetriever(frag.getHotspotDrawListener());
			frag.getHotspotDrawListener().setOnCentreChangedListener(mapNearestHotspotFrag);
		}
	}


	/**
	 * Called by the connection check and also from onCreate, the hotspot tab and showTabletOnline.
	 * In the paged layout it moves to the map page in both outcomes: online with search and map
	 * help enabled, offline with the search icon invisible and help off. Side-by-side, online only
	 * tells the map; offline starts the login service with a UI-refresh startup type and swaps the
	 * map for the offline list.
	 */
	@Override
	public void CheckInternetConnectionResult(boolean result) {
		if (result) {
			if (isPortrait()) {
				mapOverlay.setHasConnectivity(result);
				((BTMapFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.MAP_FRAGMENT)).setHasConnectivity(result);

				hotspotIndicator.setVisibility(View.VISIBLE);
				statusIndicator.setVisibility(View.GONE);
				if (!GenericUtils.isTablet(this)) {
					searchIconContainer.setVisibility(View.VISIBLE);
					searchIcon.setVisibility(View.VISIBLE);
					hideSearchIcon = false;
				}
				showMapContextHelp = true;
				mapOverlay.setVisibility(View.VISIBLE);
				pager.setCurrentItem(FragmentRequester.MAP_FRAGMENT, false, true);
				hideBackIcon();
			} else {
				frag.setHasConnectivity(result);
			}

		} else {
			if (isPortrait()) {
				showMapContextHelp = false;
				mapOverlay.setHasConnectivity(result);
				((BTMapFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.MAP_FRAGMENT)).setHasConnectivity(result);
				hotspotIndicator.setVisibility(View.VISIBLE);
				statusIndicator.setVisibility(View.GONE);
				searchIcon.setVisibility(View.INVISIBLE);
				searchIconContainer.setVisibility(View.INVISIBLE);
				hideSearchIcon = true;
				mapOverlay.setVisibility(View.VISIBLE);
				pager.setCurrentItem(FragmentRequester.MAP_FRAGMENT, false, true);
			} else {
				Intent intent = new Intent(getApplicationContext(), WisprLoginManager.class);
				intent.setAction("com.bt.mnie.wispr.LOGIN");
				intent.putExtra(WisprLoginManager.EXTRA_STARTUP_TYPE, WisprLoginManager.EXTRA_STARTUP_UIREFRESH);
				startService(intent);

				showTabletOffline(false);

			}
		}
	}

	/**
	 * Show that the hotspots could not be accessed
	 *
	 * @param manualRetry Whether the user attempted a manual retry
	 */
	private void showTabletOffline(boolean manualRetry) {
		// Returns early while the activity is finishing, since it would commit a transaction.
		// Otherwise the flag always flips, but the panes change only when status is the current
		// screen and no web view is open. In other cases the offline list appears on the next
		// return to status, which reads tabletOfflineView. manualRetry decides whether the help
		// icon is shown.
		if (isFinishing()) {
			return;
		}
		tabletOfflineView = true;
		// checking condition - Tablet was in Status screen earlier and webview was not being displayed
		if (currentTabletFrag == FragmentRequester.STATUS_FRAGMENT && showingWebView == false) {
			offlineHotspotHeader.setVisibility(View.VISIBLE);
			webViewContainer.setVisibility(View.GONE);
			statusFrag.setDisplayNoConnection();

			sideMenu.setVisibility(View.VISIBLE);
			revealHideIcon.setVisibility(View.INVISIBLE);
			revealHideIconContainer.setVisibility(View.INVISIBLE);
			tabletListIcon.setVisibility(View.INVISIBLE);
			if (LocateServiceUtil.insideUK() == false) {
				tabletFilterIcon.setVisibility(View.GONE);
			} else {
				tabletFilterIcon.setVisibility(View.INVISIBLE);
			}
			tabletMenuIcon.setVisibility(View.VISIBLE);
			tabletSearchBarLayout.setVisibility(View.GONE);

			findMeIcon.setVisibility(View.GONE);
			hotspotPopup.setVisibility(View.GONE);
			if (manualRetry) {
				tabletHelpIconContainer.setVisibility(View.VISIBLE);
				tabletHelpIcon.setVisibility(View.VISIBLE);
			} else {
				tabletHelpIconContainer.setVisibility(View.GONE);
			}

			mapNearestHotspotFrag2 = new MapNearestHotspotFragment();
			mapNearestHotspotFrag2.setGoToHotspot(this, false);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// commitAllowingStateLoss lets this run from a connection callback even after the
			// state is saved; the change may then be lost if the activity is restored.
			transaction.replace(R.id.map, mapNearestHotspotFrag2).addToBackStack(null).commitAllowingStateLoss();
			if(GenericUtils.isTablet(getApplicationContext())) {
				searchHistory.setVisibility(View.GONE);
			}
			else {
				searchHistory.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Show tablet online view
	 */

	private void showTabletOnline() {
		// Mirrors showTabletOffline under the same status-screen condition, but only clears the
		// flag otherwise. A new map fragment replaces the offline list. Its setup listener is
		// attached after commit is called, which is still before the scheduled transaction runs.
		tabletOfflineView = false;
		// checking condition - Tablet was in Status screen earlier and webview was not being displayed
		if (currentTabletFrag == FragmentRequester.STATUS_FRAGMENT && showingWebView == false) {
			offlineHotspotHeader.setVisibility(View.GONE);
			statusFrag.setDisplayNoConnection(); 

			sideMenu.setVisibility(View.VISIBLE);
			revealHideIcon.setVisibility(View.VISIBLE);
			revealHideIconContainer.setVisibility(View.VISIBLE);
			revealHideIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_caret_right));
			revealHideIconContainer.setContentDescription("Show status panel");
			tabletListIcon.setVisibility(View.VISIBLE);
			tabletFilterIcon.setVisibility(View.VISIBLE);
			if (LocateServiceUtil.insideUK() == false) {
				tabletFilterIcon.setVisibility(View.GONE);
			}
			tabletSearchBarLayout.setVisibility(View.VISIBLE);

			findMeIcon.setVisibility(View.VISIBLE);
			tabletMenuIcon.setVisibility(View.VISIBLE);
			tabletHelpIconContainer.setVisibility(View.VISIBLE);
			tabletHelpIcon.setVisibility(View.VISIBLE);
			// Replace the offline hotspot list with the map
			frag = new BTMapFragment(contextHelpManager);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.map, frag).addToBackStack(null).commitAllowingStateLoss();

			webViewContainer.setVisibility(View.GONE);
			frag.setMapSetupCompleteListener(this);
			// Re-checks connectivity at once: the result either marks the new map online or goes
			// straight back to the offline list.
			CheckInternetConnectionResult(GenericUtils.isNetworkAvailable(getApplicationContext()));

			if (sideMenu.isShown()) {
				sideMenu.setVisibility(View.GONE);
			}
			statusFrag.setReverseDisplayNoConnection();
		}
	}

	/**
	 * Hotspot is selected from the Hotspots list page and it is plotted on the map page.
	 */

	@Override
	public void goToHotspot(LocalHotspot Hotspot) {
		// frag is only set in the side-by-side layout, so this path serves that layout.
		frag.gotoLocation(Hotspot);
	}


	/**
	 * Sends the dialog's filter string to both the map's draw listener and the hotspot list so
	 * they stay in step. It needs filterDialogManager and mapNearestHotspotFrag, which only the
	 * side-by-side layout sets.
	 */
	@Override
	public void onFiltersAltered() {
		frag.getHotspotDrawListener().onFiltersAltered(filterDialogManager.getFilterString());
		mapNearestHotspotFrag.onFiltersAltered(filterDialogManager.getFilterString());
	}

	/**
	 * Brings up web page to show service status
	 */
	private void displayServiceStatus() {
		// Opens the service status page in whatever app handles ACTION_VIEW for that URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.provider.example/consumerFaultTracking/public/faults/tracking.do?pageId=31"));
		DetailsActivity.this.startActivity(intent);

	}


	/**
	 * Display other apps page
	 */
	private void displayOtherApps() {
		// Uses the device check, not the layout test. Non-tablets move the pager to the other-apps
		// page, and tablets get a chooser dialog instead.
		AMCHelper.getInstance(context);
		if (!GenericUtils.isTablet(getApplicationContext())) {
			pager.setCurrentItem(FragmentRequester.OTHER_APPS_FRAGMENT, false, false);
		} else {
			// need to display the dialog for the user to choose from
			MoreAppsTypeDialogManager manager = new MoreAppsTypeDialogManager(DetailsActivity.this);
			manager.showDialog();
		}
	}


	/**
	 * Display the settings page
	 */
	private void displaySettings() {
		// Clears showingWebView first, so a news view left under settings no longer counts as
		// open. Side-by-side: detaches status, shows the back arrow and a new settings fragment in
		// the raised content pane, then removes whichever fragment fills the map slot.
		showingWebView = false;
		if (isPortrait()) {
			// dismiss the keyboard if shown
			dismissSoftKeyboard(searchBar.getWindowToken());
			pager.setCurrentItem(FragmentRequester.SETTINGS_FRAGMENT, false, false);
		} else {
			showingHelpOrSettings = true;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.detach(statusFrag).commit();
			setts = new SettingsFragment(getApplicationContext(), fragmentRequester);
			headerLabel.setText(R.string.settings_label);
			showBackIcon();

			extraInfoContainer.setVisibility(View.GONE);
			webViewContainer.setVisibility(View.VISIBLE);
			webViewContainer.bringToFront();
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.webViewFragment, new SettingsFragment(context, fragmentRequester)).addToBackStack(null).commit();

			// remove the correct map fragment
			if (tabletOfflineView == false) {
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(frag).commit();
			} else {
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(mapNearestHotspotFrag2).commit();
				offlineHotspotHeader.setVisibility(View.GONE);
			}
			// set the current fragment
			currentTabletFrag = FragmentRequester.SETTINGS_FRAGMENT;
		}
	}

	/**
	 * Show the help page
	 */
	private void displayHelp() {
		// Same steps as displaySettings but with a help fragment, which is kept in help. The
		// analytics helper is fetched before either layout path.
		showingWebView = false;
		AMCHelper.getInstance(context);
		if (isPortrait()) {
			dismissSoftKeyboard(searchBar.getWindowToken());
			pager.setCurrentItem(FragmentRequester.HELP_FRAGMENT, false, false);
		} else {
			showingHelpOrSettings = true;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.detach(statusFrag).commit();
			help = new HelpFragment(getApplicationContext(), fragmentRequester);
			headerLabel.setText(R.string.help_label);
			showBackIcon();

			extraInfoContainer.setVisibility(View.GONE);
			webViewContainer.setVisibility(View.VISIBLE);
			webViewContainer.bringToFront();
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.webViewFragment, help).addToBackStack(null).commit();

			// remove the correct map fragment
			if (tabletOfflineView == false) {
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(frag).commit();
			} else {
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(mapNearestHotspotFrag2).commit();
				offlineHotspotHeader.setVisibility(View.GONE);
			}
			// set the current fragment
			currentTabletFrag = FragmentRequester.HELP_FRAGMENT;
		}
	}

	/**
	 * Popup whose rows depend on getUserType and on which apps are installed. Its constructor
	 * overwrites the activity's menuLabels and menuIcons, which showDropdownMenu then measures.
	 * Each click handler maps positions to the row order chosen here, so rows and handlers must
	 * change together.
	 */
	private class DropdownMenu extends PopupWindow {
		private DropdownMenu menu = this;
		private ListView menuList;

		public DropdownMenu(View contentView, final Context context) {
			super(contentView);
			int userType = getUserType();

			menuList = (ListView) contentView.findViewById(R.id.dropdown_list);
			boolean allAppsInstalled = false;
			// Mobile-operator, business and subscription users get only the settings and help
			// rows.
			if (userType == MOBILE_OPERATOR || userType == BUSINESS_BROADBAND || userType == WIFI_SUBSCRIPTION) {
				// remove more apps list option.
				menuLabels = new String[]{
						getResources().getString(R.string.status_dropdown_settings),
						getResources().getString(R.string.status_dropdown_help)
				};
				menuIcons = new Integer[]{
						R.drawable.icn_settings,
						R.drawable.icn_help
				};

			} else {

				// Home users lose the more-apps row only when all three checked apps are
				// installed.
				allAppsInstalled = areAllAppsInstalled();

				if (allAppsInstalled) {
					// more apps list option can be removed as all the apps installed.
					menuLabels = new String[]{
							getResources().getString(R.string.status_dropdown_service_status),
							getResources().getString(R.string.status_dropdown_settings),
							getResources().getString(R.string.status_dropdown_help)
					};
					menuIcons = new Integer[]{
							R.drawable.icn_info,
							R.drawable.icn_settings,
							R.drawable.icn_help
					};
				} else {
					menuLabels = new String[]{
							getResources().getString(R.string.status_dropdown_service_status),
							getResources().getString(R.string.status_dropdown_more_apps),
							getResources().getString(R.string.status_dropdown_settings),
							getResources().getString(R.string.status_dropdown_help)
					};
					menuIcons = new Integer[]{
							R.drawable.icn_info,
							R.drawable.icn_more_apps,
							R.drawable.icn_settings,
							R.drawable.icn_help
					};
				}
			}

			menuList.setAdapter(new MenuListAdapter(context, menuLabels, menuIcons));

			// A background drawable is set because PopupWindow needs one for outside-touch
			// dismissal to work on older platforms; focusable lets the popup take the touch and
			// the back key.
			menu.setBackgroundDrawable(new BitmapDrawable());
			menu.setOutsideTouchable(true);
			menu.setTouchable(true);
			menu.setFocusable(true);

			if (userType == MOBILE_OPERATOR || userType == BUSINESS_BROADBAND || userType == WIFI_SUBSCRIPTION) {

				menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Logger.d(TAG, "Dropdown menu, item clicked: " + position);
						menu.dismiss();
						switch (position) {
							case 0:
								displaySettings();
								break;
							case 1:
								displayHelp();
								break;
						}
					}
				});
			}
			else {

				if (allAppsInstalled) {
					menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Logger.d(TAG, "Dropdown menu, item clicked: " + position);
							menu.dismiss();
							switch (position) {
								case 0:
									displayServiceStatus();
									break;
								case 1:
									displaySettings();
									break;
								case 2:
									displayHelp();
									break;
							}
						}
					});

				} else {
					menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Logger.d(TAG, "Dropdown menu, item clicked: " + position);
							menu.dismiss();
							switch (position) {
								case 0:
									displayServiceStatus();
									break;
								case 1:
									displayOtherApps();
									break;
								case 2:
									displaySettings();
									break;
								case 3:
									displayHelp();
									break;
							}
						}
					});

				}
			}
		}

		/**
		 * Reuses a recycled row when one is given and fills its text and icon from the parallel
		 * arrays by position.
		 */
		private class MenuListAdapter extends ArrayAdapter<String> {
			private final String[] menuLabels;
			private final Integer[] menuIcons;
			private Context context;

			public MenuListAdapter(Context context, String[] menuLabels, Integer[] menuIcons) {
				super(context, R.layout.list_item_status_menu, menuLabels);
				this.context = context;
				this.menuLabels = menuLabels;
				this.menuIcons = menuIcons;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				View rowView = view;
				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.list_item_status_menu, null, true);
				}
				TextView txtTitle = (TextView) rowView.findViewById(R.id.text);
				ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

				txtTitle.setText(menuLabels[position]);
				icon.setImageResource(menuIcons[position]);

				return rowView;
			}
		}
	}

	/**
	 * Offline: switches to the offline view unless its header already shows, or again when a
	 * hotspot was tapped and the help icon is not yet visible, so the tap turns help on through
	 * manualRetry. Online: returns to the map only while the offline header is showing.
	 */
	@Override
	public void ConnectionChange(boolean connected, boolean isHotspotTapped) {

		if(connected == false) {
			if (offlineHotspotHeader.isShown() == false || (isHotspotTapped == true && tabletHelpIconContainer.getVisibility() != View.VISIBLE)) {
				showTabletOffline(isHotspotTapped);
			}
		}
		else {
			if (offlineHotspotHeader.isShown() == true) {
				showTabletOnline();
			}
		}
	}

	/**
	 * A stored service ID marks a mobile-operator user. Otherwise the username decides, decrypted
	 * when the encrypted preference exists and read in plain form otherwise. A username that fails
	 * the email check gives WIFI_SUBSCRIPTION, an email with the business suffix gives
	 * BUSINESS_BROADBAND, and any other email gives HOME_BROADBAND.
	 */
	private int getUserType() {
		if (PreferenceManager.getDefaultSharedPreferences(DetailsActivity.this).getString("serviceID", "").equals("") == false) {
			return MOBILE_OPERATOR;
		}
		else {
			String username;
			if (PreferenceManager.getDefaultSharedPreferences(DetailsActivity.this).getString(getString(R.string.nwsmune), "").equals("") == false) {
				// encrypted
				username = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getApplicationContext(), R.string.nwsmune);
			} else {
				// not encrypted
				username = PreferenceManager.getDefaultSharedPreferences(DetailsActivity.this).getString(getString(R.string.pref_username), "");
			}
			if (GenericUtils.isValidEmail(username) == false) {
				return WIFI_SUBSCRIPTION;
			}
			else if (username.endsWith(BUSINESS_EMAIL_DOMAIN)) {
				return BUSINESS_BROADBAND;
			}
			else {
				return HOME_BROADBAND;
			}
		}
	}

	/**
	 * Takes a string resource id that holds a package name. A package that is not found is logged
	 * and reported as not installed.
	 */
	private boolean isAppInstalled(int packageName){
		String packageId = getResources().getString(packageName);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageId, 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "Package ID: " + packageId + ", not found, app not installed");
			return false;
		}
	}

	/**
	 * Check if all the 3 apps are installed on the device
	 *
	 * @return 	true - all 3 apps installed.
	 * 			false one or more apps not installed.
	 */

	private boolean areAllAppsInstalled() {
		// Short-circuits on the first missing app.
		return isAppInstalled(R.string.bt_smattalk_package_id)
				&& isAppInstalled(R.string.bt_cloud_package_id)
				&& isAppInstalled(R.string.bt_sport_package_id);
	}

	/**
	 * Saves the state so we can retrieve it later
	 *
	 * @param savedInstanceState Bundle to save state to
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Side-by-side: saves currentTabletFrag, or NEWS_WEBVIEW_FRAGMENT with the URL list and
		// position when the news view is open. A link page adds its URL, and the credentials
		// screens add their flags and the typed username and password. Paged layout: saves the
		// pager page, with the same extras chosen by page, plus the FAQ question and answer under
		// the keys requestFragment reads.
		if (isPortrait() == false) {
			savedInstanceState.putInt("current_frag", currentTabletFrag);

			if (showingWebView == true && currentTabletFrag != FragmentRequester.WEBVIEW_FRAGMENT) {
				savedInstanceState.putInt("current_url_position", webViewFrag.getPosition());
				savedInstanceState.putString("current_url_label", "News");
				savedInstanceState.putStringArray("current_url_array", webViewFrag.getUrlArray());
				savedInstanceState.putInt("current_frag", FragmentRequester.NEWS_WEBVIEW_FRAGMENT);
			} else if (currentTabletFrag == FragmentRequester.WEBVIEW_FRAGMENT) {
				savedInstanceState.putString("current_url", accessibilityUrl);
				savedInstanceState.putString("current_url_label", "AccessIn");
				accessibilityUrl = null;
			} else if (currentTabletFrag == FragmentRequester.UPDATE_DETAILS_FRAGMENT) {
				// upgradeFrag is set whenever currentTabletFrag is UPDATE_DETAILS_FRAGMENT, both
				// by requestFragment and by onCreate's restore paths; the profile case below
				// relies on connectionProfileFragment in the same way.
				String usernameTypedIn = upgradeFrag.getUsernameTypedIn();
				String passwordTypedIn = upgradeFrag.getPasswordTypedIn();
				savedInstanceState.putBoolean(FragmentRequester.CAME_FROM_LINK, cameFromLink);
				savedInstanceState.putBoolean(FragmentRequester.VERIFY_CREDS, verifyCreds);
				savedInstanceState.putString("tempUsername", usernameTypedIn);
				savedInstanceState.putString("tempPassword", passwordTypedIn);

			}
			else if (currentTabletFrag == FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT) {
				String usernameTypedIn = connectionProfileFragment.getUsernameTypedIn();
				String passwordTypedIn = connectionProfileFragment.getPasswordTypedIn();
				savedInstanceState.putBoolean(FragmentRequester.CAME_FROM_LINK, cameFromLink);
				savedInstanceState.putBoolean(FragmentRequester.VERIFY_CREDS, verifyCreds);
				savedInstanceState.putString("tempUsername", usernameTypedIn);
				savedInstanceState.putString("tempPassword", passwordTypedIn);

			}
		}
		else {


			if ((pager.getCurrentItem() == FragmentRequester.MAP_FRAGMENT) || (pager.getCurrentItem() == FragmentRequester.OTHER_APPS_FRAGMENT)) {
				// The map and other-apps pages are not restored as themselves; a recreation starts
				// on status instead.
				savedInstanceState.putInt("current_frag", FragmentRequester.STATUS_FRAGMENT);
			} else {
				savedInstanceState.putInt("current_frag", pager.getCurrentItem());
			}
			// An open news view overrides the page id chosen just above.
			if (showingWebView && accessibilityUrl == null) {
				savedInstanceState.putInt("current_frag", FragmentRequester.NEWS_WEBVIEW_FRAGMENT);
				WebViewFragment wvFrag = (WebViewFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.WEBVIEW_FRAGMENT);
				savedInstanceState.putInt("current_url_position", wvFrag.getPosition());
				savedInstanceState.putString("current_url_label", "News");
				savedInstanceState.putStringArray("current_url_array", wvFrag.getUrlArray());
			} else if (pager.getCurrentItem() == FragmentRequester.WEBVIEW_FRAGMENT) {
				savedInstanceState.putString("current_url", accessibilityUrl);
				savedInstanceState.putString("current_url_label", "AccessIn");
				accessibilityUrl = null;
			}
			else if (pager.getCurrentItem() == FragmentRequester.FAQ_ANSWER_FRAGMENT) {
				FAQAnswerFragment answerFragment = (FAQAnswerFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.FAQ_ANSWER_FRAGMENT);
				savedInstanceState.putString(FragmentRequester.QUESTION_FLAG, answerFragment.getQuestion());
				savedInstanceState.putString(FragmentRequester.ANSWER_FLAG, answerFragment.getAnswer());
			}
			else if (pager.getCurrentItem() == FragmentRequester.UPDATE_DETAILS_FRAGMENT) {
				UpdateCredsFragment updateCredsFragment = (UpdateCredsFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.UPDATE_DETAILS_FRAGMENT);
				String usernameTypedIn = updateCredsFragment.getUsernameTypedIn();
				String passwordTypedIn = updateCredsFragment.getPasswordTypedIn();
				savedInstanceState.putBoolean(FragmentRequester.CAME_FROM_LINK, cameFromLink);
				savedInstanceState.putBoolean(FragmentRequester.VERIFY_CREDS, verifyCreds);
				savedInstanceState.putString("tempUsername", usernameTypedIn);
				savedInstanceState.putString("tempPassword", passwordTypedIn);
			}
			else if (pager.getCurrentItem() == FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT) {
				ConnectionProfileFragment connectionProfileFragment = (ConnectionProfileFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.INSTALL_CONNECTION_PROFILE_FRAGMENT);
				String usernameTypedIn = connectionProfileFragment.getUsernameTypedIn();
				String passwordTypedIn = connectionProfileFragment.getPasswordTypedIn();
				savedInstanceState.putBoolean(FragmentRequester.CAME_FROM_LINK, cameFromLink);
				savedInstanceState.putBoolean(FragmentRequester.VERIFY_CREDS, verifyCreds);
				savedInstanceState.putString("tempUsername", usernameTypedIn);
				savedInstanceState.putString("tempPassword", passwordTypedIn);
			}
		}

		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * In the paged layout, a request from any page other than the current one is dropped, since
	 * the bar has a single help icon. Side-by-side, a status request to make it invisible is
	 * applied only in the offline view; every other request is applied directly.
	 */
	private ContextualHelpIconManager contextHelpManager = new ContextualHelpIconManager() {
		@Override
		public void modifyVisibility(int newVis, final int position) {
			if (isPortrait()) {
				// Only change it if the page is still the one shown
				if (pager.getCurrentItem() == position) {
					helpIconContainer.setVisibility(newVis);
				}
			} else {
				if (position == FragmentRequester.STATUS_FRAGMENT && newVis == View.INVISIBLE) {

					if (tabletOfflineView == true) {
						tabletHelpIconContainer.setVisibility(newVis);
					}
				}
				else {


					tabletHelpIconContainer.setVisibility(newVis);
				}
			}
		}
	};

	/**
	 * Allow FoN map to be shown
	 */
	private View.OnClickListener fonMapButtonClickListener = new View.OnClickListener() {
		// Does nothing when the map has no centre yet; otherwise it hides the history panel and
		// opens a map URL for that centre in a browser.
		@Override
		public void onClick(View view) {
			// send the user to the browser to open the maps
			// get the location
			LatLng location = frag.getCentre();
			if (location == null)
				return;
			// Generate the URL for the FoN maps
			DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
			// Coordinates are rounded to at most four decimals with a dot separator whatever the
			// device locale, so 51.507351 becomes 51.5074 and -0.127758 becomes -0.1278.
			String latitude = df.format(location.latitude);
			String longitude = df.format(location.longitude);
			String fonUrl = "https://maps.fon.com/mapContent?lt=" + latitude + "&ln=" + longitude + "&zm=12&s=b&c=E98800&t=%E2%80%9CResidential%20Fon%20Network%E2%80%9D&sh=true";
			// create the link to send to the browser
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fonUrl));
			searchHistory.setVisibility(View.GONE);

			// Start the intent
			DetailsActivity.this.startActivity(intent);

		}
	};


	public void showFonInfoView() {
		if (isPortrait() == false) {
			tabletFonInfo.setVisibility(View.VISIBLE);
		}

	}

	@Override

	public void onDirectionMapSetUpComplete() {
		if (isPortrait()) {

		} else {


		}
	}
	

	public void hideTheSearchHistory() {
		searchHistory.setVisibility(View.GONE);
	}

	/**
	 * @return whether the news web view is showing
	 */
	public boolean isNewsWebViewShowing() {
		// The same test the back handler and onSaveInstanceState use for the news view. In the
		// paged layout currentTabletFrag stays 0, so it reduces to showingWebView.
		return (showingWebView == true && currentTabletFrag != FragmentRequester.WEBVIEW_FRAGMENT);
	}

	private static final String URL_FLAG = "url";
	private static final String LABEL_FLAG = "label";


	private void doOreoStuff() {
		//check if device is Oreo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// Below API 26 only the location check runs. From 26 on, an accepted disclaimer leads
			// straight to the SSID check; otherwise the dialog runs that check after OK.
			// installSSIDs, reached when networks need installing, runs the location check too.
			checkLocationProviderStatus();
		} else {
			//need to check if a disclaimer dialog to be shown
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			if (pref.getBoolean(PREF_OREO_DISCLAIMER_DIALOG, false)) {
				//check SSID status
				checkSSIDStatus();
			} else {
				//show disclaimer, which shall do the rest
				showOreoDisclaimerDialog();
			}
		}
	}

	/**
	 * Once the disclaimer is accepted, every resume either starts the foreground service again,
	 * when auto-login was chosen, or shows a reminder toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean(PREF_OREO_DISCLAIMER_DIALOG, false)) {
			if (pref.getBoolean(PREF_OREO_AUTOLOGIN, false)) {
				startForegroundServiceForOreo();
			} else {
				Toast.makeText(this, getString(R.string.status_banner_click_login_subtext), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the same start action the disclaimer sends after OK.
	 */
	private void startForegroundServiceForOreo() {
		Intent startIntent = new Intent(context, ForeGroundService.class);
		startIntent.setAction("com.bt.wispr.fgs.start");
		startService(startIntent);
	}

	/**
	 * This function shows Oreo related disclaimers and settings.
	 * It is shown until the user has accepted it.
	 */
	private void showOreoDisclaimerDialog() {
		// Not cancelable, so OK is the only way out. OK stores the auto-login choice and the
		// accepted flag, starts the service when the box is checked, and goes on to the SSID
		// check.
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(DetailsActivity.this);
		View f = getLayoutInflater().inflate(R.layout.oreo_disclaimer, null);
		final CheckBox cb = (CheckBox) f.findViewById(R.id.oreo_auto_login_cb);

		AlertDialog.Builder ab = new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
		ab.setTitle("Login Changes").setView(f);
		ab.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int w) {
						//get the status of checkbox for auto login
						boolean isChecked = cb.isChecked();
						defaultPrefs.edit().putBoolean(PREF_OREO_AUTOLOGIN, isChecked).commit();
						defaultPrefs.edit().putBoolean(PREF_OREO_DISCLAIMER_DIALOG, true).commit();
						//Start the background service so login also works when the app is not running
						if (isChecked) {
							Intent startIntent = new Intent(context, ForeGroundService.class);
							startIntent.setAction("com.bt.wispr.fgs.start");
							startService(startIntent);
						}
						checkSSIDStatus();
					}
				});
		ab.setCancelable(false);
		Dialog alertDialog = ab.create();
		alertDialog.show();

	}

	/**
	 * Only constructs the provider with this listener. A non-null location moves the map, and a
	 * failure shows the turn-on-location alert. It uses frag, which only the side-by-side layout
	 * sets.
	 */
	private void requestForLocation() {
		LocalLocationProvider lp = new LocalLocationProvider(new LocalLocationProvider.LocationRequestListener() {
			@Override
			public void onLocationRequestCompleted(Location location) {
				if (location != null) {
					frag.gotoLocation(location);
				}

			}

			@Override
			public void onLocationRequestFailed() {
				GenericUtils.showAlertDialog(context, getString(R.string.turn_on_location));
			}
		}, DetailsActivity.this);
	}

	// Checks the configured hotspot SSIDs and repairs the ones saved without double quotes.
	// If a broken one can be neither updated nor removed, the user is asked to remove it in the Wi-Fi settings.
	private void checkSSIDStatus() {
		WifiManager wfm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wificonfiguredNetworks = wfm.getConfiguredNetworks();
		// ssids is one comma-joined string matched with contains, so a configured SSID that equals
		// any part of it, such as the start of a listed name, counts as a hotspot network.
		String ssids = "BTOpenzone,BTWiFi-with-FON,BTWifi-with-FON,_BTWi-fi,BTWi-fi";
		boolean userFixNeeded = false;
		// Starts true. A successful repair sets it false and a removal sets it true again, so the
		// last network repaired or removed decides. With no broken networks at all, the SSIDs are
		// installed.
		boolean installNeeded = true;
		List<String> brokenSsids = getBrokenSSIDs(wfm, wificonfiguredNetworks, ssids);
		if (wificonfiguredNetworks != null) {
			for (WifiConfiguration curConfig : wificonfiguredNetworks) {
				if (curConfig.SSID != null) {
					if (ssids.contains(curConfig.SSID)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// A plain network name is stored in double quotes, so one without a
							// leading quote is treated as broken. It is rewritten in quoted form,
							// with bit 0 of allowedKeyManagement set, before updateNetwork is
							// tried.
							if (!curConfig.SSID.startsWith("\"")) {
								Log.d(TAG, "checkSSIDStatus: Broken SSID found " + curConfig.SSID);
								//Fix the configured network
								curConfig.SSID = "\"" + curConfig.SSID + "\"";
								curConfig.allowedKeyManagement.set(0);
								//IF update failed remove existing network
								if (wfm.updateNetwork(curConfig) == -1) {
									// updateNetwork returns -1 on failure. The network is then
									// removed, and only if removal also fails does the loop stop
									// and the user get asked to fix it.
									Log.d(TAG, "checkSSIDStatus: SSID Update failed " + curConfig.SSID);
									//if remove failed then user needs to fix himself
									if (wfm.removeNetwork(curConfig.networkId) == false) {
										Log.d(TAG, "checkSSIDStatus: SSID remove failed. Need user fix " + curConfig.SSID);
										userFixNeeded = true;
										break;
									}
									// the network was removed, so it has to be installed again
									installNeeded = true;
								} else {
									// A repaired network leaves the broken list, matched by its
									// name with the quotes stripped, so the dialog lists only what
									// is still broken.
									brokenSsids.remove(curConfig.SSID.replace("\"", ""));
									Log.d(TAG, "checkSSIDStatus: Broken SSID Updated " + curConfig.SSID);
									installNeeded = false;
								}
							}
						}
					}
				}
			}
		}
		if (userFixNeeded) {
			String toShow = "";
			// Turns the list into one name per line: a list of A and B prints as [A, B], and after
			// the commas become newlines and the brackets go, it reads A, a newline, then B with
			// the list's leading space.
			if (brokenSsids.size() != 0) {
				toShow = brokenSsids.toString();
				toShow = toShow.replaceAll(",", "\n");
				toShow = toShow.replace("[", "");
				toShow = toShow.replace("]", "");
			}
			//ask the user to fix the networks in the Wi-Fi settings
			AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
					.setTitle(getString(R.string.broken_ssid_dialog_title))
					.setMessage(String.format(getResources().getString(R.string.broken_ssid_dialog_message), toShow))
					.setCancelable(false)
					.setPositiveButton(R.string.broken_ssid_dialog_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), ACTIVITY_REQUEST_CODE_FORGET_SSID);
						}
					})
					.setNegativeButton(R.string.broken_ssid_dialog_button_ignore, null)
					.create();
			dialog.show();
			try {
				// Centring reaches into the dialog's message view and the platform's title view.
				// Any failure there is caught and only leaves the text uncentred.
				TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
				int dividerId = getResources().getIdentifier("alertTitle", "id", "android");
				if (dividerId > 0) {
					TextView tv = (TextView) dialog.findViewById(dividerId);
					if (tv != null) {
						tv.setGravity(Gravity.CENTER);
					}
				}
			} catch (Exception e) {
			}


		} else if (installNeeded) {
			installSSIDs();
		}
	}

	private List<String> getBrokenSSIDs(WifiManager wfm, List<WifiConfiguration> wificonfiguredNetworks, String ssids) {
		List<String> lst = new ArrayList<>();
		// the configured networks list is null while Wi-Fi is off
		if (wificonfiguredNetworks == null) {
			// Returns the empty list in that case. Otherwise it lists matching SSIDs that lack a
			// leading quote and are not the one excluded exact name; below API 26 nothing is
			// added.
			return lst;
		}
		for (WifiConfiguration curConfig : wificonfiguredNetworks) {
			if (curConfig.SSID != null) {
				if (ssids.contains(curConfig.SSID)) {
					if (!curConfig.SSID.equals("BTWiFi")) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							if (!curConfig.SSID.startsWith("\"")) {
								lst.add(curConfig.SSID);
							}
						}
					}
				}
			}
		}
		return lst;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_REQUEST_CODE_FORGET_SSID) {
			//check again
			Log.d(TAG, "checkSSIDStatus: Install SSID ");
			// Runs the check again whatever result the settings screen returns, so a network still
			// broken brings the dialog back.
			checkSSIDStatus();
		}
		// The location settings request reports back here on both platform paths.
		if (requestCode == LocalLocationProvider.REQUEST_CHECK_SETTINGS) {
			// Both results refresh the status page's location. The status fragment is read from
			// the pager on phones, from statusFrag on tablets.
			if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
				//get status fragment
				StatusFragment statusFragment = isPortrait() ? (StatusFragment) ((FragmentAdapter) pager.getAdapter()).getItem(FragmentRequester.STATUS_FRAGMENT) : statusFrag;
				//check if status fragment present or if not finishing the activity
				if (statusFragment != null && !isFinishing()) {
					//update display with location on status fragment directly
					statusFragment.locationUpdate(true);
				}
			}
		}
	}

	private void installSSIDs() {
		// Installs the hotspot networks and then runs the location check, which the repair path
		// skips when no install is needed.
		WiFiPrioritiser prioritiser = new WiFiPrioritiser(getApplicationContext());
		prioritiser.installSSIDs();
		checkLocationProviderStatus();
	}

	private void showLoggerActivity() {
		// the live engine log, in development builds only
		if (com.synevio.engine.BuildConfig.IS_DEV) {
			startActivity(new Intent(this, com.peltario.LoggerActivity.class));
		}
	}

	private void checkLocationProviderStatus() {
		// asks to turn location on when it is off; the answer comes back in onActivityResult 17
		new LocalLocationProvider(this).checkNetworkProviderStatus();
	}

	private void showRatingDialog() {

		// Counter cycle: -1000 stops prompting for good, and otherwise every launch adds one. A
		// count that is a non-zero multiple of 10 shows the dialog instead of counting. Example:
		// starting from 0, ten launches store 1 to 10, and the eleventh sees 10 and prompts.
		// Cancelling leaves 10, so the next launch prompts again.
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int launching_count = pref.getInt(KEY_APPLAUNCH_COUNT,0);
		Logger.i(TAG,"Launch count for showRatingDialog is: "+launching_count);
		if(launching_count == -1000 ) return;
		if(launching_count != 0 && launching_count%10 == 0) {
			new FeedBackDialog(this)
					.setBackgroundColor(R.color.background_purple)
					.setIcon(R.drawable.oreo_wifi_connected)
					.setIconColor(R.color.background_purple)
					.setTitle(R.string.app_name)
					.setDescription(R.string.feedback_description)
					.setReviewQuestion(R.string.feedback_question)
					.setPositiveFeedbackIcon(R.drawable.ic_feedback_ok)
					.setPositiveFeedbackText(R.string.feedback_yes)
					.setNegativeFeedbackText(R.string.feedback_no)
					.setNegativeFeedbackIcon(R.drawable.ic_feedback_cancel)
					.setAmbiguityFeedbackText(R.string.feedback_customer_care)
					.setAmbiguityFeedbackIcon(R.drawable.ic_feedback_help)
					.setOnReviewClickListener(new FeedBackActionsListeners() {
						@Override
						public void onPositiveFeedback(FeedBackDialog feedBack) {
							Log.d(TAG,"positive feedback callback");
							// Tries the store app's market URI first and falls back to the web
							// store page when no activity handles it. Either way the counter
							// becomes -1000, so the prompt never returns.
							String appPackageName = getPackageName();
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							}
							catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							}
							pref.edit().putInt(KEY_APPLAUNCH_COUNT,-1000).commit();
							feedBack.dismiss();

						}

						@Override
						public void onNegativeFeedback(FeedBackDialog feedBack) {
							Log.d(TAG,"negative feedback callback");
							// A negative answer restarts the count at 0, so the next prompt comes
							// ten launches later.
							pref.edit().putInt(KEY_APPLAUNCH_COUNT,0).commit();
							feedBack.dismiss();
						}

						@Override
						public void onAmbiguityFeedback(FeedBackDialog feedBack) {
							Log.d(TAG,"ambiguity feedback callback");
							pref.edit().putInt(KEY_APPLAUNCH_COUNT,0).commit();
							// ACTION_SENDTO with a bare mailto URI offers only email apps in the
							// chooser. The HTML body is converted to styled text by Html.fromHtml.
							Intent i = new Intent(Intent.ACTION_SENDTO);
							i.setData(Uri.parse("mailto:"));

							i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.feedback_email_live)});
							i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
							i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(generateEmailBody()));
							startActivity(Intent.createChooser(i,"Send your email in:"));
							feedBack.dismiss();
						}

						@Override
						public void onCancelListener(DialogInterface dialog) {
							Log.d(TAG,"feedback dialog cancel listener callback");
							dialog.dismiss();
						}
					})
					.show();
		} else {
			// Counts above 10000 wrap to 0 before counting; other negative values are stored
			// unchanged and never counted up.
			if(launching_count > 10000){
				launching_count = 0;
			}
			if(launching_count >= 0) {
				launching_count++;
			}
			pref.edit().putInt(KEY_APPLAUNCH_COUNT,launching_count).commit();
		}


	}

	/**
	 * Builds an HTML body with br tags: a request for comments and a phone number, then the stored
	 * username, the date as MMM d and the time as HH.mm in the default locale, the app version
	 * name or Version error, and the device manufacturer, model and Android release. For example,
	 * 14:05 prints as 14.05.
	 */
	private String generateEmailBody() {
		StringBuilder emailBody = new StringBuilder();
		emailBody.append("Thank you for providing your feedback, it is important to us. Please enter your comments below");
		emailBody.append("<br/><br/><br/><br/>");
		emailBody.append("To help us assist you as quickly as possible can you please provide your preferred contact telephone number." );
		emailBody.append("<br/>");
		emailBody.append("<br/>");
		emailBody.append("Your preferred contact telephone number - ");
		emailBody.append("<br/>");
		String username;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		AuthRequest authRequest = new AuthRequest();
		// The credentials are read into a throwaway AuthRequest only to take its username for the
		// body.
		UserSetUpHandler.retrieveCredentals(this, authRequest);

		username = authRequest.getUserName();
		emailBody.append("Your  username - ");
		emailBody.append(username);
		emailBody.append("<br/>");
		emailBody.append("Current date - ");

		Date date = new Date();

		java.text.DateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
		String dateString = dateFormat.format(date);
		dateFormat = new SimpleDateFormat("HH.mm", Locale.getDefault());
		String timeString = dateFormat.format(date);

		emailBody.append(dateString);
		emailBody.append(" - ");
		emailBody.append(timeString);

		emailBody.append("<br/>");
		emailBody.append("App version - ");
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			emailBody.append(pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			emailBody.append("Version error");
		}

		emailBody.append("<br/>");
		emailBody.append("Manufacturer - ");
		emailBody.append(Build.MANUFACTURER);
		emailBody.append("<br/>");
		emailBody.append("Model - ");
		emailBody.append(Build.MODEL);
		emailBody.append("<br/>");
		emailBody.append("Android version - ");
		emailBody.append(Build.VERSION.RELEASE);
		emailBody.append("<br/>");
		return emailBody.toString();
	}
}
