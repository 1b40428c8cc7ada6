package com.velralin.wispr.util;

public class WISPrUtil {

    private static final String WISPR_TAG_NAME = "WISPAccessGatewayParam";
    /**
     * Parses the strXML from the strHTML returned by the Access Point.
     *
     * @param strHTML Data from the Access point
     * @return <String> the strXML
     */
    public static String getWISPrXML (String strHTML){
        int iIndex = strHTML.indexOf("<"+ WISPR_TAG_NAME);
        int eIndex = strHTML.indexOf("</"+ WISPR_TAG_NAME +">", iIndex);
        String strXML = null;
        if ((iIndex > -1) && (eIndex > -1)) {
            strXML = strHTML.substring(iIndex,
                    eIndex + WISPR_TAG_NAME.length() + 3);
            // Escape bare ampersands so the XML can be parsed
            if (strXML.contains("&")) {
                strXML = strXML.replaceAll("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#[xX][0-9A-Fa-f]+);)", "&amp;");
            }
        }
        return strXML;
    }
}
