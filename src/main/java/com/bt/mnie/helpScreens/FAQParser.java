/*
 * Builds a list of FAQ categories, each holding question and answer pairs, by running this object
 * as a SAX content handler over an XML file. ParseFAQXml picks a file from the user type, which
 * the one-argument form works out from stored preferences and the two-argument form takes from the
 * caller. It prefers a saved copy in app-private storage over the packaged asset, resets the
 * category list and calls parseFile. While parsing, startElement opens a category or question,
 * characters collects answer text, and endElement stores finished questions in the current
 * category and finished categories in the list. The callbacks share the current* fields and the
 * categories list, which each ParseFAQXml call replaces.
 */
package com.bt.mnie.helpScreens;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FAQParser extends DefaultHandler {
   // This class parses the standard FAQ XML in order to extract questions and info
    
    public abstract static class FAQComponent {
        /**
         * Gives categories and questions one common text label (the category name or the question
         * title), so code can handle both through this method.
         */
        public abstract String getLabel();
    }
    
    public static class FAQQuestion extends FAQComponent{
        public FAQQuestion(String question) {
            this.question = question;
        }
        /**
         * Set from the title attribute in startElement; answer stays null until endElement for
         * that question fills it.
         */
        public String question;
        public String answer;
        public String getLabel() {
            return question;
        }
    }

    public static class FAQCategory extends FAQComponent{
        public FAQCategory(String categoryName) {
            this.categoryName = categoryName;
            questions = new Vector<FAQQuestion>();
        }
        /**
         * Leaves both categoryName and questions null; the parser only uses the one-argument
         * constructor, which creates the question list.
         */
        public FAQCategory() {
        }
        public String categoryName;
        public Vector<FAQQuestion> questions;
        
        public String getLabel() {
            return categoryName;
        }
    }
    
    /**
     * Static, and overwritten on every branch of both ParseFAQXml methods before parseFile reads
     * it, so the starting value is never parsed; it holds either a saved file name or an asset
     * path.
     */
    private static String FILENAME = "faq_content.xml";
    private FAQCategory currentCategory;
    private FAQQuestion currentQuestion;
    /**
     * A fresh builder is made for each question; characters appends to it and endElement copies it
     * into the answer.
     */
    private StringBuilder currentAnswer;
    private Vector<FAQCategory> categories;
    private Context context;
    /**
     * User types, numbered the same way as in HelpFragment; getUserType returns one of them and
     * ParseFAQXml maps each one to a file.
     */
    private static final int HOME_BROADBAND = 0;
    private static final int BUSINESS_BROADBAND = 1;
    private static final int MOBILE_OPERATOR = 2;
    private static final int WIFI_SUBSCRIPTION = 3;

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The name attribute becomes the category label; SAX getValue gives null when the
        // attribute is absent.
        if (localName.equals("category"))
            currentCategory = new FAQCategory(attributes.getValue("name"));

        if (localName.equals("question")) {
            currentQuestion = new FAQQuestion(attributes.getValue("title"));
            currentAnswer = new StringBuilder();
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A category joins the list only on its closing tag, so a category cut short by a parse
        // error is not returned.
        if (localName.equals("category"))
            if (currentCategory != null)
                categories.add(currentCategory);
            
        // Each question is added to whichever category was opened last, so question elements are
        // expected to sit inside a category.
        if (localName.equals("question"))
            if (currentQuestion != null) {
                // Every tab is removed but newlines and spaces stay, so a line indented with two
                // tabs loses both tabs and keeps its line break.
                currentQuestion.answer = currentAnswer.toString().replace("\t", "");
                currentCategory.questions.add(currentQuestion);
            }
    }
    
    /**
     * SAX may split one text run over several calls, so the pieces are appended. Text before the
     * first question is dropped because currentQuestion is still null. Text after a question ends
     * goes into the old builder, which has already been copied, so it never reaches an answer.
     */
    public void characters(char ch[], int start, int length) throws SAXException {
        if (currentQuestion != null)
            currentAnswer.append(String.copyValueOf(ch, start, length));
    }
    
    public Vector<FAQCategory> ParseFAQXml(Context context) {
        // Find out what the user's offer / subscription is
        Boolean noTypeFile =false;

        
        // A stored serviceID takes priority, and otherwise the username decides. For example, a
        // valid email without the business domain gives HOME_BROADBAND and the faqs or
        // faq_content_CON.xml pair.
        int userType = getUserType(context);
        
        if (userType == MOBILE_OPERATOR) {
            // A saved copy found by name in app-private files is used ahead of the packaged asset;
            // noTypeFile records which source parseFile must open.
            if(context.getFileStreamPath("consulate_faqs").exists()) {
                noTypeFile = true;
                FILENAME ="consulate_faqs";
            } else
                FILENAME = "faq_content_consulate.xml";
        } else if (userType == BUSINESS_BROADBAND) {
            if(context.getFileStreamPath("bus_faqs").exists()) {
                noTypeFile = true;
                FILENAME ="bus_faqs";
            } else
                FILENAME = "faq_content_BUS.xml";
        } else if (userType == WIFI_SUBSCRIPTION) {
            if(context.getFileStreamPath("sub_faqs").exists()) {
                noTypeFile = true;
                FILENAME ="sub_faqs";
            } else
                FILENAME = "faq_content_SUB.xml";
        } else {
            if(context.getFileStreamPath("faqs").exists()) {
                noTypeFile = true;
                FILENAME ="faqs";
            } else
                FILENAME = "faq_content_CON.xml";
        }
        
        // Reset before parsing, so each call returns only this parse's categories. On an IO, SAX
        // or configuration error, the categories closed before the error are still returned, or an
        // empty list if none were closed.
        categories = new Vector<FAQCategory>();
        
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // startElement/endElement match on localName
            SAXParser sp = spf.newSAXParser();
            
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            // Do not resolve external entities in the FAQ content
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // feature not supported by this parser
            }
            
            // The saved copy is read from app-private storage, otherwise the packaged asset.
            parseFile(context, xr, noTypeFile);
        } catch (IOException e) {
        } catch (SAXException e){
        } catch (ParserConfigurationException e){
        }
        
        return categories;
    }
    private int getUserType(Context context) {
        String username;
        // Any non-empty serviceID gives MOBILE_OPERATOR without looking at the username.
        if(!PreferenceManager.getDefaultSharedPreferences(context).getString("serviceID", "").equals("")){
            return MOBILE_OPERATOR;
        }
        // The username comes from the encrypted store when the preference under that key is
        // non-empty; otherwise it comes from the plain username preference, which defaults to an
        // empty string.
        if(!PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.nwsmune), "").equals(""))
            username = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(context,R.string.nwsmune);
        else
            username = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_username), "");
            
        if (!GenericUtils.isValidEmail(username))
            return WIFI_SUBSCRIPTION;
        
        // Only an email ending with the checked domain counts as business; any other valid email
        // is HOME_BROADBAND.
        if (username.endsWith("@btconnect.com"))
            return BUSINESS_BROADBAND;
        else
            return HOME_BROADBAND;
    }
    /**
     * Parses the same way as the one-argument form, but the caller supplies the type instead of it
     * being read from preferences; types not matched below fall through to the faqs or
     * faq_content_CON.xml pair.
     */
    public Vector<FAQCategory> ParseFAQXml(Context context, int userType) {
        
        Boolean noTypeFile =false;
         
         if (userType == 2) {
             if(context.getFileStreamPath("bus_faqs").exists()) {
                 noTypeFile = true;
                 FILENAME ="bus_faqs";
             } else
                 FILENAME = "faq_content_BUS.xml";
         } else if (userType == WIFI_SUBSCRIPTION) {
             if(context.getFileStreamPath("sub_faqs").exists()) {
                 noTypeFile = true;
                 FILENAME ="sub_faqs";
             } else
                 FILENAME = "faq_content_SUB.xml";
         } else {
             if(context.getFileStreamPath("faqs").exists()) {
                 noTypeFile = true;
                 FILENAME ="faqs";
             } else
                 FILENAME = "faq_content_CON.xml";
         }
         
        categories = new Vector<FAQCategory>();
        
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // startElement/endElement match on localName
            SAXParser sp = spf.newSAXParser();
            
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            // Do not resolve external entities in the FAQ content
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // feature not supported by this parser
            }
            
            parseFile(context, xr, noTypeFile);
        } catch (IOException e) {
        } catch (SAXException e){
        } catch (ParserConfigurationException e){
        }
        
        return categories;
    }

    /** Parses FILENAME with xr: the saved copy in app storage when noTypeFile, else the packaged asset. */
    private void parseFile(Context context, XMLReader xr, boolean noTypeFile) throws IOException, SAXException {
        // openFileInput reads from the same app-private directory that getFileStreamPath checked,
        // while getAssets reads files packaged with the app.
        InputStream in = noTypeFile ? context.openFileInput(FILENAME) : context.getAssets().open(FILENAME);
        try {
            xr.parse(new InputSource(in));
        } finally {
            in.close();
        }
    }
}
