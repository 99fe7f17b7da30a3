package org.fennetra.addonmanager.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * W3C DOM helpers on the JDK's parser and serializer.
 */
public class UtilXml {

    private static final Log logger = LogFactory.getLog("addonmanager.xml");

    /**
     * @param in the stream to read, not closed
     * @param validate true to validate the document against its DTD
     * @param docDescription what the document is, for the error message
     */
    public static Document readXmlDocument(InputStream in, boolean validate, final String docDescription) throws Exception {
        // A new factory on each call; namespace awareness stays at its default, off, so a prefixed
        // name such as "a:b" is read as a plain name.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validate);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Validation problems are reported, not fatal: the documents read here carry no DTD.
            builder.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException ex) {
                    // Logged at debug level only, and the parse carries on.
                    logger.debug("XML document " + docDescription + ": " + ex.getMessage());
                }
            });
            // DefaultHandler ignores warnings and rethrows fatal errors, so only a document that
            // is not well-formed ends the parse.
            return builder.parse(in);
        } catch (Exception ex) {
            // Any failure, a builder that cannot be made included, is rethrown with the
            // description; the cause is kept.
            throw new Exception("Unable to read XML document " + docDescription + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns a document whose only node is an empty root element. No parse takes place, so a
     * failure is rethrown unchecked.
     */
    public static Document makeEmptyXmlDocument(String rootElementName) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(rootElementName));
            return document;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes the document in UTF-8 and flushes the stream, without closing it.
     */
    public static void writeXmlDocument(OutputStream out, Document document) throws IOException {
        try {
            // The default transformer copies the tree as it is, with no indentation set.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception ex) {
            throw new IOException("Unable to write XML document: " + ex.getMessage(), ex);
        }
        // Reached only after a successful transform; on failure nothing more is flushed.
        out.flush();
    }
}
