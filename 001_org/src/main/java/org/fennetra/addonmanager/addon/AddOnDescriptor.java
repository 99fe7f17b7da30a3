/*
 * Wraps the DOM of an add-on descriptor XML document, either parsed from a stream or built fresh
 * with an add-on root holding an artifactId child. References to the artifactId, name and version
 * elements are cached at construction, while description is looked up by tag name on each call.
 * Setters edit the same Document in place, and save serializes it, so changes reach storage only
 * after save.
 */
package org.fennetra.addonmanager.addon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.fennetra.addonmanager.AddOnManagerException;
import org.fennetra.addonmanager.util.UtilXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddOnDescriptor {

    /**
     * One indentation unit, repeated once per nesting level when multi-line text is written.
     */
    private final String INDENTATION = "  ";

    private Document doc;
    private Element addOnElement;
    private Element artifactIdElement;
    private Element nameElement;
    private Element versionElement;

    /**
     * Any exception from parsing or element lookup is rethrown wrapped in AddOnManagerException.
     */
    public AddOnDescriptor(InputStream in) {
        try {
            doc = UtilXml.readXmlDocument(in, true, null);
            addOnElement = doc.getDocumentElement();

            NodeList list = addOnElement.getChildNodes();
            // Only direct children of the root are scanned; if a tag repeats, the last occurrence
            // wins.
            for (int i = 0; i < list.getLength(); i++) {
                if ("artifactId".equals(list.item(i).getNodeName()))
                    artifactIdElement = (Element) list.item(i);
                if ("name".equals(list.item(i).getNodeName()))
                    nameElement = (Element) list.item(i);
                if ("version".equals(list.item(i).getNodeName()))
                    versionElement = (Element) list.item(i);
            }
        } catch (Exception ex) {
            throw new AddOnManagerException("An unexpected exception occured while reading add-on descriptor", ex);
        }
    }

    /**
     * Name and version elements are left unset, so getName returns an empty string and getVersion
     * returns null until setVersion is called.
     */
    public AddOnDescriptor(String name) {
        doc = UtilXml.makeEmptyXmlDocument("add-on");
        addOnElement = doc.getDocumentElement();

        artifactIdElement = doc.createElement("artifactId");
        artifactIdElement.setTextContent(name);
        doc.getDocumentElement().appendChild(artifactIdElement);
    }

    /**
     * Expects the root to have an artifactId child.
     */
    public String getArtifactId() {
        return artifactIdElement.getTextContent();
    }

    public String getName() {
        return nameElement == null ? "" : nameElement.getTextContent();
    }

    public String getVersion() {
        if (versionElement == null)
            return null;
        return versionElement.getTextContent();
    }

    /**
     * The first call appends a version element at the end of the root; later calls overwrite its
     * text.
     */
    public void setVersion(String version) {
        if (versionElement == null) {
            versionElement = doc.createElement("version");
            doc.getDocumentElement().appendChild(versionElement);
        }
        versionElement.setTextContent(version);
    }

    public String getDescription() {
        // Return the text description
        return getMultiLineTextElement(addOnElement, "description");
    }

    /**
     * Passing null removes the description element.
     */
    public void setDescription(String description) {
        setMultiLineTextElement(addOnElement, "description", description, INDENTATION);
    }

    public void save(OutputStream out) throws IOException {
        UtilXml.writeXmlDocument(out, doc);
    }

    /**
     * Reads the first matching descendant and strips per-line indentation: "\n    one\n    two\n
     * " becomes "one\n  two\n  ", then "one\ntwo\n", then "one\ntwo". Because \s also matches
     * newlines, blank lines are collapsed. Returns null when no element exists.
     */
    private String getMultiLineTextElement(Element parentElement, String elementName) {
        String text = null;

        NodeList elements = parentElement.getElementsByTagName(elementName);
        if (elements.getLength() > 0) {
            Element element = (Element) elements.item(0);

            // Get text
            text = element.getTextContent() //
                    .replaceAll("^\\s*\n\\s*", "") // First line
                    .replaceAll("\n\\s+", "\n") // Leading spaces
                    .replaceAll("\n\\s*$", ""); // Last line
        }

        return text;
    }

    private Element setMultiLineTextElement(Element parentElement, String elementName, String text, String indentation) {
        NodeList elements = parentElement.getElementsByTagName(elementName);
        Element element = null;

        // Null text, delete element
        if (text == null) {
            if (elements.getLength() > 0) {
                element = (Element) elements.item(0);
                element.getParentNode().removeChild(element);
                element = null;
            }
        }
        // Has text
        else {
            // Create element if necessary
            if (elements.getLength() <= 0) {
                element = doc.createElement(elementName);
                parentElement.appendChild(element);
            }
            // getElementsByTagName returns a live list, so an element appended just above is item
            // 0 here.
            element = (Element) elements.item(0);

            // Calculate identation level
            int identationLevel = 1;
            // Adds one level for each ancestor between the parent and the root; for a direct child
            // of the root the level stays 1.
            while (parentElement != null && parentElement != doc.getDocumentElement()) {
                parentElement = (Element) parentElement.getParentNode();
                identationLevel++;
            }

            // Handle multi lines text
            String[] lines = text.split("\n");
            // Single-line text is stored unchanged. For "a\nb" at level 1 this builds "\n  a\n
            // b\n", which getMultiLineTextElement reads back as "a\nb".
            if (lines.length > 1) {

                StringBuilder builder = new StringBuilder("\n");

                for (String line : lines) {
                    for (int i = 0; i < identationLevel; i++)
                        builder.append(indentation);
                    builder.append(line).append("\n");
                }

                for (int i = 0; i < identationLevel - 1; i++)
                    builder.append(indentation);

                text = builder.toString();
            }

            element.setTextContent(text);
        }

        // Returns null when the element was removed.
        return element;
    }
}
