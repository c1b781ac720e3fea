package com.sydera.vvm.datamodel;

import com.sydera.vvm.GenericLogger;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches an XML document over HTTP and reads values out of its DOM.
 */
public class XMLParser {

    private static final GenericLogger logger = GenericLogger.getLogger(XMLParser.class);

    /**
     * HTTP GET of url[0] (the callers pass their AsyncTask arguments). Returns the body, or null
     * on failure.
     */
    public String getXmlFromUrl(String... url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url[0]).openConnection();
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } catch (Exception e) {
            logger.e("getXmlFromUrl failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Null when xml is null or not well-formed. */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            logger.e("getDomElement failed", e);
            return null;
        }
    }

    /** Text of the first element named tagName inside item; "" when there is none. */
    public String getValue(Element item, String tagName) {
        NodeList nodes = item.getElementsByTagName(tagName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
