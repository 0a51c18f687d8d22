/*
 * Turns a capture response XML string into a CaptureResponse, or returns null when anything fails.
 * parseCaptureResponse first passes the text through addXmlHeader. It then parses it with entity
 * expansion off, refusing DOCTYPE where the parser allows, and reads attributes from the first
 * Resp element. Only an errCode of "0" leads on to the Skey, Hmac, Data and additional_info
 * elements. Any exception, from malformed XML to a missing element, yields null rather than a
 * partial result.
 */
package com.lordafen.scandata.xml;

import com.lordafen.scandata.CaptureResponse;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CaptureResponseParser {

    /**
     * Null and empty input come back unchanged; "<Resp/>" becomes the declaration followed by
     * "<Resp/>".
     */
    public static String addXmlHeader(String xml) {
        if (xml != null && !xml.isEmpty() && !xml.startsWith("<?xml")) {
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + xml;
        }
        return xml;
    }

    public CaptureResponse parseCaptureResponse(String xmlString) {
        try {
            CaptureResponse mainResp = new CaptureResponse();
            xmlString = addXmlHeader(xmlString);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            try {
                // Reject DOCTYPE declarations so external entities are never resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlString));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();


            NodeList nodes = doc.getElementsByTagName("Resp");
            // Without a Resp element this is null, so the next line throws and the method returns
            // null.
            Element element = (Element) nodes.item(0);
            // getAttribute returns an empty string for an absent attribute, so these fields are
            // never null here.
            mainResp.errCode = element.getAttribute("errCode");
            mainResp.errInfo = element.getAttribute("errInfo");
            mainResp.fCount = element.getAttribute("fCount");
            mainResp.fType = element.getAttribute("fType");
            mainResp.iCount = element.getAttribute("iCount");
            mainResp.pCount = element.getAttribute("pCount");
            mainResp.pType = element.getAttribute("pType");
            mainResp.mc = element.getAttribute("mc");
            mainResp.mi = element.getAttribute("mi");
            mainResp.dc = element.getAttribute("dc");
            mainResp.iType = element.getAttribute("iType");
            // Any other errCode, including an empty one, leaves the remaining fields unset by this
            // method.
            if (mainResp.errCode.equalsIgnoreCase("0")) {
                mainResp.nmPoints = element.getAttribute("nmPoints");
                mainResp.qScore = element.getAttribute("qScore");
                NodeList Skey = doc.getElementsByTagName("Skey");
                Element Skeyelement = (Element) Skey.item(0);
                mainResp.ci = Skeyelement.getAttribute("ci");

                mainResp.sessionKey = Skeyelement.getTextContent();
                NodeList Hmac = doc.getElementsByTagName("Hmac");
                Element hmacelement = (Element) Hmac.item(0);
                mainResp.hmac = hmacelement.getTextContent();

                NodeList pidData = doc.getElementsByTagName("Data");
                Element pidDataelement = (Element) pidData.item(0);
                mainResp.PidDatatype = pidDataelement.getAttribute("type");
                mainResp.Piddata = pidDataelement.getTextContent();
                NodeList add = doc.getElementsByTagName("additional_info");
                Element addelement = (Element) add.item(0);

                if (addelement != null) {
                    NodeList param = addelement.getElementsByTagName("Param");
                    Element paramelement = (Element) param.item(0);

                    if (paramelement != null) {
                        // A Param lacking a value attribute makes getNamedItem return null, which
                        // throws and yields null.
                        mainResp.srno = paramelement.getAttributes().getNamedItem("value").getNodeValue();
                    }
                    else{
                        // Here srno is the text "false" and raw holds the input with any added
                        // header.
                        mainResp.srno="false";
                        mainResp.raw=xmlString;
                    }
                }


            }
            return mainResp;
        } catch (Exception e) {
            return null;
        }
    }

}
