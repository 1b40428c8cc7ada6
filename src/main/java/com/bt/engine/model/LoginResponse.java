/*
 * Maps the XML login response with Simple XML: a root named p:service whose passwordWISPr,
 * htmlUrl, userNameWISPr and xmlUrl child elements fill the public fields.
 */
package com.bt.engine.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false ignores unknown elements, and required = false leaves the field of a missing
 * element null.
 */
@Root(name = "p:service", strict = false)
public class LoginResponse {

    @Element(name = "passwordWISPr", required = false)
    public String passwordWISPr;
    @Element(name = "htmlUrl", required = false)
    public String htmlUrl;
    @Element(name = "userNameWISPr", required = false)
    public String userNameWISPr;
    @Element(name = "xmlUrl", required = false)
    public String xmlUrl;

    public String getPasswordWISPr() {
        return passwordWISPr;
    }

    public void setPasswordWISPr(String passwordWISPr) {
        this.passwordWISPr = passwordWISPr;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getUserNameWISPr() {
        return userNameWISPr;
    }

    public void setUserNameWISPr(String userNameWISPr) {
        this.userNameWISPr = userNameWISPr;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    /**
     * Lists all four fields, the WISPr password among them.
     */
    @Override
    public String toString() {
        return "ClassPojo [passwordWISPr = " + passwordWISPr + ", htmlUrl = " + htmlUrl + ", userNameWISPr = " + userNameWISPr + ", xmlUrl = " + xmlUrl + "]";
    }
}
