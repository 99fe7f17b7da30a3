package org.fennetra.addonmanager.xml.dom.parser.antlr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Test case for the ANTLR {@link DocumentBuilder}.
 */
public class DocumentBuilderTest extends TestCase
{
    public void testParse() throws Exception
    {
        // The spaces around '=' and before '>' in the end tag check that toString gives back the
        // exact input.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- c -->\n<root a = 'v&amp;'>text<![CDATA[<x>]]><child /></root >\n";
        javax.xml.parsers.DocumentBuilder builder = new DocumentBuilder();
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        // The comment before the root is a DOM child of the document; the spaces are not.
        Node comment = document.getFirstChild();
        assertEquals(Node.COMMENT_NODE, comment.getNodeType());
        assertEquals(" c ", comment.getNodeValue());
        Element root = document.getDocumentElement();
        assertEquals("root", root.getNodeName());
        // The DOM value has the reference expanded, while toString below still writes the raw
        // &amp;.
        assertEquals("v&", root.getAttribute("a"));
        Node text = root.getFirstChild();
        assertEquals(Node.TEXT_NODE, text.getNodeType());
        assertEquals("text", text.getNodeValue());

        // Spaces, quotes and references are kept, so the document is written back as read.
        assertEquals(xml, document.toString());
    }

    public void testParseFile() throws Exception
    {
        // A file reaches parse as an input source holding only its system id.
        File file = File.createTempFile("builder", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), "<root/>".getBytes("UTF-8"));
        assertEquals("root", new DocumentBuilder().parse(file).getDocumentElement().getNodeName());
    }

    public void testParseEncoding() throws Exception
    {
        // É is the single byte 0xE9 in ISO-8859-1 and is not valid UTF-8 there, so this passes
        // only if the parser uses the encoding set on the source.
        InputSource source = new InputSource(new ByteArrayInputStream("<r>\u00e9</r>".getBytes("ISO-8859-1")));
        source.setEncoding("ISO-8859-1");
        assertEquals("\u00e9", new DocumentBuilder().parse(source).getDocumentElement().getFirstChild().getNodeValue());
    }

    public void testParseDoctypeInternalSubset() throws Exception
    {
        String xml = "<!DOCTYPE r [<!ENTITY x 'y'>]><r/>";
        // The internal subset must also come back unchanged through toString.
        assertEquals(xml, new DocumentBuilder().parse(new InputSource(new StringReader(xml))).toString());
    }
}
