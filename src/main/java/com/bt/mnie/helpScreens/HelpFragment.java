/*
 * Builds the help screen. onCreateView inflates the layout, gives each of five rows a click
 * listener, hides the community row and starts an internet check. When the check reports a
 * connection, the online help row is shown, and the community row too if getUserType gives
 * HOME_BROADBAND. The FAQ and accessibility rows ask the FragmentRequester for another fragment,
 * two rows open web pages, and the feedback row sends an email built from preferences, package
 * info and device build fields. The listeners and helpers depend on prefs and res, which
 * onCreateView sets.
 */
package com.bt.mnie.helpScreens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bt.mnie.welcomescreens.CheckInternetConnection;
import com.bt.mnie.welcomescreens.CheckInternetConnectionListener;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;
import com.bt.reporting.omniture.AMCHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HelpFragment extends Fragment{
    // useLiveEmail: true = live feedback email, false = tester feedback email
    
    
    private Context context;
    private View onlineHelpRow;
    private View askCommunityRow;
    private SharedPreferences prefs;
    private Resources res;
    /**
     * Used to switch to the FAQ and accessibility screens; it is null after the no-argument
     * constructor, so those two rows then do nothing.
     */
    private DetailsActivity.FragmentRequester fragRequester;
    private boolean useLiveEmail = true;
    /**
     * Numbered the same way as in FAQParser; on this screen only HOME_BROADBAND changes what is
     * shown.
     */
    private final static int HOME_BROADBAND = 0;
    private final static int BUSINESS_BROADBAND = 1;
    private final static int MOBILE_OPERATOR = 2;
    private final static int WIFI_SUBSCRIPTION = 3;

    /**
     * The framework re-creates fragments through a no-argument constructor, which leaves context
     * and fragRequester null.
     */
    public HelpFragment() {
    }
    
    public HelpFragment(Context context, DetailsActivity.FragmentRequester fragRequester) {
        super();
        this.context = context;
        this.fragRequester=fragRequester;
    }// end constructor()

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // No container to attach to, so there is no view to create.
            return null;
        } else {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_help, container, false);
            // If inflation gives no view, all row setup is skipped and prefs and res stay unset.
            if (rootView != null) {
            rootView.findViewById(R.id.faq_row).setOnClickListener(faqRowOnClickListener);
            rootView.findViewById(R.id.online_help_row).setOnClickListener(onlineHelpRowOnClickListener);
            rootView.findViewById(R.id.ask_community_row).setOnClickListener(askCommunityRowOnClickListener);
            rootView.findViewById(R.id.accessibility_row).setOnClickListener(accessibilityRowOnClickListener);
            rootView.findViewById(R.id.feedback_row).setOnClickListener(feedbackRowOnClickListener);
            rootView.findViewById(R.id.faq_row).setContentDescription("Frequently Asked Questions");
            onlineHelpRow = rootView.findViewById(R.id.online_help_row);
            askCommunityRow = rootView.findViewById(R.id.ask_community_row);
            // prefs and res are assigned here and read by getUserType and the email builders, so
            // those methods must not run before onCreateView.
            res = getActivity().getResources();
            prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
            
            // Hidden first; only internetListener can show it again, and only for home broadband
            // users.
            askCommunityRow.setVisibility(View.GONE);
            alterRowVisibility();
            } // end if
            return rootView;
        } //\end else
    } //\end onCreateView()
    

    private View.OnClickListener faqRowOnClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          AMCHelper amc = AMCHelper.getInstance(context);
          if(amc==null)
            Log.v("AMCHelper", "It's null");
              // Navigation is skipped when there is no requester; the AMCHelper lookup above only
              // logs when it gets null.
              if (fragRequester != null)
              fragRequester.requestFragment(DetailsActivity.FragmentRequester.FAQ_QUESTIONS_FRAGMENT,null);
        } // end onClick()
    };

    private View.OnClickListener onlineHelpRowOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            launchBrowser(R.string.URL21); // browse to the online help page
        }
    };
    private View.OnClickListener askCommunityRowOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            AMCHelper amc =  AMCHelper.getInstance(context);
            launchBrowser(R.string.URL22); // browse to the tech support community page
        }
    };
    private View.OnClickListener accessibilityRowOnClickListener = new View.OnClickListener() {
            
        @Override
        public void onClick(View v) {
            if (fragRequester != null)
            fragRequester.requestFragment(DetailsActivity.FragmentRequester.ACCESSIBILITY_FRAGMENT,null);
        } // end onClick()
    };
    private View.OnClickListener feedbackRowOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            
            // send an email with some extra info about what we're using
            AMCHelper amc = AMCHelper.getInstance(context);
            
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the address,
            // subject and body come from the generate methods.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, generateEmailAddress());
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, generateEmailSubject());
            // Html.fromHtml turns the <br/> tags in the body into line breaks.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(generateEmailBody()));
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
        }
    };
    
    private CheckInternetConnectionListener internetListener = new CheckInternetConnectionListener() {
        
        @Override
        public void CheckInternetConnectionResult(boolean connected) {
            // The result arrives after the check finishes, which can be after the fragment has
            // left its activity; in that case the rows are left as they are.
            if (getActivity() == null) // not ready to listen to the result - bail out
                return;
            
            // A failed check changes nothing, so the community row stays hidden.
            if(connected) {
                onlineHelpRow.setVisibility(View.VISIBLE);
            if (showCommunityHelp())
                askCommunityRow.setVisibility(View.VISIBLE);
            }
        } // end CheckInternetConnectionResult()
    };
    private void alterRowVisibility() {
        // Show the online help and community rows once an internet connection is confirmed

        launchConnectionCheck();
    }

    private void launchConnectionCheck() {
        // The result comes back through internetListener rather than as a return value, and each
        // call starts a new check.
        new CheckInternetConnection(internetListener, getActivity(), false).execute();
    }
    /**
     * Takes a string resource id rather than a URL; the resolved text is parsed as a URI and
     * handed to whichever app handles ACTION_VIEW.
     */
    private void launchBrowser(int url) {
        // initiate a web browsing intent and hand over to the OS
        final String target = getActivity().getResources().getString(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        getActivity().startActivity(intent);
    } //\end launchBrowser()
    
    private boolean showCommunityHelp() {
        // Community help is only offered to home broadband users
        
        if(getUserType()==HOME_BROADBAND)
            return true;
        else
            return false;
    } //\end showCommunityHelp()
    /**
     * Uses the same decision order as FAQParser.getUserType: a non-empty serviceID gives
     * MOBILE_OPERATOR, otherwise the username decides. A non-email username gives
     * WIFI_SUBSCRIPTION, an email with the checked domain gives BUSINESS_BROADBAND, and any other
     * email gives HOME_BROADBAND.
     */
    private int getUserType() {

        String username;
        if(!prefs.getString("serviceID", "").equals("")){
            return MOBILE_OPERATOR;
        }
        if(!prefs.getString(getString(R.string.nwsmune), "").equals("")){
            username = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getActivity().getApplicationContext(),R.string.nwsmune);
        } else {
            username = prefs.getString(getString(R.string.pref_username), "");
        }
        if (!GenericUtils.isValidEmail(username))
            return WIFI_SUBSCRIPTION;
        
        if (username.endsWith("@btconnect.com"))
            return BUSINESS_BROADBAND;
        else
            return HOME_BROADBAND;
    } //\end getUserType()

    /**
     * EXTRA_EMAIL takes a String array, so the single address is wrapped in a one-element array;
     * useLiveEmail picks which resource fills it.
     */
    private String[] generateEmailAddress() {
        // this changes depending on whether we're using the live or test feedback
        // address, which should be 'live' set to true in the live release!
        
        String[] addressArr = new String[1];
        if(useLiveEmail)
            addressArr[0] = res.getString(R.string.feedback_email_live);
        else 
            addressArr[0] = res.getString(R.string.feedback_email_test);
        return addressArr;
    } //\end generateEmailAddress()
    
    private String generateEmailSubject() {
        return res.getString(R.string.feedback_email_subject);
    } //\end generateEmailSubject()
    
    /**
     * Builds an HTML body separated by <br/> tags. It holds a prompt, blank lines for comments and
     * a phone number, then the username, date and time, app version, SSID version, manufacturer,
     * model and Android release.
     */
    private String generateEmailBody() {
        // This body has extra info about the state of the device
        // and the version being used
        
        StringBuilder emailBody = new StringBuilder();
        
        emailBody.append("Thank you for providing your feedback, it is important to us. Please enter your comments below");
        emailBody.append("<br/>");
        emailBody.append("<br/>");
        emailBody.append("<br/>");
        emailBody.append("<br/>");
        emailBody.append("To help us assist you as quickly as possible can you please provide your preferred contact telephone number.");
        emailBody.append("<br/>");
        emailBody.append("<br/>");
        emailBody.append("Your preferred contact telephone number - ");
        emailBody.append("<br/>");
        emailBody.append("Your  username - ");
        
        String userName;
        // Looks up the username the same way getUserType does.
        if(!prefs.getString(getString(R.string.nwsmune), "").equals("")){
            userName = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(getActivity().getApplicationContext(),R.string.nwsmune);
        } else {
            userName = prefs.getString(getString(R.string.pref_username), "");
        }
        // An empty username is reported as None.
        if(userName.equals("")) userName = "None";
        
        
        emailBody.append(userName);
        emailBody.append("<br/>");
        emailBody.append("Current date - ");
        
        //dates\times\etc
        Date now = new Date();
        // Formats in the default locale: the month abbreviation and day, then the 24-hour hour and
        // minute joined by a dot, written as day - time.
        String day = new SimpleDateFormat("MMM d", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("HH.mm", Locale.getDefault()).format(now);
        emailBody.append(day);
        emailBody.append(" - ");
        emailBody.append(time);
        
        //app version
        emailBody.append("<br/>");
        emailBody.append("App version - ");
        // If the package lookup fails, the text Version error stands in the version's place.
        try {
            emailBody.append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            emailBody.append("Version error");
        }
        
        //current SSID version
        emailBody.append("<br/>");
        emailBody.append("SSID version - ");
        // Major and minor default to 0 when absent; for example, 3 and 12 are written as 3.12, and
        // nothing stored gives 0.0.
        int maj = prefs.getInt(res.getString(R.string.dynamic_ssid_maj_version), 0);
        int min = prefs.getInt(res.getString(R.string.dynamic_ssid_min_version), 0);
        emailBody.append(Integer.toString(maj));
        emailBody.append(".");
        emailBody.append(Integer.toString(min));
        
        //model information
        emailBody.append("<br/>");
        emailBody.append("<br/>");
        emailBody.append("Manufacturer - ");
        emailBody.append(android.os.Build.MANUFACTURER);
        emailBody.append("<br/>");
        emailBody.append("Model - ");
        emailBody.append(android.os.Build.MODEL);
        
        //android version
        emailBody.append("<br/>");
        emailBody.append("Android version - ");
        emailBody.append(android.os.Build.VERSION.RELEASE);
        emailBody.append("<br/>");

        return emailBody.toString();
    } //\end generateEmailBody()
}
